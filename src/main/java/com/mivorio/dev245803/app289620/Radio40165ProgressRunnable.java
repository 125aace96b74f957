/*
 * Shows the service's playback position, then reposts radio.positionUpdater one second later while
 * the service is playing. No further run is scheduled from here once playback stops.
 */
package com.mivorio.dev245803.app289620;

final class Radio40165ProgressRunnable implements Runnable {
    Radio40165ProgressRunnable(final Radio40165 radio) {
        this.radio = radio;
    }

    public void run() {
        if (null != radio.audioService) {
            if (null != radio.seekBar) {
                final int position = radio.audioService.getCurrentPosition();
                // A position of -1 still goes to the seek bar, but the time shows "0:00".
                if (position != -1) {
                    radio.seekBar.setProgress(position);
                    radio.setCurrentTime(TimeFormatter.formatDuration(position));
                } else {
                    radio.seekBar.setProgress(position);
                    radio.setCurrentTime("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.seekBar.postDelayed(radio.positionUpdater, 1000L);
                }
            } else {
                // This branch has no seek bar, so it first syncs the playback state. The repost
                // below needs currentTimeView to be set whenever the service is playing.
                Radio40165.syncPlaybackState();

                final int position = radio.audioService.getCurrentPosition();
                if (position != -1) {
                    radio.setCurrentTime(TimeFormatter.formatDuration(position));
                } else {
                    radio.setCurrentTime("0:00");
                }

                if (radio.audioService.isPlaying()) {
                    radio.currentTimeView.postDelayed(radio.positionUpdater, 1000L);
                }
            }
        }
    }

    final Radio40165 radio;
}
