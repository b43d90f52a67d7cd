/*
 * Opens ResetPassword with a clientType extra, types an email and presses send, then checks the
 * resulting dialog or toast. Both the member and partner client types are tried with a known and
 * an unknown email against the server from Stage.start.
 */
package mobile.lms.bplus;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import mobile.lms.bplus.istclub.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class ResetPasswordTest {

    private standin.LoyaltyServer server;

    @Before
    public void setUp() {
        server = Stage.start();
    }

    /**
     * setup resumes the screen before typing. Stage.click idles the main looper, so the reply is
     * handled before the caller reads the dialog or toast.
     */
    private static ResetPassword reset(String clientType, String email) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResetPassword.class).putExtra("clientType", clientType);
        ResetPassword screen = Robolectric.buildActivity(ResetPassword.class, intent).setup().get();
        Stage.type(screen, R.id.etEmailRP, email);
        Stage.click(screen, R.id.btGonderRP);
        return screen;
    }

    @Test
    public void memberAndMerchantWithKnownEmailGetTheSuccessDialog() {
        reset("member", "ayse@example.com");
        assertEquals("The new password has been sent to your email address.", Stage.dialog());
        // The first logged request must be this reset, sent to rewards-service.example on port 443
        // and answered with code 00.
        assertEquals("rewards-service.example:443 RSTPASS_RQ 00", server.log().get(0));
        reset("partner", "manager@karakoy.example");
        assertEquals("The new password has been sent to your email address.", Stage.dialog());
    }

    @Test
    public void unknownEmailShowsCode05() {
        reset("member", "nobody@example.com");
        assertEquals("Entered email does not exist in the system", Stage.toast());
        // A member's email is not known as a partner email, so it gets the same message.
        reset("partner", "ayse@example.com");
        assertEquals("Entered email does not exist in the system", Stage.toast());
    }
}
