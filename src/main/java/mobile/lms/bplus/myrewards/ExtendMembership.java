/*
 * Lets a member whose status is NW or CA buy or claim an activation period. Picking a period in a
 * dialog fetches a price quote from the web service. The submit button then either saves a free or
 * room-charged activation directly or hands the quote to PaymentActivity. The quote fetched at
 * selection is kept in orderData and read again on submit, and productCode and promoCode are fixed
 * at that moment too. Both web calls are AsyncTask subclasses that post a RequestMsg through
 * JSONUtil, and the quote call is awaited with get() so its reply can be used straight away. The
 * reply's processCode picks the path, and other codes are shown as messages looked up in the
 * ERROR_CODES preferences.
 */
package mobile.lms.bplus.myrewards;

import android.app.Activity;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import mobile.lms.bplus.BaseActivity;
import mobile.lms.bplus.JSONUtil;
import mobile.lms.bplus.RequestMsg;
import mobile.lms.bplus.adapter.ComponentAdapter;
import mobile.lms.bplus.istclub.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for online activation; BaseActivity supplies the action bar title view and the shared
 * click handling that onClick extends.
 */
public class ExtendMembership extends BaseActivity {
    private EditText etEmailEM, etPromoCodeEM, etRoomNumber;
    private Button btExtendPeriod;
    private TextView tvExtendAmount, tvActivation;
    private ImageButton btExtendMem;
    private ImageView ivFreeActivation;
    /**
     * Labels for the period dialog. Index 0 is a placeholder, and the other three are matched by
     * exact text in the item-click switch, so renaming a label means changing that switch as well.
     */
    private List<String> alFeeList = new ArrayList<String>();
    /**
     * "NA" for productCode means no period is chosen and "0" for promoCode means no promotion;
     * both are replaced when a period is picked.
     */
    private String productCode, promoCode;
    private Bitmap feeIcon;
    /**
     * Holds the ORDERDATA_RP part of the latest quote. It stays empty until a period is picked, so
     * reading processCode from it fails and leaves "", which ends in the "email does not exist"
     * toast.
     */
    private JSONObject orderData = new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extend_membership);

        // Defaults sent when the member has not picked a period or typed a promotion code.
        promoCode = "0"; productCode = "NA";

        // The caller passes the member status and email; "NA" as the email means none is known.
        String status = getIntent().getStringExtra("status");
        final String memberEmail = getIntent().getStringExtra("memberEmail");

        // Only the NW and CA statuses may use this screen; any other status closes it at once,
        // before any view is bound.
        if (!status.equals("NW") && !status.equals("CA"))
            finish();
        else {
            etEmailEM = (EditText) findViewById(R.id.etEmailEM);
            etPromoCodeEM = (EditText) findViewById(R.id.etPromoCodeEM);
            etRoomNumber = (EditText) findViewById(R.id.etRoomNumber);

            btExtendPeriod = (Button) findViewById(R.id.btExtendPeriod);
            // The activity is itself the listener, so both buttons reach onClick and are told
            // apart by view id.
            btExtendPeriod.setOnClickListener(this);
            tvExtendAmount = (TextView) findViewById(R.id.tvExtendAmount);

            btExtendMem = (ImageButton) findViewById(R.id.btExtendMem);
            btExtendMem.setOnClickListener(this);

            ivFreeActivation = (ImageView) findViewById(R.id.ivFreeActivation);
            tvActivation = (TextView) findViewById(R.id.tvActivation);


            InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);

            // Decoded once here and reused as the header image each time the period dialog opens.
            feeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.sand_glass_icon);

            tvActBarTitle.setText("Online Activation");

            // The first entry matches the placeholder text that the item-click handler treats as
            // "no period chosen".
            alFeeList.add("Select Activation Period");
            alFeeList.add("1 Week Subscription");
            alFeeList.add("2 Weeks Subscription");
            alFeeList.add("1 Month Subscription");

            // With a known email the field is prefilled, so focus and the keyboard move straight
            // to the promotion code.
            if (!memberEmail.equals("NA")) {
                etEmailEM.setText(memberEmail);
                etPromoCodeEM.requestFocus();
                imm.showSoftInput(etPromoCodeEM, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }

    /**
     * Handles the back button, the submit button and the period picker, after BaseActivity has
     * seen the click.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.ivGeriBtn:
                finish();
                break;
            case R.id.btExtendMem:
                // Checks run in order and only the first failure is shown. Both placeholder labels
                // count as no period chosen. The room field holds "NA" for periods not charged to
                // a room, so it passes the empty check.
                if (!validate(etEmailEM))
                    Toast.makeText(getBaseContext(), "Registered Email field can not be empty", Toast.LENGTH_LONG).show();
                else if (!isValidEmail(etEmailEM.getText().toString()))
                    Toast.makeText(getBaseContext(), "Please enter a valid e-mail", Toast.LENGTH_LONG).show();
                else if (btExtendPeriod.getText().toString().trim().equals("Select Duration")
                        || btExtendPeriod.getText().toString().trim().equals("Select Activation Period"))
                    Toast.makeText(getBaseContext(), "Please select a subscription period", Toast.LENGTH_LONG).show();
                else if (!validate(etRoomNumber))
                    Toast.makeText(getBaseContext(), "Room number field can not be empty", Toast.LENGTH_LONG).show();
                else {
                    // Blank defaults mean any key missing from the quote leaves "" rather than
                    // null in the values sent on.
                    String processCode = "",
                            merchantCode = "", currCode = "", amount = "",
                            orderId = "", productName = "",
                            memberEmail = "", orderType = "";

                    try {
                        processCode = orderData.getString("processCode");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // 00, 32, 33 and 34 all count as a usable quote; 32 to 34 were already shown
                    // as messages when the period was picked.
                    if (processCode.equals("00") || processCode.equals("32") || processCode.equals("33") || processCode.equals("34")) {
                        try {
                            merchantCode = orderData.getString("merchantCode");
                            currCode = orderData.getString("currCode");
                            amount = orderData.getString("amount");
                            orderId = orderData.getString("orderId");
                            productName = orderData.getString("productName");
                            memberEmail = orderData.getString("memberEmail");
                            orderType = orderData.getString("orderType");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // A zero amount or a room-charged (HTAC) order needs no card payment, so
                        // the activation is saved at once instead of going to PaymentActivity.
                        if (amount.equals("0") || orderType.equals("HTAC")) {
                            SharedPreferences spMemberInfoEM = getSharedPreferences("MINFO_RP", MODE_PRIVATE);
                            // If nothing is stored, "NA" is not valid JSON, so parsing fails and
                            // joMemberInfo stays empty, leaving name and country as "".
                            String memberInfo =  spMemberInfoEM.getString("strMemberInfo", "NA");

                            JSONObject joMemberInfo = new JSONObject();

                            try {
                                joMemberInfo = new JSONObject(memberInfo);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            String memberNameSurn = "",
                                   memberCountry = "";

                            try {
                                memberNameSurn = joMemberInfo.getString("memberNameSurn");
                                memberCountry = joMemberInfo.getString("memberCountry");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            SavePaymentEMAT savePaymentData = new SavePaymentEMAT();
                            // The array order must match the indexes read in
                            // SavePaymentEMAT.doInBackground: 0 endpoint, 1 currency, 2 amount, 3
                            // order id, 4 product name, 5 email, 6 transaction reference ("NA"
                            // because no payment took place), 7 promotion, 8 product, 9 name, 10
                            // country, 11 room number.
                            savePaymentData.execute(new String[]{"https://ws.example/istclub_index_ws.php", currCode, amount, orderId, productName,
                                                                 memberEmail, "NA", promoCode, productCode, memberNameSurn, memberCountry, etRoomNumber.getText().toString()});
                        }
                        else {
                            Toast.makeText(getBaseContext(), "You are being navigated to PayPal.", Toast.LENGTH_LONG).show();

                            // PaymentActivity gets the quote fields plus the productCode and
                            // promoCode chosen at selection. Calling finish afterwards removes
                            // this screen from the back stack.
                            Intent intPaymentAct = new Intent(this, PaymentActivity.class);
                            intPaymentAct.putExtra("merchantCode", merchantCode); intPaymentAct.putExtra("currCode", currCode);
                            intPaymentAct.putExtra("amount", amount); intPaymentAct.putExtra("orderId", orderId);
                            intPaymentAct.putExtra("productName", productName); intPaymentAct.putExtra("productCode", productCode);
                            intPaymentAct.putExtra("memberEmail", memberEmail); intPaymentAct.putExtra("promotionCode", promoCode);
                            startActivity(intPaymentAct);

                            finish();
                        }
                    }
                    else if (processCode.equals("05") || processCode.equals("31")) {
                        // For codes 05 and 31 the quote is requested again with the email now in
                        // the field, reusing the product and promotion codes stored at selection.
                        GetOrderDataAT orderData05AT = new GetOrderDataAT();
                        orderData05AT.execute(new String[]{"https://ws.example/istclub_index_ws.php", etEmailEM.getText().toString().trim(), productCode, promoCode});

                        try {
                            // get() waits for the task to finish. If the call or the parsing
                            // fails, orderData keeps its earlier quote and the code read below
                            // comes from that quote.
                            orderData = orderData05AT.get().getJSONObject("ORDERDATA_RP");
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        } catch (ExecutionException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        try {
                            processCode = orderData.getString("processCode");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        if (processCode.equals("00") || processCode.equals("32") || processCode.equals("33") || processCode.equals("34")) {
                            // A free or room-charged quote is saved directly, as on the first submit.
                            if (orderData.optString("amount").equals("0") || orderData.optString("orderType").equals("HTAC")) {
                                // A room-charged order asks for the room number that the earlier quote hid.
                                if (orderData.optString("orderType").equals("HTAC") && etRoomNumber.getText().toString().equals("NA")) {
                                    // Clearing the field makes the room check fail on the re-run
                                    // below, so the member sees the room-number toast and has to
                                    // type a room.
                                    etRoomNumber.setText("");
                                    etRoomNumber.setVisibility(View.VISIBLE);
                                }
                                // Runs the submit again with the refreshed orderData, whose
                                // processCode is now accepted, so the first branch saves the
                                // activation. For example, an HTAC quote with room "NA" is cleared
                                // here, and the re-run stops at "Room number field can not be
                                // empty".
                                onClick(v);
                                return;
                            }
                            // orderType is not needed here, because free and room-charged quotes
                            // have already returned above.
                            try {
                                merchantCode = orderData.getString("merchantCode");
                                currCode = orderData.getString("currCode");
                                amount = orderData.getString("amount");
                                orderId = orderData.getString("orderId");
                                productName = orderData.getString("productName");
                                memberEmail = orderData.getString("memberEmail");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                            Toast.makeText(getBaseContext(), "You are being navigated to PayPal.", Toast.LENGTH_LONG).show();

                            Intent intPaymentAct = new Intent(this, PaymentActivity.class);
                            intPaymentAct.putExtra("merchantCode", merchantCode); intPaymentAct.putExtra("currCode", currCode);
                            intPaymentAct.putExtra("amount", amount); intPaymentAct.putExtra("orderId", orderId);
                            intPaymentAct.putExtra("productName", productName); intPaymentAct.putExtra("productCode", productCode);
                            intPaymentAct.putExtra("memberEmail", memberEmail); intPaymentAct.putExtra("promotionCode", promoCode);
                            startActivity(intPaymentAct);

                            finish();
                        } else {
                            // ERROR_CODES maps each processCode to its message; codes without an
                            // entry get the generic text.
                            SharedPreferences spErrorCodesEM = getSharedPreferences("ERROR_CODES", MODE_PRIVATE);
                            String errorMessageEM = spErrorCodesEM.getString(processCode, "An unknown error has occured. Please try again later.");
                            Toast.makeText(getBaseContext(), errorMessageEM, Toast.LENGTH_LONG).show();
                        }
                    }
                    else
                        Toast.makeText(getBaseContext(), "Entered email does not exist in the system. Please enter your registeres email.", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.btExtendPeriod:
                // A new adapter and dialog are built on every click; the dialog is dismissed once
                // an item is chosen.
                ComponentAdapter aaExtendPeriod = new ComponentAdapter(this, R.layout.component, alFeeList);

                final Dialog ldFeeList = new Dialog(this);
                ldFeeList.requestWindowFeature(Window.FEATURE_NO_TITLE);
                ldFeeList.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                ldFeeList.setContentView(R.layout.list_dialog);

                ListView list = (ListView) ldFeeList.findViewById(R.id.component_list);
                list.setAdapter(aaExtendPeriod);

                ImageView ivFeeIcon = (ImageView) ldFeeList.findViewById(R.id.dialog_title_image);
                ivFeeIcon.setImageBitmap(feeIcon);

                TextView tvFeeTitle = (TextView) ldFeeList.findViewById(R.id.dialog_title);
                tvFeeTitle.setText("Activation Options");

                // Choosing an item sets the period label, refreshes the quote and switches the
                // fee, room and activation views to match it.
                list.setOnItemClickListener(
                        new AdapterView.OnItemClickListener() {
                            //on item selection in the fee list
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                String orderType = "";
                                String extensionFee = alFeeList.get(position);
                                // Looked up again by id, so it is the same button as
                                // btExtendPeriod, whose new text the next check reads.
                                Button btExtendPeriodCNG = (Button) findViewById(R.id.btExtendPeriod);

                                btExtendPeriodCNG.setText(extensionFee);

                                // Choosing the placeholder greys out the period and fee views and
                                // clears productCode, without fetching a quote.
                                if (btExtendPeriod.getText().toString().equals("Select Activation Period")) {
                                    btExtendPeriodCNG.setTextColor(Color.parseColor("#808080"));
                                    btExtendPeriodCNG.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropdown_arrow_off, 0);

                                    tvExtendAmount.setText("Activation Fee");
                                    tvExtendAmount.setTextColor(Color.parseColor("#808080"));
                                    tvExtendAmount.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.euro_off, 0);

                                    productCode = "NA";
                                }
                                else {
                                    btExtendPeriodCNG.setTextColor(Color.WHITE);
                                    btExtendPeriodCNG.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dropdown_arrow_on, 0);

                                    if (!(alFeeList.get(position).equals("Select Activation Period"))) {
                                        String processCode = "";

                                        // Maps the label to the product code sent to the service,
                                        // for example "2 Weeks Subscription" gives "2wfee". A
                                        // label not listed leaves productCode unchanged.
                                        switch (btExtendPeriod.getText().toString().trim()) {
                                            case "1 Week Subscription":
                                                productCode = "1wfee";
                                                break;
                                            case "2 Weeks Subscription":
                                                productCode = "2wfee";
                                                break;
                                            case "1 Month Subscription":
                                                productCode = "1mfee";
                                                break;
                                        }

                                        // The promotion code is read only here, so text typed
                                        // after picking a period is sent only once a period is
                                        // picked again.
                                        promoCode = etPromoCodeEM.getText().toString().trim();
                                        if (promoCode.equals("")) promoCode = "0";

                                        GetOrderDataAT orderDataAT = new GetOrderDataAT();
                                        // Arguments are endpoint, trimmed email, product code and
                                        // promotion code, in the order
                                        // GetOrderDataAT.doInBackground reads them.
                                        orderDataAT.execute(new String[]{"https://ws.example/istclub_index_ws.php", etEmailEM.getText().toString().trim(), productCode, promoCode});

                                        try {
                                            // get() waits for the quote. If it fails, orderType
                                            // stays "" and the non-room-charged layout below is
                                            // applied.
                                            orderData = orderDataAT.get().getJSONObject("ORDERDATA_RP");
                                            orderType = orderData.getString("orderType");
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        } catch (ExecutionException e) {
                                            e.printStackTrace();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        try {
                                            // The amount text is shown exactly as returned, and
                                            // the later check for "0" compares that exact text.
                                            tvExtendAmount.setText(orderData.getString("amount"));
                                            processCode = orderData.getString("processCode");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        tvExtendAmount.setTextColor(Color.WHITE);
                                        tvExtendAmount.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.euro_on, 0);

                                        if (tvExtendAmount.getText().toString().equals("0")) {
                                            ivFreeActivation.setVisibility(View.VISIBLE);
                                            tvActivation.setVisibility(View.VISIBLE);
                                        }
                                        else {
                                            ivFreeActivation.setVisibility(View.GONE);
                                            tvActivation.setVisibility(View.GONE);
                                        }

                                        // For a room-charged (HTAC) order the room field appears,
                                        // along with a note that the fee goes on the room.
                                        if (orderType.equals("HTAC")) {
                                            // The "NA" of a non-room-charged period is no room number.
                                            if (etRoomNumber.getText().toString().equals("NA")) etRoomNumber.setText("");
                                            etRoomNumber.setVisibility(View.VISIBLE);
                                            ivFreeActivation.setVisibility(View.VISIBLE);
                                            tvActivation.setVisibility(View.VISIBLE);
                                            tvActivation.setText("Activation fee will be charged to your room.");
                                        }
                                        else {
                                            etRoomNumber.setVisibility(View.GONE);
                                            // "NA" fills the hidden field so the non-empty room
                                            // check on submit passes; the HTAC branches clear it
                                            // again before asking for a room.
                                            etRoomNumber.setText("NA");
                                            ivFreeActivation.setVisibility(View.GONE);
                                            tvActivation.setVisibility(View.GONE);
                                        }

                                        // These codes only produce a message here; the quote is
                                        // kept, and submit still accepts them.
                                        if (processCode.equals("32") || processCode.equals("33") || processCode.equals("34")) {
                                            SharedPreferences spErrorCodesEM = getSharedPreferences("ERROR_CODES", MODE_PRIVATE);
                                            String errorMessageEM = spErrorCodesEM.getString(processCode, "An unknown error has occured. Please try again later.");
                                            Toast.makeText(getBaseContext(), errorMessageEM, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }

                                ldFeeList.dismiss();
                            }
                        }
                );

                ldFeeList.show();
        }
    }

    /**
     * Returns false for text that is empty after trimming; for example "  " fails and " 12 "
     * passes.
     */
    private boolean validate(EditText etView) {
        return !etView.getText().toString().trim().equals("");
    }

    /**
     * Returns false for null or empty text; otherwise the whole text must match Android's
     * Patterns.EMAIL_ADDRESS.
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (TextUtils.isEmpty(target)) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }

    /**
     * Fetches an ORDERDATA_RQ quote while a progress dialog is shown; callers read the reply
     * through get() rather than in onPostExecute.
     */
    private class GetOrderDataAT extends AsyncTask<String, Void, JSONObject> {
        private ProgressDialog dialog = new ProgressDialog(ExtendMembership.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            this.dialog.setMessage("Please wait...");
            this.dialog.show();
        }

        @Override
        protected JSONObject doInBackground(final String... args) {
            JSONObject joORDERDATA_RQ = new JSONObject();
            JSONObject joORDERDATA_RP = new JSONObject();

            //create ORDERDATA_RQ object
            RequestMsg MsgORDERDATA_RQ = new RequestMsg("ORDERDATA_RQ");

            MsgORDERDATA_RQ.setMemberEmail(args[1]);
            MsgORDERDATA_RQ.setProductCode(args[2]);
            MsgORDERDATA_RQ.setPromoCode(args[3]);

            //convert to JSON object
            joORDERDATA_RQ = JSONUtil.requestMsgToJSON(MsgORDERDATA_RQ);

            //post the request & get the JSON response
            joORDERDATA_RP = JSONUtil.POST(args[0], joORDERDATA_RQ);

            //return JSON object to onPostExecute method
            return joORDERDATA_RP;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // Only closes the dialog; the reply is used by whoever waits on get().
            this.dialog.dismiss();
        }
    }

    /**
     * Posts a SAVEPAYMENT_RQ to record a free or room-charged activation, then reacts to the reply
     * on the UI thread.
     */
    private class SavePaymentEMAT extends AsyncTask<String, Void, JSONObject> {
        private ProgressDialog dialog = new ProgressDialog(ExtendMembership.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            this.dialog.setMessage("Verifying the activation code...");
            this.dialog.show();
        }

        @Override
        protected JSONObject doInBackground(final String... args) {
            JSONObject joSAVEPAYMENT_RQ = new JSONObject();
            JSONObject joSAVEPAYMENT_RP = new JSONObject();

            //create SAVEPAYMENT_RQ object
            RequestMsg msgSAVEPAYMENT_RQ = new RequestMsg("SAVEPAYMENT_RQ");

            msgSAVEPAYMENT_RQ.setCurrCode(args[1]);
            msgSAVEPAYMENT_RQ.setAmount(args[2]);
            msgSAVEPAYMENT_RQ.setOrderId(args[3]);
            msgSAVEPAYMENT_RQ.setProductName(args[4]);
            msgSAVEPAYMENT_RQ.setMemberEmail(args[5]);
            msgSAVEPAYMENT_RQ.setTransactionReference(args[6]);
            msgSAVEPAYMENT_RQ.setPromoCode(args[7]);
            msgSAVEPAYMENT_RQ.setProductCode(args[8]);
            msgSAVEPAYMENT_RQ.setMemberNameSurn(args[9]);
            msgSAVEPAYMENT_RQ.setMemberCountry(args[10]);
            msgSAVEPAYMENT_RQ.setRoomNumber(args[11]);

            //convert to JSON object
            joSAVEPAYMENT_RQ = JSONUtil.requestMsgToJSON(msgSAVEPAYMENT_RQ);

            //post the request & get the JSON response
            joSAVEPAYMENT_RP = JSONUtil.POST(args[0], joSAVEPAYMENT_RQ);

            //return JSON object to onPostExecute method
            return joSAVEPAYMENT_RP;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);

            String processCode = "";

            this.dialog.dismiss();

            // no response means the request failed
            if (result != null)
            {
                try {
                    // If the reply has no SAVEPAYMENT_RP or processCode, processCode stays "" and
                    // nothing below runs.
                    processCode = result.getJSONObject("SAVEPAYMENT_RP").getString("processCode");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Only "00" marks the card active and closes the screen; any other code leaves the
                // screen open without a message.
                if (processCode.equals("00")) {
                    SharedPreferences spLoginRPEM = getSharedPreferences("LOGIN_RP", MODE_PRIVATE);
                    SharedPreferences.Editor editor = spLoginRPEM.edit();
                    // Stores the active card state in LOGIN_RP; commit writes it synchronously,
                    // before finish is called.
                    editor.putString("memberCard" , "ACTIVE");
                    editor.commit();

                    Toast.makeText(getBaseContext(), "Activation is successful!", Toast.LENGTH_LONG).show();
                    finish();
                }
            }
            else
                Toast.makeText(getBaseContext(), "An unknown error has occured. Please try again later.", Toast.LENGTH_LONG).show();
        }
    }
}
