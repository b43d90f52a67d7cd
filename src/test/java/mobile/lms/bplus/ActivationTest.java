/*
 * Robolectric tests drive the membership activation screen, ExtendMembership, for a signed-in
 * member. activation() builds the screen and quote() types a promotion code and picks a
 * subscription period from the period dialog. Each test then presses the extend button and checks
 * the toast, the activity started next, or the request the server recorded. A new LoyaltyServer is
 * started before each test. Card state is read back by opening the member card through
 * MemberCardTest and reading its status text with AccountTest.
 */
package mobile.lms.bplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import mobile.lms.bplus.istclub.R;
import mobile.lms.bplus.myrewards.ExtendMembership;
import mobile.lms.bplus.myrewards.PaymentActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.LoyaltyServer;

@RunWith(AppTestRunner.class)
public class ActivationTest {

    /**
     * Assigned anew in setUp for every test; tests read the last SAVEPAYMENT_RQ body it received
     * to check what the app actually sent.
     */
    private LoyaltyServer server;

    @Before
    public void setUp() {
        // Runs before each test, so no test sees another test's server state or recorded requests.
        server = Stage.start();
    }

    /** The activation screen as MemberID opens it for a signed-in member. */
    private static ExtendMembership activation(String email, String password) {
        // The member signs in before the screen is built, and the intent carries status NW and the
        // member's e-mail. setup() takes the activity through create, start and resume before it
        // is returned.
        Stage.signIn(email, password);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExtendMembership.class)
                .putExtra("status", "NW").putExtra("memberEmail", email);
        return Robolectric.buildActivity(ExtendMembership.class, intent).setup().get();
    }

    /**
     * Types the code, opens the period dialog and taps every row whose item equals period. If no
     * row matches, nothing is tapped, and later checks on the amount or toast would fail.
     */
    private static void quote(ExtendMembership screen, String promoCode, String period) {
        Stage.type(screen, R.id.etPromoCodeEM, promoCode);
        Stage.click(screen, R.id.btExtendPeriod);
        // The dialog is taken as the latest one shown, so this lookup must follow the click that
        // opens it.
        ListView periods = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.component_list);
        for (int i = 0; i < periods.getCount(); i++) {
            if (periods.getAdapter().getItem(i).equals(period)) {
                Stage.tapRow(periods, i);
            }
        }
    }

    private static String text(ExtendMembership screen, int id) {
        return AccountTest.text(screen.getWindow().getDecorView(), id);
    }

    private static String cardStatus(String email, String password) {
        // Opens a new member card for the same account, so the status reflects what the server
        // holds after activation rather than anything kept on the activation screen.
        MemberID card = MemberCardTest.card(email, password);
        return AccountTest.text(card.getWindow().getDecorView(), R.id.tvStatus);
    }

    @Test
    public void roomChargedOrderIsSavedAndActivatesTheCard() {
        // With no promotion code, this member's quote is charged to the room: the room field
        // appears and an empty room number is refused. Only after a number is typed does the order
        // save, finish the screen and carry roomNumber in the request.
        ExtendMembership screen = activation("oya@example.com", "secret7");
        quote(screen, "", "1 Week Subscription");
        assertEquals("Activation fee will be charged to your room.", text(screen, R.id.tvActivation));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.etRoomNumber).getVisibility());
        Stage.click(screen, R.id.btExtendMem);
        assertEquals("Room number field can not be empty", Stage.toast());
        Stage.type(screen, R.id.etRoomNumber, "1204");
        Stage.click(screen, R.id.btExtendMem);
        assertEquals("Activation is successful!", Stage.toast());
        assertTrue(screen.isFinishing());
        // The JSON body is matched as a string, so the key and value must appear exactly as
        // written, with no spaces.
        assertTrue(server.lastRequest("SAVEPAYMENT_RQ").contains("\"roomNumber\":\"1204\""));
        assertEquals("ACTIVE", cardStatus("oya@example.com", "secret7"));
    }

    @Test
    public void freeQuoteIsSavedWithoutPayment() {
        // FREEWEEK on the week period brings the amount to 0, so the extend button saves the order
        // directly with no PayPal step.
        ExtendMembership screen = activation("mehmet@example.com", "secret2");
        quote(screen, "FREEWEEK", "1 Week Subscription");
        assertEquals("0", text(screen, R.id.tvExtendAmount));
        Stage.click(screen, R.id.btExtendMem);
        assertEquals("Activation is successful!", Stage.toast());
        assertEquals("ACTIVE", cardStatus("mehmet@example.com", "secret2"));
    }

    @Test
    public void freeOrRoomChargedFreshQuoteIsSavedWithoutPayment() {
        ExtendMembership screen = activation("mehmet@example.com", "secret2");
        // The quote is taken under an e-mail the server doesn't know and the real address is
        // restored before extending, so the extend step must quote again for the real member. This
        // test checks that the free case and the room-charged case both still save without
        // payment.
        Stage.type(screen, R.id.etEmailEM, "nobody@example.com");
        quote(screen, "FREEWEEK", "1 Week Subscription");
        Stage.type(screen, R.id.etEmailEM, "mehmet@example.com");
        Stage.click(screen, R.id.btExtendMem);
        assertEquals("Activation is successful!", Stage.toast());
        // the hotel guest is asked for the room the first quote hid
        screen = activation("oya@example.com", "secret7");
        Stage.type(screen, R.id.etEmailEM, "nobody@example.com");
        quote(screen, "", "1 Week Subscription");
        Stage.type(screen, R.id.etEmailEM, "oya@example.com");
        Stage.click(screen, R.id.btExtendMem);
        assertEquals("Room number field can not be empty", Stage.toast());
        Stage.type(screen, R.id.etRoomNumber, "1204");
        Stage.click(screen, R.id.btExtendMem);
        assertEquals("Activation is successful!", Stage.toast());
        assertTrue(server.lastRequest("SAVEPAYMENT_RQ").contains("\"roomNumber\":\"1204\""));
    }

    @Test
    public void paidOrderGoesToPayPal() {
        ExtendMembership screen = activation("ayse@example.com", "secret1");
        // HALFMONTH on the month period gives 15, which reaches PaymentActivity unchanged as the
        // amount extra, together with the merchant code.
        quote(screen, "HALFMONTH", "1 Month Subscription");
        assertEquals("15", text(screen, R.id.tvExtendAmount));
        Stage.click(screen, R.id.btExtendMem);
        assertEquals("You are being navigated to PayPal.", Stage.toast());
        PaymentActivity payPal = Stage.next(screen, PaymentActivity.class);
        assertEquals("15", payPal.getIntent().getStringExtra("amount"));
        assertEquals("ISTCLUB", payPal.getIntent().getStringExtra("merchantCode"));
    }

    @Test
    public void promotionCodesShowWhatTheirCodeSays() {
        ExtendMembership screen = activation("ayse@example.com", "secret1");
        // Each quote call replaces the code and period on the same screen. SPRING10 is already
        // used, so the amount stays at 10, the week price with no discount.
        quote(screen, "SPRING10", "1 Week Subscription");
        assertEquals("Used promotion code. No discount applied.", Stage.toast());
        assertEquals("10", text(screen, R.id.tvExtendAmount));
        quote(screen, "NOSUCHCODE", "1 Week Subscription");
        assertEquals("Invalid promotion code.", Stage.toast());
        // FREEWEEK is refused when the month period is selected.
        quote(screen, "FREEWEEK", "1 Month Subscription");
        assertEquals("Entered activation code is not valid for the selected period.", Stage.toast());
        // the order still goes ahead, at the full amount
        Stage.click(screen, R.id.btExtendMem);
        Stage.next(screen, PaymentActivity.class);
    }

    @Test
    public void unknownOrChangedEmailGetsAFreshQuote() throws Exception {
        ExtendMembership screen = activation("ayse@example.com", "secret1");
        // The two-week quote is taken under an unknown e-mail. After the real address is typed
        // back, extend quotes again and PayPal receives 18.
        Stage.type(screen, R.id.etEmailEM, "nobody@example.com");
        quote(screen, "", "2 Weeks Subscription");
        Stage.type(screen, R.id.etEmailEM, "ayse@example.com");
        Stage.click(screen, R.id.btExtendMem);
        assertEquals("18", Stage.next(screen, PaymentActivity.class).getIntent().getStringExtra("amount"));

        // an e-mail changed since, from another device: 31, and the new one is asked for
        ExtendMembership second = activation("mehmet@example.com", "secret2");
        // After the screen is opened, the member's e-mail is changed on the server with a
        // PRFUPD_RQ posted directly through JSONUtil, so the screen still holds the old address.
        JSONUtil.POST("http://prod.example/index_ws.php", new JSONObject("{\"TAG\":\"PRFUPD_RQ\",\"globalMemberId\":\"100002\","
                + "\"PRFUPD_RQ\":[{\"updateKey\":\"E\",\"updatedValue\":\"mehmet.d@example.com\"}]}"));
        quote(second, "", "1 Week Subscription");
        Stage.click(second, R.id.btExtendMem);
        // Extend refuses the outdated address and reaches PayPal only once the new address is
        // typed.
        assertEquals("Entered email address was changed. Please provide the current one.", Stage.toast());
        Stage.type(second, R.id.etEmailEM, "mehmet.d@example.com");
        Stage.click(second, R.id.btExtendMem);
        Stage.next(second, PaymentActivity.class);
    }

    @Test
    public void formIsCheckedBeforeAnyOrder() {
        // Each click reports only the first failing check, in this order: empty e-mail, malformed
        // e-mail, no period selected. No quote is made in this test.
        ExtendMembership screen = activation("ayse@example.com", "secret1");
        Stage.type(screen, R.id.etEmailEM, "");
        Stage.click(screen, R.id.btExtendMem);
        assertEquals("Registered Email field can not be empty", Stage.toast());
        Stage.type(screen, R.id.etEmailEM, "ayse");
        Stage.click(screen, R.id.btExtendMem);
        assertEquals("Please enter a valid e-mail", Stage.toast());
        Stage.type(screen, R.id.etEmailEM, "ayse@example.com");
        Stage.click(screen, R.id.btExtendMem);
        assertEquals("Please select a subscription period", Stage.toast());
    }

    /**
     * Shared setup for the PayPal tests: a full-price month order with no code, returning the
     * PaymentActivity that the extend button starts.
     */
    private PaymentActivity payPal() {
        ExtendMembership screen = activation("ayse@example.com", "secret1");
        quote(screen, "", "1 Month Subscription");
        Stage.click(screen, R.id.btExtendMem);
        return Stage.next(screen, PaymentActivity.class);
    }

    @Test
    public void backFromPayPalCancelsTheActivation() {
        PaymentActivity payPal = payPal();
        payPal.onBackPressed();
        // Back on the payment page shows a confirmation dialog. Its negative button reopens the
        // activation screen with status CA instead of the NW that activation() passes.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Cancel Activation", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ExtendMembership again = Stage.next(payPal, ExtendMembership.class);
        assertEquals("CA", again.getIntent().getStringExtra("status"));
    }

    @Test
    public void payPalReturnSavesThePayment() {
        PaymentActivity payPal = payPal();
        // PayPal's page is never reached here: as PayPal would, the test leads the page to the return URL
        WebView page = (WebView) ((ViewGroup) payPal.findViewById(android.R.id.content)).getChildAt(0);
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://www.club.example/returnToLogin.html");
        // Lets the work triggered by the return URL run before the toast and the finishing state
        // are checked.
        Stage.idle();
        assertEquals("Activation is successful!", Stage.toast());
        assertTrue(payPal.isFinishing());
    }
}
