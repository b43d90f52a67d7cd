/*
 * Drives the card-payment part through SessionChecker, SessionStore and PaymentActivity against a
 * LoyaltyServer started for each test. pay applies a launch intent so PaymentConfig points at the
 * sandbox, then fills and submits the screen. Tasks run inline, and idle drains the main looper so
 * their results reach the screen before the asserts. Unless gatewayAnswers installs its own route,
 * the sandbox host keeps the server's default reply; gatewayAnswers records the request in paid so
 * its body and headers can be checked.
 */
package com.dalverel.techquest.payment.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dalverel.techquest.vervepayment.VervePayment;
import com.dalverel.techquest.vervepayment.model.User;
import com.dalverel.techquest.vervepayment.util.PaymentConfig;
import com.dalverel.techquest.vervepayment.util.SessionStore;

import java.nio.charset.StandardCharsets;
import java.util.Date;

import mobile.lms.bplus.AppTestRunner;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.LoyaltyServer;

@RunWith(AppTestRunner.class)
public class PaymentPartTest {

    /**
     * Holds the request log and routes for each host, which the asserts read.
     */
    private LoyaltyServer server;
    private VervePayment host;
    private SessionChecker session;
    /**
     * The last request the gatewayAnswers route received; it is null until such a route is hit.
     */
    private LoyaltyServer.Request paid;

    @Before
    public void setUp() {
        server = LoyaltyServer.start();
        // each task runs on the thread that starts it
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // SessionChecker and SessionStore are built on this host activity.
        host = Robolectric.buildActivity(VervePayment.class).setup().get();
        session = new SessionChecker(host);
    }

    /**
     * Builds a complete payment intent whose only varying part is the amount; callers add or
     * overwrite extras to test missing or bad ones.
     */
    private static Intent launch(String amount) {
        return new Intent(RuntimeEnvironment.getApplication(), VervePayment.class).putExtra("clientId", "IKIA-TEST")
                .putExtra("clientSecret", "secret").putExtra("customerId", "4000123").putExtra("paymentCode", "04201")
                .putExtra("amount", amount);
    }

    /**
     * expiresIn is in epoch seconds, as the callers compute it. The stored mobile number is always
     * 2348031234567 whatever phone is given.
     */
    private void signIn(long expiresIn, String email, String phone) {
        SessionStore store = new SessionStore(host);
        store.setUser(new User("token", expiresIn, email, phone));
        store.setMobileNumber("2348031234567");
    }

    private static void idle() {
        // Runs the main-looper work queued so far, such as task results posted to the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pays from PaymentActivity, as the user would. */
    private PaymentActivity pay(String expiryYear) {
        // Must come before the screen is built: onCreate reads PaymentConfig.baseUrl and amount.
        session.applyPaymentIntent(launch("5000"));
        PaymentActivity screen = Robolectric.buildActivity(PaymentActivity.class).setup().get();
        // Spaces are typed on purpose; onClick removes them before the number is sent.
        screen.etCardNumber.setText("5061 0201 0000 0000 094");
        screen.etPin.setText("1111");
        screen.etExpiryMonth.setText("09");
        screen.etExpiryYear.setText(expiryYear);
        screen.btPay.performClick();
        // With tasks running inline, one drain lets the answer reach the screen.
        idle();
        return screen;
    }

    /** The gateway, as only a test may set it: it takes the payment with the given status. */
    private void gatewayAnswers(final int status) {
        // Replaces the reply for the sandbox host only, so every pay afterwards reaches this
        // route.
        server.route("sandbox.dalverel.com", new LoyaltyServer.Route() {
            @Override
            public LoyaltyServer.Reply handle(LoyaltyServer.Request request) {
                paid = request;
                // The body "{}" is sent whatever the status is, so only the status decides the
                // outcome.
                return new LoyaltyServer.Reply(status, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            }
        });
    }

    @Test
    public void completeIntentFillsTheConfigWithTheSandboxUnlessLive() {
        assertTrue(session.applyPaymentIntent(launch("5000")));
        assertEquals("IKIA-TEST", PaymentConfig.clientId);
        assertEquals("5000", PaymentConfig.amount);
        assertEquals("https://sandbox.dalverel.com", PaymentConfig.baseUrl);
        // An explicit false for isTestPayment switches to the live base url.
        assertTrue(session.applyPaymentIntent(launch("7500").putExtra("isTestPayment", false)));
        assertEquals("https://saturn.dalverel.com", PaymentConfig.baseUrl);
    }

    @Test
    public void incompleteIntentIsRefusedAndLeavesTheConfig() {
        // A valid intent first, so the later refusals can be checked against known values.
        session.applyPaymentIntent(launch("5000"));
        // An empty customerId is refused.
        assertFalse(session.applyPaymentIntent(launch("5000").putExtra("customerId", "")));
        // An amount that is not a number is refused.
        assertFalse(session.applyPaymentIntent(launch("five")));
        assertEquals("5000", PaymentConfig.amount);
        assertEquals("4000123", PaymentConfig.customerId);
    }

    @Test
    public void loginStatusRoutesToLoginPhoneOrPaymentMethods() {
        // One hour from now, in epoch seconds.
        long inAnHour = new Date().getTime() / 1000 + 3600;
        // No user stored yet, so the sign-in toast shows.
        session.checkLoginStatus();
        assertEquals("Sign in to pay by card", ShadowToast.getTextOfLatestToast());
        // The session expired a minute ago, so the sign-in toast shows again.
        signIn(new Date().getTime() / 1000 - 60, "ayse@example.com", "2348031234567");
        ShadowToast.reset();
        session.checkLoginStatus();
        assertEquals("Sign in to pay by card", ShadowToast.getTextOfLatestToast());
        // A missing email is treated like no sign-in.
        signIn(inAnHour, null, "2348031234567");
        ShadowToast.reset();
        session.checkLoginStatus();
        assertEquals("Sign in to pay by card", ShadowToast.getTextOfLatestToast());
        // A missing phone leads to phone verification instead.
        signIn(inAnHour, "ayse@example.com", null);
        session.checkLoginStatus();
        assertEquals("Verify your phone number to pay by card", ShadowToast.getTextOfLatestToast());
        // None of the calls above started an activity.
        assertNull(shadowOf(host).getNextStartedActivity());
        signIn(inAnHour, "ayse@example.com", "2348031234567");
        session.checkLoginStatus();
        assertEquals(PaymentActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void transactionResultIsHandedOutOnce() {
        new SessionStore(host).setTransactionResult(PaymentActivity.PAYMENT_SUCCESSFUL);
        assertEquals(PaymentActivity.PAYMENT_SUCCESSFUL, session.takeTransactionResult());
        // The result is handed out once; the next read gives 0.
        assertEquals(0, session.takeTransactionResult());
    }

    @Test
    public void gatewayDeclinesThePaymentAndTheScreenSaysWhy() {
        // Expiry 0 with no email or phone: pay builds the screen directly, so the login rules
        // checked above do not apply here.
        signIn(0, null, null);
        PaymentActivity screen = pay("2027");
        // The default sandbox reply is a decline with status 402, whose message and code are
        // shown.
        assertEquals("The transaction was declined by the card issuer. (Z1)", screen.tvResult.getText().toString());
        assertFalse(screen.isFinishing());
        // Log entries read host:port, method, path and status.
        assertEquals("sandbox.dalverel.com:443 POST /api/v1/payments/cards 402", server.log().get(0));
    }

    @Test
    public void paidPaymentCarriesTheEncryptedCardAndFinishes() throws Exception {
        signIn(0, null, null);
        gatewayAnswers(201);
        PaymentActivity screen = pay("2027");
        assertEquals("Transaction successful", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals(PaymentActivity.PAYMENT_SUCCESSFUL, session.takeTransactionResult());
        JSONObject card = new JSONObject(paid.body);
        // pinData is 32 upper-case hex digits and secure is 512.
        assertTrue(card.getString("pinData").matches("[0-9A-F]{32}"));
        assertTrue(card.getString("secure").matches("[0-9A-F]{512}"));
        // the national number: 234 becomes 0
        assertEquals("08031234567", card.getString("paymentMobileNo"));
        // The authorization scheme is VVC, and a signature header comes with it.
        assertTrue(paid.headers.get("authorization").startsWith("VVC "));
        assertTrue(paid.headers.containsKey("signature"));
    }

    @Test
    public void onlyCreatedOrNoContentCountsAsPaid() {
        signIn(0, null, null);
        // Status 200 does not count as paid, even with a JSON body.
        gatewayAnswers(200);
        PaymentActivity screen = pay("2027");
        assertEquals("An error occurred. Please try again", screen.tvResult.getText().toString());
        assertFalse(screen.isFinishing());
        // Status 204 counts as paid, like 201.
        gatewayAnswers(204);
        assertTrue(pay("2027").isFinishing());
    }

    @Test
    public void errorPageOrEmptyErrorGivesTheGeneralError() {
        signIn(0, null, null);
        // An HTML error page and an empty body both end in the general error text.
        server.route("sandbox.dalverel.com", request -> new LoyaltyServer.Reply(502, "text/html",
                "<html>Bad gateway</html>".getBytes(StandardCharsets.UTF_8)));
        assertEquals("An error occurred. Please try again", pay("2027").tvResult.getText().toString());
        server.route("sandbox.dalverel.com", request -> new LoyaltyServer.Reply(400, "text/plain", new byte[0]));
        assertEquals("An error occurred. Please try again", pay("2027").tvResult.getText().toString());
    }

    @Test
    public void localNumberIsSentAsItIs() throws Exception {
        signIn(0, null, null);
        // A number already starting with 0 is sent unchanged.
        new SessionStore(host).setMobileNumber("08031234567");
        gatewayAnswers(201);
        pay("2027");
        assertEquals("08031234567", new JSONObject(paid.body).getString("paymentMobileNo"));
    }

    @Test
    public void shortYearEndsInTheGeneralErrorBeforeAnyRequest() {
        signIn(0, null, null);
        // A one-digit year fails before anything is sent, so the server log stays empty.
        PaymentActivity screen = pay("7");
        assertEquals("An error occurred. Please try again", screen.tvResult.getText().toString());
        assertTrue(server.log().isEmpty());
    }
}
