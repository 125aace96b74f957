/*
 * Formats milliseconds as h:mm:ss from one hour up, m:ss below that, and 0:00 under one second.
 */
package com.mivorio.dev245803.app289620;

public final class TimeFormatter {
    static final long[] UNIT_SIZES = new long[]{1099511627776L, 1073741824, 1048576, 1024, 1};
    static final String[] UNIT_NAMES = new String[]{"TB", "GB", "MB", "KB", "bytes"};

    public static String formatDuration(int milliseconds) {
        int seconds = milliseconds / 1000;
        if (seconds >= 3600) {
            // For example, 3725000 ms is 3725 s, giving 1:02:05.
            return String.format("%d:%02d:%02d", seconds / 3600, (seconds % 3600) / 60, seconds % 60);
        } else if (seconds > 0) {
            return String.format("%d:%02d", seconds / 60, seconds % 60);
        } else {
            return "0:00";
        }
    }
}
