/*
 * Handles the saver service's SAVED, CANCELLED and ERROR broadcasts for the file named in the
 * service's savingFile, ignoring results with a missing or different filename. Each accepted
 * outcome re-broadcasts to the app, clears saving and savingFile, and then starts any load that
 * requestLoad deferred in pendingLoadFile. This completes requestLoad's save-then-load sequence:
 * the deferred load waits until the save of the previous file has ended, whether it succeeded, was
 * cancelled or failed.
 */
package com.mivorio.dev245803.app289620;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AudioCacheSaverReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public AudioCacheSaverReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("com.mivorio.dev245803.app289620.AudioCacheSaver.broadcast.SAVED".equals(action)) {
            final String filename = intent.getStringExtra("com.mivorio.dev245803.app289620.extra.FILENAME");
            if (filename == null || !filename.equals(service.savingFile))
                return;
            service.broadcastSaved(filename);
            service.saving = false;
            service.savingFile = "";
            if (service.pendingLoadFile != null && service.pendingLoadFile.length() > 0) {
                // loadCache starts nothing if the cache is null or that file is already loading,
                // yet pendingLoadFile is still cleared here, so a skipped load is not tried again.
                service.loadCache(service.pendingLoadFile);
                service.pendingLoadFile = "";
            }
            return;
        }

        if ("com.mivorio.dev245803.app289620.AudioCacheSaver.broadcast.CANCELLED".equals(action)) {
            final String filename = intent.getStringExtra("com.mivorio.dev245803.app289620.extra.FILENAME");
            if (filename == null || !filename.equals(service.savingFile))
                return;
            service.broadcastCancelled(filename);
            service.saving = false;
            service.savingFile = "";
            if (service.pendingLoadFile != null && service.pendingLoadFile.length() > 0) {
                service.loadCache(service.pendingLoadFile);
                service.pendingLoadFile = "";
            }
            return;
        }

        if (!"com.mivorio.dev245803.app289620.AudioCacheSaver.broadcast.ERROR".equals(action))
            return;
        final String filename = intent.getStringExtra("com.mivorio.dev245803.app289620.extra.FILENAME");
        if (filename == null || !filename.equals(service.savingFile))
            return;
        // The error reaches the app with an empty FILE extra, so listeners cannot tell from it
        // which save failed.
        service.broadcastError();
        service.saving = false;
        service.savingFile = "";
        if (service.pendingLoadFile != null && service.pendingLoadFile.length() > 0) {
            service.loadCache(service.pendingLoadFile);
            service.pendingLoadFile = "";
        }
    }
}
