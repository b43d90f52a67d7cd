/*
 * Covers the merchant program page as a signed-in member sees it: the merchant's details,
 * registering with its program, taking the default voucher, and showing the merchant on the map.
 * The page helper signs in, then builds the page with the same extras the merchant list passes. It
 * runs pending work before returning, so the fields filled from the server reply are already set
 * when the tests read them. MemberCardTest also opens its program page through this helper.
 */
package mobile.lms.bplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import mobile.lms.bplus.istclub.R;
import mobile.lms.bplus.myrewards.MerchantMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class LoyProgRegTest {

    @Before
    public void setUp() {
        Stage.start();
    }

    /** The merchant page as the merchant list opens it, for a signed-in member. */
    static LoyProgReg page(String email, String password, String merchantCode) {
        Stage.signIn(email, password);
        // The default voucher id is the merchant code plus "DF", for example POCKET gives
        // POCKETDF; the last test checks that the map's details button passes the same form.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoyProgReg.class)
                .putExtra("strCompCode", merchantCode).putExtra("strDefVchid", merchantCode + "DF").putExtra("navigation", "loyProgList");
        LoyProgReg page = Robolectric.buildActivity(LoyProgReg.class, intent).setup().get();
        // Lets the page's loading work finish, so the text views hold the server's data before
        // they are read.
        Stage.idle();
        return page;
    }

    /**
     * Reads the text shown by the view with the given id on any screen.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheMerchant() {
        LoyProgReg page = page("ayse@example.com", "secret1", "PERA");
        assertEquals("Pera Pub", text(page, R.id.tvProgNameLPR));
        assertEquals("Pub & Bar", text(page, R.id.tvCategoryLPR));
        assertEquals("Asmalimescit Sok. 3, Beyoglu", text(page, R.id.tvAddressLPR));
        assertEquals("20%", text(page, R.id.tvDiscountLPR));
        Stage.click(page, R.id.ivGeriBtn);
        // The back button finishes the page instead of starting another screen.
        assertTrue(page.isFinishing());
    }

    @Test
    public void registeringOpensTheNewAccountAndASecondTimeTheSameOne() {
        LoyProgReg page = page("mehmet@example.com", "secret2", "SULTAN");
        Stage.click(page, R.id.btRegisterLPR);
        // Stage.next gives the activity that the page started, here the new program account.
        LoyProgAcc account = Stage.next(page, LoyProgAcc.class);
        String memberRegId = account.getIntent().getStringExtra("strMemberRegId");
        assertEquals("Sultan Cafe Friends", text(account, R.id.tvProgName));
        // A fresh account shows 50 award points.
        assertEquals("50", text(account, R.id.awardPointsV));
        // A second tap on the same page finds the existing account: a toast is shown and the same
        // account opens, which the equal member registration ids prove.
        Stage.click(page, R.id.btRegisterLPR);
        assertEquals("Bu alt hesaba kay\u0131tl\u0131s\u0131n\u0131z", Stage.toast());
        assertEquals(memberRegId, Stage.next(page, LoyProgAcc.class).getIntent().getStringExtra("strMemberRegId"));
    }

    @Test
    public void defaultVoucherOpensTheVoucherWithItsQrCode() {
        LoyProgReg page = page("ayse@example.com", "secret1", "BOSTOUR");
        Stage.click(page, R.id.btDefVoucherLPR);
        Voucher voucher = Stage.next(page, Voucher.class);
        assertEquals("12% discount at Bosphorus Tours", text(voucher, R.id.tvVchDetailT));
        // The voucher id shown starts with V, and a non-null drawable means a QR code was rendered
        // for it.
        assertTrue(text(voucher, R.id.tvVoucherID).startsWith("V"));
        assertTrue(((ImageView) voucher.findViewById(R.id.ivVchQrCode)).getDrawable() != null);
    }

    @Test
    public void inactiveCardGetsNoDefaultVoucher() {
        // Same merchant as the test above, but this member's card is inactive, so the voucher
        // request ends in a toast and no voucher screen.
        LoyProgReg page = page("mehmet@example.com", "secret2", "BOSTOUR");
        Stage.click(page, R.id.btDefVoucherLPR);
        assertEquals("Inactive member account", Stage.toast());
    }

    @Test
    public void showOnMapOpensTheMapOnThatMerchant() {
        LoyProgReg page = page("ayse@example.com", "secret1", "POCKET");
        Stage.click(page, R.id.btShowMapLPR);
        MerchantMap map = Stage.next(page, MerchantMap.class);
        // A map opened from one merchant page carries that merchant's marker only.
        assertEquals(1, MerchantMapTest.markers(map).getChildCount());
        MerchantMapTest.marker(map, "Pocket WiFi Istanbul").performClick();
        assertEquals("30%", text(map, R.id.tvMerchantDisc));
        assertEquals("Wi-Fi Rental", text(map, R.id.tvMerchantCategory));
        Stage.click(map, R.id.btMerchantDetails);
        // The map's details button reopens the merchant page with the code-plus-DF voucher id.
        assertEquals("POCKETDF", Stage.next(map, LoyProgReg.class).getIntent().getStringExtra("strDefVchid"));
    }
}
