/*
 * Each call to app_launched bumps a launch count and, on the first call, stores the first-launch
 * time, both in the private preferences file "apprater". Once both thresholds are passed, every
 * later call opens the dialog built by showRateDialog. Its Rate it and No, thanks buttons set a
 * flag that ends all counting and prompting for good.
 */
package com.ralrobex.cleaner.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Counts the app's launches and, once enough launches and days have passed since the first one,
 * asks at each launch whether the user will rate the app, until the user rates it or declines.
 */
public class AppRater {

    private final static int DAYS_UNTIL_PROMPT = 3;
    private final static int LAUNCHES_UNTIL_PROMPT = 7;

    private final static String PREFS = "apprater";
    private final static String DONT_SHOW_AGAIN = "dontshowagain";
    private final static String LAUNCH_COUNT = "launch_count";
    private final static String FIRST_LAUNCH = "date_firstlaunch";

    /**
     * Call once per launch with a Context that can show a dialog. The count is saved before the
     * check, so the seventh call is the first that can prompt, and only if three days have also
     * passed since the first call.
     */
    public static void app_launched(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Once the flag is set, launches are no longer counted and the dialog never shows again.
        if (prefs.getBoolean(DONT_SHOW_AGAIN, false)) {
            return;
        }

        long launchCount = prefs.getLong(LAUNCH_COUNT, 0) + 1;
        long firstLaunch = prefs.getLong(FIRST_LAUNCH, 0);
        // A stored 0 means no first launch is recorded yet, so this call's time becomes the first
        // launch and is kept from then on.
        if (firstLaunch == 0) {
            firstLaunch = System.currentTimeMillis();
        }
        prefs.edit().putLong(LAUNCH_COUNT, launchCount).putLong(FIRST_LAUNCH, firstLaunch).apply();

        // The 24L makes the product a long: 3 days is 259,200,000 ms, so a first launch at time t
        // prompts from t + 259200000 onward.
        long promptTime = firstLaunch + DAYS_UNTIL_PROMPT * 24L * 60 * 60 * 1000;
        if (launchCount >= LAUNCHES_UNTIL_PROMPT && System.currentTimeMillis() >= promptTime) {
            showRateDialog(context, prefs);
        }
    }

    /**
     * Remind me later has no listener, so it only closes the dialog and leaves the flag unset. The
     * next launch, which is still past both thresholds, asks again.
     */
    private static void showRateDialog(final Context context, final SharedPreferences prefs) {
        new AlertDialog.Builder(context)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate it", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                        prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply();
                    }
                })
                .setNeutralButton("Remind me later", null)
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Declining sets the same flag as rating, so the prompts stop for good
                        // either way.
                        prefs.edit().putBoolean(DONT_SHOW_AGAIN, true).apply();
                    }
                })
                .show();
    }
}
