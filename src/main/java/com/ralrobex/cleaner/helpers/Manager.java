/*
 * Reads the device's total memory from /proc/meminfo: the nested AccessMemory.getMemoryTotal scans
 * the lines until MemTotal and returns its value in kB.
 */
package com.ralrobex.cleaner.helpers;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class Manager {

    public static class AccessMemory {

        /**
         * Returns the device's total memory in kilobytes, the MemTotal line of /proc/meminfo
         * ("MemTotal:  2097152 kB").
         */
        public static long getMemoryTotal() throws IOException {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.startsWith("MemTotal:")) {
                        // Strips every non-digit, so "MemTotal:  2097152 kB" gives 2097152.
                        return Long.parseLong(line.replaceAll("\\D", ""));
                    }
                }
            } finally {
                reader.close();
            }
            // Reached only when no line starts with "MemTotal:".
            throw new IOException("No MemTotal in /proc/meminfo");
        }
    }
}
