/*
 * Checks the home screen: it has four image buttons, and its sign-in button opens Login. After a
 * sign-in the app remembers, creating the home screen starts the platform screen at once.
 */
package mobile.lms.bplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageButton;

import mobile.lms.bplus.istclub.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() {
        Stage.start();
    }

    @Test
    public void homeScreenShowsFourButtonsAndSignInOpensLogin() {
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        // Each of the four ids must resolve to an ImageButton.
        for (int id : new int[] {R.id.facebookBtn, R.id.kayitBtn, R.id.girisBtn, R.id.firmaBtn}) {
            assertTrue(home.findViewById(id) instanceof ImageButton);
        }
        Stage.click(home, R.id.girisBtn);
        Stage.next(home, Login.class);
    }

    @Test
    public void rememberedLoginGoesStraightToPlatform() {
        // The sign-in leaves behind the saved login state that MainActivity reads when it is
        // created.
        Stage.signIn("ayse@example.com", "secret1");
        MainActivity home = Robolectric.setupActivity(MainActivity.class);
        // The started intent is inspected because the redirect already happens during setup.
        assertEquals(Platform.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }
}
