/*
 * Gives each thread an empty map behind a SoftReference, which the collector may clear under
 * memory pressure.
 */
package com.mivorio.dev245803.app289620;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

final class SoftMapThreadLocal extends ThreadLocal {
    @Override protected final Object initialValue() {
        return new SoftReference<Map>(new HashMap<String, SimpleDateFormat>());
    }
}
