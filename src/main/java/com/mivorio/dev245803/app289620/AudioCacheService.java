/*
 * Keeps the app's audio cache map in memory and exposes it as a CacheStore, forwarding each read
 * and write to the current map, with empty defaults once it is null. Saving, loading, downloading
 * and deleting are started from onStartCommand actions or direct calls and handed to other
 * services or a task; their results return through the three receivers registered in onCreate,
 * which update the cache and the state fields here. The fields loadingFile, savingFile,
 * pendingLoadFile and pendingSaveFile track the current load and save and let requestLoad save the
 * current file before loading another.
 */
package com.mivorio.dev245803.app289620;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.util.ArrayList;

public class AudioCacheService extends Service implements CacheStore {
    /**
     * Name of the file whose load result is awaited; the loader receiver ignores results for other
     * names and loadCache refuses a repeat request for it. It is null until onCreate sets it to
     * "".
     */
    String loadingFile;
    String savingFile;
    /**
     * A load deferred by requestLoad until the save of pendingSaveFile ends; "" means none is
     * waiting.
     */
    String pendingLoadFile = "";
    /**
     * The file last loaded successfully, which requestLoad and onDestroy save back to; while it is
     * "", saveCache returns early and nothing is written.
     */
    String pendingSaveFile = "";
    private FileDownloaderReceiver downloaderReceiver;
    private AudioCacheSaverReceiver saverReceiver;
    private AudioCacheLoaderReceiver loaderReceiver;
    /**
     * Declared as CacheStore, but saveCache casts it to AudioCacheMap to parcel it, so another
     * implementation stored here would fail there with ClassCastException.
     */
    CacheStore cache = new AudioCacheMap();
    private final Handler handler = new Handler();
    CacheListener callback;
    boolean loading, saving;

    /**
     * On API 33 and later the receivers are registered with RECEIVER_NOT_EXPORTED, so broadcasts
     * sent by other apps are not delivered to them; earlier versions have no such flag.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    /**
     * Returns early for an empty name, a null cache or a name already being saved; otherwise it
     * parcels the whole map into the AudioCacheSaver intent and marks the save in progress, and
     * the saver receiver clears those flags when the result arrives.
     */
    private void saveCache(String filename) {
        if (filename == null || filename.length() <= 0) {
            return;
        }
        if (cache == null) {
            return;
        }
        if (filename.equals(savingFile)) {
            return;
        }
        final Intent saveIntent = new Intent(this, AudioCacheSaver.class);
        saveIntent.putExtra("com.mivorio.dev245803.app289620.extra.AUDIO_CACHE", (AudioCacheMap) cache);
        saveIntent.putExtra("com.mivorio.dev245803.app289620.extra.FILENAME", filename);
        saving = true;
        savingFile = filename;
        startService(saveIntent);
    }

    /**
     * This and the other CacheStore overrides forward to the current map; once onDestroy has set
     * cache to null, reads return empty values or NONE and writes are dropped.
     */
    @Override
    public final CacheItem getItem(String key) {
        if (cache == null) {
            return CacheItem.empty();
        } else {
            return cache.getItem(key);
        }
    }

    @Override
    public final String getPath() {
        if (cache == null) {
            return "";
        } else {
            return cache.getPath();
        }
    }

    @Override
    public final void addListener(CacheListener listener) {
        // Only the latest listener is kept in callback; it is not registered with the map.
        this.callback = listener;
    }

    @Override
    public final void putBookmark(String key, int value) {
        if (cache != null) {
            cache.putBookmark(key, value);
        }
    }

    @Override
    public final void putBookmarkAndState(String key, int bookmark, CacheState state) {
        if (cache != null) {
            cache.putBookmarkAndState(key, bookmark, state);
        }
    }

    @Override
    public final void putState(String key, CacheState state) {
        if (cache != null) {
            cache.putState(key, state);
        }
    }

    @Override
    public final void putPath(String key, String value) {
        if (cache != null) {
            cache.putPath(key, value);
        }
    }

    @Override
    public final void putCached(String key, boolean value) {
        if (cache != null) {
            cache.putCached(key, value);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return new WeakBinder(this);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true asks the system to call onRebind when clients bind again after all of
        // them had unbound.
        return true;
    }

    @Override
    public void onCreate() {
        // A null map or the shared EMPTY instance is replaced with a fresh map, so writes never go
        // into the shared constant.
        if (cache == null || cache == AudioCacheMap.EMPTY) {
            cache = new AudioCacheMap();
        }
        cache.addListener(new AudioCacheServiceListener(this));
        final IntentFilter downloadFilter;
        final IntentFilter saveFilter;
        final IntentFilter loadFilter;
        // Each receiver is created and registered only when absent; registering the saver and
        // loader receivers also resets their in-progress flags and file names to "".
        if (downloaderReceiver == null) {
            downloadFilter = new IntentFilter("com.mivorio.dev245803.app289620.FileDownloader.broadcast.DOWNLOADED");
            downloadFilter.addAction("com.mivorio.dev245803.app289620.FileDownloader.broadcast.DOWNLOADING");
            downloadFilter.addAction("com.mivorio.dev245803.app289620.FileDownloader.broadcast.CANCELLED");
            downloadFilter.addAction("com.mivorio.dev245803.app289620.FileDownloader.broadcast.ERROR");
            downloadFilter.addCategory(Intent.CATEGORY_DEFAULT);
            downloaderReceiver = new FileDownloaderReceiver(this);
            if (downloaderReceiver != null) {
                registerAppReceiver(downloaderReceiver, downloadFilter);
            }
        }
        if (saverReceiver == null) {
            saveFilter = new IntentFilter("com.mivorio.dev245803.app289620.AudioCacheSaver.broadcast.SAVED");
            saveFilter.addAction("com.mivorio.dev245803.app289620.AudioCacheSaver.broadcast.CANCELLED");
            saveFilter.addAction("com.mivorio.dev245803.app289620.AudioCacheSaver.broadcast.ERROR");
            saveFilter.addCategory(Intent.CATEGORY_DEFAULT);
            saverReceiver = new AudioCacheSaverReceiver(this);
            if (saverReceiver != null) {
                registerAppReceiver(saverReceiver, saveFilter);
                saving = false;
                savingFile = "";
            }
        }
        if (loaderReceiver == null) {
            loadFilter = new IntentFilter("com.mivorio.dev245803.app289620.AudioCacheLoader.broadcast.LOADED");
            loadFilter.addAction("com.mivorio.dev245803.app289620.AudioCacheLoader.broadcast.CANCELLED");
            loadFilter.addAction("com.mivorio.dev245803.app289620.AudioCacheLoader.broadcast.ERROR");
            loadFilter.addCategory(Intent.CATEGORY_DEFAULT);
            loaderReceiver = new AudioCacheLoaderReceiver(this);
            if (loaderReceiver != null) {
                registerAppReceiver(loaderReceiver, loadFilter);
                loading = false;
                loadingFile = "";
            }
        }
    }

    @Override
    public void onDestroy() {
        // All receivers are unregistered before the final save below, so its result is never
        // handled by this service, and the cleared savingFile lets that save start even if one for
        // the same file was running.
        if (downloaderReceiver != null) {
            unregisterReceiver(downloaderReceiver);
            downloaderReceiver = null;
        }
        if (saverReceiver != null) {
            unregisterReceiver(saverReceiver);
            saverReceiver = null;
            saving = false;
            savingFile = "";
        }
        if (loaderReceiver != null) {
            unregisterReceiver(loaderReceiver);
            loaderReceiver = null;
            loading = false;
            loadingFile = "";
        }
        saveCache(pendingSaveFile);
        if (cache != null) {
            // The listener is detached and the map dropped only after saveCache has put the map
            // into the save intent.
            cache.addListener(null);
        }
        cache = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String filename, action = intent.getAction();
        if (action.equals("com.mivorio.dev245803.app289620.AudioCache.action.START")) {
            // no work for this action
        } else if (action.equals("com.mivorio.dev245803.app289620.AudioCache.action.SAVE_CACHE")) {
            filename = intent.getStringExtra("com.mivorio.dev245803.app289620.extra.FILENAME");
            if (filename == null || filename.length() == 0) {
                // A missing or empty FILENAME falls back to the default cache file, so SAVE_CACHE
                // and LOAD_CACHE without extras both use the same file.
                filename = "com.mivorio.dev245803.app289620_cache.dat";
            }
            saveCache(filename);
        } else if (action.equals("com.mivorio.dev245803.app289620.AudioCache.action.LOAD_CACHE")) {
            filename = intent.getStringExtra("com.mivorio.dev245803.app289620.extra.FILENAME");
            if (filename == null || filename.length() == 0) {
                filename = "com.mivorio.dev245803.app289620_cache.dat";
            }
            // LOAD_CACHE calls loadCache directly rather than requestLoad, so the current cache is
            // not saved first.
            loadCache(filename);
        } else if (action.equals("com.mivorio.dev245803.app289620.AudioCache.action.SET_ITEM")) {
            // no work for this action
        } else if (action.equals("com.mivorio.dev245803.app289620.AudioCache.action.DOWNLOAD")) {
            // The result of downloadFile is discarded; when offline and not already cached,
            // nothing is started and no broadcast is sent.
            downloadFile(intent.getStringExtra("com.mivorio.dev245803.app289620.extra.FROM_URI"), intent.getBooleanExtra("com.mivorio.dev245803.app289620.extra.OVERWRITE", false), intent.getBooleanExtra("com.mivorio.dev245803.app289620.extra.AUTOPLAY", false));
        } else if (action.equals("com.mivorio.dev245803.app289620.AudioCache.action.DELETE")) {
            deleteCachedFile(intent.getStringExtra("com.mivorio.dev245803.app289620.extra.FROM_URI"));
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it just to
        // redeliver start requests.
        return START_NOT_STICKY;
    }

    @Override
    public final boolean hasKey(String key) {
        if (cache != null)
            return cache.hasKey(key);
        return false;
    }

    /**
     * Refuses an empty name, a null cache and a name already loading; otherwise it starts
     * AudioCacheLoader with only the filename, and the loader receiver later swaps in the map that
     * was read.
     */
    final void loadCache(String filename) {
        if (filename == null || filename.length() <= 0 || cache == null)
            return;
        if (filename.equals(loadingFile))
            return;
        final Intent loadIntent = new Intent(this, AudioCacheLoader.class);
        loadIntent.putExtra("com.mivorio.dev245803.app289620.extra.FILENAME", filename);
        loading = true;
        loadingFile = filename;
        startService(loadIntent);
        // Starting the deferred file directly clears the deferral, so the saver receiver does not
        // start it a second time.
        if (filename.equals(pendingLoadFile))
            pendingLoadFile = "";
    }

    @Override
    public final boolean containsItem(String key) {
        if (cache != null)
            return cache.containsItem(key);
        return false;
    }

    @Override
    public final CacheState getState(String key) {
        if (cache != null)
            return cache.getState(key);
        return CacheState.NONE;
    }

    @Override
    public final String getStringValue(String key) {
        if (cache != null)
            return cache.getStringValue(key);
        return "";
    }

    @Override
    public final String getFilePath(String key) {
        if (cache != null)
            return cache.getFilePath(key);
        return "";
    }

    @Override
    public final String getDownloadPath(String key) {
        if (cache != null)
            return cache.getDownloadPath(key);
        return "";
    }

    // If another cache file is current, it is saved first and the requested one is loaded once saving ends.
    public final void requestLoad(String filename) {
        if (filename == null || filename.length() <= 0)
            return;
        // Example: after a.dat was loaded, requestLoad("b.dat") stores b.dat in pendingLoadFile
        // and saves a.dat, and the saver receiver loads b.dat once that save reports back;
        // requestLoad("a.dat") only clears a deferral, and with nothing loaded yet the file loads
        // at once.
        if (pendingSaveFile != null && pendingSaveFile.length() != 0) {
            if (!filename.equals(pendingSaveFile)) {
                pendingLoadFile = filename;
                saveCache(pendingSaveFile);
            } else
                pendingLoadFile = "";
        } else
            loadCache(filename);
    }

    /**
     * Only a key in DOWNLOADING gets a cancel sent to FileDownloader; QUEUED and every other state
     * return without action, so a download not yet reported as started cannot be cancelled here.
     */
    public final void cancelDownload(String fromUri) {
        if (cache == null || fromUri == null || fromUri.length() <= 0)
            return;
        final CacheState state = cache.getState(fromUri);
        if (state == CacheState.QUEUED)
            return;
        if (state == CacheState.DOWNLOADING) {
            final Intent cancelDownload = new Intent("com.mivorio.dev245803.app289620.FileDownloader.action.CANCEL", null, this, FileDownloader.class);
            cancelDownload.putExtra("com.mivorio.dev245803.app289620.extra.FROM_URI", fromUri);
            startService(cancelDownload);
        }
    }

    /**
     * Returns false for an empty URI, a null cache, no network connection or an unknown key, and
     * true otherwise. With no stored path nothing changes; with a path whose file is gone the key
     * is marked uncached and READY at once; with an existing file the deletion runs in
     * FileDeleteTask and FileDeleteCallback is given the key and path.
     */
    public final boolean deleteCachedFile(String fromUri) {
        if (cache == null || fromUri == null || fromUri.length() <= 0)
            return false;
        if (!NetworkChecker.isConnected(this))
            return false;
        if (!cache.containsItem(fromUri))
            return false;
        final boolean fileExists;
        final File outFile;
        final String outPath = cache.getStringValue(fromUri);
        if (outPath == null || outPath.length() <= 0)
            return true;
        outFile = new File(outPath);
        fileExists = outFile.exists();
        if (fileExists)
            new FileDeleteTask(new FileDeleteCallback(this, fromUri, outPath)).execute(new String[]{outPath});
        else {
            cache.putCached(fromUri, false);
            cache.putState(fromUri, CacheState.READY);
        }
        return true;
    }

    /**
     * Without overwrite, a key whose stored file still exists is set READY and announced with
     * ALREADY_IN_CACHE instead of being downloaded. Otherwise, if online, the key becomes QUEUED
     * and FileDownloader is started; FileDownloaderReceiver advances the state as its broadcasts
     * arrive. Returns false for bad input or no network.
     */
    public final boolean downloadFile(String fromUri, boolean overwrite, boolean autoPlay) {
        if (cache == null || fromUri == null || fromUri.length() <= 0)
            return false;
        if (!overwrite && cache.containsItem(fromUri)) {
            final String outPath = cache.getStringValue(fromUri);
            // A key whose file has vanished from disk falls through to a fresh download.
            if (new File(outPath).exists()) {
                cache.putState(fromUri, CacheState.READY);
                final Intent inCache = new Intent();
                inCache.setAction("com.mivorio.dev245803.app289620.AudioCache.broadcast.ALREADY_IN_CACHE");
                inCache.addCategory(Intent.CATEGORY_DEFAULT);
                inCache.putExtra("com.mivorio.dev245803.app289620.extra.FROM_URI", fromUri);
                inCache.putExtra("com.mivorio.dev245803.app289620.extra.TO_PATH", outPath);
                inCache.putExtra("com.mivorio.dev245803.app289620.extra.AUTOPLAY", autoPlay);
                sendBroadcast(inCache);
                return true;
            }
        }
        if (NetworkChecker.isConnected(this)) {
            cache.putState(fromUri, CacheState.QUEUED);
            // Creates the cache directory and any missing parents before the downloader writes
            // into it.
            new File(cache.getPath()).mkdirs();
            // The value from getDownloadPath becomes the key's stored path. It is then read back as
            // TO_PATH and later used as the file path by the cache check and by deleteCachedFile.
            cache.putPath(fromUri, cache.getDownloadPath(fromUri));
            final Intent downloadIntent = new Intent(this, FileDownloader.class);
            downloadIntent.putExtra("com.mivorio.dev245803.app289620.extra.FROM_URI", fromUri);
            downloadIntent.putExtra("com.mivorio.dev245803.app289620.extra.TO_PATH", cache.getStringValue(fromUri));
            downloadIntent.putExtra("com.mivorio.dev245803.app289620.extra.ACCEPT_HEADER", "audio/*");
            downloadIntent.putExtra("com.mivorio.dev245803.app289620.extra.AUTOPLAY", autoPlay);
            // The downloader always gets OVERWRITE false; the overwrite argument only decides
            // whether the in-cache check above is skipped.
            downloadIntent.putExtra("com.mivorio.dev245803.app289620.extra.OVERWRITE", false);
            final ArrayList<String> notAcceptable = new ArrayList<>();
            notAcceptable.add("text/html");
            downloadIntent.putStringArrayListExtra("com.mivorio.dev245803.app289620.extra.UNACCEPTABLE_MIME_TYPES", notAcceptable);
            startService(downloadIntent);
            return true;
        } else
            return false;
    }

    /**
     * Called by FileDownloaderReceiver when the downloader reports that a download has started.
     */
    final void broadcastDownloading(String fromUri, String outPath) {
        final Intent start = new Intent();
        start.setAction("com.mivorio.dev245803.app289620.AudioCache.broadcast.DOWNLOADING");
        start.addCategory(Intent.CATEGORY_DEFAULT);
        start.putExtra("com.mivorio.dev245803.app289620.extra.FROM_URI", fromUri);
        start.putExtra("com.mivorio.dev245803.app289620.extra.TO_PATH", outPath);
        sendBroadcast(start);
    }

    /**
     * The message text goes into the FILE extra here, while broadcastErrorWithMessage below puts
     * text in ERROR_MESSAGE and the file name in FILE.
     */
    final void broadcastFileError(String message) {
        final Intent error = new Intent();
        error.setAction("com.mivorio.dev245803.app289620.AudioCache.broadcast.ERROR");
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra("com.mivorio.dev245803.app289620.extra.FILE", message);
        sendBroadcast(error);
    }

    final void broadcastDownloaded(String fromUri, String outPath, boolean autoPlay) {
        final Intent complete = new Intent();
        complete.setAction("com.mivorio.dev245803.app289620.AudioCache.broadcast.DOWNLOADED");
        complete.addCategory(Intent.CATEGORY_DEFAULT);
        complete.putExtra("com.mivorio.dev245803.app289620.extra.FROM_URI", fromUri);
        complete.putExtra("com.mivorio.dev245803.app289620.extra.TO_PATH", outPath);
        complete.putExtra("com.mivorio.dev245803.app289620.extra.AUTOPLAY", autoPlay);
        sendBroadcast(complete);
    }

    /**
     * Sends ERROR with an empty FILE extra; the loader and saver receivers use it, and so does the
     * downloader receiver when an error carries no message.
     */
    final void broadcastError() {
        final Intent error = new Intent();
        error.setAction("com.mivorio.dev245803.app289620.AudioCache.broadcast.ERROR");
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra("com.mivorio.dev245803.app289620.extra.FILE", "");
        sendBroadcast(error);
    }

    final void broadcastErrorWithMessage(String file, String message) {
        final Intent error = new Intent();
        error.setAction("com.mivorio.dev245803.app289620.AudioCache.broadcast.ERROR");
        error.addCategory(Intent.CATEGORY_DEFAULT);
        error.putExtra("com.mivorio.dev245803.app289620.extra.ERROR_MESSAGE", message);
        error.putExtra("com.mivorio.dev245803.app289620.extra.FILE", file);
        sendBroadcast(error);
    }

    final void broadcastDeleted(String fromUri, String outPath) {
        final Intent deleted = new Intent();
        deleted.setAction("com.mivorio.dev245803.app289620.AudioCache.broadcast.DELETED");
        deleted.addCategory(Intent.CATEGORY_DEFAULT);
        deleted.putExtra("com.mivorio.dev245803.app289620.extra.FROM_URI", fromUri);
        deleted.putExtra("com.mivorio.dev245803.app289620.extra.TO_PATH", outPath);
        sendBroadcast(deleted);
    }

    /**
     * The state travels as its enum name, so a listener rebuilds it with CacheState.valueOf.
     */
    final void broadcastStatusChange(String fromUri, CacheState state) {
        final Intent statusChange = new Intent();
        statusChange.setAction("com.mivorio.dev245803.app289620.AudioCache.broadcast.STATUS_CHANGE");
        statusChange.addCategory(Intent.CATEGORY_DEFAULT);
        statusChange.putExtra("com.mivorio.dev245803.app289620.extra.STATUS", state.name());
        statusChange.putExtra("com.mivorio.dev245803.app289620.extra.FILE", fromUri);
        sendBroadcast(statusChange);
    }

    final void broadcastSaved(String filename) {
        final Intent saveBroadcast = new Intent();
        saveBroadcast.setAction("com.mivorio.dev245803.app289620.AudioCache.broadcast.SAVED");
        saveBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        saveBroadcast.putExtra("com.mivorio.dev245803.app289620.extra.FILENAME", filename);
        sendBroadcast(saveBroadcast);
    }

    final void broadcastLoaded(String filename) {
        final Intent loadBroadcast = new Intent();
        loadBroadcast.setAction("com.mivorio.dev245803.app289620.AudioCache.broadcast.LOADED");
        loadBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        loadBroadcast.putExtra("com.mivorio.dev245803.app289620.extra.FILENAME", filename);
        sendBroadcast(loadBroadcast);
    }

    /**
     * Shared by the loader and saver receivers, so this broadcast tells a listener which file was
     * cancelled but not whether it was a save or a load.
     */
    final void broadcastCancelled(String filename) {
        final Intent cancelledBroadcast = new Intent();
        cancelledBroadcast.setAction("com.mivorio.dev245803.app289620.AudioCache.broadcast.CANCELLED");
        cancelledBroadcast.addCategory(Intent.CATEGORY_DEFAULT);
        cancelledBroadcast.putExtra("com.mivorio.dev245803.app289620.extra.FILENAME", filename);
        sendBroadcast(cancelledBroadcast);
    }
}
