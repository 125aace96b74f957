/*
 * Reconciles the cache service's per-item records with the current network and the audio service,
 * off the UI thread, and reports whether anything changed. doInBackground visits each playlist
 * item that the cache service has a key for. It clears cached flags that current conditions no
 * longer support, starts downloads for queued items on Wi-Fi, and moves play states to match the
 * service. onPostExecute runs on the UI thread and calls notifyDataSetChanged only for a true
 * result, so the list is redrawn only when a record was rewritten.
 */
package com.mivorio.dev245803.app289620;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class CacheSyncTask extends AsyncTask<Object, Integer, Boolean> {
    /**
     * Read without a null check in doInBackground, so it must be assigned before the task is
     * executed.
     */
    Radio40166 radio;

    CacheSyncTask() {
    }

    @Override
    protected final void onCancelled() {
    }

    @Override
    protected final Boolean doInBackground(Object... params) {
        // Without a playlist or a cache service there is nothing to reconcile, and returning false
        // keeps onPostExecute from touching the adapter.
        if (this.radio.playlist == null || this.radio.cacheService == null) {
            return new Boolean(false);
        }
        boolean networkAvailable = NetworkChecker.isConnected(this.radio);
        // Only the Wi-Fi check gates downloads; a mobile connection still counts as
        // networkAvailable for keeping cached flags.
        boolean downloadAllowed = NetworkChecker.isOnWifi(this.radio);
        boolean changed = false;
        if (this.radio.audioService != null) {
            boolean onPlaylist = this.radio.playlist.isSameList(this.radio.audioService.getPlaylist());
            // The service's current item is used only when the service plays this playlist;
            // otherwise the value from AudioItem.empty() is compared against.
            AudioItem serviceItem = onPlaylist ? this.radio.audioService.getCurrentItem() : AudioItem.empty();
            int count = this.radio.playlist.size();
            // Once cancelled, the loop stops before the next item, and updates already written to
            // the cache service stay in place.
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = this.radio.playlist.getItem(i);
                if (item != null) {
                    String mediaID = item.getKey();
                    boolean serviceWorkingItem = item.isSameAs(serviceItem);
                    if (this.radio.cacheService.hasKey(mediaID)) {
                        CacheItem ci = this.radio.cacheService.getItem(mediaID);
                        // An entry with isCached() set is switched off unless the network is up and
                        // isTrackCached accepts the id.
                        if (ci.isCached() && !(networkAvailable && this.radio.isTrackCached(mediaID))) {
                            this.radio.cacheService.putCached(mediaID, false);
                            changed = true;
                        }
                        CacheState cacheState = ci.getState();
                        // Starting a download does not set changed, so a pass that only starts
                        // downloads returns false and leaves the list as it is.
                        if (downloadAllowed && cacheState == CacheState.QUEUED) {
                            if (item.isCacheable() && !item.getTrackType().isEmpty()) {
                                this.radio.cacheService.downloadFile(item.getKey(), false, false);
                            }
                        } else if ((cacheState == CacheState.PLAYING || cacheState == CacheState.STREAMING) && (!onPlaylist || !serviceWorkingItem)) {
                            this.radio.cacheService.putState(mediaID, CacheState.STOPPED);
                            changed = true;
                        }
                    }
                    // The current item's state is then taken from the service. While isPlaying() holds it
                    // becomes STREAMING or PLAYING, chosen by isStreaming(); when isPaused() holds it becomes
                    // PAUSED; otherwise it is left as set above.
                    if (onPlaylist && serviceWorkingItem) {
                        if (this.radio.audioService.isPlaying()) {
                            if (this.radio.audioService.isStreaming()) {
                                this.radio.cacheService.putState(mediaID, CacheState.STREAMING);
                                changed = true;
                            } else {
                                this.radio.cacheService.putState(mediaID, CacheState.PLAYING);
                                changed = true;
                            }
                        } else if (this.radio.audioService.isPaused()) {
                            this.radio.cacheService.putState(mediaID, CacheState.PAUSED);
                            changed = true;
                        }
                    }
                }
            }
        } else {
            // With no audio service bound, only the cached flags are checked: play states stay as
            // they are and nothing is downloaded.
            changed = false;
            int count = this.radio.playlist.size();
            for (int i = 0; i < count && !isCancelled(); i++) {
                AudioItem item = this.radio.playlist.getItem(i);
                if (item != null) {
                    String mediaID = item.getKey();
                    if (this.radio.cacheService.hasKey(mediaID)) {
                        CacheItem ci = this.radio.cacheService.getItem(mediaID);
                        if (ci.isCached() && !(networkAvailable && this.radio.isTrackCached(mediaID))) {
                            this.radio.cacheService.putCached(mediaID, false);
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
        // doInBackground returns a non-null Boolean on both of its paths, so unboxing here does
        // not meet null.
        if (!isCancelled() && result.booleanValue()) {
            // The cast assumes the list adapter is a BaseAdapter; a null adapter is skipped.
            BaseAdapter adapter = (BaseAdapter) this.radio.getListAdapter();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }
}
