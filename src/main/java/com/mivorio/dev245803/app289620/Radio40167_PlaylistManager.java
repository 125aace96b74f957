/*
 * An IntentService that loads, expands and saves Playlist objects on its worker thread and reports
 * each outcome as a broadcast. A LOAD reads a saved file through a PlaylistSerializer and rejects
 * it when it is older than a maximum age. An EXPAND fills a template playlist with tracks from
 * four string-array resources through a PlaylistBuilder, and can then save the result. A SAVE
 * writes a playlist through a new serializer. Cancel intents are acted on in onStartCommand on the
 * main thread, so the volatile fields below are shared between two threads, and each status change
 * is also persisted so static readers can query it from elsewhere.
 */
package com.mivorio.dev245803.app289620;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio40167_PlaylistManager extends IntentService {
    /**
     * SharedPreferences file that holds only the last recorded status, under PREFS_KEY_STATUS.
     */
    private static final String PREFS_NAME =
            "com.mivorio.dev245803.app289620.Radio40167.PlaylistManager";
    private static final String PREFS_KEY_STATUS = "STATUS";

    /**
     * A LOAD request carries EXTRA_FILENAME and may carry EXTRA_MAX_AGE_MILLISECS.
     */
    static final String ACTION_LOAD =
            "com.mivorio.dev245803.app289620.Radio40167.PlaylistManager.action.LOAD";
    static final String EXTRA_FILENAME =
            "com.mivorio.dev245803.app289620.PlaylistManager.extra.FILENAME";
    static final String EXTRA_MAX_AGE_MILLISECS =
            "com.mivorio.dev245803.app289620.PlaylistManager.extra.MAX_AGE_MILLISECS";

    /**
     * A SAVE request carries EXTRA_PLAYLIST and EXTRA_FILENAME.
     */
    static final String ACTION_SAVE =
            "com.mivorio.dev245803.app289620.Radio40167.PlaylistManager.action.SAVE";
    static final String EXTRA_PLAYLIST =
            "com.mivorio.dev245803.app289620.PlaylistManager.extra.PLAYLIST";
    /**
     * An EXPAND request carries the template in EXTRA_PLAYLIST, the four resource ids below, and
     * an optional EXTRA_FILENAME with EXTRA_SAVE_AFTER_EXPANDING.
     */
    static final String ACTION_EXPAND =
            "com.mivorio.dev245803.app289620.Radio40167.PlaylistManager.action.EXPAND";
    static final String EXTRA_PLAYLIST_ID =
            "com.mivorio.dev245803.app289620.PlaylistManager.extra.PLAYLIST_ID";
    static final String EXTRA_FILES_RES_ID =
            "com.mivorio.dev245803.app289620.PlaylistManager.extra.FILES_RES_ID";
    static final String EXTRA_TITLES_RES_ID =
            "com.mivorio.dev245803.app289620.PlaylistManager.extra.TITLES_RES_ID";
    static final String EXTRA_DESCRIPTIONS_RES_ID =
            "com.mivorio.dev245803.app289620.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    static final String EXTRA_TRACK_TYPES_RES_ID =
            "com.mivorio.dev245803.app289620.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.mivorio.dev245803.app289620.PlaylistManager.extra.SAVE_AFTER_EXPANDING";

    /**
     * Private, so only this class can name it; it is acted on in onStartCommand, not in
     * onHandleIntent.
     */
    private static final String ACTION_CANCEL =
            "com.mivorio.dev245803.app289620.Radio40167.PlaylistManager.action.CANCEL";

    /**
     * LOADED carries the playlist and filename; NOT_LOADED carries status and filename; EXPANDED
     * carries the playlist and its id; SAVED carries the filename; ERROR carries the status plus
     * the filename or id when known.
     */
    static final String BROADCAST_PLAYLIST_LOADED =
            "com.mivorio.dev245803.app289620.Radio40167.PlaylistManager.broadcast.PLAYLIST_LOADED";
    static final String BROADCAST_PLAYLIST_NOT_LOADED =
            "com.mivorio.dev245803.app289620.Radio40167.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    static final String BROADCAST_PLAYLIST_EXPANDED =
            "com.mivorio.dev245803.app289620.Radio40167.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    static final String BROADCAST_PLAYLIST_SAVED =
            "com.mivorio.dev245803.app289620.Radio40167.PlaylistManager.broadcast.PLAYLIST_SAVED";
    static final String BROADCAST_PLAYLIST_ERROR =
            "com.mivorio.dev245803.app289620.Radio40167.PlaylistManager.broadcast.ERROR";

    /**
     * Holds a PlaylistStatus name(), which receivers can turn back into the enum with valueOf.
     */
    static final String EXTRA_STATUS =
            "com.mivorio.dev245803.app289620.PlaylistManager.extra.STATUS";

    /**
     * 1000*60*60*24 = 86,400,000 ms, one day; the product fits in an int before it widens to long.
     */
    private static final long DEFAULT_MAX_AGE_OF_SAVED_PLAYLIST_MILLISECS =
            1000*60*60*24;


    /**
     * Mirrors the last setStatus call; broadcastError reads it, so the status must be set before
     * an error is broadcast.
     */
    private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;
    /**
     * Replaced on each load or save and on each expand; volatile so onStartCommand and onDestroy
     * on the main thread see the instance the worker thread is using.
     */
    private volatile PlaylistSerializer serializer;
    private volatile PlaylistBuilder builder;
    /**
     * Set on the main thread by a cancel intent. Nothing in this class clears it, so after one
     * cancel each later LOAD or EXPAND handled by this instance is reported as cancelled.
     */
    private volatile boolean cancelled;


    /**
     * The system instantiates the service through this no-arg constructor; the name labels the
     * worker thread.
     */
    @SuppressWarnings("UnusedDeclaration")
    public Radio40167_PlaylistManager() {
        super("Radio40167_PlaylistManager");
    }


    @Override
    public void onCreate() {
        super.onCreate();
    }


    /**
     * Runs on the main thread before the intent is queued, so a cancel reaches the serializer or
     * builder while the worker is still busy with an earlier intent.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_CANCEL.equals(action)) {
                cancelled = true;
                if (serializer != null) {
                    serializer.state = CancelState.CANCELLED;
                }
                if (builder != null) {
                    builder.cancel();
                }
            }
        }

        // Super queues every intent, cancels included, for onHandleIntent on the worker thread.
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * A serializer is left alone while the status is SAVING; only a pending or running load, or a
     * builder, is cancelled when the service is destroyed.
     */
    @Override
    public void onDestroy() {
        if (status != PlaylistStatus.SAVING &&
                serializer != null &&
                (serializer.isPending() || serializer.isRunning())) {
            serializer.state = CancelState.CANCELLED;
        }
        if (builder != null && (builder.isPending() || builder.isRunning())) {
            builder.cancel();
        }

        super.onDestroy();
    }


    /**
     * Runs on the single worker thread, one queued intent at a time, so loads, expands and saves
     * never overlap.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_LOAD.equals(action)) {
                // Recorded before any work so isLoadingOrExpanding reports true for the whole
                // load.
                setStatus(PlaylistStatus.LOADING);
                final String filename = intent.getStringExtra(EXTRA_FILENAME);
                final long maxAgeMillis = intent.getLongExtra(EXTRA_MAX_AGE_MILLISECS,
                        DEFAULT_MAX_AGE_OF_SAVED_PLAYLIST_MILLISECS);
                // A null or empty filename skips the serializer and is reported as ERROR_LOADING.
                if (filename != null && !"".equals(filename)) {
                    Playlist loadedPlaylist = loadSavedPlaylist(filename, maxAgeMillis);
                    // Checked after the load, so a cancel wins even when a playlist came back. A
                    // serializer cancelled in onStartCommand makes loadSavedPlaylist record
                    // ERROR_LOADING, and this branch then overwrites it with CANCELLED_LOADING.
                    if (cancelled || (serializer != null && serializer.isCancelled()) ||
                            (builder != null && builder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_LOADING);
                        broadcastError(filename, null);
                    }
                    else if (loadedPlaylist != null) {
                        if (loadedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_LOADED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST, loadedPlaylist);
                            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                            sendBroadcast(broadcastIntent);
                        }
                    }
                    else {
                        // The status sent is the one loadSavedPlaylist recorded (STALE, NOT_FOUND
                        // or ERROR_LOADING), so receivers can tell why nothing loaded.
                        Intent broadcastIntent = new Intent();
                        broadcastIntent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
                        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
                        broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                        sendBroadcast(broadcastIntent);
                    }
                }
                else {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    broadcastError(filename, null);
                }
            }
            else if (ACTION_EXPAND.equals(action)) {
                setStatus(PlaylistStatus.EXPANDING);
                Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                if (playlist != null) {
                    String playlistId = playlist.getId();

                    // Each id defaults to 0 when absent; getStringArray then needs every id to
                    // name a string-array resource.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent.getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    String filename = intent.getStringExtra(EXTRA_FILENAME);
                    // A null filename passes the empty-string test, so saving can still be
                    // requested; savePlaylist then rejects it with ERROR_SAVING.
                    final boolean saveAfterExpanding =
                            !"".equals(filename) &&
                            intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);

                    Playlist expandedPlaylist = null;

                    // A cancel that arrived before this point skips the build and falls through to
                    // the cancel branch below.
                    if (!cancelled && playlist != null) {
                        Resources resources = getResources();
                        if (resources != null) {
                            // Stored in the field before building so a cancel from onStartCommand
                            // can reach it mid-build.
                            builder = new PlaylistBuilder(playlist.getId(), playlist.getActivityClassName());
                            if (builder != null) {
                                String[] files = resources.getStringArray(filesResId);
                                String[] titles = resources.getStringArray(titlesResId);
                                String[] descriptions = resources.getStringArray(descriptionsResId);
                                String[] trackTypes = resources.getStringArray(trackTypesResId);

                                // The template's title, image URL, description and options are
                                // copied onto the new playlist before the tracks are added.
                                expandedPlaylist = builder
                                        .setTitle(playlist.getTitle())
                                        .setImageUrl(playlist.getImageUrl())
                                        .setDescription(playlist.getDescription())
                                        .setOptions(playlist.getOptions())
                                        .addTracks(files, titles, descriptions, trackTypes)
                                        .build();
                            }
                        }
                    }

                    // The cancel flags are checked after build(), so a cancel arriving before or
                    // mid-build wins over any result and is reported once.
                    if (cancelled || (builder != null && builder.isCancelled())) {
                        setStatus(PlaylistStatus.CANCELLED_EXPANDING);
                        // The id comes from the template because the expanded playlist may not
                        // exist.
                        broadcastError(null, playlistId);
                    }
                    else if (expandedPlaylist != null) {
                        // EXPANDED is recorded and broadcast first; a save then moves the status
                        // on through SAVING to SAVED or ERROR_SAVING.
                        setStatus(PlaylistStatus.EXPANDED);
                        if (expandedPlaylist != null) {
                            Intent broadcastIntent = new Intent();
                            broadcastIntent.setAction(BROADCAST_PLAYLIST_EXPANDED);
                            broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST, expandedPlaylist);
                            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, expandedPlaylist.getId());
                            sendBroadcast(broadcastIntent);
                        }
                        // The save runs synchronously on this worker thread, after the EXPANDED
                        // broadcast has gone out.
                        if (saveAfterExpanding) {
                            savePlaylist(expandedPlaylist, filename);
                        }
                    }
                    else {
                        setStatus(PlaylistStatus.ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                }
                else {
                    // Without a template playlist there is neither a filename nor an id to report.
                    setStatus(PlaylistStatus.ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } // ACTION_EXPAND
            else if (ACTION_SAVE.equals(action)) {
                // Recorded before validation; savePlaylist records SAVING again once its inputs
                // pass.
                setStatus(PlaylistStatus.SAVING);
                Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                String filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } // ACTION_SAVE
            else if (ACTION_CANCEL.equals(action)) {
                // Cancelling is handled in onStartCommand().
            }
        }
    }


    /**
     * Validates its inputs, writes synchronously through a new serializer, then broadcasts SAVED
     * or an error; only an IOException from save is turned into ERROR_SAVING, and no cancel flag
     * is checked here.
     */
    private void savePlaylist(final Playlist playlist, final String filename) {
        if (playlist == null || filename == null || "".equals(filename)) {
            setStatus(PlaylistStatus.ERROR_SAVING);
            broadcastError(filename, null);
            return;
        }

        setStatus(PlaylistStatus.SAVING);

        // Kept in the field so onStartCommand can mark it cancelled; onDestroy skips it while the
        // status is SAVING.
        serializer = new PlaylistSerializer(playlist);

        if (serializer != null) {
            try {
                serializer.save(this, filename);
                setStatus(PlaylistStatus.SAVED);

                Intent broadcastIntent = new Intent();
                broadcastIntent.setAction(BROADCAST_PLAYLIST_SAVED);
                broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
                broadcastIntent.putExtra(EXTRA_FILENAME, filename);
                sendBroadcast(broadcastIntent);
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_SAVING);
                broadcastError(filename, null);
            }
        }
    }


    /**
     * Returns null when the load is cancelled, the serializer reports an error, or the file is
     * stale, missing or unreadable. The recorded status says which: ERROR_LOADING for a cancel or
     * an error.
     */
    private Playlist loadSavedPlaylist(String filename, long maxAgeMillis) {
        Playlist loadedPlaylist = null;

        serializer = new PlaylistSerializer();
        if (serializer != null) {
            try {
                // Taken before the load, so the time spent reading the file does not count toward
                // the age.
                long now = System.currentTimeMillis();
                serializer.load(this, filename);
                // Both cases record ERROR_LOADING; onHandleIntent then tells a cancel apart by
                // asking the serializer again.
                if (serializer.isCancelled() || serializer.hasError()) {
                    setStatus(PlaylistStatus.ERROR_LOADING);
                    return null;
                }
                // Example: with the one-day default, a file saved 25 hours ago gives 90,000,000 >
                // 86,400,000 and is STALE. A negative age, from a timestamp in the future, is also
                // stale, and a maxAgeMillis of 0 or less turns the check off.
                long age = now - serializer.savedAtMillis;
                if (maxAgeMillis > 0 && (age < 0 || age > maxAgeMillis)) {
                    setStatus(PlaylistStatus.STALE);
                }
                else {
                    loadedPlaylist = serializer.getPlaylist(this);
                    setStatus(PlaylistStatus.FRESH);
                }
            }
            catch (FileNotFoundException e) {
                Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
                setStatus(PlaylistStatus.NOT_FOUND);
                // File not found, ignore.
            }
            catch (IOException e) {
                e.printStackTrace();
                setStatus(PlaylistStatus.ERROR_LOADING);
            }
        }

        return loadedPlaylist;
    }


    /**
     * Sets the field and writes the name with commit(), which blocks until it is written, so a
     * readStatus call made right afterward sees the new value.
     */
    private void setStatus(final PlaylistStatus status) {
        this.status = status;
        SharedPreferences sharedPrefs =
                getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (sharedPrefs != null) {
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (editor != null) {
                editor.putString(PREFS_KEY_STATUS, status.name());
                editor.commit();
            }
        }
    }


    /**
     * Reads the persisted status, giving UNKNOWN when none was ever written; valueOf throws
     * IllegalArgumentException if the stored name matches no constant.
     */
    static PlaylistStatus readStatus(final ContextWrapper contextWrapper) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        SharedPreferences sharedPrefs =
                contextWrapper.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        if (sharedPrefs != null && sharedPrefs.contains(PREFS_KEY_STATUS)) {
            status = PlaylistStatus.valueOf(
                    sharedPrefs.getString(PREFS_KEY_STATUS, PlaylistStatus.UNKNOWN.name()));
        }
        return status;
    }


    /**
     * Each call site sets the status just before calling this, so EXTRA_STATUS says which failure
     * happened.
     */
    private void broadcastError(final String filename, final String playlistId) {
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction(BROADCAST_PLAYLIST_ERROR);
        broadcastIntent.addCategory(Intent.CATEGORY_DEFAULT);
        broadcastIntent.putExtra(EXTRA_STATUS, status.name());
        if (filename != null) {
            broadcastIntent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            broadcastIntent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(broadcastIntent);
    }

    /**
     * These checks read the persisted status, so any component with a ContextWrapper can use them
     * whether or not the service is running.
     */
    static boolean isExpanding(final ContextWrapper contextWrapper) {
        return readStatus(contextWrapper) == PlaylistStatus.EXPANDING;
    }

    static boolean isLoadingOrExpanding(final ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.LOADING || status == PlaylistStatus.EXPANDING;
    }

    static boolean isSavingOrExpanding(final ContextWrapper contextWrapper) {
        PlaylistStatus status = readStatus(contextWrapper);
        return status == PlaylistStatus.SAVING || status == PlaylistStatus.EXPANDING;
    }

}
