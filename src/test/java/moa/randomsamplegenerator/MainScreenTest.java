/*
 * Robolectric tests for the main input screen and the Error_ screen. A shared helper types
 * population, count and percent into the three fields, clicks submit, and returns whichever intent
 * was started, or null. Other helpers either decode the Operand sent to SamplerActivity_ or check
 * the error code sent to Error_. Between them they cover routing by which fields are filled, field
 * validation, the percentage drop-down, and back navigation.
 */
package moa.randomsamplegenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;

import com.google.gson.Gson;

import moa.randomsamplegenerator.Business.Operand;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * JUnit builds a new test instance for each test method, so every test gets a fresh, fully
     * set-up activity.
     */
    MainScreen_ activity = Robolectric.buildActivity(MainScreen_.class).setup().get();

    /**
     * Returns null when the click started nothing. getNextStartedActivity takes the intent off the
     * shadow's queue, so each call sees only the intent from its own click.
     */
    Intent submit(String N, String n, String p) {
        activity.PopulationSize.setText(N);
        activity.SampleSize.setText(n);
        activity.SampleSizePercent.setText(p);
        activity.btnSubmit.performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Fails unless the intent targets SamplerActivity_, then decodes the Operand from its JSON
     * "operand" extra.
     */
    Operand operand(Intent intent) {
        assertEquals(SamplerActivity_.class.getName(), intent.getComponent().getClassName());
        return new Gson().fromJson(intent.getStringExtra("operand"), Operand.class);
    }

    /**
     * A missing "Error" extra reads as 0, so it can never match the codes 1 or 2 that the tests
     * expect.
     */
    void assertError(Intent intent, int error) {
        assertEquals(Error_.class.getName(), intent.getComponent().getClassName());
        assertEquals(error, intent.getIntExtra("Error", 0));
    }

    @Test
    public void arrowOpensPercentageList() {
        EditText field = activity.SampleSizePercent;
        long now = SystemClock.uptimeMillis();
        // Taps near the right edge of the field, 2 px from the width, where the drop-down arrow
        // sits. The tap is sent as a down event followed by an up event.
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, field.getWidth() - 2, 5, 0));
        field.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, field.getWidth() - 2, 5, 0));
        assertTrue(activity.lpw.isShowing());
        // Picking row 3 should copy percents[3] into the field and close the list.
        activity.lpw.performItemClick(3);
        assertEquals(activity.percents[3], field.getText().toString());
        assertFalse(activity.lpw.isShowing());
    }

    @Test
    public void submitRoutesRequest() {
        // Only a count gives a non-percentage Operand, and only a percent gives a percentage one.
        Operand o = operand(submit("10", "3", ""));
        assertEquals(3, o.n);
        assertFalse(o.isPercentage);
        o = operand(submit("10", "", "20"));
        assertEquals(20, o.p);
        assertTrue(o.isPercentage);
        // Filling both the count and the percent is rejected with error code 2.
        assertError(submit("10", "3", "20"), 2);
        // A count larger than the population (11 > 10) gives error code 1.
        assertError(submit("10", "11", ""), 1);
        // A zero population starts nothing and shows a toast instead.
        assertNull(submit("0", "3", ""));
        assertEquals("Population size cannot be zero", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void submitRefusesBadFields() {
        // Each invalid field blocks the submit and sets an error on that field: here an empty
        // population, and below a percent above 100.
        assertNull(submit("", "3", ""));
        assertNotNull(activity.PopulationSize.getError());
        assertNull(submit("10", "", "150"));
        assertNotNull(activity.SampleSizePercent.getError());
        // 99999999999 is larger than Integer.MAX_VALUE (2147483647), and the count field reports
        // the small_val_validation message.
        assertNull(submit("10", "99999999999", ""));
        assertEquals(activity.getString(R.string.small_val_validation), activity.SampleSize.getError().toString());
    }

    @Test
    public void errorScreenShowsErrorAndGoesBack() {
        // Error_ picks its text from the "Error" extra: 1 shows ErrorSamplePopulation and 2 shows
        // ErrorSampleNOrPercentage.
        Error_ error = Robolectric.buildActivity(Error_.class, new Intent().putExtra("Error", 1)).setup().get();
        assertEquals(error.getString(R.string.ErrorSamplePopulation), error.ErrorText.getText().toString());
        error = Robolectric.buildActivity(Error_.class, new Intent().putExtra("Error", 2)).setup().get();
        assertEquals(error.getString(R.string.ErrorSampleNOrPercentage), error.ErrorText.getText().toString());
        error.btnBack.performClick();
        assertTrue(error.isFinishing());

        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        // Pressing back on the main screen both finishes it and starts LicenseScreen_.
        assertEquals(LicenseScreen_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
