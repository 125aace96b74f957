/*
 * Shows an interstitial ad supplied by a subclass, at most once per cool-down window kept in
 * private shared preferences. Subclasses report readiness, show and load the ad. tryShow checks
 * readiness and the stored expiry, calls showAd, then stores an expiry ten minutes ahead and a
 * random event count.
 */
package com.mivorio.dev245803.app289620;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

public abstract class InterstitialController {
    boolean active = true;

    protected abstract boolean isReady();

    protected abstract boolean showAd(Activity activity);

    protected abstract void loadAd();

    public final boolean tryShow(Activity activity) {
        if (activity == null || !isReady()) {
            return false;
        }
        // Only show once the previous cool-down period has expired.
        if (activity.getSharedPreferences("com.mivorio.dev245803.app289620.interstitial", Context.MODE_PRIVATE).getLong("interstitialAdExpiration", -1L) >= System.currentTimeMillis()) {
            return false;
        }
        showAd(activity);
        SharedPreferences.Editor editor = activity.getSharedPreferences("com.mivorio.dev245803.app289620.interstitial", Context.MODE_PRIVATE).edit();
        // 600000 ms is ten minutes after the moment of showing.
        editor.putLong("interstitialAdExpiration", System.currentTimeMillis() + 600000L);
        editor.commit();
        // nextInt(3) gives 0 to 2, so the stored count is 2, 3 or 4.
        int eventCount = new Random().nextInt(3) + 2;
        SharedPreferences.Editor countEditor = activity.getSharedPreferences("com.mivorio.dev245803.app289620.interstitial", Context.MODE_PRIVATE).edit();
        countEditor.putInt("interstitialAdEventCount", eventCount);
        countEditor.commit();
        return true;
    }
}
