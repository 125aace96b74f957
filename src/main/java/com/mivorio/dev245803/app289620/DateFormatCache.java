package com.mivorio.dev245803.app289620;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Per-thread cache of SimpleDateFormat keyed by pattern. A thread-local is needed because
 * SimpleDateFormat is not thread-safe.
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
        SimpleDateFormat formatter = map.get(format);
        if (formatter == null) {
            // The key is only the pattern, so the first call for a pattern on a thread fixes its
            // locale for later calls.
            if (localeInfluencedByResourceBundle) {
                formatter = new SimpleDateFormat(format, Locale.getDefault());
            } else {
                formatter = new SimpleDateFormat(format, Locale.US);
            }
            // Every cached formatter uses UTC, whatever the locale.
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
            map.put(format, formatter);
        }
        return formatter;
    }
}
