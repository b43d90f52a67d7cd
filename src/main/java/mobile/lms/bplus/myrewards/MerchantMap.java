/*
 * Shows merchants as markers on a Google map, with a details panel for whichever marker is tapped.
 * onCreate reads the "navigation" extra to choose a mode. In "actionBar" mode it fetches the
 * merchant list through MerchantListAT, turns each row into a RegisteredPrograms entry and places
 * a marker coloured by category. In "merchantDetails" mode it places one marker from the intent
 * extras and offers a button to load the full list instead. A marker tap fills the panel and
 * stores compCode, defVoucherId and compImage, which the details button passes on to LoyProgReg;
 * loadMap must obtain the map before any marker or camera call.
 */
package mobile.lms.bplus.myrewards;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import mobile.lms.bplus.Base_Platform;
import mobile.lms.bplus.JSONUtil;
import mobile.lms.bplus.LoyProgList;
import mobile.lms.bplus.LoyProgReg;
import mobile.lms.bplus.Platform;
import mobile.lms.bplus.Profile;
import mobile.lms.bplus.RegisteredPrograms;
import mobile.lms.bplus.RequestMsg;
import mobile.lms.bplus.istclub.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles marker and map taps itself; loadMap registers this activity as both listeners on the
 * map.
 */
public class MerchantMap extends Base_Platform implements LocationListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener{

	private GoogleMap mMap;
	private Button btMerchantDetails, btLoadMerchants;
	/**
	 * navigation decides how marker taps are handled: it starts as the intent extra and becomes
	 * "loyProgList" once the full list is loaded from the details view. compCode, defVoucherId and
	 * compImage hold the last tapped merchant and stay null until a marker is tapped.
	 */
	private String globalMemberIdMM, conLinkLPL, compCode, defVoucherId, compImage, navigation;
	private RelativeLayout rlMerchantDetails;
	private TextView tvMerchantName, tvMerchantCategory, tvMerchantDisc, tvMerchantCode;
	private ImageView ivMerchantIcon;
	/**
	 * This list is the source of the markers and also the lookup table for marker taps, matched by
	 * merchant name against marker title.
	 */
	private List<RegisteredPrograms> merchants = new ArrayList<RegisteredPrograms>();
	private JSONObject jsonCpSrchRPMM = new JSONObject();
	/**
	 * Keeps the last array received, so a failed fetch leaves the previous array (empty at first)
	 * in place, and the list is rebuilt from that.
	 */
	private JSONArray jaLoyProgListMM = new JSONArray();
	/**
	 * Kept as a field so onMarkerClick can read the merchant extras long after onCreate has
	 * returned.
	 */
	Intent intMerchantMap;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_merchant_map);
		
		intMerchantMap = getIntent();
		// Every caller must supply this extra, because equals is called on it below.
		navigation = intMerchantMap.getStringExtra("navigation");

		tvMerchantName = (TextView)findViewById(R.id.tvMerchantName);
		tvMerchantCategory = (TextView)findViewById(R.id.tvMerchantCategory);
		tvMerchantDisc = (TextView)findViewById(R.id.tvMerchantDisc);
		tvMerchantCode = (TextView)findViewById(R.id.tvMerchantCode);
		ivMerchantIcon = (ImageView)findViewById(R.id.ivMerchantIcon);
		btMerchantDetails = (Button) findViewById(R.id.btMerchantDetails);
		btMerchantDetails.setOnClickListener(this);
		btLoadMerchants = (Button) findViewById(R.id.btLoadMerchants);
		btLoadMerchants.setOnClickListener(this);
        rlMerchantDetails = (RelativeLayout)findViewById(R.id.rlMerchantDetails);

        SharedPreferences sharedConnLink = getSharedPreferences("CONNECTION_LINK", MODE_PRIVATE);
		conLinkLPL = sharedConnLink.getString("conLink", "30");  //if conLink is not set then value '30' is returned
		SharedPreferences sharedInfoLPL = getSharedPreferences("LOGIN_RP", MODE_PRIVATE);
		globalMemberIdMM = sharedInfoLPL.getString("strMemberId", "NA");
		// Drops the last character of the stored id, so the default "NA" becomes "N".
		globalMemberIdMM = globalMemberIdMM.substring(0, globalMemberIdMM.length() - 1);
		
		// Initialized before loadMap so that BitmapDescriptorFactory and CameraUpdateFactory can
		// be used for the markers and camera moves below.
		MapsInitializer.initialize(this.getApplicationContext());
		
		try {
			loadMap();
		} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
		}
		
		// Data is loaded first because loadMerchants only draws what loadMerchantData has put into
		// merchants.
		if(navigation.equals("actionBar")){
			loadMerchantData();
			loadMerchants();
		}else if(navigation.equals("merchantDetails")){
			// Coordinates arrive as strings, so a missing or non-numeric extra makes parseDouble
			// throw here.
			double latitude = Double.parseDouble(intMerchantMap.getStringExtra("latitude"));
			double longitude = Double.parseDouble(intMerchantMap.getStringExtra("longitude"));
			String merchantName = intMerchantMap.getStringExtra("merchantName");
			String merchantAddress = intMerchantMap.getStringExtra("merchantAddress");
			// Only this mode offers the button that replaces the single marker with the full
			// merchant list.
			btLoadMerchants.setVisibility(View.VISIBLE);
			mMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude)).
					title(merchantName).snippet(merchantAddress).
					icon(BitmapDescriptorFactory.fromResource(R.drawable.red_marker)));
			
			moveToMerchantLocation(latitude, longitude);
		}
		// default camera position when no single merchant is shown
		if(!navigation.equals("merchantDetails")){
			moveToMerchantLocation(41.014563, 28.972564);
		}
	}

	/**
	 * Runs MerchantListAT and waits on get() for its response, so merchants is filled by the time
	 * this returns. The response's MRCLIST_RP object holds merchantSearchList, and each row of it
	 * becomes one RegisteredPrograms entry. Any exception from the fetch or the JSON lookup is
	 * printed, and the previously stored array is used instead.
	 */
	private void loadMerchantData() {
		MerchantMap.MerchantListAT merchantListRQ = new MerchantListAT();
		// Argument order matters: doInBackground reads params[0] as the server link and params[1]
		// as the member id.
		merchantListRQ.execute(new String[]{conLinkLPL, globalMemberIdMM});
    	try {
    		// get the JSONObject to retrieve all the merchants 
    		jsonCpSrchRPMM = merchantListRQ.get().getJSONObject("MRCLIST_RP");
			jaLoyProgListMM = jsonCpSrchRPMM.getJSONArray("merchantSearchList");
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
		}
		if(jaLoyProgListMM != null){
			int lenLPL = jaLoyProgListMM.length();
			int lenLPLAL = merchants.size();
			JSONObject rowElement = new JSONObject();
			// The list is rebuilt on every call, so loading again from btLoadMerchants does not
			// duplicate entries.
			if(lenLPLAL > 0){
				merchants.clear();
			}
			for(int i=0; i < lenLPL; i++){
				// A row missing a field, or with a non-numeric latitude or longitude, is still
				// added, with every field after that one left at its constructor default.
				RegisteredPrograms rpLPLElement = new RegisteredPrograms("","","");
				try {
					rowElement = jaLoyProgListMM.getJSONObject(i);
					rpLPLElement.setLoyProgName(rowElement.getString("merchantName"));
					rpLPLElement.setAddress(rowElement.getString("merchantAddr"));
					rpLPLElement.setImageUrl(rowElement.getString("merchantLogo"));
					rpLPLElement.setCompCode(rowElement.getString("merchantCode"));
					rpLPLElement.setLatitude(Double.parseDouble(rowElement.getString("latitude")));
					rpLPLElement.setLongitude(Double.parseDouble(rowElement.getString("longtitude")));
					rpLPLElement.setDiscAmount(rowElement.getString("discountAmount"));
					rpLPLElement.setSize(rowElement.getString("size"));
					rpLPLElement.setCategory(rowElement.getString("category"));
					rpLPLElement.setDefVoucherId(rowElement.getString("defaultVoucherId"));
				} catch (JSONException | NumberFormatException e) {
					e.printStackTrace();
				}
				merchants.add(rpLPLElement);
			}
		}
	}
	
	/**
	 * Adds one marker per merchant, titled with its name so that onMarkerClick can find the entry
	 * again, with an icon chosen by its two-letter category. A category outside the twelve listed
	 * cases gets no marker, though the merchant stays in the list.
	 */
	private void loadMerchants() {
		int lenMerchant = merchants.size();
		for(int i=0; i < lenMerchant; i++){
			String merchantType = merchants.get(i).getCategory();
			switch (merchantType) {
			case "BF":
				mMap.addMarker(new MarkerOptions().position(new LatLng(merchants.get(i).getLatitude(), merchants.get(i).getLongitude())).
						title(merchants.get(i).getLoyProgName()).snippet(merchants.get(i).getAddress()).
						icon(BitmapDescriptorFactory.fromResource(R.drawable.turquaz_marker))
				);
				break;
			case "BM":
				mMap.addMarker(new MarkerOptions().position(new LatLng(merchants.get(i).getLatitude(), merchants.get(i).getLongitude())).
						title(merchants.get(i).getLoyProgName()).snippet(merchants.get(i).getAddress()).
						icon(BitmapDescriptorFactory.fromResource(R.drawable.pink_marker))
				);
				break;
			case "CT":
				mMap.addMarker(new MarkerOptions().position(new LatLng(merchants.get(i).getLatitude(), merchants.get(i).getLongitude())).
						title(merchants.get(i).getLoyProgName()).snippet(merchants.get(i).getAddress()).
						icon(BitmapDescriptorFactory.fromResource(R.drawable.green_marker))
				);
				break;
			case "KG":
				mMap.addMarker(new MarkerOptions().position(new LatLng(merchants.get(i).getLatitude(), merchants.get(i).getLongitude())).
						title(merchants.get(i).getLoyProgName()).snippet(merchants.get(i).getAddress()).
						icon(BitmapDescriptorFactory.fromResource(R.drawable.darkbrown_marker))
				);
				break;
			case "OT":
				mMap.addMarker(new MarkerOptions().position(new LatLng(merchants.get(i).getLatitude(), merchants.get(i).getLongitude())).
						title(merchants.get(i).getLoyProgName()).snippet(merchants.get(i).getAddress()).
						icon(BitmapDescriptorFactory.fromResource(R.drawable.chocolatte_marker))
				);
				break;
			case "PB":
				mMap.addMarker(new MarkerOptions().position(new LatLng(merchants.get(i).getLatitude(), merchants.get(i).getLongitude())).
						title(merchants.get(i).getLoyProgName()).snippet(merchants.get(i).getAddress()).
						icon(BitmapDescriptorFactory.fromResource(R.drawable.blue_marker))
				);
				break;
			case "RS":
				mMap.addMarker(new MarkerOptions().position(new LatLng(merchants.get(i).getLatitude(), merchants.get(i).getLongitude())).
						title(merchants.get(i).getLoyProgName()).snippet(merchants.get(i).getAddress()).
						icon(BitmapDescriptorFactory.fromResource(R.drawable.orange_marker))
				);
				break;
			case "SB":
				mMap.addMarker(new MarkerOptions().position(new LatLng(merchants.get(i).getLatitude(), merchants.get(i).getLongitude())).
						title(merchants.get(i).getLoyProgName()).snippet(merchants.get(i).getAddress()).
						icon(BitmapDescriptorFactory.fromResource(R.drawable.red_marker))
				);
				break;
			case "SP":
				mMap.addMarker(new MarkerOptions().position(new LatLng(merchants.get(i).getLatitude(), merchants.get(i).getLongitude())).
						title(merchants.get(i).getLoyProgName()).snippet(merchants.get(i).getAddress()).
						icon(BitmapDescriptorFactory.fromResource(R.drawable.yellow_marker))
				);
				break;
			case "TB":
				mMap.addMarker(new MarkerOptions().position(new LatLng(merchants.get(i).getLatitude(), merchants.get(i).getLongitude())).
						title(merchants.get(i).getLoyProgName()).snippet(merchants.get(i).getAddress()).
						icon(BitmapDescriptorFactory.fromResource(R.drawable.purple_marker))
				);
				break;
			case "TV":
				mMap.addMarker(new MarkerOptions().position(new LatLng(merchants.get(i).getLatitude(), merchants.get(i).getLongitude())).
						title(merchants.get(i).getLoyProgName()).snippet(merchants.get(i).getAddress()).
						icon(BitmapDescriptorFactory.fromResource(R.drawable.tavern_marker))
				);
				break;
			case "WT":
				mMap.addMarker(new MarkerOptions().position(new LatLng(merchants.get(i).getLatitude(), merchants.get(i).getLongitude())).
						title(merchants.get(i).getLoyProgName()).snippet(merchants.get(i).getAddress()).
						icon(BitmapDescriptorFactory.fromResource(R.drawable.wifi_marker))
				);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Gives loadMap another try on every resume; loadMap does nothing once mMap is set.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			loadMap();
		} catch (GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only does work while mMap is null, so repeated calls from onCreate and onResume obtain the
	 * map once. If getMap returns null, no listeners are registered and the next call tries again.
	 */
	private void loadMap() throws GooglePlayServicesNotAvailableException {
		// Loads the map with user's current location 
		if(mMap == null){
			mMap = ((SupportMapFragment) getSupportFragmentManager()
				    .findFragmentById(R.id.map)).getMap();
			if (mMap != null) {
				mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				mMap.setMyLocationEnabled(true);
				mMap.setOnMarkerClickListener(this);
				mMap.setOnMapClickListener(this);
			}
		}
	}
	
	/**
	 * Each time the screen becomes visible, checks the inherited info toggle and clears the other
	 * three.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		anamenu.setChecked(false);
		profile.setChecked(false);
		info.setChecked(true);
		arama.setChecked(false);
	}

	@Override
	public void onBackPressed() {
		// send the app to the background instead of going back
		// to the previous activity 
		 moveTaskToBack(true);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 
		R.id.btMerchantDetails:
			if(JSONUtil.isConnected(this)){
				// These three values come from the last marker tap and are null if no marker has
				// been tapped yet.
				Intent intLoyProgRegMM = new Intent(MerchantMap.this, LoyProgReg.class);
				intLoyProgRegMM.putExtra("strCompCode", compCode);
				intLoyProgRegMM.putExtra("strDefVchid", defVoucherId);
				intLoyProgRegMM.putExtra("navigation", "merchantMap");
				intLoyProgRegMM.putExtra("strMercSmallImage", compImage);
				startActivity(intLoyProgRegMM);
			}else{
				Toast.makeText(getBaseContext(), "No internet connection",
						Toast.LENGTH_LONG).show();
			}
			break;
		case 
		R.id.btLoadMerchants:
			if(JSONUtil.isConnected(this)){
				// Removes the single details marker before the full set is drawn. Switching
				// navigation makes later taps look merchants up by title instead of reading the
				// intent extras.
				mMap.clear();
				navigation = "loyProgList";
				rlMerchantDetails.setVisibility(View.GONE);
				btLoadMerchants.setVisibility(View.GONE);
				loadMerchantData();
				loadMerchants();
			}else{
				Toast.makeText(getBaseContext(), "No internet connection",
						Toast.LENGTH_LONG).show();
			}
			break;
		case 
		R.id.tbAnamenu:
			if(JSONUtil.isConnected(this)){
				Intent intPlatform = new Intent(MerchantMap.this, Platform.class);
				startActivity(intPlatform);
				finish();
			}else{
				Toast.makeText(getBaseContext(), "No internet connection",
						Toast.LENGTH_LONG).show();
				// Unchecks the toggle so that it does not stay selected when no navigation took
				// place.
				anamenu.setChecked(false);
			}
			break;
		case 
		R.id.tbProfile:
			if(JSONUtil.isConnected(this)){
				Intent intProfile = new Intent(MerchantMap.this, Profile.class);
				startActivity(intProfile);
				finish();
			}else{
				Toast.makeText(getBaseContext(), "No internet connection",
						Toast.LENGTH_LONG).show();
				profile.setChecked(false);
			}
			break;
		case 
		R.id.tbArama:
			if(JSONUtil.isConnected(this)){
				Intent intArama = new Intent(MerchantMap.this, LoyProgList.class);
				startActivity(intArama);
				finish();
			}else{
				Toast.makeText(getBaseContext(), "No internet connection",
						Toast.LENGTH_LONG).show();
				arama.setChecked(false);
			}
			break;
		// Goes to the same screen as the home toggle, but has no toggle state to reset when
		// offline.
		case R.id.ivLogo:
			if(JSONUtil.isConnected(this)){
				Intent intPlatformBL = new Intent(MerchantMap.this, Platform.class);
				startActivity(intPlatformBL);
				finish();
			}else{
				Toast.makeText(getBaseContext(), "No internet connection",
						Toast.LENGTH_LONG).show();
			}
		default:
			break;
		}
	}

	/**
	 * Centres the camera on the reported position, then animates the zoom to level 12 over 2000
	 * ms.
	 */
	@Override
	public void onLocationChanged(Location location) {
		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		
		LatLng latLng = new LatLng(latitude, longitude);
		mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));
		mMap.animateCamera(CameraUpdateFactory.zoomTo(12), 2000, null);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
		
	}

	@Override
	public void onProviderEnabled(String provider) {
		
	}

	@Override
	public void onProviderDisabled(String provider) {
		
	} 
	
	/**
	 * Jumps straight to zoom 15 on the point, then starts two animations; the later call,
	 * zoomTo(13) over 2000 ms, replaces the first, so the map ends at zoom 13.
	 */
	private void moveToMerchantLocation(double merchantLatitude, double merchantLongitude) {
		LatLng merchantLocation = new LatLng(merchantLatitude, merchantLongitude);
		
		mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(merchantLocation, 15)); // moves immediately without animation
		mMap.animateCamera(CameraUpdateFactory.zoomIn());
		mMap.animateCamera(CameraUpdateFactory.zoomTo(13), 2000, null);
	}
	
	/**
	 * In merchantDetails mode only one marker exists, so the panel is filled straight from the
	 * intent extras whatever was tapped. Otherwise merchants is searched for an entry whose name
	 * equals the marker title. Returning false lets the map also run its default tap handling,
	 * which centres on the marker and opens its info window.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		if(navigation.equals("merchantDetails")){
			compCode = intMerchantMap.getStringExtra("merchantCode");
			defVoucherId = intMerchantMap.getStringExtra("defVoucherId");
			compImage = intMerchantMap.getStringExtra("merchantImage");
			final String merchantIconURL = intMerchantMap.getStringExtra("merchantImage");
			rlMerchantDetails.setVisibility(View.VISIBLE);
			tvMerchantName.setText(intMerchantMap.getStringExtra("merchantName"));
			tvMerchantDisc.setText(intMerchantMap.getStringExtra("discount"));
			tvMerchantCategory.setText(intMerchantMap.getStringExtra("category"));

			
			// The icon is downloaded off the main thread and the bitmap is posted back to the
			// view, because views may only be changed on the main thread. Quick repeated taps
			// start separate threads, and whichever finishes last sets the image.
			Thread tdimgDwnlMM = new Thread(new Runnable() {
				@Override
				public void run() {
					final Bitmap bitmap = JSONUtil.getBitmapFromURL(merchantIconURL);
					ivMerchantIcon.post(new Runnable() {
						@Override
						public void run() {
							ivMerchantIcon.setImageBitmap(bitmap);
						}
					});
				}
			});
			tdimgDwnlMM.start();
		}else{
			for (final RegisteredPrograms merchantItem : merchants) {
				if(merchantItem.getLoyProgName() != null){
					// Matching uses the whole marker title, so only the tapped merchant matches.
					if(merchantItem.getLoyProgName().equals(marker.getTitle())){
						compCode = merchantItem.getCompCode();
						defVoucherId = merchantItem.getDefVoucherId();
						compImage = merchantItem.getImageUrl();
						rlMerchantDetails.setVisibility(View.VISIBLE);
						tvMerchantName.setText(merchantItem.getLoyProgName());
						tvMerchantDisc.setText(merchantItem.getDiscAmount());
						// Uses the same two-letter codes as the marker icons to pick display
						// labels; an unknown code leaves the previous label in place.
						switch (merchantItem.getCategory()) {
						case "BF":
							tvMerchantCategory.setText("Breakfast & Brunch");
							break;
						case "BM":
							tvMerchantCategory.setText("Beauty & Makeup");
							break;
						case "CT":
							tvMerchantCategory.setText("City Tours");
							break;
						case "KG":
							tvMerchantCategory.setText("Kebab & Grill");
							break;
						case "OT":
							tvMerchantCategory.setText("Other");
							break;
						case "PB":
							tvMerchantCategory.setText("Pub & Bar");
							break;
						case "RS":
							tvMerchantCategory.setText("Cafe & Restaurants");
							break;
						case "SB":
							tvMerchantCategory.setText("Steaks & Burgers");
							break;
						case "SP":
							tvMerchantCategory.setText("Shopping");
							break;
						case "TB":
							tvMerchantCategory.setText("Turkish Bath");
							break;
						case "TV":
							tvMerchantCategory.setText("Tavern (Meyhane)");
							break;
						case "WT":
							tvMerchantCategory.setText("Wi-Fi Rental");
							break;
						default:
							break;
						}
						
						final String merchantIconURL = merchantItem.getImageUrl();
						
						Thread tdimgDwnlMM = new Thread(new Runnable() {
							@Override
							public void run() {
								final Bitmap bitmap = JSONUtil.getBitmapFromURL(merchantIconURL);
								ivMerchantIcon.post(new Runnable() {
									@Override
									public void run() {
										ivMerchantIcon.setImageBitmap(bitmap);
									}
								});
							}
						});
						tdimgDwnlMM.start();
					}
				}
			}
		}
		return false;
	}

	/**
	 * Posts an MRCLIST_RQ request carrying the member id to the connection link and returns the
	 * parsed reply. The caller reads the result through get(), so onPostExecute only has to close
	 * the progress dialog.
	 */
	public class MerchantListAT extends AsyncTask<String, Void, JSONObject> {
		
		JSONObject jsonRQLPL = new JSONObject(); 
		JSONObject jsonLPLResult = new JSONObject();
		private ProgressDialog dialog = new ProgressDialog(MerchantMap.this); 
	    
		@Override
		protected void onPreExecute() { 
			dialog.setMessage("Loading merchants data...");
			// Shown on the main thread before doInBackground starts, and closed in onPostExecute
			// once the reply has arrived.
			dialog.show();
		}  
		@Override
		protected JSONObject doInBackground(String... params) {
	    	RequestMsg rqMessageMM = new RequestMsg("MRCLIST_RQ");   
	    	rqMessageMM.setGlobalMemberId(params[1]);
			jsonRQLPL = JSONUtil.requestMsgToJSON(rqMessageMM);
	    	jsonLPLResult = JSONUtil.POST(params[0], jsonRQLPL); 
	    	return jsonLPLResult;
		}
		
		@Override
		protected void onPostExecute(JSONObject jsonResult) {
        	dialog.dismiss();
			
		}
	}

	/**
	 * Tapping bare map hides the details panel; taps on a marker go to onMarkerClick instead.
	 */
	@Override
	public void onMapClick(LatLng arg0) {
		rlMerchantDetails.setVisibility(View.GONE);
	}
}
