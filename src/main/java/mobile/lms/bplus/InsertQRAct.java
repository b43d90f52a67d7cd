/*
 * Launches an external barcode scanner as soon as the screen is created and sends the scanned text
 * as a QRCHECK_RQ to the server URL stored in shared preferences. Control runs from onCreate to
 * onActivityResult and then QRCheckAT, which sets the shared usedFlag and shows the scan counts.
 * The button click then reads usedFlag to choose the member count that InsertQRActivityAT sends
 * with the promo code. On success a refresh flag goes into LOYPROG_REFRESH and the app returns to
 * LoyProgAcc; a cancelled scan, a reached scan limit or a failed check closes the screen. The
 * company image is downloaded on a background thread at every start.
 */
package mobile.lms.bplus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.Field;

import mobile.lms.bplus.istclub.R;

import org.json.JSONException;
import org.json.JSONObject;

public class InsertQRAct extends BaseActivity {

	/**
	 * Text returned by the scanner; set only in onActivityResult and reused later by the insert
	 * request.
	 */
	private String scanResult;
	/**
	 * usedFlag comes from the QR check response: "T" makes the click send a count of "0", "F"
	 * sends the picker value, and any other value sends nothing.
	 */
	private String conLinkIQA, memberID, compImgUrl, promoCodeIQA, loyProgName, tierLevel, usedFlag;
	RelativeLayout rlQrInfo;
    TextView tvResultIQA, tvProgNameIQA, tvTierLevelVIQA, tvCurrScanV, tvScanLimitV;
    EditText etPromoCodeIQA;
    ImageButton ibInsQRAct;
    NumberPicker npAccMemCount;
    ImageView ivCompImageIQA;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insert_qr);
		Intent intQrAct = getIntent();
		memberID = intQrAct.getStringExtra("memberRegIdSF");
		compImgUrl = intQrAct.getStringExtra("compImageUrldSF");
		loyProgName = intQrAct.getStringExtra("strLoyProgName");
		tierLevel = intQrAct.getStringExtra("strTierLevel");
		// Default before any server answer, so a click before the check finishes sends the picker
		// value.
		usedFlag = "F";
		
        rlQrInfo = (RelativeLayout) findViewById(R.id.rlQrInfo);
        tvResultIQA = (TextView) findViewById(R.id.tvResultIQA);
        tvProgNameIQA = (TextView) findViewById(R.id.tvProgNameIQA);
        tvTierLevelVIQA = (TextView) findViewById(R.id.tvTierLevelVIQA);
        tvCurrScanV = (TextView) findViewById(R.id.tvCurrScanV);
        tvScanLimitV = (TextView) findViewById(R.id.tvScanLimitV);
        etPromoCodeIQA = (EditText) findViewById(R.id.etPromoCodeIQA);
        ibInsQRAct = (ImageButton) findViewById(R.id.ibInsQRAct);
        ibInsQRAct.setOnClickListener(this);
        ivCompImageIQA = (ImageView) findViewById(R.id.ivCompImageIQA);
        

		//setting number picker texts to white
		npAccMemCount = (NumberPicker)findViewById(R.id.npAccMemCount);
		// The picker allows only 1 to 20 without wrapping, so the count sent under "F" stays in
		// that range.
		npAccMemCount.setMaxValue(20);
		npAccMemCount.setMinValue(1);
		npAccMemCount.setWrapSelectorWheel(false);
		// The boolean result is ignored; when the reflection fails the picker keeps its default
		// text colour.
		setNumberPickerTextColor(npAccMemCount, Color.WHITE);	
		
        SharedPreferences spConLink = getSharedPreferences("CONNECTION_LINK", MODE_PRIVATE);
        // Server URL passed as the first argument to both tasks.
        conLinkIQA = spConLink.getString("conLink", "30");

		try {
			// The implicit ZXing scan action is started with request code 0, which
			// onActivityResult checks for; if no app handles it, the exception is caught and shown
			// in a toast, and the screen stays open without a scan.
			Intent intent = new Intent("com.google.zxing.client.android.SCAN");
			intent.putExtra("SCAN_MODE", "QR_CODE_MODE, PRODUCT_MODE");
			startActivityForResult(intent, 0);
		}
		catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getBaseContext(), "ERROR:" + e,Toast.LENGTH_SHORT).show();
		}
		
		tvProgNameIQA.setText(loyProgName);
		tvTierLevelVIQA.setText(tierLevel);


	}
	
	//downloading images
    @Override
    protected void onStart() {
        super.onStart();
        // The download runs off the main thread because Android forbids network calls there; the
        // bitmap is posted back to the view so the UI is touched only on the main thread. It
        // repeats on every onStart.
        Thread tdimgDwnlIAQ = new Thread(new Runnable() {
            public void run() {
                final Bitmap bitmap = JSONUtil.getBitmapFromURL(compImgUrl);
                ivCompImageIQA.post(new Runnable() {
                    public void run() {
                    	ivCompImageIQA.setImageBitmap(bitmap);
                    }
                });
            }
        });
        tdimgDwnlIAQ.start();
    }	
		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
	  // Only the scan started in onCreate is handled; other result codes leave the screen as it
	  // is.
	  if (requestCode == 0) 
	  {
		if (resultCode == RESULT_OK) 
		{
	      scanResult = intent.getStringExtra("SCAN_RESULT");
	      QRCheckAT checkQRString = new QRCheckAT();
	      checkQRString.execute(conLinkIQA, scanResult);
	    } 
		else if (resultCode == RESULT_CANCELED) 
	    {
		  // Without a scan there is nothing to insert, so cancelling closes the screen.
		  finish();
	    }
	  }
	}
		
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ivGeriBtn:
			finish();
			break;
		case R.id.ibInsQRAct:
			// An empty or whitespace-only promo code is sent as "NA".
			if(etPromoCodeIQA.getText().toString().trim().equals("")){
				promoCodeIQA = "NA";
			}
			else{
				promoCodeIQA = etPromoCodeIQA.getText().toString().trim();
			}
			if(usedFlag.equals("T")){
				InsertQRActivityAT insertQRAct = new InsertQRActivityAT();
				insertQRAct.execute(conLinkIQA, memberID, scanResult, "0", promoCodeIQA);
			}
			else if(usedFlag.equals("F")){
				InsertQRActivityAT insertQRAct = new InsertQRActivityAT();
				insertQRAct.execute(conLinkIQA, memberID, scanResult, String.valueOf(npAccMemCount.getValue()), promoCodeIQA);
			}
			break;
		}
		
	}
	

	//QR code information request
    private class QRCheckAT extends AsyncTask<String, Void, JSONObject>{
    	
    	/**
    	 * Each task instance owns its own progress dialog, bound to this activity.
    	 */
    	private ProgressDialog dialog = new ProgressDialog(InsertQRAct.this);
    	String processCode, currentScan, scanLimit;

    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
        	dialog.setMessage("Lütfen bekleyin...");
        	dialog.show();	
    	}
    	
    	@Override
    	protected JSONObject doInBackground(String... urlAndArgumentList) {
    		JSONObject jsonQRCHECK_RQ = new JSONObject();
    		JSONObject jsonQRCHECK_RP = new JSONObject();
    		
    		RequestMsg MsgQRCHECK_RQ = new RequestMsg("QRCHECK_RQ");
    		MsgQRCHECK_RQ.setQRString(urlAndArgumentList[1]);
    		jsonQRCHECK_RQ = JSONUtil.requestMsgToJSON(MsgQRCHECK_RQ);
    		jsonQRCHECK_RP = JSONUtil.POST(urlAndArgumentList[0], jsonQRCHECK_RQ);

    		return jsonQRCHECK_RP;
    	}
    	
    	@Override
    	protected void onPostExecute(JSONObject jsonQRCHECK_RP) {
    		super.onPostExecute(jsonQRCHECK_RP);
    		dialog.dismiss();
    		processCode = "";
    		currentScan = "";
    		scanLimit = "";

    		if(jsonQRCHECK_RP != null){ //if there is a response
        		try{
        			// The keys are read in order, and a missing key stops the reading: the
        			// remaining fields keep the "" set above, and usedFlag keeps its previous
        			// value. If processCode itself is missing, the failure branch runs.
        			processCode = (jsonQRCHECK_RP.getJSONObject("QRCHECK_RP")).getString("processCode");
        			usedFlag = (jsonQRCHECK_RP.getJSONObject("QRCHECK_RP")).getString("usedFlag");
        			currentScan = (jsonQRCHECK_RP.getJSONObject("QRCHECK_RP")).getString("currentScan");
        			scanLimit = (jsonQRCHECK_RP.getJSONObject("QRCHECK_RP")).getString("scanLimit");
        		}
        		catch (JSONException e) {e.printStackTrace();}
    		
        		if(processCode.equals("00")){ //if process is successful
        			// A scan is accepted unless both counts are non-zero and equal as strings. For
        			// example, "3"/"5" passes and "5"/"5" hits the limit branch; "05"/"5" would
        			// pass because the comparison is textual.
        			if(currentScan.equals("0") || scanLimit.equals("0") || !currentScan.equals(scanLimit)){
        				// Only "T" hides the picker and shows the count panel; under "F" the
        				// picker stays visible so a member count can be chosen.
        				if(usedFlag.equals("T")){
        					npAccMemCount.setVisibility(View.INVISIBLE);
        					rlQrInfo.setVisibility(View.VISIBLE);
        					tvResultIQA.setText("Karekod başarılı şekilde okutuldu. Karekod okunma sayısı ve limiti bilgileri aşağıdaki gibidir:");
        					tvCurrScanV.setText(currentScan);
        					tvScanLimitV.setText(scanLimit);
        					
        				}
        			}
        			else{ //if scanning limit is reached
        				
            			Toast.makeText(getBaseContext(), "Karekod okunma limitine ulaştı", Toast.LENGTH_LONG).show();
            			finish();
        			}
        			
        		}
        		else{ //if process fails
        			
        			// The failure text is looked up by processCode in the ERROR_CODES preferences,
        			// with a generic message as the fallback.
        			SharedPreferences spErrorCodes = getSharedPreferences("ERROR_CODES", MODE_PRIVATE);
        			String errorMessage = spErrorCodes.getString(processCode, "Bilinmeyen bir sunucu hatası oluştu. Lütfen tekrar deneyin.");
        			Toast.makeText(getBaseContext(), errorMessage, Toast.LENGTH_LONG).show();
        			finish();
        		}
    		}
    		else{ //if server returns no response
    			// With no response the screen stays open, unlike the other failure paths.
    			Toast.makeText(getBaseContext(), "Bilinmeyen bir sunucu hatası oluştu. Lütfen tekrar deneyin.", Toast.LENGTH_SHORT).show();
    		}
    	}
    }	
    
	

    //insert QR request
    private class InsertQRActivityAT extends AsyncTask<String, Void, JSONObject>{
    	
    	private ProgressDialog dialog = new ProgressDialog(InsertQRAct.this);
    	String processCode;

    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
        	dialog.setMessage("Lütfen bekleyin...");
        	dialog.show();	
    	}
    	
    	@Override
    	protected JSONObject doInBackground(String... urlAndArgumentList) {
    		// Arguments are [0] URL, [1] member id, [2] scanned text, [3] member count, [4] promo
    		// code.
    		JSONObject jsonINSQRACT_RQ = new JSONObject();
    		JSONObject jsonINSQRACT_RP = new JSONObject();
    		
    		RequestMsg MsgINSQRACT_RQ = new RequestMsg("INSQRACT_RQ");
    		MsgINSQRACT_RQ.setLocalMemberId(urlAndArgumentList[1]);
    		MsgINSQRACT_RQ.setQRString(urlAndArgumentList[2]);
    		MsgINSQRACT_RQ.setScanLimit(urlAndArgumentList[3]);
    		MsgINSQRACT_RQ.setPromoCode(urlAndArgumentList[4]);
    		jsonINSQRACT_RQ = JSONUtil.requestMsgToJSON(MsgINSQRACT_RQ);
    		jsonINSQRACT_RP = JSONUtil.POST(urlAndArgumentList[0], jsonINSQRACT_RQ);

    		return jsonINSQRACT_RP;
    	}
    	
    	@Override
    	protected void onPostExecute(JSONObject jsonINSQRACT_RP) {
    		super.onPostExecute(jsonINSQRACT_RP);
    		dialog.dismiss();
            processCode = "";

    		if(jsonINSQRACT_RP != null){ //if there is a response
        		try{
        			processCode = (jsonINSQRACT_RP.getJSONObject("INSQRACT_RP")).getString("processCode");
        		}
        		catch (JSONException e) {e.printStackTrace();}
    		
        		if(processCode.equals("00")){ //if process is successful
        			SharedPreferences spRefreshAC = getSharedPreferences("LOYPROG_REFRESH", MODE_PRIVATE);
        		    SharedPreferences.Editor editor = spRefreshAC.edit();
        		    // commit writes synchronously, so the flag is stored before the navigation
        		    // below.
        		    editor.putString("newCpnEntered", "YES");
        		    editor.commit();

        			Intent intActCpn = new Intent(InsertQRAct.this, LoyProgAcc.class);
        			// CLEAR_TOP closes any activities above an existing LoyProgAcc in the back
        			// stack instead of stacking a new copy on top.
        			intActCpn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        			intActCpn.putExtra("strMemberRegId", memberID);
        			startActivity(intActCpn);
        			finish();
        		}
        		else{ //if process fails
        			// A failed insert keeps the screen open so the member can press the button
        			// again.
        			SharedPreferences spErrorCodes = getSharedPreferences("ERROR_CODES", MODE_PRIVATE);
        			String errorMessage = spErrorCodes.getString(processCode, "Bilinmeyen bir sunucu hatası oluştu. Lütfen tekrar deneyin.");
        			Toast.makeText(getBaseContext(), errorMessage, Toast.LENGTH_LONG).show();
        		}
    		}
    		else{ //if server returns no response
    			Toast.makeText(getBaseContext(), "Bilinmeyen bir sunucu hatası oluştu. Lütfen tekrar deneyin.", Toast.LENGTH_SHORT).show();
    		}
    	}
    }


	/**
	 * Colours the wheel through the private NumberPicker field mSelectorWheelPaint, found by
	 * reflection, and colours the EditText child directly. It returns true after the first
	 * EditText child succeeds, and false if there is no such child or every access fails; each
	 * failure is logged as a warning.
	 */
	public static boolean setNumberPickerTextColor(NumberPicker numberPicker, int color)
	{
	    final int count = numberPicker.getChildCount();
	    for(int i = 0; i < count; i++){
	        View child = numberPicker.getChildAt(i);
	        if(child instanceof EditText){
	            try{
	                Field selectorWheelPaintField = numberPicker.getClass().getDeclaredField("mSelectorWheelPaint");
	                selectorWheelPaintField.setAccessible(true);
	                ((Paint)selectorWheelPaintField.get(numberPicker)).setColor(color);
	                ((EditText)child).setTextColor(color);
	                numberPicker.invalidate();
	                return true;
	            }
	            catch(NoSuchFieldException e){
	                Log.w("setNumberPickerTextColor", e);
	            }
	            catch(IllegalAccessException e){
	                Log.w("setNumberPickerTextColor", e);
	            }
	            catch(IllegalArgumentException e){
	                Log.w("setNumberPickerTextColor", e);
	            }
	        }
	    }
	    return false;
	}
	
}
