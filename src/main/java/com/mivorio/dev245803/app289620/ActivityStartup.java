package com.mivorio.dev245803.app289620;

import android.app.Activity;

/**
 * Stand-in for the screens' start-up analytics hook. No analytics service is part of this app,
 * so starting it records nothing.
 */
final class ActivityStartup {
    static void init(Activity activity) {
    }
}
