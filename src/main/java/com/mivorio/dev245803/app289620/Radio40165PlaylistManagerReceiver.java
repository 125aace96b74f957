/*
 * Applies playlists delivered by the playlist manager to Radio40165 and keeps the audio service in
 * step. LOADED and EXPANDED both replace activity.playlist with the PLAYLIST extra, force repeat
 * OFF, take the playlist mode from getPlaylistMode, apply it and rebuild the list adapter; LOADED
 * also saves it and refreshes playback. NOT_LOADED calls expandPlaylist. EXPANDED and an ERROR
 * with status ERROR_EXPANDING both hide the refresh spinner.
 */
package com.mivorio.dev245803.app289620;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receiver for playlist operations. */
public class Radio40165PlaylistManagerReceiver extends BroadcastReceiver {
	final Radio40165 activity;

	public Radio40165PlaylistManagerReceiver(Radio40165 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// Computed before activity.playlist is replaced, so it compares the service's list with
		// the old one: the service takes the new list only if it had none or held the same list.
		final boolean activePlaylist = activity.audioService != null 
			&& (activity.audioService.getPlaylist() == null || activity.audioService.getPlaylist().isSameList(activity.playlist));
		if ("com.mivorio.dev245803.app289620.Radio40165.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action)) {
    		// Repeat is forced OFF whatever the delivered playlist stored.
    		RepeatMode repeatMode = RepeatMode.OFF;
    		PlaylistMode playlistMode = activity.getPlaylistMode();
			final Playlist loadedPlaylist = 
				intent.getParcelableExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.PLAYLIST");
       		// A missing PLAYLIST extra leaves the activity and the service untouched.
       		if (loadedPlaylist != null) {
	        	activity.playlist = loadedPlaylist;
	            activity.playlist.setRepeatMode(repeatMode);
	            activity.playlist.setPlaylistMode(playlistMode);
            	activity.applyPlaylist(activity.playlist);
	    		activity.setupListAdapter(activity.getListView()); // Get the stored list position, if any
	    		// The loaded playlist is written back at once with the forced modes.
	    		activity.savePlaylist();
	    		if (activePlaylist) {
		            activity.audioService.setPlaylist(activity.playlist);        	
			        activity.audioService.refreshPlaylist();	// Just in case
	    		}
	    		activity.updatePlayback();
        		// A paused playlist restarts the time blinker after the playback refresh.
        		if (activity.audioService != null && activity.isPlayingPlaylist()
        			&& activity.audioService.getPlaybackState() == PlaybackState.Paused) {
        			if (activity.timeBlinker != null) {
        				activity.timeBlinker.start();
        			}
            	}
       		}
       	} else if ("com.mivorio.dev245803.app289620.Radio40165.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action)) {
       		// Expand the playlist again
    		activity.expandPlaylist();
	    } else if ("com.mivorio.dev245803.app289620.Radio40165.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action)) {
    		
       	} else if ("com.mivorio.dev245803.app289620.Radio40165.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action)) {
    		RepeatMode repeatMode = RepeatMode.OFF;
    		PlaylistMode playlistMode = activity.getPlaylistMode();
			final Playlist loadedPlaylist = 
				intent.getParcelableExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.PLAYLIST");
       		if (loadedPlaylist != null) {
	        	activity.playlist = loadedPlaylist;
	            activity.playlist.setRepeatMode(repeatMode);
	            activity.playlist.setPlaylistMode(playlistMode);
            	activity.applyPlaylist(activity.playlist);	// Brings player state over to new playlist
	    		activity.setupListAdapter(activity.getListView()); // Get the stored list position, if any
	    		// Unlike LOADED, the expanded list is not saved and playback is not refreshed
	    		// here.
	    		if (activePlaylist) {
		            activity.audioService.setPlaylist(activity.playlist);
			        activity.audioService.refreshPlaylist();	// Just in case
	    		}
       		}
	       	// Hidden even when the broadcast carried no playlist.
	       	activity.hideRefreshProgress();
       	} else if ("com.mivorio.dev245803.app289620.Radio40165.PlaylistManager.broadcast.ERROR".equals(action)) {
       		String statusText = intent.getStringExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.STATUS");
       		if (statusText != null) {
    			// valueOf throws on an unknown status name; only ERROR_EXPANDING is acted on.
    			PlaylistStatus status = PlaylistStatus.valueOf(statusText);
    			switch (status) {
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
