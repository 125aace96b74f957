/*
 * Collapses the view when the animation ends. GONE also removes the view from layout, unlike
 * INVISIBLE; start and repeat events are ignored.
 */
package com.mivorio.dev245803.app289620;

import android.view.View;
import android.view.animation.Animation;

/**
 * Hides the view once its slide-out animation has finished.
 */
final class HideViewAnimationListener implements Animation.AnimationListener {
    private final View view;

    public HideViewAnimationListener(View view) {
        this.view = view;
    }

    @Override
    public final void onAnimationStart(Animation animation) {}

    @Override
    public final void onAnimationRepeat(Animation animation) {}

    @Override
    public final void onAnimationEnd(Animation animation) {
        view.setVisibility(View.GONE);
    }
}
