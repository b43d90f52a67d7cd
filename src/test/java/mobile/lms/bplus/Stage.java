package mobile.lms.bplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;
import android.widget.EditText;

import java.util.concurrent.Executor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.LoyaltyServer;

/**
 * What the tests share: the loyalty server stand-in with fresh state, the app as a signed package,
 * and the app's AsyncTasks run in step with the test.
 */
final class Stage {

    private Stage() {
    }

    /** MainActivity logs its signing key, which every installed APK has. */
    static void sign() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("30820122300d06092a864886f70d01010105000382010f00")};
    }

    static LoyaltyServer start() {
        sign();
        // each task runs on the thread that starts it; its onPostExecute waits for the main looper
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        LoyaltyServer server = LoyaltyServer.start();
        // the app starts at the home screen, which stores the ERROR_CODES table every screen reads
        Robolectric.setupActivity(MainActivity.class);
        return server;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for work the app hands to other threads (filters, image downloads) to come back. */
    static void await(java.util.function.BooleanSupplier done) {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            idle();
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Taps a row of a list or grid, with the row view its adapter makes. */
    static void tapRow(android.widget.AbsListView list, int position) {
        android.view.View row = list.getAdapter().getView(position, null, list);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Hands a barcode back as the scanner app's result. */
    static void scan(Activity scanning, int resultCode, String barcode) {
        Intent scanner = shadowOf(scanning).getNextStartedActivityForResult().intent;
        assertEquals("com.google.zxing.client.android.SCAN", scanner.getAction());
        shadowOf(scanning).receiveResult(scanner, resultCode, new Intent().putExtra("SCAN_RESULT", barcode));
        idle();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static String toast() {
        idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /** The message of the alert dialog shown last. */
    static String dialog() {
        idle();
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** Starts the activity that the given one started last, after checking its class. */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        return started(from, type).get();
    }

    static <T extends Activity> ActivityController<T> started(Activity from, Class<T> type) {
        idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> started = Robolectric.buildActivity(type, intent).setup();
        idle();
        return started;
    }

    /** Signs a member in through the sign-in screen and returns the Platform that opens. */
    static Platform signIn(String email, String password) {
        Login login = Robolectric.setupActivity(Login.class);
        type(login, mobile.lms.bplus.istclub.R.id.etUserName, email);
        type(login, mobile.lms.bplus.istclub.R.id.passwordEt, password);
        click(login, mobile.lms.bplus.istclub.R.id.girisYapBtn);
        return next(login, Platform.class);
    }
}
