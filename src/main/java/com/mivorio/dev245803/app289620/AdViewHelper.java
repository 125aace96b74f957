package com.mivorio.dev245803.app289620;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

final class AdViewHelper {
    private AdViewHelper() {}

    /**
     * Puts the layout layoutId in the place of oldView (same parent, position and layout params)
     * and returns it. Returns null, leaving oldView alone, when oldView has no parent or there is
     * no layout.
     */
    static View swapView(View oldView, int layoutId) {
        if (oldView == null || layoutId == 0 || !(oldView.getParent() instanceof ViewGroup)) {
            return null;
        }
        ViewGroup parent = (ViewGroup) oldView.getParent();
        int index = parent.indexOfChild(oldView);
        View newView = LayoutInflater.from(oldView.getContext()).inflate(layoutId, parent, false);
        parent.removeViewAt(index);
        parent.addView(newView, index, oldView.getLayoutParams());
        return newView;
    }
}
