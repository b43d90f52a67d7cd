/*
 * Checks how MainActivity behaves when started for a Rent & Connect device, using the extras that
 * startFrom builds, against the server from Stage.start. Depending on the device ID, the server
 * answers with an active session, an expired card or session, a new session that needs
 * registration, or no session. Each test then checks the dialog, toast, started Platform or stored
 * LOGIN_RP values that follow. The last test registers through Enrollment from such a start and
 * then signs in again from the same device.
 */
package mobile.lms.bplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import mobile.lms.bplus.istclub.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class RentAndConnectTest {

    /**
     * Kept to reroute a host's replies and to read the server's request log.
     */
    private standin.LoyaltyServer server;

    @Before
    public void setUp() {
        server = Stage.start();
    }

    /** MainActivity as Rent & Connect starts it for a device. */
    private static MainActivity startFrom(String deviceId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("deviceID", deviceId).putExtra("nameSurname", "Guest").putExtra("gender", "M").putExtra("channel", "RNC");
        // setup runs the whole create, start and resume cycle. idle then lets the session
        // request's result reach the main thread.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        Stage.idle();
        return home;
    }

    private static String dialogTitle() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void newActiveSessionAsksToRegister() {
        startFrom("RNC-3001");
        assertEquals("Registration Required", dialogTitle());
    }

    @Test
    public void knownSessionSignsTheMemberInOnTheNextStart() {
        // The first start's outcome is not checked. The second start from the same device must
        // open Platform and store the card state, member ID and a numeric balance.
        startFrom("RNC-1001");
        MainActivity home = startFrom("RNC-1001");
        Stage.next(home, Platform.class);
        assertEquals("ACTIVE", home.getSharedPreferences("LOGIN_RP", 0).getString("memberCard", ""));
        assertEquals("1000051", home.getSharedPreferences("LOGIN_RP", 0).getString("strMemberId", ""));
        assertTrue(home.getSharedPreferences("LOGIN_RP", 0).getString("currentBalance", "").matches("\\d+"));
        // The last logged request must have gone to ws.example on port 443 as RNCLOGIN_RQ and been
        // answered with code 00.
        assertEquals("ws.example:443 RNCLOGIN_RQ 00", server.log().get(server.log().size() - 1));
    }

    @Test
    public void expiredCardSignsInWithCode67() {
        // Uses the same two starts as above, but this device's member still reaches Platform, with
        // the card stored as EXPIRED.
        startFrom("RNC-1002");
        MainActivity home = startFrom("RNC-1002");
        Stage.next(home, Platform.class);
        assertEquals("EXPIRED", home.getSharedPreferences("LOGIN_RP", 0).getString("memberCard", ""));
    }

    @Test
    public void sessionReplyWithoutItsFieldsShowsTheNoSessionToast() {
        // An empty JSON object from ws.example lacks the session fields, and that must lead to the
        // same toast as having no session.
        server.route("ws.example", request -> new standin.LoyaltyServer.Reply(200, "application/json", "{}".getBytes()));
        startFrom("RNC-1001");
        assertEquals("No valid session has been found. Please contact RentNConnect admin.", Stage.toast());
    }

    @Test
    public void expiredSessionSaysSo() {
        startFrom("RNC-2001");
        assertEquals("Expired Session", dialogTitle());
    }

    @Test
    public void deviceWithoutSessionShowsTheToast() {
        startFrom("RNC-9999");
        assertEquals("No valid session has been found. Please contact RentNConnect admin.", Stage.toast());
    }

    @Test
    public void signUpFromTheDeviceJoinsItsSession() {
        MainActivity home = startFrom("RNC-3001");
        Stage.click(home, R.id.kayitBtn);
        ActivityController<Enrollment> form = Stage.started(home, Enrollment.class);
        // EnrollmentTest.fill completes the form with this email, and submitting it must open
        // Platform.
        EnrollmentTest.fill(form, "guest@example.com");
        Stage.click(form.get(), R.id.ibEnrollment);
        Stage.next(form.get(), Platform.class);
        assertEquals("ACTIVE", home.getSharedPreferences("LOGIN_RP", 0).getString("memberCard", ""));
        // signed out, as Profile's logout leaves it, the next start signs the member of the session in
        home.getSharedPreferences("USER_SESSION", 0).edit().putString("loginResponse", "99").commit();
        Stage.next(startFrom("RNC-3001"), Platform.class);
    }
}
