package com.mivorio.dev245803.app289620;

/**
 * Receives the tags read from a track. The info is TrackInfo.empty() when they could not be read.
 */
public interface TrackInfoListener {
    void onTrackInfo(TrackInfo info);
}
