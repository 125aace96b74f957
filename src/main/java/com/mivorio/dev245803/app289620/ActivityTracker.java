package com.mivorio.dev245803.app289620;

import android.app.Activity;

/**
 * The screens' lifecycle hooks; the ad networks follow the activity through AdFallbackController.
 * The other hooks have nothing to track.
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

    static void onStart(Activity activity) {
    }

    static void beforePause() {
    }

    static void onStop() {
    }

    static void onRestart() {
    }

    static void onDestroy(Activity activity) {
    }

    static void onBackPressed(Activity activity) {
    }
}
