/*
 * Base class for ad banners whose subclasses supply availability, a layout, a stub id and a
 * setupView step. inflateInStub fills a ViewStub already in the activity, gives it a 50dp minimum
 * height, checks AdSettings.shouldShowAds first, and collapses the stub when no ad is set up. show
 * instead inflates a fresh view into a container. For the UP and DOWN configs with AdAnimation
 * enabled, it also schedules a 500 ms slide-out 20 seconds later. Both paths do nothing unless
 * isAvailable returns true.
 */
package com.mivorio.dev245803.app289620;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public abstract class AdProvider {
    boolean loaded = false;
    AdBanner adView;

    protected abstract boolean isAvailable();
    protected abstract int getLayoutId();
    protected abstract int getStubId();
    /**
     * Returns whether the view was set up as an ad; inflateInStub returns this as its result,
     * while inflate ignores it.
     */
    protected abstract boolean setupView(View view);

    protected void onPrepare(Activity activity) {}
    protected void onShown(Activity activity) {}
    protected void onHidden(Activity activity) {}

    public View inflate(LayoutInflater inflater) {
        int layoutId = getLayoutId();
        View inflateView = null;
        if (isAvailable() && inflater != null) {
            inflateView = inflater.inflate(layoutId, null);
            if (inflateView != null) {
                setupView(inflateView);
            }
        }

        return inflateView;
    }

    public boolean inflateInStub(Activity activity) {
        if (isAvailable() && activity != null) {
            ViewStub stub = (ViewStub) activity.findViewById(getStubId());
            if (activity != null && stub != null) {
                boolean inflated = false;
                if (AdSettings.shouldShowAds(activity)) {
                    int heightInPixels = 0;
                    float scale = 1.0f;
                    if (activity != null) {
                        scale = activity.getResources().getDisplayMetrics().density;
                    }
                    // Converts 50dp to pixels, rounding to nearest: density 1.5 gives 50·1.5 + 0.5
                    // = 75.5, which truncates to 75.
                    heightInPixels = (int) (50 * scale + 0.5f);
                    stub.setLayoutResource(getLayoutId());
                    // With NO_ID the inflated view keeps the id from its own layout instead of
                    // taking one from the stub.
                    stub.setInflatedId(View.NO_ID);
                    View ad = stub.inflate();

                    if (ad != null) {
                        if (heightInPixels > 0) {
                            ad.setMinimumHeight(heightInPixels);
                        }
                        inflated = setupView(ad);
                    }
                }
                // This is also reached when ads are turned off, so the slot takes no space unless
                // an ad was actually set up.
                if (!inflated) {
                    stub.setVisibility(View.GONE);
                }

                return inflated;
            }
        }

        return false;
    }

    public boolean show(Activity activity, ViewGroup container, AdConfig config) {
        boolean show = false;
        if (activity != null && container != null) {
            View adView = inflate(activity.getLayoutInflater());
            if (adView != null) {
                container.addView(adView);
                show = true;

                switch (config) {
                    case DOWN:
                        if (AdAnimation.isEnabled(activity)) {
                            Handler handler = new Handler();

                            TranslateAnimation animation =
                                new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f);
                            animation.setDuration(500);
                            animation.setInterpolator(new AccelerateInterpolator(1.0f));
                            animation.setAnimationListener(new HideViewAnimationListener(adView));
                            // The animation starts 20000 ms (20 s) after the ad is added, through
                            // a Handler on the calling thread's Looper.
                            handler.postDelayed(new DelayedAnimationStarter(adView, animation), 20000);

                            return true;
                        }

                        break;
                    case UP:
                        if (AdAnimation.isEnabled(activity)) {
                            Handler handler = new Handler();

                            TranslateAnimation animation =
                                new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                                    Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1.0f);
                            animation.setDuration(500);
                            animation.setInterpolator(new AccelerateInterpolator(1.0f));
                            animation.setAnimationListener(new HideViewAnimationListener(adView));
                            handler.postDelayed(new DelayedAnimationStarter(adView, animation), 20000);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
        // True once the view was added to the container, whether or not an animation was
        // scheduled.
        return show;
    }
}
