/*
 * Shows one issued voucher, with its merchant, dates, points and a QR code of the voucher ID, and
 * lets the user start cancelling it. The data comes either from separate intent extras or, for a
 * voucher just issued, from one JSON string whose values override them; that case sets the
 * newlyIssuedVch flag. The flag is shared by onBackPressed and the ivGeriBtn branch of onClick,
 * which then mark LOYPROG_REFRESH and return to LoyProgAcc instead of simply finishing. The cancel
 * button runs RefundInfoAT, and only a processCode of "00" moves on to CancelVoucher with the
 * reply attached. The company image is downloaded on a background thread each time the activity
 * starts.
 */
package mobile.lms.bplus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import mobile.lms.bplus.istclub.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Voucher extends BaseActivity {

	private String memberID,vchDescription,vchIssueDate,merchantName;
	/**
	 * newlyIssuedVch holds "" by default and "T" when the voucher came in strVchDetails; back
	 * navigation depends on it.
	 */
	private String voucherId,newlyIssuedVch,merchantCategory,merchantAddress;
	private String redeemedPoints,compImgUrlVch;
	private TextView tvProgNameVCH,tvMerchantCategoryV,tvVoucherID,tvRdmPointsT,tvRdmPointsV;
	private TextView tvMerchantAddrV,tvIssueDateV,tvVchDetailT;
	private ImageView ivCompImageVCH,ivVchQrCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_voucher);	
		Intent intVoucher = getIntent();
		// Initialised before any extra is read, so the equals checks in the back handlers always
		// have a value to compare.
		newlyIssuedVch = "";
		
		compImgUrlVch = intVoucher.getStringExtra("compImageUrlIR"); 
		memberID = intVoucher.getStringExtra("memberRegIdIR"); 
		merchantName  = intVoucher.getStringExtra("merchantName");
		vchDescription =intVoucher.getStringExtra("vchDescription");
		voucherId = intVoucher.getStringExtra("voucherId");
		vchIssueDate  = intVoucher.getStringExtra("redmIssueDate");
		merchantCategory =intVoucher.getStringExtra("merchantCategory");
		merchantAddress   = intVoucher.getStringExtra("merchantAddress");
		redeemedPoints =intVoucher.getStringExtra("redeemedPoints");
		// IssueRedemption hands the voucher it has just issued over as the whole RDMAWD_RP object
		if (intVoucher.hasExtra("strVchDetails")) {
			// The flag is set before parsing, so back navigation still goes to LoyProgAcc even if
			// the JSON fails to parse.
			newlyIssuedVch = "T";
			try {
				// Fields are read in order; a missing key throws and leaves that field and the
				// ones after it with their plain-extra values.
				JSONObject joVchDetails = new JSONObject(intVoucher.getStringExtra("strVchDetails"));
				merchantName = joVchDetails.getString("merchantName");
				vchDescription = joVchDetails.getString("vchDescription");
				voucherId = joVchDetails.getString("voucherId");
				vchIssueDate = joVchDetails.getString("redmIssueDate");
				merchantCategory = joVchDetails.getString("merchantCategory");
				merchantAddress = joVchDetails.getString("merchantAddress");
				redeemedPoints = joVchDetails.getString("redeemedPoints");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		tvProgNameVCH =(TextView) findViewById(R.id.tvProgNameVCH); 
		 tvMerchantCategoryV  =(TextView) findViewById(R.id.tvMerchantCategoryV); 
		 tvMerchantAddrV =(TextView) findViewById(R.id.tvMerchantAddrV); 
		 tvVchDetailT=(TextView) findViewById(R.id.tvVchDetailT);
		 tvIssueDateV=(TextView) findViewById(R.id.tvIssueDateV);
		 tvRdmPointsV=(TextView) findViewById(R.id.tvRdmPointsV);
		 tvVoucherID=(TextView) findViewById(R.id.tvVoucherID);
		 tvRdmPointsT=(TextView) findViewById(R.id.tvRdmPointsT);
		 ivCompImageVCH  = (ImageView) findViewById(R.id.ivCompImageVCH);
		 ivVchQrCode = (ImageView) findViewById(R.id.ivVchQrCode);
		 findViewById(R.id.btCancelVch).setOnClickListener(this);
		 
		 tvProgNameVCH.setText(merchantName);
		 tvMerchantCategoryV.setText(merchantCategory);
		 tvMerchantAddrV.setText(merchantAddress);
		 tvVchDetailT.setText(vchDescription);
		 tvIssueDateV.setText(vchIssueDate);
		 tvVoucherID.setText(voucherId);
		 
		 // The points row is only made visible when points were spent: "0" keeps it as the layout
		 // set it, while "150" shows it with that value.
		 if (!redeemedPoints.equals("0")){
			 tvRdmPointsV.setVisibility(View.VISIBLE);
			 tvRdmPointsT.setVisibility(View.VISIBLE);
			 tvRdmPointsV.setText(redeemedPoints);
		 }
		 
		
		 QRCodeWriter writer = new QRCodeWriter();
		 BitMatrix matrix = null;
		try {
			// Encodes the voucher ID into a 256 by 256 QR matrix for scanning at the merchant.
			matrix = writer.encode(voucherId, BarcodeFormat.QR_CODE,256,256);
		} catch (WriterException e) {
			e.printStackTrace();
		}
		 ivVchQrCode.setImageBitmap(Voucher.toBitmap(matrix));
	}
	
	@Override
	protected void onStart() {
		super.onStart();

		// Because this runs in onStart, the image is fetched again each time the screen becomes
		// visible, for example on return from CancelVoucher.
		Thread tdimgDwnlAC = new Thread(new Runnable() {
			public void run() {
				Bitmap bitmap = getBitmapFromURL(compImgUrlVch);

				ivCompImageVCH.post(new Runnable() {

					@Override
					public void run() {
						ivCompImageVCH.setImageBitmap(bitmap);

					}
				});
			}
		});
		tdimgDwnlAC.start();
	}

	
	 /**
	  * Same helper as in TieringInfo: returns the decoded image, or null on an I/O error or
	  * undecodable data.
	  */
	 static Bitmap getBitmapFromURL(String src) {
		    Bitmap bitmap = null;
		    try {
		        URL url = new URL(src);
		        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		        connection.setDoInput(true);
		        connection.connect();
		        InputStream input = connection.getInputStream();
		        bitmap = BitmapFactory.decodeStream(input);
		        input.close();
		        connection.disconnect();
		    } catch (IOException e) {
		        // Log exception
		    	e.printStackTrace();
		    }
		    return bitmap;
		    
		}
	 
	 /**
	  * Maps each matrix cell to one pixel, black where set and white otherwise; a 256 by 256
	  * matrix takes 65,536 setPixel calls. RGB_565 is used because no transparency is needed.
	  */
	 public static Bitmap toBitmap(BitMatrix matrix) {
			int height = matrix.getHeight();
			int width = matrix.getWidth();
			Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			for (int x = 0; x < width; x++) {
				for (int y = 0; y < height; y++) {
					bmp.setPixel(x, y, matrix.get(x, y) ? Color.BLACK : Color.WHITE);
				}
			}
			return bmp;
		}
	 
	 @Override
		public void onBackPressed() {
		 
		 // commit writes synchronously, so newCpnEntered is stored before LoyProgAcc is started.
		 if(newlyIssuedVch.equals("T")){
			 SharedPreferences spRefreshVch = getSharedPreferences(
				"LOYPROG_REFRESH", MODE_PRIVATE);
		SharedPreferences.Editor editor = spRefreshVch.edit();

		editor.putString("newCpnEntered","YES");
		editor.commit();

				Intent intVoucher = new Intent(this, LoyProgAcc.class);
				// CLEAR_TOP closes any activities above an existing LoyProgAcc instead of stacking
				// a second copy on top.
				intVoucher.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intVoucher.putExtra("strMemberRegId", memberID);
				startActivity(intVoucher);	
				finish();
			
		} else {
			finish();
		}
		
	 }
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btCancelVch:
			RefundInfoAT refundInfo = new RefundInfoAT();
			// The server address is read at click time, with the same fallback default as the
			// other screens.
			refundInfo.execute(getSharedPreferences("CONNECTION_LINK", MODE_PRIVATE).getString("conLink", "30"));
			break;
		case R.id.ivGeriBtn:
			// Same navigation as onBackPressed, so the on-screen back button and the system back
			// key act alike.
			if(newlyIssuedVch.equals("T")){
				 SharedPreferences spRefreshVch = getSharedPreferences(
					"LOYPROG_REFRESH", MODE_PRIVATE);
			SharedPreferences.Editor editor = spRefreshVch.edit();
	
			editor.putString("newCpnEntered","YES");
			editor.commit();
	
					Intent intVoucher = new Intent(this, LoyProgAcc.class);
					intVoucher.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intVoucher.putExtra("strMemberRegId", memberID);
					startActivity(intVoucher);	
					finish();				
			} else {
				finish();
			}
			break;
		}
	}

	// Asks for the refund breakdown, then opens CancelVoucher with it
	private class RefundInfoAT extends AsyncTask<String, Void, JSONObject> {

		private ProgressDialog dialog = new ProgressDialog(Voucher.this);

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Please wait...");
			dialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			// The refund query carries only the voucher ID.
			RequestMsg MsgRFNDINFO_RQ = new RequestMsg("RFNDINFO_RQ");
			MsgRFNDINFO_RQ.setVoucherId(voucherId);
			JSONObject joRFNDINFO_RQ = JSONUtil.requestMsgToJSON(MsgRFNDINFO_RQ);
			return JSONUtil.POST(params[0], joRFNDINFO_RQ);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			dialog.dismiss();
			// processCode starts empty, so a failed parse falls into the error branch and looks up
			// the empty key.
			String processCode = "";
			JSONObject joRFNDINFO_RP = new JSONObject();
			try {
				joRFNDINFO_RP = result.getJSONObject("RFNDINFO_RP");
				processCode = joRFNDINFO_RP.getString("processCode");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (processCode.equals("00")) {
				Intent intCancelVch = new Intent(Voucher.this, CancelVoucher.class);
				intCancelVch.putExtra("strMemberRegId", memberID);
				intCancelVch.putExtra("strVoucherId", voucherId);
				intCancelVch.putExtra("compImageUrlVch", compImgUrlVch);
				// Program name and tier level are forwarded from this activity's own intent; they
				// are null if its launcher did not supply them.
				intCancelVch.putExtra("strLoyProgName", getIntent().getStringExtra("strLoyProgName"));
				intCancelVch.putExtra("strTierLevel", getIntent().getStringExtra("strTierLevel"));
				// The whole RFNDINFO_RP object is passed on as a string for CancelVoucher to read.
				intCancelVch.putExtra("strRFNDINFO_RP", joRFNDINFO_RP.toString());
				startActivity(intCancelVch);
			} else {
				// The message is looked up by processCode in ERROR_CODES preferences; a code with
				// no entry shows the text "99".
				String errorMessage = getSharedPreferences("ERROR_CODES", MODE_PRIVATE).getString(processCode, "99");
				Toast.makeText(getBaseContext(), errorMessage, Toast.LENGTH_LONG).show();
			}
		}
	}
}
