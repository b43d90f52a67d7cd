/*
 * Shows a chosen redemption's program, tier and description from the intent extras, and on button
 * press posts an RDMAWD_RQ with the member, redemption and company codes to the URL stored in the
 * CONNECTION_LINK preferences. If processCode is "00", it writes a refresh flag to LOYPROG_REFRESH
 * and opens Voucher, passing the response object as a string extra. Any other code shows a message
 * from the ERROR_CODES preferences. The company image is fetched by a static helper on a
 * background thread at every start and posted to the view.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import mobile.lms.bplus.istclub.R;

import org.json.JSONException;
import org.json.JSONObject;

public class IssueRedemption extends BaseActivity {

	/**
	 * Filled once from the intent in onCreate; IssueRdmAT reads memberID, redemptionCode and
	 * compCode straight from these fields rather than from its execute arguments.
	 */
	private String memberID, loyProgName, tierLevel, compCode, redemptionCode, redemptionDef, awardPoints;
	private String conLinkIR, compImgUrlIR;
    TextView tvProgNameIR, tvTierLevelVIR, tvRedmDetailT;
    Button btIssueRedm;
    ImageView ivCompImageIR;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_issue_redemption);
		//get intent extras
		Intent intIssueRdm = getIntent();
		memberID = intIssueRdm.getStringExtra("strMemberId");
		compImgUrlIR = intIssueRdm.getStringExtra("compImageUrldRL");
		loyProgName = intIssueRdm.getStringExtra("strLoyProgName");
		tierLevel = intIssueRdm.getStringExtra("strTierLevel");
		compCode = intIssueRdm.getStringExtra("strCompCode");
		redemptionCode = intIssueRdm.getStringExtra("strRedmCode");
		redemptionDef = intIssueRdm.getStringExtra("strRedmDef");
		awardPoints = intIssueRdm.getStringExtra("strAwardPts");
		
        tvProgNameIR = (TextView) findViewById(R.id.tvProgNameIR);
        tvTierLevelVIR = (TextView) findViewById(R.id.tvTierLevelVIR);
        tvRedmDetailT = (TextView) findViewById(R.id.tvRedmDetailT);
        btIssueRedm = (Button) findViewById(R.id.btIssueRedm);
        btIssueRedm.setOnClickListener(this);
        ivCompImageIR = (ImageView) findViewById(R.id.ivCompImageIR);
        

        tvProgNameIR.setText(loyProgName);
        tvTierLevelVIR.setText(tierLevel);
        tvRedmDetailT.setText(redemptionDef);
        // The button label includes the points the redemption costs, taken from the awardPoints
        // extra.
        btIssueRedm.setText(awardPoints + " puan kullanarak kuponu oluştur");
        
		SharedPreferences spConLink = getSharedPreferences("CONNECTION_LINK", MODE_PRIVATE);
		// Server URL, passed as the only execute argument to IssueRdmAT.
		conLinkIR = spConLink.getString("conLink", "99");
	}
	
	//downloading images
    @Override
    protected void onStart() {
        super.onStart();
        // Network access must stay off the main thread, so the image is decoded here and the view
        // is updated through post on the main thread; this repeats on each onStart.
        Thread tdimgDwnlAC = new Thread(new Runnable() {
            public void run() {
                final Bitmap bitmap = getBitmapFromURL(compImgUrlIR);
                ivCompImageIR.post(new Runnable() {
                    public void run() {
                        ivCompImageIR.setImageBitmap(bitmap);
                    }
                });
            }
        });
        tdimgDwnlAC.start();
    }	
	
    /**
     * Returns null when an IOException occurs (the stack trace is printed) or when BitmapFactory
     * cannot decode the stream; a null bitmap leaves the view without an image.
     */
    static Bitmap getBitmapFromURL(String src) {
	    Bitmap myBitmap = null;
	    try {
	        URL url = new URL(src);
	        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	        connection.setDoInput(true);
	        connection.connect();
	        InputStream input = connection.getInputStream();
	        myBitmap = BitmapFactory.decodeStream(input);
	        input.close();
	        connection.disconnect();
	    } catch (IOException e) {
	        e.printStackTrace();
	    }
	    return myBitmap;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ivGeriBtn:
			finish();
			break;
		case R.id.btIssueRedm:
			// Each click starts a new task, so repeated clicks send repeated redemption requests.
			IssueRdmAT issueVoucherAT = new IssueRdmAT();
			issueVoucherAT.execute(conLinkIR);
			break;
		}
		
	}
	
    //IssueRdm request
    private class IssueRdmAT extends AsyncTask<String, Void, JSONObject>{
    	
    	private ProgressDialog dialog = new ProgressDialog(IssueRedemption.this);
    	String processCode;
    	/**
    	 * Inner RDMAWD_RP object as JSON text, handed to Voucher under strVchDetails.
    	 */
    	String strRDMAWD_RP;
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
        	dialog.setMessage("Lütfen bekleyin...");
        	dialog.show();	
    	}
    	
    	@Override
    	protected JSONObject doInBackground(String... urlAndArgumentList) {
    		JSONObject jsonRDMAWD_RQ = new JSONObject();
    		JSONObject jsonRDMAWD_RP = new JSONObject();
    		
    		RequestMsg MsgRDMAWD_RQ = new RequestMsg("RDMAWD_RQ");
    		MsgRDMAWD_RQ.setLocalMemberId(memberID);
    		MsgRDMAWD_RQ.setRedemptionCode(redemptionCode);
    		MsgRDMAWD_RQ.setCompanyCode(compCode);
    		jsonRDMAWD_RQ = JSONUtil.requestMsgToJSON(MsgRDMAWD_RQ);
    		jsonRDMAWD_RP = JSONUtil.POST(urlAndArgumentList[0], jsonRDMAWD_RQ);

    		return jsonRDMAWD_RP;
    	}
    	
    	@Override
    	protected void onPostExecute(JSONObject jsonRDMAWD_RP) {
    		super.onPostExecute(jsonRDMAWD_RP);
    		dialog.dismiss();
    		processCode = "";
    		strRDMAWD_RP = "";
    		
    		if(jsonRDMAWD_RP != null){ //if there is a response
        		try{
        			// If processCode is missing it stays "" and the failure branch runs; if only
        			// the second read fails, strRDMAWD_RP stays "".
        			processCode = (jsonRDMAWD_RP.getJSONObject("RDMAWD_RP")).getString("processCode");
        			strRDMAWD_RP = (jsonRDMAWD_RP.getJSONObject("RDMAWD_RP")).toString();
        		}
        		catch (JSONException e) {e.printStackTrace();}
    		
        		if(processCode.equals("00")){ //if process is successful
        			SharedPreferences spRefreshAC = getSharedPreferences("LOYPROG_REFRESH", MODE_PRIVATE);
        		    SharedPreferences.Editor editor = spRefreshAC.edit();
        		    // commit writes synchronously before the Voucher screen is opened.
        		    editor.putString("newVchIssued", "YES");
        		    editor.commit();
        			Intent intIssueRdm = new Intent(IssueRedemption.this, Voucher.class);
        			intIssueRdm.putExtra("memberRegIdIR", memberID);
        			intIssueRdm.putExtra("compImageUrlIR", compImgUrlIR);
        			intIssueRdm.putExtra("strLoyProgName", loyProgName);
        			intIssueRdm.putExtra("strTierLevel", tierLevel);
        			intIssueRdm.putExtra("strVchDetails", strRDMAWD_RP);
        			startActivity(intIssueRdm);
        			finish();
        		}
        		else{ //if process fails
        			// The fallback here is "99", so for a code missing from ERROR_CODES the toast
        			// shows "99".
        			String errorMessage = getSharedPreferences("ERROR_CODES", MODE_PRIVATE).getString(processCode, "99");
        			Toast.makeText(getBaseContext(), errorMessage, Toast.LENGTH_LONG).show();
        		}
    		}
    		else{ //if server returns no response
    			// With no response the screen stays open so the member can try again.
    			Toast.makeText(getBaseContext(), "Beklenmeyen bir sunucu hatası oluştu. Lütfen tekrar deneyin.", Toast.LENGTH_SHORT).show();
    		}
    	}
    }	

}
