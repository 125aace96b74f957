package com.mivorio.dev245803.app289620;

import android.app.Activity;

final class AdSettings {
    private AdSettings() {}

    /** The app has no purchase that removes ads, so ads always show. */
    static boolean shouldShowAds(Activity activity) {
        return true;
    }
}
