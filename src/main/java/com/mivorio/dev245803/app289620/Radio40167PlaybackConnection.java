/*
 * Binds the screen to the playback service and reconciles playlists when the connection is made.
 * Connecting stores the service, updates now-playing, and resumes paused playback when
 * isServiceOnPlaylist() holds. It then shares one playlist between screen and service in whichever
 * direction applies. Disconnecting only clears serviceBound and leaves audioService set.
 */
package com.mivorio.dev245803.app289620;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio40167PlaybackConnection implements ServiceConnection {
    final Radio40167 radio;

    Radio40167PlaybackConnection(Radio40167 radio) {
        this.radio = radio;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        // A binder that is not a WeakBinder wrapping an AudioService makes these casts throw.
        this.radio.audioService = (AudioService) ((WeakBinder) service).getTarget();
        this.radio.serviceBound = true;
        Radio40167.checkState();
        this.radio.updateNowPlaying();
        if (this.radio.audioService != null && this.radio.isServiceOnPlaylist() && this.radio.audioService.getPlaybackState() == PlaybackState.Paused) {
            this.radio.resumePlayback();
        }
        if (this.radio.playlist != null && this.radio.audioService != null) {
            Playlist servicePlaylist = this.radio.audioService.getPlaylist();
            // If the service already holds a non-empty playlist, this screen adopts it only when
            // playlist.isSameList() accepts it. If the service has no playlist or an empty one, it gets
            // this screen's playlist.
            if (servicePlaylist != null && servicePlaylist.size() != 0) {
                if (this.radio.playlist.isSameList(servicePlaylist)) {
                    // After adoption, the screen, the service and the adapter refer to one
                    // Playlist instance, so a change made through any of them is seen by the
                    // others.
                    this.radio.playlist = servicePlaylist;
                    this.radio.audioService.refreshPlaylist();
                    this.radio.audioService.selectTrack(Radio40167.selectedIndex());
                    Radio40167.selectedIndex();
                    PlaylistAdapter adapter = (PlaylistAdapter) this.radio.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist(servicePlaylist);
                    }
                }
            } else {
                // For example, a service with no playlist yet gets this one, and selectTrack then
                // receives the index from selectedIndex().
                this.radio.audioService.setPlaylist(this.radio.playlist);
                this.radio.audioService.refreshPlaylist();
                this.radio.audioService.selectTrack(Radio40167.selectedIndex());
            }
            Radio40167.selectedIndex();
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        this.radio.serviceBound = false;
    }
}
