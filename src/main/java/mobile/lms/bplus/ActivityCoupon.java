package mobile.lms.bplus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import mobile.lms.bplus.istclub.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen that scans a coupon QR code with an external scanner and sends it as a CPNINS_RQ request,
 * with an optional promo code.
 */
public class ActivityCoupon extends BaseActivity {

	ImageButton ibActCpn;
	EditText etPromoCode;
	ImageView ivQrCode,ivCompImageAC;
	TextView tvResult,tvProgNameAC,tvTierLevelVAC;
	
	private String scanResult,conLinkAC,memberID,promoCode,compImgUrlMID,compCode;
	private String loyProgName,tierLevel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activity_coupon);
		
		//Getting extras data from the intent
		Intent intActCpn = getIntent();
		memberID = intActCpn.getStringExtra("memberRegIdSF");
		compImgUrlMID = intActCpn.getStringExtra("compImageUrldSF");
		loyProgName = intActCpn.getStringExtra("strLoyProgName");
		tierLevel = intActCpn.getStringExtra("strTierLevel");
		compCode = intActCpn.getStringExtra("companyCodeSF");		
		
		//Casting IDs to Java Objects
		tvResult = (TextView)findViewById(R.id.tvResult);
		tvProgNameAC = (TextView)findViewById(R.id.tvProgNameAC);
		tvTierLevelVAC = (TextView)findViewById(R.id.tvTierLevelVAC);
		etPromoCode = (EditText)findViewById(R.id.etPromoCode);
		ivCompImageAC = (ImageView)findViewById(R.id.ivCompImageAC);
		ibActCpn = (ImageButton)findViewById(R.id.ibActCpn);
		ibActCpn.setOnClickListener(this);
				
		//Get the connection link from Shared Preferences
		SharedPreferences spConLinkAC = getSharedPreferences("CONNECTION_LINK", MODE_PRIVATE);
		conLinkAC = spConLinkAC.getString("conLink", "30");
		
		//Initiating the Intent of third-party qrcode software
		try {
			Intent intent = new Intent("com.google.zxing.client.android.SCAN");
			intent.putExtra("SCAN_MODE", "QR_CODE_MODE, PRODUCT_MODE");
			// Request code 0 is the one onActivityResult checks.
			startActivityForResult(intent, 0);
		}catch (Exception e) {
			e.printStackTrace();
			Toast toast = Toast.makeText(getBaseContext(),
					"ERROR:" +e, Toast.LENGTH_SHORT);
			toast.show();
		}
		
		tvProgNameAC.setText(loyProgName);
		tvTierLevelVAC.setText(tierLevel);
	}

	@Override
	protected void onStart() {
		
		super.onStart();
		
		Thread tdimgDwnlAC = new Thread(new Runnable() {
			
			@Override
			public void run() {
				
				//downloading the bitmap
				final Bitmap bitmap = JSONUtil.getBitmapFromURL(compImgUrlMID);
				
				ivCompImageAC.post(new Runnable() {
					
					@Override
					public void run() {
						//setting the image into the UI thread
						ivCompImageAC.setImageBitmap(bitmap);
					}
				});
			}
		});
		tdimgDwnlAC.start();
		
	}	
		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		
		if (requestCode == 0) {
			// On cancel, scanResult keeps its previous value (null on first run), and the button
			// still sends it as the coupon code.
			if (resultCode == RESULT_OK) {
				scanResult = intent.getStringExtra("SCAN_RESULT");
				tvResult.setText("Okuma başarılı!");
			} else if (resultCode == RESULT_CANCELED) {
				tvResult.setText("Okuma iptal edildi.");
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.ibActCpn:
			//Setting data to be used for entering a promo code
			if(etPromoCode.getText().toString().trim().equals("")){
				promoCode = "NA"; 
			}
			else{
				promoCode = etPromoCode.getText().toString().trim();
			}
			//Calling Activity Coupon custom Asynctask
			ActivityCouponAT insertActCpn = new ActivityCouponAT();		
			insertActCpn.execute(conLinkAC);
			break;
		// Falls through to default, which only breaks.
		case R.id.ivGeriBtn:
			this.finish();//Finish activity on UP button pressed
		default:
			break;
		}		
	}
	
	private class ActivityCouponAT extends AsyncTask<String, Void, JSONObject>{
		
		/**
		 * Shown in onPreExecute and dismissed first in onPostExecute, so every outcome closes it.
		 */
		private ProgressDialog dialog = new ProgressDialog(ActivityCoupon.this);

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			this.dialog.setMessage("Lütfen bekleyin...");
			this.dialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			
			JSONObject objCPNINSReq = new JSONObject();//Coupon insert request message (JSON Object) 
						
			JSONObject objCPNINSRes = new JSONObject();//Coupon insert response message (JSON Object)
			
			//Populating all the fields of CPNINS request message
			//Creating request message object
			RequestMsg MsgCPNINS_RQ = new RequestMsg("CPNINS_RQ");
			MsgCPNINS_RQ.setLocalMemberId(memberID);//Setting local member Id to request message
			MsgCPNINS_RQ.setCouponCode(scanResult);//Setting qr code to request 
			MsgCPNINS_RQ.setCompanyCode(compCode);
			MsgCPNINS_RQ.setPromoCode(promoCode);
			
			//Converting CPNINS_RQ Java object to JSON Object with Java-JSON Conversion
			//JSONUtil klasörünün içindeki Java-JSON donusturenleri kullaniyoruz
			objCPNINSReq = JSONUtil.requestMsgToJSON(MsgCPNINS_RQ);//Converting request message object to JSON object format
			
			//Calling the post method
			objCPNINSRes = JSONUtil.POST(params[0], objCPNINSReq);
			
			return objCPNINSRes;
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			
			String processCode = "";
			
			this.dialog.dismiss();
			
			if(result!= null){
				//Retrieve the process code
				try {
					// A missing key leaves processCode as "", which takes the error branch.
					processCode = result.getJSONObject("CPNINS_RP").getString("processCode");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				//Checking process code -> 00 coupon inserted succesfully
				//Other error code - showing a toast message regarding the error code
				if(processCode.equals("00")){
					//Setting the entered coupon flag to YES, to trigger the refresh of the summary
					//in the Loyalty Programme Account Activity
					SharedPreferences spRefreshAC = getSharedPreferences("LOYPROG_REFRESH", MODE_PRIVATE);
					SharedPreferences.Editor editorAC = spRefreshAC.edit();
					editorAC.putString("newCpnEntered","YES");					
					editorAC.commit();
					
					//Intent to Loyalty programm account activity
					Intent intActCpn = new Intent(ActivityCoupon.this,LoyProgAcc.class);
					//add flags to clear off the activity stack
					intActCpn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					//Inserting member id as intent extra
					intActCpn.putExtra("strMemberRegId",memberID);
					//starting the intent which is to Loyalty Programme Account Activity
					startActivity(intActCpn);
					//Finish activity in order to get it destroyed and clear memory
					finish();
				}
				else{
					SharedPreferences spErrCodes = getSharedPreferences("ERROR_CODES", MODE_PRIVATE);
					// The process code is the key into ERROR_CODES. A code not in that table shows
					// the literal text "99".
					String errorMessage = spErrCodes.getString(processCode, "99");
					//Showing a toast message to show the user the error
					Toast toast = Toast.makeText(getBaseContext(), errorMessage, Toast.LENGTH_LONG);
					toast.show();
				}
			}
			else{
				//Showing a toast message to show the user the error
				Toast toast = Toast.makeText(getBaseContext(), "Bilinmeyen bir sunucu hatası oluştu. Lütfen tekrar deneyin.", Toast.LENGTH_SHORT);
				toast.show();
			}
		}

	}

}
