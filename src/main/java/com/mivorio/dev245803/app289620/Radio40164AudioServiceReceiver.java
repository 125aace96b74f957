/*
 * Mirrors AudioService broadcasts onto one Radio40164 screen by writing straight into its views
 * and fields. State changes reset or keep the seek bar, time text, play/pause buttons and time
 * blinker; position updates move the seek bar and time; text and error broadcasts replace the
 * track title. It reads the activity's audioService and statusText to choose what to show, and
 * redraws the list after each state change so the row marks match.
 */
package com.mivorio.dev245803.app289620;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.SeekBar;

/**
 * Updates the player controls from AudioService broadcasts. Every action is ignored unless the
 * service is playing this activity's playlist.
 */
public class Radio40164AudioServiceReceiver extends BroadcastReceiver 
{
	/**
	 * Fixed at construction; every view and field that onReceive touches is reached through it.
	 */
	final Radio40164 activity;
	
	public Radio40164AudioServiceReceiver(Radio40164 radio) 
	{
		super();
		
		activity = radio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		String action = intent.getAction();
		
		if (activity.isPlayingPlaylist()) {
			if ("com.mivorio.dev245803.app289620.broadcast.STATE_CHANGED".equals(action)) {
				String stateName = intent.getStringExtra("com.mivorio.dev245803.app289620.extra.STATE");
				
				intent.getIntExtra("com.mivorio.dev245803.app289620.extra.PLAYER_TYPE", 0);
				
				// valueOf throws IllegalArgumentException for an unknown name and
				// NullPointerException when the STATE extra is missing.
				PlaybackState state = PlaybackState.valueOf(stateName);
				
				switch(state) {
					case Preparing:
						// Preparing takes its title from the service, as this broadcast carries no
						// text; without a bound service the title is left as it is.
						if (activity.audioService != null) {
							activity.setTrackTitle(activity.audioService.getNowPlayingText());
						}
						
						// The flag is true for Preparing and Playing and false for Paused and
						// Stopped.
						activity.updatePlayPauseButtons(true);
						
						// Stopping the blinker and forcing the time view VISIBLE go together,
						// guarded on both being present; Playing and Stopped repeat this, while
						// Paused starts the blinker instead.
						if (activity.timeBlinker != null) {
							if (activity.currentTimeView != null) {
								activity.timeBlinker.stop();
								
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
						}
						
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						
						activity.setCurrentTimeText("0:00");
						break;
					case Playing:
						activity.updatePlaybackUi();
						
						activity.updatePlayPauseButtons(true);
						
						if (activity.timeBlinker != null) {
							if (activity.currentTimeView != null) {
								activity.timeBlinker.stop();
								
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
						}
						break;
					case Paused:
						activity.updatePlayPauseButtons(false);
						
						if (activity.timeBlinker != null) {
							activity.timeBlinker.start();
						}
						break;
					case Stopped:
						if (activity.seekBar == null) {
							// Only Stopped looks the seek bar up when the field is still null, so
							// the reset below can reach it even if nothing set it earlier.
							activity.seekBar = (SeekBar)activity.findViewById(R.id.seekbar);
						}
						
						if (activity.seekBar != null) {
							activity.seekBar.setProgress(0);
						}
						
						activity.setCurrentTimeText("0:00");
						
						activity.updatePlayPauseButtons(false);
						
						if (activity.timeBlinker != null) {
							if (activity.currentTimeView != null) {
								activity.timeBlinker.stop();
								
								activity.currentTimeView.setVisibility(View.VISIBLE);
							}
						}
						
						// On stop the title is cleared, unless it already shows the no_track
						// placeholder.
						if (activity.statusText != null && activity.statusText.equals(activity.getString(R.string.no_track)) == false) {
							activity.setTrackTitle("");
						}
						break;
					default:
						break;
				}
				
				// The rows are redrawn after every state change so the playing marks stay current.
				BaseAdapter adapter = (BaseAdapter)activity.getListAdapter();
				
				// getListAdapter may return null before a list adapter is set; then nothing is
				// redrawn.
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			} else if ("com.mivorio.dev245803.app289620.broadcast.POSITION_CHANGED".equals(action)) {
				if (activity.seekBar != null) {
					// Both branches format the same position for the time text, and a missing
					// extra gives 0; only the seek bar's progress needs the bar.
					final int position = intent.getIntExtra("com.mivorio.dev245803.app289620.extra.SEEK_POSITION", 0);
					
					activity.seekBar.setProgress(position);
					
					activity.setCurrentTimeText(TimeFormatter.formatDuration(position));
				} else {
					final int position = intent.getIntExtra("com.mivorio.dev245803.app289620.extra.SEEK_POSITION", 0);
					
					activity.setCurrentTimeText(TimeFormatter.formatDuration(position));
				}
			} else if ("com.mivorio.dev245803.app289620.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action)) {
				String nowPlayingText = intent.getStringExtra("com.mivorio.dev245803.app289620.extra.NOW_PLAYING_TEXT");
				
				// Empty text becomes the no_track text. While the service is stopped, real text is
				// blanked unless the title currently shows no_track.
				if (nowPlayingText == null || nowPlayingText.length() == 0) {
					nowPlayingText = activity.getString(R.string.no_track);
				} else {
					if (activity.audioService != null) {
						PlaybackState state = activity.audioService.getPlaybackState();
						
						if (state == PlaybackState.Stopped) {
							if (activity.statusText != null && activity.statusText.equals(activity.getString(R.string.no_track)) == false) {
								nowPlayingText = "";
							}
						}
					}
				}
				
				// Example: with the service Stopped and the title showing a track name, an
				// incoming "Song A" becomes "" and the title is blanked.
				activity.setTrackTitle(nowPlayingText);
			} else if ("com.mivorio.dev245803.app289620.broadcast.TRACK_CHANGED".equals(action)) {
			} else if ("com.mivorio.dev245803.app289620.broadcast.ERROR".equals(action)) {
				final String error = intent.getStringExtra("com.mivorio.dev245803.app289620.extra.ERROR_MESSAGE");
				
				// An error message replaces the title; a missing message leaves the title
				// unchanged.
				if (error != null) {
					activity.setTrackTitle(error);
				}
			}
		}
		
		return;
	}
}
