/*
 * Runs playlist jobs on an IntentService worker thread: loading a saved playlist if it is fresh
 * enough, expanding a playlist with tracks read from string-array resources, and saving a playlist
 * to a file. Each job moves through PlaylistStatus values that setStatus keeps both in a field and
 * in private SharedPreferences, so the static query methods can read progress from any
 * ContextWrapper. Results go out as broadcasts carrying the playlist, filename, playlist id or
 * status. A CANCEL intent is handled in onStartCommand on the main thread, which flags the job and
 * cancels the current serializer or builder; the worker checks those flags once the load or build
 * returns. An expand can be followed by a save.
 */
package com.mivorio.dev245803.app289620;

import android.app.IntentService;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

// Helper service for loading, expanding and saving playlists.
public class Radio40165_PlaylistManager extends IntentService {
    private static final String TAG = "PlaylistManager";

    /**
     * Preference file holding the last status under KEY_STATUS; setStatus writes it and readStatus
     * reads it.
     */
    private static final String PREFS_NAME = "com.mivorio.dev245803.app289620.Radio40165.PlaylistManager";
    private static final String KEY_STATUS = "STATUS";

    // Broadcast actions
    private static final String PLAYLIST_SAVED_ACTION = "com.mivorio.dev245803.app289620.Radio40165.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String PLAYLIST_LOADED_ACTION = "com.mivorio.dev245803.app289620.Radio40165.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String PLAYLIST_EXPANDED_ACTION = "com.mivorio.dev245803.app289620.Radio40165.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String PLAYLIST_NOT_LOADED_ACTION = "com.mivorio.dev245803.app289620.Radio40165.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String ERROR_ACTION = "com.mivorio.dev245803.app289620.Radio40165.PlaylistManager.broadcast.ERROR";

    public static final String EXTRA_PLAYLIST = "com.mivorio.dev245803.app289620.PlaylistManager.extra.PLAYLIST";
    public static final String EXTRA_FILENAME = "com.mivorio.dev245803.app289620.PlaylistManager.extra.FILENAME";
    public static final String EXTRA_PLAYLIST_ID = "com.mivorio.dev245803.app289620.PlaylistManager.extra.PLAYLIST_ID";
    public static final String EXTRA_STATUS = "com.mivorio.dev245803.app289620.PlaylistManager.extra.STATUS";

    /**
     * Written on the worker thread and read on the main thread in onDestroy, hence volatile; it
     * also supplies the status name for broadcasts.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced with a new instance for each load or save, so a cancel from onStartCommand or
     * onDestroy reaches the instance currently in use.
     */
    private volatile PlaylistSerializer playlistSerializer;
    private volatile PlaylistBuilder playlistBuilder;

    // Actions the IntentService can perform, e.g. ACTION_LOAD
    private static final String ACTION_LOAD = "com.mivorio.dev245803.app289620.Radio40165.PlaylistManager.action.LOAD";
    public static final String EXTRA_MAX_AGE_MILLISECS = "com.mivorio.dev245803.app289620.PlaylistManager.extra.MAX_AGE_MILLISECS";

    private static final String ACTION_EXPAND = "com.mivorio.dev245803.app289620.Radio40165.PlaylistManager.action.EXPAND";
    public static final String EXTRA_FILES_RES_ID = "com.mivorio.dev245803.app289620.PlaylistManager.extra.FILES_RES_ID";
    public static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev245803.app289620.PlaylistManager.extra.TITLES_RES_ID";
    public static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev245803.app289620.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    public static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev245803.app289620.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    public static final String EXTRA_SAVE_AFTER_EXPANDING = "com.mivorio.dev245803.app289620.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    private static final String ACTION_SAVE = "com.mivorio.dev245803.app289620.Radio40165.PlaylistManager.action.SAVE";

    private static final String ACTION_CANCEL = "com.mivorio.dev245803.app289620.Radio40165.PlaylistManager.action.CANCEL";

    /**
     * Set on the main thread by a CANCEL intent and read by the worker after a load or before and
     * after a build.
     */
    private volatile boolean cancelled;

    public Radio40165_PlaylistManager() {
        super("Radio40165_PlaylistManager");
    }

    /**
     * These static helpers read the persisted status, not the field, so they answer without a
     * reference to a running service; for example, after a load ends FRESH, isLoadingOrExpanding
     * returns false.
     */
    static boolean isLoadingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.LOADING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.SAVING
                || status == PlaylistStatus.EXPANDING;
    }

    static boolean isExpanding(ContextWrapper context) {
        PlaylistStatus status = readStatus(context);
        return status == PlaylistStatus.EXPANDING;
    }

    /**
     * Returns UNKNOWN when the key was never written. A stored name that matches no PlaylistStatus
     * constant makes valueOf throw IllegalArgumentException.
     */
    static PlaylistStatus readStatus(ContextWrapper context) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            if (prefs.contains(KEY_STATUS)) {
                status = PlaylistStatus.valueOf(prefs.getString(KEY_STATUS,
                        PlaylistStatus.UNKNOWN.name()));
            }
        }
        return status;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // The serializer is not flagged while the status is SAVING, so a save in progress is left
        // to run when the service is destroyed. A pending or running builder is cancelled in any
        // status.
        if (status != PlaylistStatus.SAVING && playlistSerializer != null) {
            if (playlistSerializer.isPending() || playlistSerializer.isRunning()) {
                playlistSerializer.state = CancelState.CANCELLED;
            }
        }
        if (playlistBuilder != null) {
            if (playlistBuilder.isPending() || playlistBuilder.isRunning()) {
                playlistBuilder.cancel();
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService runs this on one worker thread, one intent at a time, so a LOAD, EXPAND
        // and SAVE never overlap within one service instance.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                // With no extra, the limit is 86400000 ms, which is 24 hours. A value of zero or
                // below turns the age check off in loadSavedPlaylist.
                final long maxAgeInMillisecs = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        86400000L);
                if (filename != null && !"".equals(filename)) {
                    final Playlist savedPlaylist = loadSavedPlaylist(filename,
                            maxAgeInMillisecs);
                    // A cancel that arrived during the load takes priority over its outcome. The
                    // status becomes CANCELLED_LOADING and an error broadcast is sent, even if a
                    // fresh playlist was read.
                    if (!cancelled && (playlistSerializer == null || !playlistSerializer.isCancelled())
                            && (playlistBuilder == null || !playlistBuilder.isCancelled())) {
                        if (savedPlaylist != null) {
                            if (savedPlaylist != null) {
                                final Intent messageIntent = new Intent();
                                messageIntent.setAction(PLAYLIST_LOADED_ACTION);
                                messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                messageIntent.putExtra(EXTRA_PLAYLIST, savedPlaylist);
                                messageIntent.putExtra(EXTRA_FILENAME, filename);
                                sendBroadcast(messageIntent);
                            }
                        } else {
                            final Intent messageIntent = new Intent();
                            messageIntent.setAction(PLAYLIST_NOT_LOADED_ACTION);
                            messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            // The status tells receivers why nothing was loaded: STALE, NOT_FOUND
                            // or ERROR_LOADING.
                            messageIntent.putExtra(EXTRA_STATUS, status.name());
                            messageIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(messageIntent);
                        }
                    } else {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                } else {
                    // A null or empty filename skips loading. The error broadcast then carries
                    // ERROR_LOADING, and also the filename extra when the name is empty rather
                    // than null.
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                final Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                if (playlist != null) {
                    // The id is read before building so the error broadcasts below can still name
                    // the playlist when the build fails or is cancelled.
                    final String playlistId = playlist.getId();
                    // Each array id defaults to 0, so all four must be supplied;
                    // Resources.getStringArray throws NotFoundException for an id that names no
                    // array.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    final String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // Only an empty string is ruled out here. A null filename with the flag set
                    // still reaches savePlaylist, which reports ERROR_SAVING after the EXPANDED
                    // broadcast.
                    final boolean saveAfterExpanding = !"".equals(filename)
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    Playlist expandedPlaylist = null;
                    if (!cancelled) {
                        if (playlist != null) {
                            final Resources resources = getResources();
                            if (resources != null) {
                                // The builder is stored in the field before build() runs, so
                                // onStartCommand or onDestroy can cancel it mid-build. Title,
                                // description, version and options are copied from the incoming
                                // playlist, and the tracks come from the four arrays.
                                playlistBuilder = new PlaylistBuilder(playlist.getId(),
                                        playlist.getActivityClassName());
                                if (playlistBuilder != null) {
                                    final String[] files = resources.getStringArray(filesResId);
                                    final String[] titles = resources.getStringArray(titlesResId);
                                    final String[] descriptions = resources.getStringArray(descriptionsResId);
                                    final String[] trackTypes = resources.getStringArray(trackTypesResId);
                                    expandedPlaylist = playlistBuilder
                                            .setTitle(playlist.getTitle())
                                            .setDescription(playlist.getDescription())
                                            .setVersion(playlist.getVersion())
                                            .setOptions(playlist.getOptions())
                                            .addTracks(files, titles, descriptions, trackTypes)
                                            .build();
                                }
                            }
                        }
                    }
                    // A cancel takes priority over the result. A build cancelled before it started
                    // or from the main thread is reported once as CANCELLED_EXPANDING, even if
                    // build() returned a playlist.
                    if (cancelled || (playlistBuilder != null && playlistBuilder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (expandedPlaylist != null) {
                        // The expanded broadcast goes out before the optional save, so receivers
                        // get the playlist even if the save then fails. The status then moves from
                        // EXPANDED to SAVING, then to SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        final Playlist readyPlaylist = expandedPlaylist;
                        if (readyPlaylist != null) {
                            final Intent messageIntent = new Intent();
                            messageIntent.setAction(PLAYLIST_EXPANDED_ACTION);
                            messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            messageIntent.putExtra(EXTRA_PLAYLIST, readyPlaylist);
                            messageIntent.putExtra(EXTRA_PLAYLIST_ID, readyPlaylist.getId());
                            sendBroadcast(messageIntent);
                        }
                        if (saveAfterExpanding) {
                            savePlaylist(readyPlaylist, filename);
                        }
                    } else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    // Without a playlist extra there is nothing to expand, and the error broadcast
                    // carries neither a filename nor an id.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE.equals(action)) {
                // savePlaylist sets SAVING again itself on valid input. It sets ERROR_SAVING for a
                // null playlist or a null or empty filename.
                setStatus(PlaylistStatus.SAVING);
                final Playlist playlist = intent
                        .getParcelableExtra(EXTRA_PLAYLIST);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL.equals(action)) {
                // Cancellation is handled in onStartCommand()
            }
        }
    }

    /**
     * Returns the playlist only when the file loads without error or cancel and is fresh enough.
     * Otherwise it returns null and leaves the status at STALE, NOT_FOUND or ERROR_LOADING for the
     * caller to broadcast.
     */
    private Playlist loadSavedPlaylist(String filename, long maxAgeInMillisecs) {
        Playlist loadedPlaylist = null;
        try {
            playlistSerializer = new PlaylistSerializer();
            if (playlistSerializer != null) {
                // The time is taken before the load, so the time spent reading the file does not
                // count toward the age.
                final long now = System.currentTimeMillis();
                playlistSerializer.load(this, filename);
                if (!(playlistSerializer.isCancelled()
                        || playlistSerializer.hasError())) {
                    final long age = now - playlistSerializer.savedAtMillis;
                    // A playlist is fresh when 0 <= age <= max. For example, with a max of
                    // 86400000 and a file saved 90000000 ms earlier, the age exceeds the max, so
                    // the status is STALE and the result is null. A savedAtMillis later than now
                    // gives a negative age, which is also STALE.
                    if (maxAgeInMillisecs <= 0
                            || !(age < 0 || age > maxAgeInMillisecs)) {
                        loadedPlaylist = playlistSerializer.getPlaylist(this);
                        setStatus(PlaylistStatus.FRESH);
                    } else {
                        setStatus(PlaylistStatus.STALE);
                    }
                } else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                }
            }
        } catch (FileNotFoundException e) {
            // FileNotFoundException must be caught before IOException because it is a subclass.
            // Only a missing file gives NOT_FOUND; other I/O failures give ERROR_LOADING, as does
            // a serializer that is cancelled or fails without throwing.
            Log.w(TAG, "File not found, VAVAVOOM: " + filename);
            setStatus(PlaylistStatus.NOT_FOUND);
        } catch (IOException e) {
            e.printStackTrace();
            setStatus(PlaylistStatus.ERROR_LOADING);
        }
        return loadedPlaylist;
    }

    /**
     * Input is checked before a serializer is created, so bad input leaves the field unchanged.
     * Every path broadcasts: PLAYLIST_SAVED with the filename on success, otherwise ERROR with
     * ERROR_SAVING.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
        } else {
            setStatus(PlaylistStatus.SAVING);
            // Stored in the field so that onDestroy sees the serializer; onDestroy does not flag
            // it while the status is SAVING.
            playlistSerializer = new PlaylistSerializer(playlist);
            if (playlistSerializer == null) {
                return;
            }
            try {
                playlistSerializer.save(this, filename);
                setStatus(PlaylistStatus.SAVED);
                final Intent messageIntent = new Intent();
                messageIntent.setAction(PLAYLIST_SAVED_ACTION);
                messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
                messageIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(messageIntent);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }

    /**
     * The field is updated first, then the name is written with commit(), which writes
     * synchronously, so readStatus in another component sees the new value once this returns.
     */
    private void setStatus(PlaylistStatus status) {
        this.status = status;
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(KEY_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Runs on the main thread as each intent arrives, before the intent is queued for
     * onHandleIntent, which lets a cancel reach a job already running on the worker. The CANCEL
     * intent is still passed on and later reaches onHandleIntent, where it does nothing.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (playlistSerializer != null) {
                    playlistSerializer.state = CancelState.CANCELLED;
                }
                if (playlistBuilder != null) {
                    playlistBuilder.cancel();
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * The status extra is taken from the field, so each caller sets the status first. The filename
     * and playlist id are added only when non-null.
     */
    private void broadcastError(String filename, String playlistId) {
        final Intent messageIntent = new Intent();
        messageIntent.setAction(ERROR_ACTION);
        messageIntent.addCategory(Intent.CATEGORY_DEFAULT);
        messageIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            messageIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            messageIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(messageIntent);
    }

}
