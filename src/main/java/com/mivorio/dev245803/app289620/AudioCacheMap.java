/*
 * Keeps one record per URI: bookmark, state, present flag and path. Every change replaces the
 * whole entry: a put copies the current item into a builder, changes one or two fields and stores
 * a new build. Readers get CacheItem.empty() for an unknown key instead of null. Download paths
 * are the external-storage audio folder plus an MD5 digest of the URI.
 */
package com.mivorio.dev245803.app289620;

import android.os.Environment;
import android.os.Parcel;
import android.os.Parcelable;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * The cache index: one CacheItem per track URI. A put on a missing key creates the entry, and
 * every put tells the listener the entry's state, inside the lock. The sync tasks write from a
 * background thread, so access is synchronized. Only the entries travel in a Parcel; the listener does not.
 */
public final class AudioCacheMap implements CacheStore, Parcelable {
    public static final Parcelable.Creator CREATOR = new AudioCacheMapCreator();
    static final AudioCacheMap EMPTY = new AudioCacheMap();

    /**
     * Package-visible so AudioCacheLoader fills it and AudioCacheSaver iterates it directly; the
     * saver locks on the map itself, the same lock the synchronized methods here use.
     */
    final Map<String, CacheItem> items;
    private CacheListener listener;

    public AudioCacheMap() {
        items = new HashMap<String, CacheItem>();
    }

    AudioCacheMap(Parcel source) {
        items = ParcelUtils.readMap(source, CacheItem.class);
    }

    /**
     * Called only from the synchronized put methods, so the store and the listener call both
     * happen under the map's lock, and the listener sees the state after the change.
     */
    private void update(String key, CacheItemBuilder builder) {
        final CacheItem item = builder.build();
        items.put(key, item);
        if (listener != null)
            listener.onCacheUpdated(key, item.state);
    }

    /**
     * Starts from the existing entry, or from the empty item for a new key, so a put changes only
     * its own fields and keeps the rest.
     */
    private CacheItemBuilder edit(String key) {
        return new CacheItemBuilder(getItem(key));
    }

    @Override
    public synchronized void addListener(CacheListener listener) {
        this.listener = listener;
    }

    @Override
    public synchronized boolean containsItem(String key) {
        return items.containsKey(key);
    }

    @Override
    public synchronized boolean hasKey(String key) {
        return items.containsKey(key);
    }

    @Override
    public synchronized CacheItem getItem(String key) {
        final CacheItem item = items.get(key);
        return item == null ? CacheItem.empty() : item;
    }

    @Override
    public CacheState getState(String key) {
        return getItem(key).state;
    }

    /** The directory the audio files are downloaded into. */
    @Override
    public String getPath() {
        return new File(Environment.getExternalStorageDirectory(), "Android/data/com.mivorio.dev245803.app289620/cache/audio").getPath();
    }

    @Override
    public String getFilePath(String key) {
        return getItem(key).path;
    }

    @Override
    public String getStringValue(String key) {
        return getItem(key).path;
    }

    /** The local file a URI is downloaded to: a digest of the URI, keeping its extension. */
    @Override
    public String getDownloadPath(String key) {
        final StringBuilder name = new StringBuilder();
        try {
            // Each digest byte becomes two lowercase hex digits, so the name is 32 characters
            // long; the mask with 0xff stops negative bytes from sign-extending.
            for (byte b : MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8")))
                name.append(String.format("%02x", b & 0xff));
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        // For example, a URI ending in track.mp3 gets the digest plus .mp3, and a URI without an
        // extension gets the bare digest.
        final String extension = MimeTypeMap.getFileExtensionFromUrl(key);
        if (extension != null && extension.length() > 0)
            name.append('.').append(extension);
        return new File(getPath(), name.toString()).getPath();
    }

    @Override
    public synchronized void putCached(String key, boolean value) {
        final CacheItemBuilder builder = edit(key);
        builder.cached = value;
        update(key, builder);
    }

    @Override
    public synchronized void putState(String key, CacheState state) {
        final CacheItemBuilder builder = edit(key);
        builder.state = state;
        update(key, builder);
    }

    @Override
    public synchronized void putPath(String key, String value) {
        final CacheItemBuilder builder = edit(key);
        builder.path = value;
        update(key, builder);
    }

    @Override
    public synchronized void putBookmark(String key, int value) {
        final CacheItemBuilder builder = edit(key);
        builder.bookmark = value;
        update(key, builder);
    }

    /**
     * Sets both fields in one update, so the listener is told once and no reader sees the new
     * bookmark without its state.
     */
    @Override
    public synchronized void putBookmarkAndState(String key, int value, CacheState state) {
        final CacheItemBuilder builder = edit(key);
        builder.bookmark = value;
        builder.state = state;
        update(key, builder);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Synchronized so the entries are written as one consistent snapshot even while a sync task is
     * writing.
     */
    @Override
    public synchronized void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeMap(items, dest);
    }
}
