/*
 * Fakes the device state that MyActivity reads. run starts a real host process renamed with bash's
 * exec -a, so its /proc cmdline carries the given name. It also installs a matching labelled
 * package in Robolectric's PackageManager and records the process's PSS for ShadowProcessMemory.
 * stop ends those processes and clears the PSS table, and each test needs it afterwards. launch,
 * tap, clean and waitFor drive the activity by polling the main looper while the app's background
 * work runs on real threads.
 */
package com.ralrobex.cleaner;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The device's state that the host supplies: apps whose processes run, installed with their labels,
 * each using a given memory; and waits for the app's own threads.
 */
public class Device {

    private final List<Process> processes = new ArrayList<Process>();

    /** Runs a process named processName, installs its package with that label, and gives it pssKb. */
    public int run(String processName, String label, int pssKb) throws Exception {
        // exec replaces bash with sleep under argv[0] = processName, so the returned pid is the
        // renamed process, which lives ten minutes unless stopped.
        Process process = new ProcessBuilder("bash", "-c", "exec -a " + processName + " sleep 600").start();
        processes.add(process);
        int pid = (int) process.pid();
        File cmdline = new File("/proc/" + pid + "/cmdline");
        // The name appears in /proc only once exec has run, so this waits until cmdline starts
        // with the name and a NUL. An unreadable file counts as empty.
        waitFor(() -> new String(readOrEmpty(cmdline)).startsWith(processName + "\0"));
        // "com.example.mail:sync" installs package com.example.mail; a name with no colon is used
        // whole.
        String packageName = processName.split(":")[0];
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // ApplicationInfo's label comes from nonLocalizedLabel when it is set, so the list shows,
        // for example, Mail.
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        // Keyed by pid and kept in kB, so 120 * 1024 is 120 MB.
        ShadowProcessMemory.PSS.put(pid, pssKb);
        return pid;
    }

    public void stop() throws InterruptedException {
        for (Process process : processes) {
            process.destroy();
            // Waiting for each exit means the process has ended before the next test lists /proc.
            process.waitFor();
        }
        ShadowProcessMemory.PSS.clear();
    }

    /** Starts MyActivity as the launcher would and waits until its list has loaded, when Clean shows. */
    public static MyActivity launch() {
        List<Runnable> tasks = new ArrayList<Runnable>();
        // AsyncTasks are collected rather than run, so none starts before setup finishes.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        MyActivity activity = Robolectric.buildActivity(MyActivity.class).setup().get();
        // A busy device starts the background work only once the screen shows.
        for (Runnable task : tasks) {
            // Each collected task runs on its own real thread, concurrently with the main looper
            // that waitFor keeps idling.
            new Thread(task).start();
        }
        View clean = activity.findViewById(R.id.cleanButton);
        waitFor(() -> clean.getVisibility() == View.VISIBLE);
        return activity;
    }

    /** Each row of the list as it shows: "label size". */
    public static List<String> rows(MyActivity activity) {
        ListView list = (ListView) activity.findViewById(R.id.listViewApps);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing no recycled view builds every row afresh, so rows that are off screen are
            // read too.
            View row = list.getAdapter().getView(i, null, list);
            // LblTitulo holds the label and appPackage the size, giving rows such as "Mail 120
            // MB".
            rows.add(text(row.findViewById(R.id.LblTitulo)) + " " + text(row.findViewById(R.id.appPackage)));
        }
        return rows;
    }

    public static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** Taps the view as a user's finger would. */
    public static void tap(View view) {
        long now = SystemClock.uptimeMillis();
        // A down and an up at (1,1) make a click. The view posts its click handling rather than
        // running it, so the idle below is needed to deliver it.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps Clean and waits for the screen that it opens. */
    public static Intent clean(MyActivity activity) {
        tap(activity.findViewById(R.id.cleanButton));
        // The next activity starts only after the background cleaning ends, so this polls. peek
        // leaves the Intent in place for getNextStartedActivity to take.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            // Each round idles the main looper, so results that worker threads posted get
            // delivered.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the last idle, so a condition met in the final round still
        // passes.
        if (!condition.getAsBoolean()) {
            throw new AssertionError("timed out");
        }
    }

    private static byte[] readOrEmpty(File file) {
        try {
            return Files.readAllBytes(file.toPath());
        } catch (Exception e) {
            // Any failure, such as cmdline not existing yet, gives an empty array, so the caller
            // simply polls again.
            return new byte[0];
        }
    }
}
