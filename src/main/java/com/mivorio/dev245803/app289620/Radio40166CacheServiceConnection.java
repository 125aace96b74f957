/*
 * Tracks the binding to the audio cache service. Connecting stores the service, sets
 * cacheServiceBound and requests this screen's cache file; disconnecting clears the flag and the
 * cache adapter.
 */
package com.mivorio.dev245803.app289620;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio40166CacheServiceConnection implements ServiceConnection {
    final Radio40166 radio;

    Radio40166CacheServiceConnection(Radio40166 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // The binder must be a WeakBinder wrapping an AudioCacheService, or these casts throw.
        this.radio.cacheService = (AudioCacheService) ((WeakBinder) service).getTarget();
        this.radio.cacheServiceBound = true;
        this.radio.cacheService.requestLoad("Radio40166_cache.dat");
        Radio40166.selectedIndex();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.cacheServiceBound = false;
        this.radio.clearAudioCacheAdapter();
        Radio40166.selectedIndex();
    }
}
