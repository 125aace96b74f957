package com.mivorio.dev245803.app289620;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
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

/**
 * List activity for the radio playlist. While started it binds to AudioService and registers the
 * audio, ringtone and playlist receivers; onStop releases all of them. The playlist is either
 * built here or loaded and expanded by Radio40166_PlaylistManager.
 */
public class Radio40166 extends SherlockListActivity implements View.OnClickListener {
	private static final String PLAYLIST_NAME = "Radio40166_playlist.json";
	private static final String PLAYLIST_ID = "Radio40166/radio_playlist_289620_245803_40166";
	private static final String AUDIO_PREFS = "com.mivorio.dev245803.app289620.AudioActivity";
	private static final String PLAYLIST_MODE = "PLAYLIST_MODE";
	private static final String REPEAT_MODE = "REPEAT_MODE";
	private static final String PLAYER_STATE = "playerState";
	private static final String CURRENT_TRACK = "currentTrack";
	private static final String TRACK_INFO_SHOWING = "ShowingTrackInfo";
	private static final String TRACK_INFO_GETTING = "GettingTrackInfo";
	private static final String TRACK_INFO_TITLE = "TrackInfoTitle";
	private static final String TRACK_INFO_ALBUM = "TrackInfoAlbum";
	private static final String TRACK_INFO_ARTIST = "TrackInfoArtist";
	private static final String TRACK_INFO_YEAR = "TrackInfoYear";
	private static final String TRACK_INFO_SHOUTCAST = "TrackInfoShoutcast";
	private static final String TRACK_INFO_DESCRIPTION = "TrackInfoDescription";
	private static final String TRACK_INFO_SCROLL_Y = "TrackInfoScrollY";
	private static final String STATUS_TEXT = "StatusText";
	private static final String REFRESH_IN_PROGRESS = "StartProgressWhenActionReady";
	private static final String REFRESH_ACTION_PENDING = "NeedRefreshAction";
	private static final String PLAYLIST_EXPANDABLE = "PlaylistIsExpandable";
	private static final String SHARE_HISTORY_FILE_NAME = "share_history.xml";
	/** Maximum age of a saved playlist before it is reloaded (24 hours). */
	private static final long PLAYLIST_MAX_AGE_MILLISECONDS = 86400000L;
	/**
	 * Delay between position-text updates that updateNowPlaying schedules while audio is playing.
	 */
	static final long PROGRESS_UPDATE_MILLISECONDS = 1000L;
	/** Translucent color drawn over the background image. */
	private static final int COVER_FROSTING = 2134061875;

	/**
	 * Ids passed to showDialog. onCreateDialog and onPrepareDialog switch on these values.
	 */
	private static final int DIALOG_ABOUT_ID = 0;
	static final int DIALOG_TRACK_INFO_ID = 2;
	static final int DIALOG_GETTING_TRACK_INFO_ID = 3;

	/**
	 * Context menu group ids. Each item's id is the adapter position, and onContextItemSelected
	 * adds playlistOffset to it. onCreateContextMenu adds only track info, ringtone, notification,
	 * alarm and share.
	 */
	private static final int MENU_GROUP_SET_AS_RINGTONE = 1;
	private static final int MENU_GROUP_SET_AS_NOTIFICATION = 2;
	private static final int MENU_GROUP_SET_AS_ALARM = 3;
	private static final int MENU_GROUP_SHARE = 4;
	private static final int MENU_GROUP_SHOW_TRACK_INFO = 6;
	private static final int MENU_GROUP_DOWNLOAD_AND_PLAY = 11;
	private static final int MENU_GROUP_DOWNLOAD = 12;
	private static final int MENU_GROUP_EVICT_TRACK = 13;
	private static final int MENU_GROUP_PLAY_THIS_TRACK = 14;
	private static final int MENU_GROUP_AUTOPLAY_FROM_THIS_TRACK = 15;
	private static final int MENU_GROUP_PAUSE_PLAYING_TRACK = 16;
	private static final int MENU_GROUP_STOP_PLAYING_TRACK = 17;
	private static final int MENU_GROUP_JUMP_PLAYING_TRACK_TO_START = 18;
	private static final int MENU_GROUP_DELETE_FROM_CACHE = 19;

	/**
	 * -1 means the index has not been read yet. onCreate fetches it from AppUtils once.
	 */
	int themeIndex = -1;
	private Radio40166PlaylistManagerReceiver playlistReceiver;
	private CacheSyncTask playlistTask;
	private View trackInfoView;
	/** Scroll position of the track info dialog. */
	int trackInfoScrollY;
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	/** The description of the track. */
	String trackInfoDescription;
	/** The item whose track info is being loaded. */
	AudioItem trackInfoItem;
	CancellableTask trackInfoTask;
	private boolean playlistExpandable;
	/**
	 * Set in onRetainNonConfigurationInstance and cleared again in onPause.
	 */
	private boolean configChanging;
	/**
	 * Captured in onSaveInstanceState, kept from onRestoreInstanceState until onResume, then
	 * applied to the list and cleared.
	 */
	private Parcelable listState;
	/**
	 * Null while the refresh action is not in the menu. showRefreshProgress then defers the
	 * animation through refreshInProgress.
	 */
	private MenuItem refreshItem;
	/** Whether the refresh progress should start once the refresh action is available. */
	private boolean refreshInProgress;
	/** Whether the refresh action is shown in the options menu. */
	private boolean refreshActionPending;
	/** Whether the track info dialog is showing. */
	boolean showingTrackInfo;
	/** Offset the the track number we get from the active playlist. Used to get the correct position from
	 * the base playlist. */
	private int playlistOffset;
	Playlist playlist;
	CacheStore downloadTask;
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView trackTitleView;
	private ImageView backgroundImage;
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;
	String statusText;
	AudioService audioService;
	private Radio40166AudioServiceReceiver audioReceiver;
	boolean cacheServiceBound;
	AudioCacheService cacheService;
	private Radio40166SetRingtoneReceiver ringtoneReceiver;
	/** Whether to use the streaming or download player. */
	private PlayerType playerType = PlayerType.STREAM;
	/**
	 * One toast is reused, so a new message replaces the text on screen instead of queueing
	 * another toast.
	 */
	private Toast toast = null;
	/**
	 * serviceBound and bindRequested are both reset after unbinding in onStop. bindRequested stops
	 * a second bindService while a bind is still outstanding.
	 */
	boolean serviceBound = false;
	private boolean bindRequested = false;
	/** Whether the Set as ringtone item should show in the context menu. */
	private boolean ringtoneEnabled = false;
	/** Whether the Set as notification sound item should show in the context menu. */
	private boolean notificationEnabled = false;
	/** Whether the Set as alarm sound item should show in the context menu. */
	private boolean alarmEnabled = false;
	/** Whether the Share item should show in the context menu. */
	private boolean shareEnabled = true;
	/** Whether the share action is shown in the options menu. */
	private boolean shareAvailable = false;
	boolean showOnNextBlink = false;
	/** Main looper handler. */
	private final Handler handler = new Handler();

	// Define a ServiceConnection to manage the connection to the audio service.
	private ServiceConnection audioConnection = new Radio40166PlaybackConnection(this);

	// Define a ServiceConnection to manage the connection to the cache service.
	private ServiceConnection cacheConnection = new Radio40166CacheServiceConnection(this);
	/**
	 * Blinks while playback is paused. Preparing, playing and stopped stop the blinking.
	 */
	RepeatingTask progressIndicator = new RepeatingTask(new Radio40166BlinkRunnable(this));
	/** Updates the position indicator if player is playing. */
	Runnable positionUpdater = new Radio40166ProgressUpdateRunnable(this);

	/**
	 * Builds and returns a description of this track.
	 * @param item The audio item.
	 * @return The track description.
	 */
	private String buildTrackDescription(AudioItem item) {
		// Stays empty for a null item, or for an item with neither a title nor a URI. Callers
		// substitute the app title when the result is empty.
		String trackDescription = "";

		if (item != null) {
			String listeningTo = getString(R.string.listening_to);

			String trackTitle = item.getTitle();
			// Example: title "Song", artist "A", no album, year "1999" gives "<listening_to> Song
			// (A, 1999)". The parentheses appear only if at least one of the three is set.
			if (trackTitle != null && trackTitle.length() > 0) {
				// There is a title so append the artist, album and year if present.
				trackDescription = listeningTo + " " + trackTitle;

				String trackArtist = item.getArtist();
				String trackAlbum = item.getAlbum();
				String trackYear = item.getYear();
				boolean artistSet = trackArtist != null && trackArtist.length() > 0;
				boolean albumSet = trackAlbum != null && trackAlbum.length() > 0;
				boolean yearSet = trackYear != null && trackYear.length() > 0;
				if (artistSet || albumSet || yearSet) {
					trackDescription += " (";
					if (artistSet) {
						trackDescription += trackArtist;
						if (albumSet) {
							trackDescription += ", " + trackAlbum;
						}
						if (yearSet) {
							trackDescription += ", " + trackYear;
						}
					} else if (albumSet) {
						trackDescription += trackAlbum;
						if (yearSet) {
							trackDescription += ", " + trackYear;
						}
					} else if (yearSet) {
						trackDescription += trackYear;
					}
					trackDescription += ")";
				}
				// The URI is appended only on the titled branch. The text is never empty here, so
				// the separating space is always added.
				if (item.hasShareableUri()) {
					// Append the track URI.
					if (trackDescription.length() > 0) {
						trackDescription += " ";
					}
					trackDescription += item.getUri();
				}
			} else {
				// No title so use the track URI (if any).
				String trackDesc = item.getUri();
				if (trackDesc != null && trackDesc.length() > 0) {
					trackDescription = listeningTo + " " + item.getUri();
				}
			}
		}

		return trackDescription;
	}

	/**
	 * Uses an external service to copy the audio item to local storage and set it as the specified type of sound.
	 * @param position Position of the audio item in the adapter to be set as sound.
	 * @param soundType The type of sound - ringtone, notification, etc. Should be one of RingtoneManager constants.
	 */
	private void setAsSound(int position, int soundType) {
		// Copying needs mounted external storage. getSoundTypeName throws for anything other than
		// the three RingtoneManager types, so soundType must be one of them on every branch.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			if (playlist != null) {
				AudioItem item = null;
				if (playlist.isValidIndex(position)) {
					item = playlist.getItem(position);
				}
				if (item != null) {
					// See if the item is a live stream. If so, can't copy to local file so show an error
					// instead. If not, start a local service to do the copying and set as ringtone.
					if (item.getTrackType().isLiveStream()) {
						// A live stream can't be saved as a sound.
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(soundType)),
								Toast.LENGTH_LONG).show();
					} else {
						boolean wifiOnly = false;
						// Check whether the device has a phone.
						TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
						if (telephonyManager != null) {
							// PHONE_TYPE_NONE counts as a device without telephony. Only the
							// ringtone type is refused there; notification and alarm sounds still
							// go ahead.
							if (telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_NONE) {
								wifiOnly = true;
							}
						}
						if (wifiOnly && soundType == RingtoneManager.TYPE_RINGTONE) {
							// The device has no phone so a ringtone is of no use.
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							// Start the service to copy a local file and set it as the sound.
							Intent bindIntent = new Intent(this, SetRingtoneService.class);
							// These extra keys are the contract with SetRingtoneService. Its
							// result comes back as RINGTONE_SET or ERROR to SetRingtoneReceiver.
							bindIntent.putExtra("com.mivorio.dev245803.app289620.SetRingtoneService.AUDIO_ITEM", item);
							bindIntent.putExtra("com.mivorio.dev245803.app289620.SetRingtoneService.AUDIO_FOLDER",
									playlist.getFolder());
							bindIntent.putExtra("com.mivorio.dev245803.app289620.SetRingtoneService.RINGTONE_TYPE",
									soundType);
							startService(bindIntent);
						}
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(soundType)),
					Toast.LENGTH_LONG).show();
		}
	}

	// Asks the playlist manager to load the saved playlist.
	private void loadPlaylist(long maxAge) {
		// The manager answers with PLAYLIST_LOADED or PLAYLIST_NOT_LOADED. The receiver expands
		// the playlist on the latter. A maxAge of 0 forces a reload rather than using the saved
		// file.
		Intent serviceIntent = new Intent("com.mivorio.dev245803.app289620.Radio40166.PlaylistManager.action.LOAD",
				null, this, Radio40166_PlaylistManager.class);
		serviceIntent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.FILENAME", PLAYLIST_NAME);
		serviceIntent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAge);
		startService(serviceIntent);
	}

	/**
	 * Notifies the list adapter that the playlist has changed and restores the list position.
	 * @param listView The list view that should be refreshed.
	 */
	void refreshListAdapter(ListView listView) {
		if (listView != null) {
			// The adapter is created once. Later calls only swap its playlist, so the list keeps
			// the same adapter.
			if (getListAdapter() == null) {
				setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio40166));
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter) getListAdapter();
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}

			// Reads the per-activity preferences written by savePlaylistState, not AUDIO_PREFS.
			// With nothing saved, 0 and 0 put the list at the top.
			SharedPreferences prefs = getPreferences(MODE_PRIVATE);
			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);
				getListView().setSelectionFromTop(index, top);
			}
		}
	}

	/**
	 * Sets the playlist mode to the specified value and displays an optional toast message.
	 * @param mode Sequential or shuffle.
	 * @param message Optional toast message. Pass null or blank to not show a message.
	 */
	private void applyPlaylistMode(PlaylistMode mode, String message) {
		// The mode goes to both the activity's playlist and the service's playlist so they agree.
		// It is persisted by enum name in AUDIO_PREFS; commit writes synchronously.
		if (playlist != null) {
			playlist.setPlaylistMode(mode);
		}
		Playlist servicePlaylist = audioService != null ? audioService.getPlaylist() : null;
		if (servicePlaylist != null) {
			servicePlaylist.setPlaylistMode(mode);
		}
		SharedPreferences prefs = getSharedPreferences(AUDIO_PREFS, MODE_PRIVATE);
		SharedPreferences.Editor settings = prefs != null ? prefs.edit() : null;
		if (settings != null) {
			settings.putString(PLAYLIST_MODE, mode.name());
			settings.commit();
		}
		if (message != null && message.length() > 0) {
			showMessage(message);
		}
	}

	/**
	 * Sets the repeat mode to the specified value and saves to preferences.
	 * @param repeatMode One of the RepeatMode values.
	 * @param messageToShow Optional toast message. Pass null or blank to not show a message.
	 */
	private void applyRepeatMode(RepeatMode repeatMode, String messageToShow) {
		// Same pattern as applyPlaylistMode: the service, the local playlist and the preference
		// are updated together.
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}
		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}
		SharedPreferences prefs = getSharedPreferences(AUDIO_PREFS, MODE_PRIVATE);
		SharedPreferences.Editor settings = prefs != null ? prefs.edit() : null;
		if (settings != null) {
			settings.putString(REPEAT_MODE, repeatMode.name());
			settings.commit();
		}
		if (messageToShow != null && messageToShow.length() > 0) {
			showMessage(messageToShow);
		}
	}

	/** Shows a message as a toast on the screen.
	 * @param message The text of the message to show. */
	private void showMessage(String message) {
		if (message != null && message.length() > 0) {
			// The toast is created lazily with empty text, and setText then fills it in for each
			// message.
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
	 * Shows either the play or the pause button.
	 * @param showPause Whether the pause button should be shown.
	 */
	void updatePlaybackButtons(boolean showPause) {
		// Only show the pause button when this activity's playlist is playing.
		boolean showPauseButton = showPause && isPlaylistPlaying();

		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			if (showPauseButton) {
				// Currently playing so just show the pause button.
				playButton.setVisibility(View.GONE);
			} else {
				// Not currently playing so just show the play button.
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			if (showPauseButton) {
				// Currently playing so just show the pause button.
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				// Not currently playing so just show the play button.
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/** Starts playing the track at the specified position.
	 * @param position The position of the track in the list to play. */
	private void playTrack(int position) {
		if (playlist != null) {
			playlist.setCurrentIndex(position);
		}
		// Needs the list adapter already set by refreshListAdapter. The playlist's current index
		// is moved before the service is started.
		AudioItem item = (AudioItem) getListAdapter().getItem(position);
		if (item != null && audioService != null) {

			// Set the playlist before starting the track.
			audioService.setPlaylist(playlist);

			// Make sure we're not restoring.
			audioService.refreshPlaylist();
			audioService.setRestoring(false);

			// Create the intent to start playing the track.
			Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
			intent.putExtra("com.mivorio.dev245803.app289620.extra.TRACK_INDEX", position);
			startService(intent);

			// Reset the track title to force a refresh of the now playing text.
			trackTitleView = null;

			if (!serviceBound) {
				// The audio service has been started so the activity should bind to it.
				bindRequested = true;
				// Binds with the same play intent. bindRequested keeps onStart from issuing its
				// own bind before the connection arrives.
				bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
			} else {
				// The service is already bound so just get the current track playing.
				updateNowPlaying();
			}
		}
	}

	// Attach the specified playlist to the audio service while maintaining the current position.
	static void attachPlaylist(Radio40166 audioActivity, Playlist newPlaylist) {
		// If the service has no playlist, the new one is attached without moving any position. If
		// the service already holds the activity's current playlist, the new one keeps its own
		// index. An incompatible playlist is never attached.
		if (audioActivity.audioService != null && newPlaylist != null) {
			Playlist servicePlaylist = audioActivity.audioService.getPlaylist();
			if (servicePlaylist != null) {
				Playlist.prepareComparison();

				// See if the service is using the original playlist.
				if (!servicePlaylist.isSameInstance(audioActivity.playlist)) {
					// The service has a different playlist so verify that it's a compatible one that
					// should share position.
					if (!servicePlaylist.isSameList(newPlaylist)) {
						// The other playlist is not compatible, so it should not be attached.
						return;
					}

					// The playlists should share a playback position, so find the currently playing
					// track in the new playlist.
					int newPosition = servicePlaylist.getCurrentTrackIndex();
					// The index is also checked against the service's current item, because the
					// two playlists may order tracks differently. The fallback search is by item
					// first, then by URI.
					if (newPosition == -1 || !AudioItem.isSameTrack(servicePlaylist.getItem(newPosition),
							audioActivity.audioService.getCurrentItem())) {
						// Not a match so see if there is a matching entry in the new playlist.
						AudioItem playingItem = audioActivity.audioService.getCurrentItem();
						if (playingItem != null) {
							newPosition = newPlaylist.indexOf(playingItem);
							if (newPosition == -1) {
								// Try matching on the URI if the direct item compare fails.
								newPosition = newPlaylist.indexOfUri(playingItem.getUri());
							}
						} else {
							newPosition = -1;
						}
					}
					// When no match is found, -1 fails this check and the new playlist keeps its
					// own current index.
					if (newPlaylist.isValidIndex(newPosition)) {
						newPlaylist.setCurrentIndex(newPosition);
					}
				}
				// Copies the service state so the list rows show the right play state.
				newPlaylist.setPlaybackState(audioActivity.audioService.getPlaybackState());
			}
			audioActivity.audioService.setPlaylist(newPlaylist);
			audioActivity.audioService.refreshPlaylist();
		}
	}

	/**
	 * Returns whether the track with the given URI is stored in the audio cache.
	 * @param uri The URI of the track.
	 * @return Whether the cached file exists.
	 */
	boolean isTrackCached(String uri) {
		// Short-circuits, so getFilePath is only called with a bound service and a non-empty
		// URI.
		return cacheService != null && uri != null && uri.length() > 0
				&& new File(cacheService.getFilePath(uri)).exists();
	}

	/**
	 * Sets the displayed playback progress text.
	 * @param text The progress text to display.
	 */
	void setTimeText(String text) {
		if (currentTimeView == null) {
			currentTimeView = (TextView) findViewById(R.id.time_current);
		}
		if (currentTimeView != null) {
			currentTimeView.setText(text);
		}
	}

	/** Called when the audio service connects and before each position update; there is nothing to check. */
	static void checkState() {
	}

	/** The row to select in the service after connecting: -1, so the playlist keeps its own current track. */
	static int selectedIndex() {
		return -1;
	}

	/** Shows the paused display (the blinking time) for a service that is paused on this playlist. */
	void resumePlayback() {
		if (progressIndicator != null) {
			progressIndicator.start();
		}
	}

	/** Redraws the list once the cache service has gone. */
	void clearAudioCacheAdapter() {
		BaseAdapter adapter = (BaseAdapter) getListAdapter();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/** Forgets the finished or cancelled track-info lookup and its item. */
	void resetTrackInfo() {
		trackInfoTask = null;
		trackInfoItem = null;
	}

	/** New track info starts at the top of the dialog. */
	void populateTrackInfo() {
		trackInfoScrollY = 0;
	}

	/** Drops the track-info dialog so it is built again for the new info. */
	void prepareTrackInfoView() {
		removeDialog(DIALOG_TRACK_INFO_ID);
	}

	/**
	 * Gets a localized name for the specified sound type.
	 * @param soundType The type of sound - ringtone, notification, etc. Should be one of RingtoneManager constants.
	 * @return Localized name for the specified sound type.
	 */
	private String getSoundTypeName(int soundType) {
		String soundName = null;
		switch (soundType) {
		case RingtoneManager.TYPE_RINGTONE:
			soundName = getString(R.string.ringtone);
			break;
		case RingtoneManager.TYPE_NOTIFICATION:
			soundName = getString(R.string.notification_sound);
			break;
		case RingtoneManager.TYPE_ALARM:
			soundName = getString(R.string.alarm_sound);
			break;
		default:
			throw new IllegalArgumentException("Invalid type: " + soundType);
		}
		return soundName;
	}

	/**
	 * Displays the specified text as the now playing title.
	 * @param text The text to show.
	 */
	void setTrackTitle(String text) {
		// Save the track title so it is still available if the audio state later changes to stopped.
		statusText = text;

		if (trackTitleView == null) {
			trackTitleView = (TextView) findViewById(R.id.track_title);
		}
		if (trackTitleView != null) {
			trackTitleView.setText(text);
		}
	}

	/** Opens the playlist expander service. */
	final void expandPlaylist() {
		// Sends a playlist with only id, type, modes and owner. The manager fills in the tracks
		// from the four resource arrays, saves the file, and answers with PLAYLIST_EXPANDED or an
		// ERROR status.
		Intent intent = new Intent("com.mivorio.dev245803.app289620.Radio40166.PlaylistManager.action.EXPAND", null,
				this, Radio40166_PlaylistManager.class);
		Playlist playlist = new PlaylistBuilder(this).setId(PLAYLIST_ID).setType(PlaylistType.AUTOMATIC)
				.setPlaylistMode(getPlaylistMode()).setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName())
				.build();
		if (playlist != null) {
			intent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.PLAYLIST", playlist);
			intent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.FILES_RES_ID",
					R.array.Radio40166_track_files);
			intent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.TITLES_RES_ID",
					R.array.Radio40166_track_titles);
			intent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.DESCRIPTIONS_RES_ID",
					R.array.Radio40166_track_descriptions);
			intent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.TRACK_TYPES_RES_ID",
					R.array.Radio40166_track_types);
			intent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.FILENAME", PLAYLIST_NAME);
			// Save the playlist so it can be loaded quickly next time.
			intent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
			startService(intent);
			// The animation is cleared on PLAYLIST_EXPANDED, on ERROR_EXPANDING, and in onStop.
			showRefreshProgress();
		} else {
			Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
			// No playlist was built so just refresh the list.
			refreshListAdapter(getListView());
		}
	}

	/**
	 * Gets the playlist mode to use.
	 * @return Sequential or shuffle mode.
	 */
	final PlaylistMode getPlaylistMode() {
		PlaylistMode mode = null;
		if (mode == null) {
			if (playlist != null) {
				mode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				mode = audioService.getPlaylistMode();
			} else {
				mode = PlaylistMode.SEQUENTIAL;
			}
		}
		return mode;
	}

	/**
	 * Saves the list position, player state and track number.
	 */
	private void savePlaylistState() {
		// Saves the first visible row and its pixel offset so setSelectionFromTop can return to a
		// partly scrolled row. Example: row 12 scrolled 30px up gives index 12, top -30.
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? 0 : v.getTop();

		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor settings = prefs != null ? prefs.edit() : null;
		if (settings != null) {
			settings.putInt("listIndex", index);
			settings.putInt("listTop", top);
	
			if (playlist != null) {
				// The state is stored by enum name and the current index as an int, with -1
				// meaning none.
				settings.putString(PLAYER_STATE, playlist.getPlaybackState().name());
				settings.putInt(CURRENT_TRACK, playlist.getCurrentTrackIndex());
			}
	
			settings.commit();
		}
	}
	
	/**
	 * Returns whether the currently loaded playlist is playing.
	 * @return Whether the current playlist is playing.
	 */
	final boolean isPlaylistPlaying() {
		// "Playing" here means the service holds a playlist compatible with this one, not that
		// audio is audible.
		return (audioService != null && playlist != null &&
				playlist.isSameList(audioService.getPlaylist()));
	}

	/**
	 * Builds the intent to share the current track.
	 * @return The share intent.
	 */
	private Intent buildShareIntent() {
		// The share text falls back in three steps: the service's now-playing text, then the
		// playlist's current item, then the app title.
		boolean playing = this.audioService != null && this.audioService.hasCurrentTrack();
		String trackDescription = "";
		if (playing) {
			// A track is active, so use the now playing text.
			String audioText = this.audioService.getNowPlayingText();
			// The no_track placeholder is never shared as a title.
			if (audioText != null && audioText.length() > 0 && (!audioText.equals(getString(R.string.no_track)))) {
				String listeningTo = getString(R.string.listening_to);
				trackDescription = listeningTo + " " + audioText;
			}

			// Append the URI of the current audio item if it should be shared.
			AudioItem item =  this.audioService.getCurrentItem();
			if (item != null && item.hasShareableUri()) {
				if (trackDescription.length() > 0) {
					trackDescription += " ";
				}
				trackDescription += item.getUri();
			}
		} else if (playlist != null && playlist.getCurrentTrackIndex() != -1) {
			// Track is not active, but the playlist is. Describe the current track in the playlist.
			trackDescription = buildTrackDescription(playlist.getCurrentItem());
		}

		// Use default text if one couldn't be built.
		if (trackDescription.length() == 0) {
			String title = AppUtils.getActivityTitle(this, themeIndex);
			String listeningTo = getString(R.string.listening_to);
			trackDescription = listeningTo + " " + title;
		}

		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, trackDescription);
		return intent;
	}

	/**
	 * Shows an indeterminate progress animation in the action bar to indicate that the playlist
	 * is being refreshed by the playlist expander service.
	 */
	private void showRefreshProgress() {
		// Before the menu exists there is no item to animate. The flag makes onCreateOptionsMenu
		// start the animation later.
		if (refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
			refreshInProgress = false;
		} else {
			refreshInProgress = true;
		}
	}

	/** Removes the refresh progress animation. */
	final void hideRefreshProgress() {
		if (refreshItem != null) {
			refreshItem.setActionView(null);
		}
		refreshInProgress = false;
	}

	/**
	 * Updates the now playing UI with the current track.
	 */
	final void updateNowPlaying() {
		// Does nothing unless this activity's playlist is the one attached to the service.
		if (audioService != null && isPlaylistPlaying()) {
			if (audioService.hasCurrentTrack()) {
				// The track title view is reset when starting a track so it is updated once.
				if (trackTitleView == null) {
					setTrackTitle(audioService.getNowPlayingText());
				}

				// Update the current time display.
				int position = audioService.getCurrentPosition();
				// -1 from getCurrentPosition means no position is known, and it is shown as 0:00.
				if (position != -1) {
					String timeText = TimeFormatter.formatDuration(position);
					setTimeText(timeText);
				} else {
					setTimeText("0:00");
				}

				if (audioService.isPlaying()) {
					// Schedule the runnable to keep updating the position display.
					if (currentTimeView != null) {
						// Schedules the next update one second later while playing. It is posted
						// on currentTimeView, which setTimeText has just looked up.
						currentTimeView.postDelayed(positionUpdater, PROGRESS_UPDATE_MILLISECONDS);
					}
				}
			} else {
				setTimeText("0:00");
			}
			// Show play or pause depending on whether the service is playing.
			updatePlaybackButtons(audioService.isPlaying());
		}
	}

	// Asks the playlist manager to save the playlist.
	final void savePlaylist() {
		// The manager stores the playlist under PLAYLIST_NAME and replies PLAYLIST_SAVED, which
		// the receiver ignores.
		Intent intent = new Intent("com.mivorio.dev245803.app289620.Radio40166.PlaylistManager.action.SAVE", null,
				this, Radio40166_PlaylistManager.class);
		intent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.FILENAME", PLAYLIST_NAME);
		intent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.PLAYLIST", playlist);
		startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed() {
		// The hooks run before super, so before the activity finishes.
		ActivityTracker.onBackPressed(this);
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		if (v != null) {
			int id = v.getId();
			if (id == R.id.play) {
				if (audioService != null) {
					// Set the playlist before starting the track.
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();
	
					// Start playing the current track of the playlist.
					Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
					// Plays the playlist's current index, or index 0 when there is no playlist.
					intent.putExtra("com.mivorio.dev245803.app289620.extra.TRACK_INDEX",
							playlist != null ? playlist.getCurrentTrackIndex() : 0);
					intent.putExtra("com.mivorio.dev245803.app289620.extra.PLAYER_TYPE", 3);
					startService(intent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
				}
			} else if (id == R.id.prev) {
				// If this playlist is attached to the service, the service changes track.
				// Otherwise only the local index moves, and the adapter redraws the highlighted
				// row.
				if (isPlaylistPlaying()) {
					// This playlist is playing so go to the previous track.
					startService(new Intent(audioService.getPreviousAction(), null, this, audioService.getClass()));
				} else {
					// The playlist is not playing, so just move back in the playlist.
					if (playlist != null) {
						playlist.moveToPrevious();
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.next) {
				if (isPlaylistPlaying()) {
					// This playlist is playing so go to the next track.
					startService(new Intent(audioService.getNextAction(), null, this, audioService.getClass()));
				} else {
					// The playlist is not playing, so just advance the playlist.
					if (playlist != null) {
						playlist.moveToNext(AdvanceMode.MANUAL);
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					} else {
						Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
					}
				}
			} else if (id == R.id.indicator_shuffle_box) {
				if (getPlaylistMode() == PlaylistMode.SEQUENTIAL) {
					applyPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					applyPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				RepeatMode repeatMode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;
				switch (repeatMode) {
				case OFF:
					applyRepeatMode(RepeatMode.ONE_TRACK, "Repeating current song.");
					break;
				case ONE_TRACK:
					applyRepeatMode(RepeatMode.ALL_TRACKS, "Repeating all songs.");
					break;
				case ALL_TRACKS:
					applyRepeatMode(RepeatMode.OFF, "Repeat is off.");
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item) {
		boolean handled;

		// The item id is the adapter position given in onCreateContextMenu. Ids of -1 go to super.
		// Adding playlistOffset maps the position to a playlist index.
		int position = item.getItemId();
		if (position != -1) {
			position += playlistOffset;
			switch (item.getGroupId()) {
			case MENU_GROUP_SET_AS_RINGTONE:
				// The enabled flags are checked again, so an item does nothing once its feature is
				// off.
				if (ringtoneEnabled) {
					setAsSound(position, RingtoneManager.TYPE_RINGTONE);
				}
				break;
			case MENU_GROUP_SET_AS_NOTIFICATION:
				if (notificationEnabled) {
					setAsSound(position, RingtoneManager.TYPE_NOTIFICATION);
				}
				break;
			case MENU_GROUP_SET_AS_ALARM:
				if (alarmEnabled) {
					setAsSound(position, RingtoneManager.TYPE_ALARM);
				}
				break;
			case MENU_GROUP_SHARE:
				if (shareEnabled) {
					Intent intent = null;
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(position);
						if (audioItem != null) {
							String trackDescription = buildTrackDescription(audioItem);

							// Use default text if one couldn't be built.
							if (trackDescription.length() == 0) {
								String title = AppUtils.getActivityTitle(this, this.themeIndex);
								String listeningTo = getString(R.string.listening_to);
								trackDescription = listeningTo + " " + title;
							}

							intent = new Intent(Intent.ACTION_SEND);
							intent.setType("text/plain");
							intent.putExtra(Intent.EXTRA_TEXT, trackDescription);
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
			case MENU_GROUP_SHOW_TRACK_INFO:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						audioItem.getTrackType().isLiveStream();
						// onPrepareDialog reads trackInfoItem to start the fetch, so it must be
						// set before showDialog.
						trackInfoItem = audioItem;
						showDialog(DIALOG_GETTING_TRACK_INFO_ID);
					}
				}
				break;
			case MENU_GROUP_DOWNLOAD_AND_PLAY:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isCacheable()) {
						if (!audioItem.getTrackType().isLiveStream()) {
							// Uses the bound cache service when connected, otherwise a DOWNLOAD
							// intent. The two download items differ only in the last argument and
							// the AUTOPLAY extra.
							if (cacheService != null) {
								cacheService.downloadFile(audioItem.getUri(), false, true);
							} else {
								Intent newIntent = new Intent("com.mivorio.dev245803.app289620.AudioCache.action.DOWNLOAD",
										null, this, AudioCacheService.class);
								newIntent.putExtra("com.mivorio.dev245803.app289620.extra.FROM_URI", audioItem.getUri());
								newIntent.putExtra("com.mivorio.dev245803.app289620.extra.AUTOPLAY", true);
								startService(newIntent);
							}
						}
					}
				}
				break;
			case MENU_GROUP_DOWNLOAD:
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null && audioItem.isCacheable()) {
						if (!audioItem.getTrackType().isLiveStream()) {
							if (cacheService != null) {
								cacheService.downloadFile(audioItem.getUri(), false, false);
							} else {
								Intent newIntent = new Intent("com.mivorio.dev245803.app289620.AudioCache.action.DOWNLOAD",
										null, this, AudioCacheService.class);
								newIntent.putExtra("com.mivorio.dev245803.app289620.extra.FROM_URI", audioItem.getUri());
								newIntent.putExtra("com.mivorio.dev245803.app289620.extra.AUTOPLAY", false);
								startService(newIntent);
							}
						}
					}
				}
				break;
			case MENU_GROUP_EVICT_TRACK:
				// Remove a track from the cache.
				if (playlist != null && cacheService != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						cacheService.cancelDownload(audioItem.getUri());
					}
				}
				break;
			case MENU_GROUP_PLAY_THIS_TRACK:
				// Start playing this track.
				playTrack(position);
				break;
			case MENU_GROUP_AUTOPLAY_FROM_THIS_TRACK:
				// Start playing from this track.
				playTrack(position);
				break;
			case MENU_GROUP_PAUSE_PLAYING_TRACK:
				// Only acts when the affected track is currently playing.
				if (audioService != null && playlist != null) {
					// Acts only on the current index of a playlist compatible with the service's.
					if (playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						// This is the currently playing track, so pause it.
						audioService.refreshPlaylist();
						audioService.setRestoring(false);
						startService(new Intent(audioService.getPauseAction(), null, this, audioService.getClass()));
					}
				}
				break;
			case MENU_GROUP_STOP_PLAYING_TRACK:
				// Only acts when the affected track is currently playing.
				if (audioService != null && playlist != null) {
					if (playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(position)) {
						// This is the currently playing track, so stop playing it.
						audioService.refreshPlaylist();
						audioService.setRestoring(false);
						startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
					}
				}
				break;
			case MENU_GROUP_JUMP_PLAYING_TRACK_TO_START:
				// A playing track seeks to its start. Whether playing or not, the track's bookmark
				// is set to 0 so the next play does not resume mid-track.
				boolean update = false;
				if (audioService != null && playlist != null) {
					Playlist servicePlaylist = audioService.getPlaylist();
					if (playlist.isSameList(servicePlaylist) && playlist.isCurrentIndex(position)) {
						// This is the currently playing track so just jump back to the start.
						audioService.refreshPlaylist();
						audioService.setRestoring(false);
						audioService.seekToStart();
						if (cacheService != null) {
							// Reset the position bookmark so it won't be resumed the next time it is played.
							cacheService.putBookmark(playlist.getItemKey(position), 0);
						}
						update = true;
					} else if (cacheService != null) {
						// Reset the position bookmark so it won't be resumed the next time it is played.
						cacheService.putBookmark(playlist.getItemKey(position), 0);
						update = true;
					}
					if (update) {
						// Update list selection.
						BaseAdapter adapter = (BaseAdapter) getListAdapter();
						if (adapter != null) {
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			case MENU_GROUP_DELETE_FROM_CACHE:
				// Delete a track from the cache.
				if (playlist != null) {
					AudioItem audioItem = playlist.getItem(position);
					if (audioItem != null) {
						if (cacheService != null) {
							cacheService.deleteCachedFile(audioItem.getUri());
						} else {
							Intent newIntent = new Intent("com.mivorio.dev245803.app289620.AudioCache.action.DELETE",
									null, this, AudioCacheService.class);
							newIntent.putExtra("com.mivorio.dev245803.app289620.extra.FROM_URI", audioItem.getUri());
							startService(newIntent);
						}
					}
				}
				break;
			// Groups not listed here are handled by super, and its result is returned.
			default:
				return super.onContextItemSelected(item);
			}
			handled = true;
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.audio_list);

		// Inflate the radio controls into the stub.
		ViewStub stub = (ViewStub) findViewById(R.id.music_controls);
		if (stub != null) {
			// NO_ID leaves the inflated layout with its own id. The stub is hidden if inflation
			// returns nothing.
			stub.setLayoutResource(R.layout.radio_controls);
			stub.setInflatedId(View.NO_ID);
			View rootView = stub.inflate();
			if (rootView == null) {
				stub.setVisibility(View.GONE);
			}
		}
		
		// Only play, pause and stop get this activity as their click listener here.
		if (playButton == null) {
			playButton = (ImageButton) findViewById(R.id.play);
		}
		if (playButton != null) {
			playButton.setOnClickListener(this);
		}
		if (pauseButton == null) {
			pauseButton = (ImageButton) findViewById(R.id.pause);
		}
		if (pauseButton != null) {
			pauseButton.setOnClickListener(this);
		}
		if (stopButton == null) {
			stopButton = (ImageButton) findViewById(R.id.stop);
		}
		if (stopButton != null) {
			stopButton.setOnClickListener(this);
		}

		if (themeIndex == -1) {
			themeIndex = AppUtils.getDefaultThemeIndex(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			AppUtils.configureActionBar(actionBar, false);
			AppUtils.applyActionBarStyle(actionBar, themeIndex);
		}

		ListView listView = getListView();
		// Enables the long-press menu built in onCreateContextMenu.
		registerForContextMenu(listView);

		backgroundImage = (ImageView) findViewById(R.id.background_image);
		if (backgroundImage != null) {
			backgroundImage.setImageResource(R.drawable.radio40166_background_image);
		}
		
		View frosting = findViewById(R.id.background_frosting);
		if (frosting != null) {
			frosting.setBackgroundColor(COVER_FROSTING);
		}
		
		// Whether track info is shown or being fetched, in which case the playlist is reloaded at once.
		boolean trackInfoPending = false;
		if (savedInstanceState != null) {
			// Restore track info state.
			showingTrackInfo = savedInstanceState.getBoolean(TRACK_INFO_SHOWING);
			trackInfoItem = (AudioItem) savedInstanceState.getParcelable(TRACK_INFO_GETTING);
			trackInfoPending = trackInfoItem != null || showingTrackInfo;
			trackInfoTitle = savedInstanceState.getString(TRACK_INFO_TITLE);
			trackInfoAlbum = savedInstanceState.getString(TRACK_INFO_ALBUM);
			trackInfoArtist = savedInstanceState.getString(TRACK_INFO_ARTIST);
			trackInfoYear = savedInstanceState.getString(TRACK_INFO_YEAR);
			trackInfoShoutcast = savedInstanceState.getString(TRACK_INFO_SHOUTCAST);
			trackInfoDescription = savedInstanceState.getString(TRACK_INFO_DESCRIPTION);
			trackInfoScrollY = savedInstanceState.getInt(TRACK_INFO_SCROLL_Y, 0);

			statusText = savedInstanceState.getString(STATUS_TEXT);
			// A null status keeps the layout's default title text.
			if (statusText != null) {
				setTrackTitle(statusText);
			}
			refreshInProgress = savedInstanceState.getBoolean(REFRESH_IN_PROGRESS);
			refreshActionPending = savedInstanceState.getBoolean(REFRESH_ACTION_PENDING);

			// Restore whether the playlist is expandable.
			playlistExpandable = savedInstanceState.getBoolean(PLAYLIST_EXPANDABLE);
		}

		// While the manager is running, its result arrives by broadcast, so no second load or
		// build starts.
		if (!Radio40166_PlaylistManager.isLoadingOrExpanding(this)) {
			// If there is only one playlist and it doesn't need to be expanded then use it. Otherwise, start the
			// loader to open or expand the playlist and use that.
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio40166_track_types,
					R.array.Radio40166_track_files);
			if (playlistExpandable) {
				// Try to load a saved playlist. The age parameter is set to zero to force a reload if track info
				// is shown or being fetched, otherwise 24 hours.
				refreshActionPending = true;
				// Example: if the track info dialog was open before rotation, maxAge is 0 and the
				// saved file is reloaded at once.
				loadPlaylist(!showingTrackInfo && !trackInfoPending ? PLAYLIST_MAX_AGE_MILLISECONDS : 0L);
			} else {
				// There is only a single playlist that doesn't need to be expanded, so create it now to use.
				playlist = new PlaylistBuilder(this).setId(PLAYLIST_ID)
						.fromResources(this, R.array.Radio40166_track_files, R.array.Radio40166_track_titles,
								R.array.Radio40166_track_descriptions, R.array.Radio40166_track_types)
						.setType(PlaylistType.AUTOMATIC).setPlaylistMode(getPlaylistMode())
						.setRepeatMode(RepeatMode.OFF).setOwnerClass(getClass().getName()).build();
				refreshListAdapter(listView);
			}
		} else {
			// On a fresh start the expandability is computed again. After a restore, the saved
			// flags are kept.
			if (savedInstanceState == null) {
				refreshActionPending = playlistExpandable = Playlist.isExpandable(this,
						R.array.Radio40166_track_types, R.array.Radio40166_track_files);
			}

			// Show refresh progress if the playlist expander service is already running.
			if (Radio40166_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		// The volume keys control the music stream while this screen is in front.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);
		ActivityStartup.init(this);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		// Add the track info, Set as ringtone and share items to the context menu.
		int position = info.position + playlistOffset;
		if (playlist != null && playlist.isValidIndex(position)) {
			AudioItem audioItem = playlist.getItem(position);
			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());
				menu.add(MENU_GROUP_SHOW_TRACK_INFO, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}
			if (ringtoneEnabled) {
				menu.add(MENU_GROUP_SET_AS_RINGTONE, info.position, 0, R.string.audio_context_menu_ringtone);
			}
			if (notificationEnabled) {
				menu.add(MENU_GROUP_SET_AS_NOTIFICATION, info.position, 0,
						R.string.audio_context_menu_notification_sound);
			}
			if (alarmEnabled) {
				menu.add(MENU_GROUP_SET_AS_ALARM, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}
			if (shareEnabled) {
				menu.add(MENU_GROUP_SHARE, info.position, 0, R.string.audio_context_menu_share);
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int dialogId) {
		Dialog dialog = null;
		switch (dialogId) {
		case DIALOG_ABOUT_ID:
			dialog = AboutDialog.create(this);
			break;
		case DIALOG_TRACK_INFO_ID:
			LayoutInflater inflater = LayoutInflater.from(this);
			// The inflated view is kept so onPrepareDialog can fill it and onSaveInstanceState can
			// read its scroll position.
			trackInfoView = inflater.inflate(R.layout.audio_track_info, null);
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(R.string.ok, new DialogClickListener(this))
					.setOnCancelListener(new DialogCancelListener(this))
					.create();
			break;
		case DIALOG_GETTING_TRACK_INFO_ID:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage(getString(R.string.getting_track_info));
			progressDialog.setIndeterminate(true);
			progressDialog.setOnCancelListener(new CancelTaskDialogListener(this));
			break;
		default:
			dialog = super.onCreateDialog(dialogId);
			break;
		}
		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getSupportMenuInflater();

		// Inflate the share menu, remove the share item if not available, and update it with the share intent.
		inflater.inflate(R.menu.radio_list_options_menu, menu);
		// The share item is removed unless shareAvailable is set.
		if (shareAvailable) {
			MenuItem shareItem = menu.findItem(R.id.share);
			if (shareItem != null) {
				ShareActionProvider shareActionProvider = (ShareActionProvider) shareItem.getActionProvider();
				shareActionProvider.setShareHistoryFileName(SHARE_HISTORY_FILE_NAME);
				shareActionProvider.setShareIntent(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		// Update the refresh menu item and optionally start the progress animation.
		if (refreshActionPending) {
			refreshItem = menu.findItem(R.id.refresh);
			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshItem = null;
			menu.removeItem(R.id.refresh);
		}

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	protected void onDestroy() {
		// The hooks run before super.onDestroy.
		ActivityTracker.onDestroy(this);

		super.onDestroy();

		// Cancels a pending track-info fetch so its result does not reach a destroyed activity.
		if (trackInfoTask != null) {
			trackInfoTask.cancel(true);
			trackInfoTask = null;
		}

		trackInfoItem = null;
		this.audioService = null;

		// Drops the background drawables held by the image view.
		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Positions that map below zero are ignored.
		int trackPosition = position + playlistOffset;
		if (trackPosition >= 0) {
			playTrack(trackPosition);
		}
		super.onListItemClick(l, v, position, id);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = false;

		int id = item.getItemId();

		if (id == R.id.stop) {
			if (audioService != null) {
				startService(new Intent(audioService.getStopAction(), null, this, audioService.getClass()));
			}
			handled = true;
		} else if (id == R.id.refresh) {
			// Saves the scroll position first, so refreshListAdapter restores it when the expanded
			// playlist arrives.
			savePlaylistState();
			expandPlaylist();
			handled = true;
		} else if (id == R.id.share) {
			startActivity(buildShareIntent());
			handled = true;
		} else if (id == R.id.shuffle_mode_on) {
			applyPlaylistMode(PlaylistMode.SHUFFLE, null);
		} else if (id == R.id.shuffle_mode_off) {
			applyPlaylistMode(PlaylistMode.SEQUENTIAL, null);
		} else if (id == R.id.repeat_mode_off) {
			if (playlist != null) {
				applyRepeatMode(RepeatMode.OFF, null);
				handled = true;
			}
		} else if (id == R.id.repeat_mode_single) {
			if (playlist != null) {
				applyRepeatMode(RepeatMode.ONE_TRACK, null);
				handled = true;
			}
		} else if (id == R.id.repeat_mode_all) {
			if (playlist != null) {
				applyRepeatMode(RepeatMode.ALL_TRACKS, null);
				handled = true;
			}
		} else if (id == R.id.goto_current_track) {
			Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
			handled = true;
		}

		// Short-circuits: AppUtils and super are asked only if no branch here handled the item.
		return handled || AppUtils.handleCommonMenuOption(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		ActivityTracker.beforePause();
		ActivityTracker.onPause(this);

		super.onPause();

		// The list position is saved on every pause, after super.onPause.
		savePlaylistState();
		configChanging = false;
	}

	@Override
	protected void onPrepareDialog(int dialogId, Dialog dialog) {
		super.onPrepareDialog(dialogId, dialog);

		if (dialogId == DIALOG_TRACK_INFO_ID) {
			// Each section is filled only while showingTrackInfo is set. A field that is null or
			// empty hides its heading, line and text.
			if (showingTrackInfo) {
				if (trackInfoView != null) {
					TextView titleText = (TextView) trackInfoView.findViewById(R.id.title_text);
					if (titleText != null) {
						// Show a placeholder when there is no title.
						if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
							titleText.setText(trackInfoTitle);
						} else {
							titleText.setText(getString(R.string.no_title));
						}
					}

					View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
					View artistLine = trackInfoView.findViewById(R.id.artist_line);
					TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
					if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.VISIBLE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.VISIBLE);
						}
						if (artistText != null) {
							artistText.setText(trackInfoArtist);
							artistText.setVisibility(View.VISIBLE);
						}
					} else {
						if (artistHeading != null) {
							artistHeading.setVisibility(View.GONE);
						}
						if (artistLine != null) {
							artistLine.setVisibility(View.GONE);
						}
						if (artistText != null) {
							artistText.setVisibility(View.GONE);
						}
					}

					View albumHeading = trackInfoView.findViewById(R.id.album_heading);
					View albumLine = trackInfoView.findViewById(R.id.album_line);
					TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
					if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.VISIBLE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.VISIBLE);
						}
						if (albumText != null) {
							albumText.setText(trackInfoAlbum);
							albumText.setVisibility(View.VISIBLE);
						}
					} else {
						if (albumHeading != null) {
							albumHeading.setVisibility(View.GONE);
						}
						if (albumLine != null) {
							albumLine.setVisibility(View.GONE);
						}
						if (albumText != null) {
							albumText.setVisibility(View.GONE);
						}
					}

					View yearHeading = trackInfoView.findViewById(R.id.year_heading);
					View yearLine = trackInfoView.findViewById(R.id.year_line);
					TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
					if (trackInfoYear != null && trackInfoYear.length() > 0) {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.VISIBLE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.VISIBLE);
						}
						if (yearText != null) {
							yearText.setText(trackInfoYear);
							yearText.setVisibility(View.VISIBLE);
						}
					} else {
						if (yearHeading != null) {
							yearHeading.setVisibility(View.GONE);
						}
						if (yearLine != null) {
							yearLine.setVisibility(View.GONE);
						}
						if (yearText != null) {
							yearText.setVisibility(View.GONE);
						}
					}

					View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
					View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
					TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
					if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.VISIBLE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.VISIBLE);
						}
						if (shoutcastText != null) {
							shoutcastText.setText(trackInfoShoutcast);
							shoutcastText.setVisibility(View.VISIBLE);
						}
					} else {
						if (shoutcastHeading != null) {
							shoutcastHeading.setVisibility(View.GONE);
						}
						if (shoutcastLine != null) {
							shoutcastLine.setVisibility(View.GONE);
						}
						if (shoutcastText != null) {
							shoutcastText.setVisibility(View.GONE);
						}
					}

					View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
					View descriptionLine = trackInfoView.findViewById(R.id.description_line);
					TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
					if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.VISIBLE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.VISIBLE);
						}
						if (descriptionText != null) {
							descriptionText.setText(trackInfoDescription);
							descriptionText.setVisibility(View.VISIBLE);

							ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
							if (scrollView != null) {
								// Posted so the scroll runs after the dialog has been laid out.
								scrollView.post(new ScrollToPositionRunnable(this, scrollView));
							}
						}
					} else {
						if (descriptionHeading != null) {
							descriptionHeading.setVisibility(View.GONE);
						}
						if (descriptionLine != null) {
							descriptionLine.setVisibility(View.GONE);
						}
						if (descriptionText != null) {
							descriptionText.setVisibility(View.GONE);
						}
					}
				}
			}
		} else if (dialogId == DIALOG_GETTING_TRACK_INFO_ID) {
			AudioItem audioItem = trackInfoItem;
			if (audioItem != null) {
				// Live streams use StreamInfoTask. Assets have their metadata read from a file
				// descriptor. Other URIs use RemoteMetadataExtractTask. The task is kept so onDestroy can
				// cancel it.
				if (audioItem.getTrackType().isLiveStream()) {
					// Get the live stream track info.
					trackInfoItem = audioItem;
					Radio40166StreamInfoHandler trackInfoHandler = new Radio40166StreamInfoHandler(this, audioItem);
					StreamInfoTask streamInfoTask = new StreamInfoTask(trackInfoHandler);
					trackInfoTask = streamInfoTask;
					streamInfoTask.execute(audioItem.getUri());
				} else {
					trackInfoItem = audioItem;
					Radio40166TrackInfoHandler trackInfoHandler = new Radio40166TrackInfoHandler(this, audioItem);
					if (audioItem.isAsset()) {
						MetadataExtractTask metadataTask = new MetadataExtractTask(trackInfoHandler);
						trackInfoTask = metadataTask;
						// The asset is in the playlist folder, or in the root assets folder if there is none.
						try {
							String filename = audioItem.getUri();
							String playlistFolder = playlist != null ? playlist.getFolder() : "";
							// Example: folder "music" and URI "a.mp3" open "music/a.mp3". A null
							// or empty folder opens the root assets path.
							if (playlistFolder != null && !"".equals(playlistFolder)) {
								// Prepend the playlist folder to the item name.
								filename = playlistFolder + "/" + filename;
							}
							metadataTask.execute(getAssets().openFd(filename));
						} catch (IOException e) {
							e.printStackTrace();
							trackInfoTask = null;
							trackInfoItem = null;
							if (handler != null) {
								handler.post(new TrackInfoDialogRunnable(this, audioItem));
							}
						}
					} else {
						RemoteMetadataExtractTask remoteInfoTask = new RemoteMetadataExtractTask(trackInfoHandler);
						trackInfoTask = remoteInfoTask;
						remoteInfoTask.execute(audioItem.getUri());
					}
				}
			} else {
				// With no item to look up, an error runnable is posted.
				if (handler != null) {
					handler.post(new TrackInfoErrorRunnable(this));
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
		
		// Only expandable playlists are reloaded. An expanded playlist is expanded again, and a
		// saved one is reloaded with the 24-hour limit.
		if (playlistExpandable) {
			ActivityTracker.onRestart();
			PlaylistStatus status = Radio40166_PlaylistManager.getStatus(this);
			if (status == PlaylistStatus.EXPANDED) {
				// The playlist was expanded, so expand it again.
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				// The playlist was saved so load it. The age parameter is set to 24 hours.
				loadPlaylist(PLAYLIST_MAX_AGE_MILLISECONDS);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Kept until onResume applies it to the list view.
		listState = savedInstanceState.getParcelable("listState");
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (listState != null) {
			ListView listView = getListView();
			listView.onRestoreInstanceState(listState);
			listState = null;
		}

		ActivityTracker.onResume(this);
	}

	@Override
	public Object onRetainNonConfigurationInstance() {
		// Marks that the activity is being recreated for a configuration change. onPause clears
		// the mark again.
		configChanging = true;
		return super.onRetainNonConfigurationInstance();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Saves the list scroll state plus every track-info field that onCreate restores.
		listState = getListView().onSaveInstanceState();
		outState.putParcelable("listState", listState);
		if (trackInfoItem != null) {
			// Save the item so onPrepareDialog can start the appropriate task to get its info.
			outState.putParcelable(TRACK_INFO_GETTING, trackInfoItem);
		}
		outState.putBoolean(TRACK_INFO_SHOWING, showingTrackInfo);
		if (showingTrackInfo) {
			if (trackInfoView != null) {
				View scrollView = trackInfoView.findViewById(R.id.scrollview);
				if (scrollView != null) {
					// The scroll offset is read only while the dialog shows. Otherwise no offset
					// is saved and onCreate defaults it to 0.
					trackInfoScrollY = scrollView.getScrollY();
					outState.putInt(TRACK_INFO_SCROLL_Y, trackInfoScrollY);
				}
			}
		}
		outState.putString(TRACK_INFO_TITLE, trackInfoTitle);
		outState.putString(TRACK_INFO_ALBUM, trackInfoAlbum);
		outState.putString(TRACK_INFO_ARTIST, trackInfoArtist);
		outState.putString(TRACK_INFO_YEAR, trackInfoYear);
		outState.putString(TRACK_INFO_SHOUTCAST, trackInfoShoutcast);
		outState.putString(TRACK_INFO_DESCRIPTION, trackInfoDescription);
		outState.putBoolean(REFRESH_IN_PROGRESS, refreshInProgress);
		outState.putBoolean(REFRESH_ACTION_PENDING, refreshActionPending);
		outState.putBoolean(PLAYLIST_EXPANDABLE, playlistExpandable);
		outState.putString(STATUS_TEXT, statusText);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		ActivityTracker.onStart(this);
		// Update actionbar theme in case it was changed since preferences were opened.
		AppUtils.applyActionBarStyle(getSupportActionBar(), themeIndex);
		
		// Get the player type preference.
		playerType = PodcastPreferences.getPlayerType(this);
		
		// Binds at most once per start. onStop resets both flags, so the next onStart binds again.
		if (!serviceBound && !bindRequested) {
			// Bind to the audio service.
			bindRequested = true;
			Intent bindIntent = new Intent("com.mivorio.dev245803.app289620.audio.action.START", null, this,
					AudioService.class);
			bindIntent.putExtra("com.mivorio.dev245803.app289620.extra.PLAYER_TYPE", 3);
			bindService(bindIntent, audioConnection, Context.BIND_AUTO_CREATE);
		}

		// Each receiver is registered only if it is null. onStop unregisters and nulls all three,
		// so every start and stop pair registers each once.
		if (audioReceiver == null) {
			final IntentFilter audioReceiverFilter = new IntentFilter(
					"com.mivorio.dev245803.app289620.broadcast.STATE_CHANGED");
			audioReceiverFilter.addAction("com.mivorio.dev245803.app289620.broadcast.NOW_PLAYING_TEXT_CHANGED");
			audioReceiverFilter.addAction("com.mivorio.dev245803.app289620.broadcast.POSITION_CHANGED");
			audioReceiverFilter.addAction("com.mivorio.dev245803.app289620.broadcast.TRACK_CHANGED");
			audioReceiverFilter.addAction("com.mivorio.dev245803.app289620.broadcast.ERROR");
			audioReceiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
			audioReceiver = new Radio40166AudioServiceReceiver(this);
			if (audioReceiver != null) {
				registerReceiver(audioReceiver, audioReceiverFilter);
			}
		}

		if (ringtoneReceiver == null) {
			IntentFilter ringtoneReceiverFilter = new IntentFilter(
					"com.mivorio.dev245803.app289620.SetRingtoneService.RINGTONE_SET");
			ringtoneReceiverFilter.addAction("com.mivorio.dev245803.app289620.SetRingtoneService.ERROR");
			ringtoneReceiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
			ringtoneReceiver = new Radio40166SetRingtoneReceiver(this);
			if (ringtoneReceiver != null) {
				registerReceiver(ringtoneReceiver, ringtoneReceiverFilter);
			}
		}

		if (playlistReceiver == null) {
			IntentFilter playlistReceiverFilter = new IntentFilter(
					"com.mivorio.dev245803.app289620.Radio40166.PlaylistManager.broadcast.PLAYLIST_LOADED");
			playlistReceiverFilter.addAction(
					"com.mivorio.dev245803.app289620.Radio40166.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			playlistReceiverFilter.addAction(
					"com.mivorio.dev245803.app289620.Radio40166.PlaylistManager.broadcast.PLAYLIST_SAVED");
			playlistReceiverFilter.addAction(
					"com.mivorio.dev245803.app289620.Radio40166.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			playlistReceiverFilter.addAction(
					"com.mivorio.dev245803.app289620.Radio40166.PlaylistManager.broadcast.ERROR");
			playlistReceiverFilter.addCategory(Intent.CATEGORY_DEFAULT);
			playlistReceiver = new Radio40166PlaylistManagerReceiver(this);
			if (playlistReceiver != null) {
				registerReceiver(playlistReceiver, playlistReceiverFilter);
			}
		}

		// Refreshes the UI for playback changes that happened while the activity was stopped.
		updateNowPlaying();
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Save the expandable playlist unless the playlist manager is already saving it.
		if (playlistExpandable && !Radio40166_PlaylistManager.isSavingOrExpanding(this)) {
			savePlaylist();
		}

		if (playlistTask != null) {
			playlistTask.cancel(true);
			playlistTask = null;
		}

		// Allow the audio service to be garbage collected if it's stopped.
		if (serviceBound) {
			// Unbinding here pairs with the bind in onStart or playTrack.
			unbindService(audioConnection);
			serviceBound = false;
			bindRequested = false;
		}

		if (audioReceiver != null) {
			unregisterReceiver(audioReceiver);
			audioReceiver = null;
		}
		if (ringtoneReceiver != null) {
			unregisterReceiver(ringtoneReceiver);
			ringtoneReceiver = null;
		}
		if (playlistReceiver != null) {
			unregisterReceiver(playlistReceiver);
			playlistReceiver = null;
		}

		// Views will be looked up again when needed.
		trackTitleView = null;
		seekBar = null;

		// This also clears refreshInProgress, so a refresh animation is not restored after a stop.
		hideRefreshProgress();

		ActivityTracker.onStop();
	}

	@Override
	protected void onUserLeaveHint() {
	}
}
