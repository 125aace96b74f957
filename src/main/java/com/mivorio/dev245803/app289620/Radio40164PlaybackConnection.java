/*
 * Handles the binding of the playback service. On connect it unwraps the service, marks it bound,
 * refreshes the playback UI, and resumes a playlist whose playback state is Paused. When the owner
 * holds a playlist, it sends that playlist to an empty service. It adopts the service's own
 * playlist when both are the same list. Track selection in both cases comes from
 * Radio40164.selectedIndex(). Disconnect only clears the bound flag.
 */
package com.mivorio.dev245803.app289620;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

final class Radio40164PlaybackConnection implements ServiceConnection {
	final Radio40164 owner;
	Radio40164PlaybackConnection(Radio40164 owner) {
		this.owner = owner;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {

        // audioService and serviceBound are set before any other step, because the steps that
        // follow read the service through the owner.
        owner.audioService = (AudioService) ((WeakBinder) binder).getTarget();
        owner.serviceBound = true;

        Radio40164.checkState();

        owner.updatePlaybackUi();

        // Resuming happens only when the owner is playing a playlist and the service reports the
        // Paused state.
        if (owner.audioService != null && owner.isPlayingPlaylist() && owner.audioService.getPlaybackState() == PlaybackState.Paused) {
            // view is paused, resume playback
            owner.resumePlayback();

        }

        // Perform the following ONLY if we are in Playlist mode
        if (owner.playlist != null && owner.audioService != null) {
            Playlist currentState = owner.audioService.getPlaylist();
            // A null or empty service playlist means nothing has been loaded yet, so the owner's
            // playlist is pushed, refreshed and a track selected.
            if ((currentState == null) || (currentState.size() == 0)) {
                // Nothing has launch it yet, use current settings
                owner.audioService.setPlaylist(owner.playlist);
                owner.audioService.refreshPlaylist();
                owner.audioService.selectTrack(Radio40164.selectedIndex());
            } else {
                // We are resuming
                if (owner.playlist.isSameList(currentState)) {
                    // Keep playlist for updating purposes
                    owner.playlist=currentState;
                    owner.audioService.refreshPlaylist();
                    owner.audioService.selectTrack(Radio40164.selectedIndex());
                    Radio40164.selectedIndex();
                    // The adapter is pointed at the service's playlist object too, so the list
                    // view and the owner share the same instance. A null adapter is skipped.
                    PlaylistAdapter adapter = (PlaylistAdapter) owner.getListAdapter();
                    if (adapter != null) {
                        adapter.setPlaylist((currentState));
                    }
                }
            }
            Radio40164.selectedIndex();
        }
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
        // Only the flag is cleared; audioService keeps its last reference.
        owner.serviceBound = false;
	}
}
