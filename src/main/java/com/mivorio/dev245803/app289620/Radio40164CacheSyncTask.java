/*
 * Runs off the UI thread to reconcile the cache service's per-track records with the activity's
 * playlist, the network and what the audio service is playing. doInBackground clears stale cached
 * flags, starts queued downloads on Wi-Fi and rewrites playback states. It returns whether any
 * record changed. onPostExecute then refreshes the list adapter on the UI thread, but only when
 * the task was not cancelled and something changed.
 */
package com.mivorio.dev245803.app289620;

import android.os.AsyncTask;
import android.widget.BaseAdapter;

final class Radio40164CacheSyncTask extends AsyncTask<Object, Object, Object> {
    protected void onCancelled() {
    }

    /**
     * The radio field has to be assigned before execute, since nothing here sets it. The parms are
     * never read.
     */
    protected Object doInBackground(final Object[] parms) {
        boolean modified = false;
        // Without a playlist or a cache service nothing is checked and the task reports false.
        if (null != radio.playlist && null != radio.audioCacheService) {
            // Network state is read once per run, so a change mid-loop is seen only on the next
            // run.
            final boolean online = NetworkChecker.isConnected(radio);
            final boolean wifi = NetworkChecker.isOnWifi(radio);

            if (null != radio.audioService) {
                final Playlist servicePlaylist = radio.audioService.getPlaylist();
                // Playback marks apply only when the service is playing the same list as this playlist.
                // Otherwise the empty item matches nothing.
                final boolean playingPlaylist = radio.playlist.isSameList(servicePlaylist);
                final AudioItem playingItem = playingPlaylist ? radio.audioService.getCurrentItem() : AudioItem.empty();
                final int numItems = radio.playlist.size();
                for (int i = 0; i < numItems; i++) {
                    // Cancellation is checked before each item, and records already changed stay
                    // changed.
                    if (this.isCancelled()) {
                        break;
                    }

                    final AudioItem item = radio.playlist.getItem(i);
                    if (null != item) {
                        final String key = item.getKey();
                        final boolean isPlayingItem = item.isSameAs(playingItem);
                        if (radio.audioCacheService.hasKey(key)) {
                            final CacheItem cacheItem = radio.audioCacheService.getItem(key);

                            // Offline, every cached flag is cleared. Online, only tracks that
                            // radio.isTrackCached no longer reports lose it.
                            if (cacheItem.isCached() && (!online || !radio.isTrackCached(key))) {
                                radio.audioCacheService.putCached(key, false);
                                modified = true;
                            }

                            final CacheState state = cacheItem.getState();
                            // A queued item on Wi-Fi only starts a download and never marks the
                            // list modified.
                            if (wifi && state == CacheState.QUEUED) {
                                if (item.isCacheable() && !item.getTrackType().isEmpty()) {
                                    radio.audioCacheService.downloadFile(item.getKey(), false, false);
                                }
                            } else if ((state == CacheState.PLAYING || state == CacheState.STREAMING)
                                    && (!playingPlaylist || !isPlayingItem)) {
                                // Example: item B was left PLAYING after the service moved on to
                                // C. B becomes STOPPED here and C is marked below.
                                radio.audioCacheService.putState(key, CacheState.STOPPED);
                                modified = true;
                            }
                        }

                        // The state read above predates this write, so the current item is
                        // rewritten on every run. When the service is neither playing nor paused,
                        // the item's state is left as it is.
                        if (playingPlaylist && isPlayingItem) {
                            if (radio.audioService.isPlaying()) {
                                if (radio.audioService.isStreaming()) {
                                    radio.audioCacheService.putState(key, CacheState.STREAMING);
                                    modified = true;
                                } else {
                                    radio.audioCacheService.putState(key, CacheState.PLAYING);
                                    modified = true;
                                }
                            } else if (radio.audioService.isPaused()) {
                                radio.audioCacheService.putState(key, CacheState.PAUSED);
                                modified = true;
                            }
                        }
                    }
                }
            } else {
                // With no audio service bound, only the cached flags are reconciled and playback
                // states are left alone.
                final int N = radio.playlist.size();
                for (int i = 0; i < N; i++) {
                    if (this.isCancelled()) {
                        break;
                    }

                    final AudioItem item = radio.playlist.getItem(i);
                    if (null != item) {
                        final String key = item.getKey();
                        if (radio.audioCacheService.hasKey(key)) {
                            final CacheItem cacheItem = radio.audioCacheService.getItem(key);
                            if (cacheItem.isCached() && (!online || !radio.isTrackCached(key))) {
                                radio.audioCacheService.putCached(key, false);
                                modified = true;
                            }
                        }
                    }
                }
            }
        }
        return new Boolean(modified);
    }

    protected void onPostExecute(final Object result) {
        final Boolean modified = (Boolean) result;
        // A cancelled run skips the refresh even if records changed.
        if (!this.isCancelled() && modified) {
            final BaseAdapter baseAdapter = (BaseAdapter) radio.getListAdapter();
            if (null != baseAdapter) {
                baseAdapter.notifyDataSetChanged();
            }
        }
    }

    Radio40164 radio;
}
