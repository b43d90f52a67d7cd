/*
 * Checks the Platform screen, the activity log a member reaches after signing in, against the
 * LoyaltyServer that Stage.start brings up fresh before each test. Most tests sign in through
 * Stage.signIn, then read the log's ListView adapter, trigger a refresh, click rows or toolbar
 * toggles, and check what the app shows, what it stores in the LOGIN_RP shared preferences, or
 * which screen it starts next. Two static helpers find a log row by its description and compare a
 * row's icon with a decoded drawable. Two tests do not go through the screen: one calls JSONUtil's
 * POST helpers directly, and one sorts Activities by their natural order.
 */
package mobile.lms.bplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import mobile.lms.bplus.istclub.R;
import mobile.lms.bplus.myrewards.MerchantMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class PlatformTest {

    /**
     * Kept so that a test can reroute a host's replies, as the failed-refresh test does with
     * route.
     */
    private standin.LoyaltyServer server;

    @Before
    public void setUp() {
        // Stage.start signs the package, makes AsyncTasks run on the thread that starts them, and
        // opens MainActivity once, so every test begins from the same server state.
        server = Stage.start();
    }

    /**
     * Scans the adapter in order and returns the first row whose description matches. It throws an
     * AssertionError instead of returning null, so a missing row fails the test with its name
     * rather than with a NullPointerException later.
     */
    private static Activities row(ListAdapter log, String description) {
        for (int i = 0; i < log.getCount(); i++) {
            Activities row = (Activities) log.getItem(i);
            if (row.getActDescription().equals(description)) {
                return row;
            }
        }
        throw new AssertionError("No row " + description);
    }

    /**
     * Decodes the drawable again and compares it with Bitmap.sameAs, so a row matches only if its
     * image has the same size, config and pixels. A row with no image yields false rather than an
     * exception.
     */
    private static boolean shows(Activities row, int drawable, Platform platform) {
        Bitmap icon = BitmapFactory.decodeResource(platform.getResources(), drawable);
        return row.getActivityImage() != null && row.getActivityImage().sameAs(icon);
    }

    @Test
    public void eachRowTypeAndVoucherStatusGetsItsIcon() {
        Platform platform = Stage.signIn("ayse@example.com", "secret1");
        ListAdapter log = ((ListView) platform.findViewById(R.id.lvActLog)).getAdapter();
        assertTrue(shows(row(log, "Lunch at Karakoy Kebab House"), R.drawable.accrual, platform));
        assertTrue(shows(row(log, "Free drink"), R.drawable.voucher, platform));
        assertTrue(shows(row(log, "Free salad"), R.drawable.voucher, platform));
        assertTrue(shows(row(log, "Last minute reward: museum pass"), R.drawable.voucher, platform));
        assertTrue(shows(row(log, "Expired award points"), R.drawable.rdmfee, platform));
        assertTrue(shows(row(log, "Voucher cancellation fee"), R.drawable.rdmfee, platform));
        // Point transfers carry no icon at all, so this asserts null instead of calling shows.
        assertNull(row(log, "Points transfer to Karakoy Kebab Club").getActivityImage());
        // a cancelled voucher is told apart from the others
        Activities cancelled = null;
        // Every row with status "I" must show the plain voucher icon. The last row with status "C"
        // is kept for the cancelled-voucher check. Rows with any other status are not checked
        // here.
        for (int i = 0; i < log.getCount(); i++) {
            Activities row = (Activities) log.getItem(i);
            if (row.getVchStatus().equals("C")) {
                cancelled = row;
            } else if (row.getVchStatus().equals("I")) {
                assertTrue(shows(row, R.drawable.voucher, platform));
            }
        }
        // If no row had status "C", cancelled stays null and shows throws on it, which fails the
        // test.
        assertTrue(shows(cancelled, R.drawable.oduliptali, platform));
    }

    @Test
    public void swipeRefreshShowsRowsAddedOnTheServer() {
        Platform platform = Stage.signIn("ayse@example.com", "secret1");
        // a coupon entered meanwhile, as another device of the member would send it
        RequestMsg coupon = new RequestMsg("CPNINS_RQ");
        coupon.setLocalMemberId("R5002");
        coupon.setCouponCode("KRK-1001");
        coupon.setCompanyCode("KARAKOY");
        coupon.setPromoCode("NA");
        JSONUtil.POST("http://prod.example/index_ws.php", JSONUtil.requestMsgToJSON(coupon));
        // onRefresh is called directly instead of through a swipe gesture. idle then runs the
        // task's result, which is posted to the main looper, before the list is read.
        platform.onRefresh();
        Stage.idle();
        ListView log = (ListView) platform.findViewById(R.id.lvActLog);
        // The adapter must hold 13 rows. The coupon sits at position 0 because the log is sorted
        // newest first.
        assertEquals(13, log.getAdapter().getCount());
        assertEquals("Coupon KRK-1001", ((Activities) log.getAdapter().getItem(0)).getActDescription());
        // This reads the cached balance that the refresh rewrites in LOGIN_RP, not a view.
        assertEquals("1650", platform.getSharedPreferences("LOGIN_RP", 0).getString("currentBalance", ""));
    }

    @Test
    public void failedRefreshKeepsTheCachedLogAndBalance() {
        Platform platform = Stage.signIn("ayse@example.com", "secret1");
        // These cache values are captured before the failing refresh so they can be compared
        // afterwards.
        android.content.SharedPreferences cache = platform.getSharedPreferences("LOGIN_RP", 0);
        String log = cache.getString("strActivityLog", "");
        String balance = cache.getString("currentBalance", "");
        // Every request to prod.example now gets a 503 HTML page, so the refresh has no usable
        // reply and both cached strings must stay exactly as they were.
        server.route("prod.example", request -> new standin.LoyaltyServer.Reply(503, "text/html", "<html>down</html>".getBytes()));
        platform.onRefresh();
        Stage.idle();
        assertEquals(log, cache.getString("strActivityLog", ""));
        assertEquals(balance, cache.getString("currentBalance", ""));
    }

    @Test
    public void failedPostsSayTheyFailed() throws Exception {
        // a name that no hosts file knows: the request never leaves the client
        assertTrue(JSONUtil.POST("https://nowhere.invalid/index_ws.php", new org.json.JSONObject()).has("error"));
        // On a failed request, PostHTMLForm returns a two-element list: an empty body followed by
        // the requested URL.
        assertEquals(java.util.Arrays.asList("", "https://nowhere.invalid/pay"), JSONUtil.PostHTMLForm("https://nowhere.invalid/pay"));
    }

    @Test
    public void activitiesWithoutADateSortAfterTheDatedOnesNewestFirst() {
        java.util.List<Activities> rows = new java.util.ArrayList<Activities>();
        // Builds three rows with times 1000, none and 2000 ms. The undated row in the middle
        // checks that a null date does not break the comparison.
        for (Long time : new Long[] {1000L, null, 2000L}) {
            Activities row = new Activities();
            row.setActivityDate(time == null ? null : new java.util.Date(time));
            rows.add(row);
        }
        // as Platform and the activities tab sort their logs
        java.util.Collections.sort(rows, java.util.Collections.reverseOrder());
        // Reversed natural order yields 2000, then 1000, then the undated row, so Activities'
        // ordering must rank a null date below any date.
        assertEquals(2000L, rows.get(0).getActDate().getTime());
        assertEquals(1000L, rows.get(1).getActDate().getTime());
        assertNull(rows.get(2).getActDate());
    }

    @Test
    public void voucherRowOpensTheVoucherWithItsQrCode() {
        Platform platform = Stage.signIn("ayse@example.com", "secret1");
        ListView log = (ListView) platform.findViewById(R.id.lvActLog);
        // populateItems lays the adapter's rows out as children, so getChildAt(0) returns the
        // first row's view rather than null.
        shadowOf(log).populateItems();
        // Position 0 holds the newest row, which in this member's data is voucher V7001.
        log.performItemClick(log.getChildAt(0), 0, 0);
        // Stage.next checks that the started intent names Voucher and builds Voucher from that
        // same intent, so the screen shows the extras Platform put in.
        Voucher voucher = Stage.next(platform, Voucher.class);
        assertEquals("V7001", ((TextView) voucher.findViewById(R.id.tvVoucherID)).getText().toString());
        assertEquals("Karakoy Kebab House", ((TextView) voucher.findViewById(R.id.tvProgNameVCH)).getText().toString());
        assertEquals("300", ((TextView) voucher.findViewById(R.id.tvRdmPointsV)).getText().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) voucher.findViewById(R.id.ivVchQrCode)).getDrawable()).getBitmap();
        // Only the QR bitmap's width is checked, and it must be 256 pixels.
        assertEquals(256, qr.getWidth());
    }

    @Test
    public void actionBarTogglesOpenProfileMapAndSearch() {
        // Each toggle is clicked on its own freshly signed-in Platform, so getNextStartedActivity
        // sees only the intent that toggle started.
        Platform platform = Stage.signIn("ayse@example.com", "secret1");
        Stage.click(platform, R.id.tbProfile);
        Stage.next(platform, Profile.class);
        platform = Stage.signIn("ayse@example.com", "secret1");
        Stage.click(platform, R.id.tbInfo);
        Stage.next(platform, MerchantMap.class);
        platform = Stage.signIn("ayse@example.com", "secret1");
        Stage.click(platform, R.id.tbArama);
        Stage.next(platform, LoyProgList.class);
    }

    @Test
    public void shareWithoutAFacebookTokenAsksForFacebookLogin() {
        Platform platform = Stage.signIn("ayse@example.com", "secret1");
        // With no Facebook token yet, the share button opens a dialog titled "Facebook Login
        // Required" instead of sharing.
        Stage.click(platform, R.id.btFacebookShare);
        assertEquals("Facebook Login Required", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // After the positive button is pressed and the looper idles, the second press of share
        // must credit bonus points and say so in a toast.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Stage.idle();
        Stage.click(platform, R.id.btFacebookShare);
        assertEquals("Bonus points have been successfully credited. Please update your activity log.", Stage.toast());
    }
}
