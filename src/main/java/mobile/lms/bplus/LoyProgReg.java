/*
 * Runs a merchant page of the loyalty program. On start it posts MRCINFO_RQ and fills the views
 * and logo from the answer. The register button posts CPREG_RQ and opens LoyProgAcc. The voucher
 * button posts ISSUEDEFVCH_RQ and opens Voucher. The map button hands what is shown to
 * MerchantMap. Every request goes through JSONUtil.POST to conLinkLPR on an AsyncTask that shows a
 * progress dialog. A failure answer is turned into a message by showError, which looks the process
 * code up in the ERROR_CODES preferences.
 */
package mobile.lms.bplus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import mobile.lms.bplus.istclub.R;
import mobile.lms.bplus.myrewards.MerchantMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Merchant page, opened from LoyProgList and MerchantMap with strCompCode and strDefVchid. It shows
 * the merchant (MRCINFO_RQ), registers the member to the merchant's loyalty program (CPREG_RQ),
 * issues the merchant's default voucher (ISSUEDEFVCH_RQ) and shows the merchant on the map.
 */
public class LoyProgReg extends BaseActivity {

	/**
	 * memberId is the stored member id, used to issue vouchers; globalMemberId is derived from it
	 * and used to register.
	 */
	private String compCode, defVoucherId, compImageUrl, conLinkLPR, memberId, globalMemberId;
	/**
	 * Stays empty until the merchant info arrives, so a map click before then sends "0" for both
	 * coordinates.
	 */
	private JSONObject joMerchantInfo = new JSONObject();
	private TextView tvProgNameLPR, tvCategoryLPR, tvAddressLPR, tvDiscountLPR;
	private ImageView ivCompImageLPR;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loy_prog_reg);

		Intent intLoyProgReg = getIntent();
		compCode = intLoyProgReg.getStringExtra("strCompCode");
		defVoucherId = intLoyProgReg.getStringExtra("strDefVchid");
		// Only the map hands the logo over; otherwise it comes with the merchant info.
		compImageUrl = intLoyProgReg.getStringExtra("strMercSmallImage");

		ivCompImageLPR = (ImageView) findViewById(R.id.ivCompImageLPR);
		tvProgNameLPR = (TextView) findViewById(R.id.tvProgNameLPR);
		tvCategoryLPR = (TextView) findViewById(R.id.tvCategoryLPR);
		tvAddressLPR = (TextView) findViewById(R.id.tvAddressLPR);
		tvDiscountLPR = (TextView) findViewById(R.id.tvDiscountLPR);
		findViewById(R.id.btRegisterLPR).setOnClickListener(this);
		findViewById(R.id.btDefVoucherLPR).setOnClickListener(this);
		findViewById(R.id.btShowMapLPR).setOnClickListener(this);
		tvActBarTitle.setText("Merchant");

		SharedPreferences spConLink = getSharedPreferences("CONNECTION_LINK", MODE_PRIVATE);
		// This value is the first argument of every task here and is passed straight to
		// JSONUtil.POST.
		conLinkLPR = spConLink.getString("conLink", "30");
		SharedPreferences spLoginRP = getSharedPreferences("LOGIN_RP", MODE_PRIVATE);
		// If no member is stored, "NA" is used and the derived global id below is "N".
		memberId = spLoginRP.getString("strMemberId", "NA");
		// The stored member id is the global member id plus one character.
		globalMemberId = memberId.substring(0, memberId.length() - 1);

		MerchantInfoAT merchantInfo = new MerchantInfoAT();
		// The merchant info is fetched once per screen creation; the buttons do not wait for it.
		merchantInfo.execute(conLinkLPR);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back image of BaseActivity's action bar.
		case R.id.ivGeriBtn:
			finish();
			break;
		case R.id.btRegisterLPR:
			// Each click starts a new task, since an AsyncTask runs only once.
			CompanyRegAT companyReg = new CompanyRegAT();
			companyReg.execute(conLinkLPR);
			break;
		case R.id.btDefVoucherLPR:
			IssueDefVchAT issueDefVch = new IssueDefVchAT();
			issueDefVch.execute(conLinkLPR);
			break;
		case R.id.btShowMapLPR:
			Intent intMerchantMap = new Intent(this, MerchantMap.class);
			intMerchantMap.putExtra("navigation", "merchantDetails");
			intMerchantMap.putExtra("latitude", joMerchantInfo.optString("latitude", "0"));
			// The longitude comes from the key "longtitude", spelled as in the answer.
			intMerchantMap.putExtra("longitude", joMerchantInfo.optString("longtitude", "0"));
			// Name, address, discount and category come from the views, so they are empty if the
			// info has not been shown.
			intMerchantMap.putExtra("merchantName", tvProgNameLPR.getText().toString());
			intMerchantMap.putExtra("merchantAddress", tvAddressLPR.getText().toString());
			intMerchantMap.putExtra("merchantCode", compCode);
			intMerchantMap.putExtra("defVoucherId", defVoucherId);
			// May still be null when neither the opening intent nor the merchant info gave a logo.
			intMerchantMap.putExtra("merchantImage", compImageUrl);
			intMerchantMap.putExtra("discount", tvDiscountLPR.getText().toString());
			intMerchantMap.putExtra("category", tvCategoryLPR.getText().toString());
			startActivity(intMerchantMap);
			break;
		}
	}

	// Downloads the merchant logo off the main thread and sets it on the UI thread
	private void showLogo() {
		new Thread(new Runnable() {
			public void run() {
				// The download runs on the new thread.
				final Bitmap bitmap = JSONUtil.getBitmapFromURL(compImageUrl);
				// The bitmap is set through post because views may be changed only on the UI
				// thread.
				ivCompImageLPR.post(new Runnable() {
					public void run() {
						ivCompImageLPR.setImageBitmap(bitmap);
					}
				});
			}
		}).start();
	}

	private void showError(String processCode) {
		SharedPreferences spErrorCodes = getSharedPreferences("ERROR_CODES", MODE_PRIVATE);
		// Codes without a stored message, including ones no answer gave, get this general text.
		String errorMessage = spErrorCodes.getString(processCode, "An unknown error has occured. Please try again later.");
		Toast.makeText(getBaseContext(), errorMessage, Toast.LENGTH_LONG).show();
	}

	/**
	 * Fetches the merchant info and fills the views; it runs once from onCreate.
	 */
	private class MerchantInfoAT extends AsyncTask<String, Void, JSONObject> {

		/**
		 * A new dialog belongs to each task run.
		 */
		private ProgressDialog dialog = new ProgressDialog(LoyProgReg.this);

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Please wait...");
			dialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			RequestMsg MsgMRCINFO_RQ = new RequestMsg("MRCINFO_RQ");
			MsgMRCINFO_RQ.setCompanyCode(compCode);
			JSONObject joMRCINFO_RQ = JSONUtil.requestMsgToJSON(MsgMRCINFO_RQ);
			// params[0] is conLinkLPR.
			return JSONUtil.POST(params[0], joMRCINFO_RQ);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			dialog.dismiss();
			try {
				// When a key is missing, the JSONException stops the filling, and the views set
				// before it keep their new text.
				joMerchantInfo = result.getJSONObject("MRCINFO_RP");
				tvProgNameLPR.setText(joMerchantInfo.getString("merchantName"));
				tvCategoryLPR.setText(joMerchantInfo.getString("merchantCategory"));
				tvAddressLPR.setText(joMerchantInfo.getString("merchantAddr"));
				tvDiscountLPR.setText(joMerchantInfo.getString("discountAmount") + "%");
				// A logo handed over by the map is kept; otherwise the logo from the answer is
				// used.
				if (compImageUrl == null) {
					compImageUrl = joMerchantInfo.getString("merchantLogo");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Called even when parsing failed, in which case it loads whatever compImageUrl holds.
			showLogo();
		}
	}

	// Registers the member to the merchant's loyalty program and opens the program account
	private class CompanyRegAT extends AsyncTask<String, Void, JSONObject> {

		private ProgressDialog dialog = new ProgressDialog(LoyProgReg.this);

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Please wait...");
			dialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			RequestMsg MsgCPREG_RQ = new RequestMsg("CPREG_RQ");
			MsgCPREG_RQ.setCompanyCode(compCode);
			MsgCPREG_RQ.setGlobalMemberId(globalMemberId);
			JSONObject joCPREG_RQ = JSONUtil.requestMsgToJSON(MsgCPREG_RQ);
			return JSONUtil.POST(params[0], joCPREG_RQ);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			dialog.dismiss();
			// These start empty, so an answer that cannot be parsed goes to showError with the
			// empty code.
			String processCode = "", memberRegId = "", sumInfo = "";
			try {
				processCode = result.getJSONObject("CPREG_RP").getString("processCode");
				memberRegId = result.getJSONObject("CPREG_RP").getString("memberRegId");
				sumInfo = result.getJSONObject("CPREG_RP").toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// 06: the member is registered already, so the existing account opens
			if (processCode.equals("00") || processCode.equals("06")) {
				if (processCode.equals("06")) {
					showError(processCode);
				}
				// The answer holds the program's summary, which the account's tabs read before
				// the summary tab fetches it again
				SharedPreferences spRefreshLPR = getSharedPreferences("LOYPROG_REFRESH", MODE_PRIVATE);
				SharedPreferences.Editor editor = spRefreshLPR.edit();
				editor.putString("sumFragInfo", sumInfo);
				editor.putString("newCpnEntered", "YES");
				// commit writes synchronously, so LoyProgAcc sees both values when it starts just
				// below.
				editor.commit();
				Intent intLoyProgAcc = new Intent(LoyProgReg.this, LoyProgAcc.class);
				// LoyProgAcc identifies the program account by this registration id.
				intLoyProgAcc.putExtra("strMemberRegId", memberRegId);
				startActivity(intLoyProgAcc);
			} else {
				showError(processCode);
			}
		}
	}

	// Issues the merchant's default voucher and shows it
	private class IssueDefVchAT extends AsyncTask<String, Void, JSONObject> {

		private ProgressDialog dialog = new ProgressDialog(LoyProgReg.this);

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Please wait...");
			dialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {
			RequestMsg MsgISSUEDEFVCH_RQ = new RequestMsg("ISSUEDEFVCH_RQ");
			// The voucher is issued with the full stored member id, not the global one used to
			// register.
			MsgISSUEDEFVCH_RQ.setLocalMemberId(memberId);
			MsgISSUEDEFVCH_RQ.setRedemptionCode(defVoucherId);
			MsgISSUEDEFVCH_RQ.setCompanyCode(compCode);
			JSONObject joISSUEDEFVCH_RQ = JSONUtil.requestMsgToJSON(MsgISSUEDEFVCH_RQ);
			return JSONUtil.POST(params[0], joISSUEDEFVCH_RQ);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			dialog.dismiss();
			String processCode = "";
			// When the answer has no ISSUEDEFVCH_RP, joVoucher stays empty and processCode stays
			// "", so the error branch runs.
			JSONObject joVoucher = new JSONObject();
			try {
				joVoucher = result.getJSONObject("ISSUEDEFVCH_RP");
				processCode = joVoucher.getString("processCode");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Only "00" issues the voucher; every other code, "06" included, only shows an error.
			if (processCode.equals("00")) {
				Intent intVoucher = new Intent(LoyProgReg.this, Voucher.class);
				// The member id travels under the key memberRegIdIR.
				intVoucher.putExtra("memberRegIdIR", memberId);
				intVoucher.putExtra("compImageUrlIR", compImageUrl);
				intVoucher.putExtra("merchantName", tvProgNameLPR.getText().toString());
				intVoucher.putExtra("merchantCategory", tvCategoryLPR.getText().toString());
				intVoucher.putExtra("merchantAddress", tvAddressLPR.getText().toString());
				intVoucher.putExtra("vchDescription", joVoucher.optString("vchDescription"));
				intVoucher.putExtra("voucherId", joVoucher.optString("voucherId"));
				intVoucher.putExtra("redmIssueDate", joVoucher.optString("redmIssueDate"));
				intVoucher.putExtra("redeemedPoints", joVoucher.optString("redeemedPoints"));
				startActivity(intVoucher);
			} else {
				showError(processCode);
			}
		}
	}
}
