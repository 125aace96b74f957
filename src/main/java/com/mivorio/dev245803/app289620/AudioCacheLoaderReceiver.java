/*
 * Reacts to the three result broadcasts of the cache loader service. It drops any result whose
 * filename extra is missing or differs from the service's loadingFile, so a late result for an
 * earlier request changes nothing. On success it swaps the service's cache for the parcelled map
 * and marks that file as the one to save later. Every accepted outcome re-broadcasts to the app,
 * then clears loading and loadingFile, which lets a later loadCache for the same name start again.
 */
package com.mivorio.dev245803.app289620;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheLoaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheLoaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev245803.app289620.AudioCacheLoader.broadcast.LOADED".equals(action)) {
            final String filename = intent.getStringExtra("com.mivorio.dev245803.app289620.extra.FILENAME");
            if (filename == null || !filename.equals(service.loadingFile))
                return;
            // Recording the loaded name as pendingSaveFile makes requestLoad and onDestroy save
            // the cache back to this same file.
            service.pendingSaveFile = filename;
            // The new map replaces the one that got the service's listener in onCreate, so the
            // next steps attach a listener of their own to it.
            service.cache = (AudioCacheMap) intent.getParcelableExtra("com.mivorio.dev245803.app289620.extra.AUDIO_CACHE");
            if (filename.equals(service.pendingLoadFile))
                service.pendingLoadFile = "";
            service.cache.addListener(new CacheLoaderReceiverListener(this));
            service.broadcastLoaded(filename);
            service.loading = false;
            service.loadingFile = "";
            return;
        }

        if ("com.mivorio.dev245803.app289620.AudioCacheLoader.broadcast.CANCELLED".equals(action)) {
            final String filename = intent.getStringExtra("com.mivorio.dev245803.app289620.extra.FILENAME");
            if (filename == null || !filename.equals(service.loadingFile))
                return;
            service.broadcastCancelled(filename);
            service.loading = false;
            service.loadingFile = "";
            return;
        }

        if (!"com.mivorio.dev245803.app289620.AudioCacheLoader.broadcast.ERROR".equals(action))
            return;
        final String filename = intent.getStringExtra("com.mivorio.dev245803.app289620.extra.FILENAME");
        if (filename == null || !filename.equals(service.loadingFile))
            return;
        service.broadcastError();
        service.loading = false;
        service.loadingFile = "";
    }
}
