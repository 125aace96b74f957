/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * while cancel requests are acted on at once in onStartCommand on the main thread. The volatile
 * fields carry the cancel flag and the current builder and serializer between those two threads.
 * Each request sets a PlaylistStatus, kept in mStatus and written to private shared preferences,
 * and then sends a broadcast whose action names the outcome. Loading reads a saved file and
 * accepts it only within a maximum age. Expanding adds tracks from four string-array resources to
 * a parceled playlist and may then save it, and saving writes a playlist to a named file. The
 * static helpers read the stored status so other components can ask whether work is under way.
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

import static com.mivorio.dev245803.app289620.PlaylistStatus.*;

/**
 * Background service that loads, expands and saves playlists and reports
 * the results through broadcasts. The current status is kept in shared preferences.
 */
public class Radio40166_PlaylistManager extends IntentService {

    /**
     * Gates the Log.d calls; while false those lines are skipped.
     */
    private static final boolean D = false;
    private static final String TAG = "PlaylistManager";
    
    /**
     * Intent actions this service accepts; LOAD, EXPAND and SAVE are handled in order on the
     * worker thread, CANCEL in onStartCommand.
     */
    private static final String ACTION_LOAD_PLAYLIST = "com.mivorio.dev245803.app289620.Radio40166.PlaylistManager.action.LOAD";
    private static final String ACTION_EXPAND_PLAYLIST = "com.mivorio.dev245803.app289620.Radio40166.PlaylistManager.action.EXPAND";
    private static final String ACTION_SAVE_PLAYLIST = "com.mivorio.dev245803.app289620.Radio40166.PlaylistManager.action.SAVE";
    private static final String ACTION_CANCEL_PLAYLIST = "com.mivorio.dev245803.app289620.Radio40166.PlaylistManager.action.CANCEL";

    /**
     * Extra keys shared by incoming requests and outgoing broadcasts; the four RES_ID extras name
     * string-array resources read during expansion.
     */
    private static final String EXTRA_FILENAME = "com.mivorio.dev245803.app289620.PlaylistManager.extra.FILENAME";
    private static final String EXTRA_FILES_RES_ID = "com.mivorio.dev245803.app289620.PlaylistManager.extra.FILES_RES_ID";
    private static final String EXTRA_TITLES_RES_ID = "com.mivorio.dev245803.app289620.PlaylistManager.extra.TITLES_RES_ID";
    private static final String EXTRA_DESCRIPTIONS_RES_ID = "com.mivorio.dev245803.app289620.PlaylistManager.extra.DESCRIPTIONS_RES_ID";
    private static final String EXTRA_TRACK_TYPES_RES_ID = "com.mivorio.dev245803.app289620.PlaylistManager.extra.TRACK_TYPES_RES_ID";
    private static final String EXTRA_MAX_AGE_MILLISECS =
            "com.mivorio.dev245803.app289620.PlaylistManager.extra.MAX_AGE_MILLISECS";
    private static final String EXTRA_SAVE_AFTER_EXPANDING =
            "com.mivorio.dev245803.app289620.PlaylistManager.extra.SAVE_AFTER_EXPANDING";
    private static final String EXTRA_PLAYLIST =
            "com.mivorio.dev245803.app289620.PlaylistManager.extra.PLAYLIST";
    private static final String EXTRA_PLAYLIST_ID =
            "com.mivorio.dev245803.app289620.PlaylistManager.extra.PLAYLIST_ID";
    private static final String EXTRA_STATUS =
            "com.mivorio.dev245803.app289620.PlaylistManager.extra.STATUS";

    /**
     * Broadcast actions, each sent with CATEGORY_DEFAULT; NOT_LOADED and ERROR also carry the
     * status name in EXTRA_STATUS.
     */
    private static final String BROADCAST_PLAYLIST_LOADED = "com.mivorio.dev245803.app289620.Radio40166.PlaylistManager.broadcast.PLAYLIST_LOADED";
    private static final String BROADCAST_PLAYLIST_NOT_LOADED = "com.mivorio.dev245803.app289620.Radio40166.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED";
    private static final String BROADCAST_PLAYLIST_EXPANDED = "com.mivorio.dev245803.app289620.Radio40166.PlaylistManager.broadcast.PLAYLIST_EXPANDED";
    private static final String BROADCAST_PLAYLIST_SAVED = "com.mivorio.dev245803.app289620.Radio40166.PlaylistManager.broadcast.PLAYLIST_SAVED";
    private static final String BROADCAST_PLAYLIST_ERROR = "com.mivorio.dev245803.app289620.Radio40166.PlaylistManager.broadcast.ERROR";

    /**
     * Preferences file and key holding the last status name, so getStatus can read it from any
     * ContextWrapper.
     */
    private static final String PREF_FILE_NAME = "com.mivorio.dev245803.app289620.Radio40166.PlaylistManager";
    private static final String PREF_KEY_STATUS = "STATUS";

    /**
     * Replaced for each expand, load or save, and read from the main thread by onStartCommand and
     * onDestroy to cancel them; volatile so that thread sees the latest instance.
     */
    private volatile PlaylistBuilder mPlaylistBuilder;
    private volatile PlaylistSerializer mPlaylistSerializer;
    /**
     * Set by a CANCEL request on the main thread and checked by the worker before expanding and
     * after loading or expanding.
     */
    private volatile boolean mCancelled;
    
    /**
     * broadcastError and broadcastNotLoaded copy this name into their intents, so setStatus must
     * run before they are called.
     */
    private volatile PlaylistStatus mStatus = PlaylistStatus.UNKNOWN;

    public Radio40166_PlaylistManager() {
        // IntentService uses this name for its worker thread.
        super("Radio40166_PlaylistManager");
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // A serializer still pending or running is cancelled unless the status is SAVING, so a
        // save under way is not cancelled here.
        if (mStatus != PlaylistStatus.SAVING && mPlaylistSerializer != null
                && (mPlaylistSerializer.isPending()
                || mPlaylistSerializer.isRunning())) {
            mPlaylistSerializer.state = CancelState.CANCELLED;
        }
        // Stops any expansion still in progress when the service goes away.
        if (mPlaylistBuilder != null
                && (mPlaylistBuilder.isPending() || mPlaylistBuilder.isRunning())) {
            mPlaylistBuilder.cancel();
        }
        super.onDestroy();
    }
    
    @Override
    protected void onHandleIntent(Intent intent) {
        String filename;
        long maxAgeMillis;
        if (intent != null) {
            final String action = intent.getAction();
            if (D) Log.d(TAG, "onHandleIntent() - action: " + action);
            if (ACTION_LOAD_PLAYLIST.equals(action)) {
                setStatus(LOADING);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                // Defaults to 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; loadSavedPlaylist
                // treats zero or less as no limit.
                maxAgeMillis = intent
                        .getLongExtra(EXTRA_MAX_AGE_MILLISECS, 24 * 60 * 60 * 1000L);
                // A null or empty filename skips loading and reports ERROR_LOADING; broadcastError
                // adds the filename extra only when it is non-null.
                if (filename != null && !"".equals(filename)) {
                    handleLoading(filename, maxAgeMillis);
                } else {
                    setStatus(ERROR_LOADING);
                    broadcastError(filename, null);
                }
            } else if (ACTION_EXPAND_PLAYLIST.equals(action)) {
                setStatus(EXPANDING);
                // A missing playlist extra gives null, which ends in ERROR_EXPANDING with neither
                // filename nor ID in the broadcast.
                Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                String filenameExpanded = null;
                String playlistId = null;
                if (playlist != null) {
                    playlistId = playlist.getId();
                    // A missing id defaults to 0, which names no resource, and getStringArray
                    // throws Resources.NotFoundException for such an id, so callers must supply
                    // all four.
                    final int filesResId = intent.getIntExtra(EXTRA_FILES_RES_ID, 0);
                    final int titlesResId = intent.getIntExtra(EXTRA_TITLES_RES_ID, 0);
                    final int descriptionsResId = intent
                            .getIntExtra(EXTRA_DESCRIPTIONS_RES_ID, 0);
                    final int trackTypesResId = intent.getIntExtra(EXTRA_TRACK_TYPES_RES_ID, 0);
                    filenameExpanded = intent.getStringExtra(EXTRA_FILENAME);
                    // True only when the flag is set and the filename is not empty; a null
                    // filename passes this test because "".equals(null) is false, and then
                    // savePlaylist reports ERROR_SAVING.
                    final boolean saveAfterExpanding = (!"".equals(filenameExpanded))
                            && intent.getBooleanExtra(EXTRA_SAVE_AFTER_EXPANDING, false);
                    // The result replaces the input reference, so null here means expansion did
                    // not run or produced nothing.
                    playlist = handleExpanding(playlist, filesResId, titlesResId,
                            descriptionsResId, trackTypesResId, filenameExpanded);
                    // The cancel check comes first, so a cancelled expansion is reported once and
                    // never as EXPANDED, even if build() returned a playlist.
                    if (mCancelled || (mPlaylistBuilder != null && mPlaylistBuilder.isCancelled())) {
                        setStatus(CANCELLED_EXPANDING);
                        broadcastError(null, playlistId);
                    } else if (playlist != null) {
                        setStatus(EXPANDED);
                        broadcastExpanded(playlist);
                        // Saving follows the EXPANDED broadcast, so receivers get the expanded
                        // playlist before the SAVED or error broadcast for the file.
                        if (saveAfterExpanding) {
                            savePlaylist(playlist, filenameExpanded);
                        }
                    } else {
                        setStatus(ERROR_EXPANDING);
                        broadcastError(null, playlistId);
                    }
                } else {
                    setStatus(ERROR_EXPANDING);
                    broadcastError(null, null);
                }
            } else if (ACTION_SAVE_PLAYLIST.equals(action)) {
                // savePlaylist checks playlist and filename itself and reports ERROR_SAVING if
                // either is missing.
                setStatus(SAVING);
                Playlist playlist = intent.getParcelableExtra(EXTRA_PLAYLIST);
                filename = intent.getStringExtra(EXTRA_FILENAME);
                savePlaylist(playlist, filename);
            } else if (ACTION_CANCEL_PLAYLIST.equals(action)) {
                // cancellation is handled in onStartCommand()
            }
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Runs on the main thread before the intent is queued, so a cancel reaches the builder or
        // serializer while the worker is still busy with an earlier request.
        if (intent != null) {
            final String action = intent.getAction();
            if (D) Log.d(TAG, "onStartCommand() - action: " + action);
            if (ACTION_CANCEL_PLAYLIST.equals(action)) {
                mCancelled = true;
                if (mPlaylistSerializer != null) {
                    mPlaylistSerializer.state = CancelState.CANCELLED;
                }
                if (mPlaylistBuilder != null) {
                    mPlaylistBuilder.cancel();
                }
            }
        }
        // The cancel intent is still queued by IntentService and later reaches onHandleIntent,
        // where it does nothing.
        return super.onStartCommand(intent, flags, startId);
    }
    
    /**
     * Cancellation is checked after the load returns, so a cancel that arrives mid-load wins over
     * even a fresh playlist, and the broadcast then carries CANCELLED_LOADING.
     */
    private void handleLoading(final String filename, final long maxAgeMillis) {
        if (D) Log.d(TAG, "handleLoading: \"" + filename + "\", " + maxAgeMillis
                + ", mCancelled: " + mCancelled);
        Playlist playlist = loadSavedPlaylist(filename, maxAgeMillis);
        if (mCancelled || (mPlaylistSerializer != null && mPlaylistSerializer.isCancelled())
                || (mPlaylistBuilder != null && mPlaylistBuilder.isCancelled())) {
            setStatus(CANCELLED_LOADING);
            broadcastError(filename, null);
        } else if (playlist != null) {
            if (D) Log.d(TAG, "broadcastLoaded(), status: " + mStatus);
            broadcastLoaded(playlist, filename);
        } else {
            if (D) Log.d(TAG, "broadcastNotLoaded(), status: " + mStatus);
            // The broadcast carries mStatus, which is STALE, NOT_FOUND or ERROR_LOADING.
            broadcastNotLoaded(filename);
        }
    }

    /**
     * Returns null when a cancel came first, when the input is null or when no Resources are
     * available; otherwise the new builder is stored in mPlaylistBuilder before building, so
     * onStartCommand and onDestroy can cancel it.
     */
    private Playlist handleExpanding(final Playlist playlist, final int filesResId,
            final int titlesResId, final int descriptionsResId, final int trackTypesResId,
            final String filename) {
        if (D) Log.d(TAG, "handleExpanding: \"" + filename + "\", mCancelled: " + mCancelled);
        Playlist expandedPlaylist = null;
        if (!mCancelled && playlist != null) {
            final Resources resources = getResources();
            if (resources != null) {
                // The builder takes the input playlist's ID and activity class name.
                mPlaylistBuilder = new PlaylistBuilder(playlist.getId(),
                        playlist.getActivityClassName());
                if (mPlaylistBuilder != null) {
                    final String[] files = resources.getStringArray(filesResId);
                    final String[] titles = resources.getStringArray(titlesResId);
                    final String[] descriptions = resources.getStringArray(descriptionsResId);
                    final String[] trackTypes = resources.getStringArray(trackTypesResId);
                    // The input's own tracks, title, description and image URL are set first, then
                    // the four resource arrays go to addTracks, and build() yields the result.
                    expandedPlaylist = mPlaylistBuilder.setTracks(playlist.getTracks())
                            .setTitle(playlist.getTitle())
                            .setDescription(playlist.getDescription())
                            .setImageUrl(playlist.getImageUrl())
                            .addTracks(files, titles, descriptions, trackTypes)
                            .build();
                    if (D) Log.d(TAG, "playlist ID = " + playlist.getId()
                            + ", activityClassName = " + playlist.getActivityClassName());
                    if (D) Log.d(TAG, "mPlaylistBuilder ID = " + mPlaylistBuilder.getPlaylistId());
                    if (D) Log.d(TAG, "expandedPlaylist ID = " + expandedPlaylist.getId()
                            + ", activityClassName = " + playlist.getActivityClassName());
                }
            }
        }
        return expandedPlaylist;
    }
    
    /**
     * Returns the saved playlist only when it loaded without cancel or error and is young enough;
     * every outcome sets one status: FRESH, STALE, NOT_FOUND or ERROR_LOADING.
     */
    private Playlist loadSavedPlaylist(final String filename, final long maxAgeMillis) {
        if (D) Log.d(TAG, "loadSavedPlaylist: \"" + filename + "\", " + maxAgeMillis);
        Playlist playlist = null;
        if (D) Log.d(TAG, "Checking for playlist: " + filename);
        // Stored in the field before load so a cancel from onStartCommand can reach it while
        // reading.
        mPlaylistSerializer = new PlaylistSerializer();
        if (mPlaylistSerializer != null) {
            try {
                // Taken before load, so the age is measured to the moment loading began and does
                // not grow with the time spent reading the file.
                final long now = System.currentTimeMillis();
                mPlaylistSerializer.load(this, filename);
                if (!mPlaylistSerializer.isCancelled() && !mPlaylistSerializer.hasError()) {
                    if (D) Log
                            .d(TAG, "mPlaylistSerializer ID = " + mPlaylistSerializer.playlistId);
                    final long age = now - mPlaylistSerializer.savedAtMillis;
                    // A max age of zero or less accepts any age; otherwise a file saved two hours
                    // ago has age 7,200,000 ms, within the default 86,400,000, and is FRESH, while
                    // a negative age, from a saved time later than now, is STALE.
                    if (maxAgeMillis <= 0 || (age >= 0 && age <= maxAgeMillis)) {
                        playlist = mPlaylistSerializer.getPlaylist(this);
                        if (D) Log.d(TAG, "playlist ID = " + playlist.getId());
                        if (D) Log.d(TAG, "Playlist deemed fresh, age: " + age + "ms, loaded: "
                                + filename);
                        setStatus(FRESH);
                    } else {
                        if (D) Log
                                .d(TAG, "Playlist deemed stale, age: " + age + "ms, rejected: "
                                        + filename);
                        setStatus(STALE);
                    }
                } else {
                    setStatus(ERROR_LOADING);
                }
            } catch (FileNotFoundException e) {
                Log.w(TAG, "File not found, VAVAVOOM: " + filename);
                setStatus(NOT_FOUND);
            } catch (IOException e) {
                e.printStackTrace();
                setStatus(ERROR_LOADING);
            }
        }
        return playlist;
    }

    /**
     * Success sets SAVED and returns early; a null playlist, a null or empty filename, or an
     * IOException all fall through to ERROR_SAVING and an error broadcast.
     */
    private void savePlaylist(Playlist playlist, String filename) {
        if (D) Log.d(TAG, "savePlaylist(), filename: " + filename);
        if (D) Log.d(TAG, "playlist: " + playlist);
        if (playlist != null && filename != null && !"".equals(filename)) {
            setStatus(SAVING);
            if (D) Log.d(TAG, "Saving playlist to: \"" + filename + "\"");
            // Stored in the field so onStartCommand can cancel it, while the SAVING status set
            // above keeps onDestroy from doing so.
            mPlaylistSerializer = new PlaylistSerializer(playlist);
            if (D) Log.d(TAG, "playlist ID = " + playlist.getId());
            if (D) Log.d(TAG, "mPlaylistSerializer ID = " + mPlaylistSerializer.playlistId);
            if (mPlaylistSerializer == null) {
                return;
            }
            try {
                mPlaylistSerializer.save(this, filename);
                setStatus(SAVED);
                if (D) Log.d(TAG, "broadcastSaved(), status: " + mStatus);
                broadcastSaved(filename);
                return;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        setStatus(ERROR_SAVING);
        broadcastError(filename, null);
    }
    
    /**
     * Sends nothing for a null playlist.
     */
    private void broadcastLoaded(final Playlist playlist, final String filename) {
        Intent intent = null;
        if (playlist != null) {
            intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_LOADED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_PLAYLIST, playlist);
            intent.putExtra(EXTRA_FILENAME, filename);
            sendBroadcast(intent);
        }
    }

    private void broadcastNotLoaded(String filename) {
        Intent intent;
        intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_NOT_LOADED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, mStatus.name());
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }
    
    /**
     * The ID goes both inside the playlist and as EXTRA_PLAYLIST_ID, the same key that expansion
     * error broadcasts use.
     */
    private void broadcastExpanded(final Playlist playlist) {
        if (D) Log.d(TAG, "broadcastExpanded(), status: " + mStatus);
        Intent intent = null;
        if (playlist != null) {
            intent = new Intent();
            intent.setAction(BROADCAST_PLAYLIST_EXPANDED);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.putExtra(EXTRA_PLAYLIST, playlist);
            intent.putExtra(EXTRA_PLAYLIST_ID, playlist.getId());
            sendBroadcast(intent);
        }
    }
    
    private void broadcastSaved(final String filename) {
        Intent intent = null;
        intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_SAVED);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_FILENAME, filename);
        sendBroadcast(intent);
    }

    /**
     * Serves every failure and cancel; receivers tell the cases apart by EXTRA_STATUS.
     */
    private void broadcastError(final String filename, final String playlistId) {
        if (D) Log.d(TAG, "broadcastError(), status: " + mStatus);
        Intent intent = null;
        intent = new Intent();
        intent.setAction(BROADCAST_PLAYLIST_ERROR);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(EXTRA_STATUS, mStatus.name());
        if (filename != null) {
            intent.putExtra(EXTRA_FILENAME, filename);
        }
        if (playlistId != null) {
            intent.putExtra(EXTRA_PLAYLIST_ID, playlistId);
        }
        sendBroadcast(intent);
    }

    /**
     * Writes with commit(), which stores synchronously, so a getStatus call made right after sees
     * the new value.
     */
    private void setStatus(PlaylistStatus status) {
        mStatus = status;
        final SharedPreferences prefs =
                getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        if (prefs != null) {
            final SharedPreferences.Editor editor = prefs.edit();
            if (editor != null) {
                editor.putString(PREF_KEY_STATUS, status.name());
                editor.commit();
            }
        }
    }

    /**
     * Returns UNKNOWN when nothing is stored; a stored name goes back through valueOf, which
     * throws IllegalArgumentException for a name matching no constant.
     */
    static PlaylistStatus getStatus(final ContextWrapper cw) {
        PlaylistStatus status = PlaylistStatus.UNKNOWN;
        final SharedPreferences prefs =
                cw.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        if (prefs != null && prefs.contains(PREF_KEY_STATUS)) {
            status = PlaylistStatus.valueOf(prefs.getString(PREF_KEY_STATUS,
                    PlaylistStatus.UNKNOWN.name()));
            if (D) Log.d(TAG, "got Status from prefs: " + status);
        }
        return status;
    }
    
    /**
     * This and the two helpers below read the stored status, so they reflect the last setStatus
     * call even when asked from another component.
     */
    static boolean isExpanding(final ContextWrapper cw) {
        return Radio40166_PlaylistManager.getStatus(cw) == EXPANDING;
    }
    
    static boolean isLoadingOrExpanding(final ContextWrapper cw) {
        final PlaylistStatus status = Radio40166_PlaylistManager.getStatus(cw);
        return (status == LOADING || status == EXPANDING);
    }
    
    static boolean isSavingOrExpanding(final ContextWrapper cw) {
        final PlaylistStatus status = Radio40166_PlaylistManager.getStatus(cw);
        return (status == SAVING || status == EXPANDING);
    }
    
}
