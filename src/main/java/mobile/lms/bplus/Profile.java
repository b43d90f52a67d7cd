/*
 * Shows the signed-in member's profile from values stored in shared preferences, and routes this
 * screen's buttons and action bar toggles to other screens. onCreate reads the connection link,
 * the member id and the member info JSON into fields, then fills the text views. onClick later
 * passes those same fields to the next activity as intent extras. onStart re-syncs the action bar
 * toggles, which come from the base class. Logout wipes or overwrites several preference stores
 * and returns to MainActivity.
 */
package mobile.lms.bplus;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import mobile.lms.bplus.istclub.R;
import mobile.lms.bplus.myrewards.MerchantMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends Base_Platform{

	private TextView tvCountryV, tvNameSurnameV, tvEmailV, tvBirthDateV, tvCityV, tvStateV, tvMobileNumV, 
					 tvAdressLine1, tvAdressLine2, tvAdressLine3, tvNationalIdT, tvNationalIdV;
	private ImageButton ibMemberId;
	private Button btChangePass, btEditprofile, btLogout;
	private String globalMemberId, localMemberId, conLinkPI, minfo;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_profile);
		
		//Disable the profile tab
		profile.setEnabled(false);
		
		//instantiation of the views:
		tvCountryV = (TextView)findViewById(R.id.tvCountryV);
		tvNameSurnameV = (TextView)findViewById(R.id.tvNameSurnameV);
		tvEmailV = (TextView)findViewById(R.id.tvEmailV);
		tvBirthDateV = (TextView)findViewById(R.id.tvBirthDateV);
		tvCityV = (TextView)findViewById(R.id.tvCityV);
		tvStateV = (TextView)findViewById(R.id.tvStateV);
		tvMobileNumV = (TextView)findViewById(R.id.tvMobileNumV);
		tvAdressLine1 = (TextView)findViewById(R.id.tvAdressLine1);
		tvAdressLine2 = (TextView)findViewById(R.id.tvAdressLine2);
		tvAdressLine3 = (TextView)findViewById(R.id.tvAdressLine3);
		tvNationalIdT = (TextView)findViewById(R.id.tvNationalIdT);
		tvNationalIdV = (TextView)findViewById(R.id.tvNationalIdV);
		
		ibMemberId = (ImageButton)findViewById(R.id.ibMemberId); //Member ID
		ibMemberId.setOnClickListener(this);
		
		btEditprofile = (Button)findViewById(R.id.btEditprofile); //Edit Profile
		btEditprofile.setOnClickListener(this);
		
		btChangePass = (Button)findViewById(R.id.btChangePass); //Change Password
		btChangePass.setOnClickListener(this);
		
		btLogout = (Button)findViewById(R.id.btLogout); //Logout
		btLogout.setOnClickListener(this);
				
		
		//===================================================================================
		//Collection of the connection link from the previous activity through Shared Prefs
		SharedPreferences spConLink = getSharedPreferences("CONNECTION_LINK", MODE_PRIVATE);
		// Falls back to "30" when no link was stored, and the value is passed on unchanged to
		// ProfileUpdate.
		conLinkPI = spConLink.getString("conLink", "30");
				
		//===================================================================================
		//Collection of the member id from shared Prefs
		SharedPreferences spRNCPROFPref = getSharedPreferences("LOGIN_RP", MODE_PRIVATE);
		localMemberId = spRNCPROFPref.getString("strMemberId", "NA");
		// Keeps every character except the last, so a stored "123456X" becomes "123456", and the
		// fallback "NA" becomes "N". The stored id must be at least one character long, because
		// the end index is length minus one.
		globalMemberId = new StringBuilder(localMemberId).substring(0, localMemberId.length() - 1);
		
		
		//===================================================================================
		//Collection of the member information from the shared prefs
		SharedPreferences spMinfoRNCPref = getSharedPreferences("MINFO_RP", MODE_PRIVATE);
		String memberInfo = spMinfoRNCPref.getString("strMemberInfo", "NA");
		// Starts as an empty object so that, if the stored text does not parse, each getString
		// below throws and is caught instead of working on a null reference.
		JSONObject joMemberInfo = new JSONObject();
		// The raw string is kept even when it fails to parse, and it is forwarded as-is to
		// ProfileUpdate.
		minfo = memberInfo;
		try {
			joMemberInfo = new JSONObject(memberInfo);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// All fields share one try block, so the first missing key stops the rest. Views filled
		// before it keep their values, and the ones after it keep their layout text.
		try {
			tvNameSurnameV.setText(joMemberInfo.getString("memberNameSurn"));
			tvEmailV.setText(joMemberInfo.getString("memberEmail"));
			tvBirthDateV.setText(joMemberInfo.getString("memberBirthdate"));
			tvCountryV.setText(joMemberInfo.getString("memberCountry"));
			tvStateV.setText(joMemberInfo.getString("memberState"));
			tvCityV.setText(joMemberInfo.getString("memberCity"));
			tvMobileNumV.setText(joMemberInfo.getString("phoneNumber"));
			tvAdressLine1.setText(joMemberInfo.getString("addressLine1"));
			tvAdressLine2.setText(joMemberInfo.getString("addressLine2"));
			tvAdressLine3.setText(joMemberInfo.getString("addressLine3"));
			// A type of "-" is treated as "no type given", and the generic label is shown instead.
			if (joMemberInfo.getString("memberIdType").equals("-")) {
				tvNationalIdT.setText("ID Number");
			} else {
				tvNationalIdT.setText(joMemberInfo.getString("memberIdType"));
			}
			// The ID value is set as-is; only the type label gets the fallback.
			tvNationalIdV.setText(joMemberInfo.getString("memberIDNumber"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//Reset the action bar toggles whenever the activity becomes visible again
	@Override
	protected void onStart() {
		super.onStart();
		// Only the profile toggle stays checked, so returning to this screen undoes any toggle
		// state left by a failed navigation.
		anamenu.setChecked(false);
		profile.setChecked(true);
		info.setChecked(false);
		arama.setChecked(false);
	}
	
	//Minimize the application when the user presses the back button
	@Override
	public void onBackPressed() {
		// Sends the whole task to the background instead of finishing, so this activity stays
		// alive and comes back as it was.
		moveTaskToBack(true);
	}
	
	//OnClick Listener method implementation
	@Override
	public void onClick(View v) {
		// The button ids and the action bar ids are all handled here, because each view registers
		// this activity as its click listener.
		switch (v.getId()) {

		case R.id.btEditprofile: //start Profile update activity

			if (JSONUtil.isConnected(this)) { // check for Internet connection
				Intent intProfileUpd = new Intent(this, ProfileUpdate.class);
				// ProfileUpdate gets the id with its last character removed, while MemberID below
				// gets the full stored id.
				intProfileUpd.putExtra("globalMemberId", globalMemberId);
				intProfileUpd.putExtra("conLink", conLinkPI);
				intProfileUpd.putExtra("memberInfo", minfo);
				startActivity(intProfileUpd);
			} else {
				Toast.makeText(getBaseContext(), "No internet connection",
						Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.ibMemberId: // Go to MemberId activity

			if (JSONUtil.isConnected(this)) { // check for Internet connection
				Intent intMemId = new Intent(this, MemberID.class);
				intMemId.putExtra("memberRegId", localMemberId);
				// The email is read back from the view, so it is whatever the view currently shows
				// rather than the parsed JSON value.
				intMemId.putExtra("memberEmail", tvEmailV.getText().toString());
				startActivity(intMemId);
			} else {
				Toast.makeText(getBaseContext(), "No internet connection",
						Toast.LENGTH_LONG).show();
				arama.setChecked(false);
			}
			break;

		case R.id.btChangePass: // Go to Change Password activity

			if (JSONUtil.isConnected(this)) { // check for Internet connection
				Intent intChangePassPF = new Intent(this, ChangePassword.class);
				intChangePassPF.putExtra("clientType", "member");
				startActivity(intChangePassPF);

			} else {
				Toast.makeText(getBaseContext(), "No internet connection",
						Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.btLogout: // Log out
			// Logout touches seven preference stores. USER_SESSION and RNC_PREFERENCES are
			// overwritten with marker values, and the other five are cleared entirely.
			SharedPreferences spSessionMng = getSharedPreferences("USER_SESSION", MODE_PRIVATE);
			SharedPreferences spConLink = getSharedPreferences("CONNECTION_LINK", MODE_PRIVATE);
			SharedPreferences spLoginRP = getSharedPreferences("LOGIN_RP", MODE_PRIVATE);
			SharedPreferences spRegProg = getSharedPreferences("REGPROG_PREFS", MODE_PRIVATE);
			SharedPreferences spFBLoginPI = getSharedPreferences("FB_PREFERENCES", MODE_PRIVATE);
			SharedPreferences spMinfoFBPI = getSharedPreferences("MINFO_RP", MODE_PRIVATE);
			SharedPreferences spRentNConMA = getSharedPreferences( "RNC_PREFERENCES", MODE_PRIVATE);
			SharedPreferences.Editor editorSM = spSessionMng.edit();
			SharedPreferences.Editor editorCL = spConLink.edit();
			SharedPreferences.Editor editorLRP = spLoginRP.edit();
			SharedPreferences.Editor editorRP = spRegProg.edit();
			SharedPreferences.Editor editorFB = spFBLoginPI.edit();
			SharedPreferences.Editor editorMIFB = spMinfoFBPI.edit();
			SharedPreferences.Editor editorRNC = spRentNConMA.edit();
			//Clean up session data when the user presses the logOut Button
			editorSM.putString("loginResponse", "99");
			// commit writes synchronously, so every store is updated before MainActivity starts.
			editorSM.commit();
			editorCL.clear();
			editorCL.commit();
			editorLRP.clear();
			editorLRP.commit();
			editorRP.clear();
			editorRP.commit();
			editorFB.clear();
			editorFB.commit();
			editorMIFB.clear();
			editorMIFB.commit();
			// The stored member info is gone at this point, and renewSession is set to "YES".
			editorRNC.putString( "renewSession", "YES" );
			editorRNC.commit();
			Intent intExit = new Intent(getApplicationContext(), MainActivity.class);
			// If MainActivity is already in the task, the activities above it are removed, so back
			// does not lead back into the logged-in screens.
			intExit.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intExit);
			finish();
			break;
			
		//===============================================================================================
		//The standard Action Menu Bar options are handled in a seperate "case". An activity is started
		//upon the user's click of any of the three toggles on the action bar. (anasayfa - info - arama)
		case R.id.tbAnamenu : Intent intPlatform = new Intent(this, Platform.class);
							  if (JSONUtil.isConnected(this)){ //check for Internet connection
								  startActivity(intPlatform);
								  finish();
							  } else {
								  Toast.makeText(getBaseContext(), "No internet connection", Toast.LENGTH_LONG).show();
								  anamenu.setChecked( false );
							  }
							  break;
			
		case R.id.tbInfo :	Intent merchantMap = new Intent(this, MerchantMap.class);
							if (JSONUtil.isConnected(this)){ //check for Internet connection
								// The "actionBar" extra is passed so MerchantMap can tell how it
								// was opened.
								merchantMap.putExtra("navigation", "actionBar");
								startActivity(merchantMap);
								finish();
							} else {
								Toast.makeText(getBaseContext(), "No internet connection", Toast.LENGTH_LONG).show();
								info.setChecked( false );
							}
							break;
			
		case R.id.tbArama :  Intent intArama = new Intent(this, LoyProgList.class);
							if (JSONUtil.isConnected(this)){ //check for Internet connection
								startActivity(intArama);
								finish();
							} else {
								Toast.makeText(getBaseContext(), "No internet connection", Toast.LENGTH_LONG).show();
								arama.setChecked( false );
							}
							break;
							

		//===============================================================================================
		//Brand Logo image on the Action bar
		case R.id.ivLogo : //Return to the corresponding Loyalty Program Platform tabs
							// Same as the home toggle, except that no toggle state is reset when
							// there is no connection.
							if (JSONUtil.isConnected(this)){ //check for Internet connection
								Intent intPlatformBL = new Intent(this, Platform.class);
								startActivity(intPlatformBL);
								finish();
							} else {
								Toast.makeText(getBaseContext(), "No internet connection", Toast.LENGTH_LONG).show();
							}
							break;
		}
		
	}
	
}
