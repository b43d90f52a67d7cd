/*
 * Runs a sign-up form that checks the member's details, sends them as an ENROLLMENT_RQ message in
 * the background and, when the reply code is "00", stores the new member's data in shared
 * preferences and opens Platform. onCreate reads the navigation mode and deviceID from the
 * starting intent and, in Facebook mode, fills in the name, e-mail and gender. onStart ticks the
 * terms box when the terms screen has left a YES flag. onClick handles the submit button, country
 * picker, terms link and ivGeriBtn. On submit, deviceID decides the channel and session id, and
 * EnrollmentAT posts the request and handles the reply on the UI thread.
 */
package mobile.lms.bplus;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import mobile.lms.bplus.adapter.ComponentAdapter;
import mobile.lms.bplus.istclub.R;

import org.json.JSONException;
import org.json.JSONObject;

public class Enrollment extends BaseActivity {
	
	ComponentAdapter array_adapter;
	
	private Dialog list_dialog;
	/**
	 * Country names shown in the picker dialog, filled in onCreate by JSONUtil.loadCountryList and
	 * read by list position when the user picks one.
	 */
	private List<String> alCountry = new ArrayList<String>();
	private Bitmap globeImg;
	private EditText etEmail, etPasswordENR, etNameSurnameENR;
	private RadioButton rbMan, rbWoman;
	private TextView tvTandc;
	private ImageButton ibEnrollment;
	private Button btCountryList;
	private CheckBox cbTandC; 
	private SharedPreferences spRentNConMA;
	/**
	 * gender holds the one-letter code M or F sent to the server; in Facebook mode it first holds
	 * the raw Facebook value until that is mapped.
	 */
	private String namesurn, email, gender, facebookId;
	private String deviceID, sessionID;
	/**
	 * Either fbEnrollment or enrollment; together with whether deviceID is null, it chooses which
	 * request onClick sends.
	 */
	private String navigation;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enrollment);
		
		// Keeps the keyboard hidden until the user taps a field.
		getWindow().setSoftInputMode(
			      WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN); 
		
		Intent intPrfData = getIntent();
		// Stays empty until Facebook mode supplies an id; while it is empty, the submit path
		// refuses to send a Facebook request.
		facebookId = "";
		navigation = intPrfData.getStringExtra("navigation");
		deviceID = intPrfData.getStringExtra("deviceID");
		
		spRentNConMA = getSharedPreferences("RNC_PREFERENCES", MODE_PRIVATE);
		// Falls back to "0" when no session was stored; it is only sent with the RNC channel.
		sessionID = spRentNConMA.getString("sessionID", "0");

		
		etEmail = (EditText) findViewById(R.id.etEmail);
		etPasswordENR = (EditText) findViewById(R.id.etPasswordENR);
		etNameSurnameENR = (EditText) findViewById(R.id.etNameSurnameENR);
		rbMan = (RadioButton) findViewById(R.id.rbMan);
		rbWoman = (RadioButton) findViewById(R.id.rbGenderF);
		tvTandc = (TextView) findViewById(R.id.tvTandc);
		tvTandc.setOnClickListener(this);
		ibEnrollment = (ImageButton) findViewById(R.id.ibEnrollment);
		ibEnrollment.setOnClickListener(this);
		btCountryList = (Button) findViewById(R.id.btCountryList);
		btCountryList.setOnClickListener(this);
		cbTandC = (CheckBox) findViewById(R.id.cbTandC);
		tvActBarTitle.setText("Enrollment");
		
		// Decoded once here and reused as the title image each time the country dialog opens.
		globeImg=BitmapFactory.decodeResource(getResources(), R.drawable.globe01);
		
		if(navigation.equals("fbEnrollment")){
			namesurn = intPrfData.getStringExtra("fbUserNameSurn");
			email = intPrfData.getStringExtra("fbUserMail");
			gender = intPrfData.getStringExtra("fbUsergender");
			facebookId = intPrfData.getStringExtra("fbUserId"); 
			etNameSurnameENR.setText(namesurn);
			etEmail.setText(email);
			// Only male and female are mapped; any other value leaves both radio buttons
			// unchecked, so the user must pick one before submitting.
			if(gender.equals("male")){
				rbMan.setChecked(true);
				gender = "M";
			} else if(gender.equals("female")){
				rbWoman.setChecked(true);
				gender = "F";
			}
			
		}
		
		// Fills alCountry before the picker can be opened.
		JSONUtil.loadCountryList(alCountry);
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		// Tick the box once after the terms screen was confirmed, then reset the flag
		SharedPreferences spEnrollment = getSharedPreferences("TANDC_FLAG", MODE_PRIVATE);
		String tandcFlag = spEnrollment.getString("tandcConfirmed", "30");
		
		// Only the exact stored value YES ticks the box, and writing NO afterwards means each
		// confirmation ticks it once rather than on every later start; a missing key or any other
		// value leaves the box unchanged.
		if( (!(spEnrollment.contains("tandcConfirmed"))) || (!(tandcFlag.equals("YES"))) ){
		}else{
			cbTandC.setChecked(true);
			SharedPreferences spRefreshEnr = getSharedPreferences("TANDC_FLAG", MODE_PRIVATE);
			
			SharedPreferences.Editor editorEnr = spRefreshEnr.edit();
			editorEnr.putString("tandcConfirmed", "NO");
			editorEnr.commit();
		}
		
	}


	@Override
	public void onClick(View v) {
		switch(v.getId()){
		
		case R.id.ibEnrollment:
			
			// The checks run in a fixed order and stop at the first failure, so each tap shows one
			// toast; for example, an empty e-mail shows the empty-field message before the format
			// check runs.
			if(!(rbMan.isChecked()) && !(rbWoman.isChecked())){
				Toast.makeText(getBaseContext(), "Please choose a title.", Toast.LENGTH_LONG).show();
				break;
			}else if(!(validate(etEmail))){
				Toast.makeText(getBaseContext(), "Email field cannot be empty.", Toast.LENGTH_LONG).show();
				break;
			}else if(!(isValidEmail(etEmail.getText().toString()))){
				Toast.makeText(getBaseContext(), "Please enter a valid e-mail", Toast.LENGTH_LONG).show();
				break;
			}else if(!(validate(etPasswordENR))){
				Toast.makeText(getBaseContext(), "Pasword field cannot be empty.", Toast.LENGTH_LONG).show();
				break;
			}else if(!(validate(etNameSurnameENR))){
				Toast.makeText(getBaseContext(), "Name and Surname field cannot be empty.", Toast.LENGTH_LONG).show();
				break;
			}else if((btCountryList.getText().toString().trim().equals("Select Country"))){
				Toast.makeText(getBaseContext(), "Country field cannot be empty.", Toast.LENGTH_LONG).show();
				break;
			}else if(!(cbTandC.isChecked())){
				Toast.makeText(getBaseContext(), "Please accept the terms and conditions", Toast.LENGTH_LONG).show();
				break;
			}else{ 
				
				String password, namesurn, email, country;
			
				// Reads the radio buttons again so that a user change overrides the gender filled
				// in from Facebook.
				if (rbMan.isChecked()){
					gender = "M";
				}else if(rbWoman.isChecked()){
					gender = "F";
				}
			
				password = etPasswordENR.getText().toString().trim();
				
				namesurn = etNameSurnameENR.getText().toString().trim();
				email = etEmail.getText().toString().trim();
				country = btCountryList.getText().toString().trim();
				
			
				EnrollmentAT enrollmentAT = new EnrollmentAT();
				
				// Four cases set the last three request values: Facebook mode sends facebookId and
				// plain mode sends "0"; a non-null deviceID sends channel RNC with sessionID, and
				// a null one sends ADR with "0". Any other navigation value sends nothing.
				if(navigation.equals("fbEnrollment") && deviceID != null){
					if(!facebookId.equals("")){
						enrollmentAT.execute("https://api.example/index_ws.php", gender, password, namesurn, email, country, facebookId, "RNC", sessionID);
					}else{
						Toast.makeText(getBaseContext(), "Facebook uygulamas\u0131nda beklenmeyen bir hata olu\u015ftu. L\u00fctfen daha sonra tekrar deneyin.", Toast.LENGTH_SHORT).show();
					}
				}else if(navigation.equals("fbEnrollment") && deviceID == null){
					if(!facebookId.equals("")){
						enrollmentAT.execute("https://api.example/index_ws.php", gender, password, namesurn, email, country, facebookId, "ADR", "0");
					}else{
						Toast.makeText(getBaseContext(), "Facebook uygulamas\u0131nda beklenmeyen bir hata olu\u015ftu. L\u00fctfen daha sonra tekrar deneyin.", Toast.LENGTH_SHORT).show();
					}
				}else if(navigation.equals("enrollment") && deviceID == null){
					enrollmentAT.execute("https://api.example/index_ws.php", gender, password, namesurn, email, country, "0", "ADR", "0");
				}else if(navigation.equals("enrollment") && deviceID != null){
					enrollmentAT.execute("https://api.example/index_ws.php", gender, password, namesurn, email, country, "0", "RNC", sessionID);
				}	
			}
		break;
		
		case R.id.btCountryList:
			// A new adapter and dialog are built on every tap, so the list shows whatever
			// alCountry holds at that moment.
			array_adapter = new ComponentAdapter(Enrollment.this, R.layout.component, alCountry);
			
			list_dialog = new Dialog(this);
			list_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			list_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			list_dialog.setContentView(R.layout.list_dialog);
			
			ListView list = (ListView) list_dialog.findViewById(R.id.component_list);
			list.setAdapter(array_adapter);
			
			ImageView ivCountries = ((ImageView) list_dialog.findViewById(R.id.dialog_title_image));
			ivCountries.setImageBitmap(globeImg);
			((TextView) list_dialog.findViewById(R.id.dialog_title)).setText("Countries");
			
			
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					
					// position indexes alCountry directly, so the adapter must show the list in
					// the same order.
					String country = alCountry.get(position);
					Button btCountryListCNG = (Button) findViewById(R.id.btCountryList);				
					
					btCountryListCNG.setText(country);
					
					
					// Compares against the text just set: an entry equal to the placeholder keeps
					// the grey look with the off arrow, and any other country turns the label
					// white with the on arrow.
					if(btCountryList.getText().toString().equals("Select Country")){
						btCountryListCNG.setTextColor(Color.parseColor("#808080"));
						btCountryListCNG.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.dropdown_arrow_off, 0);
					}else{
						btCountryListCNG.setTextColor(Color.WHITE);
						btCountryListCNG.setCompoundDrawablesWithIntrinsicBounds( 0, 0, R.drawable.dropdown_arrow_on, 0);
					}
					
					list_dialog.dismiss();
				}
			});
			
			list_dialog.show();
		break;
		
		case R.id.tvTandc:
			Intent intTandC = new Intent(Enrollment.this, TermsAndCons.class);
			startActivity(intTandC);
		break;
		
		// Brings an existing MainActivity to the front instead of starting a new one on top, then
		// closes this screen.
		case R.id.ivGeriBtn:
			Intent intMainMenu = new Intent(Enrollment.this, MainActivity.class);
			intMainMenu.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(intMainMenu);
			finish();
		break;
		
		}
	}
	
	/**
	 * True when the field contains any non-whitespace text.
	 */
	private boolean validate(EditText etView){
		return !(etView.getText().toString().trim().equals(""));
	}
	
	/**
	 * Rejects null or empty input, then requires Android's built-in e-mail pattern to match the
	 * whole text.
	 */
	public final static boolean isValidEmail(CharSequence target) {
	    return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
	}

	
	/**
	 * Posts the enrollment request off the UI thread; onPreExecute shows the progress dialog, and
	 * onPostExecute dismisses it before handling the result.
	 */
	private class EnrollmentAT extends AsyncTask<String, Void, JSONObject> {
		
		private ProgressDialog dialog = new ProgressDialog(Enrollment.this);

        @Override
        protected void onPreExecute() {
       	
        	super.onPreExecute();
            dialog.setMessage("Please wait...");
            dialog.show();
            
        }

       
		// params: url, gender, password, name and surname, e-mail, country, Facebook id, channel, session id
		@Override
		protected JSONObject doInBackground(String... params) {
			
			JSONObject joENROLLMENT_RP = new JSONObject();
			
			JSONObject joENROLLMENT_RQ = new JSONObject();
	    	
			RequestMsg MsgENROLLMENT_RQ = new RequestMsg("ENROLLMENT_RQ");
			
			MsgENROLLMENT_RQ.setMemberGender(params[1]);
			MsgENROLLMENT_RQ.setMemberPass(params[2]);
			MsgENROLLMENT_RQ.setMemberNameSurn(params[3]);
			MsgENROLLMENT_RQ.setMemberEmail(params[4]);
			MsgENROLLMENT_RQ.setMemberCountry(params[5]);
			MsgENROLLMENT_RQ.setFacebookId(params[6]);
			MsgENROLLMENT_RQ.setChannel(params[7]);
			MsgENROLLMENT_RQ.setSessionID(params[8]);
			
			// The message is converted to JSON and posted to params[0]; the reply is returned
			// unchanged, and onPostExecute handles a null reply.
			joENROLLMENT_RQ = JSONUtil.requestMsgToJSON(MsgENROLLMENT_RQ);
			
			joENROLLMENT_RP = JSONUtil.POST(params[0], joENROLLMENT_RQ);
			
			
			return joENROLLMENT_RP;
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			
			String processCode = "";
			String memberId = "";
			String memberInfoENR = "";
			
			dialog.dismiss();
			
			// A null reply shows a generic toast and leaves the user on the form to try again.
			if (result == null){
				Toast.makeText(getBaseContext(),"An unknown error has occured. Please try again later." , Toast.LENGTH_SHORT).show();
			}else{
				
				try {
					
					// All three values sit under ENROLLMENT_RP; if one is missing, the exception
					// skips the remaining reads, so processCode may stay empty and the failure
					// branch runs.
					processCode = result.getJSONObject("ENROLLMENT_RP").getString("processCode");
					memberId = result.getJSONObject("ENROLLMENT_RP").getString("memberId");
					memberInfoENR = result.getJSONObject("ENROLLMENT_RP").getJSONObject("memberInfo").toString();
					
				} catch (JSONException e) {
						e.printStackTrace();
				}
				
				if (processCode.equals("00")) {
					
					// memberCard is ACTIVE when the intent carried a deviceID and INACTIVE
					// otherwise; the other stored values are the same in both cases.
					if(deviceID != null){
						SharedPreferences spEnrollment = getSharedPreferences("LOGIN_RP", MODE_PRIVATE);
						SharedPreferences.Editor editorENR = spEnrollment.edit();
						editorENR.putString("strMemberId", memberId);
						editorENR.putString("memberCard", "ACTIVE");
						editorENR.putString("memMail", etEmail.getText().toString());
						editorENR.putString("navigation", "enrollment");
						editorENR.commit();
					}else{
						SharedPreferences spEnrollment = getSharedPreferences("LOGIN_RP", MODE_PRIVATE);
						SharedPreferences.Editor editorENR = spEnrollment.edit();
						editorENR.putString("strMemberId", memberId);
						editorENR.putString("memberCard", "INACTIVE");
						editorENR.putString("memMail", etEmail.getText().toString());
						editorENR.putString("navigation", "enrollment");
						editorENR.commit();
					}
					
					// Stores the endpoint, the success code as loginResponse, and the member info
					// with a refresh flag, so later screens can read them.
					SharedPreferences spConLinkENR = getSharedPreferences("CONNECTION_LINK", MODE_PRIVATE);
					SharedPreferences.Editor editorCLENR = spConLinkENR.edit();
					editorCLENR.putString("conLink", "https://api.example/index_ws.php");
					editorCLENR.commit();
					
					SharedPreferences spSessionMngENR = getSharedPreferences("USER_SESSION", MODE_PRIVATE);
					SharedPreferences.Editor editorSMENR = spSessionMngENR.edit();
					editorSMENR.putString("loginResponse", processCode);
					editorSMENR.commit();
					
					SharedPreferences spMinfoENR =  getSharedPreferences("MINFO_RP", MODE_PRIVATE);
					SharedPreferences.Editor editorMIENR = spMinfoENR.edit();
					editorMIENR.putString("refresh", "yes");
					editorMIENR.putString("strMemberInfo", memberInfoENR);
					editorMIENR.commit();
					
					// finish removes the form, so Back does not return to it after enrolling.
					Intent intPlatformEnr = new Intent(Enrollment.this, Platform.class);
					startActivity(intPlatformEnr);
					finish();
		        	
		        } else {
		        
		        	// Looks up a message for the returned code in ERROR_CODES and falls back to
		        	// the generic text when none is stored.
		        	SharedPreferences spErrorCodesENR = getSharedPreferences("ERROR_CODES", MODE_PRIVATE);
		        	String errorMessageENR = spErrorCodesENR.getString(processCode, "An unknown error has occured. Please try again later.");
		        	Toast.makeText(getBaseContext(), errorMessageENR, Toast.LENGTH_LONG).show();
		        }
		     }  
			
        }
    }				
}
