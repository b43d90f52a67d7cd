/*
 * Shows a loyalty program's details in a tab. onCreate reads the program summary (logo URL, name,
 * tiering flag, company code) and the server address from shared preferences, and
 * onActivityCreated binds the views and fills them. The tab is filled only when the
 * LOYPROG_REFRESH preferences hold a refreshInfoTab flag. On "YES" an AsyncTask posts a request
 * with the company code and fills the views from onPostExecute, and the response is also kept in a
 * field; on "NO" that kept object refills the views. Each fill ends by setting the flag to "NO",
 * and the company logo is downloaded on a plain thread and handed to the ImageView through post.
 */
package mobile.lms.bplus;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutionException;

import mobile.lms.bplus.istclub.R;

import org.json.JSONException;
import org.json.JSONObject;

public class LoyProgInfoTab extends Fragment {
	
	/**
	 * Views ending in V show values and those ending in T show captions. In tvTieringInfo with
	 * digits r and c, r from 1 to 5 is the row (tier name, upgrade points, renewal points, upgrade
	 * activity number, renewal activity number) and c is 2 or 3 for tier level 2 or 3; for example
	 * tvTieringInfo23 shows level3UpgPoints.
	 */
	TextView tvProgNameIT, tvTierLevelVIT, tvContPersonV, tvPrtPhoneNumV, tvPrtEmailV, tvPrtMailV, tvFBBonusV, tvWelcomeBonV, tvRefMemBonV, tvBDBonusV, tvAwardPointsV, tvTierPointsV, tvAwardPointsT, tvTierPointsT, tvTieringInfo12, tvTieringInfo13, tvTieringInfo22, tvTieringInfo23, tvTieringInfo32, tvTieringInfo33, tvTieringInfo42, tvTieringInfo43, tvTieringInfo52, tvTieringInfo53;
	ImageView ivCompImageIT;
	TableLayout tlTieringInfo;
	
	SharedPreferences spRefreshLPI, spConLinkLPI;
	
	String compCodeLPI, tieringLPI, conLinkLPI, sumFragInfoLPI, compImageURLLPI, loyProgNameLPI;
	
	/**
	 * joLoyProgInfoRP is the LOYPROGINFO_RP object of the last response. It is assigned only in
	 * onActivityCreated and lives only as long as this fragment instance.
	 */
	JSONObject sumInfoLPI, joLoyProgInfoRP;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		spRefreshLPI = getActivity().getSharedPreferences("LOYPROG_REFRESH", Context.MODE_PRIVATE);
		// The default "30" is not a JSON object, so when no summary is stored the parse below
		// throws and all four summary fields stay null.
		sumFragInfoLPI = spRefreshLPI.getString("sumFragInfo", "30");
		
		try {
			sumInfoLPI = new JSONObject(sumFragInfoLPI);
			
			// getString throws on a missing key, which also skips every read after it.
			compImageURLLPI = sumInfoLPI.getJSONObject("sumInfo").getString("companyLargeLogo");
			loyProgNameLPI = sumInfoLPI.getJSONObject("sumInfo").getString("loyProgName");
			
			tieringLPI = sumInfoLPI.getJSONObject("visibility").getString("tieringMenu");
			
			compCodeLPI = sumInfoLPI.getJSONObject("sumInfo").getString("companyCode");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		spConLinkLPI = getActivity().getSharedPreferences("CONNECTION_LINK", Context.MODE_PRIVATE);
		// The default "30" is used as the request address when no link is stored.
		conLinkLPI = spConLinkLPI.getString("conLink", "30");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = (View) inflater.inflate(R.layout.info_tab, container, false);
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		ivCompImageIT = (ImageView) getView().findViewById(R.id.ivCompImageIT);
		tlTieringInfo = (TableLayout) getView().findViewById(R.id.tlTieringInfo);
		tvProgNameIT = (TextView) getView().findViewById(R.id.tvProgNameIT);
		tvTierLevelVIT = (TextView) getView().findViewById(R.id.tvTierLevelVIT);
		tvContPersonV = (TextView) getView().findViewById(R.id.tvContPersonV);
		tvPrtPhoneNumV = (TextView) getView().findViewById(R.id.tvPrtPhoneNumV);
		tvPrtEmailV = (TextView) getView().findViewById(R.id.tvPrtEmailV);
		tvPrtMailV = (TextView) getView().findViewById(R.id.tvPrtMailV);
		tvFBBonusV = (TextView) getView().findViewById(R.id.tvFBBonusV);
		tvWelcomeBonV = (TextView) getView().findViewById(R.id.tvWelcomeBonV);
		tvRefMemBonV = (TextView) getView().findViewById(R.id.tvRefMemBonV);
		tvBDBonusV = (TextView) getView().findViewById(R.id.tvBDBonusV);
		tvAwardPointsV = (TextView) getView().findViewById(R.id.tvAwardPointsV);
		tvTierPointsV = (TextView) getView().findViewById(R.id.tvTierPointsV);
		tvAwardPointsT = (TextView) getView().findViewById(R.id.tvAwardPointsT);
		tvTierPointsT = (TextView) getView().findViewById(R.id.tvTierPointsT);
		tvTieringInfo12 = (TextView) getView().findViewById(R.id.tvTieringInfo12);
		tvTieringInfo13 = (TextView) getView().findViewById(R.id.tvTieringInfo13);
		tvTieringInfo22 = (TextView) getView().findViewById(R.id.tvTieringInfo22);
		tvTieringInfo23 = (TextView) getView().findViewById(R.id.tvTieringInfo23);
		tvTieringInfo32 = (TextView) getView().findViewById(R.id.tvTieringInfo32);
		tvTieringInfo33 = (TextView) getView().findViewById(R.id.tvTieringInfo33);
		tvTieringInfo42 = (TextView) getView().findViewById(R.id.tvTieringInfo42);
		tvTieringInfo43 = (TextView) getView().findViewById(R.id.tvTieringInfo43);
		tvTieringInfo52 = (TextView) getView().findViewById(R.id.tvTieringInfo52);
		tvTieringInfo53 = (TextView) getView().findViewById(R.id.tvTieringInfo53);
		
		// Without a refreshInfoTab entry nothing is filled and the flag is not written.
		if (spRefreshLPI.contains("refreshInfoTab")) {	
			if (spRefreshLPI.getString("refreshInfoTab", "30").equals("YES")) {
				LoyProgInfoAT loyProgInfoAT = new LoyProgInfoAT();
				// The first argument becomes params[0], the address, and the second becomes
				// params[1], the company code.
				loyProgInfoAT.execute(conLinkLPI, compCodeLPI);
				
				// Keep the response so the tab can be filled without a new request later
				try {
					// get() blocks the main thread until doInBackground returns. onPostExecute is
					// queued on that same thread, so the views are filled only after this method
					// returns.
					JSONObject loyProgInfoResult = loyProgInfoAT.get();
					if (loyProgInfoResult != null) {
						// A response without LOYPROGINFO_RP throws here and leaves the kept object
						// as it was.
						joLoyProgInfoRP = loyProgInfoResult.getJSONObject("LOYPROGINFO_RP");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (ExecutionException e) {
					e.printStackTrace();
				}
			} else if (spRefreshLPI.getString("refreshInfoTab", "30").equals("NO") && !(joLoyProgInfoRP == null)) {
				try {
					tvContPersonV.setText(joLoyProgInfoRP.getString("contName"));
					tvPrtPhoneNumV.setText(joLoyProgInfoRP.getString("contTelephone"));
					tvPrtEmailV.setText(joLoyProgInfoRP.getString("contEmail"));
					tvPrtMailV.setText(joLoyProgInfoRP.getString("contAddress"));
					tvFBBonusV.setText(joLoyProgInfoRP.getString("fbbonPoints"));
					tvWelcomeBonV.setText(joLoyProgInfoRP.getString("welcomeBonPoints"));
					tvRefMemBonV.setText(joLoyProgInfoRP.getString("refmemBonPoints"));
					tvBDBonusV.setText(joLoyProgInfoRP.getString("birthdayVchDesc"));
					
					// Only "PP" and "CP" change the points rows; any other value leaves them as
					// inflated. "CP" also replaces both captions.
					String accrualType = joLoyProgInfoRP.getString("accrualType");
					if (accrualType.equals("PP")) {
						tvAwardPointsV.setText(joLoyProgInfoRP.getString("awardPointsMul"));
						tvTierPointsV.setText(joLoyProgInfoRP.getString("tierPointsMul"));
					} else if (accrualType.equals("CP")) {
						tvAwardPointsT.setText("Kupon ödül baz puanı:");
						tvTierPointsT.setText("Kupon statü puanı:");
						tvAwardPointsV.setText(joLoyProgInfoRP.getString("couponAwardPts"));
						tvTierPointsV.setText(joLoyProgInfoRP.getString("couponTierPts"));
					}
					
					// Any value other than "T" hides the whole tiering table.
					if (joLoyProgInfoRP.getString("tieringAllowed").equals("T")) {
						tvTieringInfo12.setText(joLoyProgInfoRP.getString("level2TierName"));
						tvTieringInfo13.setText(joLoyProgInfoRP.getString("level3TierName"));
						tvTieringInfo22.setText(joLoyProgInfoRP.getString("level2UpgPoints"));
						tvTieringInfo23.setText(joLoyProgInfoRP.getString("level3UpgPoints"));
						tvTieringInfo32.setText(joLoyProgInfoRP.getString("level2RnwPoints"));
						tvTieringInfo33.setText(joLoyProgInfoRP.getString("level3RnwPoints"));
						tvTieringInfo42.setText(joLoyProgInfoRP.getString("level2UpgActNumber"));
						tvTieringInfo43.setText(joLoyProgInfoRP.getString("level3UpgActNumber"));
						tvTieringInfo52.setText(joLoyProgInfoRP.getString("level2RnwActNumber"));
						tvTieringInfo53.setText(joLoyProgInfoRP.getString("level3RnwActNumber"));
					} else {
						tlTieringInfo.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			tvProgNameIT.setText(loyProgNameLPI);
			
			// Comparing from the literal side gives false rather than an exception when tieringLPI
			// stayed null.
			if ("T".equals(tieringLPI)) {
				try {
					tvTierLevelVIT.setText(sumInfoLPI.getJSONObject("sumInfo").getString("tierLevel"));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// Network I/O may not run on Android's main thread, so the logo is fetched here. The
			// bitmap is then set through post, which runs on the UI thread. A failed download
			// yields null, which clears the image.
			Thread tdimgDwnlLPI = new Thread(new Runnable() {
				public void run() {
					final Bitmap bitmap = getBitmapFromURL(compImageURLLPI);
					ivCompImageIT.post(new Runnable() {
						public void run() {
							ivCompImageIT.setImageBitmap(bitmap);
						}
					});
				}
			});
			tdimgDwnlLPI.start();
			
			// This local reopens the same LOYPROG_REFRESH file. commit writes synchronously, so
			// the next onActivityCreated sees "NO" and refills from joLoyProgInfoRP instead of
			// sending a request.
			SharedPreferences spRefreshLPI = getActivity().getSharedPreferences("LOYPROG_REFRESH", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = spRefreshLPI.edit();
			editor.putString("refreshInfoTab", "NO");
			editor.commit();
		}
	}
	
	/**
	 * doInBackground sends the request on a worker thread and returns the whole response.
	 * onPostExecute then fills the same views as the "NO" branch on the main thread.
	 */
	private class LoyProgInfoAT extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			JSONObject joLOYPROGINFO_RQ = new JSONObject(), joLOYPROGINFO_RP = new JSONObject();
			
			// The request carries only the message type and the company code from params[1].
			RequestMsg MsgLOYPROGINFO_RQ = new RequestMsg("LOYPROGINFO_RQ");
			MsgLOYPROGINFO_RQ.setCompanyCode(params[1]);
			
			joLOYPROGINFO_RQ = JSONUtil.requestMsgToJSON(MsgLOYPROGINFO_RQ);
			
			// The response object, which may be null, goes straight to onPostExecute.
			joLOYPROGINFO_RP = JSONUtil.POST(params[0], joLOYPROGINFO_RQ);
			
			return joLOYPROGINFO_RP;
		}
		
		@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			
			// A null response shows a short error toast and leaves every view unchanged.
			if (!(result == null)) {
				try {
					// The mapping matches the cached branch, but LOYPROGINFO_RP is looked up again
					// for each field. A response without that object throws on this first line and
					// fills nothing.
					tvContPersonV.setText(result.getJSONObject("LOYPROGINFO_RP").getString("contName"));
					tvPrtPhoneNumV.setText(result.getJSONObject("LOYPROGINFO_RP").getString("contTelephone"));
					tvPrtEmailV.setText(result.getJSONObject("LOYPROGINFO_RP").getString("contEmail"));
					tvPrtMailV.setText(result.getJSONObject("LOYPROGINFO_RP").getString("contAddress"));
					tvFBBonusV.setText(result.getJSONObject("LOYPROGINFO_RP").getString("fbbonPoints"));
					tvWelcomeBonV.setText(result.getJSONObject("LOYPROGINFO_RP").getString("welcomeBonPoints"));
					tvRefMemBonV.setText(result.getJSONObject("LOYPROGINFO_RP").getString("refmemBonPoints"));
					tvBDBonusV.setText(result.getJSONObject("LOYPROGINFO_RP").getString("birthdayVchDesc"));
					
					String accrualType = result.getJSONObject("LOYPROGINFO_RP").getString("accrualType");
					if (accrualType.equals("PP")) {
						tvAwardPointsV.setText(result.getJSONObject("LOYPROGINFO_RP").getString("awardPointsMul"));
						tvTierPointsV.setText(result.getJSONObject("LOYPROGINFO_RP").getString("tierPointsMul"));
					} else if (accrualType.equals("CP")) {
						tvAwardPointsT.setText("Kupon ödül baz puanı:");
						tvTierPointsT.setText("Kupon statü puanı:");
						tvAwardPointsV.setText(result.getJSONObject("LOYPROGINFO_RP").getString("couponAwardPts"));
						tvTierPointsV.setText(result.getJSONObject("LOYPROGINFO_RP").getString("couponTierPts"));
					}
					
					if (result.getJSONObject("LOYPROGINFO_RP").getString("tieringAllowed").equals("T")) {
						tvTieringInfo12.setText(result.getJSONObject("LOYPROGINFO_RP").getString("level2TierName"));
						tvTieringInfo13.setText(result.getJSONObject("LOYPROGINFO_RP").getString("level3TierName"));
						tvTieringInfo22.setText(result.getJSONObject("LOYPROGINFO_RP").getString("level2UpgPoints"));
						tvTieringInfo23.setText(result.getJSONObject("LOYPROGINFO_RP").getString("level3UpgPoints"));
						tvTieringInfo32.setText(result.getJSONObject("LOYPROGINFO_RP").getString("level2RnwPoints"));
						tvTieringInfo33.setText(result.getJSONObject("LOYPROGINFO_RP").getString("level3RnwPoints"));
						tvTieringInfo42.setText(result.getJSONObject("LOYPROGINFO_RP").getString("level2UpgActNumber"));
						tvTieringInfo43.setText(result.getJSONObject("LOYPROGINFO_RP").getString("level3UpgActNumber"));
						tvTieringInfo52.setText(result.getJSONObject("LOYPROGINFO_RP").getString("level2RnwActNumber"));
						tvTieringInfo53.setText(result.getJSONObject("LOYPROGINFO_RP").getString("level3RnwActNumber"));
					} else {
						tlTieringInfo.setVisibility(View.GONE);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				Toast.makeText(getActivity().getBaseContext(), "Beklenmeyen bir sunucu hatası oluştu. Lütfen tekrar deneyin.", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * Opens a connection, decodes the stream into a bitmap, then closes the stream and
	 * disconnects. Any IOException returns null. BitmapFactory.decodeStream also returns null when
	 * the bytes are not a decodable image. It blocks on network I/O, so callers must run it off
	 * the main thread.
	 */
	static Bitmap getBitmapFromURL(String src) {		
		try {
			URL url = new URL(src);
	    	HttpURLConnection connection = (HttpURLConnection) url.openConnection();
	    	connection.setDoInput(true);
	    	connection.connect();
	    	InputStream input = connection.getInputStream();
	    	Bitmap bitmap = BitmapFactory.decodeStream(input);
	    	input.close();
	    	connection.disconnect();
	    	return bitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
    }
}
