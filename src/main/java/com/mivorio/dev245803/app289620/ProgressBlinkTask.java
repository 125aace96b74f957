package com.mivorio.dev245803.app289620;

import android.view.View;

final class ProgressBlinkTask implements Runnable {
	final Radio40164 owner;
	ProgressBlinkTask(Radio40164 o) {
		owner=o;
	}

	@Override
	public final void run() {
        if (owner.currentTimeView != null) {
            if (owner.debugFlag) {
                owner.currentTimeView.setVisibility(View.VISIBLE);
            } else {
                owner.currentTimeView.setVisibility(View.INVISIBLE);
            }

            owner.debugFlag = !owner.debugFlag;
        }
	}
}
