/*
 * Checks under Robolectric that the scanner screen's Up item opens the main screen and closes the
 * scanner. The test builds the activity through its full setup and hands it a fake home menu item.
 * It then reads the next started intent from the activity's shadow.
 */
package com.fenlato.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

/** The scanner has no layout and no scanning code: only its way home is there. */
@RunWith(RobolectricTestRunner.class)
public class ScannerActivity2Test {

    @Test
    public void upGoesBackToANewMainScreen() {
        ScannerActivity2 activity = Robolectric.buildActivity(ScannerActivity2.class).setup().get();
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        Intent main = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // A finishing scanner shows that Up replaced it rather than leaving it under the new main
        // screen.
        assertTrue(activity.isFinishing());
    }
}
