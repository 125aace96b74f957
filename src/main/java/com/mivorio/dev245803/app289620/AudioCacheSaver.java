package com.mivorio.dev245803.app289620;

import android.app.IntentService;
import android.content.Intent;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * Writes the AudioCacheMap in AUDIO_CACHE to the app-private file FILENAME, then broadcasts
 * SAVED, or ERROR when there is no map or the write fails. The format is read by AudioCacheLoader:
 * a version, the entry count, then per entry the key, bookmark, state name, present-flag and path.
 */
public class AudioCacheSaver extends IntentService {
    static final int FILE_VERSION = 1;

    public AudioCacheSaver() {
        super("AudioCacheSaver");
    }

    private void broadcast(String result, String filename) {
        final Intent intent = new Intent();
        intent.setAction("com.mivorio.dev245803.app289620.AudioCacheSaver.broadcast." + result);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev245803.app289620.extra.FILENAME", filename);
        sendBroadcast(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        final String filename = intent.getStringExtra("com.mivorio.dev245803.app289620.extra.FILENAME");
        final AudioCacheMap cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev245803.app289620.extra.AUDIO_CACHE");
        if (filename == null || cache == null) {
            broadcast("ERROR", filename);
            return;
        }
        try {
            final DataOutputStream out = new DataOutputStream(new BufferedOutputStream(openFileOutput(filename, MODE_PRIVATE)));
            try {
                synchronized (cache) {
                    out.writeInt(FILE_VERSION);
                    out.writeInt(cache.items.size());
                    for (Map.Entry<String, CacheItem> entry : cache.items.entrySet()) {
                        final CacheItem item = entry.getValue();
                        out.writeUTF(entry.getKey());
                        out.writeInt(item.bookmark);
                        out.writeUTF(item.state.name());
                        out.writeBoolean(item.cached);
                        out.writeUTF(item.path == null ? "" : item.path);
                    }
                }
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            broadcast("ERROR", filename);
            return;
        }
        broadcast("SAVED", filename);
    }
}
