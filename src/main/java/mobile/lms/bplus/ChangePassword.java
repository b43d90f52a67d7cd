/*
 * Lets a member or a partner user change their password. onCreate reads clientType from the intent
 * and, by that type, loads the id and the server address from different preference files. A
 * confirm tap checks that all fields are filled and that the two new entries match. It then runs
 * ChangePassAT with the address, type, old and new passwords and the id. The task builds a
 * CHANGEPASS_RQ or CHNGPRTPASS_RQ message, posts it, and reads processCode from the matching reply
 * object. "00" shows a success dialog that closes the screen; other codes are turned into text
 * through ERROR_CODES.
 */
package mobile.lms.bplus;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import mobile.lms.bplus.istclub.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends BaseActivity {

    private String partnerUserCode, conLinkCP, clientType, globalMemberId;
    private EditText etOldPass, etNewPass, etNewPassRpt;
    private ImageButton ibOnaylaBtnCP;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        // Starting these at "" keeps the later equals check and the execute arguments from holding
        // null when the matching preference branch did not run.
        partnerUserCode = "";
        clientType = "";
        globalMemberId = "";

        Intent intentCPP = getIntent();
        clientType = intentCPP.getStringExtra("clientType");
        etOldPass = (EditText)findViewById(R.id.etOldPass);
        etNewPass = (EditText)findViewById(R.id.etNewPass);
        etNewPassRpt = (EditText)findViewById(R.id.etNewPassRpt);
        ibOnaylaBtnCP = (ImageButton)findViewById(R.id.ibOnaylaBtnCP);
        ibOnaylaBtnCP.setOnClickListener(this);
        tvActBarTitle.setText("Change Password");

        // A switch on a String throws NullPointerException when the value is null, so the intent
        // must carry clientType. Any value other than "member" or "partner" leaves conLinkCP null,
        // and onClick then sends nothing.
        switch (clientType) {
            case "member":
                SharedPreferences spLOGIN_RP = getSharedPreferences("LOGIN_RP", MODE_PRIVATE);
                globalMemberId = spLOGIN_RP.getString("strMemberId","NA");
                // Drops the last character of the stored id, so "12345X" becomes "12345". A
                // missing id gives the default "NA" and so "N". A one-character id gives "", which
                // onClick refuses to send. An empty stored string makes substring throw
                // StringIndexOutOfBoundsException.
                globalMemberId = globalMemberId.substring(0, globalMemberId.length() - 1);
                SharedPreferences spCONNECTION_LINK = getSharedPreferences("CONNECTION_LINK", MODE_PRIVATE);
                conLinkCP = spCONNECTION_LINK.getString("conLink", "NA");
                break;
            case "partner":
                SharedPreferences spPRTLOGIN_RP = getSharedPreferences("PRTLOGIN_RP", MODE_PRIVATE);
                partnerUserCode = spPRTLOGIN_RP.getString("prtUserN", "NA");
                SharedPreferences spPARTNER_CON = getSharedPreferences("PARTNER_CONLINK", MODE_PRIVATE);
                conLinkCP = spPARTNER_CON.getString("prtConLink", "NA");
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivGeriBtn:
                finish();
                break;
            case R.id.ibOnaylaBtnCP:
                // validate trims each field, so fields holding only spaces count as empty.
                if(!validate())
                    Toast.makeText(getBaseContext(), "Please fill all fields.", Toast.LENGTH_LONG).show();
                else {
                    String newPassCP = etNewPass.getText().toString();
                    String newPassRptCP = etNewPassRpt.getText().toString();
                    // The match check uses the untrimmed text, so "abc " and "abc" are rejected as
                    // different.
                    if (newPassCP.equals(newPassRptCP) == false) {
                        Toast.makeText(getBaseContext(), "Passwords do not match.", Toast.LENGTH_LONG).show();
                    }
                    else {
                        if (clientType.equals("partner")) {
                            ChangePassAT changePassP = new ChangePassAT();
                            // The argument order is fixed by doInBackground: address, client type,
                            // old password, new password, then the partner username or member id.
                            changePassP.execute(conLinkCP, clientType, etOldPass.getText().toString(), etNewPass.getText().toString(), partnerUserCode);
                        }
                        else if (clientType.equals("member") && globalMemberId.equals("") == false) {
                            ChangePassAT changePassM = new ChangePassAT();
                            changePassM.execute(conLinkCP, clientType, etOldPass.getText().toString(), etNewPass.getText().toString(), globalMemberId);
                        }
                    }
                }
                break;
        }
    }

    private boolean validate(){
        if( etOldPass.getText().toString().trim().equals("") ||
                etNewPass.getText().toString().trim().equals("") ||
                etNewPassRpt.getText().toString().trim().equals(""))
            return false;
        else
            return true;
    }

    private class ChangePassAT extends AsyncTask<String, Void, JSONObject> {

        private ProgressDialog dialog = new ProgressDialog(ChangePassword.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog.setMessage("Please wait...");
            dialog.show();
        }

        /**
         * Builds the request for the type in params[1]. For any other type nothing is posted, and
         * the empty JSONObject is returned, which onPostExecute reads as a reply with no
         * processCode.
         */
        protected JSONObject doInBackground(String... params) {
            JSONObject joResultCP = new JSONObject();
            switch (params[1]) {
                case "member":
                    JSONObject joCHANGEPASS_RQ = new JSONObject();
                    RequestMsg MsgCHANGEPASS_RQ = new RequestMsg("CHANGEPASS_RQ");
                    MsgCHANGEPASS_RQ.setOldPass(params[2]);
                    MsgCHANGEPASS_RQ.setMemberPass(params[3]);
                    MsgCHANGEPASS_RQ.setGlobalMemberId(params[4]);
                    joCHANGEPASS_RQ = JSONUtil.requestMsgToJSON(MsgCHANGEPASS_RQ);
                    joResultCP = JSONUtil.POST(params[0], joCHANGEPASS_RQ);
                    break;
                case "partner":
                    JSONObject joCHNGPRTPASS_RQ = new JSONObject();
                    RequestMsg MsgCHNGPRTPASS_RQ = new RequestMsg("CHNGPRTPASS_RQ");
                    MsgCHNGPRTPASS_RQ.setOldPass(params[2]);
                    MsgCHNGPRTPASS_RQ.setMemberPass(params[3]);
                    MsgCHNGPRTPASS_RQ.setPartnerUsername(params[4]);
                    joCHNGPRTPASS_RQ = JSONUtil.requestMsgToJSON(MsgCHNGPRTPASS_RQ);
                    joResultCP = JSONUtil.POST(params[0], joCHNGPRTPASS_RQ);
                    break;
            }
            return joResultCP;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            String processCode = "";
            dialog.dismiss();

            if (result != null) {
                // The reply wrapper is chosen by the clientType field, which matches params[1]
                // because onClick passes it. A missing wrapper or processCode leaves processCode
                // as "", so the lookup falls back to the default message.
                switch (clientType) {
                    case "member":
                        try {
                            processCode = result.getJSONObject("CHANGEPASS_RP").getString("processCode");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                    case "partner":
                        try {
                            processCode = result.getJSONObject("CHNGPRTPASS_RP").getString("processCode");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        break;
                }
                if (processCode.equals("00")) {
                    AlertDialog.Builder alertDialogBuilderCP = new AlertDialog.Builder(ChangePassword.this);
                    alertDialogBuilderCP.setTitle("Success");
                    // The dialog cannot be dismissed with back or an outside tap, so the screen
                    // closes only through Okay.
                    alertDialogBuilderCP.setMessage("Your password has been changed successfully.")
                            .setCancelable(false)
                            .setPositiveButton("Okay", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    finish();
                                }
                            });
                    AlertDialog alertDialogCP = alertDialogBuilderCP.create();
                    alertDialogCP.show();
                }
                else {
                    SharedPreferences spERROR_CODES = getSharedPreferences("ERROR_CODES", MODE_PRIVATE);
                    // ERROR_CODES maps each process code to a message; a code with no entry shows
                    // the generic text.
                    String errorMessageCP = spERROR_CODES.getString(processCode, "An unnown error occured. Please try again later.");
                    Toast.makeText(getBaseContext(), errorMessageCP, Toast.LENGTH_LONG).show();
                }
            }
            else {
                Toast.makeText(getBaseContext(), "An unnown error occured. Please try again later.", Toast.LENGTH_SHORT).show();
            }
        }

    }

}
