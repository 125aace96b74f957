package com.mivorio.dev245803.app289620;

/**
 * Receives the stream server status that StreamInfoTask fetched. The status is
 * ServerStatus.empty() when the server could not be read.
 */
public interface StatusCallback {
    void onStatus(ServerStatus status);
}
