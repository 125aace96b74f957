package com.mivorio.dev245803.app289620;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.ShareActionProvider;

import java.io.File;
import java.io.IOException;

/** Activity that shows a list of audio files */
public class Radio40165 extends SherlockListActivity implements OnClickListener {
	/** Theme index. */
	int themeIndex = -1;
	/** Playlist. */
    Playlist playlist;
    /** Audio service. */
    AudioService audioService;
    /** Type of player selected by user's preferences. */
    private PlayerType playerType = PlayerType.STREAM;
    /** True to show the select-a-ringtone feature; false to hide it. */
	private boolean ringtoneAllowed = false;
	/** True to show the select-a-notification feature; false to hide it. */
	private boolean notificationAllowed = false;
	/** True to show the select-an-alarm feature; false to hide it. */
	private boolean alarmAllowed = false;
	/** True to show the share a track feature; false otherwise. */
	private boolean shareAllowed = true;
	/** True to use the share action provider in the action bar. */
	private boolean shareProviderEnabled = false;
	/** Audio cache service. */
	AudioCacheService audioCacheService;
	/** Play/pause/etc. */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	/** Final offset for the list (offset to top of list). */
	private int listOffset;
	/** Seek bar to display progress. */
	SeekBar seekBar;
	/** Track title. */
	private TextView titleView;
	/** Current playback time. */
	TextView currentTimeView;
	/** Controls the blinking of the current time view. */
	RepeatingTask timeBlinker = new RepeatingTask(new Radio40165BlinkRunnable(this));
	/** True if the audio cache service is bound. */
	boolean audioCacheBound;
	/** Text to display for now playing text. */
	String statusText;
	/** Background (image on bottom of the list). */
    private ImageView backgroundImage;
	/** Audio item when getting track info. */
	AudioItem trackInfoItem;
	/** Handler-based runnable that updates the time for real-time playback. */
	Runnable positionUpdater = new Radio40165ProgressRunnable(this);
	/** Receiver for setting ringtone, notification, and alerts. */
	private Radio40165SetRingtoneReceiver setRingtoneReceiver;
	/** Receiver for audio state. */
	private Radio40165AudioServiceReceiver audioServiceReceiver;
	/** Receiver for playlist manager operations. */
	private Radio40165PlaylistManagerReceiver playlistManagerReceiver;
	/** Task that loads track info. */
	CancellableTask asyncLoader;
	/** Async cache task. */
	CacheStore loadTask;
	/** Background task that is cancelled when the activity stops. */
	private Radio40165CacheSyncTask cacheSyncTask;
    /** Handler. */
    private final Handler handler = new Handler();
    /** Saved list view state. */
    private Parcelable listState;
    /** True if a service is bound. */
    boolean serviceBound = false;
    /** True if a service has been started. */
    private boolean serviceStarted = false;
    /** Refresh menu item. */
    private MenuItem refreshMenuItem;
    /** True if progress should be shown once the refresh action is ready. */
    private boolean progressVisible;
    /** True if a refresh action should appear. */
    private boolean needRefreshAction;
    /** True if the playlist is expandable. */
    private boolean playlistExpandable;
    /** True if the configuration is changing. */
    private boolean configChanging;
    /** Blink phase: true when the next blink shows the current time. */
    boolean blinkVisible = false;
    /** Toast. */
    private Toast toast = null;
    /** Service connection for playback control. */
    private ServiceConnection audioConnection = new Radio40165PlaybackConnection(this);
    /** Service connection for audio cache. */
    private ServiceConnection cacheServiceConnection = new Radio40165CacheServiceConnection(this);
	// Dialog
    /** Track info view. */
	private View trackInfoView;
	/** Track info. */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;
	/** Track info scroll offset. */
	int trackInfoScrollY;
	/** Open dialogs info. */
	boolean showingTrackInfo;
	
	// ===========================================================
	// Methods
	// ===========================================================

	/**
	 * Describes an audio item.
	 * @param item The item to describe.
	 * @return The text description.
	 */
	private String describeItem(AudioItem item) {
		String shareText = "";
		
		if (item != null) {
			String prefix = getString(R.string.listening_to);
			String title = item.getTitle();
			if (title != null && title.length() > 0) {
				shareText = prefix + " " + title;
			
				// If there's any track info, add it
				final String album = item.getAlbum();
				final String artist = item.getArtist();
				final String year = item.getYear();
				final boolean hasAlbum = album != null && album.length() > 0;
				final boolean hasArtist = artist != null && artist.length() > 0;
				final boolean hasYear = year != null && year.length() > 0;
				if (hasAlbum || hasArtist || hasYear) {
					shareText += " (";
					if (hasAlbum) {
						shareText += album;
						if (hasArtist) {
							shareText += ", " + artist;
						}
						if (hasYear) {
							shareText += ", " + year;
						}
					} else if (hasArtist) {
						shareText += artist;
						if (hasYear) {
							shareText += ", " + year;
						}
					} else if (hasYear) {
						shareText += year;
					}
					shareText += ")";
				}
				
				if (item.hasShareableUri()) {
					if (shareText.length() > 0) {
						shareText += " ";
					}
					shareText += item.getUri();
				}
			} else {
				final String fileName = item.getUri();
				if (fileName != null && fileName.length() > 0) {
					shareText = prefix + " " + item.getUri();
				}
			}
		}
		
		return shareText;
	}

	/**
	 * Sets the selected file as a ringtone, alarm, or notification.
	 * @param position The position of the file in the playlist.
	 * @param type The ringtone type: RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, or RingtoneManager.TYPE_ALARM.
	 */
	private void setAsRingtone(int position, int type) {
		// Setting a sound requires mounted external storage
    	final String state = Environment.getExternalStorageState();
    	if (!Environment.MEDIA_MOUNTED.equals(state)) {
    		Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
    		return;
    	}
		
		if (playlist != null) {
			final AudioItem item = playlist.isValidIndex(position) ? playlist.getItem(position) : null;
			if (item == null) {
				Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				return;
			}
			if (item.getTrackType().isLiveStream()) {
				Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getRingtoneTypeName(type)), Toast.LENGTH_LONG).show();
				return;
			}
			
			// If they want to use this as a ringtone and they're not on a phone,
			// let them know that they won't be able to
			boolean canSetRingtone = true;
			TelephonyManager tm = (TelephonyManager)getSystemService(TELEPHONY_SERVICE);
			if (tm != null && tm.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
				canSetRingtone = type != RingtoneManager.TYPE_RINGTONE;
			}
			
			if (canSetRingtone) {
				Intent intent = new Intent(this, SetRingtoneService.class);
				intent.putExtra("com.mivorio.dev245803.app289620.SetRingtoneService.AUDIO_ITEM", item);
				intent.putExtra("com.mivorio.dev245803.app289620.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
				intent.putExtra("com.mivorio.dev245803.app289620.SetRingtoneService.RINGTONE_TYPE", type);
				startService(intent);
			} else {
				Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
		}
	}
	
	/** 
	 * Starts the play list loading process.
	 * @param maxAgeMillis Maximum age of playlist.
	 */
	private void loadPlaylist(long maxAgeMillis) {
		Intent intent = new Intent("com.mivorio.dev245803.app289620.Radio40165.PlaylistManager.action.LOAD", null, this, Radio40165_PlaylistManager.class);
   		intent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.FILENAME", "Radio40165_playlist.json");
    	intent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeMillis);
    	startService(intent);
	}
	
	/** Sets up the list adapter. */
	void setupListAdapter(ListView list) {
		if (list == null) {
			return;
		}
		
		// Set up the list adapter
		if (getListAdapter() == null) {
			setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio40165));
		} else {
			PlaylistAdapter adapter = (PlaylistAdapter)getListAdapter();
			if (adapter != null) {
				adapter.setPlaylist(playlist);
			}
		}
		
		// Restore the saved list position
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			final int listIndex = prefs.getInt("listIndex", 0);
			final int listTop = prefs.getInt("listTop", 0);
			getListView().setSelectionFromTop(listIndex, listTop);
		}
	}	

	/**
	 * Determines whether the given file has been cached by the audio cache service.
	 * @param fileName The file name or URI of the track.
	 * @return True if a cached copy exists.
	 */
	boolean isCached(String fileName) {
		return audioCacheService != null && fileName != null && fileName.length() > 0
				&& new File(audioCacheService.getFilePath(fileName)).exists();
	}

	/**
	 * Applies the current player list to the specified playlist.
	 * The selected track and playback state is also kept.
	 * @param playlist The playlist to receive the state.
	 */
	void applyPlaylist(Playlist playlist) {
		if (audioService != null && playlist != null) {
			// Get the current active player list
			Playlist activePlaylist = audioService.getPlaylist(); 
			if (activePlaylist != null) {
				// Copy state
				Playlist.prepareComparison();
		        if (!activePlaylist.isSameInstance(this.playlist)) {
		        	if (!activePlaylist.isSameList(playlist)) {
		        		// Playlist is not part of the currently playing list.
		        		return;
		        	}
		        	
		        	// Copy state from active list. See if the current selected index has the same filename as the active playlist.
		        	// If they match, then this is an expanded version with the same tracks.
		        	int currentIndex = activePlaylist.getCurrentTrackIndex();
		        	if (currentIndex == -1 || !AudioItem.isSameTrack(activePlaylist.getItem(currentIndex), audioService.getCurrentItem())) {
		        		// Get the currently active filename
			        	final AudioItem activeItem = audioService.getCurrentItem();
			        	if (activeItem != null) {
			        		// Try to select by track index and filename, otherwise by filename
			        		currentIndex = playlist.indexOf(activeItem);
			        		if (currentIndex == -1) {
				        		currentIndex = playlist.indexOfUri(activeItem.getUri());
			        		}
			        	} else {
			        		currentIndex = -1;
			        	}
		        	}
		        	if (playlist.isValidIndex(currentIndex)) {
			        	playlist.setCurrentIndex(currentIndex);
		        	}
		        }

				// Copy playlist state
				playlist.setPlaybackState(audioService.getPlaybackState());
			}
			audioService.setPlaylist(playlist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Sets the playlist mode to the specified setting.
	 * This also sets the state in the shared preferences.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String message) {
		// Set to the current playlist (stored in this activity)
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}
		
		// Set playlist mode in audio service's playlist (running state)
		Playlist playbackPlaylist = audioService != null ? audioService.getPlaylist() : null;
    	if (playbackPlaylist != null) {
    		playbackPlaylist.setPlaylistMode(playlistMode);
    	} 
    	
		// Save shuffle mode in shared settings
    	SharedPreferences prefs = getSharedPreferences("com.mivorio.dev245803.app289620.AudioActivity", MODE_PRIVATE);
    	if (prefs != null) {
    		Editor prefsEditor = prefs.edit();
    		if (prefsEditor != null) {
	    		prefsEditor.putString("PLAYLIST_MODE", playlistMode.name());
	    		prefsEditor.commit();
    		}
    	}
    	
    	// Let user know what's happening
    	if (message != null && message.length() > 0) {
    		showToast(message);
    	}
	}

	/**
	 * Sets the repeat mode to the specified setting.
	 * This also sets the state in the shared preferences.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String message) {
		// Set in audio service's playlist (running state)
    	if (audioService != null) {
    		audioService.setRepeatMode(repeatMode);
    	} 
    	
    	// Set to the current playlist
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		
		// Save repeat mode in shared settings
    	SharedPreferences prefs = getSharedPreferences("com.mivorio.dev245803.app289620.AudioActivity", MODE_PRIVATE);
    	if (prefs != null) {
    		Editor prefsEditor = prefs.edit();
    		if (prefsEditor != null) {
	    		prefsEditor.putString("REPEAT_MODE", repeatMode.name());
	    		prefsEditor.commit();
    		}
    	}
    	
    	// Let user know what's happening
    	if (message != null && message.length() > 0) {
	    	showToast(message);
    	}
	}
    	
    /**
     * Shows a toast that lasts for the normal (short) duration.
     * @param message Message to display.
     */
	private void showToast(String message) {
		if (message != null && message.length() > 0) {
    		if (toast == null) {
    			toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
    		}
    		if (toast != null) {
		    	toast.setText(message);
		    	toast.show();
    		}
		}
	}

	/**
	 * Updates the state of the play/pause buttons.
	 * 
	 * @param playing muse be true for playing state, or false for any other state.
	 */
	void updatePlayPauseButtons(boolean playing) {
		final boolean playingState = playing && isPlayingPlaylist();

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}
		if (playButton != null) {
			if (playingState) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}
		if (pauseButton != null) { 
			if (playingState) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}
    
    /**
     * Plays the track at the specified position in the player.
     * @param position Position of track to start playback.
     */
    private void playTrack(int position) {
    	if (playlist != null) {
    		playlist.setCurrentIndex(position);
    	}
		final AudioItem item = (AudioItem)getListAdapter().getItem(position);
		if (item != null && audioService != null) {
			// Set service's playlist  (should be already set to playlist)
			audioService.setPlaylist(playlist);
	    	audioService.refreshPlaylist();	// Just in case
	    	// Set to play from the beginning
	    	audioService.setRestoring(false);
    		Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
    		intent.putExtra("com.mivorio.dev245803.app289620.extra.TRACK_INDEX", position);
    		startService(intent);
    		titleView = null;	// Refresh
        	if (!serviceBound) {
        		serviceStarted = true;
        		bindService(intent, audioConnection, BIND_AUTO_CREATE);
        	} else {
        		updatePlayback();
        	}
		}
    }

	/**
	 * Sets the text for the time view.
	 * @param timeText
	 */
	void setCurrentTime(String timeText) {
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(timeText);
		}
	}

	/** Nothing is kept at class level to bring in step with the service, so this does nothing. */
	static void syncPlaybackState() {
	}

	/** The service is paused on this playlist: the time blinks, as it does when a pause is broadcast. */
	void resumePlayback() {
		if (timeBlinker != null) {
			timeBlinker.start();
		}
	}

	/**
	 * The track selected in this screen, for the service to start when nothing plays.
	 * @return The playlist's current track index, or -1.
	 */
	int selectedIndex() {
		return playlist != null ? playlist.getCurrentTrackIndex() : -1;
	}

	/** Drops the audio cache service once it is disconnected. */
	void clearCacheService() {
		audioCacheService = null;
	}

	/** Forgets the finished (or cancelled) track info lookup and its item. */
	void resetTrackInfo() {
		asyncLoader = null;
		trackInfoItem = null;
	}

	/** New track info is shown from the top. */
	void populateTrackInfo() {
		trackInfoScrollY = 0;
	}

	/** Drops the track info dialog so that showDialog(2) builds it again for the new info. */
	void prepareTrackInfoView() {
		removeDialog(2);
	}

	/**
	 * Gets the name for a limited set of ringtone types.
	 * @param type Type of ringtone.
	 * @return The name of the ringtone for the given type.
	 */
	private String getRingtoneTypeName(int type) {
		String typeName;
		switch (type) {
		case RingtoneManager.TYPE_RINGTONE:
			typeName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			typeName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			typeName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + type);
		}
		return typeName;
	}

	/**
	 * Sets the text of the title control.
	 * @param title Title to display.
	 */
	void setTrackTitle(String title) {
		// Remember the status text
		statusText = title;
		
		if (titleView == null) {
			titleView = (TextView)findViewById(R.id.track_title);
		}
		if (titleView != null) {
			titleView.setText(title);
		}
	}
	
	/**
	 * The playlist is expandable. Start the expansion task.
	 */
	final void expandPlaylist() {
		Intent intent = new Intent("com.mivorio.dev245803.app289620.Radio40165.PlaylistManager.action.EXPAND", null, this, Radio40165_PlaylistManager.class);
		
		// Build playlist info to pass to service
		Playlist playlist = new PlaylistBuilder(this)
			.setId("Radio40165/radio_playlist_289620_245803_40165")
			.setType(PlaylistType.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwnerClass(getClass().getName())
			.build();
		
		if (playlist != null) {
			intent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.PLAYLIST", playlist);
			intent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.FILES_RES_ID", R.array.Radio40165_track_files);
			intent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio40165_track_titles);
			intent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio40165_track_descriptions); 
			intent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio40165_track_types);
			intent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.FILENAME", "Radio40165_playlist.json");
			intent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			showRefreshProgress();
		} else {
			Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
			setupListAdapter(getListView());
		}
	}	

	/** 
	 * Retrieves the play list mode (shuffle or sequential).
	 * @return Play list mode.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode playlistMode = null;
		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {	// Second, check the running service setting, if there is one
				playlistMode = audioService.getPlaylistMode();
			} else {	// Otherwise use sequential playback
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}
		return playlistMode;
	}

	/** Saves the play state in the list (location). */
	private void savePlaybackState() {
		final int listIndex = getListView().getFirstVisiblePosition();
		final View topView = getListView().getChildAt(0);
		final int listTop = topView == null ? 0 : topView.getTop();
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		if (prefs != null) {
			Editor prefsEditor = prefs.edit();
			if (prefsEditor != null) {
				prefsEditor.putInt("listIndex", listIndex);
				prefsEditor.putInt("listTop", listTop);
				if (playlist != null) {
					prefsEditor.putString("playerState", playlist.getPlaybackState().name());
					prefsEditor.putInt("currentTrack", playlist.getCurrentTrackIndex());
				}
				prefsEditor.commit();
			}
		}
	}

	/**
	 * Determines whether or not the playlist is the one playing
	 * in the audio service.
	 */
	final boolean isPlayingPlaylist() {
		return audioService != null && playlist != null && playlist.isSameList(audioService.getPlaylist());
	}

	/**
	 * Creates the intent that shares the currently playing track using the share provider.
	 * @return A media intent (type text/plain) that includes the name and/or file name of the currently playing file.
	 */
	private Intent createShareIntent()
	{
		String shareText = "";
		if (audioService != null && audioService.hasCurrentTrack()) {
			// Try to get the name first
			String name = audioService.getNowPlayingText();
			if (name != null && name.length() > 0 && !name.equals(getString(R.string.no_track))) {
				shareText = getString(R.string.listening_to) + " " + name;
			}
			final AudioItem item = audioService.getCurrentItem();
			if (item != null) {
				if (item.hasShareableUri()) {
					if (shareText.length() > 0) {
						shareText += " ";
					}
					shareText += item.getUri();
				}
			}
		} else if (playlist != null && playlist.getCurrentTrackIndex() != -1) {
			shareText = describeItem(playlist.getCurrentItem());
		}
		
		if (shareText.length() == 0) {
	        final String app = AppUtils.getActivityTitle(this, themeIndex);
	        shareText = getString(R.string.listening_to) + " " + app;
		}
			
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		return intent;
	}

	/** Hides the refresh action and displays an indeterminate progress widget. */
	void showRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
			progressVisible = false;
		} else {
			progressVisible = true;
		}
	}
	
	/** Hides the progress widget and shows the refresh action. */
	final void hideRefreshProgress() {
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}
		progressVisible = false;
	}

	/** Updates the playback controls and labels. */
	final void updatePlayback() {
		if (audioService != null && isPlayingPlaylist()) {
			if (audioService.hasCurrentTrack()) {
				if (titleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}
		    	int time = audioService.getCurrentPosition();
		        if (time != -1) {
		        	setCurrentTime(TimeFormatter.formatDuration(time));
		        } else {
		        	setCurrentTime("0:00");
		        }
		        if (audioService.isPlaying() && currentTimeView != null) {
		        	currentTimeView.postDelayed(positionUpdater, 1000);
		        }
			}
			else {
				setCurrentTime("0:00");
			}
	        updatePlayPauseButtons(audioService.isPlaying());
		}
	}
	
	/** Saves the playlist. */
	final void savePlaylist() {
		Intent intent = new Intent("com.mivorio.dev245803.app289620.Radio40165.PlaylistManager.action.SAVE", null, this, Radio40165_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.FILENAME", "Radio40165_playlist.json");
		intent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	public void onClick(View v) {
		if (v == null) {
			return;
		}
		final int id = v.getId();
		if (id == R.id.play) {
			// Start/resume playback
	    	if (audioService != null) {
	    		audioService.setPlaylist(playlist);
		    	audioService.refreshPlaylist();	// Just in case
	    		Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
	    		intent.putExtra("com.mivorio.dev245803.app289620.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentTrackIndex() : 0);
	    		intent.putExtra("com.mivorio.dev245803.app289620.extra.PLAYER_TYPE", 3);
	    		startService(intent);
	    	}
		} else if (id == R.id.pause) {
			// Pause
			if (audioService != null) {
				startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
			}
		} else if (id == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
		} else if (id == R.id.prev) {
			if (isPlayingPlaylist()) {
				startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
			} else if (playlist != null) {
				playlist.moveToPrevious();
	    		BaseAdapter adapter = (BaseAdapter)getListAdapter();
	    		if (adapter != null) {
	    			adapter.notifyDataSetChanged();
	    		}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.next) {
			if (isPlayingPlaylist()) {
				startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
			} else if (playlist != null) {
				playlist.moveToNext(AdvanceMode.MANUAL);
	    		BaseAdapter adapter = (BaseAdapter)getListAdapter();
	    		if (adapter != null) {
	    			adapter.notifyDataSetChanged();
	    		}
			} else {
				Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
			}
		} else if (id == R.id.indicator_shuffle_box) {
			if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
				setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
			} else {
				setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
			}
		} else if (id == R.id.indicator_repeat_box) {
			// Rotate off->one->all->off
	    	RepeatMode repeatMode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;
			switch (repeatMode) {
			case OFF:
				setRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
				break;
			case ONE_TRACK:
				setRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
				break;
			case ALL_TRACKS:
				setRepeatMode(RepeatMode.OFF, "Repeat is off.");
				break;
			default:
				break;
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean bookmarkReset = false;
		// Get the group ID, which is the type of action
		// Get the adjusted position based on the offset
		int offset = item.getItemId();
		if (offset != -1) {
			final int position = listOffset + offset;
			final int type = item.getGroupId();
			switch (type) {
			case 4:
				if (shareAllowed) {
					Intent intent = null;
					if (playlist != null) {
		    			final AudioItem sharedItem = playlist.getItem(position);
		    			if (sharedItem != null) {
		    				String shareText = describeItem(sharedItem);
			    			if (shareText.length() == 0) {
				    	        final String app = AppUtils.getActivityTitle(this, themeIndex);
				    	    	shareText = getString(R.string.listening_to) + " " + app;
			    			}
							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, shareText);
						} else {
			        		Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
						}
					} else {
		        		Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
					}
					if (intent != null) {
						startActivity(intent);
					}
				}
				break;
			case 1:
				if (ringtoneAllowed) {
					// Set as ringtone
					setAsRingtone(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case 2:
				if (notificationAllowed) {
					// Set as notification
					setAsRingtone(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case 3:
				if (alarmAllowed) {
					// Set as alarm
					setAsRingtone(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case 14:
				// Play audio
				playTrack(position);
				break;
			case 15:
				// Play audio
				playTrack(position);
				break;
			case 16:
				// Pause audio
				if (audioService != null && playlist != null && playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.refreshPlaylist();	// Just in case
					audioService.setRestoring(false);
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
				break;
			case 17:
				// Stop audio
				if (audioService != null && playlist != null && playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
					audioService.refreshPlaylist();	// Just in case
					audioService.setRestoring(false);
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
				break;
			case 6:
				// Get track info
				if (playlist != null) {
		    		AudioItem selectedItem = playlist.getItem(position);
		    		if (selectedItem != null) {
		    			selectedItem.getTrackType().isLiveStream();
		    			trackInfoItem = selectedItem;
		        		showDialog(3);
		    		}
				}
				break;
			case 18:
				// Reset bookmark
				if (playlist != null && audioService != null) {
					if (playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						audioService.refreshPlaylist();	// Just in case
						audioService.setRestoring(false);
						audioService.seekToStart();
			    		if (audioCacheService != null) {
			    			audioCacheService.putBookmark(playlist.getItemKey(position), 0);
			    		}
			    		bookmarkReset = true;
		    		} else if (audioCacheService != null) {
		    			audioCacheService.putBookmark(playlist.getItemKey(position), 0);
		    			bookmarkReset = true;
		    		}
					if (bookmarkReset) {
			    		BaseAdapter adapter = (BaseAdapter)getListAdapter();
			    		if (adapter != null) {
			    			adapter.notifyDataSetChanged();
			    		}
					}
				}
				break;
			case 19:
				// Delete the downloaded file
				if (playlist != null) {
	    			AudioItem selectedItem = playlist.getItem(position);
	    			if (selectedItem != null) {
			    		if (audioCacheService != null) {
			    			audioCacheService.deleteCachedFile(selectedItem.getUri());
			    		} else {
			    			Intent intent = new Intent("com.mivorio.dev245803.app289620.AudioCache.action.DELETE", null, this, AudioCacheService.class);
			    			intent.putExtra("com.mivorio.dev245803.app289620.extra.FROM_URI", selectedItem.getUri());
			    			startService(intent);
			    		}
	    			}
				}
				break;
			case 12:
				// Download without playing
				if (playlist != null) {
	    			AudioItem selectedItem = playlist.getItem(position);
	    			if (selectedItem != null && selectedItem.isCacheable()) {
	    				if (!selectedItem.getTrackType().isLiveStream()) {
				    		if (audioCacheService != null) {
				    			audioCacheService.downloadFile(selectedItem.getUri(), false, false);
				    		} else {
				    			Intent intent = new Intent("com.mivorio.dev245803.app289620.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
				    			intent.putExtra("com.mivorio.dev245803.app289620.extra.FROM_URI", selectedItem.getUri());
				    			intent.putExtra("com.mivorio.dev245803.app289620.extra.AUTOPLAY", false);
				    			startService(intent);
				    		}
	    				}
	    			}
				}
				break;
			case 11:
				// Download and play
				if (playlist != null) {
	    			AudioItem selectedItem = playlist.getItem(position);
	    			if (selectedItem != null && selectedItem.isCacheable()) {
	    				if (!selectedItem.getTrackType().isLiveStream()) {
				    		if (audioCacheService != null) {
				    			audioCacheService.downloadFile(selectedItem.getUri(), false, true);
				    		} else {
				    			Intent intent = new Intent("com.mivorio.dev245803.app289620.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
				    			intent.putExtra("com.mivorio.dev245803.app289620.extra.FROM_URI", selectedItem.getUri());
				    			intent.putExtra("com.mivorio.dev245803.app289620.extra.AUTOPLAY", true);
				    			startService(intent);
				    		}
	    				}
	    			}
				}
				break;
			case 13:
				// Cancel download
				if (playlist != null && audioCacheService != null) {
	    			AudioItem selectedItem = playlist.getItem(position);
	    			if (selectedItem != null) {
	    				audioCacheService.cancelDownload(selectedItem.getUri());
	    			}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
		} else {
			return super.onContextItemSelected(item);
		}
		return true;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_list);
        
        // Show music controls
        ViewStub controlsView = (ViewStub)findViewById(R.id.music_controls);
        if (controlsView != null) {
        	controlsView.setLayoutResource(R.layout.radio_controls);
        	controlsView.setInflatedId(View.NO_ID);
        	View controls = controlsView.inflate();
        	if (controls == null) {
        		controlsView.setVisibility(View.GONE);
       		}
        }

        // Attach button click handlers
        if (playButton == null) {
        	playButton = (ImageButton)findViewById(R.id.play);
        }
        if (playButton != null) {
        	playButton.setOnClickListener(this);
        }
        if (pauseButton == null) {
        	pauseButton = (ImageButton)findViewById(R.id.pause);
        }
        if (pauseButton != null) {
        	pauseButton.setOnClickListener(this);
        }
        if (stopButton == null) {
        	stopButton = (ImageButton)findViewById(R.id.stop);
        }
        if (stopButton != null) {
        	stopButton.setOnClickListener(this);
        }
        
		// Get the current theme color
        if (themeIndex == -1) {
        	themeIndex = AppUtils.getDefaultThemeIndex(this);
        }
        
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
        	AppUtils.configureActionBar(actionBar, false);
        	AppUtils.applyActionBarStyle(actionBar, themeIndex);
        }
        
        final ListView list = getListView();
		// Add context menu item
		registerForContextMenu(list);
		
		backgroundImage = (ImageView)findViewById(R.id.background_image);
        if (backgroundImage != null) {
        	backgroundImage.setImageResource(R.drawable.radio40165_background_image);
        }
        
        // Set frosting color for background
        View layoutView = findViewById(R.id.background_frosting);
        if (layoutView != null) {
        	layoutView.setBackgroundColor(0x7F333333); 
        }
        
        // Read from previous instance's state
        boolean restoringTrackInfo = false;
        if (savedInstanceState != null) {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
        	trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");
        	restoringTrackInfo = trackInfoItem != null ? true : showingTrackInfo;
        	trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
        	trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
        	trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
        	trackInfoYear = savedInstanceState.getString("TrackInfoYear");
        	trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
        	trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
        	trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);
        	statusText = savedInstanceState.getString("StatusText");
			if (statusText != null) {
				setTrackTitle(statusText);
			}
        	
        	progressVisible = savedInstanceState.getBoolean("StartProgressWhenActionReady");
        	needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
    		playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // Expandable playlist processing
        // First check if this is an active expanding process
        if (!Radio40165_PlaylistManager.isLoadingOrExpanding(this)) {
            playlistExpandable = Playlist.isExpandable(this, R.array.Radio40165_track_types, R.array.Radio40165_track_files);
        	if (playlistExpandable) {
            	needRefreshAction = true;
            	// Use the default maximum age unless track info is being restored
        		if (!showingTrackInfo && !restoringTrackInfo) {
        			loadPlaylist(86400000L);
        		} else {
        			loadPlaylist(0L);
        		}
        	} else {
            	playlist = new PlaylistBuilder(this)
				.setId("Radio40165/radio_playlist_289620_245803_40165")
				.fromResources(this, R.array.Radio40165_track_files, R.array.Radio40165_track_titles,
						R.array.Radio40165_track_descriptions, R.array.Radio40165_track_types)
				.setType(PlaylistType.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode())
				.setRepeatMode(RepeatMode.OFF)
				.setOwnerClass(getClass().getName())
				.build();

        		setupListAdapter(list);
        	}
        } else {		// active expand service
        	if (savedInstanceState == null) {
                playlistExpandable = Playlist.isExpandable(this, R.array.Radio40165_track_types, R.array.Radio40165_track_files);
                needRefreshAction = playlistExpandable;
        	}
    		if (Radio40165_PlaylistManager.isExpanding(this)) {
    			showRefreshProgress();
    		}
    	}
    	
        // Volume keys will control music stream
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
    	
    	ActivityTracker.onCreate(this);
    	
		ActivityStartup.init(this);
    }
    
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		
		int position = info.position + listOffset;		// For repeat cases, need to convert to list position
		if (playlist != null && playlist.isValidIndex(position)) {
			final AudioItem item = playlist.getItem(position);
			if (item != null) {
				menu.setHeaderTitle(item.getTitle());
				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneAllowed) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationAllowed) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}
			if (alarmAllowed) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareAllowed) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
	    switch (id) {
	    case 0:
			dialog = AboutDialog.create(this);
	        break;
	    case 2:
			LayoutInflater infl = LayoutInflater.from(this);
			trackInfoView = infl.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
				.setTitle(R.string.track_info_dialog_title)
				.setView(trackInfoView)
				.setPositiveButton(R.string.ok, new Radio40165ClickListener(this))
				.setOnCancelListener(new Radio40165CancelListener(this))
				.create();
			break;
	    case 3:
	        {
	        	ProgressDialog pd = new ProgressDialog(this);
	        	dialog = pd;
	        	pd.setMessage(getString(R.string.getting_track_info));
	        	pd.setIndeterminate(true);
	        	pd.setOnCancelListener(new Radio40165CancelTaskListener(this));
	        }
	        break;
        default:
            dialog = super.onCreateDialog(id);
	        break;
	    }
	    return dialog;
	}
	
	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate menu specifically for list
        final MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        // Set up share item
        if (shareProviderEnabled) {
        	final MenuItem shareItem = menu.findItem(R.id.share);
        	if (shareItem != null) {
        		// Fetch and store ShareActionProvider
        		ShareActionProvider shareActionProvider = (ShareActionProvider)shareItem.getActionProvider();
        		shareActionProvider.setShareHistoryFileName("share_history.xml");
        		shareActionProvider.setShareIntent(createShareIntent());
        	}
        } else {
        	menu.removeItem(R.id.share);
        }
        // Inflate default options
		inflater.inflate(R.menu.default_options_menu, menu);
		if (needRefreshAction) {
	        refreshMenuItem = menu.findItem(R.id.refresh);
	        if (progressVisible) {
	        	showRefreshProgress();
	        }
		} else {
	        refreshMenuItem = null;
	        menu.removeItem(R.id.refresh);
		}
		return super.onCreateOptionsMenu(menu);
    }
	 
	@Override
	protected void onDestroy() {
		ActivityTracker.onDestroy(this);
    	super.onDestroy();
    	if (asyncLoader != null) {
    		asyncLoader.cancel(true);
    		asyncLoader = null;
    	}
		trackInfoItem = null;
    	audioService = null;
		// Destroy background image
    	if (backgroundImage != null) {
    		backgroundImage.setImageDrawable(null);
    		backgroundImage.setBackgroundDrawable(null);
    		backgroundImage = null;
    	}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		final int listPosition = position + listOffset;		// For repeat cases, need to convert to list position
		if (listPosition >= 0) {
			playTrack(listPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	boolean handled = false;
    	switch (item.getItemId()) {
    	case R.id.stop:
    		if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
    		}
    		handled = true;
    		break;
    	case R.id.share:
			startActivity(createShareIntent());
    		handled = true;
    		break;
        case R.id.refresh:
        	savePlaybackState();
        	expandPlaylist();
    		handled = true;
        	break;
    	case R.id.shuffle_mode_on:
			setPlaylistMode(PlaylistMode.SHUFFLE, null);
    		break;
    	case R.id.shuffle_mode_off:
			setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
    		break;
    	case R.id.repeat_mode_off:
    		if (playlist != null) {
    			setRepeatMode(RepeatMode.OFF, null);
    			handled = true;
    		}
    		break;
    	case R.id.repeat_mode_single:
    		if (playlist != null) {
    			setRepeatMode(RepeatMode.ONE_TRACK, null);
    			handled = true;
    		}
    		break;
    	case R.id.repeat_mode_all:
    		if (playlist != null) {
    			setRepeatMode(RepeatMode.ALL_TRACKS, null);
    			handled = true;
    		}
    		break;
    	case R.id.goto_current_track:
    		if (playlist != null) {
    			if (audioService != null) {
    			}
    		}
			Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
    		handled = true;
    		break;
    	}
        return handled || AppUtils.handleCommonMenuOption(this, item) || super.onOptionsItemSelected(item);
    }

	@Override
	protected void onPause() {
		ActivityTracker.beforePause();

	    ActivityTracker.onPause(this);
	    
		super.onPause();
    	
    	// Save the current position of the list
    	savePlaybackState();
		
    	configChanging = false;
	}
	
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		if (id == 2) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView text;
				String s;
				// Title
				text = (TextView)trackInfoView.findViewById(R.id.title_text);
				if (text != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						s = trackInfoTitle;
					} else {
						s = getString(R.string.no_title);
					}
					text.setText(s);
				}
				// Artist
				View artistHeading = trackInfoView.findViewById(R.id.artist_heading); 
				View artistLine = trackInfoView.findViewById(R.id.artist_line);
				text = (TextView)trackInfoView.findViewById(R.id.artist_text);
				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.VISIBLE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoArtist);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeading != null) {
						artistHeading.setVisibility(View.GONE);
					}
					if (artistLine != null) {
						artistLine.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				// Album
				View albumHeading = trackInfoView.findViewById(R.id.album_heading); 
				View albumLine = trackInfoView.findViewById(R.id.album_line);
				text = (TextView)trackInfoView.findViewById(R.id.album_text);
				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.VISIBLE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoAlbum);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeading != null) {
						albumHeading.setVisibility(View.GONE);
					}
					if (albumLine != null) {
						albumLine.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				// Year
				View yearHeading = trackInfoView.findViewById(R.id.year_heading); 
				View yearLine = trackInfoView.findViewById(R.id.year_line);
				text = (TextView)trackInfoView.findViewById(R.id.year_text);
				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.VISIBLE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoYear);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeading != null) {
						yearHeading.setVisibility(View.GONE);
					}
					if (yearLine != null) {
						yearLine.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				// Shoutcast
				View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading); 
				View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
				text = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);
				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.VISIBLE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoShoutcast);
						text.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeading != null) {
						shoutcastHeading.setVisibility(View.GONE);
					}
					if (shoutcastLine != null) {
						shoutcastLine.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
				// Description
				View descriptionHeading = trackInfoView.findViewById(R.id.description_heading); 
				View descriptionLine = trackInfoView.findViewById(R.id.description_line);
				text = (TextView)trackInfoView.findViewById(R.id.description_text);
				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.VISIBLE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.VISIBLE);
					}
					if (text != null) {
						text.setText(trackInfoDescription);
						text.setVisibility(View.VISIBLE);
						// Scroll
						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);
						if (scrollView != null) {
							scrollView.post(new Radio40165ScrollRunnable(this, scrollView));
						}
					}
				} else {
					if (descriptionHeading != null) {
						descriptionHeading.setVisibility(View.GONE);
					}
					if (descriptionLine != null) {
						descriptionLine.setVisibility(View.GONE);
					}
					if (text != null) {
						text.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == 3) {
			if (trackInfoItem != null) {
				AudioItem currentItem = trackInfoItem;
				if (currentItem.getTrackType().isLiveStream()) {		// Select based on a stream
					trackInfoItem = currentItem;
					Radio40165StreamInfoCallback callback = new Radio40165StreamInfoCallback(this, currentItem);
					StreamInfoTask streamTask = new StreamInfoTask(callback);
	    			asyncLoader = streamTask;
	    			streamTask.execute(currentItem.getUri());
				} else {
					trackInfoItem = currentItem;
					Radio40165TrackInfoCallback callback = new Radio40165TrackInfoCallback(this, currentItem);
					if (currentItem.isAsset()) {
						MetadataExtractTask metadataTask = new MetadataExtractTask(callback);
						asyncLoader = metadataTask;
	    				try {
	    					String fileName = currentItem.getUri();
    	    				// Convert to a full path based on folder
    	    				String folder = playlist != null ? playlist.getFolder() : "";
    	    				if (folder != null && !"".equals(folder)) {
    	    					fileName = folder + '/' + fileName;
    	    				}
    	    				metadataTask.execute(getAssets().openFd(fileName));
	    				} catch (IOException e) {
	    					e.printStackTrace();
						    asyncLoader = null;
			                trackInfoItem = null;
			                // Run the failure handler on the UI thread
			                if (handler != null) {
			                	handler.post(new Radio40165TrackInfoRunnable(this, currentItem));
			                }
	    				}
					} else {
						RemoteMetadataExtractTask trackTask = new RemoteMetadataExtractTask(callback);
						asyncLoader = trackTask;
						trackTask.execute(currentItem.getUri());
					}
    			}
			} else {
				// Error message toast
				if (handler != null) {
					handler.post(new Radio40165ErrorToastRunnable(this));
				}
			}
		}
	}

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
    }

	@Override
	protected void onRestart() {
		super.onRestart();
		// When returning from another activity, check whether the expandable playlist needs to be reexpanded or reloaded
		if (playlistExpandable) {
		    ActivityTracker.onRestart();
		    
			PlaylistStatus status = Radio40165_PlaylistManager.readStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(86400000L);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
    	listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
    	super.onResume();
    	
    	// Return the list state
    	if (listState != null) {
    		getListView().onRestoreInstanceState(listState);
    		listState = null;
    	}

    	ActivityTracker.onResume(this);
    }
	
	@Override
	public Object onRetainNonConfigurationInstance() {
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
    	
    	// Save the list position state
    	listState = getListView().onSaveInstanceState();
    	outState.putParcelable("listState", listState);

    	// Save the item whose track info is being fetched
    	if (trackInfoItem != null) {
	    	outState.putParcelable("GettingTrackInfo", trackInfoItem);
    	}
    	// Save track info dialog state
    	outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
    	if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);
			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				outState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
    	}
		outState.putString("TrackInfoTitle", trackInfoTitle);
		outState.putString("TrackInfoAlbum", trackInfoAlbum);
		outState.putString("TrackInfoArtist", trackInfoArtist);
		outState.putString("TrackInfoYear", trackInfoYear);
		outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		outState.putString("TrackInfoDescription", trackInfoDescription);
    	
    	outState.putBoolean("StartProgressWhenActionReady", progressVisible);
    	outState.putBoolean("NeedRefreshAction", needRefreshAction);
    	outState.putBoolean("PlaylistIsExpandable", playlistExpandable);
    	outState.putString("StatusText", statusText);
	}
	
	/** Binds the audio service and registers the broadcast receivers. */
	@Override
	protected void onStart() {
		super.onStart();

		// Set up the action bar
		ActivityTracker.onStart(this);		// Do before theme update
		AppUtils.applyActionBarStyle(getSupportActionBar(), themeIndex);
		
		// Get player choice preference for when playing media
		playerType = PodcastPreferences.getPlayerType(this);
	    
    	// Bind AudioService
    	if (!serviceBound && !serviceStarted) {
			serviceStarted = true;
			Intent intent = new Intent("com.mivorio.dev245803.app289620.audio.action.START", null, this, AudioService.class);
			intent.putExtra("com.mivorio.dev245803.app289620.extra.PLAYER_TYPE", 3);
			bindService(intent, audioConnection, BIND_AUTO_CREATE);
    	}
		
		// Register broadcast receiver
    	if (audioServiceReceiver == null) {
        	// Set up an intent filter to listen to audio service broadcasts
        	IntentFilter serviceFilter = new IntentFilter("com.mivorio.dev245803.app289620.broadcast.STATE_CHANGED");
        	serviceFilter.addAction("com.mivorio.dev245803.app289620.broadcast.NOW_PLAYING_TEXT_CHANGED");
        	serviceFilter.addAction("com.mivorio.dev245803.app289620.broadcast.POSITION_CHANGED");
        	serviceFilter.addAction("com.mivorio.dev245803.app289620.broadcast.TRACK_CHANGED");
        	serviceFilter.addAction("com.mivorio.dev245803.app289620.broadcast.ERROR");
        	serviceFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	audioServiceReceiver = new Radio40165AudioServiceReceiver(this);
        	if (audioServiceReceiver != null) {
        		registerReceiver(audioServiceReceiver, serviceFilter);
        	}
    	}
    	if (setRingtoneReceiver == null) {
    		IntentFilter setRingtoneFilter = new IntentFilter("com.mivorio.dev245803.app289620.SetRingtoneService.RINGTONE_SET");
    		setRingtoneFilter.addAction("com.mivorio.dev245803.app289620.SetRingtoneService.ERROR");
    		setRingtoneFilter.addCategory(Intent.CATEGORY_DEFAULT);
    		setRingtoneReceiver = new Radio40165SetRingtoneReceiver(this);
        	if (setRingtoneReceiver != null) {
        		registerReceiver(setRingtoneReceiver, setRingtoneFilter);
        	}
    	}
    	if (playlistManagerReceiver == null) {
        	IntentFilter commonAudioFilter = new IntentFilter("com.mivorio.dev245803.app289620.Radio40165.PlaylistManager.broadcast.PLAYLIST_LOADED");
        	commonAudioFilter.addAction("com.mivorio.dev245803.app289620.Radio40165.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
        	commonAudioFilter.addAction("com.mivorio.dev245803.app289620.Radio40165.PlaylistManager.broadcast.PLAYLIST_SAVED");
        	commonAudioFilter.addAction("com.mivorio.dev245803.app289620.Radio40165.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
        	commonAudioFilter.addAction("com.mivorio.dev245803.app289620.Radio40165.PlaylistManager.broadcast.ERROR");
        	commonAudioFilter.addCategory(Intent.CATEGORY_DEFAULT);
        	playlistManagerReceiver = new Radio40165PlaylistManagerReceiver(this); 
        	if (playlistManagerReceiver != null) {
        		registerReceiver(playlistManagerReceiver, commonAudioFilter);
        	}
    	}
    	
    	updatePlayback();
	}
	
	@Override
	protected void onStop() {
		super.onStop();

		if (playlistExpandable) {
			// Save the playlist unless the playlist manager is still busy with it
			if (!Radio40165_PlaylistManager.isSavingOrExpanding(this)) {
				savePlaylist();
			}
		}
    	if (cacheSyncTask != null) {
    		cacheSyncTask.cancel(true);
    		cacheSyncTask = null;
    	}
    	
    	// Unbind from the audio service
    	if (serviceBound) {
    		unbindService(audioConnection);
    		serviceBound = false;
    		serviceStarted = false;
    	}

		// Unregister broadcast receiver
    	if (audioServiceReceiver != null) {
    		unregisterReceiver(audioServiceReceiver);
	    	audioServiceReceiver = null;
    	}
    	if (setRingtoneReceiver != null) {
    		unregisterReceiver(setRingtoneReceiver);
    		setRingtoneReceiver = null;
    	}
    	if (playlistManagerReceiver != null) {
    		unregisterReceiver(playlistManagerReceiver);
    		playlistManagerReceiver = null;
    	}
    	
    	titleView = null;
		seekBar = null;
		
    	hideRefreshProgress();

	    ActivityTracker.onStop();
	}

    @Override
    protected void onUserLeaveHint() {
    	AudioService service = audioService;
        if (service != null) {
		}
    }
}
