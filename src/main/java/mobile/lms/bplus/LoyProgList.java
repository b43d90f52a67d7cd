package mobile.lms.bplus;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import mobile.lms.bplus.adapter.ComponentAdapter;
import mobile.lms.bplus.adapter.StateCategoryAdapter;
import mobile.lms.bplus.istclub.DiskLruImageCache;
import mobile.lms.bplus.istclub.R;
import mobile.lms.bplus.myrewards.MerchantMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoyProgList extends Base_Platform implements OnRefreshListener{
	private JSONObject jsonLPLResult = new JSONObject();	
	private JSONObject jsonCpSrchRP = new JSONObject();
	private ListView lvAllLoyProgs;
	private EditText etSearchBar;
	private JSONArray jaLoyProgList = new JSONArray();
	private String state, globalMemberIdLPL, conLinkLPL, categoryCode,searchText;
	private Button btStateList, btCategoryList;
	private List<String> alStateList = new ArrayList<String>();
	private List<String> alCategoryList;
	private List<RegisteredPrograms> rpLoyProgList = new ArrayList<RegisteredPrograms>();
	private RegprogAdapter rpaLoyProgList;
	private ComponentAdapter aaStateLPR;
	private StateCategoryAdapter aaCategoryList;
	private Dialog stateListDialog,categoryListDialog;
	private Bitmap districts, categories;
	private SwipeRefreshLayout swipeLayoutML;
	// Stores bitmap images
	private DiskLruImageCache mDiskLruCacheML;
	// Compression settings to limit the size of cached images
	private CompressFormat mCompressFormat = CompressFormat.JPEG;
	/**
	 * JPEG quality on a 0–100 scale. The cache holds up to 1024 * 1024 * 10 = 10,485,760 bytes.
	 */
	private int mCompressQuality = 70;
	// Customize cache size if needed.
	private static final int DISK_CACHE_SIZE = 1024 * 1024 * 10;
	// Name of the directory that holds the cached images
	private static final String DISK_CACHE_SUBDIR = "istClubImages";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loy_prog_list);
		
		// Keeps the soft keyboard hidden
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		// Initial state and category filter values
		categoryCode = "NA";
		// "Select Town" and "Select Category" double as placeholder texts. Every listener compares
		// the button text against them to decide whether a filter is active.
		state = "Select Town";
		
		searchText = "";
		
		// Disable search icon changer on action bar
		arama.setEnabled(false);
		
		//Initialize cache to reach merchant logos
		mDiskLruCacheML = new DiskLruImageCache(this, DISK_CACHE_SUBDIR,
				DISK_CACHE_SIZE, mCompressFormat, mCompressQuality);

        // Adds swipe refresh functionality to the list.
        swipeLayoutML = (SwipeRefreshLayout) findViewById(R.id.swipe_containerML);
        swipeLayoutML.setOnRefreshListener(this);
        swipeLayoutML.setColorScheme(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);

		//Object creation for interaction with xml
		lvAllLoyProgs = (ListView) findViewById(R.id.lvLoyProgList);
		etSearchBar = (EditText) findViewById(R.id.etLoyProgList);
		btStateList = (Button) findViewById(R.id.btStateList);
		btCategoryList = (Button) findViewById(R.id.btCategoryList);

		// Fetches global member id from sharedpreferences
		SharedPreferences spSession = this.getSharedPreferences("LOGIN_RP", MODE_PRIVATE);
		globalMemberIdLPL = spSession.getString("strMemberId", "NA");
		// Drops the last character of the stored member id. The default "NA" becomes "N", and an
		// empty stored string makes length() - 1 equal -1, so substring throws
		// StringIndexOutOfBoundsException.
		globalMemberIdLPL = globalMemberIdLPL.substring(0,
				globalMemberIdLPL.length() - 1);
		// Fetches connection link from sharedpreferences
		SharedPreferences spConnection = this.getSharedPreferences(
				"CONNECTION_LINK", MODE_PRIVATE);
		// The link is handed to the request task as the first parameter and used as the POST
		// target.
		conLinkLPL = spConnection.getString("conLink", "30");
		
		// Prepares location and category icons
		districts = BitmapFactory.decodeResource(getResources(),
				R.drawable.istanbul_logo);
		categories = BitmapFactory.decodeResource(getResources(),
				R.drawable.categories);
		
		// Object creation
		alCategoryList = new ArrayList<String>();		

		// Calls functions to load state and category lists
		loadStateList(alStateList);
		loadCategoryList(alCategoryList);
		
		// Calls AsyncTask of loyalty programs list
		LoyProgListAT loyProgListRQ = new LoyProgListAT();
		// Parameter order matters: index 0 is the connection link and index 1 is the member id, as
		// read in doInBackground.
		loyProgListRQ.execute(conLinkLPL, globalMemberIdLPL);

		// Listener function for search bar -> whenever text changes
		etSearchBar.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				System.out.println("Text [" + s + "]");
				// Save searched text for later use -> if filter activate it is
				// needed to be protected
				searchText = s.toString();

				// If search bar is empty
				if (s.toString().equals("")) {
					// Clearing the search text keeps the town and category in force.
					// rpaLoyProgList is assigned only in onPostExecute, so every filter call
					// in these listeners relies on the first fetch having finished.
					rpaLoyProgList.getFilter().filter(s.toString());
				} else {
					rpaLoyProgList.getFilter().filter(s.toString());
				}

				// The x icon is shown only while text is present, and the touch listener below
				// depends on that.
				if (s.toString().length() == 0) {
					etSearchBar.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.arama_off, 0, 0, 0);
				} else if (s.toString().length() > 0) {
					etSearchBar.setCompoundDrawablesWithIntrinsicBounds(
							R.drawable.arama_off, 0, R.drawable.xicon, 0);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});		

		// Sets action for cross icon of search bar
		etSearchBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The right compound drawable (index 2) is the x icon only while text is present.
				// With empty text it is set to 0, so the length check must run before
				// getCompoundDrawables()[2] is dereferenced.
				if (searchText.length() > 0) {
					// if user touches searchbar
					if (event.getAction() == MotionEvent.ACTION_UP) {
						// if user touches x icon of drawable of search
						if (event.getRawX() >= etSearchBar.getRight()
								- etSearchBar.getCompoundDrawables()[2]
										.getBounds().width()) {
							// delete every character on search editText
							etSearchBar.setText("");
							// Consuming the touch keeps the EditText from also handling the tap on
							// the x icon.
							return true;
						}
					}
				}
				return false;
			}
		});

		// Action that will take place when location icon of search bar touched
		btStateList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// if action is lifting finger from touchscreen
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// if x icon of state button is touched
					if ((event.getRawX() >= btStateList.getRight()
							- btStateList.getCompoundDrawables()[2]
									.getBounds().width())
							&& !btStateList.getText().toString()
									.equals("Select Town")) {
						btStateList.setText("Select Town");
						btStateList.setTextColor(Color.parseColor("#808080"));
						btStateList.setCompoundDrawablesWithIntrinsicBounds(0,
								0, R.drawable.dropdown_arrow_off, 0);
						// "NA" is the value used to reset the state filter. The category and
						// search text still active stay in force.
						rpaLoyProgList.getFilter("state").filter("NA");
						return true;
						// if down facing triangle is touched
					} else if (((event.getRawX() >= btStateList.getRight()
							- btStateList.getCompoundDrawables()[2]
									.getBounds().width())
							&& btStateList.getText().toString()
									.equals("Select Town"))
							|| btStateList.getText().toString()
									.equals("Select Town")
							|| (event.getRawX() < btStateList.getRight()
									- btStateList.getCompoundDrawables()[2]
											.getBounds().width()
									&& !btStateList.getText().toString().equals("Select Town"))) {
						if (JSONUtil.isConnected(LoyProgList.this)) {
							aaStateLPR = new ComponentAdapter(LoyProgList.this,
									R.layout.component, alStateList);

							stateListDialog = new Dialog(LoyProgList.this);
							stateListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							// Transparent background for the dialog window
							stateListDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							stateListDialog.setContentView(R.layout.list_dialog);
							ListView list = (ListView) stateListDialog
									.findViewById(R.id.component_list);
							list.setAdapter(aaStateLPR);
							ImageView ivStates = (ImageView) stateListDialog
									.findViewById(R.id.dialog_title_image);
							ivStates.setImageBitmap(districts);
							((TextView) stateListDialog
									.findViewById(R.id.dialog_title))
									.setText("Towns");
							list.setOnItemClickListener(new OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									TextView tvState = (TextView) view
											.findViewById(R.id.title);
									state = tvState.getText().toString();
									final Button btCityListCNG = (Button) findViewById(R.id.btStateList);
									btCityListCNG.setText(state);
									// Picking the first entry, "Select Town", puts the button back
									// into its unselected look and resets the filter.
									if (btStateList
											.getText().toString()
											.equals("Select Town")) {
										btStateList.setTextColor(Color
												.parseColor("#808080"));

										btStateList
												.setCompoundDrawablesWithIntrinsicBounds(
														0,
														0,
														R.drawable.dropdown_arrow_off,
														0);

										rpaLoyProgList.getFilter("state").filter("NA");
									} else {
										btStateList.setTextColor(Color.WHITE);
										btCityListCNG
												.setCompoundDrawablesWithIntrinsicBounds(
														0, 0, R.drawable.xicon,
														0);

										// The other active filters are reissued first, then the
										// state filter is applied last with the chosen town.
										if (!btCategoryList.getText().toString().equals("Select Category")) {
											rpaLoyProgList.getFilter("category").filter(categoryCode);
										}
										if (!etSearchBar.getText().toString().equals("")) {
											rpaLoyProgList.getFilter().filter(searchText);
										}
										rpaLoyProgList.getFilter("state").filter(state);
									}

									stateListDialog.dismiss();
								}
							});
							stateListDialog.show();
						} else {
							Toast.makeText(getBaseContext(),
									"No internet connection", Toast.LENGTH_LONG)
									.show();
						}
						return true;
					}

				}
				return false;
			}

		});

		// Action that will take place when item icon of search bar touched
		btCategoryList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// if action is lifting finger from touchscreen
				if (event.getAction() == MotionEvent.ACTION_UP) {

					// if x icon of category search bar is touched
					if (event.getRawX() >= btCategoryList
							.getRight()
							- btCategoryList.getCompoundDrawables()[2]
									.getBounds().width()
							&& !btCategoryList.getText().toString().equals("Select Category")) {
						btCategoryList.setText("Select Category");
						btCategoryList
								.setTextColor(Color.parseColor("#808080"));
						btCategoryList
								.setCompoundDrawablesWithIntrinsicBounds(
										0, 0, R.drawable.dropdown_arrow_off,
										0);

						// "NA" resets the category filter. The town and search text still
						// active stay in force.
						rpaLoyProgList.getFilter("category").filter("NA");

						return true;

						// if down facing triangle is touched
					} else if (((event.getRawX() >= btCategoryList
							.getRight()
							- btCategoryList.getCompoundDrawables()[2]
									.getBounds().width()) && btCategoryList
							.getText().toString().equals("Select Category"))
							|| btCategoryList.getText().toString()
									.equals("Select Category")
							|| (event.getRawX() < btCategoryList.getRight()
									- btCategoryList.getCompoundDrawables()[2]
											.getBounds().width() && !btCategoryList
									.getText().toString()
									.equals("Select Category"))) {
						if (JSONUtil.isConnected(LoyProgList.this)) {

							categoryListDialog = new Dialog(LoyProgList.this);
							categoryListDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							// Transparent background for the dialog window
							categoryListDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
							categoryListDialog.setContentView(R.layout.list_dialog);

							aaCategoryList = new StateCategoryAdapter(
									LoyProgList.this, R.layout.component,
									alCategoryList);

							ListView list = (ListView) categoryListDialog
									.findViewById(R.id.component_list);
							TextView title = (TextView) categoryListDialog
									.findViewById(R.id.dialog_title);

							ImageView ivCategories = (ImageView) categoryListDialog
									.findViewById(R.id.dialog_title_image);
							ivCategories.setImageBitmap(categories);

							title.setText("Categories");

							list.setAdapter(aaCategoryList);

							list.setOnItemClickListener(new OnItemClickListener() {

								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {

									TextView tvCategoryCode = (TextView) view
											.findViewById(R.id.tvCategoryCode);
									TextView tvCategory = (TextView) view
											.findViewById(R.id.title);

									// The filter uses the hidden category code from the row, while
									// the button shows the readable label.
									categoryCode = tvCategoryCode.getText()
											.toString();
									String category = tvCategory.getText()
											.toString();
									Button btCategoryList = (Button) findViewById(R.id.btCategoryList);
									btCategoryList.setText(category);

									// The first list entry, "Select Category", acts as the reset
									// choice.
									if (btCategoryList.getText().toString()
											.equals("Select Category")) {
										btCategoryList
												.setTextColor(Color
														.parseColor("#808080"));

										btCategoryList
												.setCompoundDrawablesWithIntrinsicBounds(
														0,
														0,
														R.drawable.dropdown_arrow_off,
														0);

										rpaLoyProgList.getFilter("category").filter("NA");
									} else {
										btCategoryList
												.setTextColor(Color.WHITE);

										btCategoryList
												.setCompoundDrawablesWithIntrinsicBounds(
														0,
														0,
														R.drawable.xicon,
														0);

										// Town and search filters are reissued first, then the
										// category filter is applied last with the selected code.
										if (!btStateList.getText().toString().equals("Select Town")) {
											rpaLoyProgList.getFilter("state").filter(state);
										}
										if (!etSearchBar.getText().toString().equals("")) {
											rpaLoyProgList.getFilter().filter(searchText);
										}
										rpaLoyProgList.getFilter("category").filter(categoryCode);
									}

									categoryListDialog.dismiss();

								}
							});

							categoryListDialog.show();
						} else {
							Toast.makeText(getBaseContext(),
									"No internet connection", Toast.LENGTH_LONG)
									.show();
						}
						return true;
					}

				}
				return false;
			}

		});

		// OnItemClick listener for loyalty programs list. When an item clicked,
		// it calls particular loyalty program registration page
		lvAllLoyProgs.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Company code and default voucher id are read from hidden text views in the
				// tapped row and passed on under fixed extra keys.
				if (JSONUtil.isConnected(LoyProgList.this)) {
					TextView tvCompanyCode = (TextView) v
							.findViewById(R.id.tvCompCode);
					TextView tvDefVoucherId = (TextView) v
							.findViewById(R.id.tvDefVoucherId);

					String strCompanyCode = tvCompanyCode.getText().toString();
					String strDefVchId = tvDefVoucherId.getText().toString();

					Intent intLoyProgReg = new Intent(LoyProgList.this,
							LoyProgReg.class);
					intLoyProgReg.putExtra("strCompCode", strCompanyCode);
					intLoyProgReg.putExtra("strDefVchid", strDefVchId);
					intLoyProgReg.putExtra("navigation", "loyProgList");

					startActivity(intLoyProgReg);
				} else {
					Toast.makeText(getBaseContext(), "No internet connection",
							Toast.LENGTH_LONG).show();
				}
			}

		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// This screen belongs to the search tab, so only that toggle is checked when it becomes
		// visible.
		anamenu.setChecked(false);
		profile.setChecked(false);
		info.setChecked(false);
		arama.setChecked(true);
	}
	
	@Override
	public void onRefresh() {
		// Calls AsyncTask to fetch loyalty programs
		LoyProgListAT loyProgListRQ = new LoyProgListAT();
		// Same parameters and order as the initial load in onCreate.
		loyProgListRQ.execute(conLinkLPL, globalMemberIdLPL);
	}

	// Method that is called to listen menu bar
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Directs user to platform menu
		case R.id.tbAnamenu:
			if (JSONUtil.isConnected(LoyProgList.this)) {
				Intent intPlatform = new Intent(LoyProgList.this,
						Platform.class);
				startActivity(intPlatform);
				// Finishing keeps this screen from staying in the back stack behind the target
				// screen.
				finish();
			} else {
				Toast.makeText(getBaseContext(), "No internet connection",
						Toast.LENGTH_LONG).show();
				// The toggle is unchecked when navigation is refused, so the menu does not show a
				// tab that was never opened.
				anamenu.setChecked(false);
			}
			break;

		// Directs user to profile page
		case R.id.tbProfile:
			if (JSONUtil.isConnected(LoyProgList.this)) {
				Intent intProfile = new Intent(LoyProgList.this,
						Profile.class);
				startActivity(intProfile);
				finish();
			} else {
				Toast.makeText(getBaseContext(), "No internet connection",
						Toast.LENGTH_LONG).show();
				profile.setChecked(false);
			}
			break;

		// Directs user to merchant map page
		case R.id.tbInfo:
			if (JSONUtil.isConnected(LoyProgList.this)) {
				Intent merchantMap = new Intent(LoyProgList.this,
						MerchantMap.class);
				merchantMap.putExtra("navigation", "actionBar");
				startActivity(merchantMap);
				finish();
			} else {
				Toast.makeText(getBaseContext(), "No internet connection",
						Toast.LENGTH_LONG).show();
				info.setChecked(false);
			}
			break;
			
		// Behaves like the platform menu button, but there is no toggle to reset when offline.
		case R.id.ivLogo:
			if (JSONUtil.isConnected(LoyProgList.this)) {
				Intent intPlatformBL = new Intent(LoyProgList.this,
						Platform.class);
				startActivity(intPlatformBL);
				finish();
			} else {
				Toast.makeText(getBaseContext(), "No internet connection",
						Toast.LENGTH_LONG).show();				
			}
			break;
		}
	}

	// AsyncTask definition to fetch relevant loyalty programs
	public class LoyProgListAT extends
			AsyncTask<String, Void, JSONObject> {
		JSONObject jsonRQLPL = new JSONObject();

		/**
		 * Each task builds its own progress dialog, so a refresh started while one is running
		 * shows a second dialog.
		 */
		private ProgressDialog dialog = new ProgressDialog(LoyProgList.this);

		// Action that is going to take place before connection takes place
		@Override
		protected void onPreExecute() {
			dialog.setMessage("Loading merchants...");
			dialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// Defines request message and stores parameters
			RequestMsg rqMessageLPL = new RequestMsg("MRCLIST_RQ");
			// Only the member id is set on the request. The response is read under the
			// "MRCLIST_RP" key in onPostExecute.
			rqMessageLPL.setGlobalMemberId(params[1]);

			// Converts request message to json object
			jsonRQLPL = JSONUtil.requestMsgToJSON(rqMessageLPL);

			// Calls POST function of util and stores results
			jsonLPLResult = JSONUtil.POST(params[0], jsonRQLPL);

			// The result is kept in jsonLPLResult as well as passed to onPostExecute.
			return jsonLPLResult;
		}

		@Override
		protected void onPostExecute(JSONObject jsonResult) {
			dialog.dismiss();
			try {
				jsonCpSrchRP = jsonResult.getJSONObject("MRCLIST_RP");
				jaLoyProgList = jsonCpSrchRP
						.getJSONArray("merchantSearchList");
			} catch (JSONException e) {
				e.printStackTrace();
			}

			if (jaLoyProgList != null) {
				int lenLPL = jaLoyProgList.length();
				int lenLPLAL = rpLoyProgList.size();
				JSONObject rowElement = new JSONObject();

				// Removes old data to prevent list from displaying duplicated data	
				if (lenLPLAL > 0) {
					// Cleared before refilling so a swipe refresh does not append the same
					// merchants a second time.
					rpLoyProgList.clear();
				}

				// Stores values inside json objects to build registered
				// programs list
				for (int i = 0; i < lenLPL; i++) {
					// Each element starts with empty values. If a key is missing, the remaining
					// setters are skipped, but the partly filled element is still added to the
					// list.
					RegisteredPrograms rpLPLElement = new RegisteredPrograms(
							"", "", "");

					try {
						rowElement = jaLoyProgList.getJSONObject(i);
						rpLPLElement.setLoyProgName(rowElement
								.getString("merchantName"));
						rpLPLElement.setAddress(rowElement
								.getString("merchantAddr"));
						rpLPLElement.setImageUrl(rowElement
								.getString("merchantLogo"));
						rpLPLElement
								.setCompCode(rowElement.getString("merchantCode"));
						rpLPLElement.setState(rowElement
								.getString("state"));
						rpLPLElement.setCategory(rowElement
								.getString("category"));
						rpLPLElement.setDefVoucherId(rowElement
								.getString("defaultVoucherId"));
						rpLPLElement.setSize(rowElement
								.getString("size"));
						rpLPLElement.setDiscAmount(rowElement
								.getString("discountAmount"));
						rpLPLElement.setImageKey(rowElement
								.getString("imageKey"));
					} catch (JSONException e) {
						e.printStackTrace();
					}

					rpLoyProgList.add(rpLPLElement);
				}
			}

			// A new adapter is built on every fetch.
			rpaLoyProgList = new RegprogAdapter(LoyProgList.this,
					rpLoyProgList);

			lvAllLoyProgs.setAdapter(rpaLoyProgList);
			lvAllLoyProgs.setTextFilterEnabled(true);
			// The town, category and search text on show apply to the new list as well.
			if (!btStateList.getText().toString().equals("Select Town")) {
				rpaLoyProgList.getFilter("state").filter(state);
			}
			if (!btCategoryList.getText().toString().equals("Select Category")) {
				rpaLoyProgList.getFilter("category").filter(categoryCode);
			}
			if (!etSearchBar.getText().toString().equals("")) {
				rpaLoyProgList.getFilter().filter(searchText);
			}
			
			// Loads each merchant logo using the disk cache
			for (RegisteredPrograms itemLPL : rpLoyProgList) {
				// Each item receives the adapter together with the disk cache for loading its
				// logo.
				itemLPL.loadImage(rpaLoyProgList, mDiskLruCacheML);
			}
			// Stops the swipe spinner. After the initial load from onCreate no refresh is in
			// progress, and the call has no visible effect.
			swipeLayoutML.setRefreshing(false);
		}

	}

	// Loads state list
	private void loadStateList(List<String> alStateList) {
		// This first entry must match the "Select Town" placeholder exactly, because choosing it
		// is how the dialog clears the town filter.
		alStateList.add("Select Town");
		alStateList.add("Eminonu");
		alStateList.add("Sirkeci");
		alStateList.add("Sultanahmet");
		alStateList.add("Cankurtaran");
		alStateList.add("Kumkapi");
		alStateList.add("Laleli");
		alStateList.add("Beyazit");
		alStateList.add("Taksim");
		alStateList.add("Beyoglu");
		alStateList.add("Cihangir");
		alStateList.add("Besiktas");
		alStateList.add("Ortakoy");
		alStateList.add("Prince Islands");
	}

	// Loads category list
	private void loadCategoryList(List<String> alCatList) {
		// This first entry must match the "Select Category" placeholder exactly, because choosing
		// it clears the category filter.
		alCatList.add("Select Category");
		alCatList.add("Wi-Fi Rental");
		alCatList.add("Pub & Bar");
		alCatList.add("Cafe & Restaurants"); 
		alCatList.add("Shopping");
		alCatList.add("Breakfast & Brunch"); 
		alCatList.add("Steaks & Burgers");
		alCatList.add("Kebab & Grill");
		alCatList.add("Tavern (Meyhane)");
		alCatList.add("City Tours");  
		alCatList.add("Turkish Bath");
		alCatList.add("Beauty & Makeup");
		alCatList.add("Other");
	}	
}
