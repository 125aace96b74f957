/*
 * Runs on the IntentService worker thread and rebuilds the index entry by entry, reading fields in
 * the same order the saver writes them. It then reports by a broadcast that carries the filename,
 * so the receiver can match the result to its request.
 */
package com.mivorio.dev245803.app289620;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads the app-private file FILENAME written by AudioCacheSaver and broadcasts LOADED with the
 * map in AUDIO_CACHE. A file that does not exist yet (first run) loads as an empty map, so the
 * service still records the filename to save to. An unreadable file broadcasts ERROR.
 */
public class AudioCacheLoader extends IntentService {
    public AudioCacheLoader() {
        super("AudioCacheLoader");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String filename = intent.getStringExtra("com.mivorio.dev245803.app289620.extra.FILENAME");
        final AudioCacheMap cache = new AudioCacheMap();
        try {
            final DataInputStream in = new DataInputStream(new BufferedInputStream(openFileInput(filename)));
            try {
                // A version other than FILE_VERSION ends the whole load on the ERROR path instead
                // of trying to read another layout.
                if (in.readInt() != AudioCacheSaver.FILE_VERSION)
                    throw new IOException("Unknown cache file version");
                // A zero or negative count gives an empty map. A count larger than the entries
                // actually present ends in EOFException, which is an IOException, so it leads to
                // ERROR.
                for (int count = in.readInt(); count > 0; count--) {
                    final String key = in.readUTF();
                    final CacheItemBuilder builder = new CacheItemBuilder();
                    builder.bookmark = in.readInt();
                    // An unknown state name throws IllegalArgumentException, which is caught
                    // together with the I/O errors.
                    builder.state = CacheState.valueOf(in.readUTF());
                    builder.cached = in.readBoolean();
                    builder.path = in.readUTF();
                    cache.items.put(key, builder.build());
                }
            } finally {
                in.close();
            }
        } catch (FileNotFoundException e) {
            cache.items.clear();
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
            final Intent error = new Intent();
            error.setAction("com.mivorio.dev245803.app289620.AudioCacheLoader.broadcast.ERROR");
            error.addCategory(Intent.CATEGORY_DEFAULT);
            error.putExtra("com.mivorio.dev245803.app289620.extra.FILENAME", filename);
            sendBroadcast(error);
            // Returning here means no LOADED broadcast follows an ERROR for the same request.
            return;
        }
        final Intent loaded = new Intent();
        loaded.setAction("com.mivorio.dev245803.app289620.AudioCacheLoader.broadcast.LOADED");
        loaded.addCategory(Intent.CATEGORY_DEFAULT);
        loaded.putExtra("com.mivorio.dev245803.app289620.extra.FILENAME", filename);
        // The map travels as a Parcelable extra, so only its entries reach the receiver, which
        // attaches the listener again.
        loaded.putExtra("com.mivorio.dev245803.app289620.extra.AUDIO_CACHE", cache);
        sendBroadcast(loaded);
    }
}
