package com.mivorio.dev245803.app289620;

import android.app.Activity;

final class AdAnimation {
    private AdAnimation() {}

    /** Nothing in the app turns the slide-out off, so it is always enabled. */
    static boolean isEnabled(Activity activity) {
        return true;
    }
}
