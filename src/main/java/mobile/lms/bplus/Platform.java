/*
 * Shows a member's activity log in a pull-to-refresh list and lets the member share a Facebook
 * post in exchange for bonus points. onCreate rebuilds the list from the JSON log cached in the
 * "LOGIN_RP" preferences. A swipe runs ActLogAT, which posts an ACTLOG_RQ request, rebuilds the
 * same shared activities list from the reply and writes the log and balance back to that cache.
 * Both paths turn accrual and redemption entries into Activities rows, pick an icon for each row,
 * sort the list in reverse order and bind it to a new ActLogAdapter. The share button opens a feed
 * dialog using a stored access token, or first offers a login through connectToFB; a posted story
 * triggers FBBonusAT, which reports the bonus result in a toast.
 */
package mobile.lms.bplus;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import mobile.lms.bplus.adapter.ActLogAdapter;
import mobile.lms.bplus.istclub.R;
import mobile.lms.bplus.myrewards.MerchantMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * onClick overrides a click handler inherited from Base_Platform, so the share button and the base
 * class's toolbar buttons (profile, info, arama) all route through the one switch below.
 */
public class Platform extends Base_Platform implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Replaced with a new adapter each time the list is rebuilt, rather than being notified of
	 * changes.
	 */
	private ActLogAdapter actLogAdapter;
	private ListView lvActLog;
	/**
	 * spLoginPrefs holds the cached activity log, balance and member id; spFBLoginPL holds the
	 * Facebook token and its expiry in milliseconds.
	 */
	private SharedPreferences spLoginPrefs, spFBLoginPL;
	private String memberId, access_token;
	private SwipeRefreshLayout swipeLayout;
	private TextView tvEmptyAL;
	/**
	 * Shared by onCreate and ActLogAT.onPostExecute: a refresh clears and refills this same list,
	 * and each adapter is built over it.
	 */
	private List<Activities> activities = new ArrayList<Activities>();
	/**
	 * Pattern is two-digit day and month, four-digit year and 24-hour time; a date string in any
	 * other shape throws ParseException, and the row keeps no date.
	 */
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"dd-MM-yyyy HH:mm");
	/**
	 * Endpoint that both background tasks pass to JSONUtil.POST as params[0].
	 */
	private String conLinkPL;
	private ImageView ivQRCodePL;
	private ImageButton btFacebookShare;
	/**
	 * Rebuilt in publishStory from the stored expiry millis before the token is reused.
	 */
	private Date expire_date;
	/**
	 * onSessionStateChange compares against this field by identity, so only the most recently
	 * created or opened session produces toasts.
	 */
	private Session currentSessionPL;
	private Session.StatusCallback sessionStatusCallbackPL;
	/**
	 * Decoded once in onCreate and shared by every row; a row whose type matches no rule keeps no
	 * icon.
	 */
	private Bitmap accrualIcon, voucherIcon, cancelIcon, feeIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_platform);

		// Start as empty arrays so the lengths below are 0 when the cache lacks a key or fails to
		// parse.
		JSONArray jaACCRLOG = new JSONArray();
		JSONArray jaRDMLOG = new JSONArray();
		anamenu.setEnabled(false);

		tvEmptyAL = (TextView) findViewById(R.id.tvEmptyAL);
		ivQRCodePL = (ImageView) findViewById(R.id.ivQRCodePL);
		SharedPreferences spConLinkPL = getSharedPreferences("CONNECTION_LINK",
				MODE_PRIVATE);
		// Read once here; a later change to "CONNECTION_LINK" is not seen until the activity is
		// created again.
		conLinkPL = spConLinkPL.getString("conLink", "30");

		spFBLoginPL = getSharedPreferences("FB_PREFERENCES", MODE_PRIVATE);

		// One callback serves both the session built in connectToFB and the one opened in
		// publishStory.
		sessionStatusCallbackPL = new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state,
					Exception exception) {
				onSessionStateChange(session, state, exception);
			}
		};

		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		// A downward swipe calls onRefresh, which starts a server reload; the spinner is stopped
		// at the end of ActLogAT.onPostExecute.
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

		lvActLog = (ListView) findViewById(R.id.lvActLog);
		
		btFacebookShare = (ImageButton) findViewById(R.id.btFacebookShare);
		// this is the inherited click listener, so taps arrive in onClick under
		// R.id.btFacebookShare.
		btFacebookShare.setOnClickListener(this);

		// create activity log icons
		accrualIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.accrual);
		voucherIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.voucher);
		cancelIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.oduliptali);
		feeIcon = BitmapFactory.decodeResource(getResources(),
				R.drawable.rdmfee);

		spLoginPrefs = getSharedPreferences("LOGIN_RP", MODE_PRIVATE);
		// ActLogAT writes "login" here after a successful reload; any other value, including the
		// "NA" default, means there is no usable cache.
		String navigation = spLoginPrefs.getString("navigation", "NA");
		memberId = spLoginPrefs.getString("strMemberId", "NA");

		// When this fails, no adapter is set and the list stays blank until a swipe refresh fills
		// it.
		if (navigation.equals("login")) {
			String accrualLog = spLoginPrefs.getString("strActivityLog", "NA");
			// "NA" means the key is absent and "{}" is a cached log with no entries; either skips
			// parsing but still binds an empty adapter.
			if (!accrualLog.equals("NA") && !accrualLog.equals("{}")) {
				try {
					JSONObject joActivityLog = new JSONObject(accrualLog);
					if (joActivityLog.has("accrual"))
						jaACCRLOG = joActivityLog.getJSONArray("accrual");
					if (joActivityLog.has("redemption"))
						jaRDMLOG = joActivityLog.getJSONArray("redemption");
				} catch (JSONException e2) {
					e2.printStackTrace();
				}

				int accrLen = jaACCRLOG.length();
				int rdmLen = jaRDMLOG.length();

				if (jaACCRLOG != null) {
					JSONObject rowElement = new JSONObject();
					// Each element yields a row even when a field is missing: the JSONException
					// skips the remaining setters, yet the row is still added. For example,
					// without "tierPoints" the row has no tier points, spent amount or icon.
					for (int i = 0; i < accrLen; i++) {
						Activities rowActivity = new Activities();
						try {
							rowElement = jaACCRLOG.getJSONObject(i);
							rowActivity.setActDescription(rowElement
									.getString("activityDesc"));
							rowActivity.setActType(rowElement
									.getString("activityType"));
							// The nested try means a bad date only leaves the date unset; the
							// points and the icon are still read.
							try {
								rowActivity.setActivityDate(dateFormat
										.parse(rowElement
												.getString("activityDate")));
							} catch (ParseException e2) {
								e2.printStackTrace();
							}
							rowActivity.setAwardPoints(rowElement
									.getString("awardPoints"));
							rowActivity.setTierPoints(rowElement
									.getString("tierPoints"));
							rowActivity.setSpentAmount(rowElement
									.getString("spentAmount"));
							rowActivity.setActivityImage(accrualIcon);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						activities.add(rowActivity);
					}
				}
				if (jaRDMLOG != null) {
					JSONObject rowElement = new JSONObject();
					for (int i = 0; i < rdmLen; i++) {
						Activities rowRdmActivity = new Activities();
						// Defaults keep the switch and equals calls below from meeting null when a
						// key is missing before these fields are read.
						String vchStatus = "", rdmType = "", rdmIssueDate = "";
						try {
							rowElement = jaRDMLOG.getJSONObject(i);
							vchStatus = rowElement.getString("voucherStatus");
							rdmType = rowElement.getString("redemptionType");
							rdmIssueDate = rowElement.getString("redmIssueDate");
							rowRdmActivity.setActDescription(rowElement
									.getString("redmDescription"));
							rowRdmActivity.setActType(rdmType);
							rowRdmActivity.setAwardPoints(rowElement
									.getString("redmAwardPoints"));
							rowRdmActivity.setVchStatus(vchStatus);
							rowRdmActivity.setVoucherId(rowElement
									.getString("voucherId"));
							rowRdmActivity.setMerchantName(rowElement
									.getString("merchantName"));
							rowRdmActivity.setMerchantImageURL(rowElement
									.getString("merchantImageURL"));
							rowRdmActivity.setMerchantCategory(rowElement
									.getString("merchantCategory"));
							rowRdmActivity.setDiscountAmount(rowElement
									.getString("discountAmount"));
							rowRdmActivity.setMerchantAddress(rowElement
									.getString("merchantAddress"));
						} catch (JSONException e) {
							e.printStackTrace();
						}

						// Parsed outside the JSON try, so a missing issue date leaves "" here,
						// which throws ParseException and leaves the date unset.
						try {
							rowRdmActivity.setActivityDate(dateFormat
									.parse(rdmIssueDate));
						} catch (ParseException e1) {
							e1.printStackTrace();
						}

						// Type picks the icon for three codes; "S-VCH" is resolved by voucher
						// status just below. For example, "S-VCH" with status "C" gets cancelIcon,
						// with "I", "U" or "E" it gets voucherIcon, and with any other status it
						// gets no icon.
						switch (rdmType) {
						case "S-EXP":
							rowRdmActivity.setActivityImage(feeIcon);
							break;
						case "S-FEE":
							rowRdmActivity.setActivityImage(feeIcon);
							break;
						case "S-LMR":
							rowRdmActivity.setActivityImage(voucherIcon);
							break;
						}

						if (rdmType.equals("S-VCH") && vchStatus.equals("C"))
							rowRdmActivity.setActivityImage(cancelIcon);
						else if (rdmType.equals("S-VCH")
								&& (vchStatus.equals("I")
										|| vchStatus.equals("U") || vchStatus
											.equals("E")))
							rowRdmActivity.setActivityImage(voucherIcon);

						activities.add(rowRdmActivity);
					}
				}
			}
			// Only hides the empty text and QR image; nothing here shows them again when a later
			// reload comes back empty.
			if (activities.size() > 0) {
				tvEmptyAL.setVisibility(View.GONE);
				ivQRCodePL.setVisibility(View.GONE);
			}
			// Collections.reverseOrder() with no argument reverses the natural ordering that
			// Activities defines through compareTo, so Activities must be Comparable or the sort
			// throws ClassCastException.
			Collections.sort(activities, Collections.reverseOrder());
			actLogAdapter = new ActLogAdapter(Platform.this, activities);
			lvActLog.setAdapter(actLogAdapter);
		}		

		// Values are read back from the tapped row's views rather than from the activities list,
		// so the row layout inflated by ActLogAdapter must contain every id used here.
		lvActLog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {

				TextView tvActType = (TextView) v.findViewById(R.id.tvActType);
				String actType = tvActType.getText().toString();

				// Only voucher redemptions open the voucher screen; taps on other row types do
				// nothing.
				if (actType.equals("S-VCH")) {
					TextView merchantName = (TextView) v
							.findViewById(R.id.tvMerchantName);
					TextView voucherId = (TextView) v
							.findViewById(R.id.tvVoucherID);
					TextView vchIssueDate = (TextView) v
							.findViewById(R.id.tvIssueDateVVch);
					TextView vchDescription = (TextView) v
							.findViewById(R.id.tvRdmDescVch);
					TextView merchantCategory = (TextView) v
							.findViewById(R.id.tvMerchCategory);
					TextView merchantImgURL = (TextView) v
							.findViewById(R.id.tvMerchantImgURL);
					TextView merchantAddress = (TextView) v
							.findViewById(R.id.tvMerchantAddress);
					TextView rdmPoints = (TextView) v
							.findViewById(R.id.tvRdmPtsVVch);
					String strMerchantName = merchantName.getText().toString();
					String strVoucherId = voucherId.getText().toString();
					String strVchIssueDate = vchIssueDate.getText().toString();
					String strVchDescription = vchDescription.getText()
							.toString();
					String strMerchantCategory = merchantCategory.getText()
							.toString();
					String strMerchantImgURL = merchantImgURL.getText()
							.toString();
					String strMerchantAddress = merchantAddress.getText()
							.toString();
					String strRdmPoints = rdmPoints.getText().toString();

					// The extras carry the row's displayed text, so Voucher receives whatever
					// format ActLogAdapter rendered, such as the issue date and points.
					Intent intVoucher = new Intent(Platform.this, Voucher.class);
					intVoucher.putExtra("memberRegIdIR", memberId);
					intVoucher.putExtra("compImageUrlIR", strMerchantImgURL);
					intVoucher.putExtra("merchantName", strMerchantName);
					intVoucher.putExtra("vchDescription", strVchDescription);
					intVoucher.putExtra("voucherId", strVoucherId);
					intVoucher.putExtra("redmIssueDate", strVchIssueDate);
					intVoucher.putExtra("merchantCategory", strMerchantCategory);
					intVoucher.putExtra("merchantAddress", strMerchantAddress);
					intVoucher.putExtra("redeemedPoints", strRdmPoints);
					startActivity(intVoucher);
				}
			}
		});
	}

	@Override
	public void onRefresh() {
		// A new task is needed for every refresh because an AsyncTask instance can run only once;
		// the argument order matches params[0] and params[1] in doInBackground.
		ActLogAT refreshActLog = new ActLogAT();
		refreshActLog.execute(conLinkPL, memberId);
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Marks the home tab each time the screen becomes visible, undoing a check left on another
		// tab.
		anamenu.setChecked(true);
		profile.setChecked(false);
		info.setChecked(false);
		arama.setChecked(false);
	}

	@Override
	public void onClick(View v) {
		// Each branch checks connectivity first; the navigation branches finish this activity, so
		// pressing back from the new screen does not return here.
		switch (v.getId()) {
		case R.id.btFacebookShare:
			if (JSONUtil.isConnected(Platform.this)) {
				// publishStory either opens the feed dialog or asks for a Facebook login,
				// depending on the stored token.
				publishStory();
			} else {
				Toast.makeText(getBaseContext(), "No internet connection", Toast.LENGTH_LONG)
						.show();
				info.setChecked(false);// İnfonun checkini ayırıyoruz.
			}
			break;
		case R.id.tbProfile:
			if (JSONUtil.isConnected(Platform.this)) {
				Intent intProfile = new Intent(Platform.this, Profile.class);
				startActivity(intProfile);
				finish();
			} else {
				Toast.makeText(getBaseContext(), "No internet connection", Toast.LENGTH_LONG)
						.show();
				profile.setChecked(false);// Profile un checkini ayırıyoruz.
			}
			break;
		case R.id.tbInfo:
			if (JSONUtil.isConnected(Platform.this)) {
				Intent merchantMap = new Intent(Platform.this, MerchantMap.class);
				merchantMap.putExtra("navigation", "actionBar");
				startActivity(merchantMap);
				finish();
			} else {
				Toast.makeText(getBaseContext(), "No internet connection", Toast.LENGTH_LONG)
						.show();
				info.setChecked(false);// İnfonun checkini ayırıyoruz.
			}
			break;
		case R.id.tbArama:
			if (JSONUtil.isConnected(Platform.this)) {
				Intent intArama = new Intent(Platform.this, LoyProgList.class);
				startActivity(intArama);
				finish();
			} else {
				Toast.makeText(getBaseContext(), "No internet connection", Toast.LENGTH_LONG)
						.show();
				arama.setChecked(false);
			}
			break;
		}
	}

	/**
	 * Reloads the activity log from the server; runs on a background thread, then rebuilds the
	 * list and the cache on the UI thread.
	 */
	private class ActLogAT extends AsyncTask<String, Void, JSONObject> {

		@Override
		protected JSONObject doInBackground(String... params) {

			RequestMsg MsgACTLOG_RQ = new RequestMsg("ACTLOG_RQ");
			MsgACTLOG_RQ.setLocalMemberId(params[1]);
			JSONObject joACTLOG_RQ = JSONUtil.requestMsgToJSON(MsgACTLOG_RQ);
			// A null result is handled in onPostExecute as a failed request.
			return JSONUtil.POST(params[0], joACTLOG_RQ);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			JSONArray jaACCRLOG = new JSONArray();
			JSONArray jaRDMLOG = new JSONArray();
			String strActivityLog = "", strMemberBalance = "";
			// On a null result the current rows are kept, but they are still re-sorted and
			// rebound, and the spinner is stopped.
			if (result != null) {
				// Cleared before parsing, so a reply without "ACTLOG_RP" leaves an empty list and
				// strActivityLog stays "", which leaves the cache untouched.
				activities.clear();
				try {
					// Read first so the cache is updated whenever the log exists; if
					// "memberBalance" is then missing, the log is cached alongside an empty
					// balance.
					strActivityLog = result.getJSONObject("ACTLOG_RP")
							.getJSONObject("activityLog")
							.toString();
					strMemberBalance = result.getJSONObject("ACTLOG_RP")
							.getString("memberBalance");
					if (result.getJSONObject("ACTLOG_RP")
							.getJSONObject("activityLog")
							.has("accrual"))
						jaACCRLOG = result.getJSONObject("ACTLOG_RP")
								.getJSONObject("activityLog")
								.getJSONArray("accrual");
					if (result.getJSONObject("ACTLOG_RP")
							.getJSONObject("activityLog")
							.has("redemption"))
						jaRDMLOG = result.getJSONObject("ACTLOG_RP")
								.getJSONObject("activityLog")
								.getJSONArray("redemption");
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				int accrLen = jaACCRLOG.length();
				int rdmLen = jaRDMLOG.length();

				// Same row building as in onCreate, so the two loops must change together to keep
				// the cached and refreshed lists identical.
				if (jaACCRLOG != null) {
					JSONObject rowElement = new JSONObject();
					for (int i = 0; i < accrLen; i++) {
						Activities rowActivity = new Activities();
						try {
							rowElement = jaACCRLOG.getJSONObject(i);
							rowActivity.setActDescription(rowElement
									.getString("activityDesc"));
							rowActivity.setActType(rowElement
									.getString("activityType"));
							try {
								rowActivity.setActivityDate(dateFormat
										.parse(rowElement
												.getString("activityDate")));
							} catch (ParseException e) {
								e.printStackTrace();
							}
							rowActivity.setAwardPoints(rowElement
									.getString("awardPoints"));
							rowActivity.setTierPoints(rowElement
									.getString("tierPoints"));
							rowActivity.setSpentAmount(rowElement
									.getString("spentAmount"));
							rowActivity.setActivityImage(accrualIcon);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						activities.add(rowActivity);
					}
				}

				if (jaRDMLOG != null) {
					JSONObject rowElement = new JSONObject();
					for (int i = 0; i < rdmLen; i++) {
						Activities rowRdmActivity = new Activities();
						String vchStatus = "", rdmType = "", rdmIssueDate = "";
						try {
							rowElement = jaRDMLOG.getJSONObject(i);
							vchStatus = rowElement.getString("voucherStatus");
							rdmType = rowElement.getString("redemptionType");
							rdmIssueDate = rowElement.getString("redmIssueDate");
							rowRdmActivity.setActDescription(rowElement
									.getString("redmDescription"));
							rowRdmActivity.setActType(rdmType);
							rowRdmActivity.setAwardPoints(rowElement
									.getString("redmAwardPoints"));
							rowRdmActivity.setVchStatus(vchStatus);
							rowRdmActivity.setVoucherId(rowElement
									.getString("voucherId"));
							rowRdmActivity.setMerchantName(rowElement
									.getString("merchantName"));
							rowRdmActivity.setMerchantImageURL(rowElement
									.getString("merchantImageURL"));
							rowRdmActivity.setMerchantCategory(rowElement
									.getString("merchantCategory"));
							rowRdmActivity.setDiscountAmount(rowElement
									.getString("discountAmount"));
							rowRdmActivity.setMerchantAddress(rowElement
									.getString("merchantAddress"));
						} catch (JSONException e) {
							e.printStackTrace();
						}

						try {
							rowRdmActivity.setActivityDate(dateFormat
									.parse(rdmIssueDate));
						} catch (ParseException e1) {
							e1.printStackTrace();
						}

						// Same icon mapping as in onCreate.
						switch (rdmType) {
						case "S-EXP":
							rowRdmActivity.setActivityImage(feeIcon);
							break;
						case "S-FEE":
							rowRdmActivity.setActivityImage(feeIcon);
							break;
						case "S-LMR":
							rowRdmActivity.setActivityImage(voucherIcon);
							break;
						}

						if (rdmType.equals("S-VCH") && vchStatus.equals("C"))
							rowRdmActivity.setActivityImage(cancelIcon);
						else if (rdmType.equals("S-VCH")
								&& (vchStatus.equals("I")
										|| vchStatus.equals("U") || vchStatus
											.equals("E")))
							rowRdmActivity.setActivityImage(voucherIcon);

						activities.add(rowRdmActivity);
					}
				}

			}
			if (activities.size() > 0) {
				tvEmptyAL.setVisibility(View.GONE);
				ivQRCodePL.setVisibility(View.GONE);
			}
			// The same reverse natural ordering as in onCreate, so refreshed and cached lists
			// appear in the same order.
			Collections.sort(activities, Collections.reverseOrder());
			actLogAdapter = new ActLogAdapter(Platform.this, activities);
			lvActLog.setAdapter(actLogAdapter);
			// Only a log that arrived replaces the cached log and balance.
			if (!strActivityLog.equals("")) {
				SharedPreferences.Editor editor = spLoginPrefs.edit();
				// Setting "login" here makes the next onCreate rebuild the list from this cache.
				editor.putString("navigation", "login");
				editor.putString("currentBalance", strMemberBalance);
				editor.putString("strActivityLog", strActivityLog);
				editor.commit();
			}
			// Reached on every path, including failed requests, so the swipe spinner never stays
			// on.
			swipeLayout.setRefreshing(false);
		}
	}

	/**
	 * Requests the share bonus; the progress dialog is created when the task is constructed, so
	 * the task must be built on the UI thread.
	 */
	private class FBBonusAT extends AsyncTask<String, Void, JSONObject> {
		private ProgressDialog dialog = new ProgressDialog(Platform.this);

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Please wait...");
			dialog.show();
		}

		@Override
		protected JSONObject doInBackground(String... params) {

			RequestMsg MsgFBBON_RQ = new RequestMsg("FBBON_RQ");
			MsgFBBON_RQ.setLocalMemberId(params[1]);
			// params[2] becomes the company code; publishStory passes "MYRWD".
			MsgFBBON_RQ.setCompanyCode(params[2]);
			JSONObject joFBBON_RQ = JSONUtil.requestMsgToJSON(MsgFBBON_RQ);
			return JSONUtil.POST(params[0], joFBBON_RQ);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);

			dialog.dismiss();

			String processCode = "";
			if (result != null) {

				try {
					processCode = result.getJSONObject("FBBON_RP").getString(
							"processCode");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				// Only "00" counts as success; any other code is looked up as a key in the
				// "ERROR_CODES" preferences, falling back to a generic message.
				if (processCode.equals("00"))
					Toast.makeText(
							getBaseContext(),
							"Bonus points have been successfully credited. Please update your activity log.",
							Toast.LENGTH_LONG).show();
				else {
					SharedPreferences sharedPrefEC = getSharedPreferences(
							"ERROR_CODES", MODE_PRIVATE);
					String errorMessagePLG = sharedPrefEC.getString(
							processCode,
							"An unknown error has occured. Please try again later.");
					Toast.makeText(getBaseContext(), errorMessagePLG, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(getBaseContext(),
						"An unknown error has occured. Please try again later.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Builds a new session with publish, email and birthday permissions and starts the login with
	 * the status callback attached.
	 */
	private void connectToFB() {

		List<String> permissions = new ArrayList<String>();
		permissions.add("publish_stream");
		permissions.add("email");
		permissions.add("user_birthday");

		currentSessionPL = new Session.Builder(this).build();
		currentSessionPL.addCallback(sessionStatusCallbackPL);
		Session.OpenRequest openRequest = new Session.OpenRequest(this);
		// SUPPRESS_SSO makes the SDK log in through a web dialog instead of the installed Facebook
		// app.
		openRequest.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO);
		openRequest.setRequestCode(64206);
		openRequest.setPermissions(permissions);
		currentSessionPL.openForPublish(openRequest);

		// Writes the session's token and expiry in milliseconds to FB_PREFERENCES, the two keys
		// publishStory requires.
		SharedPreferences.Editor editorFB = spFBLoginPL.edit();
		editorFB.putString("accessToken", currentSessionPL.getAccessToken());
		editorFB.putLong("accessTokenExpires",
				currentSessionPL.getExpirationDate().getTime());
		editorFB.commit();
	}

	/**
	 * With both token keys stored, opens a session from them and shows a feed dialog; otherwise
	 * asks the user to log in. After a login the user has to tap share again, since nothing here
	 * calls publishStory once connectToFB returns.
	 */
	public void publishStory() {
		Bundle params = new Bundle();
		params.putString("name", "Bonus Club");
		params.putString("message", "Bonus Club");
		params.putString("caption", "test-caption");
		params.putString("description", "Mobile Loyalty Platform");
		params.putString("link", "http://www.bonus-club.example/index.html");
		params.putString("picture",
				"http://www.bonus-club.example/image/logo.png");

		if (spFBLoginPL.contains("accessToken")
				&& spFBLoginPL.contains("accessTokenExpires")) {
			access_token = spFBLoginPL.getString("accessToken", null);
			// Rebuilds the expiry from stored milliseconds; the 0 default applies only if the key
			// has vanished since the contains check.
			expire_date = new Date(spFBLoginPL.getLong("accessTokenExpires", 0));

			AccessToken accessToken = AccessToken
					.createFromExistingAccessToken(access_token, expire_date,
							null, null, null);

			// Replaces currentSessionPL, so later state changes of the session from connectToFB no
			// longer produce toasts.
			currentSessionPL = Session.openActiveSessionWithAccessToken(
					Platform.this, accessToken, sessionStatusCallbackPL);

			WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(this,
					currentSessionPL, params))
					.setOnCompleteListener(new WebDialog.OnCompleteListener() {

						@Override
						public void onComplete(Bundle values,
								FacebookException error) {
							// A null error with no post id means the dialog closed without
							// posting; only a returned post id leads to the bonus request.
							if (error == null) {
								// Story posted: request the share bonus.
								final String postId = values
										.getString("post_id");
								if (postId != null) {

									FBBonusAT fbBonusRQ = new FBBonusAT();
									fbBonusRQ.execute(conLinkPL, memberId,
											"MYRWD");

								} else {
									// User clicked the Cancel button
									Toast.makeText(
											getApplicationContext(),
											"Publish cancelled",
											Toast.LENGTH_SHORT).show();
								}
							} else if (error instanceof FacebookOperationCanceledException) {
								// User clicked the "x" button
								Toast.makeText(getApplicationContext(),
										"Publish cancelled",
										Toast.LENGTH_SHORT).show();
							} else {
								// Generic, ex: network error
								Toast.makeText(getApplicationContext(),
										"Error posting story",
										Toast.LENGTH_SHORT).show();
							}
						}

					}).setFrom("").build();
			feedDialog.show();
		} else {
			// Without a stored token, the OK button starts connectToFB and Cancel only closes the
			// dialog.
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setTitle("Facebook Login Required");
			alertDialogBuilder
					.setMessage(
							"Please click OK button to log in with your Facebook account, and provide permission to publish on your wall.")
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									connectToFB();
								}
							})
					.setNegativeButton("Cancel",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});

			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		}
	}

	/**
	 * Called through sessionStatusCallbackPL; it only shows toasts and changes no state.
	 */
	private void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		// only need to do something when the current session changes
		if (session == currentSessionPL) {
			if (state.isOpened()) {
				Toast.makeText(getApplicationContext(), "session opened",
						Toast.LENGTH_SHORT).show();
			} else if (state.isClosed()) {
				Toast.makeText(getApplicationContext(), "session closed",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

}
