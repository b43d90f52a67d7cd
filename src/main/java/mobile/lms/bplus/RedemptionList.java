/*
 * Shows a member's loyalty program name, tier and point balance, all passed in by the intent, and
 * lists the rewards the server returns for that company and balance. onCreate posts an RDMLIST_RQ
 * request to the stored connection link through RedemptionListpAT. Its onPostExecute turns the
 * redemptionList array into Rewards rows for RedemptionListAdapter. Tapping a row reads that row's
 * values back from its views: a "T" flag opens IssueRedemption with the member and reward data,
 * and an "F" flag shows a message. onStart downloads the merchant logo on a separate thread each
 * time the page becomes visible.
 */
package mobile.lms.bplus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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

import mobile.lms.bplus.adapter.RedemptionListAdapter;
import mobile.lms.bplus.istclub.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RedemptionList extends BaseActivity {
	
	ListView lvRewards;
	ImageView ivCompImageRL;
	TextView tvProgNameRL, tvTierLevelVRL, tvPointsV;
	/**
	 * All of these come from the intent extras or shared preferences; awardBln is both shown as
	 * the balance and sent in the request body.
	 */
	private String conLinkRL, compImgUrlRL, loyProgName, tierLevel, memberID,compCode, awardBln;   //memberID is required for the Issue Redemption Page
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_redemption_list);
		
		//Get values from Search Form Page
		Intent intRdmList = getIntent();
		memberID = intRdmList.getStringExtra("memberRegIdSF");
		compImgUrlRL = intRdmList.getStringExtra("compImageUrldSF");
		loyProgName = intRdmList.getStringExtra("strLoyProgName");
		tierLevel = intRdmList.getStringExtra("strTierLevel");
		compCode = intRdmList.getStringExtra("companyCodeSF");
		awardBln = intRdmList.getStringExtra("awdPtsBlnSF");
		
		tvProgNameRL = (TextView)findViewById(R.id.tvProgNameRL); //Program Name
		tvTierLevelVRL = (TextView)findViewById(R.id.tvTierLevelVRL); //Tier Level
		tvPointsV = (TextView)findViewById(R.id.tvPointsV); //Point Balance
		ivCompImageRL = (ImageView)findViewById(R.id.ivCompImageRL); //Logo Image of Merchant
		lvRewards = (ListView)findViewById(R.id.lvRewards); //Rewards ListView
		
		tvProgNameRL.setText(loyProgName);
		tvTierLevelVRL.setText(tierLevel);
		tvPointsV.setText(awardBln);
		
		SharedPreferences prefs = getSharedPreferences("CONNECTION_LINK", Context.MODE_PRIVATE);
		// The stored link is passed to the task as the URL to POST to; the given default is used
		// when no "conLink" entry exists.
		conLinkRL = prefs.getString("conLink", "30");
		
		RedemptionListpAT redemptionList = new RedemptionListpAT();
		// The list stays empty until the response arrives, because the adapter is only set in
		// onPostExecute.
		redemptionList.execute(conLinkRL);
	
		// The handler reads code, description, points and flag from the tapped row's text views
		// rather than from the Rewards list, so every row view must contain these four ids.
		lvRewards.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				
				TextView tvRedemptionCode = (TextView) v.findViewById(R.id.tvRdmCodeV);
				String redemptionCode = tvRedemptionCode.getText().toString();//Get Redemption Code from related redemption

				TextView tvRdmListDesc = (TextView) v.findViewById(R.id.tvRdmListDesc);
				String redemptionDef = tvRdmListDesc.getText().toString(); //Get Redemption Definition
				
				TextView tvPointsBtn = (TextView) v.findViewById(R.id.tvPointsBtn);
				String awardPoints = tvPointsBtn.getText().toString();
				
				TextView tvRdmFlagV = (TextView)v.findViewById(R.id.tvRdmFlagV);
				String ruleSatisfied = tvRdmFlagV.getText().toString();
				
				// Only "T" and "F" are handled; any other flag text, including empty, makes the
				// tap do nothing.
				if(ruleSatisfied.equals("T")) {
				
					tvPointsBtn.setBackgroundResource(R.drawable.issue_rdm_on);
					//Redirect to IssueRedemption page
					Intent intIssueRdm = new Intent(RedemptionList.this, IssueRedemption.class);
					intIssueRdm.putExtra("compImageUrldRL", compImgUrlRL);
					intIssueRdm.putExtra("strLoyProgName", loyProgName);
					intIssueRdm.putExtra("strTierLevel", tierLevel);	
					intIssueRdm.putExtra("strRedmCode", redemptionCode);
					intIssueRdm.putExtra("strRedmDef", redemptionDef);	
					intIssueRdm.putExtra("strAwardPts", awardPoints);
					intIssueRdm.putExtra("strMemberId", memberID);
					intIssueRdm.putExtra("strCompCode", compCode);
					startActivity(intIssueRdm);
					// This list is closed after IssueRedemption starts, so it is no longer open
					// behind that page.
					finish();
				}
				else if(ruleSatisfied.equals("F")) {
					
					Toast.makeText(RedemptionList.this.getBaseContext(), "Hesabınızdaki puanlar seçilen ödül için yeterli değil.", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The download runs off the UI thread. setImageBitmap is posted back to the view so it
		// runs on the UI thread; a failed download posts null and leaves the view with no image.
		final Thread tdimgDwnlRL = new Thread(new Runnable() {
						
			public void run() {
				final Bitmap bitmap = getBitmapFromURL(compImgUrlRL);
				ivCompImageRL.post(new Runnable() {
					public void run() {
						ivCompImageRL.setImageBitmap(bitmap);
					}
				});
			}
		});
		tdimgDwnlRL.start(); //Downloads the image 
		
	}
	
	//Closes this page
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.ivGeriBtn:
			finish();
		break;
		}
	}
	
	/**
	 * Opens an HTTP connection, decodes the response stream with BitmapFactory and closes both;
	 * returns null on IOException, and also when the data cannot be decoded as an image.
	 */
	static Bitmap getBitmapFromURL(String src) {
	    try {
	        URL url = new URL(src);
	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        Bitmap bitmap = BitmapFactory.decodeStream(input);
	        input.close();
	        connection.disconnect();
	        return bitmap;
	    } 
	    catch (IOException e) {
	    	
	        e.printStackTrace();
	        return null;
	    }
	}
	
	private class RedemptionListpAT extends AsyncTask<String, Void, JSONObject> {

		/**
		 * Created with the activity as context when the task is constructed; it is shown in
		 * onPreExecute and dismissed in onPostExecute.
		 */
		private ProgressDialog dialog = new ProgressDialog(RedemptionList.this);
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Lütfen bekleyin...");
            dialog.show();
		}
	
		@Override
		protected JSONObject doInBackground(String... urls) {
			
			// Builds an RDMLIST_RQ message carrying the company code and point balance, converts
			// it to JSON and posts it to urls[0]; a null reply leads to the error toast in
			// onPostExecute.
			JSONObject joRDMLIST_RQ = new JSONObject(), ret = new JSONObject();			
			RequestMsg MsgRDMLIST_RQ = new RequestMsg("RDMLIST_RQ");
			MsgRDMLIST_RQ.setCompanyCode(compCode);
			MsgRDMLIST_RQ.setAwardPointsBalance(awardBln);
			joRDMLIST_RQ = JSONUtil.requestMsgToJSON(MsgRDMLIST_RQ);
			
			ret = JSONUtil.POST(urls[0], joRDMLIST_RQ);		
			return ret;
		
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			dialog.dismiss();
			
			if(result!=null) {
				
				List<Rewards> rewards = new ArrayList<Rewards>();
				
				JSONArray jaRedemptionList = new JSONArray();
			
				try {
					// If RDMLIST_RP or redemptionList is missing, the exception is only printed
					// and jaRedemptionList stays the empty array. For example, {"RDMLIST_RP":{}}
					// gives len 0 and an empty adapter.
					jaRedemptionList = result.getJSONObject("RDMLIST_RP").getJSONArray("redemptionList"); //Goes to redemptionList Element of RDMLIST_RP Element
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				if(jaRedemptionList!=null) {
					
					int len = jaRedemptionList.length();

					JSONObject rowElement = new JSONObject();
					
					for(int i=0; i<len; i++) {
						
						Rewards reward = new Rewards();
							// A missing key ends filling this reward only. The reward is still
							// added with the fields set before the failure, so a row lacking
							// "requiredPoints" keeps its definition and code but has no points or
							// flag.
							try {
								rowElement = jaRedemptionList.getJSONObject(i);
								reward.setRedemptionDefinition(rowElement.getString("redemptionDef"));
								reward.setRedemptionCode(rowElement.getString("redemptionCode"));
								reward.setRequiredPoints(rowElement.getString("requiredPoints"));
								reward.setRuleSatisfiedFlag(rowElement.getString("ruleSatisfied"));
								
							} catch (JSONException e) {
								
								e.printStackTrace();
							}
							
						rewards.add(reward);
					}
					
					RedemptionListAdapter redmListAdapter = new RedemptionListAdapter(RedemptionList.this, rewards);
					lvRewards.setAdapter(redmListAdapter);
				}				
			}
			else {
				// Shown only when the task returned no JSON at all.
				Toast.makeText(RedemptionList.this.getBaseContext(), "Beklenmeyen bir sunucu hatası oluştu. Lütfen tekrar deneyin.", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
