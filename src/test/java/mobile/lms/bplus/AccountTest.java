/*
 * Drives the loyalty account screens against the LoyaltyServer that Stage starts. Most tests reach
 * LoyProgAcc the way a user does: signing in, opening a merchant page and registering. That path
 * leaves the summary cached in LOYPROG_REFRESH with newCpnEntered set. The helpers find a tab
 * fragment by type, open a summary sub-menu by its code, read a text view, count logged requests
 * by message tag and read refresh flags. Worked point totals follow each action from the 1200
 * points the account starts with.
 */
package mobile.lms.bplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import mobile.lms.bplus.istclub.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import standin.LoyaltyServer;

@RunWith(AppTestRunner.class)
public class AccountTest {

    /**
     * Its log is read by requests to count the messages sent for each tag.
     */
    private LoyaltyServer server;

    @Before
    public void setUp() {
        // Stage.start returns the server whose log the tests read.
        server = Stage.start();
    }

    /** Ayse's Karakoy account, reached through the merchant page. */
    static LoyProgAcc account(String merchant) {
        // Signs in as the given member and opens the merchant page for the given code.
        LoyProgReg page = LoyProgRegTest.page("ayse@example.com", "secret1", merchant);
        Stage.click(page, R.id.btRegisterLPR);
        // Registration on the merchant page opens the account.
        return Stage.next(page, LoyProgAcc.class);
    }

    static <T extends Fragment> T tab(LoyProgAcc account, Class<T> type) {
        // Only tabs the pager has created are found; a tab not created yet raises the
        // AssertionError below.
        for (Fragment fragment : account.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("No tab " + type.getSimpleName());
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Opens a sub-menu of the summary tab by its code. */
    static <T extends Activity> T subMenu(LoyProgAcc account, String code, Class<T> type) {
        // The sub-menu grid sits in the summary tab's view.
        GridView grid = (GridView) tab(account, SumFragment.class).getView().findViewById(R.id.gvSubMenus);
        for (int i = 0; i < grid.getCount(); i++) {
            // Matches by GridItem name, which holds the sub-menu code, and taps every matching
            // row.
            if (((GridItem) grid.getAdapter().getItem(i)).getName().equals(code)) {
                Stage.tapRow(grid, i);
            }
        }
        // Returns the activity the tap started.
        return Stage.next(account, type);
    }

    private int requests(String tag) {
        int count = 0;
        for (String entry : server.log()) {
            // A tag counts only with spaces on both sides, so it cannot match inside another word
            // of the entry.
            count += entry.contains(" " + tag + " ") ? 1 : 0;
        }
        return count;
    }

    private static String flag(Activity screen, String key) {
        // Mode 0 is MODE_PRIVATE. An unset flag reads as "".
        return screen.getSharedPreferences("LOYPROG_REFRESH", 0).getString(key, "");
    }

    @Test
    public void summaryShowsPointsTierAndTheSubMenusItsFlagsAllow() {
        // KARAKOY starts with 1200 award points at Silver tier with 1500 tier points.
        LoyProgAcc account = account("KARAKOY");
        View summary = tab(account, SumFragment.class).getView();
        assertEquals("Karakoy Kebab Club", text(summary, R.id.tvProgName));
        assertEquals("1200", text(summary, R.id.awardPointsV));
        assertEquals("Silver", text(summary, R.id.tvTierLevelV));
        assertEquals("1500", text(summary, R.id.tierPointsV));
        // tiering and coupons on, points transfer off
        GridView grid = (GridView) summary.findViewById(R.id.gvSubMenus);
        String codes = "";
        for (int i = 0; i < grid.getCount(); i++) {
            codes += ((GridItem) grid.getAdapter().getItem(i)).getName() + " ";
        }
        // The codes appear in this order: member id, QR activity, points expiry, tiering and
        // activity coupon.
        assertEquals("MEMID INSQRACT PTSEXP TIERING ACTCPN ", codes);
    }

    @Test
    public void tabsFetchOnceAfterTheFlagsAskAndTheIconFollowsTheSwipe() {
        LoyProgAcc account = account("KARAKOY");
        // a new coupon opens the activities tab, and the summary is fetched once
        assertEquals(1, ((ViewPager) account.findViewById(R.id.pager)).getCurrentItem());
        // Only one summary request is made, although the cached summary was shown first.
        assertEquals(1, requests("SUMTAB_RQ"));
        assertEquals("NO", flag(account, "newCpnEntered"));
        assertEquals("NO", flag(account, "refreshSumTab"));
        assertEquals("NO", flag(account, "refreshActTab"));
        assertEquals("NO", flag(account, "refreshPromoTab"));
        // The info tab is fetched only once it is shown, so its flag stays YES until then.
        assertEquals("YES", flag(account, "refreshInfoTab"));
        ((ViewPager) account.findViewById(R.id.pager)).setCurrentItem(3);
        Stage.idle();
        // Showing tab 3 clears its flag and makes one info request.
        assertEquals("NO", flag(account, "refreshInfoTab"));
        assertEquals(1, requests("LOYPROGINFO_RQ"));
        ImageView icon = (ImageView) account.findViewById(R.id.ivTabIcons);
        // The icon follows the pager to the fourth tab icon.
        assertTrue(((BitmapDrawable) icon.getDrawable()).getBitmap()
                .sameAs(BitmapFactory.decodeResource(account.getResources(), R.drawable.tabiconlari4)));
        // back on the first tabs, their views come again from what was fetched
        ((ViewPager) account.findViewById(R.id.pager)).setCurrentItem(0);
        Stage.idle();
        // Returning to tab 0 makes no new summary or activity-log request.
        assertEquals(1, requests("SUMTAB_RQ"));
        assertEquals(1, requests("ACTLOG_RQ"));
    }

    @Test
    public void activitiesTabListsTheProgramLogAndAVoucherRowOpensIt() {
        LoyProgAcc account = account("KARAKOY");
        ListView log = (ListView) tab(account, ActivitiesTab.class).getView().findViewById(R.id.lvActLog);
        // The program log has 8 rows.
        assertEquals(8, log.getCount());
        // The first row is a voucher and opens it.
        Stage.tapRow(log, 0);
        Voucher voucher = Stage.next(account, Voucher.class);
        assertEquals("V7001", text(voucher.getWindow().getDecorView(), R.id.tvVoucherID));
        assertEquals("300", text(voucher.getWindow().getDecorView(), R.id.tvRdmPointsV));
    }

    @Test
    public void promotionsTabShowsProgress() {
        LoyProgAcc account = account("KARAKOY");
        ListView promotions = (ListView) tab(account, PromotionsTab.class).getView().findViewById(R.id.lvPromoLog);
        assertEquals(2, promotions.getCount());
        // The first of the two promotions.
        Promotions threeVisits = (Promotions) promotions.getAdapter().getItem(0);
        assertEquals("1800", threeVisits.getCurrentPoints());
        // "-" stands for a promotion not yet qualified.
        assertEquals("-", threeVisits.getQualifiedDate());
    }

    @Test
    public void infoTabShowsPerSpendPointsAndTheTieringTable() {
        LoyProgAcc account = account("KARAKOY");
        ((ViewPager) account.findViewById(R.id.pager)).setCurrentItem(3);
        Stage.idle();
        View info = tab(account, LoyProgInfoTab.class).getView();
        assertEquals("Ahmet Kaya", text(info, R.id.tvContPersonV));
        // Points earned per spend, shown for a tiered program.
        assertEquals("2", text(info, R.id.tvAwardPointsV));
        assertEquals("Gold", text(info, R.id.tvTieringInfo13));
        // The tiering table shows only for a tiered program.
        assertEquals(View.VISIBLE, info.findViewById(R.id.tlTieringInfo).getVisibility());
    }

    @Test
    public void couponProgramShowsCouponPointsAndNoTieringTable() {
        LoyProgAcc account = account("SULTAN");
        ((ViewPager) account.findViewById(R.id.pager)).setCurrentItem(3);
        Stage.idle();
        View info = tab(account, LoyProgInfoTab.class).getView();
        // A coupon program uses a different label and value for the base award points.
        assertEquals("Kupon ödül baz puanı:", text(info, R.id.tvAwardPointsT));
        assertEquals("40", text(info, R.id.tvAwardPointsV));
        // With no tiering, the tiering table is hidden.
        assertEquals(View.GONE, info.findViewById(R.id.tlTieringInfo).getVisibility());
    }

    @Test
    public void subMenusShowTheMemberCardTierAndPointsExpiry() {
        LoyProgAcc account = account("KARAKOY");
        // Each sub-menu opens its own screen from the same account.
        MemberID card = subMenu(account, "MEMID", MemberID.class);
        assertEquals("IC100001", text(card.getWindow().getDecorView(), R.id.tvMemberID));
        TieringInfo tier = subMenu(account, "TIERING", TieringInfo.class);
        assertEquals("Silver", text(tier.getWindow().getDecorView(), R.id.tvTierLevelV));
        assertEquals("1500", text(tier.getWindow().getDecorView(), R.id.tvTierInfo2V));
        PointsExpiry expiry = subMenu(account, "PTSEXP", PointsExpiry.class);
        ListView rows = (ListView) expiry.findViewById(R.id.lvPointsExp);
        assertEquals(2, rows.getCount());
        // Rows are read through the adapter as ExpiringPoints.
        assertEquals("02-12-2027", ((ExpiringPoints) rows.getAdapter().getItem(0)).getExpiryDate());
    }

    @Test
    public void couponsWithAndWithoutPromoCodeAddPointsAndAUsedOneShowsCode08() {
        LoyProgAcc account = account("KARAKOY");
        ActivityCoupon coupon = subMenu(account, "ACTCPN", ActivityCoupon.class);
        // A scan without a promo code adds 100 points: 1200 becomes 1300.
        Stage.scan(coupon, Activity.RESULT_OK, "KRK-1001");
        Stage.click(coupon, R.id.ibActCpn);
        LoyProgAcc refreshed = Stage.next(coupon, LoyProgAcc.class);
        assertEquals("1300", text(tab(refreshed, SumFragment.class).getView(), R.id.awardPointsV));

        coupon = subMenu(refreshed, "ACTCPN", ActivityCoupon.class);
        // With the promo code DOUBLE, a second code adds 200: 1300 becomes 1500.
        Stage.scan(coupon, Activity.RESULT_OK, "KRK-1002");
        Stage.type(coupon, R.id.etPromoCode, "DOUBLE");
        Stage.click(coupon, R.id.ibActCpn);
        refreshed = Stage.next(coupon, LoyProgAcc.class);
        assertEquals("1500", text(tab(refreshed, SumFragment.class).getView(), R.id.awardPointsV));

        coupon = subMenu(refreshed, "ACTCPN", ActivityCoupon.class);
        // Scanning the first code again is refused with the used-coupon message.
        Stage.scan(coupon, Activity.RESULT_OK, "KRK-1001");
        Stage.click(coupon, R.id.ibActCpn);
        assertEquals("Aktivite Kuponu daha önce kullanılarak geçerliliğini yitirmiştir", Stage.toast());
    }

    @Test
    public void qrActivityCountsMembersOrOnceForAUsedCode() {
        LoyProgAcc account = account("KARAKOY");
        InsertQRAct qr = subMenu(account, "INSQRACT", InsertQRAct.class);
        Stage.scan(qr, Activity.RESULT_OK, "KRK-QR-1");
        // A code not scanned before keeps the scan info hidden.
        assertEquals(View.GONE, qr.findViewById(R.id.rlQrInfo).getVisibility());
        ((android.widget.NumberPicker) qr.findViewById(R.id.npAccMemCount)).setValue(3);
        Stage.click(qr, R.id.ibInsQRAct);
        LoyProgAcc refreshed = Stage.next(qr, LoyProgAcc.class);
        assertEquals("1260", text(tab(refreshed, SumFragment.class).getView(), R.id.awardPointsV));

        // scanned before: the screen shows the count and limit and sends "0"
        qr = subMenu(refreshed, "INSQRACT", InsertQRAct.class);
        Stage.scan(qr, Activity.RESULT_OK, "KRK-QR-1");
        assertEquals(View.VISIBLE, qr.findViewById(R.id.rlQrInfo).getVisibility());
        assertEquals("1", text(qr.getWindow().getDecorView(), R.id.tvCurrScanV));
        assertEquals("5", text(qr.getWindow().getDecorView(), R.id.tvScanLimitV));
        Stage.click(qr, R.id.ibInsQRAct);
        refreshed = Stage.next(qr, LoyProgAcc.class);
        // The repeat scan sends "0" and still adds 20: 1260 becomes 1280.
        assertEquals("1280", text(tab(refreshed, SumFragment.class).getView(), R.id.awardPointsV));
    }

    @Test
    public void qrCodeAtItsLimitOrUnknownClosesTheScreen() {
        LoyProgAcc account = account("KARAKOY");
        InsertQRAct full = subMenu(account, "INSQRACT", InsertQRAct.class);
        Stage.scan(full, Activity.RESULT_OK, "KRK-QR-FULL");
        // A code at its scan limit shows the limit message and closes the screen.
        assertEquals("Karekod okunma limitine ulaştı", Stage.toast());
        assertTrue(full.isFinishing());
        // no limit at all
        InsertQRAct unlimited = subMenu(account, "INSQRACT", InsertQRAct.class);
        Stage.scan(unlimited, Activity.RESULT_OK, "KRK-QR-2");
        assertFalse(unlimited.isFinishing());
        // A code without a limit keeps the screen open and shows the scan info.
        assertEquals(View.VISIBLE, unlimited.findViewById(R.id.rlQrInfo).getVisibility());
        InsertQRAct unknown = subMenu(account, "INSQRACT", InsertQRAct.class);
        Stage.scan(unknown, Activity.RESULT_OK, "NO-SUCH-QR");
        // An unknown code shows the invalid-code message and closes the screen.
        assertEquals("Aktivite doğrulama kodu geçersiz", Stage.toast());
        assertTrue(unknown.isFinishing());
    }

    @Test
    public void rewardWithinTheBalanceBecomesAVoucherAndBackRefreshesTheAccount() {
        LoyProgAcc account = account("KARAKOY");
        tab(account, SumFragment.class).getView().findViewById(R.id.btnOdulPromo).performClick();
        RedemptionList rewards = Stage.next(account, RedemptionList.class);
        AbsListView list = (AbsListView) rewards.findViewById(R.id.lvRewards);
        // "T" marks a reward the balance covers; "F" marks one it does not.
        assertEquals("T", ((Rewards) list.getAdapter().getItem(0)).getRuleSatisfiedFlag());
        assertEquals("F", ((Rewards) list.getAdapter().getItem(1)).getRuleSatisfiedFlag());
        // a satisfied reward's row recycled for the other loses its "on" look
        View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list);
        // Reusing the first row's view for the second clears the button background.
        assertNull(row.findViewById(R.id.tvPointsBtn).getBackground());
        Stage.tapRow(list, 1);
        // A reward the balance does not cover only shows the not-enough-points message.
        assertEquals("Hesabınızdaki puanlar seçilen ödül için yeterli değil.", Stage.toast());
        Stage.tapRow(list, 0);
        IssueRedemption issue = Stage.next(rewards, IssueRedemption.class);
        Stage.click(issue, R.id.btIssueRedm);
        Voucher voucher = Stage.next(issue, Voucher.class);
        assertEquals("Free dessert", text(voucher.getWindow().getDecorView(), R.id.tvVchDetailT));
        // The reward costs 300 points.
        assertEquals("300", text(voucher.getWindow().getDecorView(), R.id.tvRdmPointsV));
        voucher.onBackPressed();
        LoyProgAcc refreshed = Stage.next(voucher, LoyProgAcc.class);
        // Back from the voucher reopens the account with 1200 - 300 = 900.
        assertEquals("900", text(tab(refreshed, SumFragment.class).getView(), R.id.awardPointsV));
    }

    @Test
    public void cancellingAVoucherShowsTheRefundAndReturnsThePoints() {
        LoyProgAcc account = account("KARAKOY");
        Stage.tapRow((ListView) tab(account, ActivitiesTab.class).getView().findViewById(R.id.lvActLog), 0);
        Voucher voucher = Stage.next(account, Voucher.class);
        Stage.click(voucher, R.id.btCancelVch);
        CancelVoucher cancel = Stage.next(voucher, CancelVoucher.class);
        View screen = cancel.getWindow().getDecorView();
        assertEquals("300", text(screen, R.id.tvRedeemedPtsV));
        assertEquals("30", text(screen, R.id.tvRdmFeeV));
        // Redeemed 300 minus a fee of 30 gives 270 points returned.
        assertEquals("270", text(screen, R.id.tvTotalRfndPtsV));
        Stage.click(cancel, R.id.ibConfirm);
        LoyProgAcc refreshed = Stage.next(cancel, LoyProgAcc.class);
        // 1200 + 270 = 1470.
        assertEquals("1470", text(tab(refreshed, SumFragment.class).getView(), R.id.awardPointsV));
        // the cancelled voucher cannot be cancelled again
        Stage.click(voucher, R.id.btCancelVch);
        // A second cancel of the same voucher is refused.
        assertEquals("İptal edilmiş hediye kuponu", Stage.toast());
    }

    @Test
    public void usedVoucherCannotBeCancelled() {
        LoyProgAcc account = account("KARAKOY");
        ListView log = (ListView) tab(account, ActivitiesTab.class).getView().findViewById(R.id.lvActLog);
        for (int i = 0; i < log.getCount(); i++) {
            // Picks the row by voucher id instead of position.
            if (((Activities) log.getAdapter().getItem(i)).getVoucherId().equals("V7002")) {
                Stage.tapRow(log, i);
            }
        }
        Voucher voucher = Stage.next(account, Voucher.class);
        Stage.click(voucher, R.id.btCancelVch);
        // A voucher already used cannot be cancelled.
        assertEquals("Kullanılmış hediye kuponu", Stage.toast());
    }

    @Test
    public void cancelTotalAddsTheFeeAndExpiredPointsToWhatReturns() {
        android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), CancelVoucher.class)
                .putExtra("strRFNDINFO_RP", "{\"expiredPoints\":\"5\",\"refundFee\":\"10\",\"redepositedPoints\":\"100\"}");
        CancelVoucher cancel = org.robolectric.Robolectric.buildActivity(CancelVoucher.class, intent).setup().get();
        // Redeemed points are the sum of the three values: 100 + 10 + 5 = 115.
        assertEquals("115", text(cancel.getWindow().getDecorView(), R.id.tvRedeemedPtsV));
        // Only the redeposited points are returned.
        assertEquals("100", text(cancel.getWindow().getDecorView(), R.id.tvTotalRfndPtsV));
        // without the fee there is no refund to show
        intent.putExtra("strRFNDINFO_RP", "{\"expiredPoints\":\"5\",\"redepositedPoints\":\"100\"}");
        cancel = org.robolectric.Robolectric.buildActivity(CancelVoucher.class, intent).setup().get();
        // Without refundFee the screen shows the general error and closes.
        assertEquals("An unknown error has occured. Please try again later.", Stage.toast());
        assertTrue(cancel.isFinishing());
    }

    @Test
    public void accountOpensWithoutACachedSummary() {
        // Signs in without the merchant page, so no summary is cached before the account opens.
        Stage.signIn("ayse@example.com", "secret1");
        android.content.Intent intent = new android.content.Intent(org.robolectric.RuntimeEnvironment.getApplication(), LoyProgAcc.class)
                .putExtra("strMemberRegId", "R5002");
        LoyProgAcc account = org.robolectric.Robolectric.buildActivity(LoyProgAcc.class, intent).setup().get();
        Stage.idle();
        GridView grid = (GridView) tab(account, SumFragment.class).getView().findViewById(R.id.gvSubMenus);
        // Program R5002's summary offers 3 sub-menus.
        assertEquals(3, grid.getCount());
        ((ViewPager) account.findViewById(R.id.pager)).setCurrentItem(2);
        Stage.idle();
        // tab throws if the promotions tab was not created, so this call is the check.
        tab(account, PromotionsTab.class);
    }
}
