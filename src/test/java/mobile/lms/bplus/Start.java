/*
 * Runs the app from MainActivity as a scripted session and records every screen instead of
 * asserting anything. run builds the launch intent from the extras property, then calls perform,
 * settle and show in that order for each step of the steps property. perform acts on the top
 * screen or on the dialog over it. settle drains the main looper and keeps the screens deque in
 * step with the activities the app starts and finishes. show prints the visible texts and writes a
 * PNG of the top screen. The state these methods share is the deque, with the top screen at its
 * head, and the launch intent.
 */
package mobile.lms.bplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.LoyaltyServer;

/**
 * The start: runs the app from MainActivity under Robolectric with the loyalty server stand-in up,
 * as a user would, and after each step prints the texts on screen and writes
 * target/screens/&lt;Activity&gt;.png (native graphics, which robolectric.properties sets). Not a
 * test: run it with the README's start command.
 *
 * -Dextras="deviceID=RNC-1001,nameSurname=..." starts MainActivity with string extras (Rent &amp;
 * Connect). -Dsteps="..." is a list of user steps separated by ';':
 * click &lt;view id&gt;, tap &lt;text on screen or in a dialog&gt;, type &lt;view id&gt; &lt;text&gt;,
 * row &lt;list or grid id&gt; &lt;position&gt;, touch &lt;view id&gt; (lift a finger on it), touchicon
 * &lt;view id&gt; (on its right-hand icon), swipe &lt;pager id&gt; &lt;page&gt; (swipe to that page),
 * refresh (swipe down), scan &lt;barcode&gt;, scancancel, back, relaunch (the app is opened again with
 * the same extras).
 */
@RunWith(AppTestRunner.class)
public class Start {

    /**
     * Kept so that relaunch can open MainActivity again with the same extras.
     */
    private Intent launch;
    /**
     * The screen stack, with the top at the head. push and peek work on the newest screen, while
     * settle can remove finished screens from anywhere in it.
     */
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<ActivityController<? extends Activity>>();

    @Test
    public void run() throws Exception {
        Stage.sign();
        // Stage.start is not called, so AsyncTasks are not forced onto the calling thread, and
        // settle's sleeps give them time to finish.
        LoyaltyServer.start();

        launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        // Each comma-separated entry is split at its first '='. For example, "deviceID=RNC-1001"
        // gives key deviceID and value RNC-1001. A value may contain '=' but not ','. Entries
        // without '=' are skipped, including the single empty entry an unset property yields.
        for (String extra : System.getProperty("extras", "").split(",")) {
            if (extra.contains("=")) {
                launch.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
            }
        }
        // The first screen is pushed directly, because nothing is on the stack yet for open to
        // pause.
        screens.push(Robolectric.buildActivity(MainActivity.class, launch).setup());
        settle();
        show("start");
        // Steps are trimmed and blank ones skipped, so "click a; ;back" runs two steps.
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.trim().isEmpty()) {
                perform(step.trim());
                settle();
                show(step.trim());
            }
        }
    }

    private void perform(String step) throws Exception {
        // Splits into at most three words: the verb, a view id or text, and the rest kept whole.
        // So "type etUserName Ayse Yilmaz" types "Ayse Yilmaz".
        String[] words = step.split(" ", 3);
        // Taken before the step runs, so refresh, scan and back act on this activity even while a
        // dialog is showing.
        Activity screen = screens.peek().get();
        switch (words[0]) {
            case "click":
                find(words[1]).performClick();
                break;
            case "type":
                ((EditText) find(words[1])).setText(words.length > 2 ? words[2] : "");
                break;
            case "tap":
                // step.substring(4) is everything after "tap ", so the text may contain spaces
                // that the three-way split would cut.
                View view = withText(topWindow(), step.substring(4));
                // When no visible view reads the text, list entries are searched next, including
                // rows not laid out on screen. Only if both searches fail is the step an error.
                if (view == null && tapListItem(topWindow(), step.substring(4))) {
                    break;
                } else if (view == null) {
                    throw new IllegalArgumentException("Nothing on screen reads " + step.substring(4));
                }
                View clickable = view;
                // Climbs to the nearest clickable ancestor but stops at a list's direct child, so
                // a row is clicked as a list item rather than through its own handler.
                while (!clickable.isClickable() && clickable.getParent() instanceof View
                        && !(clickable.getParent() instanceof AbsListView)) {
                    clickable = (View) clickable.getParent();
                }
                // Text inside a list row becomes an item click at that row's position, which is
                // how adapter-view listeners receive it.
                if (clickable.getParent() instanceof AbsListView) {
                    AbsListView list = (AbsListView) clickable.getParent();
                    int position = list.getPositionForView(clickable);
                    list.performItemClick(clickable, position, list.getItemIdAtPosition(position));
                } else {
                    clickable.performClick();
                }
                break;
            case "row":
                AbsListView list = (AbsListView) find(words[1]);
                int position = Integer.parseInt(words[2]);
                // getChildAt takes an index among laid-out children, so the first visible position
                // is subtracted. For example, position 7 with first visible 5 gives child 2. A row
                // that is not on screen gives a null view.
                View row = list.getChildAt(position - list.getFirstVisiblePosition());
                list.performItemClick(row, position, list.getItemIdAtPosition(position));
                break;
            case "swipe":
                ((ViewPager) find(words[1])).setCurrentItem(Integer.parseInt(words[2]), false);
                break;
            case "refresh":
                ((SwipeRefreshLayout.OnRefreshListener) screen).onRefresh();
                break;
            case "scan":
            case "scancancel":
                Intent result = new Intent();
                // scancancel is normally given no barcode, so an empty SCAN_RESULT is sent with
                // RESULT_CANCELED.
                result.putExtra("SCAN_RESULT", words.length > 1 ? words[1] : "");
                // The intent the screen started for a result is handed back with the result, so
                // the activity's result handler runs as it would after the scanner app.
                Intent scanner = shadowOf(screen).getNextStartedActivityForResult().intent;
                shadowOf(screen).receiveResult(scanner, words[0].equals("scan") ? Activity.RESULT_OK : Activity.RESULT_CANCELED, result);
                break;
            case "back":
                screen.onBackPressed();
                break;
            case "touch":
            case "touchicon":
                View target = find(words[1]);
                // x is measured back from the view's right edge: half its width, or 1 pixel for
                // touchicon. For example, right 300 and width 200 give 200 or 299.
                float x = target.getRight() - (words[0].equals("touchicon") ? 1 : target.getWidth() / 2f);
                // Only an ACTION_UP at y 5 is sent, which reaches listeners that react to a finger
                // being lifted.
                MotionEvent up = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, 5, 0);
                target.dispatchTouchEvent(up);
                break;
            case "relaunch":
                // launch carries no flags, so open pushes a new MainActivity on top of the stack.
                open(launch);
                break;
            default:
                throw new IllegalArgumentException("Unknown step: " + step);
        }
    }

    private View find(String idName) {
        Activity screen = screens.peek().get();
        // The id name is looked up among the app package's resources, so steps use the names from
        // the layouts. An unknown name gives 0, finds no view and throws below.
        int id = screen.getResources().getIdentifier(idName, "id", screen.getPackageName());
        // Looks inside the showing dialog when there is one, so dialog buttons can be clicked by
        // id.
        View view = topWindow().findViewById(id);
        if (view == null) {
            throw new IllegalArgumentException("No view " + idName + " on " + screen.getClass().getSimpleName());
        }
        return view;
    }

    private View topWindow() {
        // ShadowDialog keeps the last dialog even after it is dismissed, so isShowing decides
        // between that dialog and the top activity.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : screens.peek().get().getWindow().getDecorView();
    }

    /** Scrolls a list to the entry that reads the text and taps it. */
    private static boolean tapListItem(View view, String text) {
        // Walks every adapter position, not only the visible children, by building each row view.
        // An entry matches on the item's string form or on any text inside its row.
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            for (int i = 0; i < list.getCount(); i++) {
                View row = list.getAdapter().getView(i, null, list);
                if (text.equals(String.valueOf(list.getItemAtPosition(i))) || withText(row, text) != null) {
                    // The row built here is never attached to the list and is passed only as the
                    // clicked view.
                    list.performItemClick(row, i, list.getItemIdAtPosition(i));
                    return true;
                }
            }
        } else if (view instanceof ViewGroup) {
            // Other view groups are searched depth first, so the first list in layout order that
            // holds the text wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tapListItem(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static View withText(View view, String text) {
        // A view that is hidden or gone is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        // Content descriptions match too, so image buttons can be tapped by their description.
        if (text.equals(String.valueOf(view.getContentDescription()))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            // Searches depth first in child order and returns the first match, so an earlier label
            // wins over a later button with the same text.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Lets the app's background work and main-thread messages run until all is quiet, and keeps
     * the screen stack as Android would: started screens open on top (CLEAR_TOP and
     * REORDER_TO_FRONT as flagged), finished ones close and the one below resumes.
     */
    private void settle() throws InterruptedException, ClassNotFoundException {
        // Loops until three rounds in a row find nothing to do, each after a 150 ms sleep, so at
        // least 450 ms of quiet pass before a screen is shown.
        for (int quiet = 0; quiet < 3; ) {
            Thread.sleep(150);
            // Checked before idle, because idle empties the queue.
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            // Records the top at the start of this round, to see later whether it changed.
            Activity top = screens.peek().get();
            // Iterates over a copy because open and remove change the deque. Every screen is
            // checked, not only the top one, since a screen lower in the stack can start an
            // activity too.
            for (ActivityController<? extends Activity> screen : new ArrayList<ActivityController<? extends Activity>>(screens)) {
                Intent started = shadowOf(screen.get()).getNextStartedActivity();
                // Intents without a component, such as an implicit action, are not opened as
                // screens.
                if (started != null && started.getComponent() != null) {
                    open(started);
                    busy = true;
                }
            }
            for (ActivityController<? extends Activity> screen : new ArrayList<ActivityController<? extends Activity>>(screens)) {
                // The last remaining screen is never removed, so the deque never empties and peek
                // always has a screen.
                if (screen.get().isFinishing() && screens.size() > 1) {
                    screens.remove(screen);
                    // A finished screen goes through pause, stop and destroy, as Android would
                    // close it.
                    screen.pause().stop().destroy();
                    busy = true;
                }
            }
            // Whenever the top differs from the one recorded at the start of the round, the new
            // top is restarted and resumed, which brings back a screen after the ones above it
            // have closed.
            if (screens.peek().get() != top) {
                screens.peek().restart().resume();
            }
            // Any start, finish or pending message resets the count to 0; otherwise the count of
            // quiet rounds grows toward 3.
            quiet = busy ? 0 : quiet + 1;
        }
    }

    private void open(Intent intent) throws ClassNotFoundException {
        // Existing screens are matched by class name, not by instance.
        String name = intent.getComponent().getClassName();
        for (ActivityController<? extends Activity> screen : new ArrayList<ActivityController<? extends Activity>>(screens)) {
            if (screen.get().getClass().getName().equals(name)) {
                // REORDER_TO_FRONT moves the matching screen to the top without building a new
                // one: the screen is taken out, the current top is paused and stopped, and the
                // screen is pushed back on top.
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
                    screens.remove(screen);
                    screens.peek().pause().stop();
                    screens.push(screen);
                    return;
                }
                // CLEAR_TOP destroys every screen above the match and then the match itself, and a
                // new instance is pushed below. For example, Main, Platform, Profile with Platform
                // flagged leaves Main with a new Platform on top.
                if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
                    while (screens.peek() != screen) {
                        screens.pop().pause().stop().destroy();
                    }
                    screens.pop().pause().stop().destroy();
                }
            }
        }
        // The stack can be empty here only after CLEAR_TOP removed its bottom screen. Otherwise
        // the current top is paused and stopped before the new screen is built.
        if (!screens.isEmpty()) {
            screens.peek().pause().stop();
        }
        // The class is loaded from the intent's component name, so any of the app's activity
        // classes can be opened.
        Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
        // setup runs create, start and resume, so the new screen is on top and running.
        screens.push(Robolectric.buildActivity(type, intent).setup());
    }

    private void show(String step) throws Exception {
        Activity screen = screens.peek().get();
        StringBuilder out = new StringBuilder("\n== after '" + step + "': " + screen.getClass().getSimpleName() + "\n");
        texts(screen.getWindow().getDecorView(), out);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("-- dialog\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        // The toast is printed once and then cleared with reset, so a later step shows only its
        // own toast.
        if (ShadowToast.getLatestToast() != null) {
            out.append("-- toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
            ShadowToast.reset();
        }
        System.out.print(out);

        // Drawn at the decor view's laid-out size. Each activity class has one file, which is
        // overwritten whenever that class is shown again.
        View root = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/screens/" + screen.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream png = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // Password fields print as six stars whatever their length.
            boolean password = (text.getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) == InputType.TYPE_TEXT_VARIATION_PASSWORD;
            // Check boxes and other compound buttons get an [x] or [ ] mark and are listed even
            // when they have no label.
            String checked = !(view instanceof CompoundButton) ? "" : ((CompoundButton) view).isChecked() ? "[x] " : "[ ] ";
            if (text.getText().length() > 0 || !checked.isEmpty()) {
                out.append("  ").append(checked).append(password ? "******" : text.getText()).append('\n');
            } else if (text.getHint() != null) {
                out.append("  (").append(text.getHint()).append(")\n");
            }
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            out.append("  [").append(view.getContentDescription()).append("]\n");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
