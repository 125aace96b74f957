/*
 * Holds the parts of an icon loading pipeline: a queue of IconLoadRequest objects, an
 * IconLoaderRunnable on its own thread that drains it, an IconCache for loaded drawables, and a
 * Handler that carries results back. The icon TypedArray and the Context are held only weakly, so
 * the loader reloads the array through reloadIcons when it has been collected.
 */
package com.mivorio.dev245803.app289620;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Handler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class IconArrayLoader {
    final Handler mainHandler;
    final IconLoaderRunnable loaderRunnable;
    final IconCache iconCache;
    final ArrayList pendingRequests;
    WeakReference contextRef;
    WeakReference iconArrayRef;
    private int iconArrayResId;
    Thread loaderThread;

    IconArrayLoader(IconCache paramIconCache, Context paramContext) {
        // Handler bound to the looper of the thread that constructs this loader. Results are
        // posted to it.
        mainHandler = new Handler();
        loaderRunnable = new IconLoaderRunnable(this, (byte) 0);
        contextRef = null;
        iconArrayRef = null;
        iconArrayResId = 0;
        loaderThread = new Thread(loaderRunnable);
        iconCache = paramIconCache;
        pendingRequests = new ArrayList();
        // Kept so reloadIcons can obtain the same array again later.
        iconArrayResId = R.array.activity_icons;
        contextRef = new WeakReference(paramContext);
        Resources res = paramContext.getResources();
        if (res != null)
            iconArrayRef = new WeakReference(res.obtainTypedArray(R.array.activity_icons));

    }

    /**
     * Recycles the TypedArray if it is still reachable and drops it, so a later request obtains a
     * fresh one.
     */
    public final void clearIcons() {
        if (iconArrayRef != null) {
            TypedArray arr = (TypedArray) iconArrayRef.get();
            if (arr != null)
                arr.recycle();
            iconArrayRef = null;
        }
    }

    /**
     * Swaps in a fresh array. A null Resources leaves no array, and the loader then skips requests
     * that need one.
     */
    public final void reloadIcons(Resources res) {
        clearIcons();
        if (res != null)
            iconArrayRef = new WeakReference(res.obtainTypedArray(iconArrayResId));

    }

}
