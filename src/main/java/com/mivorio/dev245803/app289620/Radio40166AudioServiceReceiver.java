package com.mivorio.dev245803.app289620;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Receives change status broadcasts from the audio player.
 *
 */
public class Radio40166AudioServiceReceiver extends BroadcastReceiver {
	/** Activity that should be updated. */
	final Radio40166 activity;

	/**
	 * Class constructor.
	 * 
	 * @param activity The activity to update when events are received.
	 */
	public Radio40166AudioServiceReceiver(Radio40166 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// Every broadcast is ignored unless this activity's playlist is compatible with the
		// service's, so playback owned by another screen leaves this UI alone.
		if (activity.isPlaylistPlaying()) {
			if ("com.mivorio.dev245803.app289620.broadcast.STATE_CHANGED".equals(action)) {
				// The playback state has changed, so update the now playing view.
				String stateName = intent.getStringExtra("com.mivorio.dev245803.app289620.extra.STATE");
				intent.getIntExtra("com.mivorio.dev245803.app289620.extra.PLAYER_TYPE", 0);
				// valueOf throws on a null or unknown name, so the STATE extra must carry a
				// PlaybackState constant name.
				PlaybackState playbackState = PlaybackState.valueOf(stateName);
				switch (playbackState) {
				// Preparing sets the title, shows pause, stops the blinking and resets the seek
				// bar and time to zero.
				case Preparing:
					if (activity.audioService != null) {
						String trackTitle = activity.audioService.getNowPlayingText();
						activity.setTrackTitle(trackTitle);
					}
					activity.updatePlaybackButtons(true);
					if (activity.progressIndicator != null && activity.currentTimeView != null) {
						activity.progressIndicator.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					break;
				case Playing:
					activity.updateNowPlaying();
					activity.updatePlaybackButtons(true);
					if (activity.progressIndicator != null && activity.currentTimeView != null) {
						activity.progressIndicator.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					break;
				case Paused:
					activity.updatePlaybackButtons(false);
					if (activity.progressIndicator != null) {
						activity.progressIndicator.start();
					}
					break;
				case Stopped:
					// onStop clears the cached seek bar, so it is looked up again here.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setTimeText("0:00");
					activity.updatePlaybackButtons(false);
					if (activity.progressIndicator != null && activity.currentTimeView != null) {
						activity.progressIndicator.stop();
						activity.currentTimeView.setVisibility(View.VISIBLE);
					}
					// The no_track message survives a stop. Any other title is cleared.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						// The status text isn't just to display no track so clear it.
						activity.setTrackTitle("");
					} else {
						// The status text is the no track message, so leave it set.
					}
					break;
				default:
					break;
				}
				// Update the adapter to change the play state of the item.
				BaseAdapter adapter = (BaseAdapter) activity.getListAdapter();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev245803.app289620.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// A missing SEEK_POSITION extra is treated as position 0.
					int seekPosition = intent.getIntExtra("com.mivorio.dev245803.app289620.extra.SEEK_POSITION", 0);
					activity.seekBar.setProgress(seekPosition);
					activity.setTimeText(TimeFormatter.formatDuration(seekPosition));
				} else {
					int seekPosition = intent.getIntExtra("com.mivorio.dev245803.app289620.extra.SEEK_POSITION", 0);
					// There is no seek bar, so just update the time text.
					activity.setTimeText(TimeFormatter.formatDuration(seekPosition));
				}
			} else if ("com.mivorio.dev245803.app289620.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				// The name of the current track being played should be updated.
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev245803.app289620.extra.NOW_PLAYING_TEXT");
				// Empty text becomes no_track. While stopped, any other text is cleared unless the
				// current title is the no_track message.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else if (activity.audioService != null) {
					PlaybackState playerState = activity.audioService.getPlaybackState();
					if (playerState == PlaybackState.Stopped) {
						// Playback is stopped, so clear the text unless it is the no track message.
						if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
							nowPlayingText = "";
						}
					}
				}
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.mivorio.dev245803.app289620.broadcast.TRACK_CHANGED".equals(action)) {
				// Nothing to do for a track change.
			} else if ("com.mivorio.dev245803.app289620.broadcast.ERROR".equals(action)) {
				// Show the error message as the now playing text.
				String message = intent.getStringExtra("com.mivorio.dev245803.app289620.extra.ERROR_MESSAGE");
				if (message != null) {
					activity.setTrackTitle(message);
				}
			}
		}
	}
}
