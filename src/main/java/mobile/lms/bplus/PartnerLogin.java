/*
 * Logs a merchant in from a username and password form. onClick checks that neither field is blank
 * after trimming, then runs PrtLoginTask, which POSTs a PRTLOGIN_RQ to a fixed endpoint. If that
 * reply lacks process code "00", the task sends the same request to a second fixed endpoint. On
 * the first "00" it stores the endpoint that accepted the login, the code, the login info and the
 * entered credentials in three preference files, and onPostExecute opens PartnerMain. Any other
 * code is looked up in the ERROR_CODES preferences to choose the toast message.
 */
package mobile.lms.bplus;

import android.app.ProgressDialog;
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

public class PartnerLogin extends BaseActivity{
    EditText etUserNamePL, etPasswordPL;
    Button passRstBtnPL;
    ImageButton girisYapBtnPL;

    /**
     * These three handles are opened in onCreate and written by PrtLoginTask on its background
     * thread, so they are set before any task can start.
     */
    SharedPreferences spPrtSessionMng; // gelen session degeri olusturulacak
    SharedPreferences spPrtLoginRP; // kullanici bilgileri saklanir
    SharedPreferences spPrtConLink; // konektion linki bilgisini tutacak

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_partner_login);
        tvActBarTitle.setText("Merchant Login");

        etUserNamePL = (EditText) findViewById(R.id.etUserNamePL);
        etPasswordPL = (EditText) findViewById(R.id.etPasswordPL);
        passRstBtnPL = (Button) findViewById(R.id.passRstBtnPL);
        // Passing this as the listener means the activity, through BaseActivity or an ancestor,
        // implements View.OnClickListener, so every click lands in onClick below.
        passRstBtnPL.setOnClickListener(this);
        girisYapBtnPL = (ImageButton) findViewById(R.id.girisYapBtnPL);
        girisYapBtnPL.setOnClickListener(this);

        spPrtSessionMng = getSharedPreferences("PARTNER_SESSION", MODE_PRIVATE);
        spPrtConLink = getSharedPreferences("PARTNER_CONLINK", MODE_PRIVATE);
        spPrtLoginRP = getSharedPreferences("PRTLOGIN_RP", MODE_PRIVATE);
    }

    public void onClick (View v) {

        switch (v.getId()) {
            case R.id.girisYapBtnPL:
                // A field that is empty or whitespace-only gives a toast and sends no request.
                if (!validate()) {
                    Toast.makeText(getBaseContext(), "Lütfen bir değer girin", Toast.LENGTH_LONG).show();
                } else {

                    PrtLoginTask prtLoginTask = new PrtLoginTask();
                    // The arguments are positional: endpoint, username, password. The raw,
                    // untrimmed text is sent even though validate trims.
                    prtLoginTask.execute("https://webservices.example/istclub_index_ws.php", etUserNamePL.getText().toString(), etPasswordPL.getText().toString());
                }
                break;
            case R.id.passRstBtnPL:
                // intent to send the client type parameter to resetPass page.
                Intent intResetPassPL = new Intent (this,ResetPassword.class);
                intResetPassPL.putExtra("clientType", "partner");
                startActivity(intResetPassPL);
                break;
            case R.id.ivGeriBtn:
                Intent intMainMenuPLG = new Intent (this,MainActivity.class);
                // REORDER_TO_FRONT brings an existing MainActivity instance forward instead of
                // stacking a new one. finish() then removes the login screen.
                intMainMenuPLG.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                startActivity(intMainMenuPLG);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Returns true only when both trimmed fields are non-empty; for example, a username of "  "
     * counts as empty.
     */
    private boolean validate() {
        if (etUserNamePL.getText().toString().trim().equals("") || etPasswordPL.getText().toString().trim().equals("")) {
            return false;
        } else {
            return true;
        }
    }

    private class PrtLoginTask extends AsyncTask <String, Void, JSONObject>{
        private ProgressDialog dialog = new ProgressDialog(PartnerLogin.this);

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Lütfen bekleyin...");
            dialog.show();
        }

        @Override
        protected JSONObject doInBackground(String... rqParamVal) {
            // Both codes start as "". If a reply cannot be parsed, its code stays "", which fails
            // the "00" checks below.
            String processCodePRD = "", processCodeTST = "", loginInfo = "";

            JSONObject joPRTLOGIN_RP = new JSONObject(); // prod login response
            JSONObject joPRTLOGIN_RPTST = new JSONObject(); // test login response

            RequestMsg rqMessage = new RequestMsg("PRTLOGIN_RQ");
            rqMessage.setMemberUName(rqParamVal[1]);
            rqMessage.setMemberPass(rqParamVal[2]);

            JSONObject joPRTLOGIN_RQ = JSONUtil.requestMsgToJSON(rqMessage); // RQ message
            joPRTLOGIN_RP = JSONUtil.POST(rqParamVal[0], joPRTLOGIN_RQ); // RP response

            try {
                // If PRTLOGIN_RP or processCode is missing, processCodePRD stays "" and the
                // request goes on to the second endpoint.
                processCodePRD = joPRTLOGIN_RP.getJSONObject("PRTLOGIN_RP").getString("processCode");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (processCodePRD.equals("00")) {
                try {
                    loginInfo = joPRTLOGIN_RP.getJSONObject("PRTLOGIN_RP").getJSONObject("prtLoginInfo").toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // gerekli alanlari kayit edecegim SharedPerefence satirlari asagida
                SharedPreferences.Editor editorPCL = spPrtConLink.edit();
                // Records which endpoint accepted the login, under the key "prtConLink".
                editorPCL.putString("prtConLink", "https://webservices.example/istclub_index_ws.php");
                editorPCL.commit();

                SharedPreferences.Editor editorPSM = spPrtSessionMng.edit();
                // "prtLoginRP" stores the success code "00" itself.
                editorPSM.putString("prtLoginRP", processCodePRD);
                editorPSM.commit();

                SharedPreferences.Editor editorPLRP = spPrtLoginRP.edit();
                editorPLRP.putString("prtLoginInfo", loginInfo);
                // The username and password are stored exactly as entered, alongside the login
                // info as a JSON string.
                editorPLRP.putString("prtUserN", rqParamVal[1]);
                editorPLRP.putString("prtUserP", rqParamVal[2]);
                editorPLRP.commit();
            }

            else { // eger loginerror donerse test ortamina bir bakalim.

                // Sends the same request body to the second endpoint. Its response is returned
                // only when it carries "00"; otherwise the first endpoint's response is returned
                // below.
                joPRTLOGIN_RPTST = JSONUtil.POST("https://203.0.113.36:8090/istclub_index_ws.php", joPRTLOGIN_RQ);

                try {
                    processCodeTST = joPRTLOGIN_RPTST.getJSONObject("PRTLOGIN_RP").getString("processCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (processCodeTST.equals("00")) { // eger test ortaminda login olunuyorsa...

                    try {
                        loginInfo = joPRTLOGIN_RPTST.getJSONObject("PRTLOGIN_RP").getJSONObject("prtLoginInfo").toString();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    SharedPreferences.Editor editorPCL = spPrtConLink.edit();
                    editorPCL.putString("prtConLink", "https://203.0.113.36:8090/istclub_index_ws.php"); // test
                    editorPCL.commit();

                    SharedPreferences.Editor editorPSM = spPrtSessionMng.edit();
                    editorPSM.putString("prtLoginRP", processCodeTST);
                    editorPSM.commit();

                    SharedPreferences.Editor editorPLRP = spPrtLoginRP.edit();
                    editorPLRP.putString("prtLoginInfo", loginInfo);
                    editorPLRP.putString("prtUserN", rqParamVal[1]);
                    editorPLRP.putString("prtUserP", rqParamVal[2]);
                    editorPLRP.commit();

                    return joPRTLOGIN_RPTST;
                }
            }

            // Reached when the first endpoint succeeds and also when both endpoints fail, so
            // onPostExecute sees the first endpoint's code in either case.
            return joPRTLOGIN_RP;
        }

        @Override
        protected void onPostExecute (JSONObject jsonResult) {

            dialog.dismiss();

            String processCode = "";

            try {
                // The code is parsed again from whichever response doInBackground returned.
                processCode = jsonResult.getJSONObject("PRTLOGIN_RP").getString("processCode");
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if(processCode.equals("00")) {
                Intent intPrtMain = new Intent(PartnerLogin.this, PartnerMain.class);
                startActivity(intPrtMain);
                finish();

            } else {
                SharedPreferences spErrorCodes = getSharedPreferences("ERROR_CODES", MODE_PRIVATE);
                // ERROR_CODES is keyed by process code. An unmapped code, including "" after a
                // parse failure, falls back to the default message given here.
                String errorMessagePLG = spErrorCodes.getString(processCode, "Bilinmeyen bir hata oluştu. Lütfen daha sonra tekrar deneyin.");
                Toast.makeText(getBaseContext(), errorMessagePLG, Toast.LENGTH_LONG).show();

            }
        }

    }

}
