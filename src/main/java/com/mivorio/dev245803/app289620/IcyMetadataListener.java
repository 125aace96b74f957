package com.mivorio.dev245803.app289620;

/**
 * Receives the track title and the stream name an ICY metadata poll read; either may be null.
 */
public interface IcyMetadataListener {
    void onComplete(String trackTitle, String streamName);
}
