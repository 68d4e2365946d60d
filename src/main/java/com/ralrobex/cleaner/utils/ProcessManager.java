/*
 * getRunningApps walks the numeric entries of /proc and reads each process's name from its cmdline
 * file. It keeps the processes whose name looks like a package name, optionally with a ":suffix",
 * as Process records of pid and name. getPackageName later drops that suffix.
 */
package com.ralrobex.cleaner.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Lists the apps' running processes from /proc, since ActivityManager no longer lists other apps'
 * processes.
 */
public class ProcessManager {

    /** A package name, such as com.example.mail, and for an app's extra process ":name" after it. */
    private static final Pattern APP_PROCESS = Pattern.compile("[a-zA-Z]\\w*(\\.[a-zA-Z]\\w*)+(:.*)?");

    public static List<Process> getRunningApps() {
        List<Process> apps = new ArrayList<Process>();
        File[] folders = new File("/proc").listFiles();
        // If /proc cannot be listed, the result is an empty list rather than an error.
        if (folders == null) {
            return apps;
        }
        for (File folder : folders) {
            // Only numeric directories are processes; entries such as self or meminfo are skipped.
            if (!folder.getName().matches("\\d+")) {
                continue;
            }
            String name;
            try {
                name = readName(folder);
            } catch (IOException e) {
                continue;                          // the process ended while it was read
            }
            // Kernel threads give an empty name and names such as "sleeper" have no dot, so
            // neither is listed.
            if (APP_PROCESS.matcher(name).matches()) {
                apps.add(new Process(Integer.parseInt(folder.getName()), name));
            }
        }
        return apps;
    }

    /** The first NUL-separated field of the process's cmdline, empty for a kernel thread. */
    private static String readName(File folder) throws IOException {
        BufferedReader reader = new BufferedReader(new FileReader(new File(folder, "cmdline")));
        try {
            String cmdline = reader.readLine();
            // Cutting at the first NUL keeps only the program name, so "com.example.mail:sync\0"
            // gives "com.example.mail:sync".
            return cmdline == null ? "" : cmdline.split("\0", 2)[0];
        } finally {
            reader.close();
        }
    }

    public static class Process {

        public final int pid;
        private final String name;

        Process(int pid, String name) {
            this.pid = pid;
            this.name = name;
        }

        public String getPackageName() {
            // "com.example.mail:sync" gives "com.example.mail"; a name without a colon is returned
            // whole.
            return name.split(":", 2)[0];
        }
    }
}
