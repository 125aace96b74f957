package com.mivorio.dev245803.app289620;

public final class TimeFormatter {
    static final long[] UNIT_SIZES = new long[]{1099511627776L, 1073741824, 1048576, 1024, 1};
    static final String[] UNIT_NAMES = new String[]{"TB", "GB", "MB", "KB", "bytes"};

    /**
     * Truncates to whole seconds. For example, 3723000 gives 1:02:03 and 65000 gives 1:05, while
     * values under 1000 or negative give 0:00.
     */
    public static String formatDuration(int milliseconds) {
        int s = milliseconds / 1000;
        if (s >= 3600) {
            return String.format("%d:%02d:%02d", new Object[]{Integer.valueOf(s / 3600), Integer.valueOf((s % 3600) / 60), Integer.valueOf(s % 60)});
        } else if (s > 0) {
            return String.format("%d:%02d", new Object[]{Integer.valueOf(s / 60), Integer.valueOf(s % 60)});
        } else {
            return "0:00";
        }
    }
}
