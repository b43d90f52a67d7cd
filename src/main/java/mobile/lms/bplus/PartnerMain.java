/*
 * Runs the partner (merchant) home screen: it reads the partner's stored login data from shared
 * preferences, fills the header with company and person names, and shows a three-item grid for
 * manual vouchers, QR vouchers and password change. Choosing the QR item starts an external
 * barcode scanner, and onActivityResult passes the scanned member id to PrtIssueDefVchAT, which
 * posts a default-voucher request and reports success in a dialog or an error in a toast. The
 * company logo is downloaded on a separate thread and set on the UI thread. Both exit paths clear
 * the same three preference files before leaving.
 */
package mobile.lms.bplus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import mobile.lms.bplus.adapter.PartnerPortalGridAdapter;
import mobile.lms.bplus.istclub.R;
import mobile.lms.bplus.myrewards.PartnerManDefVoucher;

import org.json.JSONException;
import org.json.JSONObject;

public class PartnerMain extends BaseActivity {

	private GridView gvPartnerPortal; 
	private PartnerPortalGridAdapter ppGridAdapter;
	/**
	 * Each item's third constructor argument (MANRWD, QRRWD, CHNCPASS) is the code that the grid
	 * click switch compares against, so adding an item needs a matching case there.
	 */
	private ArrayList<GridItem> partnerPrtGridArr = new ArrayList<GridItem>();
	
	private String scanResultPM;
	private String loginRPdata;
	private String partnerUserName;
	private String compCode;
	private String actClassCode;
	private String conLinkPM;
	private String compImgUrl;
	private String progName;
	private String nameSurname;
	
	private SharedPreferences spPrtSessionMngPM;
	private SharedPreferences spPrtConLinkPM;
	private SharedPreferences spPrtLoginRP;
	
	private TextView tvProgNamePM;
	private TextView tvNameV;
	private TextView tvExit;
	
	private ImageView ivCompImagePM;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_partner_main);
		
		JSONObject joLoginInfo = new JSONObject();
		
		// Init app icons
		Bitmap btnMan = BitmapFactory.decodeResource(getResources(), R.drawable.manual_reward);
		Bitmap btnQR = BitmapFactory.decodeResource(getResources(), R.drawable.qr_reward);
		Bitmap btnChgPass = BitmapFactory.decodeResource(getResources(), R.drawable.change_pass);
		partnerPrtGridArr.add(new GridItem(btnMan, "Issue voucher manually", "MANRWD"));
		partnerPrtGridArr.add(new GridItem(btnQR, "Issue voucher with member QR code", "QRRWD"));
		partnerPrtGridArr.add(new GridItem(btnChgPass, "Change password", "CHNCPASS"));
			
		// Get shared preferences
		spPrtSessionMngPM = getSharedPreferences("PARTNER_SESSION",MODE_PRIVATE);
		spPrtConLinkPM = getSharedPreferences("PARTNER_CONLINK", MODE_PRIVATE);
		// This stored link is later passed as params[0] of the voucher task and used as the POST
		// URL; "NA" is returned when nothing was saved.
		conLinkPM = spPrtConLinkPM.getString("prtConLink", "NA");
		spPrtLoginRP = getSharedPreferences("PRTLOGIN_RP",MODE_PRIVATE);
		loginRPdata = spPrtLoginRP.getString("prtLoginInfo", "NA");
		partnerUserName = spPrtLoginRP.getString("prtUserN", "NA");
		
		// Get views
		ivCompImagePM = (ImageView) findViewById(R.id.ivCompImagePM);
		tvProgNamePM = (TextView) findViewById(R.id.tvProgNamePM);
		tvExit = (TextView) findViewById(R.id.tvExit);
		tvExit.setOnClickListener(this);
		tvNameV = (TextView) findViewById(R.id.tvNameV);
		gvPartnerPortal = (GridView) findViewById(R.id.gvPartnerPortal);
		
		try {
			
			// With no saved login info the string is "NA", which is not valid JSON, so this
			// throws; the catch below only logs it and every field read here stays null.
			joLoginInfo = new JSONObject(loginRPdata);
			
			progName = joLoginInfo.getString("partnerCompName");
			nameSurname = joLoginInfo.getString("partnerNameSurname");
			compCode = joLoginInfo.getString("partnerCompany");
			actClassCode = joLoginInfo.getString("partnerActClass");
			compImgUrl = joLoginInfo.getString("partnerCompLogo");
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		
		// Set UI elements
		tvProgNamePM.setText(progName);
		tvNameV.setText(nameSurname);
		
		// Set text on action bar
		tvActBarTitle.setText("Merchant Management");
		
		// Set data adapter and click event on partner portal GRIDVIEW
		ppGridAdapter = new PartnerPortalGridAdapter(this, partnerPrtGridArr); 
		gvPartnerPortal.setAdapter(ppGridAdapter);
		gvPartnerPortal.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                    int position, long id) {
                
                TextView tvGridName = (TextView) v.findViewById(R.id.tvGridItemName);
                // The switch matches this view's text against the item codes, so it only works
                // while the adapter writes the code (not the display label) into tvGridItemName.
                String gridNamePP = tvGridName.getText().toString();
                
                switch (gridNamePP) {
	                case "MANRWD":
	                	Intent intUsedRwd = new Intent(PartnerMain.this, PartnerManDefVoucher.class);
	                    startActivity(intUsedRwd);
	                	break;
	                	
	                case "QRRWD":
	                    try {
		            		// Initiate QR scanner intent
		            		Intent intent = new Intent("com.google.zxing.client.android.SCAN");
		                	intent.putExtra("SCAN_MODE", "QR_CODE_MODE,PRODUCT_MODE");
		                	// Request code 0 is the value onActivityResult checks to recognise a
		                	// scanner result.
		                	startActivityForResult(intent, 0);
		            	} catch (Exception e) {
		            		e.printStackTrace();
		            		Toast.makeText(getBaseContext(), "ERROR:" + e, Toast.LENGTH_SHORT).show();
		            	}
	                	break;
	                	
	                case "CHNCPASS":
	                	Intent intChangePassPM = new Intent(PartnerMain.this, ChangePassword.class);
	                	intChangePassPM.putExtra("clientType", "partner");
	                	startActivity(intChangePassPM);
	                	break;
	                
	                default:
                }
            }
        }); 
		
		// Download and set primary company image.
		new Thread(new Runnable() {
		    public void run() {							      
		        final Bitmap bitmap = getBitmapFromURL(compImgUrl);
		        ivCompImagePM.post(new Runnable() {
		            public void run() {
		                ivCompImagePM.setImageBitmap(bitmap);
		            }
		        });
		    }
		}).start();
		}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Here's the where we grab the data from the barcode scanner
		if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				scanResultPM = intent.getStringExtra("SCAN_RESULT");
				// Handle successful scan
	        	String redmCode = compCode + "DF";
	        	PrtIssueDefVchAT issuePrtDefVoucher = new PrtIssueDefVchAT();
	        	// Argument order is fixed by doInBackground: URL, member id from the QR code,
	        	// redemption code, company code, partner user name.
	        	issuePrtDefVoucher.execute(conLinkPM, scanResultPM, redmCode, compCode, partnerUserName);
	            
	        } else if (resultCode == RESULT_CANCELED) {
	        	// Handle cancel
	        	Toast.makeText(getBaseContext(), "Operation cancelled", Toast.LENGTH_SHORT).show();
	        }
	    } else {
	    	// Handle unknown error
	    	Toast.makeText(getBaseContext(), "An unknown error has occured. Please try again later.", Toast.LENGTH_SHORT).show();
	    }
	}
	
	@Override
	public void onBackPressed() {
	        // Sending the task to the background keeps this activity and the stored session
	        // intact, unlike the exit paths in onClick, which wipe it.
	        moveTaskToBack(true);
	    }

	@Override
	public void onClick(View v) {
		
		SharedPreferences.Editor editorPSM;
		SharedPreferences.Editor editorPCL;
		SharedPreferences.Editor editorPLRP;
		
		switch (v.getId()) {
		 
			// Both logout cases do the same preference reset and differ only in the screen opened
			// next: this one returns to PartnerLogin, tvExit goes to MainActivity.
			case R.id.ivGeriBtn: 
				editorPSM = spPrtSessionMngPM.edit();
				editorPCL = spPrtConLinkPM.edit();
				editorPLRP = spPrtLoginRP.edit();
				
				// Reset login session
				editorPSM.putString("prtLoginRP", "99");
				editorPSM.commit();
				editorPCL.clear();
				editorPCL.commit();
				editorPLRP.clear();
				editorPLRP.commit();
			
				Intent intPrtLogin = new Intent(PartnerMain.this, PartnerLogin.class);
				startActivity(intPrtLogin);
				finish();
				break;
			
			case R.id.tvExit: 
				
				((TextView) v.findViewById(R.id.tvExit)).setTextColor(Color.WHITE);
				editorPSM = spPrtSessionMngPM.edit();
				editorPCL = spPrtConLinkPM.edit();
				editorPLRP = spPrtLoginRP.edit();
				
				// Reset login session
				editorPSM.putString("prtLoginRP", "99");
				editorPSM.commit();
				editorPCL.clear();
				editorPCL.commit();
				editorPLRP.clear();
				editorPLRP.commit();
			
				Intent intMainAct = new Intent(this, MainActivity.class);
				startActivity(intMainAct);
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
	        return myBitmap;
	    } catch (IOException e) {
	        // Log exception
	        e.printStackTrace();
	        return null;
	    }
	}
	
	//********************************* ASYNC TASKS ************************************//
	
			// Default vocuher issue (issuePrtDefVoucher) AsyncTask
			private class PrtIssueDefVchAT extends AsyncTask<String, Void, JSONObject> {
						
				/**
				 * The dialog is built with the task, shown in onPreExecute and dismissed in
				 * onPostExecute, so a task instance is meant to run once.
				 */
				private ProgressDialog dialog = new ProgressDialog(PartnerMain.this);
				
				protected void onPreExecute() {
					// NOTE: You can call UI Element here.
					dialog.setMessage("Please wait...");
					dialog.show();
				}

				// Call after onPreExecute method
				protected JSONObject doInBackground(String... params) {
					
					JSONObject joPRTDEFVCH_RP = new JSONObject();
					JSONObject joPRTDEFVCH_RQ = new JSONObject();
					
					RequestMsg MsgPRTDEFVCH_RQ = new RequestMsg("PRTDEFVCH_RQ");
					// Index 1 is the scanned QR text, sent as the member id; index 0 is only used
					// as the URL below.
					MsgPRTDEFVCH_RQ.setLocalMemberId(params[1]);
					MsgPRTDEFVCH_RQ.setRedemptionCode(params[2]);
					MsgPRTDEFVCH_RQ.setCompanyCode(params[3]);
					MsgPRTDEFVCH_RQ.setPartnerUsername(params[4]);
					
					// Request json file
					joPRTDEFVCH_RQ = JSONUtil.requestMsgToJSON(MsgPRTDEFVCH_RQ);
									  
					// Post voucher request and return the response
					joPRTDEFVCH_RP = JSONUtil.POST(params[0], joPRTDEFVCH_RQ);
					
					return joPRTDEFVCH_RP;
				}

				protected void onPostExecute(final JSONObject result) {
					
					// call super onPostExecute() in case
					super.onPostExecute(result);
					
					dialog.dismiss();
					
					String processCode = "";
					String nameSurname = "";
					String discountAmount = "";
					
					if (result != null) {
                       
						try {
							// The response nests all fields under "PRTDEFVCH_RP"; if any is
							// missing the catch leaves the later ones empty and processCode not
							// "00", so the error path runs.
							processCode = result.getJSONObject("PRTDEFVCH_RP").getString("processCode");
							nameSurname = result.getJSONObject("PRTDEFVCH_RP").getString("memberNameSurname");							
							discountAmount = result.getJSONObject("PRTDEFVCH_RP").getString("discountAmount");
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
						// "00" is the only code treated as success, e.g. discountAmount "10"
						// yields "...is eligible for 10% discount."
						if (processCode.equals("00")) {
							
							AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(PartnerMain.this);
							// set title
							alertDialogBuilder.setTitle("Success");
							// set dialog message
							alertDialogBuilder
							.setMessage("The member: " + nameSurname + " is eligible for " + discountAmount + "% discount.")
							.setCancelable(false)
							.setPositiveButton("Okay",new DialogInterface.OnClickListener() {
			    			public void onClick(DialogInterface dialog,int id) {
			    			// if this button is clicked, just close
			    			// the dialog box and do nothing
			    			dialog.cancel();
			    			}
			    			});

							// create alert dialog
							AlertDialog alertDialog = alertDialogBuilder.create();
							 
							// Show it
							alertDialog.show();
							
						} else {
							SharedPreferences spErrorCodesPLG;
							String errorMessagePLG;
							
							// ERROR_CODES is read as a code-to-message map; codes not found there
							// fall back to the generic message.
							spErrorCodesPLG = getSharedPreferences("ERROR_CODES",MODE_PRIVATE);
		        			
		        			// Get error message
		        			errorMessagePLG = spErrorCodesPLG.getString(processCode, "An unknown error has occured. Please try again later.");
							
		        			Toast.makeText(getBaseContext(), 
		        					errorMessagePLG, 
		        					Toast.LENGTH_LONG).show();
						}		
					} else {
						Toast.makeText(getBaseContext(), "An unknown error has occured. Please try again later.", Toast.LENGTH_SHORT).show();
					}				
				}
			}
}
