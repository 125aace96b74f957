/*
 * Refreshes the playback position from the audio service. The position goes to the seek bar and
 * the time text when a seek bar exists, otherwise to the time text alone. The repost schedules the
 * screen's positionUpdater field, not this instance.
 */
package com.mivorio.dev245803.app289620;

/**
 * Updates the position text and the seek bar. It reposts itself after one second only while isPlaying() is
 * true, so updates stop once that turns false.
 */
final class Radio40166ProgressUpdateRunnable implements Runnable {
    final Radio40166 radio;

    Radio40166ProgressUpdateRunnable(Radio40166 radio) {
        this.radio = radio;
    }

    @Override
    public final void run() {
        // With no audio service, nothing is updated and nothing is reposted, which ends the cycle.
        if (this.radio.audioService != null) {
            int position;
            if (this.radio.seekBar != null) {
                position = this.radio.audioService.getCurrentPosition();
                if (position != -1) {
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText(TimeFormatter.formatDuration(position));
                } else {
                    // A position of -1 still reaches setProgress, and the text reads 0:00 instead
                    // of a formatted value.
                    this.radio.seekBar.setProgress(position);
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    this.radio.seekBar.postDelayed(this.radio.positionUpdater, Radio40166.PROGRESS_UPDATE_MILLISECONDS);
                }
            } else {
                Radio40166.checkState();
                position = this.radio.audioService.getCurrentPosition();
                if (position != -1) {
                    this.radio.setTimeText(TimeFormatter.formatDuration(position));
                } else {
                    this.radio.setTimeText("0:00");
                }
                if (this.radio.audioService.isPlaying()) {
                    // This branch posts through currentTimeView, which must not be null here.
                    this.radio.currentTimeView.postDelayed(this.radio.positionUpdater, Radio40166.PROGRESS_UPDATE_MILLISECONDS);
                }
            }
        }
    }
}
