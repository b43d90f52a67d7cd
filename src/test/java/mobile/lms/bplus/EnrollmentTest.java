/*
 * Robolectric tests of the Enrollment sign-up form. open() builds the form with the navigation
 * extra set to enrollment. fill() sets every field, picks a country from its dialog and accepts
 * the terms. The tests then press the enrol button and check the toast, the Platform screen that
 * follows, the server log and the saved session. FacebookTest reuses pickCountry and acceptTerms
 * for its own sign-up.
 */
package mobile.lms.bplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import mobile.lms.bplus.istclub.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(AppTestRunner.class)
public class EnrollmentTest {

    private standin.LoyaltyServer server;

    @Before
    public void setUp() {
        server = Stage.start();
    }

    /**
     * Returns the controller rather than the activity, because acceptTerms must pause, stop and
     * restart the form.
     */
    static ActivityController<Enrollment> open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Enrollment.class).putExtra("navigation", "enrollment");
        return Robolectric.buildActivity(Enrollment.class, intent).setup();
    }

    /** Picks a country in the country dialog. */
    static void pickCountry(Enrollment screen, String country) {
        Stage.click(screen, R.id.btCountryList);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.component_list);
        int position = 0;
        // The loop has no bound, so the country must be present in the dialog's list.
        while (!list.getAdapter().getItem(position).equals(country)) {
            position++;
        }
        // Clicking with a null view still runs the list's item-click listener for that position.
        list.performItemClick(null, position, position);
        Stage.idle();
    }

    /** Confirms the terms screen that the terms link opens, then comes back to the form. */
    static void acceptTerms(ActivityController<Enrollment> form) {
        Stage.click(form.get(), R.id.tvTandc);
        TermsAndCons terms = Stage.next(form.get(), TermsAndCons.class);
        // The form is paused and stopped while the terms screen is in front and resumed after the
        // terms are confirmed, the lifecycle real navigation gives. A test checks that the terms
        // checkbox is checked afterwards.
        form.pause().stop();
        Stage.click(terms, R.id.ibConfirm);
        form.start().resume();
    }

    static void fill(ActivityController<Enrollment> form, String email) {
        Enrollment screen = form.get();
        Stage.click(screen, R.id.rbGenderF);
        Stage.type(screen, R.id.etEmail, email);
        Stage.type(screen, R.id.etPasswordENR, "pass1");
        Stage.type(screen, R.id.etNameSurnameENR, "Zehra Polat");
        pickCountry(screen, "Turkey");
        acceptTerms(form);
    }

    @Test
    public void newMemberSignsUpAndPlatformOpens() {
        ActivityController<Enrollment> form = open();
        fill(form, "zehra@example.com");
        Enrollment screen = form.get();
        assertEquals("Turkey", ((Button) screen.findViewById(R.id.btCountryList)).getText().toString());
        assertTrue(((CheckBox) screen.findViewById(R.id.cbTandC)).isChecked());
        Stage.click(screen, R.id.ibEnrollment);
        Stage.next(screen, Platform.class);
        // The first logged request must be the enrolment call answered with 00, and the same 00
        // must be stored as loginResponse in USER_SESSION.
        assertEquals("api.example:443 ENROLLMENT_RQ 00", server.log().get(0));
        assertEquals("00", screen.getSharedPreferences("USER_SESSION", 0).getString("loginResponse", ""));
    }

    @Test
    public void usedEmailShowsCode02() {
        ActivityController<Enrollment> form = open();
        fill(form, "ayse@example.com");
        Enrollment screen = form.get();
        Stage.click(screen, R.id.ibEnrollment);
        assertEquals("Email is already used", Stage.toast());
    }

    @Test
    public void eachMissingOrBadFieldHasItsMessageInTurn() {
        ActivityController<Enrollment> form = open();
        Enrollment screen = form.get();
        // messages[i] is the toast expected once every earlier fix has been applied, and fixes[i]
        // clears exactly that error. Both arrays must therefore follow the order in which the form
        // checks its fields.
        String[] messages = {"Please choose a title.", "Email field cannot be empty.", "Please enter a valid e-mail",
            "Pasword field cannot be empty.", "Name and Surname field cannot be empty.", "Country field cannot be empty.",
            "Please accept the terms and conditions"};
        Runnable[] fixes = {
            () -> Stage.click(screen, R.id.rbMan),
            () -> Stage.type(screen, R.id.etEmail, "not-an-email"),
            () -> Stage.type(screen, R.id.etEmail, "new.member@example.com"),
            () -> Stage.type(screen, R.id.etPasswordENR, "pass1"),
            () -> Stage.type(screen, R.id.etNameSurnameENR, "Ali Veli"),
            () -> pickCountry(screen, "Spain"),
            () -> acceptTerms(form)};
        for (int i = 0; i < messages.length; i++) {
            Stage.click(screen, R.id.ibEnrollment);
            assertEquals(messages[i], Stage.toast());
            fixes[i].run();
        }
        // With all seven errors fixed, this click goes through to Platform.
        Stage.click(screen, R.id.ibEnrollment);
        Stage.next(screen, Platform.class);
    }
}
