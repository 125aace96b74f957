package com.mivorio.dev245803.app289620;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

/**
 * Reconciles each playlist item's cache entry with network and playback state. A true result means
 * some entry changed, and the list is then redrawn.
 */
final class CacheSyncTask extends AsyncTask<Object, Integer, Boolean> {
    /**
     * doInBackground uses this field without a null check, so it must be set before execute.
     */
    Radio40166 radio;

    CacheSyncTask() {
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Boolean doInBackground(Object... params) {
        // With no playlist or cache service there is nothing to reconcile; false skips the redraw.
        if (this.radio.playlist == null || this.radio.cacheService == null) {
            return new Boolean(false);
        }
        boolean networkAvailable = NetworkChecker.a();
        boolean downloadAllowed = NetworkChecker.b();
        boolean changed = false;
        if (this.radio.audioService != null) {
            boolean onPlaylist = this.radio.playlist.b(this.radio.audioService.s());
            // The service's current item is used only when the service plays this playlist;
            // otherwise the value from AudioItem.a() is compared against.
            AudioItem serviceItem = onPlaylist ? this.radio.audioService.y() : AudioItem.a();
            int count = this.radio.playlist.c();
            // isCancelled() is checked for each item, so a cancel stops mid-list and keeps the
            // changes already made.
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = this.radio.playlist.b(i);
                if (item != null) {
                    String mediaID = item.b();
                    boolean serviceWorkingItem = item.a(serviceItem);
                    if (this.radio.cacheService.b(mediaID)) {
                        CacheItem ci = this.radio.cacheService.a(mediaID);
                        // An entry with c() set is switched off unless the network is up and
                        // access$3100 accepts the id.
                        if (ci.c() && !(networkAvailable && Radio40166.access$3100(this.radio, mediaID))) {
                            this.radio.cacheService.a(mediaID, false);
                            changed = true;
                        }
                        CacheState cacheState = ci.b();
                        if (downloadAllowed && cacheState == CacheState.QUEUED) {
                            if (item.l() && !item.e().b()) {
                                this.radio.cacheService.a(item.b(), false, false);
                            }
                        } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!onPlaylist || !serviceWorkingItem)) {
                            this.radio.cacheService.a(mediaID, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // The current item's state is then taken from the service. While A() holds it
                    // becomes STREAMING or PLAYING, chosen by D(); when B() holds it becomes
                    // PAUSED; otherwise it is left as set above.
                    if (onPlaylist && serviceWorkingItem) {
                        if (this.radio.audioService.A()) {
                            if (this.radio.audioService.D()) {
                                this.radio.cacheService.a(mediaID, CacheState.STREAMING);
                                changed = true;
                            } else {
                                this.radio.cacheService.a(mediaID, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (this.radio.audioService.B()) {
                            this.radio.cacheService.a(mediaID, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            // Without a playback service only the network check runs, and play states are left
            // unchanged.
            changed = false;
            int count = this.radio.playlist.c();
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = this.radio.playlist.b(i);
                if (item != null) {
                    String mediaID = item.b();
                    if (this.radio.cacheService.b(mediaID)) {
                        CacheItem ci = this.radio.cacheService.a(mediaID);
                        if (ci.c() && !(networkAvailable && Radio40166.access$3100(this.radio, mediaID))) {
                            this.radio.cacheService.a(mediaID, false);
                            changed = true;
                        }
                    }
                }
            }
        }
        return new Boolean(changed);
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        // A cancelled pass skips the redraw even if it changed entries.
        if (!isCancelled() && result.booleanValue()) {
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
