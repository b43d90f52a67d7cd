/*
 * Exercises the member card screen reached from the profile: the card number, end date and QR
 * code, a server reply that lacks the card number, and the dialog shown for inactive and expired
 * cards. Cards are opened through ProfileTest.profile and the profile's member id button. The
 * answer helper presses a button on the most recent alert dialog and then lets pending work run.
 * The last test reaches the same screen from a program account's sub-menu instead.
 */
package mobile.lms.bplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import mobile.lms.bplus.istclub.R;
import mobile.lms.bplus.myrewards.ExtendMembership;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class MemberCardTest {

    /**
     * Used by one test to replace the production host's replies.
     */
    private standin.LoyaltyServer server;

    @Before
    public void setUp() {
        server = Stage.start();
    }

    /**
     * Signs in, opens the profile and taps its member id button; returns the card screen that this
     * starts.
     */
    static MemberID card(String email, String password) {
        Profile profile = ProfileTest.profile(email, password);
        Stage.click(profile, R.id.ibMemberId);
        return Stage.next(profile, MemberID.class);
    }

    private static void answer(int button) {
        // Presses a button on the most recent alert dialog, which here is the one the card screen
        // showed for an inactive or expired card.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Stage.idle();
    }

    @Test
    public void showsTheCardNumberAsTextAndQrCode() {
        MemberID card = card("ayse@example.com", "secret1");
        View screen = card.getWindow().getDecorView();
        assertEquals("IC100001", AccountTest.text(screen, R.id.tvMemberID));
        assertEquals("31-12-2099", AccountTest.text(screen, R.id.tvEndDateV));
        assertNotNull(((ImageView) card.findViewById(R.id.ivQrCode)).getDrawable());
    }

    @Test
    public void replyWithoutTheCardNumberShowsAnErrorAndNoQrCode() {
        Profile profile = ProfileTest.profile("ayse@example.com", "secret1");
        // Every production request now gets a reply with processCode 00 and a status but no card
        // number field. Because it is routed after the profile opened, only the card screen's
        // request sees it.
        server.route("prod.example", request -> new standin.LoyaltyServer.Reply(200, "application/json",
                "{\"GETMEMCARD_RP\":{\"processCode\":\"00\",\"statusDefinition\":\"ACTIVE\"}}".getBytes()));
        Stage.click(profile, R.id.ibMemberId);
        MemberID card = Stage.next(profile, MemberID.class);
        assertEquals("An unknown error has occured. Please try again later.", Stage.toast());
        // Without a card number, no QR bitmap is set.
        assertNull(((ImageView) card.findViewById(R.id.ivQrCode)).getDrawable());
    }

    @Test
    public void inactiveCardStartsAFreeTrial() {
        MemberID card = card("mehmet@example.com", "secret2");
        assertEquals("INACTIVE", AccountTest.text(card.getWindow().getDecorView(), R.id.tvStatus));
        // Accepting the inactive card's offer starts a free trial.
        answer(AlertDialog.BUTTON_POSITIVE);
        assertEquals("ACTIVE", AccountTest.text(card.getWindow().getDecorView(), R.id.tvStatus));
        // After the trial starts, the end date is shown as dd-mm-yyyy.
        assertTrue(AccountTest.text(card.getWindow().getDecorView(), R.id.tvEndDateV).matches("\\d\\d-\\d\\d-\\d{4}"));
        // The new status is also written to memberCard in the LOGIN_RP preferences, not only
        // shown.
        assertEquals("ACTIVE", card.getSharedPreferences("LOGIN_RP", 0).getString("memberCard", ""));
    }

    @Test
    public void notNowGoesToProfile() {
        MemberID card = card("mehmet@example.com", "secret2");
        // Declining the offer leads back to the profile.
        answer(AlertDialog.BUTTON_NEGATIVE);
        Stage.next(card, Profile.class);
    }

    @Test
    public void expiredCardOpensTheActivation() {
        MemberID card = card("can@example.com", "secret3");
        assertEquals("EXPIRED", AccountTest.text(card.getWindow().getDecorView(), R.id.tvStatus));
        answer(DialogInterface.BUTTON_POSITIVE);
        ExtendMembership activation = Stage.next(card, ExtendMembership.class);
        // Activation starts with status NW and the member's email already filled in.
        assertEquals("NW", activation.getIntent().getStringExtra("status"));
        assertEquals("can@example.com", AccountTest.text(activation.getWindow().getDecorView(), R.id.etEmailEM));
    }

    @Test
    public void expiredCardFromTheProgramSummaryOpensTheActivationToo() {
        LoyProgReg page = LoyProgRegTest.page("can@example.com", "secret3", "MYRWD");
        Stage.click(page, R.id.btRegisterLPR);
        // The program account's MEMID sub-menu entry opens the same card screen, so the
        // expired-card dialog appears there too.
        MemberID card = AccountTest.subMenu(Stage.next(page, LoyProgAcc.class), "MEMID", MemberID.class);
        answer(DialogInterface.BUTTON_POSITIVE);
        ExtendMembership activation = Stage.next(card, ExtendMembership.class);
        assertEquals("can@example.com", AccountTest.text(activation.getWindow().getDecorView(), R.id.etEmailEM));
    }
}
