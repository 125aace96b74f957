package com.mivorio.dev245803.app289620;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Per-thread cache of SimpleDateFormat keyed by pattern and locale choice. A thread-local is
 * needed because SimpleDateFormat is not thread-safe.
 */
final class DateFormatCache {
    private static final ThreadLocal cache = new SoftMapThreadLocal();

    @SuppressWarnings("unchecked")
    public static SimpleDateFormat getFormat(final String format,
                                             final boolean localeInfluencedByResourceBundle) {

        // The soft reference lets the garbage collector drop the map under memory pressure.
        Map<String, SimpleDateFormat> map =
            (Map<String, SimpleDateFormat>) ((SoftReference<Object>) cache.get()).get();
        if (map == null) {
            // The soft reference was cleared; start a new cache for this thread
            map = new HashMap<>();
            cache.set(new SoftReference<>(map));
        }
        // The key is the pattern with the locale choice, so each choice keeps its own formatter.
        final String key = (localeInfluencedByResourceBundle ? "default:" : "US:") + format;
        SimpleDateFormat formatter = map.get(key);
        if (formatter == null) {
            if (localeInfluencedByResourceBundle) {
                formatter = new SimpleDateFormat(format, Locale.getDefault());
            } else {
                formatter = new SimpleDateFormat(format, Locale.US);
            }
            // Every cached formatter uses UTC, whatever the locale.
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            map.put(key, formatter);
        }
        return formatter;
    }
}
