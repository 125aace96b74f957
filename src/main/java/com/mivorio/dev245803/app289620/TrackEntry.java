/*
 * Groups title, artist, album and genre strings, all empty by default, with an empty list of
 * entries, tied to the TrackList that owns it.
 */
package com.mivorio.dev245803.app289620;

import java.util.ArrayList;
import java.util.List;

final class TrackEntry
{
    final TrackList owner;
    String title;
    String artist;
    String album;
    String genre;
    List entries;

    private TrackEntry(TrackList trackList) {
        owner = trackList;
        title = "";
        artist = "";
        album = "";
        genre = "";
        entries = new ArrayList();
    }

    TrackEntry(TrackList trackList, byte byte0) {
        this(trackList);
    }
}
