/*
 * Acts as the app's entry screen: it offers Facebook login, sign-up, sign-in and partner-login
 * buttons, and seeds the ERROR_CODES preferences that map server process codes to messages. When
 * it is launched with a deviceID extra, it asks the web service for that device's RNC session
 * through GetRNCSession, waits for the answer, and then either shows a dialog or logs in through
 * RentNConSessionAT. Facebook login runs from connectToFB through the session callback into
 * onSessionStateChange, then into FBDataAT, which sends the Facebook id to the server. Results
 * reach other screens only through SharedPreferences, and onResume opens Platform once
 * USER_SESSION holds loginResponse "00".
 */
package mobile.lms.bplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import mobile.lms.bplus.istclub.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for all four buttons itself; the nested AsyncTasks read and write the activity's
 * preference fields directly.
 */
public class MainActivity extends Activity implements View.OnClickListener {

	// Designates the class for debugging
	private String TAG = "MainActivity";

	// UI input controls
	private ImageButton facebookBt, girisBt, kayitBt, firmaBt;
	
	// SharedPreference objects
	private SharedPreferences spFBLogin, spConLinkMA, spLoginRP, spSessionMngMA, spMinfoFBLG, spRentNConMA;
	
	// Used in Facebook login
	private Session currentSession;
	/**
	 * Created once in onCreate and added by connectToFB to the session it builds, so that
	 * session's state changes reach onSessionStateChange.
	 */
	private Session.StatusCallback sessionStatusCallback;
	/**
	 * Holds the latest FBLOGIN_RP reply so the process-code branches can read member data from it
	 * after FBDataAT finishes.
	 */
	private JSONObject joFBResponse = new JSONObject();
	
	// Used in Rent n Connect
	// RentNConnect intent and data
	private Intent rentAndCon;
	/**
	 * Non-null only when the launching intent carries a deviceID extra; that value selects the RNC
	 * path in onCreate, onResume and the Enrollment intents.
	 */
	private String deviceID;
	private String nameSurname;
	private String gender;
	private String channel;
	/**
	 * Set from GETRNCSES_RP and, on the login branch, from RNCLOGIN_RP; it stays empty if parsing
	 * fails, so none of the AC or EX checks match.
	 */
	private String sessionStatus = "";
	/**
	 * A value of "0" means no RNC session; it stays "0" when the reply can't be parsed, and it
	 * gates the last onCreate branch and whether the RNC extras go to Enrollment.
	 */
	private String sessionID = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature must be requested before setContentView is called, which is why
		// these window settings come first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		
		// Log the key hash of the app signature (used for the Facebook app setup)
		try {
	        // Hashes each signing certificate of the named package with SHA and logs it in Base64;
	        // if the package or the algorithm is missing, the empty catch blocks let startup
	        // continue without a log line.
	        PackageInfo info = getPackageManager().getPackageInfo(
	                "mobile.lms.bplus.istclub",
	                PackageManager.GET_SIGNATURES);
	        for (Signature signature : info.signatures) {
	            MessageDigest md = MessageDigest.getInstance("SHA");
	            md.update(signature.toByteArray());
	            Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
	        }
	    } catch (PackageManager.NameNotFoundException e) {

	    } catch (NoSuchAlgorithmException e) {

	    }
		// Create new Facebook status callback
		this.sessionStatusCallback = new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				onSessionStateChange(session, state, exception);
			}
		};
		
		// Get the shared preference files
		this.spFBLogin = getSharedPreferences("FB_PREFERENCES", MODE_PRIVATE);
		this.spConLinkMA = getSharedPreferences("CONNECTION_LINK", MODE_PRIVATE);
		this.spLoginRP = getSharedPreferences("LOGIN_RP", MODE_PRIVATE);
		this.spSessionMngMA = getSharedPreferences("USER_SESSION", MODE_PRIVATE);
		this.spMinfoFBLG = getSharedPreferences("MINFO_RP", MODE_PRIVATE);
		this.spRentNConMA = getSharedPreferences("RNC_PREFERENCES", MODE_PRIVATE);
		// Create Facebook object and set its listener
		this.facebookBt = (ImageButton) findViewById(R.id.facebookBtn);
		this.facebookBt.setOnClickListener(this);

		// Create Kayit Ol object and set its listener
		this.kayitBt = (ImageButton) findViewById(R.id.kayitBtn);
		this.kayitBt.setOnClickListener(this);

		// Create Giris Ol object and set its listener
		this.girisBt = (ImageButton) findViewById(R.id.girisBtn);
		this.girisBt.setOnClickListener(this);

		// Create Firma Login object and set its listener
		this.firmaBt = (ImageButton) findViewById(R.id.firmaBtn);
		this.firmaBt.setOnClickListener(this);
		
		// Rewritten and committed on every launch; server process codes are looked up here by key,
		// as in the Facebook error branch below, and a key with no entry falls back to the
		// caller's default text.
		SharedPreferences spErrorCodes = getSharedPreferences("ERROR_CODES",MODE_PRIVATE);
		SharedPreferences.Editor editor = spErrorCodes.edit();
		editor.putString("01", "Username is already used");
		editor.putString("02", "Email is already used");
		editor.putString("03", "Username or password is wrong");
		editor.putString("04", "Inactive member account");
		editor.putString("05", "Entered email does not exist in the system");
		editor.putString("06", "Bu alt hesaba kay\u0131tl\u0131s\u0131n\u0131z");
		editor.putString("07", "Inactive merchant account");
		editor.putString("08", "Aktivite Kuponu daha \u00f6nce kullan\u0131larak ge\u00e7erlili\u011fini yitirmi\u015ftir");
		editor.putString("09", "Aktivite Kuponu ba\u015fka bir firmaya aittir");
		editor.putString("10", "Aktivite Kuponu i\u015flem s\u0131ras\u0131 beklemektedir. L\u00fctfen tekrar giri\u015f yapmay\u0131n\u0131z.");	
		editor.putString("11", "Kullan\u0131c\u0131 bakiyesi yetersiz");
		editor.putString("12", "Kullan\u0131lm\u0131\u015f hediye kuponu");
		editor.putString("13", "\u0130ptal edilmi\u015f hediye kuponu");
		editor.putString("14", "Son kulanma tarihi ge\u00e7mi\u015f hediye kuponu");
		editor.putString("15", "Hediye kuponunun iptalinden balans\u0131n\u0131za hi\u00e7bir puan iade edilmedi. \u00c7\u00fcnk\u00fc, hediye kuponu i\u00e7erisinde kullan\u0131lan \u00f6d\u00fcl puanlar\u0131n\u0131n tamam\u0131 ge\u00e7erlili\u011fini yitirmi\u015ftir.");
		editor.putString("16", "Aktivite onay beklemiyor");
		editor.putString("17", "Bu aktivite onay beklemedi\u011fi i\u00e7in silinemez");
		editor.putString("18", "Hediye kuponu ba\u015fka bir firmaya ait");
		editor.putString("19", "Giri\u015f yapt\u0131\u011f\u0131n\u0131z \u00fcye bilgisi bu sadakat program\u0131na kay\u0131tl\u0131 de\u011fil");
		editor.putString("20", "Bu aktivite onay beklemedi\u011fi i\u00e7in de\u011fi\u015ftirilemez");
		editor.putString("21", "Puanlari g\u00f6ndermek istedi\u011finiz firman\u0131n hesab\u0131 aktif de\u011fil");
		editor.putString("22", "Puanlari harcamak istedi\u011finiz firman\u0131n hesan\u0131 aktif de\u011fil");
		editor.putString("23", "Ge\u00e7ersiz kupon kodu. L\u00fctfen aktivite kodunu tekrar okutun. ");	
		editor.putString("24", "Facebook login required.");
		editor.putString("25", "Current password is wrong.");
		editor.putString("26", "An unknown error occured. Please try again later.");
		editor.putString("27", "Ge\u00e7ersiz kullan\u0131c\u0131 talebi");
		editor.putString("28", "Karekod okunma limitine ula\u015ft\u0131");
		editor.putString("29", "Aktivite do\u011frulama kodu ge\u00e7ersiz");
		editor.putString("30", "Non existing referring member. Please correct referring member mail or remove it.");
		editor.putString("31", "Entered email address was changed. Please provide the current one.");
		editor.putString("32", "Used promotion code. No discount applied.");	
		editor.putString("33", "Invalid promotion code.");
		editor.putString("34", "Entered activation code is not valid for the selected period.");
		editor.putString("99", "An unknown error occured. Please try again later.");
		editor.commit();
		
		// Fetch values from Rent and Connect intent
		rentAndCon = getIntent();
		deviceID = rentAndCon.getStringExtra("deviceID");
		nameSurname = rentAndCon.getStringExtra("nameSurname");
		gender = rentAndCon.getStringExtra("gender");
		channel = rentAndCon.getStringExtra("channel");
		
		// Without a deviceID, all RNC steps are skipped and the screen just waits for a button
		// press.
		if (deviceID != null) {
			JSONObject joRNCSession = new JSONObject();
			// Retrieve Rent & Connect deviceID and get a RNC session
			GetRNCSession rNcGetSession = new GetRNCSession();
			// The endpoint goes first and the deviceID second, because GetRNCSession reads
			// params[0] as the URL and params[1] as the device.
			rNcGetSession.execute("https://ws.example/istclub_index_ws.php", deviceID);
			try {
				// get() waits for doInBackground to finish, so the renewSession and sessionStatus
				// values it commits to RNC_PREFERENCES are in place before they are read below.
				joRNCSession = rNcGetSession.get();
				sessionStatus = joRNCSession.getJSONObject("GETRNCSES_RP").getString("sessionStatus");
				sessionID = joRNCSession.getJSONObject("GETRNCSES_RP").getString("sessionID");
			}
			catch(JSONException e) {
				e.printStackTrace();
			}
			catch (InterruptedException e) {
				e.printStackTrace();
			}
			catch (ExecutionException e) {
				e.printStackTrace();
			}
			
			// The default "NA" matches neither YES nor NO, so with no stored value only the EX and
			// sessionID checks can apply.
			String renewSession = spRentNConMA.getString("renewSession", "NA");
			
			// Example: the stored sessionID is "3" and the server sends "4" with status AC;
			// GetRNCSession finds 4 > 3, clears the login data and writes renewSession YES, so
			// this branch shows the registration dialog instead of logging in.
			if (renewSession.equals("YES") && sessionStatus.equals("AC")) {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setTitle("Registration Required");
				alertDialogBuilder
					.setMessage("Istanbul Card is separate service. Start your free trial today and get discounts upto 30% from our handpicked merhants in Istanbul!")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
						}
					});
					
				// Show alert
				AlertDialog errorAlert = alertDialogBuilder.create();
				errorAlert.show();
			}
			else if (renewSession.equals("NO") && sessionStatus.equals("AC")) {
				RentNConSessionAT rNcLogin = new RentNConSessionAT();
				// RentNConSessionAT stores login data only for processCode 00 or 67 with status
				// AC; here only the sessionStatus it reports is copied back.
				rNcLogin.execute("https://ws.example/istclub_index_ws.php", deviceID);
				try {
					sessionStatus = rNcLogin.get().getJSONObject("RNCLOGIN_RP").getString("sessionStatus");
				}
				catch(JSONException e) {
					e.printStackTrace();
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
				catch (ExecutionException e) {
					e.printStackTrace();
				}
			}
			else if (sessionStatus.equals("EX")){
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setTitle("Expired Session");
				alertDialogBuilder
					.setMessage("No active session has been found. Please contact RentNConnect admin.")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int id) {
						}
					});
					
				// Show alert
				AlertDialog errorAlert = alertDialogBuilder.create();
				errorAlert.show();
			}
			else if (sessionID.equals("0")) {
				Toast.makeText(getBaseContext(), "No valid session has been found. Please contact RentNConnect admin.", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to this screen; a stored loginResponse of "00",
        // written by the Facebook or RNC login, goes straight to Platform.
        if(spSessionMngMA.contains("loginResponse")) {
        	String strLoginResponse = spSessionMngMA.getString("loginResponse", "99");
        	String sessionStatus = spRentNConMA.getString("sessionStatus", "NA");
        	// On the RNC path the stored session must also be AC; after GetRNCSession clears a
        	// session, loginResponse is "99", so no branch here opens Platform.
        	if (deviceID != null) {
        		if (strLoginResponse.equals("00") && sessionStatus.equals("AC")) {
        			Intent intPlatform = new Intent(MainActivity.this, Platform.class);
    				startActivity(intPlatform);
            	}
        	}
        	else if (strLoginResponse.equals("00")) {
        		Intent intPlatform = new Intent(MainActivity.this, Platform.class);
				startActivity(intPlatform);
        	}
        }
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// currentSession exists only after connectToFB has run; forwarding the result lets that
		// session finish the login it started with its request code.
		if (currentSession != null) {
			currentSession.onActivityResult(this, requestCode, resultCode, data);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.facebookBtn: // Facebook button is clicked
			// Each button first checks connectivity through JSONUtil.isConnected and shows a toast
			// instead of navigating when it reports no connection.
			if (JSONUtil.isConnected(this)) {
				connectToFB();

				// Get logged in user Facebook id and check in the server

				// If it has account activate it and enter to the system

				// Else Facebook id does not exist in the server direct the user
				// to enrollment with facebook

			} else {
				// If there is no internet connection, show the alert
				Toast.makeText(getBaseContext(), "No internet connection",
						Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.kayitBtn: // Sign Up button is clicked
			// Goes to the enrollment page
			if (JSONUtil.isConnected(this)) {
				Intent intEnrollment = new Intent(MainActivity.this,Enrollment.class);
				intEnrollment.putExtra("navigation", "enrollment");
				// The RNC extras are forwarded only when a deviceID was given and a session id
				// other than "0" was found, so Enrollment sees deviceID only for a found session.
				if (deviceID != null) {
					// If there is no session, deviceID won't exist in Enrollment intent
					if (!sessionID.equals("0")) {
						intEnrollment.putExtra("deviceID", deviceID);
						intEnrollment.putExtra("nameSurname", nameSurname);
						intEnrollment.putExtra("gender", gender);
						intEnrollment.putExtra("channel", channel);
					}
				}
				startActivity(intEnrollment);
			} else {
				// If there is no internet connection, show the alert
				Toast.makeText(getBaseContext(), "No internet connection",
						Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.girisBtn: // Sign In button is clicked
			// Goes to the login page
			if (JSONUtil.isConnected(this)) {
				// Sign-in and partner login open their screens with no RNC extras.
				Intent intLogin = new Intent(MainActivity.this, Login.class);
				startActivity(intLogin);
			} else {
				// If there is no internet connection, show the alert
				Toast.makeText(getBaseContext(), "No internet connection",
						Toast.LENGTH_LONG).show();
			}
			break;

		case R.id.firmaBtn: // Firma button is clicked
			if (JSONUtil.isConnected(this)) {
				Intent intPrtLogin = new Intent(MainActivity.this,
						PartnerLogin.class);
				startActivity(intPrtLogin);
			} else {
				// If there is no internet connection, show the alert
				Toast.makeText(getBaseContext(), "No internet connection",
						Toast.LENGTH_LONG).show();
			}
			break;
		}
	}
	
	private void connectToFB() {

		// publish_stream is a publish permission, so the session is opened with openForPublish
		// below rather than for reading.
		List<String> permissions = new ArrayList<String>();
		permissions.add("publish_stream");
		permissions.add("email");
		permissions.add("user_birthday");

		// A fresh session is built on each click and replaces the previous one, so only callbacks
		// from this newest session pass the check in onSessionStateChange.
		this.currentSession = new Session.Builder(this).build();
		// The callback is added before the open call so that the opening state change is delivered
		// to onSessionStateChange.
		this.currentSession.addCallback(sessionStatusCallback);

		Session.OpenRequest openRequest = new Session.OpenRequest(this);
		// SUPPRESS_SSO makes the SDK use its login dialog instead of single sign-on through the
		// installed Facebook app.
		openRequest.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
		// The same request code comes back in onActivityResult, where it is passed on to
		// currentSession.
		openRequest.setRequestCode(64206);
		openRequest.setPermissions(permissions);
		this.currentSession.openForPublish(openRequest);

		// Stores the token and expiry as the session reports them right after the open call;
		// onSessionStateChange writes both again once the session reaches an opened state.
		SharedPreferences.Editor editorFB = spFBLogin.edit();
		editorFB.putString("accessToken", currentSession.getAccessToken());
		editorFB.putLong("accessTokenExpires", currentSession.getExpirationDate().getTime());
		editorFB.commit();
		
	}
	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		// Events from any session other than the one built in connectToFB are ignored.
		if (session == currentSession) {
			if (state.isOpened()) {
				// Session state is opened
				Toast.makeText(getApplicationContext(), "session opened",
						Toast.LENGTH_SHORT).show();
				
				SharedPreferences.Editor editorFB = spFBLogin.edit();
				editorFB.putString("accessToken", session.getAccessToken());
				editorFB.putLong("accessTokenExpires", session.getExpirationDate().getTime());
				editorFB.commit();

				// Request user data and show the results
				Request me = Request.newMeRequest(session,
						new Request.GraphUserCallback() {

							public void onCompleted(GraphUser user,
									Response response) {

								if (user != null) {
									Log.i(TAG, "User ID " + user.getId());
									Log.i(TAG, "Email "
											+ user.asMap().get("email"));
									
									String strMemberIdFBLG = "";
									String activityLogFBLG = "";
									String currentBalance = "";
									String processCodeFBLG = "";
									String memberInfoFBLG = "";
									
									String fbUserId = user.getId();
									// Email and gender are read from the raw user map and become
									// empty text when the map has no value for them.
									String fbUserMail = user.asMap().get("email") == null ? ""
											: user.asMap().get("email").toString();
									String fbUserNameSurn = user.getName();
									String fbUserBDate = user.getBirthday();
									String fbUsergender = user.asMap().get("gender") == null ? ""
											: user.asMap().get("gender").toString();
									
									FBDataAT fblogin = new FBDataAT();
									fblogin.execute(user.getId());
									try {
										// get() waits for FBDataAT; if that fails or the reply
										// lacks FBLOGIN_RP, processCodeFBLG stays empty and the
										// error branch below runs.
										joFBResponse = fblogin.get();
										
										processCodeFBLG = joFBResponse.getJSONObject("FBLOGIN_RP").getString("processCode");
									} catch (InterruptedException e) {
										e.printStackTrace();
									} catch (ExecutionException e) {
										e.printStackTrace();
									} catch (JSONException e) {
										e.printStackTrace();
									}
									
									SharedPreferences.Editor editorCL, editorLRP, editorSM, editorMILG;
									// On code "00", the reply's member id, activity log, balance
									// and member info are written to CONNECTION_LINK, LOGIN_RP,
									// USER_SESSION and MINFO_RP before Platform starts, and
									// loginResponse "00" makes onResume go to Platform on later
									// returns.
									if (processCodeFBLG.equals("00")) {
										// Save data from FBLOGIN_RP
										try {
											strMemberIdFBLG = joFBResponse.getJSONObject("FBLOGIN_RP").getString("memberId");
											activityLogFBLG = joFBResponse.getJSONObject("FBLOGIN_RP").getJSONObject("activityLog").toString();
											currentBalance = joFBResponse.getJSONObject("FBLOGIN_RP").getString("memberBalance");
											memberInfoFBLG = joFBResponse.getJSONObject("FBLOGIN_RP").getJSONObject("memberInfo").toString();
										} catch (JSONException e) {
											e.printStackTrace();
										}
										
										// Write data to shared preferences
										editorCL = spConLinkMA.edit();
										editorCL.putString("conLink", "https://ws.example/istclub_index_ws.php");
										editorCL.commit();

										editorLRP = spLoginRP.edit();
										editorLRP.putString("strMemberId", strMemberIdFBLG);
										editorLRP.putString("strActivityLog", activityLogFBLG);
										editorLRP.putString("navigation", "login");
										editorLRP.putString("currentBalance", currentBalance);
										editorLRP.commit();
										
										editorSM = spSessionMngMA.edit();
										editorSM.putString("loginResponse", processCodeFBLG);
										editorSM.commit();
										
										editorMILG = spMinfoFBLG.edit();
										editorMILG.putString("refresh", "yes");
										editorMILG.putString("strMemberInfo", memberInfoFBLG);
										editorMILG.commit();

										Intent intPlatformMA = new Intent(MainActivity.this, Platform.class);
										startActivity(intPlatformMA);
									}
									
									else if (processCodeFBLG.equals("24")) {
										Intent intEnrollmentMA = new Intent(MainActivity.this, Enrollment.class);
										intEnrollmentMA.putExtra("navigation", "fbEnrollment");
										intEnrollmentMA.putExtra("fbUserId",fbUserId);
										intEnrollmentMA.putExtra("fbUserMail",fbUserMail);
										intEnrollmentMA.putExtra("fbUserNameSurn", fbUserNameSurn);
										intEnrollmentMA.putExtra("fbUserBDate", fbUserBDate);
										intEnrollmentMA.putExtra("fbUsergender", fbUsergender);
										if (deviceID != null) {
											// If there is no session, deviceID won't exist in Enrollment intent
											if (!sessionID.equals("0")) {
												intEnrollmentMA.putExtra("deviceID", deviceID);
											}
										}
										startActivity(intEnrollmentMA);
									}

									else {
										// Any other code, including the empty one left by a failed
										// request, is looked up in ERROR_CODES; an empty or
										// unknown key yields the default text.
										SharedPreferences spErrorCodesFBLG = getSharedPreferences("ERROR_CODES",MODE_PRIVATE);
										String errorMessageLG = spErrorCodesFBLG.getString(processCodeFBLG, "An unnown error occured. Please try again later");
				        				Toast.makeText(getBaseContext(), errorMessageLG, Toast.LENGTH_LONG).show();
										
									}
								}
							}
						});
				me.executeAsync();
			} 
			else if (state.isClosed()) {
				// If the session state is closed
				Toast.makeText(getApplicationContext(),
						"Facebook session closed", Toast.LENGTH_SHORT).show();
			}
		}
	}

	// Send the Facebook ID to the server for login
	private class FBDataAT extends AsyncTask<String, Void, JSONObject> {
	
		/**
		 * params[0] is the Facebook user id; the endpoint is fixed here instead of being passed
		 * in.
		 */
		@Override
		protected JSONObject doInBackground(String... params) {

			// Create a request message named FBLOGIN_RQ
			RequestMsg MsgFBLOGIN_RQ = new RequestMsg("FBLOGIN_RQ");
			MsgFBLOGIN_RQ.setFacebookId(params[0]);

			// Convert message to JSONObject format
			JSONObject joFBLOGIN_RQ = JSONUtil.requestMsgToJSON(MsgFBLOGIN_RQ);

			// Post a connection to server
			JSONObject joFBLOGIN_RP = JSONUtil.POST(
					"https://ws.example/istclub_index_ws.php", joFBLOGIN_RQ);

			// Return the response for later use
			return joFBLOGIN_RP;
		}
	}
	
	// Rent & Connect GetRNCSession class
	private class GetRNCSession extends AsyncTask<String, Void, JSONObject> {
		
		// Create new Progress Dialog
    	private ProgressDialog dialog = new ProgressDialog(MainActivity.this);
		
    	/**
    	 * The dialog was built with the activity as its context when the task was created; it is
    	 * shown before the request starts and dismissed in onPostExecute.
    	 */
    	@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			// Set Progress Dialog text
			dialog.setMessage("Please wait...");
			
			// Show the Progress Dialog
			dialog.show();
		}
    	
		@Override
		protected JSONObject doInBackground(String... params) {

			// These defaults stay in place when the reply lacks a field, and a sessionID of "0"
			// compares as no session.
			String memberCardID = "";
			String sessionID = "0";
			String sessionStatus = "";

			// Create a request message named GETRNCSES_RQ
			RequestMsg MsgGETRNCSES_RQ = new RequestMsg("GETRNCSES_RQ");
			MsgGETRNCSES_RQ.setDeviceID(params[1]);
			
			// Convert message to JSONObject format
			JSONObject joGETRNCSES_RQ = JSONUtil.requestMsgToJSON(MsgGETRNCSES_RQ);

			// Post a connection to server
			JSONObject joGETRNCSES_RP = JSONUtil.POST(params[0], joGETRNCSES_RQ);
			
			// Extract session values
			try {
				// If GETRNCSES_RP or one of its fields is missing, fields read before the failure
				// keep their values and the rest keep the defaults.
				memberCardID = joGETRNCSES_RP.getJSONObject("GETRNCSES_RP").getString("memberCardID");
				sessionID = joGETRNCSES_RP.getJSONObject("GETRNCSES_RP").getString("sessionID");
				sessionStatus = joGETRNCSES_RP.getJSONObject("GETRNCSES_RP").getString("sessionStatus");
			}
			catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			// Get old sessionID
			String oldSessionID = spRentNConMA.getString("sessionID", "0");
			
			// A newer session clears the stored login data
			if (Integer.parseInt(sessionID) > Integer.parseInt(oldSessionID)) {
				SharedPreferences.Editor editorRNC = spRentNConMA.edit();
				editorRNC.putString("sessionStatus", sessionStatus);
				editorRNC.putString("sessionID", sessionID);
				editorRNC.putString("memberCardID", memberCardID);
				editorRNC.putString("renewSession", "YES");
				editorRNC.commit();
				
				SharedPreferences spRegProgMA = getSharedPreferences("REGPROG_PREFS", MODE_PRIVATE);
				SharedPreferences.Editor editorSM = spSessionMngMA.edit();
				SharedPreferences.Editor editorCL = spConLinkMA.edit();
				SharedPreferences.Editor editorLRP = spLoginRP.edit();
				SharedPreferences.Editor editorRP = spRegProgMA.edit();
				SharedPreferences.Editor editorFB = spLoginRP.edit();
				SharedPreferences.Editor editorMIFB = spMinfoFBLG.edit();
				
				// Setting loginResponse to "99" keeps the key present but stops onResume from
				// opening Platform, since onResume only acts on "00".
				editorSM.putString("loginResponse", "99");
				editorSM.commit();
				
				// Clears the saved server link, LOGIN_RP, REGPROG_PREFS and member info so that
				// data from the previous session does not carry over to the new one.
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
			}
			else if(sessionStatus.equals("EX")){
				SharedPreferences.Editor editorRNC = spRentNConMA.edit();
				editorRNC.putString("sessionStatus", sessionStatus);
				editorRNC.putString("sessionID", sessionID);
				editorRNC.putString("memberCardID", memberCardID);
				editorRNC.putString("renewSession", "YES");
				editorRNC.commit();
			}
			else {
				SharedPreferences.Editor editorRNC = spRentNConMA.edit();
				editorRNC.putString("sessionStatus", sessionStatus);
				editorRNC.putString("sessionID", sessionID);
				editorRNC.putString("memberCardID", memberCardID);
				editorRNC.putString("renewSession", "NO");
				editorRNC.commit();
			}
			
			// Return the response for later use
			return joGETRNCSES_RP;
		}
    	
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			
			// Close the Progress Dialog
			dialog.dismiss();
			
			// The dialog is dismissed first whatever the result, and a null reply is reported with
			// a toast.
			if (result == null) {
				// Display an alert message
				Toast.makeText(getBaseContext(), "An unknown error has occured. Please try again later.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private class RentNConSessionAT extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {

			// jsonLoginRP starts as an empty object, so when RNCLOGIN_RP is missing, the
			// memberInfo lookup below throws a caught JSONException instead of hitting null.
			JSONObject jsonLoginRP = new JSONObject();
			String processCode = "";
			String activityLogMA = "";
			String memberInfoMA = "";
			
			String strMemberIdMA = "";
			String currentBalance = "";
			
			// Initial Login response RentNConnect paramaters
			String sessionStatus = "";
			String sessionID = "";
			String memberCardID = "";
			
			// Create a request message named RNCLOGIN_RQ
			RequestMsg MsgRNCLOGIN_RQ = new RequestMsg("RNCLOGIN_RQ");
			MsgRNCLOGIN_RQ.setDeviceID(params[1]);

			// Convert message to JSONObject format
			JSONObject joRNCLOGIN_RQ = JSONUtil.requestMsgToJSON(MsgRNCLOGIN_RQ);

			// Post a connection to server
			JSONObject joRNCLOGIN_RP = JSONUtil.POST(params[0], joRNCLOGIN_RQ);

			// Fields are read in order; if one is missing, the fields after it keep their empty
			// defaults, so processCode or sessionStatus may stay empty and neither save branch
			// runs.
			try {
				jsonLoginRP = joRNCLOGIN_RP.getJSONObject("RNCLOGIN_RP");
				processCode = jsonLoginRP.getString("processCode");
				strMemberIdMA = jsonLoginRP.getString("memberId");
				sessionStatus = jsonLoginRP.getString("sessionStatus");
				sessionID = jsonLoginRP.getString("sessionID");
				memberCardID = jsonLoginRP.getString("memberCardID");
				activityLogMA = jsonLoginRP.getJSONObject("activityLog").toString();
				currentBalance = jsonLoginRP.getString("memberBalance");
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			
			// memberInfo is read in its own try so that its absence doesn't discard the fields
			// already read.
			try {
				memberInfoMA = jsonLoginRP.getJSONObject("memberInfo").toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Save the login response data to shared preferences
			SharedPreferences.Editor editorCL, editorLRP, editorSM, editorMILG, editorRNC;
			SharedPreferences spMinfoMA;
			
			// Code "00" with an AC session logs the member in with memberCard ACTIVE and
			// loginResponse "00", and marks the RNC session as not needing renewal.
			if (processCode.equals("00") && sessionStatus.equals("AC")) {
				
				// Write server link to Shared preferences for platform (All transactions can be done from platform)
				editorCL = spConLinkMA.edit();
				editorCL.putString("conLink", "https://ws.example/istclub_index_ws.php");
				editorCL.commit();

				editorLRP = spLoginRP.edit();
				editorLRP.putString("strMemberId", strMemberIdMA);
				editorLRP.putString("strActivityLog", activityLogMA);
				editorLRP.putString("navigation", "login");
				editorLRP.putString("memberCard", "ACTIVE");
				editorLRP.putString("currentBalance", currentBalance);
				editorLRP.commit();
				
				editorSM = spSessionMngMA.edit();
				editorSM.putString("loginResponse", processCode);
				editorSM.commit();
				
				spMinfoMA = getSharedPreferences("MINFO_RP", MODE_PRIVATE);
				editorMILG = spMinfoMA.edit();
				editorMILG.putString("refresh", "yes");
				editorMILG.putString("strMemberInfo", memberInfoMA);
				editorMILG.commit();
				
				editorRNC = spRentNConMA.edit();
				editorRNC.putString("sessionStatus", sessionStatus);
				editorRNC.putString("sessionID", sessionID);
				editorRNC.putString("memberCardID", memberCardID);
				editorRNC.putString("renewSession", "NO");
				editorRNC.commit();
			}
			else if (processCode.equals("67") && sessionStatus.equals("AC")) {
				
				// Write server link to Shared preferences for platform (All transactions can be done from platform)
				editorCL = spConLinkMA.edit();
				editorCL.putString("conLink", "https://ws.example/istclub_index_ws.php");
				editorCL.commit();

				editorLRP = spLoginRP.edit();
				editorLRP.putString("strMemberId", strMemberIdMA);
				editorLRP.putString("strActivityLog", activityLogMA);
				editorLRP.putString("navigation", "login");
				editorLRP.putString("memberCard", "EXPIRED");
				editorLRP.putString("currentBalance", currentBalance);
				editorLRP.commit();
				
				editorSM = spSessionMngMA.edit();
				editorSM.putString("loginResponse", "00");
				editorSM.commit();
				
				spMinfoMA = getSharedPreferences("MINFO_RP", MODE_PRIVATE);
				editorMILG = spMinfoMA.edit();
				editorMILG.putString("refresh", "yes");
				editorMILG.putString("strMemberInfo", memberInfoMA);
				editorMILG.commit();
				
				editorRNC = spRentNConMA.edit();
				editorRNC.putString("sessionStatus", sessionStatus);
				editorRNC.putString("sessionID", sessionID);
				editorRNC.putString("memberCardID", memberCardID);
				editorRNC.putString("renewSession", "NO");
				editorRNC.commit();
			}

			// Return the response for later use
			return joRNCLOGIN_RP;
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Adds nothing to the default behaviour; unlike GetRNCSession, this task shows no
			// progress dialog and no null-result toast.
			super.onPostExecute(result);
		}
	}
}
