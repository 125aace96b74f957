package com.mivorio.dev245803.app289620;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * The playback service's binding to the audio cache.
 * Keeps the cached service reference and the bound flag in step with the binding.
 */
final class AudioCacheConnection implements ServiceConnection {
    final AudioService service;
    AudioCacheConnection(AudioService service) { this.service = service; }

    @Override public final void onServiceConnected(
        ComponentName componentName, IBinder binder) {
        // The binder must be a WeakBinder whose target is an AudioCacheService, or the casts throw
        // ClassCastException.
        this.service.cacheService =
            (AudioCacheService) ((WeakBinder) binder).getTarget();

        this.service.cacheServiceBound = true;
    }

    @Override public final void onServiceDisconnected(ComponentName className) {
        // Both fields are cleared together, so a false flag never comes with a stale reference.
        service.cacheServiceBound = false;
        service.cacheService = null;
    }
}
