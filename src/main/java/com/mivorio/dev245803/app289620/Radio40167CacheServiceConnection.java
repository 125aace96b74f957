/*
 * Tracks the cache service binding. Connecting stores the service, sets cacheServiceBound and
 * requests this screen's cache file; disconnecting clears the flag and the cache adapter.
 */
package com.mivorio.dev245803.app289620;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio40167CacheServiceConnection implements ServiceConnection {
    final Radio40167 radio;

    Radio40167CacheServiceConnection(Radio40167 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The casts require a WeakBinder wrapping an AudioCacheService and throw otherwise.
        this.radio.audioCacheService = (AudioCacheService) ((WeakBinder) service).getTarget();
        this.radio.cacheServiceBound = true;
        // Uses a file name distinct from Radio40166's, so the two screens request separate cache
        // files.
        this.radio.audioCacheService.requestLoad("Radio40167_cache.dat");
        Radio40167.selectedIndex();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        // audioCacheService keeps its reference; only cacheServiceBound records the loss.
        this.radio.cacheServiceBound = false;
        this.radio.clearAudioCacheAdapter();
        Radio40167.selectedIndex();
    }
}
