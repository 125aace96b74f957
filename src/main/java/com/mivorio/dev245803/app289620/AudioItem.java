package com.mivorio.dev245803.app289620;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One track of a playlist. The url is the raw entry of the station's track_files array: a name in
 * the playlist's asset folder for ASSET items, otherwise the remote address. It is also the
 * item's cache key. Items are immutable; AudioItemBuilder copies one to change a field.
 */
public final class AudioItem implements Parcelable {
    public static final Parcelable.Creator CREATOR = new AudioItemCreator();

    private static final AudioItem EMPTY = new AudioItemBuilder().build();

    final String id;
    final String title;
    final String artist;
    final String album;
    final String artworkPath;
    final String url;
    final int duration;
    final SourceType sourceType;
    final String description;
    final String year;
    final String genre;

    AudioItem(AudioItemBuilder builder) {
        id = builder.id;
        title = builder.title;
        artist = builder.artist;
        album = builder.album;
        artworkPath = builder.artworkPath;
        url = builder.url;
        duration = builder.duration;
        sourceType = builder.sourceType;
        description = builder.description;
        year = builder.year;
        genre = builder.genre;
    }

    AudioItem(Parcel parcel) {
        id = parcel.readString();
        title = parcel.readString();
        artist = parcel.readString();
        album = parcel.readString();
        artworkPath = parcel.readString();
        url = parcel.readString();
        duration = parcel.readInt();
        sourceType = SourceType.valueOf(parcel.readString());
        description = parcel.readString();
        year = parcel.readString();
        genre = parcel.readString();
    }

    /**
     * The sentinel item; it is the same as no other item.
     */
    static AudioItem empty() {
        return EMPTY;
    }

    /**
     * Null-safe: false when either item is null.
     */
    static boolean isSameTrack(AudioItem first, AudioItem second) {
        return first != null && first.isSameAs(second);
    }

    /**
     * Two items are the same track when they have the same non-empty url.
     */
    boolean isSameAs(AudioItem other) {
        return other != null && url.length() > 0 && url.equals(other.url);
    }

    String getId() {
        return id;
    }

    String getKey() {
        return url;
    }

    String getTitle() {
        return title;
    }

    String getDescription() {
        return description;
    }

    String getArtist() {
        return artist;
    }

    String getAlbum() {
        return album;
    }

    String getYear() {
        return year;
    }

    String getGenre() {
        return genre;
    }

    SourceType getTrackType() {
        return sourceType;
    }

    String getUri() {
        return url;
    }

    boolean isAsset() {
        return sourceType == SourceType.ASSET;
    }

    /**
     * Only remote files can be downloaded to the cache; assets are local and streams never end.
     */
    boolean isCacheable() {
        return sourceType == SourceType.URI && url.length() > 0;
    }

    /**
     * An asset name means nothing outside the app, so only remote addresses are shared.
     */
    boolean hasShareableUri() {
        return (sourceType == SourceType.URI || sourceType == SourceType.STREAM) && url.length() > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(title);
        parcel.writeString(artist);
        parcel.writeString(album);
        parcel.writeString(artworkPath);
        parcel.writeString(url);
        parcel.writeInt(duration);
        parcel.writeString(sourceType.name());
        parcel.writeString(description);
        parcel.writeString(year);
        parcel.writeString(genre);
    }
}
