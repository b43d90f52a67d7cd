/*
 * Tests the merchant map. It draws one marker per merchant in the list, using the icon of the
 * merchant's category. A marker opens a details panel, and tapping the map closes it. The details
 * button opens the merchant page. A marker is matched to its merchant by the whole name, and a
 * merchant with no coordinate gets no marker. A single-merchant mode loads the others on demand.
 * Markers are read as TextView rows inside the first child of the map fragment's view;
 * LoyProgRegTest reuses markers and marker.
 */
package mobile.lms.bplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import mobile.lms.bplus.istclub.R;
import mobile.lms.bplus.myrewards.MerchantMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class MerchantMapTest {

    private standin.LoyaltyServer server;

    @Before
    public void setUp() {
        server = Stage.start();
    }

    /**
     * Opens the map from the platform screen's action-bar button, as a signed-in member.
     */
    static MerchantMap fromActionBar() {
        Platform platform = Stage.signIn("ayse@example.com", "secret1");
        Stage.click(platform, R.id.tbInfo);
        return Stage.next(platform, MerchantMap.class);
    }

    /** The map's marker rows, from the stand-in map view. */
    static ViewGroup markers(MerchantMap map) {
        // The fragment with id map; its root view holds the marker container as child 0.
        ViewGroup area = (ViewGroup) map.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        return (ViewGroup) area.getChildAt(0);
    }

    static TextView marker(MerchantMap map, String title) {
        // Re-reads the container on each pass and returns the first row whose text equals title
        // exactly, so a name that only starts with the title does not match.
        for (int i = 0; i < markers(map).getChildCount(); i++) {
            TextView row = (TextView) markers(map).getChildAt(i);
            if (row.getText().toString().equals(title)) {
                return row;
            }
        }
        // A missing marker fails the test here with its title, instead of as a null dereference
        // later.
        throw new AssertionError("No marker " + title);
    }

    private static String text(MerchantMap map, int id) {
        return ((TextView) map.findViewById(id)).getText().toString();
    }

    @Test
    public void eachMerchantHasAMarkerWithTheIconOfItsCategory() {
        MerchantMap map = fromActionBar();
        // The default list has eight merchants, one marker each.
        assertEquals(8, markers(map).getChildCount());
        BitmapDrawable icon = (BitmapDrawable) marker(map, "Sultan Cafe").getCompoundDrawables()[0];
        // sameAs compares bitmaps pixel by pixel; the two merchants are in different categories,
        // so one gets the orange icon and the other the blue one.
        assertTrue(icon.getBitmap().sameAs(BitmapFactory.decodeResource(map.getResources(), R.drawable.orange_marker)));
        icon = (BitmapDrawable) marker(map, "Pera Pub").getCompoundDrawables()[0];
        assertTrue(icon.getBitmap().sameAs(BitmapFactory.decodeResource(map.getResources(), R.drawable.blue_marker)));
    }

    @Test
    public void markerShowsItsMerchantAndDetailsOpenTheMerchantPage() {
        MerchantMap map = fromActionBar();
        marker(map, "Cemberlitas Hamam").performClick();
        // Lets the click's work finish before the panel is read.
        Stage.idle();
        assertEquals(View.VISIBLE, map.findViewById(R.id.rlMerchantDetails).getVisibility());
        assertEquals("Cemberlitas Hamam", text(map, R.id.tvMerchantName));
        assertEquals("25", text(map, R.id.tvMerchantDisc));
        assertEquals("Turkish Bath", text(map, R.id.tvMerchantCategory));
        Stage.click(map, R.id.btMerchantDetails);
        LoyProgReg page = Stage.next(map, LoyProgReg.class);
        // The details button passes the clicked marker's merchant code.
        assertEquals("CEMBER", page.getIntent().getStringExtra("strCompCode"));
        // tapping the map around the markers hides the details
        ((View) markers(map).getParent()).performClick();
        assertEquals(View.GONE, map.findViewById(R.id.rlMerchantDetails).getVisibility());
    }

    @Test
    public void markerShowsTheMerchantOfItsWholeNameAndABadCoordinateGetsNoMarker() {
        Platform platform = Stage.signIn("ayse@example.com", "secret1");
        // Row template whose placeholders are, in order, name, merchant code, latitude and
        // discount; every other field is fixed.
        String row = "{\"merchantName\":\"%s\",\"merchantAddr\":\"-\",\"merchantLogo\":\"-\",\"merchantCode\":\"%s\","
                + "\"latitude\":\"%s\",\"longtitude\":\"28.97\",\"discountAmount\":\"%s\",\"size\":\"M\",\"category\":\"PB\","
                + "\"defaultVoucherId\":\"-\"}";
        // Three merchants: the first one's name is a prefix of the second one's, and the third has
        // an empty latitude.
        String list = "{\"MRCLIST_RP\":{\"processCode\":\"00\",\"merchantSearchList\":[" + String.format(row, "Pera Pub", "PERA", "41.03", "20")
                + "," + String.format(row, "Pera Pub Terrace", "TERRACE", "41.04", "5") + "," + String.format(row, "Nowhere Bar", "NOWHERE", "", "9") + "]}}";
        server.route("prod.example", request -> new standin.LoyaltyServer.Reply(200, "application/json", list.getBytes()));
        Stage.click(platform, R.id.tbInfo);
        MerchantMap map = Stage.next(platform, MerchantMap.class);
        // Only two markers, because the row with the empty latitude gets none.
        assertEquals(2, markers(map).getChildCount());
        marker(map, "Pera Pub").performClick();
        // The shorter-named marker shows its own discount of 20, not the 5 of the longer-named
        // merchant, so the merchant is found by its whole name.
        assertEquals("20", text(map, R.id.tvMerchantDisc));
    }

    @Test
    public void merchantDetailsShowOneMerchantUntilAllAreLoaded() {
        Stage.signIn("ayse@example.com", "secret1");
        // Opens the map with the extras for showing one merchant: its position, name, address,
        // code, discount and category.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MerchantMap.class)
                .putExtra("navigation", "merchantDetails").putExtra("latitude", "41.0082").putExtra("longitude", "28.9784")
                .putExtra("merchantName", "Sultan Cafe").putExtra("merchantAddress", "Divanyolu Cad. 12, Sultanahmet")
                .putExtra("merchantCode", "SULTAN").putExtra("discount", "10%").putExtra("category", "Cafe & Restaurants");
        MerchantMap map = Robolectric.buildActivity(MerchantMap.class, intent).setup().get();
        // Only the merchant from the intent is marked, and its panel already has the category from
        // the extras.
        assertEquals(1, markers(map).getChildCount());
        marker(map, "Sultan Cafe").performClick();
        assertEquals("Cafe & Restaurants", text(map, R.id.tvMerchantCategory));
        Stage.click(map, R.id.btLoadMerchants);
        // The load button brings in the full list of eight.
        assertEquals(8, markers(map).getChildCount());
    }
}
