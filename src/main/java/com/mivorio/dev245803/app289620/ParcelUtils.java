/*
 * Writes a map of string keys to Parcelable values into a Parcel as a key array followed by a
 * Bundle, and reads it back in that same order. The read side needs the value class so it can load
 * and cast each value.
 */
package com.mivorio.dev245803.app289620;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class ParcelUtils {
    private static final String[] EMPTY_KEYS = new String[0];

    public static Map readMap(Parcel parcel, Class cls) {
        Map hashMap = new HashMap();
        if (parcel != null) {
            String[] keys = parcel.createStringArray();
            // The class loader of cls lets the Bundle rebuild values of that type.
            Bundle bundle = parcel.readBundle(cls.getClassLoader());
            for (String key : keys) {
                // cls.cast throws ClassCastException if a stored value is not of type cls.
                hashMap.put(key, cls.cast(bundle.getParcelable(key)));
            }
        }
        return hashMap;
    }

    public static void writeMap(Map map, Parcel parcel) {
        // A null or empty map still writes an empty key array and an empty Bundle, keeping the
        // layout readMap expects.
        if (map == null || map.size() <= 0) {
            parcel.writeStringArray(EMPTY_KEYS);
            parcel.writeBundle(Bundle.EMPTY);
            return;
        }
        Set keySet = map.keySet();
        Bundle bundle = new Bundle();
        for (String str : (Set<String>) keySet) {
            bundle.putParcelable(str, (Parcelable) map.get(str));
        }
        parcel.writeStringArray((String[]) keySet.toArray(new String[keySet.size()]));
        parcel.writeBundle(bundle);
    }
}
