package com.mivorio.dev245803.app289620;

import android.app.Activity;

/**
 * The screens' lifecycle hooks; the ad networks follow the activity through AdFallbackController.
 */
final class ActivityTracker {
    private ActivityTracker() {}

    static void onCreate(Activity activity) {
        AdFallbackController.onActivityCreated(activity);
    }

    static void onResume(Activity activity) {
        AdFallbackController.onActivityResumed(activity);
    }

    static void onPause(Activity activity) {
        AdFallbackController.onActivityPaused(activity);
    }
}
