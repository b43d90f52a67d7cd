/*
 * Robolectric tests of signing in with Facebook from MainActivity. The Facebook profile is
 * supplied through facebook.* system properties, which are cleared after each test. When none are
 * set, the sign-in reaches Platform as a known member; a new id opens Enrollment prefilled from
 * the profile. The last test credits a share bonus and reads the balance that Platform stores in
 * LOGIN_RP after each refresh.
 */
package mobile.lms.bplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.RadioButton;

import mobile.lms.bplus.istclub.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

@RunWith(AppTestRunner.class)
public class FacebookTest {

    private standin.LoyaltyServer server;

    @Before
    public void setUp() {
        server = Stage.start();
    }

    @After
    public void tearDown() {
        // System properties outlive a test in the same JVM, so every facebook property a test may
        // set is cleared here. Otherwise a later test would see the previous profile.
        System.clearProperty("facebook.id");
        System.clearProperty("facebook.email");
        System.clearProperty("facebook.name");
        System.clearProperty("facebook.gender");
    }

    static Platform signInWithFacebook() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        Stage.click(home, R.id.facebookBtn);
        return Stage.next(home, Platform.class);
    }

    @Test
    public void knownFacebookIdOpensPlatform() {
        // No facebook properties are set, so the sign-in opens Platform as member 1000011.
        Platform platform = signInWithFacebook();
        assertEquals("1000011", platform.getSharedPreferences("LOGIN_RP", 0).getString("strMemberId", ""));
        assertEquals("ws.example:443 FBLOGIN_RQ 00", server.log().get(0));
    }

    @Test
    public void profileWithoutEmailAndGenderSignsUpWithThoseFieldsEmpty() {
        // Empty e-mail and gender properties leave the profile without those fields, so Enrollment
        // opens with an empty e-mail box instead of Platform.
        System.setProperty("facebook.id", "555000222");
        System.setProperty("facebook.email", "");
        System.setProperty("facebook.gender", "");
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        Stage.click(home, R.id.facebookBtn);
        Enrollment enrollment = Stage.next(home, Enrollment.class);
        assertEquals("", ((EditText) enrollment.findViewById(R.id.etEmail)).getText().toString());
    }

    @Test
    public void unknownFacebookIdSignsUpFromTheFacebookProfile() {
        System.setProperty("facebook.id", "555000111");
        System.setProperty("facebook.email", "murat@example.com");
        System.setProperty("facebook.name", "Murat Kaya");
        System.setProperty("facebook.gender", "male");
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        Stage.click(home, R.id.facebookBtn);
        // Returns a controller rather than the activity, so acceptTerms can cycle the form's
        // lifecycle.
        ActivityController<Enrollment> form = Stage.started(home, Enrollment.class);
        Enrollment enrollment = form.get();
        assertEquals("Murat Kaya", ((EditText) enrollment.findViewById(R.id.etNameSurnameENR)).getText().toString());
        assertEquals("murat@example.com", ((EditText) enrollment.findViewById(R.id.etEmail)).getText().toString());
        assertTrue(((RadioButton) enrollment.findViewById(R.id.rbMan)).isChecked());

        Stage.type(enrollment, R.id.etPasswordENR, "pass1");
        EnrollmentTest.pickCountry(enrollment, "Turkey");
        EnrollmentTest.acceptTerms(form);
        Stage.click(enrollment, R.id.ibEnrollment);
        Stage.next(enrollment, Platform.class);
        // the new member's Facebook id now signs in
        Platform platform = signInWithFacebook();
        // The member info stored in MINFO_RP contains the profile's e-mail, which shows the
        // sign-in found the account just created.
        assertTrue(platform.getSharedPreferences("MINFO_RP", 0).getString("strMemberInfo", "").contains("murat@example.com"));
    }

    @Test
    public void shareBonusIsCreditedAndTheBalanceGrows() {
        Platform platform = signInWithFacebook();
        // A refresh followed by idle writes currentBalance into LOGIN_RP. The share adds 50, so
        // 1550 becomes 1600 after the next refresh.
        platform.onRefresh();
        Stage.idle();
        assertEquals("1550", platform.getSharedPreferences("LOGIN_RP", 0).getString("currentBalance", ""));
        Stage.click(platform, R.id.btFacebookShare);
        assertEquals("Bonus points have been successfully credited. Please update your activity log.", Stage.toast());
        platform.onRefresh();
        Stage.idle();
        assertEquals("1600", platform.getSharedPreferences("LOGIN_RP", 0).getString("currentBalance", ""));
    }
}
