package com.mivorio.dev245803.app289620;

/**
 * The list a TrackEntry belongs to; the entry only keeps it as its owner.
 */
final class TrackList {
}
