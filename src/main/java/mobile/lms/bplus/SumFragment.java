/*
 * Builds a loyalty summary tab from a JSON summary cached in the "LOYPROG_REFRESH" preferences,
 * fetching a fresh copy from the server first when both refresh flags say "YES". onCreate takes
 * the member id from the host activity's intent. onActivityCreated then reads the connection link,
 * optionally runs SumInfoSFAT and waits for it, stores and parses the result, and builds the
 * sub-menu grid from the visibility flags. It then clears the refresh flag, fills the text views
 * and loads the company logo on a background thread. Tapping a grid cell or the promo button
 * starts another screen, passing fields the parsing step filled in.
 */
package mobile.lms.bplus;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;

import mobile.lms.bplus.istclub.R;

import org.json.JSONException;
import org.json.JSONObject;

public class SumFragment extends Fragment implements View.OnClickListener {

    /**
     * String fields filled from the parsed summary; the *MenuFlag values are compared with "T" to
     * decide which grid entries and tier data appear.
     */
    String sfMemberRegId, compImageUrl, strProgName, strTierLevelV, awdPtsBalance, compCode, pointsConvMenuFlag,
    consActMenuFlag,couponMenuFlag,facebookBonusFlag, strSumTabInfo,tieringMenuFlag, sumFragInfo, conLinkST;
    TextView tvProgName, tvTierLevelT, tvTierLevelV, awardPointsT, awardPointsV, tierPointsT, tierPointsV, tierPointsC,
    awardPtsSncEnrV, awardPtsSncEnrC, awardPtsSncEnrT, awardPointsC, tvGridItemText;
    ImageButton btnOdulPromo;
    ImageView ivCompImage, ivGridItemImage;
    public Bitmap compImage;
    GridView gvSubMenus;
    JSONObject sumInfoRP = new JSONObject();
    SumInfoGridAdapter suminfoGA;
    /**
     * Passed to SumInfoGridAdapter by reference, so the adapter reads this same list.
     */
    ArrayList<GridItem> sumInfoGridArr = new ArrayList<GridItem>();

    // Fragment lifecycle events onCreate, onCreateView, onActivityCreated
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Null if the host intent has no "strMemberRegId" extra; the value is forwarded unchanged
        // to the request and to every started screen.
        sfMemberRegId = getActivity().getIntent().getStringExtra("strMemberRegId");
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.sum_tab, container, false);
        return rootView;
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Get sub menu icons locally
        Bitmap tieringIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.tiering);
        Bitmap memberIDicon = BitmapFactory.decodeResource(this.getResources(), R.drawable.uyekimligi);
        Bitmap actCpnIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.aktivitekuponu);
        Bitmap pointsExpIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.pointsexpiry);
        Bitmap trfPtsIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.transferpoints);
        Bitmap insQRActIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.qr_icon);

        // getView() only returns the layout after onCreateView has run, which is why these lookups
        // sit here rather than in onCreate.
        tvProgName = (TextView) getView().findViewById(R.id.tvProgName);
        tvTierLevelV = (TextView) getView().findViewById(R.id.tvTierLevelV);
        awardPointsV = (TextView) getView().findViewById(R.id.awardPointsV);
        awardPtsSncEnrV = (TextView) getView().findViewById(R.id.awardPtsSncEnrV);
        tierPointsV = (TextView) getView().findViewById(R.id.tierPointsV);
        tvGridItemText = (TextView) getView().findViewById(R.id.tvGridItemText);
        btnOdulPromo = (ImageButton) getView().findViewById(R.id.btnOdulPromo);
        btnOdulPromo.setOnClickListener(this);
        gvSubMenus = (GridView) getView().findViewById(R.id.gvSubMenus);
        ivCompImage = (ImageView) getView().findViewById(R.id.ivCompImage);
        ivGridItemImage = (ImageView) getView().findViewById(R.id.ivGridItemImage);

        // Get conLink locally
        SharedPreferences spConLinkRP = getActivity().getSharedPreferences(
                "CONNECTION_LINK", Context.MODE_PRIVATE);
        // Falls back to "99" when no link is stored, and that string is then handed to the task as
        // its URL.
        conLinkST = spConLinkRP.getString("conLink", "99");

        // Check if shared preference has refresh data
        SharedPreferences spRefreshSFG = getActivity().getSharedPreferences(
                "LOYPROG_REFRESH", Context.MODE_PRIVATE);

        // The cached summary JSON; with no cache the default "99" is not a JSON object, so parsing
        // below fails and every field stays null.
        sumFragInfo = spRefreshSFG.getString("sumFragInfo", "99");

        if(spRefreshSFG.contains("refreshSumTab") && spRefreshSFG.contains("newCpnEntered") && spRefreshSFG.getString("refreshSumTab", "99").equals("YES")
                && spRefreshSFG.getString("newCpnEntered", "99").equals("YES")){
        	// Call AsyncTask to fetch the summary info to be written on sumFragInfo
        	SumInfoSFAT sumTabAT = new SumInfoSFAT();
        	// execute() runs onPreExecute on this thread, showing the progress dialog before the
        	// request starts.
        	sumTabAT.execute(conLinkST);
        	try {
        		// get() waits for doInBackground to finish, so the parsing below sees the fresh
        		// response. If the call fails or the response has no SUMTAB_RP object, sumFragInfo
        		// keeps its cached value.
        		sumFragInfo = sumTabAT.get().getJSONObject("SUMTAB_RP").toString();
        	} catch (JSONException e) {
        		e.printStackTrace();
        	} catch (InterruptedException e) {
        		e.printStackTrace();
        	} catch (ExecutionException e) {
        		e.printStackTrace();
        	}

        	// Refresh sharedPreference data
        	SharedPreferences spRefreshSFNew = getActivity().getSharedPreferences(
        			"LOYPROG_REFRESH", Context.MODE_PRIVATE);
        	SharedPreferences.Editor editor = spRefreshSFNew.edit();
        	// Stores the new summary, or the unchanged cached one after a failure. Resetting
        	// newCpnEntered to "NO" means the next refresh reuses this cache unless the flag is
        	// set to "YES" again.
        	editor.putString("sumFragInfo", sumFragInfo);
        	editor.putString("newCpnEntered", "NO");
        	editor.commit();
        }

        // Read sumFragInfo
        try {
        	// new JSONObject throws before assigning, so on bad input sumInfoRP keeps its previous
        	// value.
        	sumInfoRP = new JSONObject(sumFragInfo);

        	compImageUrl = sumInfoRP.getJSONObject("sumInfo").getString("companyLargeLogo");

        	// The first missing key throws and skips the remaining flag reads, leaving those flags
        	// null on a first run, which hides their menu entries.
        	tieringMenuFlag = sumInfoRP.getJSONObject("visibility").getString("tieringMenu");
        	pointsConvMenuFlag = sumInfoRP.getJSONObject("visibility").getString("pointsConvMenu");
        	consActMenuFlag = sumInfoRP.getJSONObject("visibility").getString("consActMenu");
        	couponMenuFlag = sumInfoRP.getJSONObject("visibility").getString("couponMenu");
        	facebookBonusFlag = sumInfoRP.getJSONObject("visibility").getString("facebookBonus");

        } catch (JSONException e1) {
        	e1.printStackTrace();
        }

        // Dynamically fill Sub Menus according to the visibility flags
		if (spRefreshSFG.contains("refreshSumTab")) {
            if (spRefreshSFG.getString("refreshSumTab", "30").equals("YES")) {
                // Clearing first keeps repeated calls on the same fragment from adding duplicate
                // cells. The three fixed entries always come first, then tiering, coupon and
                // transfer. Example: flags T, F, T give MEMID, INSQRACT, PTSEXP, TIERING, PTSTRF.
                sumInfoGridArr.clear();
                sumInfoGridArr.add(new GridItem(memberIDicon, "üye kimliği", "MEMID"));
                sumInfoGridArr.add(new GridItem(insQRActIcon, "aktivite girişi", "INSQRACT"));
                sumInfoGridArr.add(new GridItem(pointsExpIcon, "ödül puanı geçerlilik bilg.", "PTSEXP"));
                // Calling equals on the literal keeps a null flag from throwing; null simply
                // counts as hidden.
                if ("T".equals(tieringMenuFlag)) {
                    sumInfoGridArr.add(new GridItem(tieringIcon, "üyelik seviye bilgisi", "TIERING"));
                }
                if ("T".equals(couponMenuFlag)) {
                    sumInfoGridArr.add(new GridItem(actCpnIcon, "aktivite kupon girişi", "ACTCPN"));
                }
                if ("T".equals(pointsConvMenuFlag)) {
                    sumInfoGridArr.add(new GridItem(trfPtsIcon, "puan transferi", "PTSTRF"));
                }
                suminfoGA = new SumInfoGridAdapter(SumFragment.this, sumInfoGridArr);
                gvSubMenus.setAdapter(suminfoGA);
            } else if (spRefreshSFG.getString("refreshSumTab", "30").equals("NO")) {
            gvSubMenus.setAdapter(suminfoGA);
            }
		}
        // Clear Refresh flag
        SharedPreferences spRefresh = getActivity().getSharedPreferences(
                "LOYPROG_REFRESH", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spRefresh.edit();
        // Written only after both checks above, so they still see the "YES" the caller set; later
        // calls take the "NO" path until it is set again.
        editor.putString("refreshSumTab", "NO");
        editor.commit();

        gvSubMenus.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View v, int position,
                    long arg3) {

                /* Capture the grid item data and construct intent data
                 * Capture gridItem name string
                 */
                TextView tvGridName = (TextView) v.findViewById(R.id.tvGridItemName);
                // The adapter fills tvGridItemName from GridItem.getName(), so its text is the
                // code the switch below matches.
                String gridName = tvGridName.getText().toString();

                // Codes without a case, such as "PTSTRF", fall to default and start nothing.
                switch (gridName) {
                case "MEMID":
                    Intent intMemberID = new Intent(SumFragment.this.getActivity(), MemberID.class);
                    // This screen gets the id under "memberRegId", while the other targets use
                    // "memberRegIdSF".
                    intMemberID.putExtra("memberRegId", sfMemberRegId);
                    // MemberID hands the e-mail on to the activation screen, where "NA" means unknown
                    intMemberID.putExtra("memberEmail", getActivity().getSharedPreferences("LOGIN_RP", Context.MODE_PRIVATE).getString("memMail", "NA"));
                    intMemberID.putExtra("compImageUrldSF", compImageUrl);
                    // strProgName and strTierLevelV are assigned later in onActivityCreated, but
                    // they are read only when the user taps, after that method has finished.
                    intMemberID.putExtra("strLoyProgName", strProgName);
                    intMemberID.putExtra("strTierLevel", strTierLevelV);
                    getActivity().startActivity(intMemberID);
                    break;
                case "TIERING":
                    Intent intTiering = new Intent(SumFragment.this.getActivity(), TieringInfo.class);
                    intTiering.putExtra("memberRegIdSF", sfMemberRegId);
                    intTiering.putExtra("compImageUrldSF", compImageUrl);
                    intTiering.putExtra("strLoyProgName", strProgName);
                    intTiering.putExtra("strTierLevel", strTierLevelV);
                    getActivity().startActivity(intTiering);
                    break;
                case "PTSEXP":
                    Intent intPtsExp = new Intent(SumFragment.this.getActivity(), PointsExpiry.class);
                    intPtsExp.putExtra("memberRegIdSF", sfMemberRegId);
                    intPtsExp.putExtra("compImageUrldSF", compImageUrl);
                    intPtsExp.putExtra("strLoyProgName", strProgName);
                    intPtsExp.putExtra("strTierLevel", strTierLevelV);
                    getActivity().startActivity(intPtsExp);
                    break;
                case "ACTCPN":
                    Intent intActCpn = new Intent(SumFragment.this.getActivity(), ActivityCoupon.class);
                    intActCpn.putExtra("memberRegIdSF", sfMemberRegId);
                    intActCpn.putExtra("compImageUrldSF", compImageUrl);
                    intActCpn.putExtra("strLoyProgName", strProgName);
                    intActCpn.putExtra("strTierLevel", strTierLevelV);
                    // Only the coupon screen also receives the company code.
                    intActCpn.putExtra("companyCodeSF", compCode);
                    getActivity().startActivity(intActCpn);
                    break;
                case "INSQRACT":
                    Intent intQRAct = new Intent(SumFragment.this.getActivity(), InsertQRAct.class);
                    intQRAct.putExtra("memberRegIdSF", sfMemberRegId);
                    intQRAct.putExtra("compImageUrldSF", compImageUrl);
                    intQRAct.putExtra("strLoyProgName", strProgName);
                    intQRAct.putExtra("strTierLevel", strTierLevelV);
                    getActivity().startActivity(intQRAct);
                    break;
                default:
                    break;
                }
            }
        });

        // Fill Summary Info according to data read from sumInfoRP
        try {

        	// A missing key ends this block early. If "companyCode" is absent, strProgName and the
        	// text views stay unset.
        	awdPtsBalance = sumInfoRP.getJSONObject("sumInfo").getString("awardPtsBln");
        	compCode = sumInfoRP.getJSONObject("sumInfo").getString("companyCode");
        	strProgName = sumInfoRP.getJSONObject("sumInfo").getString("loyProgName");
			tvProgName.setText(strProgName);
			awardPointsV.setText(awdPtsBalance);
        	awardPtsSncEnrV.setText(sumInfoRP.getJSONObject("sumInfo").getString("pointsSinceEnrl"));

        } catch (JSONException e) {
        	e.printStackTrace();
        }

        if ("T".equals(tieringMenuFlag)) {
        	try {

        		// Tier level and status points are read only when tiering is visible.
        		strTierLevelV = sumInfoRP.getJSONObject("sumInfo").getString("tierLevel");
        		tvTierLevelV.setText(strTierLevelV);
        		tierPointsV.setText(sumInfoRP.getJSONObject("sumInfo").getString("statusPoints"));

        	} catch (JSONException e) {
        		e.printStackTrace();
        	}
        } else {
        	// Gives the started screens a placeholder tier level instead of null.
        	strTierLevelV = "-";
        }
        // Set Company large logo retrieved from server
        new Thread(new Runnable() {
            public void run() {
                final Bitmap bitmap = getBitmapFromURL(compImageUrl);
                // post() moves setImageBitmap back to the UI thread; a null bitmap leaves the view
                // empty.
                ivCompImage.post(new Runnable() {
                    //setting bitmap to a imageview
                    public void run() {
                        ivCompImage.setImageBitmap(bitmap);
                    }
                });
            }

        }).start();
    }

    /**
     * Returns the decoded image, or null on any I/O failure.
     */
    static Bitmap getBitmapFromURL(String src) {
        Bitmap myBitmap = null;
        try {

            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection)url.openConnection();
            connection.setDoInput(true);
            connection.connect();

            InputStream input = connection.getInputStream();
            // decodeStream returns null when the response body is not a decodable image.
            myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }


    // Encode Bitmap as a Base64 string
    public static String encodeTobase64(Bitmap image) {
        Bitmap hdrImage = image;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the output.
        hdrImage.compress(Bitmap.CompressFormat.PNG, 100, baos);

        byte[] b = baos.toByteArray();
        // Base64.DEFAULT inserts line breaks into the encoded text.
        String imageEncoded = Base64.encodeToString(b,Base64.DEFAULT);

        Log.d("Image Log:", imageEncoded);
        return imageEncoded;
    }

	@Override
	public void onClick(View v) {
		// btnOdulPromo is the only view registered with this listener.
		switch (v.getId()) {
		case R.id.btnOdulPromo:{
			Intent intRedmList = new Intent(SumFragment.this.getActivity(), RedemptionList.class);
            intRedmList.putExtra("memberRegIdSF", sfMemberRegId);
            intRedmList.putExtra("compImageUrldSF", compImageUrl);
            intRedmList.putExtra("strLoyProgName", strProgName);
            intRedmList.putExtra("strTierLevel", strTierLevelV);
            // Unlike the grid targets, the redemption list also receives the award point balance
            // and the company code.
            intRedmList.putExtra("awdPtsBlnSF", awdPtsBalance);
            intRedmList.putExtra("companyCodeSF", compCode);
            getActivity().startActivity(intRedmList);
			
			}
			break;
		}
		
	}

    /* AsyncTask class to get SUMTAB_RQ-RP from server
     */
    private class SumInfoSFAT extends AsyncTask<String, Void, JSONObject> {

        /**
         * Built with the activity's context when the task is constructed, so the task must be
         * created while the fragment is attached.
         */
        private ProgressDialog dialog = new ProgressDialog(SumFragment.this.getActivity());

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the UI thread, before doInBackground starts.
            this.dialog.setMessage("Lütfen bekleyin...");
            this.dialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... urls) {
            JSONObject joSUMTAB_RQSF = new JSONObject();
            JSONObject joSUMTAB_RPSF = new JSONObject();

            // A "SUMTAB_RQ" request carrying only the member id, converted to JSON by JSONUtil.
            RequestMsg MsgSUMTAB_RQSF = new RequestMsg("SUMTAB_RQ");
            MsgSUMTAB_RQSF.setLocalMemberId(sfMemberRegId);
            joSUMTAB_RQSF = JSONUtil.requestMsgToJSON(MsgSUMTAB_RQSF);

            joSUMTAB_RPSF = JSONUtil.POST(urls[0], joSUMTAB_RQSF);

            return joSUMTAB_RPSF;
        }

        @Override
        protected void onPostExecute(JSONObject joSUMTAB_RPSF) {
            super.onPostExecute(joSUMTAB_RPSF);

            // Runs on the UI thread once the response is back, closing the dialog opened in
            // onPreExecute.
            this.dialog.dismiss();
        }

    }

}
