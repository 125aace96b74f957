package com.mivorio.dev245803.app289620;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives playlist status changes broadcast by the playlist manager service.
 * 
 *
 */
	public class Radio40166PlaylistManagerReceiver extends BroadcastReceiver {
		final Radio40166 activity;
	
		public Radio40166PlaylistManagerReceiver(Radio40166 activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if ("com.mivorio.dev245803.app289620.Radio40166.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
				// rebind is decided against the old activity playlist, before the new one replaces
				// it.
				boolean rebind = false;
				if (activity.audioService != null) {
					Playlist audioServicePlaylist = activity.audioService.getPlaylist();
					if (audioServicePlaylist == null || audioServicePlaylist.isSameList(activity.playlist)) {
						// The audio service has no playlist or a compatible one, so it needs to be
						// given the new playlist.
						rebind = true;
					}
				}

				// Set the repeat and playlist modes to the defaults.
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = activity.getPlaylistMode();

				Playlist playlist = (Playlist) intent.getParcelableExtra(
						"com.mivorio.dev245803.app289620.PlaylistManager.extra.PLAYLIST");
				// A broadcast without a PLAYLIST extra changes nothing.
				if (playlist != null) {
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					Radio40166.attachPlaylist(activity, activity.playlist);
					activity.refreshListAdapter(activity.getListView());
					
					// A loaded playlist is saved again here. The expanded branch does not save,
					// because the manager saves after expanding.
					activity.savePlaylist();
					if (rebind) {
						// Update the playlist of the audio service.
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refreshPlaylist();
					}
					
					// Set up the UI for the current playback state.
					activity.updateNowPlaying();
					
					// If the audio service is paused on this playlist, show the paused indicator.
					if (activity.audioService != null && activity.isPlaylistPlaying()
							&& activity.audioService.getPlaybackState() == PlaybackState.Paused) {
						if (activity.progressIndicator != null) {
							activity.progressIndicator.start();
						}
					}
				}
			} else if ("com.mivorio.dev245803.app289620.Radio40166.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED"
					.equals(action)) {
				// No saved playlist could be loaded, so expand it.
				activity.expandPlaylist();
			} else if ("com.mivorio.dev245803.app289620.Radio40166.PlaylistManager.broadcast.PLAYLIST_EXPANDED"
					.equals(action)) {
				// Same rebind check as the load branch, made before the playlist is replaced.
				boolean rebind = false;
				if (activity.audioService != null) {
					Playlist audioServicePlaylist = activity.audioService.getPlaylist();
					if (audioServicePlaylist == null || audioServicePlaylist.isSameList(activity.playlist)) {
						// The audio service has no playlist or a compatible one, so it needs to be
						// given the new playlist.
						rebind = true;
					}
				}

				// Set the repeat and playlist modes to the defaults.
				RepeatMode repeatMode = RepeatMode.OFF;
				PlaylistMode playlistMode = activity.getPlaylistMode();
	
				Playlist playlist = (Playlist) intent.getParcelableExtra(
						"com.mivorio.dev245803.app289620.PlaylistManager.extra.PLAYLIST");
				if (playlist != null) {
					activity.playlist = playlist;
					activity.playlist.setRepeatMode(repeatMode);
					activity.playlist.setPlaylistMode(playlistMode);
					Radio40166.attachPlaylist(activity, activity.playlist);
					activity.refreshListAdapter(activity.getListView());
					
					if (rebind) {
						// Update the playlist of the audio service.
						activity.audioService.setPlaylist(activity.playlist);
						activity.audioService.refreshPlaylist();
					}
				}
				
				// The refresh animation stops even when the broadcast carried no playlist.
				activity.hideRefreshProgress();
			} else if ("com.mivorio.dev245803.app289620.Radio40166.PlaylistManager.broadcast.PLAYLIST_SAVED"
					.equals(action)) {
				// Nothing to do once the playlist is saved.
			} else if ("com.mivorio.dev245803.app289620.Radio40166.PlaylistManager.broadcast.ERROR".equals(action)) {
				// An error occurred in the playlist manager.
				String statusString = intent.getStringExtra(
						"com.mivorio.dev245803.app289620.PlaylistManager.extra.STATUS");
				if (statusString != null) {
					// valueOf throws on a status name that is not a PlaylistStatus constant.
					PlaylistStatus status = PlaylistStatus.valueOf(statusString);
					switch (status) {
					case ERROR_EXPANDING:
						// Expanding failed, so stop the refresh progress.
						activity.hideRefreshProgress();
						break;
					default:
						break;
					}
				}
			}
		}
	}
