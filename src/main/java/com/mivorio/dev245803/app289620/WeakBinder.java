/*
 * A Binder that holds its target only through a weak reference, so getTarget returns null once the
 * target has been collected.
 */
package com.mivorio.dev245803.app289620;

import android.os.Binder;

import java.lang.ref.WeakReference;

public final class WeakBinder extends Binder {
    private String tag = "LocalBinder";
    private WeakReference reference;

    public WeakBinder(Object obj) {
        this.reference = new WeakReference(obj);
    }

    public final Object getTarget() {
        return this.reference.get();
    }
}
