package com.mivorio.dev245803.app289620;

import android.os.Handler;

/**
 * Runs an action every interval ms (500 by default) through a Handler on the constructing thread's
 * Looper. start posts the first run only once, guarded by scheduled, and stop removes any pending
 * run.
 */
public final class RepeatingTask {
    Handler handler;
    Runnable repeater;
    Runnable action;
    int interval = 500;
    private boolean scheduled;

    public RepeatingTask(Runnable task) {
        if (task != null) {
            this.action = task;
            repeater = new RepeatingTaskRunner(this);
        }

        handler = new Handler();
    }

    public final void start() {
        if (!scheduled) {
            handler.postDelayed(repeater, interval);
            scheduled = true;
        }
    }

    public final void stop() {
        handler.removeCallbacks(repeater);
        scheduled = false;
    }
}
