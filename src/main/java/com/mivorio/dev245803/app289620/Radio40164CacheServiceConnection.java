/*
 * Handles the binding of the audio cache service. On connect it takes the service from the
 * WeakBinder, marks the owner as bound and asks the service to load "Radio40164_cache.dat". On
 * disconnect it clears the bound flag and the cache adapter. Both paths call
 * Radio40164.selectedIndex() and discard the result.
 */
package com.mivorio.dev245803.app289620;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/*
    Radio40164CacheServiceConnection
    Binds the audio cache service and loads the cache file
 */
final class Radio40164CacheServiceConnection implements ServiceConnection {
	final Radio40164 owner;
    Radio40164CacheServiceConnection(Radio40164 owner) {
		this.owner = owner;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {

        // The binder is cast to WeakBinder, so a different binder type would throw
        // ClassCastException before any state is set.
        owner.audioCacheService = (AudioCacheService) ((WeakBinder) binder).getTarget();
        owner.cacheServiceBound=true;
        owner.audioCacheService.requestLoad("Radio40164_cache.dat");
        Radio40164.selectedIndex();
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
        owner.cacheServiceBound=false;
        owner.clearAudioCacheAdapter();
        Radio40164.selectedIndex();
    }
}
