/*
 * Applies the playlist manager service's broadcasts to Radio40164. PLAYLIST_LOADED and
 * PLAYLIST_EXPANDED replace the activity's playlist with the one in the intent, set repeat to OFF,
 * keep the current shuffle mode, hand it to the service and rebind the list. Only the loaded case
 * saves it back, refreshes the playback UI and starts the time blinker when the service is paused
 * on this playlist. PLAYLIST_NOT_LOADED starts an expansion, and the expanded result and an
 * ERROR_EXPANDING error hide the refresh spinner.
 */
package com.mivorio.dev245803.app289620;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio40164PlaylistManagerReceiver extends BroadcastReceiver {
    /**
     * Activity whose fields and methods each broadcast updates.
     */
    final Radio40164 activity;

    public Radio40164PlaylistManagerReceiver(Radio40164 radio) {
        super();

        activity = radio;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("com.mivorio.dev245803.app289620.Radio40164.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
            // Computed before the playlist is replaced, so it compares the service's playlist with
            // the old one. It is true when the service has no playlist or holds the same list, and
            // the new playlist is then pushed even when setPlaylist returned early.
            boolean playlistManagerAttached = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameList(activity.playlist));
            Playlist savedPlaylist;
            RepeatMode repeatMode;
            PlaylistMode playlistMode;

            repeatMode = RepeatMode.OFF;
            // Read before activity.playlist is replaced, so the old playlist's shuffle mode
            // carries over to the new one.
            playlistMode = activity.getPlaylistMode();

            savedPlaylist = intent.getParcelableExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.PLAYLIST");

            if (savedPlaylist != null) {
                activity.playlist = savedPlaylist;

                activity.playlist.setRepeatMode(repeatMode);

                activity.playlist.setPlaylistMode(playlistMode);

                activity.setPlaylist(activity.playlist);

                activity.updateListAdapter(activity.getListView());

                // Writes the loaded playlist straight back through the manager service.
                activity.savePlaylist();

                if (playlistManagerAttached) {
                    activity.audioService.setPlaylist(activity.playlist);

                    activity.audioService.refreshPlaylist();
                }

                activity.updatePlaybackUi();

                if (activity.audioService != null && activity.isPlayingPlaylist() && activity.audioService.getPlaybackState() == PlaybackState.Paused) {
                    if (activity.timeBlinker != null) {
                        activity.timeBlinker.start();
                    }
                }
            }
        } else if ("com.mivorio.dev245803.app289620.Radio40164.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
            // No usable saved file, so the playlist is rebuilt from the resource arrays.
            activity.expandPlaylist();
        } else if ("com.mivorio.dev245803.app289620.Radio40164.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
            boolean playlistManagerAttached = activity.audioService != null && (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameList(activity.playlist));
            Playlist savedPlaylist;
            RepeatMode repeatMode;
            PlaylistMode playlistMode;

            repeatMode = RepeatMode.OFF;
            playlistMode = activity.getPlaylistMode();

            savedPlaylist = intent.getParcelableExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.PLAYLIST");

            if (savedPlaylist != null) {
                activity.playlist = savedPlaylist;

                activity.playlist.setRepeatMode(repeatMode);

                activity.playlist.setPlaylistMode(playlistMode);

                activity.setPlaylist(activity.playlist);

                activity.updateListAdapter(activity.getListView());

                if (playlistManagerAttached) {
                    activity.audioService.setPlaylist(activity.playlist);

                    activity.audioService.refreshPlaylist();
                }
            }

            // Runs whether or not the intent carried a playlist, so the spinner always stops.
            activity.hideRefreshProgress();
        } else if ("com.mivorio.dev245803.app289620.Radio40164.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
        } else if ("com.mivorio.dev245803.app289620.Radio40164.PlaylistManager.broadcast.ERROR".equals(action)) {
            final String status = intent.getStringExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.STATUS");

            if (status != null) {
                // valueOf throws IllegalArgumentException for a status name PlaylistStatus does
                // not define.
                PlaylistStatus ps = PlaylistStatus.valueOf(status);

                switch (ps) {
                    case ERROR_EXPANDING:
                        activity.hideRefreshProgress();
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
