/*
 * Turns the file downloader's broadcasts into cache state changes and the service's own
 * broadcasts. DOWNLOADING sets DOWNLOADING, DOWNLOADED marks the key cached and DOWNLOADED,
 * CANCELLED sets CANCELLED, and ERROR sets ERROR and reports the message if one came. Each branch
 * first drops intents without a FROM_URI or for a key the cache no longer has, so results for
 * removed entries change nothing. The DOWNLOADING state set here is what cancelDownload checks
 * before it sends a cancel.
 */
package com.mivorio.dev245803.app289620;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FileDownloaderReceiver extends BroadcastReceiver {
    final AudioCacheService service;

    public FileDownloaderReceiver(AudioCacheService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        String fromUri, outPath;
        // This branch has no return, so control continues through the later action checks; none
        // match, and the final ERROR test ends the method.
        if ("com.mivorio.dev245803.app289620.FileDownloader.broadcast.DOWNLOADING".equals(action)) {
            fromUri = intent.getStringExtra("com.mivorio.dev245803.app289620.extra.FROM_URI");
            if (fromUri == null || fromUri.length() <= 0)
                return;
            if (!service.cache.hasKey(fromUri))
                return;
            outPath = intent.getStringExtra("com.mivorio.dev245803.app289620.extra.TO_PATH");
            service.cache.putState(fromUri, CacheState.DOWNLOADING);
            service.broadcastDownloading(fromUri, outPath);
        }

        if ("com.mivorio.dev245803.app289620.FileDownloader.broadcast.DOWNLOADED".equals(action)) {
            fromUri = intent.getStringExtra("com.mivorio.dev245803.app289620.extra.FROM_URI");
            if (fromUri == null || fromUri.length() <= 0)
                return;
            if (!service.cache.hasKey(fromUri))
                return;
            outPath = intent.getStringExtra("com.mivorio.dev245803.app289620.extra.TO_PATH");
            service.cache.putCached(fromUri, true);
            service.cache.putState(fromUri, CacheState.DOWNLOADED);
            // AUTOPLAY is forwarded unchanged from the downloader's broadcast and is false when
            // absent.
            final boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev245803.app289620.extra.AUTOPLAY", false);
            service.broadcastDownloaded(fromUri, outPath, autoPlay);
            return;
        }

        if ("com.mivorio.dev245803.app289620.FileDownloader.broadcast.CANCELLED".equals(action)) {
            fromUri = intent.getStringExtra("com.mivorio.dev245803.app289620.extra.FROM_URI");
            if (fromUri == null || fromUri.length() <= 0)
                return;
            if (!service.cache.hasKey(fromUri))
                return;
            // A cancelled download only changes the key's state; nothing is broadcast to the app
            // from here.
            service.cache.putState(fromUri, CacheState.CANCELLED);
            return;
        }

        if (!"com.mivorio.dev245803.app289620.FileDownloader.broadcast.ERROR".equals(action))
            return;
        fromUri = intent.getStringExtra("com.mivorio.dev245803.app289620.extra.FROM_URI");
        if (fromUri == null || fromUri.length() <= 0)
            return;
        if (!service.cache.hasKey(fromUri))
            return;
        service.cache.putState(fromUri, CacheState.ERROR);
        final String errorMessage = intent.getStringExtra("com.mivorio.dev245803.app289620.extra.ERROR_MESSAGE");
        // A non-empty message is broadcast with its text in the FILE extra; otherwise the plain
        // error with an empty FILE is sent.
        if (errorMessage != null && errorMessage.length() > 0)
            service.broadcastFileError(errorMessage);
        else
            service.broadcastError();
    }
}
