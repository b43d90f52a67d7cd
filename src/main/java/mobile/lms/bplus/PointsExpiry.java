/*
 * Shows a member's upcoming points expiries: loyalty programme name, tier and logo URL arrive as
 * intent extras, and the server link comes from shared preferences. PointsExpAT posts a request
 * carrying the member id and, on the UI thread, turns the returned "pointsExpList" array into
 * ExpiringPoints rows for the list adapter. In parallel a plain thread downloads the company logo
 * and posts it back to the ImageView.
 */
package mobile.lms.bplus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import mobile.lms.bplus.adapter.PointsExpiryAdapter;
import mobile.lms.bplus.istclub.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PointsExpiry extends BaseActivity {
	
	private String memberID;
	private String conLinkPE;
	private String compImgUrlPE;
	private String loyProgName;
	private String tierLevel;
	
	ImageView ivCompImagePE;
	
	TextView tvExpiringPts;
	TextView tvExpPtsDateV;
	TextView tvProgNamePE;
	TextView tvTierLevelVPE;
	
	ListView lvPointsExp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_points_expiry);
		
		// Get intents
		Intent intPointsExp = getIntent();
		// memberID is read by the async task's doInBackground, so it must be set before the task
		// is executed below.
		memberID = intPointsExp.getStringExtra("memberRegIdSF");
		compImgUrlPE = intPointsExp.getStringExtra("compImageUrldSF");
		loyProgName = intPointsExp.getStringExtra("strLoyProgName");
		tierLevel = intPointsExp.getStringExtra("strTierLevel");
		
		// Get reference to Views
		tvExpiringPts = (TextView) findViewById(R.id.tvExpiringPts);
		tvExpPtsDateV = (TextView) findViewById(R.id.tvExpPtsDateV);
		tvProgNamePE = (TextView) findViewById(R.id.tvProgNamePE);
		tvTierLevelVPE = (TextView) findViewById(R.id.tvTierLevelVPE);
		
		ivCompImagePE = (ImageView) findViewById(R.id.ivCompImagePE);
		
		lvPointsExp = (ListView) findViewById(R.id.lvPointsExp);
		
		// Get connection link from shared prefs
		SharedPreferences sharedPrefs = this.getSharedPreferences("CONNECTION_LINK",MODE_PRIVATE);
	    // "30" is returned when no link was saved, and it is then used as the request URL.
	    conLinkPE = sharedPrefs.getString("conLink",
	                "30");
	    
	    // Set component views
	    tvProgNamePE.setText(loyProgName);
	    tvTierLevelVPE.setText(tierLevel);
	    
	    // Start AT
		PointsExpAT pointsExp = new PointsExpAT();
		// The connection link is the only argument and becomes urls[0] in doInBackground.
		pointsExp.execute(conLinkPE);

		// Download and set primary company image.
		Thread tdimgDwnlPE = new Thread(new Runnable() {
		    public void run() {
		        final Bitmap bitmap = getBitmapFromURL(compImgUrlPE);
		        ivCompImagePE.post(new Runnable() {
		            public void run() {
		            	ivCompImagePE.setImageBitmap(bitmap);
		            }
		        });
		    }
		});
		
		tdimgDwnlPE.start();
	}
	
    @Override
    public void onClick(View v) {
    	
    	switch (v.getId()) {
		 
			case R.id.ivGeriBtn: 
				
				finish();
				break;
			}
    }
    
 // Downloads the company logo
 	static Bitmap getBitmapFromURL(String src) {
 	    try {
 	        URL url = new URL(src);
 	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
 	        connection.setDoInput(true);
 	        connection.connect();
 	        InputStream input = connection.getInputStream();
 	        Bitmap myBitmap = BitmapFactory.decodeStream(input);
 	        // Unlike the otherwise equal helper in PartnerMain, this one closes the stream and the
 	        // connection after decoding.
 	        input.close();
 	        connection.disconnect();
 	        return myBitmap;
 	    } catch (IOException e) {
 	        // Log exception
 	        e.printStackTrace();
 	        return null;
 	    }
 	}
 	
 	//********************************* ASYNC TASKS ************************************//
 	
	// Points expiry AsyncTask
	private class PointsExpAT extends AsyncTask<String, Void, JSONObject> {  
			
        /**
         * Created with the task and tied to this activity; shown before the request and dismissed
         * when the result arrives.
         */
        private ProgressDialog dialog = new ProgressDialog(PointsExpiry.this);
		        
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Lütfen bekleyin...");
			dialog.show();
		}
			
		// Call after onPreExecute method
		protected JSONObject doInBackground(String... urls) {
			
			JSONObject joPTSEXP_RP = new JSONObject();
			JSONObject joPTSEXP_RQ = new JSONObject();
			
			RequestMsg MsgPTSEXP_RQ = new RequestMsg("PTSEXP_RQ"); 
			// Only the member id is sent; the server is expected to answer under the "PTSEXP_RP"
			// key.
			MsgPTSEXP_RQ.setLocalMemberId(memberID);
			
			// Request json file
			joPTSEXP_RQ = JSONUtil.requestMsgToJSON(MsgPTSEXP_RQ);
							   
			// Post points expiry request and return the response
			joPTSEXP_RP = JSONUtil.POST(urls[0], joPTSEXP_RQ);
			
			return joPTSEXP_RP;
		}

		@Override
		protected void onPostExecute(final JSONObject result) {
			
			super.onPostExecute(result);
			
			dialog.dismiss();
			
			if (result != null) {
				
				List<ExpiringPoints> expiredPoints = new ArrayList<ExpiringPoints>();
				// Starting from an empty array means a missing or malformed "pointsExpList" leaves
				// zero rows, so an empty adapter is still set.
				JSONArray jaExpiredPoints = new JSONArray();
               
				try {					
					jaExpiredPoints = result.getJSONObject("PTSEXP_RP").getJSONArray("pointsExpList");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				if (jaExpiredPoints != null) {
					// Build expiring points list
					int len = jaExpiredPoints.length();
					JSONObject rowElement = new JSONObject();
					
					// Each index always adds an entry; if a row lacks a field, the catch logs it
					// and the entry keeps whatever was set before the failure.
					for (int i = 0; i < len; i++) { 
					
						ExpiringPoints expPts = new ExpiringPoints();
						
						try {
							rowElement = jaExpiredPoints.getJSONObject(i);
							expPts.setExpiringPoints(rowElement.getString("expiringPoints"));
							expPts.setExpiryDate(rowElement.getString("expiryDate"));
						} catch (JSONException e) {
							e.printStackTrace();
						}					
						expiredPoints.add(expPts);
					}
					
					// Set expiring points adapter
					PointsExpiryAdapter pointsExpAdapter = new PointsExpiryAdapter(PointsExpiry.this, expiredPoints);  
					// The adapter is replaced on every successful response rather than updated in
					// place.
					lvPointsExp.setAdapter(pointsExpAdapter);
				}
				
			} else {
				// A null result from JSONUtil.POST is shown as a generic server error toast.
				Toast.makeText(PointsExpiry.this.getBaseContext(), "Beklenmeyen bir sunucu hatası oluştu. Lütfen tekrar deneyin.", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
