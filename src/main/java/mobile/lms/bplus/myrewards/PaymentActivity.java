/*
 * Shows a full-screen WebView that posts an order form to an external payment page, then records
 * the payment on the backend once the browser reaches the return page. onCreate takes the order
 * details from the launching intent and builds the form body. The WebViewClient starts
 * SavePaymentAT whenever a loaded URL contains "returnToLogin". On success, that task marks the
 * member card ACTIVE in the LOGIN_RP preferences and closes the screen. onBackPressed asks for
 * confirmation before leaving, and closeActivityPA offers a delayed finish through a Timer.
 */
package mobile.lms.bplus.myrewards;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import mobile.lms.bplus.JSONUtil;
import mobile.lms.bplus.RequestMsg;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentActivity extends Activity {
 
	private WebView wvUPay;
	private String amount, orderId, product, email, promotionCode, currCode, productCode, transactionReference;
	/**
	 * Only assigned by closeActivityPA.
	 */
	private Timer timer;
	
		@Override
		@SuppressLint("SetJavaScriptEnabled")
		protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        
	        wvUPay = new WebView(this);	        
	        // Android requires window features to be requested before content is added, so this
	        // call has to come before setContentView.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	        setContentView(wvUPay);	
	        
	        Intent intPaymentAct = getIntent();
	        amount = intPaymentAct.getStringExtra("amount");
	        // The intent's order id gets the "ISTCL-" prefix, so "42" becomes "ISTCL-42". The same
	        // prefixed value goes into the form's item_number and later into SAVEPAYMENT_RQ.
	        orderId = "ISTCL-" + intPaymentAct.getStringExtra("orderId");
	        product = intPaymentAct.getStringExtra("productName");
	        email = intPaymentAct.getStringExtra("memberEmail");
	        promotionCode = intPaymentAct.getStringExtra("promotionCode");
	        currCode = intPaymentAct.getStringExtra("currCode");
	        productCode = intPaymentAct.getStringExtra("productCode");
	        // This class does not reassign the field, so confirming the back-press dialog takes
	        // the ExtendMembership branch.
	        transactionReference = "NA";
	
			wvUPay.getSettings().setJavaScriptEnabled(true);
			
		    // Builds the form body as key=value pairs joined by "&". The currency, amount,
		    // product, order id and email set here are the same values later passed to
		    // SavePaymentAT.
		    String postData = "cmd=_xclick" + 
		    		"&currency_code=" + currCode + 
		    		"&business=payments@club.example" + 
		    		"&item_name=" + product + 
		    		"&item_number=" + orderId + 
		    		"&amount=" + amount + 
		    		"&return=http://www.club.example/returnToLogin.html" + 
		    		"&email=" + email + 
		    		"&country=US";

		    
		    wvUPay.setWebViewClient(new WebViewClient() {
		    	@Override
	            public boolean shouldOverrideUrlLoading(WebView view, String url){ // location check
			        Log.d("Redirected URL",url);
			        if(url.contains("returnToLogin")){
			        	SavePaymentAT savePaymentData = new SavePaymentAT();
			        	// The argument order is fixed by doInBackground: 0 is the endpoint, 1 the
			        	// currency, 2 the amount, 3 the order id, 4 the product, 5 the email, 6
			        	// the transaction reference ("NA"), 7 the promotion code and 8 the product
			        	// code.
			        	savePaymentData.execute("https://services.example/index_ws.php", currCode, amount, orderId, product, email, "NA", promotionCode, productCode);
			        }      	
			        return false;
		    	}
		    });
		    
		    // postUrl takes the body as bytes, so the string is encoded as UTF-8 first.
		    wvUPay.postUrl("https://www.paypal.com/cgi-bin/webscr", EncodingUtils.getBytes(postData, "UTF-8"));		    

		    
		}
		

		@Override
        // Handling backPress event to show a warning message
        public void onBackPressed() {
        	
        	AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        	
        	// set title
        	alertDialogBuilder.setTitle("Cancel Activation");
        	
            // set message
            alertDialogBuilder
                .setMessage("Are you sure you want to cancel the activation?")
                .setPositiveButton("No",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                    	dialog.cancel();
                    }
                 })
                .setNegativeButton("Yes",new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int id) {
						// With "NA" as the reference, ExtendMembership is reopened with status
						// "CA" and the member's email before this screen finishes.
						if(transactionReference.equals("NA")){
							Intent intExtenMemPA = new Intent(PaymentActivity.this, ExtendMembership.class);
							intExtenMemPA.putExtra("status", "CA");
							intExtenMemPA.putExtra("memberEmail", email);
							startActivity(intExtenMemPA);
							finish();
						}
						else
							finish();
					}
                });

            AlertDialog alertDialog = alertDialogBuilder.create();
    			
        	alertDialog.show();						
        }
		
		// Schedules the activity to finish after the given number of seconds
		public void closeActivityPA(int seconds) {
		    timer = new Timer();
		    // The first run comes after seconds × 1000 ms, so 3 gives 3000 ms. Because the period
		    // is 1000 ms and this class never cancels the timer, RemindTask keeps running every
		    // second after that.
		    timer.scheduleAtFixedRate(new RemindTask(), seconds * 1000, 1000);
		}
		
		class RemindTask extends TimerTask {
		    public void run() {
		        // As the TimerTask run on a seperate thread from UI thread we have
		        // to call runOnUiThread to do work on UI thread.
		        runOnUiThread(new Runnable() {

		            public void run() {
		                finish();
		            }
		        });
		    }
		}
		

		private class SavePaymentAT extends AsyncTask<String, Void, JSONObject> {
			
			@Override
			protected void onPreExecute() {
				
				super.onPreExecute();

			}

			@Override
			protected JSONObject doInBackground(String... params) {
				JSONObject joSAVEPAYMENT_RQ = new JSONObject();
				
				RequestMsg msgSAVEPAYMENT_RQ = new RequestMsg("SAVEPAYMENT_RQ");
				
				msgSAVEPAYMENT_RQ.setCurrCode(params[1]);
				msgSAVEPAYMENT_RQ.setAmount(params[2]);
				msgSAVEPAYMENT_RQ.setOrderId(params[3]);
				msgSAVEPAYMENT_RQ.setProductName(params[4]);
				msgSAVEPAYMENT_RQ.setMemberEmail(params[5]);
				msgSAVEPAYMENT_RQ.setTransactionReference(params[6]);
				msgSAVEPAYMENT_RQ.setPromoCode(params[7]);
				msgSAVEPAYMENT_RQ.setProductCode(params[8]);
				// Member details not collected on this screen are sent as "NA".
				msgSAVEPAYMENT_RQ.setMemberNameSurn("NA");
				msgSAVEPAYMENT_RQ.setMemberCountry("NA");
				msgSAVEPAYMENT_RQ.setRoomNumber("NA");
				
				joSAVEPAYMENT_RQ = JSONUtil.requestMsgToJSON(msgSAVEPAYMENT_RQ);
				return JSONUtil.POST(params[0], joSAVEPAYMENT_RQ);
			}

			@Override
			protected void onPostExecute(JSONObject result) {
				
				super.onPostExecute(result);

				String processCode = "";
					
				if(result!=null){
					
					try {
						// If the key is missing, processCode stays "". That matches neither "00"
						// nor the null branch, so no message appears and the activity stays open,
						// as with any other non-"00" code.
						processCode = result.getJSONObject("SAVEPAYMENT_RP").getString("processCode");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
					if(processCode.equals("00")){
						SharedPreferences spLoginRPPA = getSharedPreferences("LOGIN_RP", MODE_PRIVATE);
						SharedPreferences.Editor editor = spLoginRPPA.edit();
						editor.putString("memberCard", "ACTIVE");
						// commit writes the value synchronously, so ACTIVE is stored before the
						// activity finishes.
						editor.commit();
						Toast.makeText(getBaseContext(), "Activation is successful!", Toast.LENGTH_LONG).show();
						finish();
					}
				}
				else{
					// This branch covers only a null POST result, not a non-"00" process code.
					Toast.makeText(getBaseContext(), "An unknown error has occured. Please try again later.", Toast.LENGTH_LONG).show();
				}	
			}
		}
}
