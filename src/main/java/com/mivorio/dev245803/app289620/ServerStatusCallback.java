/*
 * Acts on a server status check. A null or empty status, or an offline server, is reported as an
 * error. For an online server, a retry is scheduled 100 ms later, and the player is reset and
 * Stopped is broadcast, unless a retry is already running.
 */
package com.mivorio.dev245803.app289620;

final class ServerStatusCallback implements StatusCallback {
    final AudioService service;

    ServerStatusCallback(AudioService service) { this.service = service; }

    @Override public final void onStatus(ServerStatus serverStatus) {
        if (serverStatus == null || serverStatus == ServerStatus.empty()) {
            service.reportError(service.getString(R.string.error_accessing_audio_file));
            return;
        }

        if (!serverStatus.isOnline()) {
            service.reportError(service.getString(R.string.shoutcast_stream_offline));
            return;
        }

        // A failure during a retry is reported, even when the server is online.
        if (!service.retrying) {
            service.handler.postDelayed(service.retryTask, 100);
            service.audioPlayer.reset();
            service.state = PlaybackState.Stopped;
            service.broadcastState();
        } else {
            service.reportError(service.getString(R.string.error_accessing_audio_file));
        }
    }
}
