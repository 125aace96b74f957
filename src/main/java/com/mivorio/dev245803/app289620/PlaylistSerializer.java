/*
 * Writes a Playlist and its save time as one JSON object to a private file and reads it back into
 * a new Playlist built through PlaylistBuilder. toJson and toPlaylist mirror each other key by
 * key, so a key renamed in one must change in the other. Both load and save move the shared state
 * from RUNNING to FINISHED or ERROR through endWith, which lets a CANCELLED set from another
 * thread stand. The held playlist and savedAtMillis change only when a step gets that far.
 */
package com.mivorio.dev245803.app289620;

import android.content.Context;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;

/**
 * Saves a playlist as a JSON file in the app's private files, with the time it was saved, and
 * loads it back. load() throws FileNotFoundException when the file is absent and other
 * IOExceptions when it cannot be read; a file that is not a playlist leaves hasError() true. The
 * state may be set to CANCELLED from another thread while load() runs.
 */
final class PlaylistSerializer {
    private static final String TAG = "PlaylistSerializer";

    /**
     * Volatile so a cancel written by another thread is seen at the next check inside the read
     * loop.
     */
    volatile CancelState state = CancelState.PENDING;
    /**
     * When the playlist was saved, in epoch milliseconds.
     */
    long savedAtMillis;
    /**
     * Taken from the given playlist, or from the loaded one once a load parses; on a serializer
     * made with no playlist it stays null until then.
     */
    String playlistId;
    private Playlist playlist;

    PlaylistSerializer() {
    }

    PlaylistSerializer(Playlist playlist) {
        this.playlist = playlist;
        playlistId = playlist.getId();
    }

    void load(Context context, String filename) throws IOException {
        // A serializer cancelled before loading returns at once without opening the file.
        if (state == CancelState.CANCELLED) {
            return;
        }
        state = CancelState.RUNNING;
        StringBuilder text = new StringBuilder();
        // openFileInput is outside the try, so a missing file throws FileNotFoundException while
        // the state stays RUNNING.
        Reader reader = new InputStreamReader(context.openFileInput(filename), "UTF-8");
        try {
            char[] buffer = new char[4096];
            int count;
            while ((count = reader.read(buffer)) != -1) {
                // Cancellation is checked after each read of up to 4096 chars; returning here
                // keeps CANCELLED and the earlier playlist, while finally still closes the reader.
                if (state == CancelState.CANCELLED) {
                    return;
                }
                text.append(buffer, 0, count);
            }
        } catch (IOException e) {
            endWith(CancelState.ERROR);
            throw e;
        } finally {
            reader.close();
        }
        try {
            JSONObject json = new JSONObject(text.toString());
            savedAtMillis = json.getLong("timestamp");
            // Example: a "type" holding a name PlaylistType lacks makes valueOf throw
            // IllegalArgumentException, caught below as an unknown constant; a missing key throws
            // JSONException. Either way the state becomes ERROR and load returns normally.
            playlist = toPlaylist(json);
            playlistId = playlist.getId();
            endWith(CancelState.FINISHED);
        } catch (JSONException e) {
            Log.w(TAG, "Not a playlist: " + filename + ": " + e);
            endWith(CancelState.ERROR);
        } catch (IllegalArgumentException e) {
            Log.w(TAG, "Unknown constant in " + filename + ": " + e);
            endWith(CancelState.ERROR);
        }
    }

    /**
     * Writes the playlist and the current time, replacing the file.
     */
    void save(Context context, String filename) throws IOException {
        // Unlike load, save does not check for an earlier cancel before setting RUNNING.
        state = CancelState.RUNNING;
        // The same instant goes into the file's "timestamp" and, after a successful write, into
        // savedAtMillis, so both agree.
        long now = System.currentTimeMillis();
        String text;
        try {
            text = toJson(playlist, now).toString();
        } catch (JSONException e) {
            endWith(CancelState.ERROR);
            throw new IOException(e);
        }
        // MODE_PRIVATE replaces any earlier file of that name with one only this app can read.
        OutputStream out = context.openFileOutput(filename, Context.MODE_PRIVATE);
        try {
            out.write(text.getBytes("UTF-8"));
        } catch (IOException e) {
            endWith(CancelState.ERROR);
            throw e;
        } finally {
            out.close();
        }
        // Reached only after the bytes are written and the stream closed; a failed write leaves
        // savedAtMillis at its previous value.
        savedAtMillis = now;
        endWith(CancelState.FINISHED);
    }

    /**
     * The playlist last loaded or saved; JSON playlists need nothing from the context.
     */
    Playlist getPlaylist(Context context) {
        return playlist;
    }

    boolean isCancelled() {
        return state == CancelState.CANCELLED;
    }

    boolean hasError() {
        return state == CancelState.ERROR;
    }

    boolean isPending() {
        return state == CancelState.PENDING;
    }

    boolean isRunning() {
        return state == CancelState.RUNNING;
    }

    /**
     * A cancel that arrived meanwhile is kept.
     */
    private void endWith(CancelState end) {
        // Example: if cancel sets CANCELLED while load parses, endWith(FINISHED) keeps CANCELLED,
        // so isCancelled() is true even though the playlist was replaced.
        if (state != CancelState.CANCELLED) {
            state = end;
        }
    }

    /**
     * playbackState is not written, so a loaded playlist starts Stopped whatever it was when
     * saved.
     */
    private static JSONObject toJson(Playlist playlist, long timestamp) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("timestamp", timestamp);
        json.put("id", playlist.id);
        json.put("activityClassName", playlist.activityClassName);
        json.put("title", playlist.title);
        json.put("description", playlist.description);
        json.put("imageUrl", playlist.imageUrl);
        json.put("version", playlist.version);
        json.put("options", playlist.options);
        json.put("type", playlist.type.name());
        json.put("playlistMode", playlist.playlistMode.name());
        json.put("repeatMode", playlist.repeatMode.name());
        json.put("currentIndex", playlist.currentIndex);
        JSONArray tracks = new JSONArray();
        for (AudioItem item : playlist.tracks) {
            JSONObject track = new JSONObject();
            track.put("id", item.id);
            track.put("url", item.url);
            track.put("title", item.title);
            track.put("description", item.description);
            track.put("artist", item.artist);
            track.put("album", item.album);
            track.put("year", item.year);
            track.put("genre", item.genre);
            track.put("artworkPath", item.artworkPath);
            track.put("duration", item.duration);
            track.put("sourceType", item.sourceType.name());
            tracks.put(track);
        }
        json.put("tracks", tracks);
        return json;
    }

    /**
     * Tracks are added in array order, so their indexes match the saved currentIndex.
     */
    private static Playlist toPlaylist(JSONObject json) throws JSONException {
        PlaylistBuilder builder = new PlaylistBuilder(json.getString("id"), json.getString("activityClassName"))
                .setTitle(json.getString("title"))
                .setDescription(json.getString("description"))
                .setImageUrl(json.getString("imageUrl"))
                .setVersion(json.getInt("version"))
                .setOptions(json.getInt("options"))
                .setType(PlaylistType.valueOf(json.getString("type")))
                .setPlaylistMode(PlaylistMode.valueOf(json.getString("playlistMode")))
                .setRepeatMode(RepeatMode.valueOf(json.getString("repeatMode")));
        JSONArray tracks = json.getJSONArray("tracks");
        for (int i = 0; i < tracks.length(); i++) {
            JSONObject track = tracks.getJSONObject(i);
            AudioItemBuilder item = new AudioItemBuilder();
            item.id = track.getString("id");
            item.url = track.getString("url");
            item.title = track.getString("title");
            item.description = track.getString("description");
            item.artist = track.getString("artist");
            item.album = track.getString("album");
            item.year = track.getString("year");
            item.genre = track.getString("genre");
            item.artworkPath = track.getString("artworkPath");
            item.duration = track.getInt("duration");
            item.sourceType = SourceType.valueOf(track.getString("sourceType"));
            builder.tracks.add(item.build());
        }
        Playlist playlist = builder.build();
        // PlaylistBuilder carries no current index, so build() gives -1 and the saved index is
        // applied afterwards.
        playlist.setCurrentIndex(json.getInt("currentIndex"));
        return playlist;
    }
}
