package com.calvizo.framework.util;

import java.util.Locale;

/**
 * Formats byte counts for people: "1.5 MB" with SI units (1000), "1.5 MiB" with binary ones
 * (1024).
 */
public final class SizeFormatter {

    private SizeFormatter() {
    }

    public static String format(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String prefix = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format(Locale.US, "%.1f %sB", bytes / Math.pow(unit, exp), prefix);
    }
}
