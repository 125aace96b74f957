/*
 * Updates the shown playback position from the audio service once per second while it is playing.
 * With a seek bar it moves the bar and the time text. Without one it calls Radio40164.checkState()
 * and updates only the time text. Each run posts owner.positionUpdater again after 1000 ms only
 * while isPlaying() is true, so updates stop once playback stops.
 */
package com.mivorio.dev245803.app289620;

final class Radio40164ProgressRunnable implements Runnable {
	final Radio40164 owner;
	Radio40164ProgressRunnable(Radio40164 owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
        if (owner.audioService != null) {
            if (owner.seekBar != null) {
                final int p = owner.audioService.getCurrentPosition();
                // A position of -1 shows "0:00" as the time text but is still passed to
                // setProgress. For example, 65000 is formatted by TimeFormatter.formatDuration.
                if (p != -1) {
                    owner.seekBar.setProgress(p);
                    owner.setCurrentTimeText(TimeFormatter.formatDuration(p));
                } else {
                    owner.seekBar.setProgress(p);
                    owner.setCurrentTimeText("0:00");
                }
                if (owner.audioService.isPlaying()) {
                    // Reposting goes through the seek bar's postDelayed here and through
                    // currentTimeView below, so whichever view exists drives the next update.
                    owner.seekBar.postDelayed(owner.positionUpdater, 1000);
                }
            } else {
                Radio40164.checkState();
                final int p = owner.audioService.getCurrentPosition();
                if (p != -1) {
                    owner.setCurrentTimeText(TimeFormatter.formatDuration(p));
                } else {
                    owner.setCurrentTimeText("0:00");
                }
                if (owner.audioService.isPlaying()) {
                    owner.currentTimeView.postDelayed(owner.positionUpdater, 1000);
                }

            }
        }
	}
}
