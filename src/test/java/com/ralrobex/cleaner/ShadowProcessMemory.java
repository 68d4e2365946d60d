/*
 * Robolectric shadow of ActivityManager, enabled through @Config, that answers memory queries from
 * the static PSS map, which Device fills and clears. It also holds each kill until the main looper
 * is idle.
 */
package com.ralrobex.cleaner;

import android.app.ActivityManager;
import android.os.Debug;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;

/** The device's part: answers each pid's memory with the PSS that the device state gave it. */
@Implements(ActivityManager.class)
public class ShadowProcessMemory extends ShadowActivityManager {

    /** PSS in kB by pid; any other pid uses none. */
    public static final Map<Integer, Integer> PSS = new HashMap<Integer, Integer>();

    @Implementation
    protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
        // Returns one MemoryInfo per pid, in the order given. Only otherPss is filled; the other
        // fields stay 0.
        Debug.MemoryInfo[] infos = new Debug.MemoryInfo[pids.length];
        for (int i = 0; i < pids.length; i++) {
            infos[i] = new Debug.MemoryInfo();
            Integer pss = PSS.get(pids[i]);
            infos[i].otherPss = pss == null ? 0 : pss;
        }
        return infos;
    }

    /** A kill takes the device a while, in which the main thread runs what was posted to it. */
    @Implementation
    protected void killBackgroundProcesses(String packageName) {
        // Spins until the main looper has nothing due, so work posted before the kill is handled
        // first. This expects to run on a worker thread while the test idles the main looper, as
        // waitFor does.
        while (!ShadowLooper.shadowMainLooper().isIdle()) {
            Thread.yield();
        }
        // Robolectric's own handling then records the kill.
        super.killBackgroundProcesses(packageName);
    }
}
