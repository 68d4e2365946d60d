/*
 * End-to-end tests of the main and result screens. Each test starts fake apps with device.run,
 * launches MyActivity through Device, and checks the title font, memory lines, rows, killed pids
 * and the result Intent. ShadowProcessMemory supplies each pid's memory, and stopApps ends the
 * started processes after every test. The last test calls ProcessManager directly against real
 * host processes.
 */
package com.ralrobex.cleaner;

import static com.ralrobex.cleaner.Device.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.app.ActionBar;
import android.text.Spanned;
import android.text.TextPaint;
import android.view.View;
import android.widget.TextView;

import com.ralrobex.cleaner.helpers.TypefaceSpan;
import com.ralrobex.cleaner.utils.ProcessManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowProcess;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowProcessMemory.class)
public class MyActivityTest {

    private final Device device = new Device();

    @After
    public void stopApps() throws InterruptedException {
        device.stop();
    }

    private static String fontOf(Typeface typeface) {
        // Robolectric's shadow records the asset path a Typeface was loaded from as its family
        // name, for example "fonts/Roboto-Light.ttf".
        return shadowOf(typeface).getFontDescription().getFamilyName();
    }

    @Test
    public void mainScreenShowsTitleInRobotoLightAndBannerOnceLoaded() {
        MyActivity activity = Device.launch();

        ActionBar actionBar = activity.getSupportActionBar();
        // Masks out the other display flags, so only SHOW_HOME is checked.
        assertEquals(ActionBar.DISPLAY_SHOW_HOME, actionBar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_HOME);
        CharSequence title = actionBar.getTitle();
        assertEquals("Processes Cleaner", title.toString());
        TypefaceSpan[] spans = ((Spanned) title).getSpans(0, title.length(), TypefaceSpan.class);
        assertEquals(1, spans.length);
        // The single span reaches the title's end, so no tail of the title is left in another
        // font.
        assertEquals(title.length(), ((Spanned) title).getSpanEnd(spans[0]));
        TextPaint paint = new TextPaint();
        // Applying the span to a fresh paint shows which typeface it sets.
        spans[0].updateMeasureState(paint);
        assertEquals("fonts/Roboto-Light.ttf", fontOf(paint.getTypeface()));
        for (int id : new int[] {R.id.memoryTotal, R.id.memoryUses, R.id.cleanButton}) {
            assertEquals("fonts/Roboto-Light.ttf", fontOf(((TextView) activity.findViewById(id)).getTypeface()));
        }
        // AdView reports its load from a task posted to the main looper, which the idles inside
        // launch have already run.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adViewHelp).getVisibility());
    }

    @Test
    public void totalIsMemTotalOfProcMeminfoInMegabytes() throws Exception {
        Matcher memTotal = Pattern.compile("MemTotal:\\s+(\\d+) kB")
                .matcher(new String(Files.readAllBytes(Paths.get("/proc/meminfo"))));
        assertTrue(memTotal.find());
        // Integer division: a MemTotal of 2097152 kB shows as "Total: 2048 MB", and any remainder
        // under 1024 kB is dropped.
        assertEquals("Total: " + Long.parseLong(memTotal.group(1)) / 1024 + " MB",
                text(Device.launch().findViewById(R.id.memoryTotal)));
    }

    @Test
    public void listsRunningAppsOfOneMegabyteOrMore() throws Exception {
        device.run("com.example.mail", "Mail", 120 * 1024);
        device.run("com.example.maps", "Maps", 80 * 1024);
        // 900 kB is below one megabyte, so Tiny is left out of both the rows and the used total.
        device.run("com.example.tiny", "Tiny", 900);
        MyActivity activity = Device.launch();

        // The expected order puts Maps (80 MB) before Mail (120 MB).
        assertEquals(Arrays.asList("Maps 80 MB", "Mail 120 MB"), Device.rows(activity));
        // 120 + 80 = 200 MB; Tiny's 900 kB adds nothing.
        assertEquals("Used: 200 MB", text(activity.findViewById(R.id.memoryUses)));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cleanButton).getVisibility());
    }

    @Test
    public void cleanKillsListedAppsAndOpensResultWithMemoryCleaned() throws Exception {
        int mail = device.run("com.example.mail", "Mail", 120 * 1024);
        int maps = device.run("com.example.maps", "Maps", 80 * 1024);
        MyActivity activity = Device.launch();

        // After the extra tap the result must still report 200 MB, not twice that.
        Device.tap(activity.findViewById(R.id.cleanButton)); // a double tap cleans once
        Intent result = Device.clean(activity);
        assertEquals(0, Device.rows(activity).size());
        assertEquals("Used: 0 MB", text(activity.findViewById(R.id.memoryUses)));
        assertTrue(ShadowProcess.wasKilled(mail) && ShadowProcess.wasKilled(maps));
        assertTrue(activity.isFinishing());
        assertEquals(ResultActivity.class.getName(), result.getComponent().getClassName());
        // cleanMemo carries the freed total in MB: 120 + 80 = 200.
        assertEquals(200L, result.getLongExtra("cleanMemo", 0));

        // The result screen is built from the very Intent that Clean started.
        ResultActivity screen = Robolectric.buildActivity(ResultActivity.class, result).setup().get();
        assertEquals("The cleaning is finished.\nThe total memory cleaned: 200 MB",
                text(screen.findViewById(R.id.textMemoClean)));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.adViewHelp).getVisibility());
    }

    @Test
    public void processManagerTakesPackageOfExtraProcessesAndLeavesOutOtherNames() throws Exception {
        // Memory is irrelevant here. "com.example.mail:sync" has the extra-process form, while
        // "sleeper" has no dot and must not be listed.
        int sync = device.run("com.example.mail:sync", "Mail", 0);
        int other = device.run("sleeper", "Sleeper", 0);

        boolean syncFound = false;
        for (ProcessManager.Process process : ProcessManager.getRunningApps()) {
            // Other host processes may also appear; the test only requires that sleeper is absent
            // and the sync process present.
            assertFalse(process.pid == other);
            if (process.pid == sync) {
                syncFound = true;
                assertEquals("com.example.mail", process.getPackageName());
            }
        }
        assertTrue(syncFound);
    }
}
