/*
 * Mirrors audio service broadcasts onto the Radio40165 screen, but only while
 * activity.isPlayingPlaylist() is true. STATE_CHANGED sets the play/pause buttons, seek bar, time
 * text and time blinker, then refreshes the list adapter. POSITION_CHANGED moves the seek bar and
 * time text. NOW_PLAYING_TEXT_CHANGED and ERROR set the title. It reads and writes the activity's
 * fields (seekBar, timeBlinker, currentTimeView, statusText) directly and null-checks each before
 * use.
 */
package com.mivorio.dev245803.app289620;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/** Receiver for audio state changes. */
public class Radio40165AudioServiceReceiver extends BroadcastReceiver {
	final Radio40165 activity;

	public Radio40165AudioServiceReceiver(Radio40165 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();

    	// Checked once before dispatch; when false every action, ERROR included, is dropped.
    	final boolean activePlaylist = activity.isPlayingPlaylist();
    	
    	if (activePlaylist) {
	    	// Update GUI state
	    	if ("com.mivorio.dev245803.app289620.broadcast.STATE_CHANGED".equals(action)) {
	    		// Paused or resumed
	    		final String stateName = intent.getStringExtra("com.mivorio.dev245803.app289620.extra.STATE");
	    		intent.getIntExtra("com.mivorio.dev245803.app289620.extra.PLAYER_TYPE", 0);
	    		// valueOf throws on a null or unknown name, so the STATE extra must hold a
	    		// PlaybackState constant name.
	    		final PlaybackState state = PlaybackState.valueOf(stateName);
	    		switch (state) {
	    		case Playing:
	    			activity.updatePlayback();
	    			activity.updatePlayPauseButtons(true);
	    			// The view is forced visible after the blinker stops so it cannot stay in a
	    			// hidden phase; a null blinker or view skips both steps.
	    			if (activity.timeBlinker != null) {
		        		if (activity.currentTimeView != null) {
		    			    activity.timeBlinker.stop();
		        			activity.currentTimeView.setVisibility(View.VISIBLE);
		    			}
	    			}
	    			break;
    			case Preparing:
					if (activity.audioService != null) {
						activity.setTrackTitle(activity.audioService.getNowPlayingText());
					}
					activity.updatePlayPauseButtons(true);
					if (activity.timeBlinker != null) {
		        		if (activity.currentTimeView != null) {
		    			    activity.timeBlinker.stop();
		    			    activity.currentTimeView.setVisibility(View.VISIBLE);
		    			}
					}
					if (activity.seekBar != null) {
						// Zero progress and 0:00 are shown while the track prepares.
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
	    			break;
	    		case Paused:
					activity.updatePlayPauseButtons(false);	// Toggle
					if (activity.timeBlinker != null) {
		    			// Paused leaves the seek bar and time as they are and only starts the
		    			// blinker.
		    			activity.timeBlinker.start();
					}
	    			break;
	    		case Stopped:
					// The cached seek bar may be null here, so it is looked up by id before the
					// reset.
					if (activity.seekBar == null) {
						activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
					}
					if (activity.seekBar != null) {
						activity.seekBar.setProgress(0);
					}
					activity.setCurrentTime("0:00");
					activity.updatePlayPauseButtons(false);
					if (activity.timeBlinker != null) {
		        		if (activity.currentTimeView != null) {
		    			    activity.timeBlinker.stop();
		        			activity.currentTimeView.setVisibility(View.VISIBLE);
		    			}
					}
					// A stop clears any title except the no_track message, which stays.
					if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track))) {
						activity.setTrackTitle("");
					}
	    			break;
	    		default:
	    			break;
	    		}
	    		// Refresh the list so the row icons reflect the new state
	    		BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
	    		// This refresh runs for every STATE_CHANGED value, the default case included.
	    		if (adapter != null) {
	    			adapter.notifyDataSetChanged();
	    		}
	    	}
	    	else if ("com.mivorio.dev245803.app289620.broadcast.POSITION_CHANGED".equals(action)) {
	    		if (activity.seekBar != null) {
	    			// A missing SEEK_POSITION extra reads as position 0.
	    			final int seekPosition = intent.getIntExtra("com.mivorio.dev245803.app289620.extra.SEEK_POSITION", 0);
		    		activity.seekBar.setProgress(seekPosition);
		    		activity.setCurrentTime(TimeFormatter.formatDuration(seekPosition));
	    		} else {
	    			// Without a seek bar only the time text follows the position.
	    			final int seekPosition = intent.getIntExtra("com.mivorio.dev245803.app289620.extra.SEEK_POSITION", 0);
		    		activity.setCurrentTime(TimeFormatter.formatDuration(seekPosition));
	    		}
	    	}
	    	else if ("com.mivorio.dev245803.app289620.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String text = intent.getStringExtra("com.mivorio.dev245803.app289620.extra.NOW_PLAYING_TEXT");
				// Null or empty text falls back to the no_track string.
				if (text == null || text.length() == 0) {
					text = activity.getString(R.string.no_track);
				}
				else if (activity.audioService != null && activity.audioService.getPlaybackState() == PlaybackState.Stopped
						 && activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
				{
		    		// Non-empty text is blanked when the service reports Stopped and the current
		    		// title is not no_track.
		    		text = "";
				}
				activity.setTrackTitle(text);
	    	} 
	    	else if ("com.mivorio.dev245803.app289620.broadcast.TRACK_CHANGED".equals(action)) {
	    	} 
	    	else if ("com.mivorio.dev245803.app289620.broadcast.ERROR".equals(action)) {
	    		// Display error message
	    		String message = intent.getStringExtra("com.mivorio.dev245803.app289620.extra.ERROR_MESSAGE");
	    		// A null ERROR_MESSAGE leaves the title unchanged.
	    		if (message != null) {
	    			activity.setTrackTitle(message);
	    		}
	    	} 
    	}
	}
}
