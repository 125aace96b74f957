package com.mivorio.dev245803.app289620;

/**
 * Runs the action and then reposts the repeater, so each delay counts from the end of the previous
 * run.
 */
final class RepeatingTaskRunner implements Runnable {
    final RepeatingTask task;

    RepeatingTaskRunner(RepeatingTask task) { this.task = task; }

    @Override
    public final void run() {
        if (task.action != null) {
            task.action.run();
            task.handler.postDelayed(task.repeater, task.interval);
        }
    }
}
