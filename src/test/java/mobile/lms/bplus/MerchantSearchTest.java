/*
 * Tests the merchant list. It covers logo loading through the disk cache and the text, town and
 * category filters, including how they combine and clear. It also checks opening a merchant from a
 * row. Three tests drive the parts directly: RegprogAdapter's filters, CityAdapter reusing rows
 * across place types, and DiskLruImageCache storing and reading bitmaps. Screen tests start from
 * open, which signs in and opens the list from the platform's search button. Filtering finishes
 * later than the call that starts it, so counts are checked with Stage.await.
 */
package mobile.lms.bplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import mobile.lms.bplus.istclub.DiskLruImageCache;
import mobile.lms.bplus.istclub.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.LoyaltyServer;

@RunWith(AppTestRunner.class)
public class MerchantSearchTest {

    /**
     * Its log is counted to tell logo downloads from list requests.
     */
    private LoyaltyServer server;

    @Before
    public void setUp() {
        server = Stage.start();
    }

    private static LoyProgList open() {
        Platform platform = Stage.signIn("ayse@example.com", "secret1");
        Stage.click(platform, R.id.tbArama);
        return Stage.next(platform, LoyProgList.class);
    }

    private static ListAdapter list(LoyProgList screen) {
        return ((ListView) screen.findViewById(R.id.lvLoyProgList)).getAdapter();
    }

    /**
     * Counts the logged requests whose text contains /logos/, which is how logo downloads are told
     * apart from other calls.
     */
    private int logoRequests() {
        int count = 0;
        for (String entry : server.log()) {
            count += entry.contains("/logos/") ? 1 : 0;
        }
        return count;
    }

    /** Lifts a finger on the button: on its right-hand icon, or left of it. */
    private static void touch(Button button, boolean onIcon) {
        // Sets x one pixel inside the right edge to land on the right-hand icon; otherwise it goes
        // left of the right edge by the icon's width plus 10. For example, with a right edge of
        // 300 and a 24-pixel icon, x is 299 or 266. The touch is at y 5.
        float x = button.getRight() - (onIcon ? 1 : button.getCompoundDrawables()[2].getBounds().width() + 10);
        MotionEvent up = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, 5, 0);
        up.setLocation(x, 5);
        button.dispatchTouchEvent(up);
        // Lets the picker dialog or the filtering started by the touch run.
        Stage.idle();
    }

    private static void pick(String entry) {
        // The most recent dialog is the picker the touch opened; its rows exist only after
        // populateItems.
        ListView choices = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.component_list);
        shadowOf(choices).populateItems();
        for (int i = 0; i < choices.getCount(); i++) {
            // Every row equal to entry is clicked, not only the first one.
            if (choices.getAdapter().getItem(i).equals(entry)) {
                choices.performItemClick(choices.getChildAt(i), i, i);
            }
        }
        Stage.idle();
    }

    @Test
    public void listLoadsLogosOnceThenFromTheDiskCache() {
        LoyProgList screen = open();
        assertEquals(8, list(screen).getCount());
        assertNotNull(((RegisteredPrograms) list(screen).getItem(0)).getImage());
        // The first load makes one logo request per merchant: 8.
        assertEquals(8, logoRequests());
        screen.onRefresh();
        Stage.idle();
        assertEquals(8, list(screen).getCount());
        assertNotNull(((RegisteredPrograms) list(screen).getItem(0)).getImage());
        // The refresh fetches the list again (two MRCLIST_RQ entries) but no new logos, so the
        // images come from the disk cache.
        assertEquals(8, logoRequests());
        assertEquals(2, server.log().stream().filter(e -> e.contains("MRCLIST_RQ")).count());
    }

    @Test
    public void textSearchTownAndCategoryFiltersApplyCombineAndClear() {
        LoyProgList screen = open();
        ((EditText) screen.findViewById(R.id.etLoyProgList)).setText("bazaar");
        Stage.await(() -> list(screen).getCount() == 1);
        ((EditText) screen.findViewById(R.id.etLoyProgList)).setText("");
        // Clearing the text brings back all eight.
        Stage.await(() -> list(screen).getCount() == 8);

        Button town = (Button) screen.findViewById(R.id.btStateList);
        Button category = (Button) screen.findViewById(R.id.btCategoryList);
        // Touching left of the icon opens the town picker; Beyoglu leaves two merchants.
        touch(town, false);
        pick("Beyoglu");
        Stage.await(() -> list(screen).getCount() == 2);
        touch(category, false);
        Dialog categories = ShadowDialog.getLatestDialog();
        ListView codes = (ListView) categories.findViewById(R.id.component_list);
        shadowOf(codes).populateItems();
        // The category is picked by its position, 2, not by its label; together with the town,
        // that leaves one.
        codes.performItemClick(codes.getChildAt(2), 2, 2);
        Stage.await(() -> list(screen).getCount() == 1);
        assertEquals("Pera Pub", ((RegisteredPrograms) list(screen).getItem(0)).getLoyProgName());
        // a swipe refresh keeps the town and category on show
        screen.onRefresh();
        Stage.await(() -> list(screen).getCount() == 1);
        // the x icons clear both filters, each leaving the other in force
        touch(category, true);
        // After its x icon is touched, the button shows its prompt text again.
        assertEquals("Select Category", category.getText().toString());
        Stage.await(() -> list(screen).getCount() == 2);
        touch(town, true);
        assertEquals("Select Town", town.getText().toString());
        Stage.await(() -> list(screen).getCount() == 8);
    }

    @Test
    public void rowOpensTheMerchantPage() {
        LoyProgList screen = open();
        ListView rows = (ListView) screen.findViewById(R.id.lvLoyProgList);
        shadowOf(rows).populateItems();
        // Row 1 opens the merchant with code SULTAN, whose default voucher id is the code plus DF.
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        LoyProgReg page = Stage.next(screen, LoyProgReg.class);
        assertEquals("SULTAN", page.getIntent().getStringExtra("strCompCode"));
        assertEquals("SULTANDF", page.getIntent().getStringExtra("strDefVchid"));
    }

    @Test
    public void programFiltersCombineAndEachChangeStartsFromTheFullList() {
        List<RegisteredPrograms> programs = new ArrayList<RegisteredPrograms>();
        // Four programs given as name, town and category code.
        String[][] rows = {{"Pera Pub", "Beyoglu", "PB"}, {"Asmali Meyhane", "Beyoglu", "TV"}, {"Sultan Cafe", "Sultanahmet", "RS"},
            {"Sultan Pub", "Sultanahmet", "PB"}};
        for (String[] row : rows) {
            RegisteredPrograms program = new RegisteredPrograms(row[0], "", "");
            program.setState(row[1]);
            program.setCategory(row[2]);
            programs.add(program);
        }
        RegprogAdapter adapter = new RegprogAdapter(RuntimeEnvironment.getApplication(), programs);
        // PUB matches the two names containing Pub, so the text match ignores case.
        adapter.getFilter().filter("PUB");
        Stage.await(() -> adapter.getCount() == 2);
        // The lower-case town still matches Sultanahmet; combined with the text, only one program
        // is left.
        adapter.getFilter("state").filter("sultanahmet");
        Stage.await(() -> adapter.getCount() == 1);
        assertEquals("Sultan Pub", adapter.getItem(0).getLoyProgName());
        // another town, with the search text still in force
        adapter.getFilter("state").filter("Beyoglu");
        Stage.await(() -> adapter.getCount() == 1);
        assertEquals("Pera Pub", adapter.getItem(0).getLoyProgName());
        // Clearing the text leaves the Beyoglu town filter, which matches two programs.
        adapter.getFilter().filter("");
        Stage.await(() -> adapter.getCount() == 2);
        // another category, with the town still in force
        adapter.getFilter("category").filter("pb");
        Stage.await(() -> adapter.getCount() == 1);
        adapter.getFilter("category").filter("tv");
        // Switching the category from pb to tv turns up the other Beyoglu program, which pb had
        // hidden, so each change filters the full list and not the previous result.
        Stage.await(() -> adapter.getCount() == 1 && adapter.getItem(0).getLoyProgName().equals("Asmali Meyhane"));
        adapter.getFilter("category").filter("NA");
        adapter.getFilter("state").filter("NA");
        // NA lifts a filter: with both category and town set to NA, all four programs come back.
        Stage.await(() -> adapter.getCount() == 4);
        // a shorter search text finds again what the longer one left out
        adapter.getFilter().filter("Sultan P");
        Stage.await(() -> adapter.getCount() == 1);
        adapter.getFilter().filter("Sultan");
        // Shortening the text from Sultan P to Sultan brings back the program that the longer text
        // had left out.
        Stage.await(() -> adapter.getCount() == 2);
    }

    @Test
    public void townRowRecycledForACityOrDistrictShowsItsName() {
        // Three places of different types that hold the same town, city and district data.
        List<CityTown> places = new ArrayList<CityTown>();
        String[] types = {"town", "city", "district"};
        for (String type : types) {
            CityTown place = new CityTown(type);
            place.setTownName("Moda");
            place.setCityName("Istanbul");
            place.setCityISN("34");
            place.setDistrictName("Kadikoy");
            place.setDistrictISN("3410");
            places.add(place);
        }
        mobile.lms.bplus.adapter.CityAdapter adapter = new mobile.lms.bplus.adapter.CityAdapter(RuntimeEnvironment.getApplication(), places);
        // A row built for a town is then passed in as the recycled view for the city and district
        // positions, which must show the city name and the district ISN.
        android.view.View town = adapter.getView(0, null, null);
        assertEquals("Istanbul", ((android.widget.TextView) adapter.getView(1, town, null).findViewById(R.id.ctvCityName)).getText().toString());
        assertEquals("3410", ((android.widget.TextView) adapter.getView(2, town, null).findViewById(R.id.tvCityISN)).getText().toString());
        // The reverse case: a city row recycled for the town position shows the town name.
        android.view.View city = adapter.getView(1, null, null);
        assertEquals("Moda", ((android.widget.TextView) adapter.getView(0, city, null).findViewById(R.id.ctvCityName)).getText().toString());
    }

    @Test
    public void diskCacheMissesUnknownKeysAndHitsStoredOnesAfterReopening() {
        // A 1 MiB cache that stores PNG images at quality 100.
        DiskLruImageCache cache = new DiskLruImageCache(RuntimeEnvironment.getApplication(), "testImages", 1024 * 1024,
                Bitmap.CompressFormat.PNG, 100);
        assertNull(cache.getBitmap("karakoy"));
        // A 12 by 8 bitmap in one color, so any pixel can be checked after the round trip.
        Bitmap logo = Bitmap.createBitmap(12, 8, Bitmap.Config.ARGB_8888);
        logo.eraseColor(0xFFC62828);
        cache.put("karakoy", logo);
        // A second cache on the same directory name finds what the first one stored, which shows
        // the bitmap was written to disk.
        DiskLruImageCache reopened = new DiskLruImageCache(RuntimeEnvironment.getApplication(), "testImages", 1024 * 1024,
                Bitmap.CompressFormat.PNG, 100);
        Bitmap stored = reopened.getBitmap("karakoy");
        assertEquals(12, stored.getWidth());
        // PNG keeps pixels exactly, so the same ARGB value comes back.
        assertEquals(0xFFC62828, stored.getPixel(3, 3));
        assertNull(reopened.getBitmap("sultan"));
    }
}
