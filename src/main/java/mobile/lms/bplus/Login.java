/*
 * Signs a member in and records the session in shared preferences. The login button checks
 * connectivity and blank fields, then runs LoginTask. LoginTask posts one LOGIN_RQ request to the
 * production server and, if its processCode is not "00", sends the same request to the test
 * server. When either server answers "00", the task stores the server address, member data,
 * session code and member info before it returns that response. onPostExecute then opens Platform,
 * or shows the message stored under the returned code in ERROR_CODES.
 */
package mobile.lms.bplus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import mobile.lms.bplus.istclub.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Login extends BaseActivity {

	private EditText etUsername;
	private EditText etPassword;
	private Button btnotAMember;
	private Button passRstBtnML;
	private ImageButton ibGirisyap;
	/**
	 * Receives, under "conLink", the address of whichever server accepted the login, so later
	 * requests go to that same server.
	 */
	private SharedPreferences spConLink;
	private SharedPreferences spLoginRP;
	/**
	 * Holds only "loginResponse", the processCode of the successful login.
	 */
	private SharedPreferences spSessionMng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		
		ibGirisyap = (ImageButton) findViewById(R.id.girisYapBtn);
		ibGirisyap.setOnClickListener(this);
		
		passRstBtnML = (Button) findViewById(R.id.passRstBtnML);
		passRstBtnML.setOnClickListener(this);

		btnotAMember = (Button) findViewById(R.id.btnotAMember);
		btnotAMember.setOnClickListener(this);

		etUsername = (EditText) findViewById(R.id.etUserName);
		etPassword = (EditText) findViewById(R.id.passwordEt);
		
		tvActBarTitle.setText("Login");//Custom action bar

		spConLink = getSharedPreferences("CONNECTION_LINK", MODE_PRIVATE);
		spLoginRP = getSharedPreferences("LOGIN_RP", MODE_PRIVATE);
		spSessionMng = getSharedPreferences("USER_SESSION", MODE_PRIVATE);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// REORDER_TO_FRONT brings an existing MainActivity forward instead of stacking a new one,
		// and finish drops this screen from the back stack.
		case R.id.ivGeriBtn:

			Intent intMainMenuLG = new Intent(this, MainActivity.class);
			intMainMenuLG
					.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intMainMenuLG);
			finish();
		
			break;

		case R.id.btnotAMember:
			Intent intEnrollmentLG = new Intent(this, Enrollment.class);
			intEnrollmentLG.putExtra("navigation", "enrollment");
			startActivity(intEnrollmentLG);
			finish();
			
			break;

		// Unlike the other branches this one does not finish, so Back from the reset screen
		// returns here.
		case R.id.passRstBtnML:
			Intent intResetPassMG = new Intent(this, ResetPassword.class);
			intResetPassMG.putExtra("clientType", "member");
			startActivity(intResetPassMG);
			
			break;

		case R.id.girisYapBtn:

			// Connectivity is checked first, so without a network neither validation nor the task
			// runs.
			if (JSONUtil

			.isConnected(this)) {
				if (!validate()) {
					Toast.makeText(getBaseContext(),
							"Please enter a value",
							Toast.LENGTH_LONG).show();
					}

				else {
					// A new task is built on every click because an AsyncTask instance can execute
					// only once.
					LoginTask loginTask = new LoginTask(this);
					loginTask.execute("https://prod.example/index_ws.php");

				}
			} else
				Toast.makeText(getBaseContext(), "No internet connection",
						Toast.LENGTH_LONG).show();

			break;
		}

	}
	
	private class LoginTask extends
			AsyncTask<String, Void, JSONObject> {

		/**
		 * The request object is built once and sent unchanged to both servers.
		 */
		JSONObject jsonRQObj = new JSONObject();  
		JSONObject jsonLoginRP = new JSONObject();
		/**
		 * Keeps the production response even after the test server is tried, so onPostExecute can
		 * still read the production code.
		 */
		JSONObject joLOGIN_RP = new JSONObject();
		JSONObject joLOGIN_RPTST = new JSONObject();
		
		private Context mContext;

		private	ProgressDialog dialog = new ProgressDialog(Login.this);

		public LoginTask(Context context) {

			this.mContext = context;

		}

		protected void onPreExecute() {

			dialog.setMessage("Please wait...");
			dialog.show();

		}

		protected JSONObject doInBackground(String... urls) {

			// Every value starts as "". A field the response lacks stays "" instead of null, so
			// the equals checks below simply fail.
			String processCodePRD = "";
			String processCodeTST = "";
			String activityLogLG = "";
			String currentBalance="";
			String memberInfoLG="";
			String strMemberIdLG = "";
			String strMemberCardLG = "";
			
			RequestMsg rqMessage = new RequestMsg("LOGIN_RQ");
			rqMessage.setMemberUName(etUsername.getText().toString());
			rqMessage.setMemberPass(etPassword.getText().toString());
			// MemberUName is userName, MemberPass is password.
			
			jsonRQObj = JSONUtil.requestMsgToJSON(rqMessage);


			// Contact PRODUCTION Server //


			joLOGIN_RP = JSONUtil.POST(urls[0], this.jsonRQObj);
			
			// getString and getJSONObject throw on a missing key, so reading stops at the first
			// absent field. For example, if "memberId" is missing, processCode is already read,
			// but activityLog, balance and card stay "".
			try
			{
				jsonLoginRP = joLOGIN_RP.getJSONObject("LOGIN_RP");
				processCodePRD = jsonLoginRP.getString("processCode");
				strMemberIdLG = jsonLoginRP.getString("memberId");
				activityLogLG = jsonLoginRP.getJSONObject("activityLog").toString();
				currentBalance=jsonLoginRP.getString("memberBalance");
				strMemberCardLG = jsonLoginRP.getJSONObject("memberInfo").getString("memberCard");
						
			} catch (JSONException e) {
				
				e.printStackTrace();
			
			}
			
			// memberInfo gets its own try, so it is still captured when a field in the block above
			// was missing.
			try {
				
				memberInfoLG=jsonLoginRP.getJSONObject("memberInfo").toString();
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Only the exact code "00" counts as success. Any other code, or "" from a failed
			// parse, falls through to the test server.
			if(processCodePRD.equals("00"))  // If PRODUCTION request succeeds, save connection link to sp, else try TEST server.
			{
				// commit writes synchronously, so every value is stored before the response
				// reaches onPostExecute and Platform starts.
				SharedPreferences.Editor editorCL = spConLink.edit();
				editorCL.putString("conLink", "https://prod.example/index_ws.php");
				editorCL.commit();  
			
				
				SharedPreferences.Editor editorLRP = spLoginRP.edit();
				editorLRP.putString("strMemberId", strMemberIdLG);
				editorLRP.putString("memberCard", strMemberCardLG);
				editorLRP.putString("memUserP", etPassword.getText().toString());
				editorLRP.putString("memMail", etUsername.getText().toString());
				editorLRP.putString("strActivityLog", activityLogLG);
				editorLRP.putString("navigation", "login");
				editorLRP.putString("currentBalance", currentBalance);
				editorLRP.commit(); 
				
				
				SharedPreferences.Editor editorSM = spSessionMng.edit();
				editorSM.putString("loginResponse", processCodePRD);
				editorSM.commit(); 
				
				
				// Stores the raw memberInfo JSON string together with a refresh flag of "yes".
				SharedPreferences spMinfoLG = getSharedPreferences("MINFO_RP", MODE_PRIVATE); // Reset MInfo page refresh flag
				SharedPreferences.Editor editorMILG = spMinfoLG.edit(); 
				editorMILG.putString("refresh", "yes");     
				editorMILG.putString("strMemberInfo", memberInfoLG);
				editorMILG.commit();
				
				return joLOGIN_RP;
			}
			else // If PROD login fails, contact TEST server.
			{

				// Contact TEST Server //
				
				
				  joLOGIN_RPTST = JSONUtil .POST(
				  "https://203.0.113.10:8090/index_ws.php",jsonRQObj);
				  			 
				
				// Here memberInfo is read inside the same try, so a missing earlier key, such as
				// "memberId", also leaves memberInfo as "".
				try
				{
					jsonLoginRP = joLOGIN_RPTST.getJSONObject("LOGIN_RP");
					processCodeTST = jsonLoginRP.getString("processCode");
					strMemberIdLG = jsonLoginRP.getString("memberId");
					activityLogLG = jsonLoginRP.getJSONObject("activityLog").toString();
					memberInfoLG=jsonLoginRP.getJSONObject("memberInfo").toString();
					currentBalance=jsonLoginRP.getString("memberBalance");
					strMemberCardLG = jsonLoginRP.getJSONObject("memberInfo").getString("memberCard");
					
				} catch (JSONException e) {
					 
					e.printStackTrace();
				}
				
				if(processCodeTST.equals("00")) // If TEST request succeeds, save connection link to sp, else return the PRODUCTION response.
				{
					SharedPreferences.Editor editorCL = spConLink.edit();
					editorCL.putString("conLink", "https://203.0.113.10:8090/index_ws.php");
					editorCL.commit();
				
					
					SharedPreferences.Editor editorLRP = spLoginRP.edit();
					editorLRP.putString("strMemberId", strMemberIdLG);
					editorLRP.putString("memberCard", strMemberCardLG);
					editorLRP.putString("memUserP", etPassword.getText().toString());
					editorLRP.putString("strActivityLog", activityLogLG);
					editorLRP.putString("navigation", "login");
					editorLRP.putString("currentBalance", currentBalance);
					editorLRP.commit();
					
						
					SharedPreferences.Editor editorSM = spSessionMng.edit();
					editorSM.putString("loginResponse", processCodeTST);
					editorSM.commit(); 
					
					
					SharedPreferences spMinfoLG = getSharedPreferences("MINFO_RP", MODE_PRIVATE); // Reset MInfo page refresh flag
					SharedPreferences.Editor editorMILG = spMinfoLG.edit(); 
					editorMILG.putString("refresh", "yes");     
					editorMILG.putString("strMemberInfo", memberInfoLG);
					editorMILG.commit();
					
					
					// strMemberCardLG is "" both when "memberCard" is absent and when an earlier
					// key threw.
					if(strMemberCardLG.equals("")) // Mark the card inactive if none was stored
					{
						SharedPreferences.Editor editorMC = spLoginRP.edit();
						editorMC.putString("memberCard", "INACTIVE");
						editorMC.commit();
						
						
					}
					
					return joLOGIN_RPTST;
				}
				else
				{
					
					// The production response is returned so that its code, not the test server's,
					// chooses the error message.
					return joLOGIN_RP;
										
				}
			}
			
		}

		/**
		 * Runs on the UI thread. The dialog is dismissed before the result is inspected, whatever
		 * the outcome.
		 */
		protected void onPostExecute(JSONObject jsonResult) {

			dialog.dismiss();
			
			String processCode = "";
			
			try
			{
				processCode = jsonResult.getJSONObject("LOGIN_RP").getString("processCode");
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
			
			// finish removes the login screen, so Back from Platform does not return to it.
			if (processCode.equals("00"))
			{
				Intent intPlatform = new Intent(mContext, Platform.class);
				mContext.startActivity(intPlatform);
				finish();
				
			}
			else
			{
				// isNull looks for a key named after the code's value; when no such key is found,
				// the code is read again from the production response.
				if(jsonResult.isNull(processCode))
				{
					
					String processCodePROD = "";
					try {
						processCodePROD = joLOGIN_RP.getJSONObject("LOGIN_RP").getString("processCode");
					} catch (JSONException e) {
						
						e.printStackTrace();
					}
					SharedPreferences spErrorCodes = getSharedPreferences("ERROR_CODES", MODE_PRIVATE);
					// The message is looked up in ERROR_CODES using the code as key. A code with
					// no stored entry, or "", shows the default text.
					String errorMessageLG = spErrorCodes.getString(processCodePROD, "An unknown error has occured. Please try again later.");
					Toast.makeText(getBaseContext(),	errorMessageLG, Toast.LENGTH_LONG).show();
				}
				else
				{
					SharedPreferences spErrorCodes = getSharedPreferences("ERROR_CODES", MODE_PRIVATE);
					String errorMessageLG = spErrorCodes.getString(processCode, "An unknown error has occured. Please try again later.");
					Toast.makeText(getBaseContext(),	errorMessageLG, Toast.LENGTH_LONG).show();
				}
				
				
				
			}

		}
	
	}

	/**
	 * Both fields are trimmed, so a value of only spaces counts as empty and returns false.
	 */
	private boolean validate() {

		return !(etUsername.getText().toString().trim().equals("")
				|| etPassword.getText().toString().trim().equals("")
				);

	}

}
