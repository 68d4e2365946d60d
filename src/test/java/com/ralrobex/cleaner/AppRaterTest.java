/*
 * Robolectric tests of AppRater's prompt rule. launchedBefore writes the preferences directly to
 * fake a launch count and a first-launch date. A launch then happens either by starting MyActivity
 * or by calling app_launched. click presses a dialog button, runs what it posted and forgets the
 * dialog, so a later null check sees only dialogs shown after it.
 */
package com.ralrobex.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.ralrobex.cleaner.helpers.AppRater;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest {

    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * Overwrites both keys each time, so every call fully replaces the earlier history.
     */
    private static void launchedBefore(long launches, long daysAgo) {
        RuntimeEnvironment.getApplication().getSharedPreferences("apprater", Context.MODE_PRIVATE).edit()
                .putLong("launch_count", launches)
                .putLong("date_firstlaunch", System.currentTimeMillis() - daysAgo * DAY).apply();
    }

    private static void click(int button) {
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.reset();
    }

    @Test
    public void startAsksForRatingOnceDueAndRateOpensStorePage() {
        // Six launches, the first four days ago: the activity's start is the seventh launch, past
        // both thresholds, so the dialog shows.
        launchedBefore(6, 4);
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

        click(DialogInterface.BUTTON_POSITIVE);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The id is the test app's own package name.
        assertEquals("market://details?id=com.ralrobex.cleaner", store.getDataString());
    }

    @Test
    public void asksOnlyPastBothThresholdsAndUntilDeclined() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Ten days have passed, but this call makes only launch 1; the next one makes launch 7 but
        // after only one day, so neither may prompt.
        launchedBefore(0, 10);
        AppRater.app_launched(activity);
        launchedBefore(6, 1);
        AppRater.app_launched(activity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Both thresholds are met here. Remind me later leaves the flag unset, so the next call
        // asks again; No, thanks then sets it, so the last call shows nothing.
        launchedBefore(6, 4);
        AppRater.app_launched(activity);
        click(DialogInterface.BUTTON_NEUTRAL);
        AppRater.app_launched(activity);
        click(DialogInterface.BUTTON_NEGATIVE);
        AppRater.app_launched(activity);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
