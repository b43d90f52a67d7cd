/*
 * Lets a partner user look up a member by ID and issue that member's default voucher, then shows
 * the member's name and discount. onCreate reads the saved partner login JSON, username and server
 * link from shared preferences and takes the company code from the JSON. onClick checks the member
 * ID and starts PrtIssueDefVchManAT, which builds and posts a PRTDEFVCH_RQ message off the UI
 * thread. Its onPostExecute then reads PRTDEFVCH_RP on the UI thread and fills the two text views
 * or shows an error toast.
 */
package mobile.lms.bplus.myrewards;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import mobile.lms.bplus.BaseActivity;
import mobile.lms.bplus.JSONUtil;
import mobile.lms.bplus.RequestMsg;
import mobile.lms.bplus.istclub.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PartnerManDefVoucher extends BaseActivity {

	private EditText etMemberIdPDV;
	private TextView tvNameSurnameV, tvDiscAmountV;
	private ImageButton ibGoruntuleBtnUR;
	private SharedPreferences spPrtLoginRPPDV, spPrtConLinkPDV;
	/**
	 * compCode stays null when the saved login text cannot be parsed or lacks "partnerCompany".
	 * With no saved login the text is "NA", which is not a JSON object, so parsing throws.
	 */
	private String loginRPdataPDV, partnerUserNamePDV, conLinkPDV, compCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_partner_man_def_voucher);
		
		JSONObject jsonPartnerLoginRP = new JSONObject();
		
		etMemberIdPDV = (EditText)findViewById(R.id.etMemberIdPDV);
		tvNameSurnameV = (TextView)findViewById(R.id.tvNameSurnameV);
		tvDiscAmountV = (TextView)findViewById(R.id.tvDiscAmountV); 
		
		ibGoruntuleBtnUR = (ImageButton)findViewById(R.id.ibGoruntuleBtnUR);
		// The activity is the click listener, so onClick has to handle this button's id.
		ibGoruntuleBtnUR.setOnClickListener(this);
		
		spPrtLoginRPPDV = getSharedPreferences("PRTLOGIN_RP", MODE_PRIVATE);
		loginRPdataPDV = spPrtLoginRPPDV.getString("prtLoginInfo", "NA");
		
		partnerUserNamePDV = spPrtLoginRPPDV.getString("prtUserN", "NA");
		spPrtConLinkPDV = getSharedPreferences("PARTNER_CONLINK", MODE_PRIVATE);
		conLinkPDV = spPrtConLinkPDV.getString("prtConLink", "NA");
		
		try {
			jsonPartnerLoginRP = new JSONObject(loginRPdataPDV);
			compCode = jsonPartnerLoginRP.getString("partnerCompany");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Returns false for empty or whitespace-only text. For example, "  " trims to "" and gives
	 * false.
	 */
	private boolean validate(EditText etView){
		if(etView.getText().toString().trim().equals(""))
	   {
	      return false;
	   }
	   else 
	      return true;
	}
	
	@Override 
	public void onClick(View view){
		switch(view.getId()){
		
		case R.id.ivGeriBtn:
			finish();
		break;
		
		case R.id.ibGoruntuleBtnUR:
			
			// The redemption code is the company code with "DF" appended. For example, company
			// "ABC" gives "ABCDF".
			String redmCode = compCode + "DF";
			
			if(validate(etMemberIdPDV) == false)
			   {
				Toast.makeText(getBaseContext(), "Please enter a member ID.", Toast.LENGTH_LONG).show();
			   }
			else{
				PrtIssueDefVchManAT issuePrtDefVoucherMan = new PrtIssueDefVchManAT();
				// The argument order is fixed by doInBackground: 0 is the server link, 1 the
				// member ID, 2 the redemption code, 3 the company code and 4 the partner username.
				issuePrtDefVoucherMan.execute(conLinkPDV, etMemberIdPDV.getText().toString(), redmCode, compCode, partnerUserNamePDV);
			}	
			
		}
	}
	
	private class PrtIssueDefVchManAT extends AsyncTask<String, Void, JSONObject> {

		
		/**
		 * The dialog is bound to the activity when the task is constructed. It is shown in
		 * onPreExecute and dismissed first thing in onPostExecute, on both success and failure.
		 */
		private ProgressDialog dialog = new ProgressDialog(PartnerManDefVoucher.this); 
		
		@Override
		protected void onPreExecute() {
		          dialog.setMessage("Please wait...");
		          dialog.show();
		}
		
		
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject joPRTDEFVCH_RQ = new JSONObject();
			
			RequestMsg MsgPRTDEFVCH_RQ = new RequestMsg("PRTDEFVCH_RQ");
			
	
			MsgPRTDEFVCH_RQ.setLocalMemberId(params[1]);
			MsgPRTDEFVCH_RQ.setRedemptionCode(params[2]);
			MsgPRTDEFVCH_RQ.setCompanyCode(params[3]);
			MsgPRTDEFVCH_RQ.setPartnerUsername(params[4]);
			
			joPRTDEFVCH_RQ=JSONUtil.requestMsgToJSON(MsgPRTDEFVCH_RQ);

			// A null result from POST is handled in onPostExecute as a generic failure.
			return JSONUtil.POST(params[0], joPRTDEFVCH_RQ);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			
			super.onPostExecute(result);
			dialog.dismiss();
			
			String processCode = "";
			String nameSurname = "";
			String discountAmount = "";
			
			if(result!=null){
				
				try {
					// All three reads share one try block and run in order. If processCode is
					// missing, it stays "" and the error branch runs. If only discountAmount is
					// missing, the code is "00" and the name is shown, but the discount shows just
					// "%".
					processCode = result.getJSONObject("PRTDEFVCH_RP").getString("processCode");
					nameSurname = result.getJSONObject("PRTDEFVCH_RP").getString("memberNameSurname");
					discountAmount = result.getJSONObject("PRTDEFVCH_RP").getString("discountAmount");
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
				// "00" means success. Any other code is used as a key into the ERROR_CODES
				// preferences, with a generic message as the fallback. An empty code looks up the
				// key "".
				if(processCode.equals("00")){
					
					tvNameSurnameV.setText(nameSurname);
					tvDiscAmountV.setText(discountAmount + "%");
				}
				else{
					SharedPreferences errorCodes = getSharedPreferences("ERROR_CODES", MODE_PRIVATE);
					String errorMessagePLG = errorCodes.getString(processCode, "An unknown error has occured. Please try again later.");
					Toast.makeText(getBaseContext(), errorMessagePLG , Toast.LENGTH_LONG).show();
				}
			}
			else{
				Toast.makeText(getBaseContext(), "An unknown error has occured. Please try again later.", Toast.LENGTH_SHORT).show();
			}	
			
		}
			
	}

}
