package com.mivorio.dev245803.app289620;

import android.content.Context;
import android.content.res.Resources;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A station's list of tracks with its current index, modes and the player state its rows show.
 * The id is "<asset folder>/<resource id>", and together with the owning activity's class name it
 * names the logical playlist: a reloaded or expanded copy is the same list (isSameList) but not
 * the same instance (isSameInstance). A current index of -1 means no current track.
 */
public final class Playlist implements Parcelable {
    public static final Parcelable.Creator<Playlist> CREATOR = new Parcelable.Creator<Playlist>() {
        @Override
        public Playlist createFromParcel(Parcel parcel) {
            return new Playlist(parcel);
        }

        @Override
        public Playlist[] newArray(int size) {
            return new Playlist[size];
        }
    };

    final String id;
    final String activityClassName;
    final String title;
    final String description;
    final String imageUrl;
    final int version;
    final int options;
    final PlaylistType type;
    final ArrayList<AudioItem> tracks;
    PlaylistMode playlistMode;
    RepeatMode repeatMode;
    PlaybackState playbackState = PlaybackState.Stopped;
    int currentIndex = -1;

    /**
     * Track indexes in shuffle order; built when first needed after the mode or the tracks change.
     */
    private List<Integer> shuffleOrder;

    Playlist(PlaylistBuilder builder) {
        id = builder.id;
        activityClassName = builder.activityClassName;
        title = builder.title;
        description = builder.description;
        imageUrl = builder.imageUrl;
        version = builder.version;
        options = builder.options;
        type = builder.type;
        tracks = new ArrayList<AudioItem>(builder.tracks);
        playlistMode = builder.playlistMode;
        repeatMode = builder.repeatMode;
    }

    private Playlist(Parcel parcel) {
        id = parcel.readString();
        activityClassName = parcel.readString();
        title = parcel.readString();
        description = parcel.readString();
        imageUrl = parcel.readString();
        version = parcel.readInt();
        options = parcel.readInt();
        type = PlaylistType.valueOf(parcel.readString());
        playlistMode = PlaylistMode.valueOf(parcel.readString());
        repeatMode = RepeatMode.valueOf(parcel.readString());
        playbackState = PlaybackState.valueOf(parcel.readString());
        currentIndex = parcel.readInt();
        tracks = new ArrayList<AudioItem>();
        parcel.readTypedList(tracks, AudioItem.CREATOR);
    }

    /**
     * True when one of the station's entries is a PLAYLIST with a file to expand, so the playlist
     * must come from a playlist manager rather than straight from the resource arrays.
     */
    static boolean isExpandable(Context context, int typesResId, int filesResId) {
        Resources resources = context.getResources();
        String[] types = resources.getStringArray(typesResId);
        String[] files = resources.getStringArray(filesResId);
        for (int i = 0; i < types.length && i < files.length; i++) {
            if (SourceType.PLAYLIST.name().equals(types[i]) && files[i].length() > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called before comparing playlists. Comparing needs no preparation, so it does nothing.
     */
    static void prepareComparison() {
    }

    /**
     * The same logical playlist: same id and owner. False for null.
     */
    boolean isSameList(Playlist other) {
        return other != null && id.equals(other.id) && activityClassName.equals(other.activityClassName);
    }

    boolean isSameInstance(Playlist other) {
        return this == other;
    }

    String getId() {
        return id;
    }

    String getActivityClassName() {
        return activityClassName;
    }

    String getTitle() {
        return title;
    }

    String getDescription() {
        return description;
    }

    String getImageUrl() {
        return imageUrl;
    }

    int getVersion() {
        return version;
    }

    int getOptions() {
        return options;
    }

    List<AudioItem> getTracks() {
        return tracks;
    }

    /**
     * The asset folder of ASSET tracks: the part of the id before its last '/', or "" without one.
     */
    String getFolder() {
        int slash = id.lastIndexOf('/');
        return slash > 0 ? id.substring(0, slash) : "";
    }

    int size() {
        return tracks.size();
    }

    boolean isValidIndex(int index) {
        return index >= 0 && index < tracks.size();
    }

    /**
     * Null for an index outside the list.
     */
    AudioItem getItem(int index) {
        return isValidIndex(index) ? tracks.get(index) : null;
    }

    /**
     * The cache and bookmark key of the track at index, or null for an index outside the list.
     */
    String getItemKey(int index) {
        AudioItem item = getItem(index);
        return item != null ? item.getKey() : null;
    }

    int getCurrentTrackIndex() {
        return currentIndex;
    }

    void setCurrentIndex(int index) {
        currentIndex = index;
    }

    boolean isCurrentIndex(int index) {
        return index != -1 && index == currentIndex;
    }

    AudioItem getCurrentItem() {
        return getItem(currentIndex);
    }

    /**
     * Finds this very item object; -1 when absent.
     */
    int indexOf(AudioItem item) {
        return tracks.indexOf(item);
    }

    /**
     * The first track with this uri; -1 when absent.
     */
    int indexOfUri(String uri) {
        for (int i = 0; i < tracks.size(); i++) {
            if (tracks.get(i).getUri().equals(uri)) {
                return i;
            }
        }
        return -1;
    }

    PlaylistMode getPlaylistMode() {
        return playlistMode;
    }

    void setPlaylistMode(PlaylistMode playlistMode) {
        this.playlistMode = playlistMode;
        shuffleOrder = null;
    }

    void setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
    }

    PlaybackState getPlaybackState() {
        return playbackState;
    }

    void setPlaybackState(PlaybackState playbackState) {
        this.playbackState = playbackState;
    }

    /**
     * Moves to the following track in play order (list order, or the shuffle order). With no
     * current track it moves to the first. After the last track, ALL_TRACKS starts again (with a
     * new shuffle order); otherwise a MANUAL move stays on the last track and an AUTOMATIC one
     * ends the playlist (index -1). An AUTOMATIC move under ONE_TRACK stays on the current track.
     */
    void moveToNext(AdvanceMode advanceMode) {
        int count = tracks.size();
        if (count == 0) {
            return;
        }
        if (advanceMode == AdvanceMode.AUTOMATIC && repeatMode == RepeatMode.ONE_TRACK
                && isValidIndex(currentIndex)) {
            return;
        }
        List<Integer> order = getPlayOrder();
        int position = order.indexOf(currentIndex);
        if (position + 1 < count) {
            currentIndex = order.get(position + 1);
        } else if (repeatMode == RepeatMode.ALL_TRACKS) {
            shuffleOrder = null;
            currentIndex = -1;
            currentIndex = getPlayOrder().get(0);
        } else if (advanceMode == AdvanceMode.AUTOMATIC) {
            currentIndex = -1;
        }
    }

    /**
     * Moves to the preceding track in play order. With no current track it moves to the first;
     * on the first track ALL_TRACKS wraps to the last, otherwise it stays.
     */
    void moveToPrevious() {
        int count = tracks.size();
        if (count == 0) {
            return;
        }
        List<Integer> order = getPlayOrder();
        int position = order.indexOf(currentIndex);
        if (position > 0) {
            currentIndex = order.get(position - 1);
        } else if (position == -1) {
            currentIndex = order.get(0);
        } else if (repeatMode == RepeatMode.ALL_TRACKS) {
            currentIndex = order.get(count - 1);
        }
    }

    /**
     * A new shuffle order starts with the current track, so shuffling goes on from where it is.
     */
    private List<Integer> getPlayOrder() {
        if (playlistMode == PlaylistMode.SHUFFLE) {
            if (shuffleOrder == null || shuffleOrder.size() != tracks.size()) {
                shuffleOrder = sequentialOrder();
                Collections.shuffle(shuffleOrder);
                if (isValidIndex(currentIndex)) {
                    shuffleOrder.remove(Integer.valueOf(currentIndex));
                    shuffleOrder.add(0, currentIndex);
                }
            }
            return shuffleOrder;
        }
        return sequentialOrder();
    }

    private List<Integer> sequentialOrder() {
        List<Integer> order = new ArrayList<Integer>(tracks.size());
        for (int i = 0; i < tracks.size(); i++) {
            order.add(i);
        }
        return order;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(id);
        parcel.writeString(activityClassName);
        parcel.writeString(title);
        parcel.writeString(description);
        parcel.writeString(imageUrl);
        parcel.writeInt(version);
        parcel.writeInt(options);
        parcel.writeString(type.name());
        parcel.writeString(playlistMode.name());
        parcel.writeString(repeatMode.name());
        parcel.writeString(playbackState.name());
        parcel.writeInt(currentIndex);
        parcel.writeTypedList(tracks);
    }
}
