/*
 * The finally block runs device.stop, so the started processes end even when parsing, launching or
 * cleaning fails. Each app's megabytes are passed to Device.run as kB.
 */
package com.ralrobex.cleaner;

import static com.ralrobex.cleaner.Device.text;

import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Starts the app as Android's launcher would, on a device where the apps given by -Dapps run
 * ("process:Label:MB,...", as the README says), prints what the main screen shows and, with
 * -Dclean, presses Clean and prints the result screen. Run by the README's start command, not by
 * the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessMemory.class)
public class Start {

    @Test
    public void start() throws Exception {
        Device device = new Device();
        try {
            String apps = System.getProperty("apps", "");
            // An empty or unset property gives no apps, because splitting an empty string would
            // give one empty entry.
            for (String app : apps.isEmpty() ? new String[0] : apps.split(",")) {
                // Splits from the right, so the process name may contain a colon:
                // "com.example.mail:sync:Mail:120" gives process "com.example.mail:sync", label
                // Mail and 120 MB, passed as 122880 kB.
                int mb = app.lastIndexOf(':');
                int label = app.lastIndexOf(':', mb - 1);
                // An entry with fewer than two colons makes substring throw, and a non-numeric
                // size makes parseInt throw; either ends the run.
                device.run(app.substring(0, label), app.substring(label + 1, mb),
                        Integer.parseInt(app.substring(mb + 1)) * 1024);
            }
            MyActivity activity = Device.launch();
            System.out.println("== Main screen");
            // println uses the title's plain text, so its font span does not show in the output.
            System.out.println(activity.getSupportActionBar().getTitle());
            System.out.println(text(activity.findViewById(R.id.memoryTotal)));
            System.out.println(text(activity.findViewById(R.id.memoryUses)));
            for (String row : Device.rows(activity)) {
                System.out.println("  " + row);
            }
            boolean shown = activity.findViewById(R.id.cleanButton).getVisibility() == View.VISIBLE;
            System.out.println("Clean: " + (shown ? "shown" : "hidden"));
            // Only presence matters: -Dclean with any value, even an empty one, presses Clean.
            if (System.getProperty("clean") != null) {
                Intent result = Device.clean(activity);
                // Prints the main screen's memory line and row count after cleaning, before the
                // result screen is built.
                System.out.println("== After Clean: " + text(activity.findViewById(R.id.memoryUses))
                        + ", rows left: " + Device.rows(activity).size());
                ResultActivity resultActivity = Robolectric.buildActivity(ResultActivity.class, result)
                        .setup().get();
                System.out.println("== Result screen");
                System.out.println(text(resultActivity.findViewById(R.id.textMemoClean)));
            }
        } finally {
            device.stop();
        }
    }
}
