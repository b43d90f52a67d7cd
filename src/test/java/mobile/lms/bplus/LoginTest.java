/*
 * Drives member sign-in through the Login screen against the server that Stage.start returns. Each
 * test checks some of the signed-in platform screen's activity list, the endpoint saved under
 * conLink in the CONNECTION_LINK preferences, the toast shown, and the server's request log. A
 * rejected login is sent first to the production host and then to the test server. An empty field
 * is caught before any request goes out.
 */
package mobile.lms.bplus;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import java.util.Arrays;

import mobile.lms.bplus.istclub.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import standin.LoyaltyServer;

@RunWith(AppTestRunner.class)
public class LoginTest {

    /**
     * Recreated in setUp for every test, so its log holds only the requests that the current test
     * causes.
     */
    private LoyaltyServer server;

    @Before
    public void setUp() {
        server = Stage.start();
    }

    @Test
    public void memberSignsInAndPlatformShowsTheCachedLog() {
        // Stage.signIn returns the platform screen that a successful login opens.
        Platform platform = Stage.signIn("ayse@example.com", "secret1");
        ListView log = (ListView) platform.findViewById(R.id.lvActLog);
        // 4 accruals and 8 redemptions, the voucher issued last on top
        assertEquals(12, log.getAdapter().getCount());
        assertEquals("Free dessert", ((Activities) log.getAdapter().getItem(0)).getActDescription());
        // A production member's saved link is the production endpoint; the test-server case
        // further down expects the other endpoint.
        assertEquals("https://prod.example/index_ws.php",
                platform.getSharedPreferences("CONNECTION_LINK", 0).getString("conLink", ""));
    }

    @Test
    public void wrongPasswordAsksProductionThenTheTestServer() {
        Login login = Robolectric.setupActivity(Login.class);
        Stage.type(login, R.id.etUserName, "ayse@example.com");
        Stage.type(login, R.id.passwordEt, "wrong");
        Stage.click(login, R.id.girisYapBtn);
        assertEquals("Username or password is wrong", Stage.toast());
        // Exactly two requests in this order: production first, then the test server after
        // production rejects the credentials.
        assertEquals(Arrays.asList("prod.example:443 LOGIN_RQ 03", "203.0.113.10:8090 LOGIN_RQ 03"), server.log());
    }

    @Test
    public void memberOfTheTestServerSignsInThere() {
        Platform platform = Stage.signIn("elif@example.com", "secret4");
        assertEquals("https://203.0.113.10:8090/index_ws.php",
                platform.getSharedPreferences("CONNECTION_LINK", 0).getString("conLink", ""));
    }

    @Test
    public void emptyFieldsAskForAValue() {
        Login login = Robolectric.setupActivity(Login.class);
        Stage.type(login, R.id.etUserName, "ayse@example.com");
        Stage.click(login, R.id.girisYapBtn);
        assertEquals("Please enter a value", Stage.toast());
        // Only the user name was typed, so validation stops the login and the log stays empty.
        assertEquals(0, server.log().size());
    }
}
