/*
 * Collects a track's tags through setters that turn null into "" and return the builder, so calls
 * can be chained. build passes the builder to the TrackInfo constructor, which copies all six
 * fields, so a later setter call leaves an already built TrackInfo unchanged.
 */
package com.mivorio.dev245803.app289620;

/**
 * Collects the tags of a track; a tag that is never set or set to null stays "".
 */
public final class TrackInfoBuilder {
    String title = "";
    String artist = "";
    String album = "";
    String year = "";
    String duration = "";
    String genre = "";

    public TrackInfoBuilder setTitle(String title) {
        this.title = title != null ? title : "";
        return this;
    }

    public TrackInfoBuilder setArtist(String artist) {
        this.artist = artist != null ? artist : "";
        return this;
    }

    public TrackInfoBuilder setAlbum(String album) {
        this.album = album != null ? album : "";
        return this;
    }

    public TrackInfoBuilder setYear(String year) {
        this.year = year != null ? year : "";
        return this;
    }

    public TrackInfoBuilder setDuration(String duration) {
        this.duration = duration != null ? duration : "";
        return this;
    }

    public TrackInfoBuilder setGenre(String genre) {
        this.genre = genre != null ? genre : "";
        return this;
    }

    /**
     * Each call returns a new object, so even an untouched builder gives something that is not
     * identical to TrackInfo.empty().
     */
    public TrackInfo build() {
        return new TrackInfo(this);
    }
}
