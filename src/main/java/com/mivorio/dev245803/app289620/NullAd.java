package com.mivorio.dev245803.app289620;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * This provider is never available and creates no view (null). Every operation reports failure,
 * and its layout and stub ids are 0.
 */
public final class NullAd extends AdProvider {
    @Override
    public final View inflate(LayoutInflater inflater) {
        return null;
    }

    @Override
    protected final boolean isAvailable() {
        return false;
    }

    @Override
    public final boolean inflateInStub(Activity activity) {
        return false;
    }

    @Override
    public final boolean show(Activity activity, ViewGroup parent, AdConfig config) {
        return false;
    }

    @Override
    protected final boolean setupView(View view) {
        return false;
    }

    @Override
    protected final int getLayoutId() {
        return 0;
    }

    @Override
    protected final int getStubId() {
        return 0;
    }
}
