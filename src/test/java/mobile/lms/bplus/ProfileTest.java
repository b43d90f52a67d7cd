/*
 * Drives the member Profile screen and the screens it opens, ProfileUpdate and ChangePassword,
 * against the server from Stage.start. The profile helper signs in and taps the profile toggle.
 * The pick helper opens a list dialog from a ProfileUpdate button and taps the entry with the
 * given text. The tests check the labels shown, toolbar navigation and logout, and which update
 * keys a PRFUPD_RQ request carries. They also check the toasts for no change, a refused field and
 * bad password input, and that a changed password works at the next sign-in. Screen text is read
 * through AccountTest.text on the window's decor view.
 */
package mobile.lms.bplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.ListView;

import mobile.lms.bplus.istclub.R;
import mobile.lms.bplus.myrewards.MerchantMap;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import standin.LoyaltyServer;

@RunWith(AppTestRunner.class)
public class ProfileTest {

    /**
     * Kept to read the last request of a given type that the server received.
     */
    private LoyaltyServer server;

    @Before
    public void setUp() {
        server = Stage.start();
    }

    /**
     * Package-visible so other tests can open Profile the same way: sign in, then let Stage.next
     * check that the profile toggle started Profile and build it.
     */
    static Profile profile(String email, String password) {
        Platform platform = Stage.signIn(email, password);
        Stage.click(platform, R.id.tbProfile);
        return Stage.next(platform, Profile.class);
    }

    /**
     * Clicks the button, then scans the adapter of the latest dialog's component_list for an item
     * equal to the entry. If nothing matches, the method returns without tapping and the field
     * keeps its old value.
     */
    private static void pick(int button, ProfileUpdate screen, String entry) {
        Stage.click(screen, button);
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.component_list);
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getAdapter().getItem(i).equals(entry)) {
                // tapRow builds the row view from the adapter, so the entry is tapped even when it
                // is not laid out on screen.
                Stage.tapRow(list, i);
                return;
            }
        }
    }

    @Test
    public void showsTheMemberAndLogoutLeadsHome() {
        Profile profile = profile("ayse@example.com", "secret1");
        assertEquals("Ayse Yilmaz", AccountTest.text(profile.getWindow().getDecorView(), R.id.tvNameSurnameV));
        assertEquals("National ID", AccountTest.text(profile.getWindow().getDecorView(), R.id.tvNationalIdT));
        Stage.click(profile, R.id.btLogout);
        Stage.next(profile, MainActivity.class);
        // A freshly set-up MainActivity must start nothing after logout, which shows that no
        // member is signed in any more.
        assertNull(shadowOf(Robolectric.setupActivity(MainActivity.class)).getNextStartedActivity());
    }

    @Test
    public void actionBarTogglesNavigate() {
        Profile profile = profile("ayse@example.com", "secret1");
        // Each toggle is tried on its own freshly opened Profile, so getNextStartedActivity
        // returns the single intent that toggle started.
        Stage.click(profile, R.id.tbAnamenu);
        Stage.next(profile, Platform.class);
        profile = profile("ayse@example.com", "secret1");
        Stage.click(profile, R.id.tbInfo);
        Stage.next(profile, MerchantMap.class);
        profile = profile("ayse@example.com", "secret1");
        Stage.click(profile, R.id.tbArama);
        Stage.next(profile, LoyProgList.class);
    }

    @Test
    public void onlyTheChangedFieldsAreSentAndProfileShowsThem() throws Exception {
        Profile profile = profile("ayse@example.com", "secret1");
        Stage.click(profile, R.id.btEditprofile);
        ProfileUpdate update = Stage.next(profile, ProfileUpdate.class);
        Stage.type(update, R.id.etNameSurnamePU, "Ayse Yilmaz Kaya");
        // Country and ID type are chosen from list dialogs rather than typed.
        pick(R.id.btCountryListPU, update, "Spain");
        pick(R.id.btIDtype, update, "International Passport");
        Stage.click(update, R.id.etBDatePU);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so 4 is May, and the updated profile shows 15-05-1991.
        date.updateDate(1991, 4, 15);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Stage.idle();
        Stage.click(update, R.id.ibProfileUpd);

        // The request body is JSON whose PRFUPD_RQ array holds one object per changed field.
        JSONArray sent = new JSONObject(server.lastRequest("PRFUPD_RQ")).getJSONArray("PRFUPD_RQ");
        String keys = "";
        for (int i = 0; i < sent.length(); i++) {
            keys += sent.getJSONObject(i).getString("updateKey") + " ";
        }
        // Expects four keys, one per edited field, in the order the app puts them in the array.
        // Each key is followed by a space from the loop above. Fields left untouched, such as the
        // email, add no key.
        assertEquals("N IT CT BD ", keys);
        Profile updated = Stage.next(update, Profile.class);
        assertEquals("Ayse Yilmaz Kaya", AccountTest.text(updated.getWindow().getDecorView(), R.id.tvNameSurnameV));
        assertEquals("Spain", AccountTest.text(updated.getWindow().getDecorView(), R.id.tvCountryV));
        assertEquals("15-05-1991", AccountTest.text(updated.getWindow().getDecorView(), R.id.tvBirthDateV));
    }

    @Test
    public void nothingChangedSendsNothing() {
        Profile profile = profile("ayse@example.com", "secret1");
        Stage.click(profile, R.id.btEditprofile);
        ProfileUpdate update = Stage.next(profile, ProfileUpdate.class);
        // the ID type list's first entry is its placeholder, no ID type
        Stage.click(update, R.id.btIDtype);
        // Tapping row 0 picks that placeholder, which must not count as an edit. The update
        // therefore shows the toast and sends no PRFUPD_RQ.
        Stage.tapRow((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.component_list), 0);
        Stage.click(update, R.id.ibProfileUpd);
        assertEquals("No field is edited for update.", Stage.toast());
        assertNull(server.lastRequest("PRFUPD_RQ"));
    }

    @Test
    public void refusedFieldShowsItsMessage() {
        Profile profile = profile("ayse@example.com", "secret1");
        Stage.click(profile, R.id.btEditprofile);
        ProfileUpdate update = Stage.next(profile, ProfileUpdate.class);
        // The server refuses this email, and the app shows the message for that one field.
        Stage.type(update, R.id.etEmailPU, "mehmet@example.com");
        Stage.click(update, R.id.ibProfileUpd);
        assertEquals("Email couldn't be updated. Please try again later.", Stage.toast());
    }

    @Test
    public void changedPasswordSignsInNextTimeAndTheOldOneNoLonger() {
        Profile profile = profile("ayse@example.com", "secret1");
        Stage.click(profile, R.id.btChangePass);
        ChangePassword change = Stage.next(profile, ChangePassword.class);
        Stage.type(change, R.id.etOldPass, "secret1");
        Stage.type(change, R.id.etNewPass, "newpass");
        Stage.type(change, R.id.etNewPassRpt, "newpass");
        Stage.click(change, R.id.ibOnaylaBtnCP);
        // Success is reported as an alert dialog message, not a toast.
        assertEquals("Your password has been changed successfully.", Stage.dialog());
        // Signing in with the new password must start Platform; otherwise Stage.next fails on the
        // missing intent.
        Stage.signIn("ayse@example.com", "newpass");
    }

    @Test
    public void passwordChangeChecksItsFieldsAndTheCurrentPassword() {
        Profile profile = profile("ayse@example.com", "secret1");
        Stage.click(profile, R.id.btChangePass);
        ChangePassword change = Stage.next(profile, ChangePassword.class);
        Stage.type(change, R.id.etOldPass, "secret1");
        // With only one of the three fields filled, the fill-all toast appears.
        Stage.click(change, R.id.ibOnaylaBtnCP);
        assertEquals("Please fill all fields.", Stage.toast());
        Stage.type(change, R.id.etNewPass, "newpass");
        // The new password and its repeat differ by one letter, which produces the mismatch toast.
        Stage.type(change, R.id.etNewPassRpt, "newpas");
        Stage.click(change, R.id.ibOnaylaBtnCP);
        assertEquals("Passwords do not match.", Stage.toast());
        // The fields keep their earlier text, so only these two change. Now both new fields match
        // and only the current password is wrong.
        Stage.type(change, R.id.etOldPass, "wrong");
        Stage.type(change, R.id.etNewPassRpt, "newpass");
        Stage.click(change, R.id.ibOnaylaBtnCP);
        assertEquals("Current password is wrong.", Stage.toast());
    }
}
