/*
 * On connect, keeps the bound audio service, syncs and updates playback, and resumes a paused
 * session on this playlist. It then reconciles the activity's playlist with the one the service
 * holds. On disconnect it only clears the bound flag and leaves audioService set.
 */
package com.mivorio.dev245803.app289620;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio40165PlaybackConnection implements ServiceConnection {
    Radio40165PlaybackConnection(final Radio40165 radio) {
        this.radio = radio;
    }

    @Override
    public void onServiceConnected(final ComponentName componentName, final IBinder iBinder) {
        // The binder has to be a WeakBinder, otherwise the cast throws.
        radio.audioService = (AudioService) ((WeakBinder) iBinder).getTarget();
        radio.serviceBound = true;
        Radio40165.syncPlaybackState();

        radio.updatePlayback();

        // Resume when the service is paused on this playlist
        if (null != radio.audioService && radio.isPlayingPlaylist() &&
                radio.audioService.getPlaybackState() == PlaybackState.Paused) {
            radio.resumePlayback();
        }

        // Synchronize user playlist with active playlist
        if (null != radio.playlist && null != radio.audioService) {
            final Playlist serviceList = radio.audioService.getPlaylist();

            // If the service already holds the same non-empty list, the activity adopts the
            // service's instance so both share one object. A different non-empty list is left
            // playing and nothing is pushed to the service.
            if (null != serviceList && serviceList.size() != 0) {
                if (radio.playlist.isSameList(serviceList)) {
                    radio.playlist = serviceList;
                    radio.audioService.refreshPlaylist();
                    radio.audioService.selectTrack(radio.selectedIndex());
                    radio.selectedIndex();

                    final PlaylistAdapter adapter = (PlaylistAdapter) radio.getListAdapter();
                    if (null != adapter) {
                        adapter.setPlaylist(serviceList);
                    }
                }
            } else {
                // With a null or empty service list, the activity's playlist is handed to the
                // service and the selected index is chosen there.
                radio.audioService.setPlaylist(radio.playlist);
                radio.audioService.refreshPlaylist();
                radio.audioService.selectTrack(radio.selectedIndex());
            }
            radio.selectedIndex();
        }
    }

    @Override
    public void onServiceDisconnected(final ComponentName name) {
        radio.serviceBound = false;
    }

    final Radio40165 radio;
}
