// Stand-in for an ad network SDK adapter (the real networks are not rebuilt). No SDK, no network
// traffic: it never has an ad, so showAd reports a failed load to its listener, as a network without
// fill would. Its lifecycle calls do nothing.
package com.mivorio.dev245803.app289620;

import android.app.Activity;
import android.view.View;

public abstract class AdNetwork {
    AdFallbackListener listener;
    boolean isFallback;

    int getLayoutId() {
        return R.layout.ad_banner;
    }

    void showAd(View view) {
        if (listener != null) {
            listener.nextFallbackNetwork(view);
        }
    }

    void onActivityCreated(Activity activity) {}

    void onActivityResumed(Activity activity) {}

    void onActivityPaused(Activity activity) {}
}
