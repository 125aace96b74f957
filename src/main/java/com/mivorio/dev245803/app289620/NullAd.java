package com.mivorio.dev245803.app289620;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * This provider is never available and creates no view (null). Every operation reports failure,
 * and its minimum size is 0 by 0.
 */
public final class NullAd extends AdProvider {
    @Override
    public final View createView(LayoutInflater inflater) {
        return null;
    }

    @Override
    protected final boolean isAvailable() {
        return false;
    }

    @Override
    public final boolean prepare(Activity activity) {
        return false;
    }

    @Override
    public final boolean showInView(Activity activity, ViewGroup parent, AdConfig config) {
        return false;
    }

    @Override
    protected final boolean handleView(View view) {
        return false;
    }

    @Override
    protected final int getMinWidth() {
        return 0;
    }

    @Override
    protected final int getMinHeight() {
        return 0;
    }
}
