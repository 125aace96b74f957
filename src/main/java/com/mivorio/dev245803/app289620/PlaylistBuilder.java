package com.mivorio.dev245803.app289620;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds a Playlist. Screens build one from a station's four resource arrays (fromResources);
 * playlist managers expand the same arrays on their worker thread (addTracks), fetching each
 * PLAYLIST entry's remote .pls or .m3u list. cancel() may come from another thread while
 * addTracks runs; a cancelled builder builds nothing.
 */
final class PlaylistBuilder {
    private static final String TAG = "PlaylistBuilder";
    private static final int TIMEOUT_MILLISECS = 15000;

    String id = "";
    String activityClassName = "";
    String title = "";
    String description = "";
    String imageUrl = "";
    int version;
    int options;
    PlaylistType type = PlaylistType.AUTOMATIC;
    PlaylistMode playlistMode = PlaylistMode.SEQUENTIAL;
    RepeatMode repeatMode = RepeatMode.OFF;
    final List<AudioItem> tracks = new ArrayList<AudioItem>();

    private volatile CancelState state = CancelState.PENDING;

    /**
     * The owner defaults to the building activity's class.
     */
    PlaylistBuilder(Context context) {
        activityClassName = context.getClass().getName();
    }

    PlaylistBuilder(String id, String activityClassName) {
        this.id = id;
        this.activityClassName = activityClassName;
    }

    PlaylistBuilder setId(String id) {
        this.id = id;
        return this;
    }

    String getPlaylistId() {
        return id;
    }

    PlaylistBuilder setOwnerClass(String activityClassName) {
        this.activityClassName = activityClassName;
        return this;
    }

    PlaylistBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    PlaylistBuilder setDescription(String description) {
        this.description = description;
        return this;
    }

    PlaylistBuilder setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    PlaylistBuilder setVersion(int version) {
        this.version = version;
        return this;
    }

    PlaylistBuilder setOptions(int options) {
        this.options = options;
        return this;
    }

    PlaylistBuilder setType(PlaylistType type) {
        this.type = type;
        return this;
    }

    PlaylistBuilder setPlaylistMode(PlaylistMode playlistMode) {
        this.playlistMode = playlistMode;
        return this;
    }

    PlaylistBuilder setRepeatMode(RepeatMode repeatMode) {
        this.repeatMode = repeatMode;
        return this;
    }

    /**
     * Replaces the tracks with a copy of these.
     */
    PlaylistBuilder setTracks(List<AudioItem> tracks) {
        this.tracks.clear();
        this.tracks.addAll(tracks);
        return this;
    }

    /**
     * Adds one track per entry of the four string arrays, as they are, on the calling thread.
     */
    PlaylistBuilder fromResources(Context context, int filesResId, int titlesResId,
            int descriptionsResId, int typesResId) {
        Resources resources = context.getResources();
        String[] files = resources.getStringArray(filesResId);
        String[] titles = resources.getStringArray(titlesResId);
        String[] descriptions = resources.getStringArray(descriptionsResId);
        String[] types = resources.getStringArray(typesResId);
        for (int i = 0; i < files.length; i++) {
            tracks.add(newItem(files[i], entry(titles, i), entry(descriptions, i),
                    SourceType.valueOf(entry(types, i)), 0));
        }
        return this;
    }

    /**
     * Adds the tracks of the four arrays, replacing each PLAYLIST entry with the entries of the
     * remote list its file names (its title and description serve entries without their own). A
     * list that cannot be fetched is left out, so the other tracks still play. Stops early once
     * cancelled.
     */
    PlaylistBuilder addTracks(String[] files, String[] titles, String[] descriptions, String[] types) {
        if (state == CancelState.PENDING) {
            state = CancelState.RUNNING;
        }
        for (int i = 0; i < files.length && !isCancelled(); i++) {
            SourceType sourceType = SourceType.valueOf(entry(types, i));
            if (sourceType == SourceType.PLAYLIST) {
                try {
                    addRemoteTracks(files[i], entry(titles, i), entry(descriptions, i));
                } catch (IOException e) {
                    Log.w(TAG, "Could not expand " + files[i] + ": " + e);
                }
            } else {
                tracks.add(newItem(files[i], entry(titles, i), entry(descriptions, i), sourceType, 0));
            }
        }
        if (state == CancelState.RUNNING) {
            state = CancelState.FINISHED;
        }
        return this;
    }

    Playlist build() {
        return new Playlist(this);
    }

    void cancel() {
        state = CancelState.CANCELLED;
    }

    boolean isCancelled() {
        return state == CancelState.CANCELLED;
    }

    boolean isPending() {
        return state == CancelState.PENDING;
    }

    boolean isRunning() {
        return state == CancelState.RUNNING;
    }

    /**
     * Reads a PLS ("[playlist]", FileN/TitleN/LengthN) or M3U ("#EXTINF:length,title" before each
     * address) list. Relative addresses are resolved against the list's own; a length of -1 marks
     * a live stream.
     */
    private void addRemoteTracks(String address, String title, String description) throws IOException {
        URL listUrl = new URL(address);
        HttpURLConnection connection = (HttpURLConnection) listUrl.openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLISECS);
        connection.setReadTimeout(TIMEOUT_MILLISECS);
        List<String> lines = new ArrayList<String>();
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(connection.getInputStream(), "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null && !isCancelled()) {
                line = line.trim();
                if (line.length() > 0) {
                    lines.add(line);
                }
            }
            reader.close();
        } finally {
            connection.disconnect();
        }

        // Each entry is {address, title, length}.
        List<String[]> entries = new ArrayList<String[]>();
        if (!lines.isEmpty() && "[playlist]".equalsIgnoreCase(lines.get(0))) {
            Map<Integer, String[]> numbered = new TreeMap<Integer, String[]>();
            for (String line : lines) {
                int equals = line.indexOf('=');
                String key = equals > 0 ? line.substring(0, equals).toLowerCase() : "";
                int field = key.startsWith("file") ? 0 : key.startsWith("title") ? 1
                        : key.startsWith("length") ? 2 : -1;
                String number = field == -1 ? "" : key.substring(field == 0 ? 4 : field == 1 ? 5 : 6);
                if (field != -1 && number.matches("\\d+")) {
                    String[] entry = numbered.get(Integer.valueOf(number));
                    if (entry == null) {
                        entry = new String[] {"", "", "-1"};
                        numbered.put(Integer.valueOf(number), entry);
                    }
                    entry[field] = line.substring(equals + 1).trim();
                }
            }
            entries.addAll(numbered.values());
        } else {
            String[] pending = {"", "", "-1"};
            for (String line : lines) {
                if (line.startsWith("#EXTINF:")) {
                    int comma = line.indexOf(',');
                    pending[2] = comma > 0 ? line.substring(8, comma).trim() : line.substring(8).trim();
                    pending[1] = comma > 0 ? line.substring(comma + 1).trim() : "";
                } else if (!line.startsWith("#")) {
                    pending[0] = line;
                    entries.add(pending);
                    pending = new String[] {"", "", "-1"};
                }
            }
        }

        for (String[] entry : entries) {
            if (entry[0].length() == 0) {
                continue;
            }
            int length;
            try {
                length = Integer.parseInt(entry[2]);
            } catch (NumberFormatException e) {
                length = -1;
            }
            tracks.add(newItem(new URL(listUrl, entry[0]).toString(),
                    entry[1].length() > 0 ? entry[1] : title, description,
                    length < 0 ? SourceType.STREAM : SourceType.URI, length < 0 ? 0 : length * 1000));
        }
    }

    private static AudioItem newItem(String url, String title, String description,
            SourceType sourceType, int duration) {
        AudioItemBuilder builder = new AudioItemBuilder();
        builder.id = url;
        builder.url = url;
        builder.title = title;
        builder.description = description;
        builder.sourceType = sourceType;
        builder.duration = duration;
        return builder.build();
    }

    /**
     * An array shorter than the files array gives "" for the missing entries.
     */
    private static String entry(String[] array, int index) {
        return array != null && index < array.length ? array[index] : "";
    }
}
