/*
 * Fragment that shows the loyalty program header and the member's promotion log. onCreate parses
 * the cached program summary. onActivityCreated binds the views, shows the name and tier, and
 * loads the logo on a background thread. It then checks the refreshPromoTab flag: "YES" fetches
 * the log from the server through PromoLogAT, and "NO" reuses this fragment's existing adapter.
 * The flag is reset to "NO" afterwards, so only the first creation after something sets "YES" goes
 * to the server.
 */
package mobile.lms.bplus;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import mobile.lms.bplus.adapter.PromoLogAdapter;
import mobile.lms.bplus.istclub.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PromotionsTab extends Fragment {

	String loyProgNamePL, compImageURLPL, tieringPL, plMemberRegId, conLinkPL, sumFragInfoPL;	
	JSONObject sumInfoPL = new JSONObject();
	SharedPreferences spRefreshPLG;
	TextView tvProgNamePL, tvTierLevelVPL, tvPromoDesc, tvErnPointsV, tvReqPointsV, tvCurActsV, tvReqActsV, tvPromoDateV;
	ImageView ivCompImagePL;
	ListView lvPromoLog;
	PromoLogAdapter promoAdapter;
	List<Promotions> promotions = new ArrayList<Promotions>();
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The member id comes from the host activity's intent, and PromoLogAT later sends it in
		// its request.
		plMemberRegId = getActivity().getIntent().getStringExtra("strMemberRegId");
		//================================================================================================
		// Collection of the loyalty program summary info from shared prefs
		spRefreshPLG = getActivity().getSharedPreferences("LOYPROG_REFRESH", Context.MODE_PRIVATE);
		// The "30" fallback is not a JSON object, so parsing throws and the three fields below
		// stay null; a missing key likewise leaves it and any later field null.
		sumFragInfoPL = spRefreshPLG.getString("sumFragInfo", "30");
		try {
			sumInfoPL = new JSONObject(sumFragInfoPL);
			compImageURLPL = sumInfoPL.getJSONObject("sumInfo").getString("companyLargeLogo");
			loyProgNamePL = sumInfoPL.getJSONObject("sumInfo").getString("loyProgName");
			tieringPL = sumInfoPL.getJSONObject("visibility").getString("tieringMenu");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.promotions_tab, container, false);
		return rootView;
	}
	
	@Override
	public void onActivityCreated( Bundle savedInstanceState ){
		super.onActivityCreated(savedInstanceState);
		
		ivCompImagePL = ( ImageView )getView().findViewById( R.id.ivCompImagePL ); //Promotions tab items
		tvProgNamePL = ( TextView )getView().findViewById( R.id.tvProgNamePL );
		tvTierLevelVPL = ( TextView )getView().findViewById( R.id.tvTierLevelVPL );
		tvPromoDesc = ( TextView )getView().findViewById( R.id.tvPromoDesc );
		tvErnPointsV = ( TextView )getView().findViewById( R.id.tvErnPointsV );
		tvReqPointsV = ( TextView )getView().findViewById( R.id.tvReqPointsV );
		tvCurActsV = ( TextView )getView().findViewById( R.id.tvCurActsV );
		tvReqActsV = ( TextView )getView().findViewById( R.id.tvReqActsV );
		tvPromoDateV = ( TextView )getView().findViewById( R.id.tvPromoDateV );
		lvPromoLog = ( ListView )getView().findViewById( R.id.lvPromoLog );
		
		tvProgNamePL.setText( loyProgNamePL );
		// The tier is shown only when tiering is "T". Calling equals on the literal avoids a null
		// check, since tieringPL stays null if the summary did not parse.
		if ( "T".equals( tieringPL ) ){
			try {
				tvTierLevelVPL.setText( sumInfoPL.getJSONObject("sumInfo").getString("tierLevel") );
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}	
		
		//collection of connection Link from shared prefs
		SharedPreferences spConLinkALG = getActivity().getSharedPreferences("CONNECTION_LINK", Context.MODE_PRIVATE);
		// Used directly as the POST URL in PromoLogAT.
		conLinkPL = spConLinkALG.getString("conLink", "30");
		
		
		//===================================================================================
		//Download the company logo on a separate thread and show it on the UI thread
		Thread tdimgDwnlPL = new Thread( new Runnable(){
			@Override
			public void run() {
				// getBitmapFromURL returns null on an I/O failure, and setImageBitmap(null) then
				// leaves the image view empty.
				final Bitmap bmp = getBitmapFromURL( compImageURLPL );
				// The download runs off the main thread, and post hands the result back to the UI
				// thread, where views may be changed.
				ivCompImagePL.post( new Runnable(){
					@Override
					public void run() {
						ivCompImagePL.setImageBitmap( bmp );
					}
				});
			}
		});
		tdimgDwnlPL.start();
	
		//Check the refresh flag value and fill in the listview with the promotion items
		if ( spRefreshPLG.contains("refreshPromoTab") ){
			if ( spRefreshPLG.getString("refreshPromoTab", "30").equals( "YES" ) )
			{
				PromoLogAT promotionsLog = new PromoLogAT();
				promotionsLog.execute( conLinkPL );
			}
			else if ( spRefreshPLG.getString("refreshPromoTab", "30").equals( "NO" ) )
			{
				// promoAdapter is only set by PromoLogAT in this same instance; if this fragment
				// never loaded, it is null and the list shows nothing.
				lvPromoLog.setAdapter( promoAdapter );
			}
		}
				
		//write into the refresh flag again the default value
		SharedPreferences spRefreshAL = getActivity().getSharedPreferences("LOYPROG_REFRESH", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = spRefreshAL.edit();
		// The flag is reset even when a fetch was just started, so re-creating the view does not
		// fetch again.
		editor.putString( "refreshPromoTab", "NO" );
		editor.commit();
		
	}
	
	//method that decodes a Base64 encoded image string to a bitmap image
	public static Bitmap decodeBase64( String imageData ){
	      // Flag 0 is Base64.DEFAULT. decodeByteArray returns null when the bytes are not an
	      // image.
	      byte[] decodedByte = Base64.decode( imageData, 0 );
	      return BitmapFactory.decodeByteArray( decodedByte, 0, decodedByte.length );
	}
	
	//==========================================================================================================
	//Method that downloads an image from the given URL; returns null on failure
	static Bitmap getBitmapFromURL(String src) {
	    try {
	        URL url = new URL(src);
	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        Bitmap myBitmap = BitmapFactory.decodeStream(input);
	        input.close();
	        // The stream is closed before the connection is released. An IOException at any step
	        // skips both calls and returns null.
	        connection.disconnect();
	        return myBitmap;
	    } catch (IOException e) {
	        e.printStackTrace();
	        return null;
	    }
	}	
	
	private class PromoLogAT extends AsyncTask<String, Void, JSONObject>{
		
		@Override
		protected JSONObject doInBackground(String... urls) {
			// The request is built and posted on the background thread, and only the result comes
			// back to onPostExecute on the UI thread.
			JSONObject joPROMOLOG_RP = new JSONObject();
			JSONObject joPROMOLOG_RQ = new JSONObject();
			
			// The message type string picks the request kind, and the member id is attached before
			// the message is converted to JSON.
			RequestMsg MsgPROMOLOG_RQ = new RequestMsg("PROMOLOG_RQ");
			MsgPROMOLOG_RQ.setLocalMemberId(plMemberRegId);
			joPROMOLOG_RQ = JSONUtil.requestMsgToJSON(MsgPROMOLOG_RQ);
			joPROMOLOG_RP = JSONUtil.POST(urls[0], joPROMOLOG_RQ);
			
			return joPROMOLOG_RP;
		}
		
		@Override
		protected void onPostExecute(JSONObject result){
			super.onPostExecute(result);
			// Starts as an empty array. If the response lacks PROMOLOG_RP or promotionLog, the
			// exception is caught and the array stays empty, so the list is cleared and an empty
			// list is shown.
			JSONArray jaPROMOLOG = new JSONArray();
			if ( result != null )
			{
				try {
					jaPROMOLOG = result.getJSONObject("PROMOLOG_RP").getJSONArray("promotionLog");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if ( jaPROMOLOG != null)
				{
					int len = jaPROMOLOG.length();
					JSONObject rowElement = new JSONObject();
					// Clearing first keeps a repeated load from appending duplicates to the shared
					// list.
					if ( promotions != null )
						promotions.clear();
					for (int i = 0; i < len; i++) {
						Promotions promotion = new Promotions();
						try {
							rowElement = jaPROMOLOG.getJSONObject(i);
							// The qualified date is read first. If a row lacks that key, none of
							// the setters run and the row is still added with all fields "".
							String qualifiedDate = rowElement.getString("qualifiedDate");
							promotion.setPromoDesc( rowElement.getString("promoDescription") );
							promotion.setCurrentPoints( rowElement.getString("currentPoints") );
							promotion.setReqPoints( rowElement.getString("requiredPoints") );
							promotion.setCurrNumOfActivities( rowElement.getString("currentNumOfActs") );
							promotion.setReqNumofActivities( rowElement.getString("requiredNumOfActs") );
							if (qualifiedDate.equals("null")) { // a missing qualified date is shown as "-"
								promotion.setQualifiedDate("-");
							} else {
								promotion.setQualifiedDate(qualifiedDate);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						// Added even after a parse error, so the list keeps one entry per server
						// row, with partially filled entries possible.
						promotions.add(promotion);
					}
				}
				//Filling the ListView with the respective promotions log
				promoAdapter = new PromoLogAdapter( PromotionsTab.this, promotions );
				lvPromoLog.setAdapter( promoAdapter );
			}
		}
	}	
}
