/*
 * Handles the binding to the audio cache service. On connect it keeps the service, asks it to load
 * its saved cache file and calls selectedIndex. On disconnect it drops the service and calls
 * selectedIndex again.
 */
package com.mivorio.dev245803.app289620;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio40165CacheServiceConnection implements ServiceConnection {
    Radio40165CacheServiceConnection(final Radio40165 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(final ComponentName name, final IBinder iBinder) {
        // The binder must be a WeakBinder or this cast throws.
        radio.audioCacheService = (AudioCacheService) ((WeakBinder) iBinder).getTarget();
        radio.audioCacheBound = true;

        radio.audioCacheService.requestLoad("Radio40165_cache.dat");
        radio.selectedIndex();
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        radio.audioCacheBound = false;
        radio.clearCacheService();
        radio.selectedIndex();
    }

    final Radio40165 radio;
}
