/*
 * Toggles the owner's currentTimeView between visible and invisible on each run, using the shared
 * blinkVisible flag; a null view skips everything.
 */
package com.mivorio.dev245803.app289620;

import android.view.View;

final class Radio40164BlinkRunnable implements Runnable {
	final Radio40164 owner;
	Radio40164BlinkRunnable(Radio40164 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
        if (owner.currentTimeView != null) {
            if (owner.blinkVisible) {
                owner.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                owner.currentTimeView.setVisibility(View.INVISIBLE);
            }

            // Flipped after use, so the next run applies the opposite state.
            owner.blinkVisible = !owner.blinkVisible;
        }
	}
}
