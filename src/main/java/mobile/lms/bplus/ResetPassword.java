/*
 * Lets a member or a partner ask for a new password by email. onCreate reads the clientType extra
 * and wires the send button; onClick rejects a blank email and otherwise starts a ResetPassAT with
 * clientType and the email. The task shows a progress dialog, posts a reset request whose tag
 * depends on clientType, then reads processCode from the matching response object. "00" shows a
 * success dialog that closes the screen; any other code shows a message looked up in the
 * ERROR_CODES preferences.
 */
package mobile.lms.bplus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import mobile.lms.bplus.istclub.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ResetPassword extends BaseActivity{
	
	ImageButton btGonderRP;
	EditText etEmailRP;
	private String clientType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);

		clientType = "";
		// Chooses both the request tag sent and the response key read; a value other than "member"
		// or "partner" makes the send button do nothing.
		clientType = getIntent().getStringExtra("clientType");
		
		etEmailRP = (EditText) findViewById(R.id.etEmailRP);
		
		btGonderRP = (ImageButton) findViewById(R.id.btGonderRP);
		// The activity itself is the listener; onClick below handles this button and the back
		// button.
		btGonderRP.setOnClickListener(this);
		
		tvActBarTitle.setText("Reset Password");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btGonderRP:
			// Trimmed, so an email of only spaces counts as empty and is rejected.
			String email = etEmailRP.getText().toString().trim();
			if(email.equals(""))
				Toast.makeText(getBaseContext(), "Please enter your email.", Toast.LENGTH_LONG).show();
			else {
				switch(clientType) {
				case "member":
					ResetPassAT resetPassM = new ResetPassAT();
					resetPassM.execute(clientType, email);
					break;
				case "partner":
					ResetPassAT resetPassP = new ResetPassAT();
					resetPassP.execute(clientType, email);
				}
			}
			break;
		case R.id.ivGeriBtn:
			finish();
			break;
		}
	}
	
	private class ResetPassAT extends AsyncTask<String, Void, JSONObject> {

		/**
		 * Built when onClick creates the task on the UI thread, and dismissed in onPostExecute
		 * before any result is handled.
		 */
		private ProgressDialog dialog = new ProgressDialog(ResetPassword.this);
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog.setMessage("Please wait...");
			dialog.show();
		}
	    @Override
	    protected JSONObject doInBackground(String... params) {
	    	JSONObject joResultRP = new JSONObject();
	    	// params[0] is the client type and params[1] the email, matching the execute calls in
	    	// onClick.
	    	switch(params[0]) {
	    	case "member":
		    	JSONObject joRSTPASS_RQ = new JSONObject();
				RequestMsg MsgRSTPASS_RQ = new RequestMsg("RSTPASS_RQ");
				MsgRSTPASS_RQ.setMemberEmail(params[1]);		
				joRSTPASS_RQ = JSONUtil.requestMsgToJSON(MsgRSTPASS_RQ);
				joResultRP = JSONUtil.POST("https://rewards-service.example/myreward_index_ws.php", joRSTPASS_RQ);
				break;
	    	case "partner":
		    	JSONObject	joPRTRSTPASS_RQ = new JSONObject();
				RequestMsg MsgPRTRSTPASS_RQ = new RequestMsg("PRTRSTPASS_RQ");
				MsgPRTRSTPASS_RQ.setMemberEmail(params[1]);		
				joPRTRSTPASS_RQ = JSONUtil.requestMsgToJSON(MsgPRTRSTPASS_RQ);
				joResultRP = JSONUtil.POST("https://rewards-service.example/myreward_index_ws.php", joPRTRSTPASS_RQ);
		        break;
	    	}
	        return joResultRP;
	    }
	    @Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			String processCode="";
			dialog.dismiss();
			if (result != null) {
				// Uses the activity's clientType rather than the task parameters; both hold the
				// same value, because onClick passes clientType in.
				switch(clientType) {
				case "member":
			        try {
						// If the response lacks this object or key, the exception is printed and
						// processCode stays empty, so the error branch below runs.
						processCode = result.getJSONObject("RSTPASS_RP").getString("processCode");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					break;
				case "partner":
			        try {
						processCode = result.getJSONObject("PRTRSTPASS_RP").getString("processCode");
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
					break;
				}
				if(processCode.equals("00")) {
					AlertDialog.Builder alertDialogBuilderRP = new AlertDialog.Builder(ResetPassword.this);
					alertDialogBuilderRP.setTitle("Success");
					alertDialogBuilderRP
							.setMessage("The new password has been sent to your email address.")
							.setCancelable(false)
							.setPositiveButton("Okay",new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int id) {
											finish();
										}
									  });
			
					AlertDialog alertDialogRP = alertDialogBuilderRP.create();
					// show it
					alertDialogRP.show();
				}
				else {
					SharedPreferences spErrorCodes = getSharedPreferences("ERROR_CODES", MODE_PRIVATE);
					// The process code is the preference key; codes with no stored message fall
					// back to the generic text.
					String errorMessageRP = spErrorCodes.getString(processCode, "An unnown error occured. Please try again later.");
					Toast.makeText(getBaseContext(), errorMessageRP, Toast.LENGTH_LONG).show();
				}
			}
			else {
				Toast.makeText(getBaseContext(), "An unnown error occured. Please try again later.", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
