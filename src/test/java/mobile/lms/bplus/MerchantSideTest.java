/*
 * Tests the merchant side of the app. A partner signs in through the home screen's firmaBtn.
 * Sign-in validates the fields, sends a rejected login to production and then to the test server,
 * and refuses inactive accounts. Once in, the portal grid offers three items, in order by
 * position: manual voucher, member QR scan and password change. The tests also cover scan results,
 * looking up a member by hand, changing the password, and signing out. login fills in and submits
 * PartnerLogin; signIn then expects PartnerMain to be started; openItem taps a grid cell by its
 * position.
 */
package mobile.lms.bplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.GridView;

import java.util.Arrays;

import mobile.lms.bplus.istclub.R;
import mobile.lms.bplus.myrewards.PartnerManDefVoucher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.LoyaltyServer;

@RunWith(AppTestRunner.class)
public class MerchantSideTest {

    private LoyaltyServer server;

    @Before
    public void setUp() {
        server = Stage.start();
    }

    /**
     * Returns the login screen whatever the result, so callers can check a toast or take the next
     * screen.
     */
    private static PartnerLogin login(String username, String password) {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        Stage.click(home, R.id.firmaBtn);
        PartnerLogin login = Stage.next(home, PartnerLogin.class);
        Stage.type(login, R.id.etUserNamePL, username);
        Stage.type(login, R.id.etPasswordPL, password);
        Stage.click(login, R.id.girisYapBtnPL);
        return login;
    }

    static PartnerMain signIn(String username, String password) {
        // Used where the sign-in is expected to succeed and start PartnerMain.
        return Stage.next(login(username, password), PartnerMain.class);
    }

    private static String text(Activity screen, int id) {
        // Reads a view's text through the window's decor view, using AccountTest's helper.
        return AccountTest.text(screen.getWindow().getDecorView(), id);
    }

    private static void openItem(PartnerMain main, int position) {
        Stage.tapRow((GridView) main.findViewById(R.id.gvPartnerPortal), position);
    }

    @Test
    public void merchantSignsInToTheirCompanysHome() {
        PartnerMain main = signIn("karakoy.manager", "mpass1");
        assertEquals("Karakoy Kebab House", text(main, R.id.tvProgNamePM));
        assertEquals("Ahmet Kaya", text(main, R.id.tvNameV));
        assertEquals(3, ((GridView) main.findViewById(R.id.gvPartnerPortal)).getCount());
    }

    @Test
    public void signInChecksFieldsThenAsksProductionAndTheTestServer() {
        login("karakoy.manager", "");
        // An empty password only shows the validation toast; the log check below holds just the
        // two wrong-password requests, so no request was sent for it.
        assertEquals("Lütfen bir değer girin", Stage.toast());
        login("karakoy.manager", "wrong");
        assertEquals("Username or password is wrong", Stage.toast());
        // Production is asked first and the test server second, one login request each.
        assertEquals(Arrays.asList("webservices.example:443 PRTLOGIN_RQ 03", "203.0.113.36:8090 PRTLOGIN_RQ 03"), server.log());
        login("old.manager", "mpass4");
        assertEquals("Inactive merchant account", Stage.toast());
        // a merchant account of the test server only
        PartnerMain main = signIn("pera.trainee", "mpass3");
        // The link saved under prtConLink is the test server's endpoint.
        assertEquals("https://203.0.113.36:8090/istclub_index_ws.php",
                main.getSharedPreferences("PARTNER_CONLINK", 0).getString("prtConLink", ""));
    }

    @Test
    public void memberQrCodeShowsTheDiscountOrWhyNot() {
        PartnerMain main = signIn("karakoy.manager", "mpass1");
        openItem(main, 1);
        // Grid item 1 is the QR scan; Stage.scan delivers a result code and the scanned card
        // number.
        Stage.scan(main, Activity.RESULT_OK, "IC100001");
        // An eligible member gets a dialog with their name and discount.
        assertEquals("The member: Ayse Yilmaz is eligible for 15% discount.", Stage.dialog());
        openItem(main, 1);
        Stage.scan(main, Activity.RESULT_OK, "IC100002");
        // An inactive member's card gets a toast instead.
        assertEquals("Inactive member account", Stage.toast());
        openItem(main, 1);
        Stage.scan(main, Activity.RESULT_OK, "IC999999");
        // A card number the server does not know gets this toast.
        assertEquals("Giri\u015f yapt\u0131\u011f\u0131n\u0131z \u00fcye bilgisi bu sadakat program\u0131na kay\u0131tl\u0131 de\u011fil", Stage.toast());
        openItem(main, 1);
        Stage.scan(main, Activity.RESULT_CANCELED, null);
        // A cancelled scan with no content gets the cancellation toast.
        assertEquals("Operation cancelled", Stage.toast());
    }

    @Test
    public void exitAndBackSignOut() {
        // Both the exit text and the back button sign out. Each pass signs in again, because the
        // previous pass signed out.
        for (int button : new int[] {R.id.tvExit, R.id.ivGeriBtn}) {
            PartnerMain main = signIn("karakoy.manager", "mpass1");
            main.findViewById(button).performClick();
            Stage.idle();
            // Signing out sets the session to 99 and removes the saved login info and connection
            // link.
            assertEquals("99", main.getSharedPreferences("PARTNER_SESSION", 0).getString("prtLoginRP", ""));
            assertFalse(main.getSharedPreferences("PRTLOGIN_RP", 0).contains("prtLoginInfo"));
            assertFalse(main.getSharedPreferences("PARTNER_CONLINK", 0).contains("prtConLink"));
        }
    }

    @Test
    public void manualVoucherShowsTheMemberAndDiscount() {
        PartnerMain main = signIn("karakoy.manager", "mpass1");
        openItem(main, 0);
        PartnerManDefVoucher manual = Stage.next(main, PartnerManDefVoucher.class);
        Stage.click(manual, R.id.ibGoruntuleBtnUR);
        // Pressing the button with an empty member id only shows a toast.
        assertEquals("Please enter a member ID.", Stage.toast());
        Stage.type(manual, R.id.etMemberIdPDV, "1000011");
        Stage.click(manual, R.id.ibGoruntuleBtnUR);
        assertEquals("Ayse Yilmaz", text(manual, R.id.tvNameSurnameV));
        // A member found by the typed id shows their name and discount.
        assertEquals("15%", text(manual, R.id.tvDiscAmountV));
    }

    @Test
    public void merchantPasswordChangesOrTheCurrentOneIsWrong() {
        PartnerMain main = signIn("karakoy.manager", "mpass1");
        openItem(main, 2);
        ChangePassword change = Stage.next(main, ChangePassword.class);
        Stage.type(change, R.id.etOldPass, "nope");
        Stage.type(change, R.id.etNewPass, "mpass9");
        Stage.type(change, R.id.etNewPassRpt, "mpass9");
        Stage.click(change, R.id.ibOnaylaBtnCP);
        // A wrong current password is refused.
        assertEquals("Current password is wrong.", Stage.toast());
        // The new password fields keep their values, so only the current password is retyped.
        Stage.type(change, R.id.etOldPass, "mpass1");
        Stage.click(change, R.id.ibOnaylaBtnCP);
        assertEquals("Your password has been changed successfully.", Stage.dialog());
        // Signing in with the new password shows the server took the change.
        signIn("karakoy.manager", "mpass9");
    }
}
