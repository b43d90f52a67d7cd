/*
 * Shows the refund breakdown for cancelling one voucher and, once confirmed, sends the cancel
 * request to the server. onCreate takes the member, voucher, program and image details and a JSON
 * refund summary from the launching intent, fills the labels, and reads the server address from
 * the CONNECTION_LINK preferences. onStart then loads the company image on a worker thread.
 * Tapping confirm runs CancelVchoAT, which posts a CANCVCH_RQ message to that address. A process
 * code of "00" sets the LOYPROG_REFRESH flag and returns to LoyProgAcc; any other code is shown as
 * a toast.
 */
package mobile.lms.bplus;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import mobile.lms.bplus.istclub.R;

import org.json.JSONException;
import org.json.JSONObject;

public class CancelVoucher extends BaseActivity {

    /**
     * These fields are set once in onCreate and read later by the image thread and the background
     * task; the refund values stay strings for display.
     */
    private String resRFNDINFO_RP, memberID, voucherId, compImgUrlVch, conLinkCVch,
            loyProgName, tierLevel, expiredPoints, refundFee, redepositedPoints;
    private Integer intTotalRdmPts;
    TextView tvProgNameCVCH, tvTierLevelVCVCH, tvRedeemedPtsV, tvRdmFeeV, tvExpiredPtsV, tvTotalRfndPtsV;
    ImageView ivCompImageCVCH;
    ImageButton ibConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_voucher);
        Intent intCancelVch = getIntent();
        memberID = intCancelVch.getStringExtra("strMemberRegId");
        voucherId = intCancelVch.getStringExtra("strVoucherId");
        compImgUrlVch = intCancelVch.getStringExtra("compImageUrlVch");
        loyProgName = intCancelVch.getStringExtra("strLoyProgName");
        tierLevel = intCancelVch.getStringExtra("strTierLevel");
        resRFNDINFO_RP = intCancelVch.getStringExtra("strRFNDINFO_RP");
        // The three getString calls run in order, so a missing key stops the rest: without an
        // expiredPoints key, none of the three is set. The JSONException is only printed, and the
        // null check below then closes the screen.
        try {
            JSONObject joRFNDINFO_RP = new JSONObject(resRFNDINFO_RP);
            expiredPoints = joRFNDINFO_RP.getString("expiredPoints");
            refundFee = joRFNDINFO_RP.getString("refundFee");
            redepositedPoints = joRFNDINFO_RP.getString("redepositedPoints");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Without the three values there is no refund to show: the screen closes with an error.
        if (redepositedPoints == null || refundFee == null || expiredPoints == null) {
            Toast.makeText(getBaseContext(), "An unknown error has occured. Please try again later.", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        // All three values must be integer strings. Example: 100 redeposited + 10 fee + 5 expired
        // gives 115.
        intTotalRdmPts = (Integer.parseInt(redepositedPoints)) + (Integer.parseInt(refundFee)) + (Integer.parseInt(expiredPoints));
        tvProgNameCVCH = (TextView)findViewById(R.id.tvProgNameCVCH);
        tvTierLevelVCVCH  = (TextView)findViewById(R.id.tvTierLevelVCVCH);
        tvRedeemedPtsV  = (TextView)findViewById(R.id.tvRedeemedPtsV);
        tvRdmFeeV = (TextView)findViewById(R.id.tvRdmFeeV);
        tvExpiredPtsV  = (TextView)findViewById(R.id.tvExpiredPtsV);
        tvTotalRfndPtsV  = (TextView)findViewById(R.id.tvTotalRfndPtsV);
        ibConfirm = (ImageButton)findViewById(R.id.ibConfirm);
        ibConfirm.setOnClickListener(this);
        ivCompImageCVCH = (ImageView)findViewById(R.id.ivCompImageCVCH);
        ivCompImageCVCH.setOnClickListener(this);

        tvProgNameCVCH.setText(loyProgName);
        tvTierLevelVCVCH.setText(tierLevel);
        // The redeemed label gets the computed sum, while the total refund label gets
        // redepositedPoints alone; with 100, 10 and 5 the first shows 115 and the last shows 100.
        tvRedeemedPtsV.setText(intTotalRdmPts.toString());
        tvRdmFeeV.setText(refundFee);
        tvExpiredPtsV.setText(expiredPoints);
        tvTotalRfndPtsV.setText(redepositedPoints);

        SharedPreferences spCONNECTION_LINK = getSharedPreferences("CONNECTION_LINK", MODE_PRIVATE);
        // When no conLink is stored, the address defaults to the string "30", which is still
        // passed as the POST target.
        conLinkCVch = spCONNECTION_LINK.getString("conLink", "30");
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The download runs off the main thread because Android does not allow network access
        // there. The bitmap is handed back through post, so only the UI thread touches the
        // ImageView. This runs on every onStart, so returning to the screen downloads the image
        // again.
        Thread tdimgDwnlVch = new Thread(new Runnable() {
            public void run() {
                final Bitmap bitmap = getBitmapFromURL(compImgUrlVch);
                ivCompImageCVCH.post(new Runnable() {
                    public void run(){
                        ivCompImageCVCH.setImageBitmap(bitmap);
                    }
                });
            }
        });
        tdimgDwnlVch.start();
    }

    /**
     * Returns null when the URL is malformed or the connection or read fails, since these all
     * throw IOException. BitmapFactory also returns null for data it cannot decode, and a null
     * bitmap leaves the ImageView empty.
     */
    static Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two cases act. A tap on the company image, which also uses this listener, falls
        // through with no action. Each confirm tap starts a new task.
        switch (v.getId()) {
            case R.id.ivGeriBtn:
                finish();
                break;
            case R.id.ibConfirm:
                CancelVchoAT cancelVch = new CancelVchoAT();
                cancelVch.execute(conLinkCVch);
                break;
        }
    }

    /**
     * Posts the cancel request for voucherId to the address given as the first execute argument;
     * onPostExecute treats a null reply as a server error.
     */
    private class CancelVchoAT extends AsyncTask<String, Void, JSONObject> {

        private ProgressDialog dialog = new ProgressDialog(CancelVoucher.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Lütfen bekleyin...");
            dialog.show();
        }

        protected JSONObject doInBackground(String... params) {
            JSONObject joCANCVCH_RP = new JSONObject();
            JSONObject joCANCVCH_RQ = new JSONObject();
            RequestMsg MsgCANCVCH_RQ = new RequestMsg("CANCVCH_RQ");
            MsgCANCVCH_RQ.setVoucherId(voucherId);
            joCANCVCH_RQ = JSONUtil.requestMsgToJSON(MsgCANCVCH_RQ);
            joCANCVCH_RP = JSONUtil.POST(params[0], joCANCVCH_RQ);
            return joCANCVCH_RP;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            String processCode = "";
            dialog.dismiss();
            if (result != null) {
                try {
                    // If the reply lacks CANCVCH_RP or processCode, processCode stays "". The else
                    // branch then looks up the key "" in ERROR_CODES, so the toast shows the
                    // default "99" unless that key is stored.
                    processCode = result.getJSONObject("CANCVCH_RP").getString("processCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (processCode.equals("00")) {
                    // commit writes the refresh flag synchronously, so it is stored before
                    // LoyProgAcc starts; CLEAR_TOP closes any screens above an existing LoyProgAcc
                    // in the task.
                    SharedPreferences spRefreshCVch = getSharedPreferences("LOYPROG_REFRESH", MODE_PRIVATE);
                    SharedPreferences.Editor editor = spRefreshCVch.edit();
                    editor.putString("newCpnEntered", "YES");
                    editor.commit();
                    Intent intActCpn = new Intent(CancelVoucher.this, LoyProgAcc.class);
                    intActCpn.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intActCpn.putExtra("strMemberRegId", memberID);
                    startActivity(intActCpn);
                    finish();
                }
                else {
                    SharedPreferences spERROR_CODES = getSharedPreferences("ERROR_CODES", MODE_PRIVATE);
                    String errorMessage = spERROR_CODES.getString(processCode, "99");
                    Toast.makeText(getBaseContext(), errorMessage, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(getBaseContext(), "Bilinmeyen bir sunucu hatası oluştu. Lütfen daha sonra tekrar deneyin.", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
