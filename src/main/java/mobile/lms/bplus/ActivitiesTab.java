package mobile.lms.bplus;

import android.annotation.SuppressLint;
import android.content.Intent;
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mobile.lms.bplus.adapter.ActLogAdapter;
import mobile.lms.bplus.istclub.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tab fragment that lists the member's accrual and redemption activities from an ACTLOG_RQ
 * request. Voucher rows open the Voucher screen.
 */
public class ActivitiesTab extends Fragment {

	ListView lvActLog;
	TextView tvActDesc, tvActDate, tvAwardPts, tvRdmDesc;
	TextView tvSpentAmnt, tvTierLevelVAL, tvStatusPts, tvProgNameAL;
	ImageView ivActLogImage,ivActLogRdmImage,ivCompImageAL;
	
	String alMemberRegId,sumFragInfoAL,compImageURLAL,loyProgName,tierLevel,tiering,conLinkAL,refreshAL;
	JSONObject sumInfoAL = new JSONObject();
	SharedPreferences spRefreshALG;
	ActLogAdapter actLogAdapter;
	
	List<Activities> activities = new ArrayList<Activities>();
		
	/**
	 * Parses activity and issue dates in day-month-year hour:minute form. SimpleDateFormat is not
	 * thread-safe, and it is only used in onPostExecute, which runs on the UI thread.
	 */
	@SuppressLint("SimpleDateFormat")
	SimpleDateFormat dateFormat = new SimpleDateFormat(
			"dd-MM-yyyy HH:mm");
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		//Get the memberRegId from Intent
		alMemberRegId = this.getActivity().getIntent().getStringExtra("strMemberRegId");		
		
		// Default so that "-" is passed to Voucher when tiering is off or the lookup fails.
		tierLevel = "-";
		//Get loyalty programme summary info from Shared Preferences
		spRefreshALG = this.getActivity().getSharedPreferences("LOYPROG_REFRESH", Context.MODE_PRIVATE);
		// With no stored summary, the default "30" is not a JSON object, so the constructor throws
		// and all three fields stay null. The three reads share one try, so the first missing key
		// also leaves the later fields null.
		sumFragInfoAL = spRefreshALG.getString("sumFragInfo", "30");
		try {
			sumInfoAL = new JSONObject(sumFragInfoAL);
			compImageURLAL = sumInfoAL.getJSONObject("sumInfo").getString("companyLargeLogo");
			loyProgName = sumInfoAL.getJSONObject("sumInfo").getString("loyProgName");
			tiering = sumInfoAL.getJSONObject("visibility").getString("tieringMenu");
		} catch (JSONException e) {
			e.printStackTrace();
		}		

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.activities_tab, container,
				false);
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		//Casting IDs of views
		ivCompImageAL = (ImageView)getView().findViewById(R.id.ivCompImageAL);
		ivActLogImage = (ImageView)getView().findViewById(R.id.ivActLogImage);
		ivActLogRdmImage = (ImageView)getView().findViewById(R.id.ivActLogRdmImage);
		tvActDesc = (TextView)getView().findViewById(R.id.tvActDesc);
		tvActDate = (TextView)getView().findViewById(R.id.tvActDate);
		tvAwardPts = (TextView)getView().findViewById(R.id.tvAwardPts);
		tvRdmDesc = (TextView)getView().findViewById(R.id.tvRdmDesc);
		tvProgNameAL = (TextView)getView().findViewById(R.id.tvProgNameAL);
		tvTierLevelVAL = (TextView)getView().findViewById(R.id.tvTierLevelVAL);
		lvActLog = (ListView)getView().findViewById(R.id.lvActLog);
				
		tvProgNameAL.setText(loyProgName);
		//Setting the text of Tier Level if it is enabled
		if("T".equals(tiering)){
			// The tier level is read only when the summary's tieringMenu is "T". Otherwise the
			// view keeps its layout text.
			try {
				tierLevel = sumInfoAL.getJSONObject("sumInfo").getString("tierLevel");
				tvTierLevelVAL.setText(tierLevel);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		//Get the connection link from Shared Preferences
		SharedPreferences spConLinkAL = this.getActivity().
				getSharedPreferences("CONNECTION_LINK", Context.MODE_PRIVATE);
		// Base URL for the ACTLOG POST, handed to the task as params[0].
		conLinkAL = spConLinkAL.getString("conLink", "30");
				
		// "YES" fetches a fresh log and "NO" reuses the current adapter. A missing key or any
		// other value leaves the list without an adapter.
		if(spRefreshALG.contains("refreshActTab")){
			if(spRefreshALG.getString("refreshActTab", "30").equals("YES")){
				//Call custom AsyncTask
				ActLogAT activityLog = new ActLogAT();		
				activityLog.execute(conLinkAL);				
			}
			else if(spRefreshALG.getString("refreshActTab", "30").equals("NO")){
				//Set the adapter that we used currently
				lvActLog.setAdapter(actLogAdapter);
			}
		}
		//Put the refresh status to shared preferences
		SharedPreferences spRefreshAL = this.getActivity().
				getSharedPreferences("LOYPROG_REFRESH", Context.MODE_PRIVATE);
		// The flag is reset after it is read, whichever branch ran. The next view creation reuses
		// the adapter until something stores "YES" again. The reset happens before the task
		// finishes, so a failed request is not retried.
		SharedPreferences.Editor editorAL = spRefreshAL.edit();
		editorAL.putString("refreshActTab", "NO");
		editorAL.commit();
		
		// Row values are read from the row's views, so the row layout must contain tvActType,
		// tvRdmDescVch and tvVoucherID. Only "S-VCH" rows react to a click.
		lvActLog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				TextView tvActType = (TextView)view.findViewById(R.id.tvActType);
				if(tvActType.getText().toString().equals("S-VCH")){
					//Casting objects
					TextView vchDescription = (TextView)view.findViewById(R.id.tvRdmDescVch);
					TextView voucherId = (TextView)view.findViewById(R.id.tvVoucherID);
					TextView rdmPoints = (TextView)view.findViewById(R.id.tvRdmPtsVVch);
					//Converting CharSequence to String
					String strVchDescription = vchDescription.getText().toString();
					String strVoucherId = voucherId.getText().toString();
					String strRdmPoints = rdmPoints.getText().toString();
					
					//Use intent to pass voucher and member info to Voucher activity
					Intent intActTab = new Intent(getActivity(), Voucher.class);
					intActTab.putExtra("memberRegIdIR", alMemberRegId);
					intActTab.putExtra("compImageUrlIR", compImageURLAL);
					intActTab.putExtra("strLoyProgName", loyProgName);
					intActTab.putExtra("strTierLevel", tierLevel);
					intActTab.putExtra("vchDescription", strVchDescription);
					intActTab.putExtra("voucherId", strVoucherId);
					intActTab.putExtra("redeemedPoints", strRdmPoints);
					getActivity().startActivity(intActTab);
				}
				
				
			}
		});
	}
	
	@Override
	public void onStart() {
		super.onStart();

		//Download the company logo on another thread
		Thread tdimgDwnl = new Thread(new Runnable() {

			@Override
			public void run() {

				// downloading the bitmap
				final Bitmap bitmap = getBitmapFromURL(compImageURLAL);

				ivCompImageAL.post(new Runnable() {

					@Override
					public void run() {
						// setting the image into the UI thread
						ivCompImageAL.setImageBitmap(bitmap);
					}
				});
			}
		});
		// run the thread
		tdimgDwnl.start();
	}

	//Activity log custom asynctask
	private class ActLogAT extends AsyncTask<String, Void, JSONObject>{

		@Override
		protected JSONObject doInBackground(String... params) {
			
			
			JSONObject objActLogReq = new JSONObject();//Activity log request message (JSON Object) 
						
			JSONObject objActLogRes = new JSONObject();//Activity log response message (JSON Object)
			
			//Populating all the fields of ACTLOG request message
			RequestMsg MsgACTLOG_RQ = new RequestMsg("ACTLOG_RQ");//Creating request message object
			MsgACTLOG_RQ.setLocalMemberId(alMemberRegId);//Setting local member Id to request message 
			
			//Converting ACTLOG_RQ Java object to JSON Object with Java-JSON Conversion
			//JSONUtil klasörünün içindeki Java-JSON donusturenleri kullaniyoruz
			objActLogReq = JSONUtil.requestMsgToJSON(MsgACTLOG_RQ);//Converting request message object to JSON object format
			
			//Calling the post method
			objActLogRes = JSONUtil.POST(params[0], objActLogReq);
			
			return objActLogRes;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
				
			JSONArray jaACCRLOG = new JSONArray();//Accrual Activites Array
			JSONArray jaRDMLOG = new JSONArray();//Redemption Activities Array
										
			//Creating bitmaps to be used as activity images 
			Bitmap bAccruedLogo = BitmapFactory.decodeResource(getResources(), R.drawable.accrual);
			Bitmap bVoucherIcon = BitmapFactory.decodeResource(getResources(), R.drawable.voucher);
			Bitmap bCanceledIcon = BitmapFactory.decodeResource(getResources(), R.drawable.oduliptali);
			Bitmap bRedemFeeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.rdmfee);
			Bitmap bTransferIcon = BitmapFactory.decodeResource(getResources(), R.drawable.transferpts);
			
			//Reading the Activity Log response 
			if(result!=null){
				//Parsing the JSON Object into JSON Arrays
				try {
					// Both arrays are read in one try, so a missing "accrual" also skips
					// "redemption". An array that is not read stays empty and adds no rows.
					jaACCRLOG = result.getJSONObject("ACTLOG_RP").getJSONObject("activityLog").getJSONArray("accrual");
					jaRDMLOG = result.getJSONObject("ACTLOG_RP").getJSONObject("activityLog").getJSONArray("redemption");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
													
				//JSON Arrays' lenghts
				int accrLen = jaACCRLOG.length();
				int rdmLen = jaRDMLOG.length();
				
				if(jaACCRLOG!=null){
					
					JSONObject rowElement = new JSONObject();
										
					for(int i=0;i<accrLen;i++){
						
						//Using all the objects within a JSONObject
						Activities rowActivity = new Activities();
													
						// One try per row: a missing key stops the remaining setters, but the row
						// is still added with what was set so far. The date has its own try, so a
						// bad date only leaves the date unset.
						try {
							rowElement = jaACCRLOG.getJSONObject(i);
							
							rowActivity.setActDescription(rowElement.
									getString("activityDesc"));
							rowActivity.setActType(rowElement.
									getString("activityType"));
							
							try {
								rowActivity.setActivityDate(dateFormat.
										parse(rowElement.getString("activityDate")));
							} catch (ParseException e) {
								e.printStackTrace();
							}
							
							rowActivity.setAwardPoints(rowElement.getString("awardPoints"));
							
							rowActivity.setTierPoints(rowElement.getString("tierPoints"));
							
							rowActivity.setSpentAmount(rowElement.getString("spentAmount"));
							
							rowActivity.setActivityImage(bAccruedLogo);														
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						activities.add(rowActivity);
					}
				}
				
				if(jaRDMLOG!=null){
					
					JSONObject rowElement = new JSONObject();
										
					for(int i=0;i<rdmLen;i++){
						
						//Using all the objects within a JSONObject
						Activities rowRdmActivity = new Activities();
						
						// Start as "" so the switch and the equals checks below never see null
						// when the keys are missing.
						String vchStatus = "";
						String rdmType = "";
						
						try {
							
							rowElement = jaRDMLOG.getJSONObject(i);
							
							vchStatus = rowElement.getString("voucherStatus");
							rdmType = rowElement.getString("redemptionType");							
							
							rowRdmActivity.setActDescription(rowElement.
									getString("redmDescription"));
							rowRdmActivity.setActType(rowElement.
									getString("redemptionType"));
							
							rowRdmActivity.setAwardPoints(rowElement.getString("redmAwardPoints"));																				
							rowRdmActivity.setVchStatus(vchStatus);																																		
							
							rowRdmActivity.setVoucherId(rowElement.getString("voucherId"));
							
							rowRdmActivity.setVchExpDate(rowElement.getString("voucherExpDate"));
														
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// Kept outside the first try so that a missing voucher field does not skip
						// the issue date.
						try {
							rowRdmActivity.setActivityDate(dateFormat.
									parse(rowElement.getString("redmIssueDate")));
						} catch (ParseException e1) {
							e1.printStackTrace();
						} catch (JSONException e1) {
							e1.printStackTrace();
						}
						//Setting the row ActivityImage according to 
						//redemption type
						switch (rdmType) {
						case "S-EXP":
							//Resource for S-EXP
							rowRdmActivity.setActivityImage(bRedemFeeIcon);
							break;
						case "S-FEE":
							//Resource for S-FEE
							rowRdmActivity.setActivityImage(bRedemFeeIcon);
							break;
						case "S-PTS":
							//Resource for S-PTS
							rowRdmActivity.setActivityImage(bTransferIcon);
							break;
						default:
							break;
						}	
						//Setting the activity image according to voucher status:
						//Canceled voucher will have different icon
						if(rdmType.equals("S-VCH") && vchStatus.equals("C")){
							rowRdmActivity.setActivityImage(bCanceledIcon);
						}
						else if(rdmType.equals("S-VCH") && (vchStatus.equals("I") || vchStatus.equals("U") || vchStatus.equals("E"))){
							rowRdmActivity.setActivityImage(bVoucherIcon);
						}
						activities.add(rowRdmActivity);
					}
				}
			}						
						
			//The Activity list is sorted by date, newest first
			Collections.sort(activities, Collections.reverseOrder());					
			
			actLogAdapter = new ActLogAdapter(getActivity(), activities);
			lvActLog.setAdapter(actLogAdapter);
			
		}

	}

	//Converting string to Bitmap library methods	
	public static Bitmap decodeBase64(String input){
				
		byte[] decodedByte = Base64.decode(input, 0);
		
		return BitmapFactory.decodeByteArray(decodedByte, 0, decodedByte.length);		
	}
	
	//Downloading the bitmap from URL, returns null on failure
	static Bitmap getBitmapFromURL(String src) {
	    try {
	        URL url = new URL(src);
	        HttpURLConnection connection = 
	        		(HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        Bitmap myBitmap = BitmapFactory.decodeStream(input);	       
	        input.close();
	        connection.disconnect();
	        return myBitmap;
	    } catch (IOException e) {
	    	
	        e.printStackTrace();
	        return null;
	    }
	}		

}//End of class
