/*
 * Shows the signed-in member's card. onCreate runs GetMemberCardAT to POST a GETMEMCARD_RQ to the
 * endpoint stored under "conLink" in the CONNECTION_LINK preferences, blocks on its result with
 * get(), and fills the status, date and QR-code views from the returned GETMEMCARD_RP object. An
 * INACTIVE status opens a dialog whose Free Trial button runs StartFreeTrialAT; that task POSTs
 * FREETRIAL_RQ and, on process code "00", records "ACTIVE" under "memberCard" in LOGIN_RP and
 * updates the views. An EXPIRED status routes to ExtendMembership instead. The card id read in
 * onCreate is shared through the memberCardID field with the free-trial request and the QR
 * encoder.
 */
package mobile.lms.bplus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import mobile.lms.bplus.istclub.R;
import mobile.lms.bplus.myrewards.ExtendMembership;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberID extends BaseActivity {
    /**
     * memberCardID starts as "" so the QR encode and setText at the end of onCreate still get a
     * non-null string when the card lookup fails. starDate is a field because
     * StartFreeTrialAT.onPostExecute reuses it after a successful trial.
     */
    private String conLinkMID, localmemberID, memberCardID = "", starDate, memberEmail;
    private ImageView ivQrCode;
    private TextView tvMemberID, tvStatus, tvStartDateV, tvEndDateV;
    private AlertDialog alertDialog;
    /**
     * Opaque ARGB colour ints (alpha 0xFF) painted per QR module: set bits become BLACK and clear
     * bits become WHITE.
     */
    private static final int WHITE = 0xFFFFFFFF;
    private static final int BLACK = 0xFF000000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_id);

        // The "" defaults keep the status comparisons below away from null when parsing fails.
        // With status "" neither dialog branch runs and the else branch shows whatever dates were
        // parsed.
        String status = "", endDate = "";

        JSONObject joMemberCard = new JSONObject();

        Intent intMemberId = getIntent();
        // memberRegId is sent as the member id in both requests; memberEmail is only forwarded to
        // ExtendMembership.
        localmemberID = intMemberId.getStringExtra("memberRegId");
        memberEmail = intMemberId.getStringExtra("memberEmail");

        ivQrCode = (ImageView) findViewById(R.id.ivQrCode);
        tvMemberID = (TextView) findViewById(R.id.tvMemberID);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        tvStartDateV = (TextView) findViewById(R.id.tvStartDateV);
        tvEndDateV = (TextView) findViewById(R.id.tvEndDateV);

        SharedPreferences spConLinkMID = getSharedPreferences("CONNECTION_LINK", MODE_PRIVATE);
        // "NA" is the fallback when no link has been stored, and it is passed unchanged as the URL
        // argument to both request tasks.
        conLinkMID = spConLinkMID.getString("conLink", "NA");

        MemberID.GetMemberCardAT getMemberCard = new MemberID.GetMemberCardAT();
        // The arguments are positional and match doInBackground's reqParams: index 0 is the
        // endpoint and index 1 the member id.
        getMemberCard.execute(conLinkMID, localmemberID);
        try {
            // get() holds onCreate until doInBackground returns, so the fields below are set
            // before any view text is. The four values come from the same GETMEMCARD_RP object,
            // and the first failing read stops the rest, leaving them at their defaults.
            joMemberCard = getMemberCard.get();
            memberCardID = joMemberCard.getJSONObject("GETMEMCARD_RP").getString("memberCardId");
            status = joMemberCard.getJSONObject("GETMEMCARD_RP").getString("statusDefinition");
            starDate = joMemberCard.getJSONObject("GETMEMCARD_RP").getString("startDate");
            endDate = joMemberCard.getJSONObject("GETMEMCARD_RP").getString("endDate");
        } catch (JSONException e) {
            e.printStackTrace();
            Toast.makeText(getBaseContext(), "An unknown error has occured. Please try again later.", Toast.LENGTH_LONG).show();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }

        tvActBarTitle.setText("Member Card");

        tvStatus.setText(status);

        // Shows both dates as "-" and persists the status under "memberCard" in LOGIN_RP. It then
        // offers a free trial or a return to Profile.
        if (status.equals("INACTIVE")) { // eger inactive gelirse free trial yada not now gore alertDialog
            tvStartDateV.setText("-");
            tvEndDateV.setText("-");

            SharedPreferences spLoginRPMID = getSharedPreferences("LOGIN_RP", MODE_PRIVATE);
            SharedPreferences.Editor editor = spLoginRPMID.edit();

            editor.putString("memberCard", status);
            // commit() writes synchronously, so the status is stored before the dialog is shown.
            editor.commit();

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MemberID.this);

            // set title
            alertDialogBuilder.setTitle("Activation Required");

            // set dialog message
            alertDialogBuilder
                .setMessage("In order to have a member card, you need to activate your account. You can start your free trial period now!")
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        // Acting only on an uncancelled ACTION_UP of the back key means one press
                        // closes the dialog and the activity once, rather than on both the down
                        // and up events. Returning false leaves the event to the dialog's default
                        // handling.
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            if ((event.getAction() == KeyEvent.ACTION_UP)
                                && !event.isCanceled()) {
                                dialog.cancel();
                                MemberID.this.finish();
                            }
                        }

                        return false;
                    }
                })

                .setPositiveButton("Free Trial",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        MemberID.StartFreeTrialAT startFreeTrial = new MemberID.StartFreeTrialAT();
                        // Passes the card id read in onCreate. This handler does not wait: the
                        // task shows its own progress dialog and reports its own result.
                        startFreeTrial.execute(conLinkMID, localmemberID, memberCardID);
                    }
                })

                .setNegativeButton("Not Now",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        // Profile is started explicitly and this activity is finished, so MemberID
                        // does not stay on the back stack.
                        Intent intProfile = new Intent(MemberID.this, Profile.class);
                        startActivity(intProfile);
                        MemberID.this.finish();
                    }
                });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();

        } else if (status.equals("EXPIRED")) { // expired ise
            // Stores the status in the same way as the INACTIVE branch. Here, though, both the
            // Activate button and the back key open ExtendMembership with status "NW" and the
            // member's e-mail.
            tvStartDateV.setText("-");
            tvEndDateV.setText("-");

            SharedPreferences spLoginRPMID = getSharedPreferences("LOGIN_RP", MODE_PRIVATE);
            SharedPreferences.Editor editor = spLoginRPMID.edit();

            editor.putString("memberCard", status);
            editor.commit();

            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(MemberID.this);

            // set title
            alertDialogBuilder.setTitle("Activation Required");

            // set dialog message
            alertDialogBuilder
                .setMessage("Your member card has expired. Please reactivate your card in order to continue using Istanbul Card.")
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            // back button opens the reactivation page
                            if ((event.getAction() == KeyEvent.ACTION_UP) && !event.isCanceled()) {
                                dialog.cancel();
                                Intent intExtMem = new Intent(MemberID.this, ExtendMembership.class);
                                intExtMem.putExtra("status", "NW"); // status parametresi gonderildi.
                                intExtMem.putExtra("memberEmail", memberEmail);
                                startActivity(intExtMem);
                                MemberID.this.finish();
                            }
                        }

                        return false;
                    }
                })
                .setPositiveButton("Activate",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                        Intent intExtMem = new Intent(MemberID.this, ExtendMembership.class);
                        intExtMem.putExtra("status", "NW"); // status parametresi gonderildi.
                        intExtMem.putExtra("memberEmail", memberEmail);
                        startActivity(intExtMem);
                        MemberID.this.finish();

                    }
                });

            // This assigns the alertDialog field, whereas the INACTIVE branch declares a local
            // variable of the same name.
            alertDialog = alertDialogBuilder.create();
            alertDialog.setCancelable(true);
            alertDialog.show();

        } else {
            // Any other status, for example ACTIVE, shows the start and end dates returned by the
            // server.
            tvStartDateV.setText(starDate);
            tvEndDateV.setText(endDate);
        }

        // card numarasindan QR code uretir
        com.google.zxing.qrcode.QRCodeWriter writer = new QRCodeWriter();
        // The QR code is built for every status, including INACTIVE and EXPIRED, from the card id
        // at a requested size of 256 by 256.
        BitMatrix matrix = null;

        try {
            matrix = writer.encode(memberCardID, BarcodeFormat.QR_CODE, 256, 256);
        } catch (com.google.zxing.WriterException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        // If encoding threw, matrix stays null and the image view keeps its layout content. The
        // card id text is still set.
        if (matrix != null) ivQrCode.setImageBitmap(toBitmap(matrix));
        tvMemberID.setText(memberCardID);
    }

    /**
     * Only the back arrow ivGeriBtn is handled: it opens Profile and finishes this activity. Other
     * view ids fall through to the default case and nothing happens.
     */
    public void onClick (View v) {
        switch (v.getId()) {
            case R.id.ivGeriBtn:
                Intent intProfile = new Intent(MemberID.this, Profile.class);
                startActivity(intProfile);
                MemberID.this.finish();
                break;

            default:
                break;
        }
    }

    // handles 'back' button click
    @Override
    public void onBackPressed() {
        // The superclass handling runs first. Profile is then started explicitly and this activity
        // finished, so the back key leads to Profile.
        super.onBackPressed();
        Intent intProfile = new Intent(MemberID.this, Profile.class);
        startActivity(intProfile);
        MemberID.this.finish();
    }


    /**
     * Shows a progress dialog on the UI thread, builds and POSTs GETMEMCARD_RQ off it, and returns
     * the raw response. onCreate reads that response through get().
     */
    private class GetMemberCardAT extends AsyncTask<String, Void, JSONObject> {
        JSONObject joMemberCard = new JSONObject();
        /**
         * The dialog is built with the activity as context when the task is constructed, so the
         * task has to be created from a live activity on the UI thread.
         */
        private ProgressDialog dialog = new ProgressDialog(MemberID.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Please wait...");
            dialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... reqParams) {

            RequestMsg msgGETMEMCARD_RQ = new RequestMsg("GETMEMCARD_RQ");
            msgGETMEMCARD_RQ.setMemberId(reqParams[1]);

            JSONObject joGETMEMCARD_RQ = JSONUtil.requestMsgToJSON(msgGETMEMCARD_RQ);
            // JSONUtil.POST's result is returned as is. A null result is reported only by the
            // toast in onPostExecute.
            joMemberCard = JSONUtil.POST(reqParams[0], joGETMEMCARD_RQ);

            return joMemberCard;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            dialog.dismiss();

            if (result == null) {
                Toast.makeText(getBaseContext(), "An unknown error has occured. Please try again later.", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * reqParams are positional: endpoint, local member id, then member card id.
     */
    private class StartFreeTrialAT extends AsyncTask<String, Void, JSONObject> {
        private ProgressDialog dialog = new ProgressDialog(MemberID.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Please wait...");
            dialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... reqParams) {
            JSONObject joFREETRIAL_RP = new JSONObject();
            // processCode stays "" when the response is null or lacks the key, so the preference
            // update below happens only on an explicit "00".
            String processCode = "";

            RequestMsg msgFREETRIAL_RQ = new RequestMsg("FREETRIAL_RQ");
            msgFREETRIAL_RQ.setLocalMemberId(reqParams[1]);
            msgFREETRIAL_RQ.setMemberCardID(reqParams[2]);

            JSONObject joFREETRIAL_RQ = JSONUtil.requestMsgToJSON(msgFREETRIAL_RQ);
            joFREETRIAL_RP = JSONUtil.POST(reqParams[0], joFREETRIAL_RQ);

            try {
                // a failed request yields null, which onPostExecute reports
                if (joFREETRIAL_RP != null) {
                    processCode = joFREETRIAL_RP.getJSONObject("FREETRIAL_RP").getString("processCode");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(processCode.equals("00")) {
                SharedPreferences spLoginRPEM = getSharedPreferences("LOGIN_RP", MODE_PRIVATE);
                SharedPreferences.Editor editor = spLoginRPEM.edit();

                // Overwrites the INACTIVE value that onCreate stored under "memberCard" in
                // LOGIN_RP.
                editor.putString("memberCard", "ACTIVE");
                editor.commit();
            }

            return joFREETRIAL_RP;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);

            // The process code is parsed again here because the local value from doInBackground is
            // not carried over. endDate is taken from the trial response.
            String processCode = "";
            String endDate = "";

            dialog.dismiss();

            if (result != null) {
                try {
                    processCode = result.getJSONObject("FREETRIAL_RP").getString("processCode");
                    endDate = result.getJSONObject("FREETRIAL_RP").getString("endDate");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // On success the start date shown is starDate from the earlier card lookup, and
                // the end date is the one from the trial response.
                if(processCode.equals("00")) {
                    tvStatus.setText("ACTIVE");
                    tvStartDateV.setText(starDate);
                    tvEndDateV.setText(endDate);
                }
            } else {
                // Only a null response produces a message. A non-null response with any other code
                // leaves the views unchanged.
                Toast.makeText(getBaseContext(), "An unknown error has occured. Please try again later.", Toast.LENGTH_LONG).show();
            }

        }
    }


    /**
     * Opens an HTTP connection to src and decodes the body into a Bitmap. An IOException,
     * including a MalformedURLException from the URL constructor, yields null. decodeStream can
     * also return null for data it cannot decode.
     */
    static Bitmap getBitmapFromURL(String src) {
        try {
            java.net.URL url = new java.net.URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null for null contents or when MultiFormatWriter rejects the format with
     * IllegalArgumentException. Otherwise it flattens the matrix into an ARGB pixel array.
     */
    Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int img_width, int img_height) throws com.google.zxing.WriterException {
        String contentsToEncode = contents;
        if (contentsToEncode == null) {
            return null;
        }
        Map<EncodeHintType, Object> hints = null;
        // The CHARACTER_SET hint is added only when a character lies above 0xFF. "AB" gets no hint
        // and the writer's default applies; "Ğ" (U+011E) gets "UTF-8".
        String encoding = guessAppropriateEncoding(contentsToEncode);
        if (encoding != null) {
            hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, encoding);
        }
        MultiFormatWriter writer = new MultiFormatWriter();
        BitMatrix result;
        try {
            result = writer.encode(contentsToEncode, format, img_width, img_height, hints);
        } catch (IllegalArgumentException iae) {
            // Unsupported format
            return null;
        }
        int width = result.getWidth();
        int height = result.getHeight();
        int[] pixels = new int[width * height];
        for (int y = 0; y < height; y++) {
            // Pixels are stored row-major, so (x, y) sits at y*width + x. For example, width 256
            // with x=3, y=2 gives index 515. setPixels with stride width reads the array back in
            // the same layout.
            int offset = y * width;
            for (int x = 0; x < width; x++) {
                pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Scans until it finds a character that cannot be held in one byte (above 0xFF) and returns
     * "UTF-8" at the first one. An empty or all-low sequence returns null.
     */
    private static String guessAppropriateEncoding(CharSequence contents) {
        for (int i = 0; i < contents.length(); i++) {
            if (contents.charAt(i) > 0xFF) {
                return "UTF-8";
            }
        }
        return null;
    }

    /**
     * Used by onCreate to turn the QR matrix into an image. It sets each pixel individually in an
     * RGB_565 bitmap, where BLACK and WHITE still map to pure black and pure white. The bitmap has
     * the matrix's own dimensions.
     */
    public static Bitmap toBitmap(BitMatrix matrix){
        int height = matrix.getHeight();
        int width = matrix.getWidth();
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        for (int x = 0; x < width; x++){
            for (int y = 0; y < height; y++){
                bmp.setPixel(x, y, matrix.get(x,y) ? BLACK : WHITE);

            }
        }
        return bmp;
    }
}
