/*
 * Robolectric test that starts the generated LicenseScreen_ activity. It checks the licence text,
 * the action bar title, that the get-started button opens MainScreen_, and that pressing back
 * finishes the screen.
 */
package moa.randomsamplegenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.Html;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicenseScreenTest {

    @Test
    public void startShowsLicenceAndGetsStarted() {
        LicenseScreen_ activity = Robolectric.buildActivity(LicenseScreen_.class).setup().get();
        String licence = activity.txtLicense.getText().toString();
        // The resource holds HTML and the view shows it rendered, so the expected text passes
        // through Html.fromHtml too, and no tag characters remain.
        assertEquals(Html.fromHtml(activity.getString(R.string.LicenceText)).toString(), licence);
        assertTrue(licence.contains("Licence") && !licence.contains("<"));
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());

        activity.btnGetStarted.performClick();
        // Robolectric records started intents instead of launching them, so the target is read
        // from the shadow.
        assertEquals(MainScreen_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.onBackPressed();
        // Runs the work queued on the main looper so the back handling has finished before
        // isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
