/*
 * Runnable that starts an animation on a view when it runs. It holds the view only weakly, so a
 * pending run does not keep the view alive.
 */
package com.mivorio.dev245803.app289620;

import android.view.View;
import android.view.animation.Animation;

import java.lang.ref.WeakReference;

final class DelayedAnimationStarter implements Runnable {
    private final WeakReference viewRef;
    private final Animation animation;

    public DelayedAnimationStarter(View paramView, Animation paramAnimation) {
        viewRef = new WeakReference(paramView);
        animation = paramAnimation;
    }

    @Override
    public final void run() {
        View view = (View) viewRef.get();

        // Skips the start when the view was collected, no animation was given or the view is GONE.
        // An INVISIBLE view still gets the animation.
        if ((view != null) && (animation != null)
                && (view.getVisibility() != View.GONE)) {
            view.startAnimation(animation);
        }

    }

}
