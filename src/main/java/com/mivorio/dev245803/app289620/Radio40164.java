/*
 * Shows a radio playlist in a list with play, pause and stop controls that drive a bound
 * AudioService through intents. When the track arrays are expandable, the playlist comes from the
 * Radio40164_PlaylistManager service through load, expand and save intents, and
 * Radio40164PlaylistManagerReceiver installs each result by writing the playlist field and calling
 * setPlaylist and updateListAdapter. Otherwise onCreate builds the playlist straight from the
 * resource arrays. onStart binds the service and registers three receivers, and onStop unbinds,
 * unregisters and saves an expandable playlist. Shuffle and repeat changes go to both the
 * activity's playlist and the service's playlist, and are persisted in a shared-preferences file.
 */
package com.mivorio.dev245803.app289620;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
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

public class Radio40164 extends SherlockListActivity implements View.OnClickListener
{
	/**
	 * Last title given to setTrackTitle; saved as "StatusText" and shown again by onCreate after
	 * recreation, even when the title view did not exist yet.
	 */
	String statusText;

	/**
	 * Playlist shown in the list; with an expandable playlist it stays null until the manager's
	 * load or expand broadcast delivers one.
	 */
	Playlist playlist	= null;

	CacheStore                playlistLoadTask;

	/**
	 * Registered in onStart only while null, and unregistered and nulled in onStop, so null means
	 * not registered.
	 */
	private Radio40164PlaylistManagerReceiver playlistManagerReceiver;

	/**
	 * Set only in onCreateOptionsMenu when needRefreshAction is true; null whenever the refresh
	 * item was removed or the menu has not been created yet.
	 */
	private MenuItem    refreshMenuItem        = null;
	/**
	 * Pending-progress flag: true means the refresh spinner must be shown once refreshMenuItem
	 * exists; saved as "StartProgressWhenActionReady" so a recreated activity still shows it.
	 */
	private boolean     refreshInProgress      = false;
	/**
	 * Keeps the refresh item in the options menu; set for expandable playlists and saved across
	 * recreation.
	 */
	private boolean     needRefreshAction      = false;
	/**
	 * Whether the track arrays are expandable; decides whether the playlist goes through the
	 * manager service and whether onRestart and onStop load or save it.
	 */
	private boolean     playlistExpandable     = false;

	/**
	 * Cancelled and cleared in onStop.
	 */
	private Radio40164CacheSyncTask cacheSyncTask = null;

	/**
	 * List scroll state taken in onSaveInstanceState, read back in onRestoreInstanceState and
	 * applied once in onResume, then cleared.
	 */
	private Parcelable  savedListState		= null;
	/**
	 * Added to list row positions and context-menu item ids to turn them into playlist indexes.
	 */
	private int 		listOffset			= 0;

	/* Ids for dialogs. */
	private static final int DIALOG_ABOUT_ID		= 0;
	/**
	 * The track-info dialog is removed and rebuilt by prepareTrackInfoView; the get-info dialog is
	 * a progress dialog whose onPrepareDialog starts the lookup.
	 */
	static final int DIALOG_TRACK_INFO_ID	= 2;
	static final int DIALOG_GET_INFO_ID		= 3;

	private ServiceConnection audioServiceConnection;
	AudioService audioService;
	/**
	 * serviceBound and serviceBindRequested keep onStart from binding twice while a connection is
	 * pending; onStop clears both, but only when serviceBound is true.
	 */
	boolean serviceBound					= false;
	private boolean serviceBindRequested 	= false;
	boolean cacheServiceBound;

	/**
	 * Started by resumePlayback and by the playlist receiver when the service is paused on this
	 * playlist.
	 */
	RepeatingTask timeBlinker;

	/**
	 * Running metadata or stream-info lookup; cancelled in onDestroy and cleared by
	 * resetTrackInfo.
	 */
	CancellableTask trackInfoLoadTask;

	/**
	 * True while the track-info dialog is up; saved across recreation, and with trackInfoView it
	 * decides whether onPrepareDialog fills the dialog.
	 */
	boolean showingTrackInfo;
	private View trackInfoView;
	/**
	 * Vertical scroll of the track-info text, taken from the dialog in onSaveInstanceState and
	 * reset to 0 for new info.
	 */
	int trackInfoScrollY;

	/**
	 * Feature flags: the first four decide which context-menu entries (groups 1 to 4) are added
	 * and acted on, and shareActionEnabled decides whether the share menu item keeps its action
	 * provider.
	 */
	private boolean ringtoneEnabled			= false;
	private boolean notificationEnabled		= false;
	private boolean alarmEnabled			= false;
	private boolean shareEnabled			= true;
	private boolean shareActionEnabled		= false;

	boolean blinkVisible						= false;

	/**
	 * Fields shown by onPrepareDialog in the track-info dialog; an empty or null value hides that
	 * field's heading, line and text.
	 */
	String trackInfoTitle;
	String trackInfoAlbum;
	String trackInfoArtist;
	String trackInfoYear;
	String trackInfoShoutcast;
	String trackInfoDescription;

	/**
	 * File name the manager service loads, expands into and saves; the same name goes with all
	 * three requests.
	 */
	private static final String PLAYLIST_FILENAME = "Radio40164_playlist.json";
	/**
	 * Keys in SETTINGS_FILE under which the enum names of the playlist and repeat modes are
	 * stored.
	 */
	private static final String PLAYLIST_MODE_KEY = "PLAYLIST_MODE";
	private static final String REPEAT_MODE_KEY = "REPEAT_MODE";

	/**
	 * Joined into the playlist id FILE_PREFIX + RESOURCE_ID, which both onCreate and
	 * expandPlaylist use.
	 */
	private static final String FILE_PREFIX 	= "Radio40164/";
	private static final String SETTINGS_FILE   = "com.mivorio.dev245803.app289620.AudioActivity";
	private static final String RESOURCE_ID 	= "radio_playlist_289620_245803_40164";

	/**
	 * -1 until onCreate replaces it with the default theme index; also used for the fallback share
	 * text.
	 */
	int themeIndex = -1;
	/**
	 * Item whose info is being looked up or was asked for; saved as "GettingTrackInfo" so a lookup
	 * can resume after recreation.
	 */
	AudioItem     trackInfoItem;
	AudioCacheService audioCacheService;

	/**
	 * Refreshed from preferences on every onStart.
	 */
	private PlayerType playerType = PlayerType.STREAM;

	/**
	 * Used to post error and fallback runnables after onPrepareDialog returns, so they do not run
	 * inside dialog preparation.
	 */
	private final Handler handler = new Handler();

	/**
	 * Posted on currentTimeView with a 1000 ms delay by updatePlaybackUi while the service is
	 * playing.
	 */
	Runnable positionUpdater;

	private ImageView backgroundImage;

	/**
	 * seekBar, currentTimeView and trackTitleView are looked up lazily; onStop nulls
	 * trackTitleView and seekBar so the next use looks them up again.
	 */
	SeekBar seekBar;
	TextView currentTimeView;
	private TextView trackTitleView;

	/**
	 * Looked up on first use; updatePlayPauseButtons keeps exactly one of play and pause visible.
	 */
	private ImageButton playButton;
	private ImageButton pauseButton;
	private ImageButton stopButton;

	/**
	 * One toast reused for every message, so a new message replaces the text of the one already
	 * showing instead of queuing behind it.
	 */
	private Toast     statusToast = null;

	/**
	 * Picks the mode from the first source present: the activity's playlist, then the service, and
	 * SEQUENTIAL when neither exists.
	 */
	final PlaylistMode getPlaylistMode()
	{
		PlaylistMode playlistMode = null;

		if (playlistMode == null) {
			if (playlist != null) {
				playlistMode = playlist.getPlaylistMode();
			} else if (audioService != null) {
				playlistMode = audioService.getPlaylistMode();
			} else {
				playlistMode = PlaylistMode.SEQUENTIAL;
			}
		}

		return playlistMode;
	}

	/**
	 * Builds the share text for an item: with a title, the "listening to" string, the title, then
	 * album, artist and year in that order inside parentheses; e.g. title "Song", album "Live",
	 * year "1999", no artist gives "<listening to> Song (Live, 1999)". A shareable URI is appended
	 * after a space, an item without a title falls back to its URI, and a null item or one with
	 * neither gives "".
	 */
	private String buildNowPlayingText(AudioItem audioItem)
	{
		String text = "";

		if (audioItem != null) {
			String listeningTo = getString(R.string.listening_to);

			String s = audioItem.getTitle();

			if (s != null && s.length() > 0) {
				text = listeningTo + " " + s;

				s = audioItem.getAlbum();
				String album = s;
				boolean haveAlbum = (s != null && s.length() > 0);
				s = audioItem.getArtist();
				String artist = s;
				boolean haveArtist = (s != null && s.length() > 0);
				s = audioItem.getYear();
				String year = s;
				boolean haveYear = (s != null && s.length() > 0);

				// The parentheses appear only when at least one of album, artist and year is
				// non-empty; the parts present are joined with ", ".
				if (haveAlbum || haveArtist || haveYear) {
					text = text + " (";

					if (haveAlbum) {
						text = text + album;

						if (haveArtist) {
							text = text + ", " + artist;
						}

						if (haveYear) {
							text = text + ", " + year;
						}
					} else if (haveArtist) {
						text = text + artist;

						if (haveYear) {
							text = text + ", " + year;
						}
					} else if (haveYear) {
						text = text + year;
					}

					text = text + ")";
				}

				if (audioItem.hasShareableUri()) {
					if (text.length() > 0) {
						text = text + " ";
					}

					text = text + audioItem.getUri();
				}
			} else {
				s = audioItem.getUri();

				if (s != null && s.length() > 0) {
					text = listeningTo + " " + audioItem.getUri();
				}
			}
		}

		return text;
	}

	/**
	 * Creates the helper objects up front, each given this activity so they can call back into its
	 * package-visible fields and methods.
	 */
	public Radio40164()
	{
		super();

		positionUpdater = new Radio40164ProgressRunnable(this);

		audioServiceConnection = new Radio40164PlaybackConnection(this);

		cacheServiceConnection = new Radio40164CacheServiceConnection(this);

		timeBlinker = new RepeatingTask(
			new Radio40164BlinkRunnable(this));
	}

	/**
	 * Asks SetRingtoneService to install a track as ringtone, notification or alarm sound. It
	 * checks in order that external storage is mounted, a playlist exists, the index is valid, the
	 * track is not a live stream and, for ringtones only, that telephony is present; each failed
	 * check shows its own toast. The ringtone type must be one that getSoundTypeName knows, since
	 * the toasts call it.
	 */
	private void setItemAsSound(int trackIndex, int ringtoneType)
	{
		boolean externalStorageAvailable = false;

		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			externalStorageAvailable = true;
		}

		if (externalStorageAvailable) {
			if (playlist != null) {
				AudioItem audioItem = null;

				// An invalid index leaves audioItem null, which reaches the "could not get
				// selected item" toast.
				boolean validIndex = playlist.isValidIndex(trackIndex);

				if (validIndex) {
					audioItem = playlist.getItem(trackIndex);
				}

				if (audioItem != null) {
					if (!audioItem.getTrackType().isLiveStream()) {
						TelephonyManager telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

						// Without telephony hardware a ringtone cannot be used.
						boolean telephonyEnabled = telephonyManager == null || telephonyManager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;

						// Only ringtones need telephony; notification and alarm sounds go ahead on
						// a device without it, and a null TelephonyManager counts as telephony
						// present.
						if (!telephonyEnabled && ringtoneType == RingtoneManager.TYPE_RINGTONE) {
							Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
						} else {
							// The item, the playlist folder and the type travel as extras; the
							// outcome comes back as RINGTONE_SET or ERROR broadcasts to
							// setRingtoneReceiver.
							Intent setRingtoneIntent = new Intent(this, SetRingtoneService.class);

							setRingtoneIntent.putExtra("com.mivorio.dev245803.app289620.SetRingtoneService.AUDIO_ITEM", audioItem);
							setRingtoneIntent.putExtra("com.mivorio.dev245803.app289620.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
							setRingtoneIntent.putExtra("com.mivorio.dev245803.app289620.SetRingtoneService.RINGTONE_TYPE", ringtoneType);

							startService(setRingtoneIntent);
						}
					} else {
						Toast.makeText(this, getString(R.string.unable_to_set_live_stream, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
					}
				} else {
					Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage, getSoundTypeName(ringtoneType)), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Asks the manager service to load the saved playlist file, passing a maximum age in
	 * milliseconds; the reply arrives at playlistManagerReceiver as PLAYLIST_LOADED, which
	 * installs it, or PLAYLIST_NOT_LOADED, which triggers expandPlaylist.
	 */
	private void loadPlaylist(long maxAgeInMilliseconds)
	{
		Intent loadIntent = new Intent("com.mivorio.dev245803.app289620.Radio40164.PlaylistManager.action.LOAD", null, this, Radio40164_PlaylistManager.class);

		loadIntent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		loadIntent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMilliseconds);

		startService(loadIntent);
	}

	/**
	 * The first call creates the PlaylistAdapter; later calls swap the playlist into the existing
	 * adapter, so the list keeps one adapter. Either way the scroll position saved by
	 * saveListPosition ("listIndex", "listTop") is then restored, on getListView() rather than on
	 * the argument, which only has to be non-null.
	 */
	void updateListAdapter(ListView listView)
	{
		if (listView != null) {
			Object adapter = getListAdapter();

			if (adapter == null) {
				adapter = new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio40164);

				setListAdapter((PlaylistAdapter)adapter);
			} else {
				PlaylistAdapter playlistAdapter = (PlaylistAdapter)adapter;
				if (playlistAdapter != null) {
					playlistAdapter.setPlaylist(playlist);
				}
			}

			// These are the activity's own preferences, separate from SETTINGS_FILE; missing keys
			// restore to row 0 at offset 0.
			SharedPreferences prefs = Radio40164.this.getPreferences(MODE_PRIVATE);

			if (prefs != null) {
				int index = prefs.getInt("listIndex", 0);
				int top = prefs.getInt("listTop", 0);

				getListView().setSelectionFromTop(index, top);
			}
		}
	}

	/**
	 * Writes the mode to the activity's playlist and to the service's playlist, which can be
	 * different objects, then stores its enum name under PLAYLIST_MODE_KEY. commit writes
	 * synchronously. A null or empty toastText shows no message, which the options menu relies on.
	 */
	private void setPlaylistMode(PlaylistMode playlistMode, String toastText)
	{
		if (playlist != null) {
			playlist.setPlaylistMode(playlistMode);
		}

		Playlist svcPlaylist = null;

		if (audioService != null) {
			svcPlaylist = audioService.getPlaylist();
		}

		if (svcPlaylist != null) {
			svcPlaylist.setPlaylistMode(playlistMode);
		}

		SharedPreferences prefs = Radio40164.this.getSharedPreferences(SETTINGS_FILE, MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString(PLAYLIST_MODE_KEY, playlistMode.name());
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0) {
			showMessage(toastText);
		}
	}

	/**
	 * Same pattern as setPlaylistMode for repeat mode: service first, then the activity's
	 * playlist, then REPEAT_MODE_KEY in SETTINGS_FILE, with a toast only for non-empty text.
	 */
	private void setRepeatMode(RepeatMode repeatMode, String toastText)
	{
		if (audioService != null) {
			audioService.setRepeatMode(repeatMode);
		}

		if (playlist != null) {
			playlist.setRepeatMode(repeatMode);
		}

		SharedPreferences prefs = Radio40164.this.getSharedPreferences(SETTINGS_FILE, MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putString(REPEAT_MODE_KEY, repeatMode.name());
				editor.commit();
			}
		}

		if (toastText != null && toastText.length() > 0) {
			showMessage(toastText);
		}
	}

	/**
	 * Empty or null messages are ignored; otherwise the one shared toast is created on first use,
	 * given the new text and shown.
	 */
	private void showMessage(String message)
	{
		if (message != null && message.length() > 0) {
			if (statusToast == null) {
				statusToast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
			}

			if (statusToast != null) {
				statusToast.setText(message);

				statusToast.show();
			}
		}
	}

	/**
	 * The pause button shows only when the caller asks for it and the service is on this
	 * activity's playlist, so another activity's playback never shows pause here.
	 */
	void updatePlayPauseButtons(boolean showPauseButton)
	{
		if (showPauseButton && isPlayingPlaylist()) {
			showPauseButton = true;
		} else {
			showPauseButton = false;
		}

		if (playButton == null) {
			playButton = (ImageButton)findViewById(R.id.play);
		}

		if (playButton != null) {
			if (showPauseButton) {
				playButton.setVisibility(View.GONE);
			} else {
				playButton.setVisibility(View.VISIBLE);
			}
		}

		if (pauseButton == null) {
			pauseButton = (ImageButton)findViewById(R.id.pause);
		}

		if (pauseButton != null) {
			if (showPauseButton) {
				pauseButton.setVisibility(View.VISIBLE);
			} else {
				pauseButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * False when the cache service is not bound or the URI is empty; otherwise true only if a file
	 * exists at the path the cache service gives for that URI.
	 */
	boolean isTrackCached(String uri)
	{
		return audioCacheService != null && uri != null && uri.length() > 0
			&& new File(audioCacheService.getFilePath(uri)).exists();
	}

	/** Called when the audio service connects and before each position update; there is nothing to check. */
	static void checkState()
	{
	}

	/** The row to select in the service after connecting: -1, so the playlist keeps its own current track. */
	static int selectedIndex()
	{
		return -1;
	}

	/** Shows the paused display (the blinking time) for a service that is paused on this playlist. */
	void resumePlayback()
	{
		if (timeBlinker != null) {
			timeBlinker.start();
		}
	}

	/** Redraws the list once the cache service has gone. */
	void clearAudioCacheAdapter()
	{
		BaseAdapter adapter = (BaseAdapter)getListAdapter();

		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/** Forgets the finished or cancelled track-info lookup and its item. */
	void resetTrackInfo()
	{
		trackInfoLoadTask = null;
		trackInfoItem = null;
	}

	/** New track info starts at the top of the dialog. */
	void populateTrackInfo()
	{
		trackInfoScrollY = 0;
	}

	/** Drops the track-info dialog so it is built again for the new info. */
	void prepareTrackInfoView()
	{
		removeDialog(DIALOG_TRACK_INFO_ID);
	}

	/**
	 * Starts playback of one row: sets the current index, hands the playlist to the service and
	 * sends the play action with TRACK_INDEX. It reads the item through the list adapter, so the
	 * adapter must already be set; without a connected service only the index changes.
	 */
	private void playTrack(int trackIndex)
	{
		if (playlist != null) {
			playlist.setCurrentIndex(trackIndex);
		}

		AudioItem audioItem = (AudioItem)getListAdapter().getItem(trackIndex);

		if (audioItem != null) {
			if (audioService != null) {
				audioService.setPlaylist(playlist);
				audioService.refreshPlaylist();
				audioService.setRestoring(false);

				Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

				startIntent.putExtra("com.mivorio.dev245803.app289620.extra.TRACK_INDEX", trackIndex);

				startService(startIntent);

				// Clearing the cached view makes updatePlaybackUi fetch it again and reset the
				// title from the service's now-playing text.
				trackTitleView = null;

				if (!serviceBound) {
					// Binding here covers a click that comes before onStart's bind completed; once
					// bound, the UI is refreshed straight away.
					serviceBindRequested = true;

					bindService(startIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
				} else {
					updatePlaybackUi();
				}
			}
		}
	}

	/*
	 * Hands the loaded playlist to the audio service, keeping the track the
	 * service is currently on when the service plays an equivalent playlist.
	 */
	void setPlaylist(Playlist newPlaylist)
	{
		if (audioService != null && newPlaylist != null) {
			Playlist svcPlaylist = audioService.getPlaylist();

			if (svcPlaylist != null) {
				// Called before the comparisons below.
				Playlist.prepareComparison();

				// When the service already holds the activity's current playlist object, its index
				// is not copied; only the playback state is.
				if (!svcPlaylist.isSameInstance(playlist)) {
					// A service playing a different list is left untouched: the method returns
					// before setPlaylist, so the new playlist is not pushed.
					if (!svcPlaylist.isSameList(newPlaylist)) {
						return;
					}

					int trackIndex = svcPlaylist.getCurrentTrackIndex();

					// The service's index is trusted only if its item is the service's current
					// item; otherwise the current item is searched for in the new list, first as
					// an item and then by URI. E.g. the service is on index 4 but its current item
					// is at index 7 of the new list: trackIndex becomes 7.
					if (trackIndex == -1 || !AudioItem.isSameTrack(svcPlaylist.getItem(trackIndex), audioService.getCurrentItem())) {
						AudioItem currentItem = audioService.getCurrentItem();

						if (currentItem != null) {
							trackIndex = newPlaylist.indexOf(currentItem);

							if (trackIndex == -1) {
								trackIndex = newPlaylist.indexOfUri(currentItem.getUri());
							}
						} else {
							trackIndex = -1;
						}
					}

					// A -1 or out-of-range result leaves the new playlist's own current index.
					if (newPlaylist.isValidIndex(trackIndex)) {
						newPlaylist.setCurrentIndex(trackIndex);
					}
				}

				// Copying the playback state lets the list show the same playing or paused state
				// as the service.
				newPlaylist.setPlaybackState(audioService.getPlaybackState());
			}

			audioService.setPlaylist(newPlaylist);
			audioService.refreshPlaylist();
		}
	}

	/**
	 * Looks the time view up on first use; without the view the text is dropped.
	 */
	void setCurrentTimeText(String currentTimeText)
	{
		if (currentTimeView == null) {
			currentTimeView = (TextView)findViewById(R.id.time_current);
		}

		if (currentTimeView != null) {
			currentTimeView.setText(currentTimeText);
		}
	}

	/**
	 * Maps the three RingtoneManager types to their display names; any other type throws
	 * IllegalArgumentException.
	 */
	private String getSoundTypeName(int ringtoneType)
	{
		String s = null;

		switch(ringtoneType) {
			case RingtoneManager.TYPE_RINGTONE:
				s = getString(R.string.ringtone);
				break;
			case RingtoneManager.TYPE_NOTIFICATION:
				s = getString(R.string.notification_sound);
				break;
			case RingtoneManager.TYPE_ALARM:
				s = getString(R.string.alarm_sound);
				break;
			default:
				throw new IllegalArgumentException("Invalid type: " + ringtoneType);
		}

		return s;
	}

	/**
	 * statusText is stored before the view lookup so the title is saved across recreation even
	 * when the view is missing.
	 */
	void setTrackTitle(String trackTitle)
	{
		statusText = trackTitle;

		if (trackTitleView == null) {
			trackTitleView = (TextView)findViewById(R.id.track_title);
		}

		if (trackTitleView != null) {
			trackTitleView.setText(trackTitle);
		}
	}

	/**
	 * Asks the manager service to rebuild the playlist from the four resource arrays and save it
	 * afterwards, then shows the refresh spinner. The local playlist only carries id, type, modes
	 * and owner for the service, and it shadows the field, which stays unchanged here. The result
	 * arrives as PLAYLIST_EXPANDED or as ERROR with ERROR_EXPANDING, and both hide the spinner.
	 */
	void expandPlaylist()
	{
		Intent expandIntent = new Intent("com.mivorio.dev245803.app289620.Radio40164.PlaylistManager.action.EXPAND", null, this, Radio40164_PlaylistManager.class);

		Playlist playlist = new PlaylistBuilder(this)
			.setId(FILE_PREFIX + RESOURCE_ID)
			.setType(PlaylistType.AUTOMATIC)
			.setPlaylistMode(getPlaylistMode())
			.setRepeatMode(RepeatMode.OFF)
			.setOwnerClass(getClass().getName())
			.build();

		if (playlist != null) {
			expandIntent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.PLAYLIST", playlist);
			expandIntent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.FILES_RES_ID", R.array.Radio40164_track_files);
			expandIntent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio40164_track_titles);
			expandIntent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio40164_track_descriptions);
			expandIntent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio40164_track_types);
			expandIntent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
			expandIntent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);

			startService(expandIntent);

			showRefreshProgress();
		} else {
			// If the builder returns null, no request is sent and the current list is shown again
			// with its saved scroll position.
			Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();

			updateListAdapter(getListView());
		}
	}

	/**
	 * Stores the first visible row and its top offset in pixels so updateListAdapter can restore
	 * the exact scroll, e.g. row 5 pushed 40 px above the top is saved as index 5, top -40. An
	 * empty list saves top 0. Playback state and current track are written only when a playlist
	 * exists.
	 */
	private void saveListPosition()
	{
		int index = getListView().getFirstVisiblePosition();
		View v = getListView().getChildAt(0);
		int top = (v == null) ? (0) : (v.getTop());

		SharedPreferences prefs = Radio40164.this.getPreferences(MODE_PRIVATE);

		if (prefs != null) {
			SharedPreferences.Editor editor = prefs.edit();

			if (editor != null) {
				editor.putInt("listIndex", index);
				editor.putInt("listTop", top);

				if (playlist != null) {
					editor.putString("playerState", playlist.getPlaybackState().name());

					editor.putInt("currentTrack", playlist.getCurrentTrackIndex());
				}

				editor.commit();
			}
		}
	}

	/**
	 * True only when the service exists and holds the same list as the activity; it says nothing
	 * about whether audio is actually playing.
	 */
	final boolean isPlayingPlaylist()
	{
		boolean playing = false;

		if (audioService != null && playlist != null) {
			playing = playlist.isSameList(audioService.getPlaylist());
		}

		return playing;
	}

	/**
	 * Prefers the service's now-playing text unless it is empty or the "no track" string, and
	 * appends the current item's URI when shareable. Without a service track it falls back to the
	 * playlist's current item, and if the text is still empty it shares "listening to" plus the
	 * activity title.
	 */
	private Intent buildShareIntent()
	{
		String nowPlayingText = "";

		if (audioService != null && audioService.hasCurrentTrack()) {
			String trackTitle = audioService.getNowPlayingText();
			String noTitle = getString(R.string.no_track);

			if (trackTitle != null && trackTitle.length() > 0 && trackTitle.equals(noTitle) == false) {
				nowPlayingText = getString(R.string.listening_to);
				nowPlayingText = nowPlayingText + " " + trackTitle;
			}

			AudioItem audioItem = audioService.getCurrentItem();

			if (audioItem != null && audioItem.hasShareableUri()) {
				if (nowPlayingText.length() > 0) {
					nowPlayingText = nowPlayingText + " ";
				}

				nowPlayingText = nowPlayingText + audioItem.getUri();
			}
		} else if (playlist != null && playlist.getCurrentTrackIndex() != -1) {
			nowPlayingText = buildNowPlayingText(playlist.getCurrentItem());
		}

		if (nowPlayingText.length() == 0) {
			String themeName = AppUtils.getActivityTitle(this, themeIndex);

			nowPlayingText = getString(R.string.listening_to);
			nowPlayingText = nowPlayingText + " " + themeName;
		}

		Intent shareIntent = new Intent(Intent.ACTION_SEND);

		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);

		return shareIntent;
	}

	private void showRefreshProgress()
	{
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);

			// The spinner is now on the action view, so nothing is pending any more.
			refreshInProgress = false;
		} else {
			// The menu is not ready yet, start the progress once it is created.
			refreshInProgress = true;
		}
	}

	/**
	 * Also clears the pending flag, so a spinner requested before the menu existed is dropped as
	 * well.
	 */
	void hideRefreshProgress()
	{
		if (refreshMenuItem != null) {
			refreshMenuItem.setActionView(null);
		}

		refreshInProgress = false;
	}

	/**
	 * Updates the title, time and buttons only when the service is connected and on this playlist.
	 * The time shows the service's current position, or "0:00" when it reports -1 or there is no
	 * track. The position updater is scheduled 1 s later only while playing and while the time
	 * view exists.
	 */
	void updatePlaybackUi()
	{
		if (audioService != null) {
			if (isPlayingPlaylist()) {
				if (audioService.hasCurrentTrack()) {
					// The title is taken from the service only when the view has not been looked
					// up yet, as after playTrack or onStop cleared it; otherwise broadcasts keep
					// it current.
					if (trackTitleView == null) {
						setTrackTitle(audioService.getNowPlayingText());
					}

					int duration = audioService.getCurrentPosition();
					String durationString = "";

					if (duration != -1) {
						durationString = TimeFormatter.formatDuration(duration);
						setCurrentTimeText(durationString);
					} else {
						setCurrentTimeText("0:00");
					}

					if (audioService.isPlaying()) {
						if (currentTimeView != null) {
							currentTimeView.postDelayed(positionUpdater, 1000);
						}
					}
				} else {
					setCurrentTimeText("0:00");
				}

				updatePlayPauseButtons(audioService.isPlaying());
			}
		}
	}

	/**
	 * Sends the current playlist to the manager service to write to PLAYLIST_FILENAME; the
	 * PLAYLIST_SAVED reply needs no action.
	 */
	void savePlaylist()
	{
		Intent saveIntent = new Intent("com.mivorio.dev245803.app289620.Radio40164.PlaylistManager.action.SAVE", null, this, Radio40164_PlaylistManager.class);

		saveIntent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.FILENAME", PLAYLIST_FILENAME);
		saveIntent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.PLAYLIST", playlist);

		startService(saveIntent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onBackPressed()
	{
		// Notified before super, which can finish the activity.
		ActivityTracker.onBackPressed(this);

		super.onBackPressed();

		return;
	}

	/**
	 * Handles the control buttons. Play, pause and stop go to the service as intents. Previous and
	 * next go through the service when it plays this list, and otherwise only move the local
	 * playlist's index and redraw. The shuffle box toggles between SEQUENTIAL and SHUFFLE, and the
	 * repeat box cycles OFF, ONE_TRACK, ALL_TRACKS, OFF.
	 */
	@Override
	public void onClick(View v)
	{
		if (v != null) {
			int id = v.getId();

			if (id == R.id.play) {
				if (audioService != null) {
					audioService.setPlaylist(playlist);
					audioService.refreshPlaylist();

					Intent startIntent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());

					// Sends the playlist's current index, which can be -1 when none is set, or 0
					// when there is no playlist.
					int trackIndex = playlist != null ? playlist.getCurrentTrackIndex() : 0;

					startIntent.putExtra("com.mivorio.dev245803.app289620.extra.TRACK_INDEX", trackIndex);
					startIntent.putExtra("com.mivorio.dev245803.app289620.extra.PLAYER_TYPE", 3);

					startService(startIntent);
				}
			} else if (id == R.id.pause) {
				if (audioService != null) {
					Intent pauseIntent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());

					startService(pauseIntent);
				}
			} else if (id == R.id.stop) {
				if (audioService != null) {
					String action = audioService.getStopAction();

					Intent stopIntent = new Intent(action, null, this, audioService.getClass());

					startService(stopIntent);
				}
			} else if (id == R.id.prev) {
				// isPlayingPlaylist being true guarantees audioService is non-null here.
				if (isPlayingPlaylist()) {
					String action = audioService.getPreviousAction();

					Intent intent = new Intent(action, null, this, audioService.getClass());

					startService(intent);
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
					String action = audioService.getNextAction();

					Intent intent = new Intent(action, null, this, audioService.getClass());

					startService(intent);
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
				PlaylistMode mode = getPlaylistMode();

				if (mode == PlaylistMode.SEQUENTIAL) {
					setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
				} else {
					setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
				}
			} else if (id == R.id.indicator_repeat_box) {
				// The cycle starts from the playlist's repeat field; without a playlist it counts
				// as OFF, so the tap selects ONE_TRACK.
				RepeatMode repeat = playlist != null ? playlist.repeatMode : RepeatMode.OFF;

				switch(repeat) {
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
	}

	/**
	 * Context-menu item ids are list row positions (set in onCreateContextMenu), so listOffset is
	 * added to get the playlist index, and the group id picks the action. Any known group counts
	 * as handled even when its flag is off or nothing happens; unknown groups and id -1 go to the
	 * superclass.
	 */
	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		boolean handled = false;

		int itemId = item.getItemId();

		if (itemId != -1) {
			int groupId = item.getGroupId();
			int selectedPosition = -1;

			selectedPosition = itemId + listOffset;

			handled = true;

			switch(groupId) {
				case 1:
					if (ringtoneEnabled) {
						setItemAsSound(selectedPosition, RingtoneManager.TYPE_RINGTONE);
					}
					break;
				case 2:
					if (notificationEnabled) {
						setItemAsSound(selectedPosition, RingtoneManager.TYPE_NOTIFICATION);
					}
					break;
				case 3:
					if (alarmEnabled) {
						setItemAsSound(selectedPosition, RingtoneManager.TYPE_ALARM);
					}
					break;
				case 4:
					if (shareEnabled) {
						Intent shareIntent = null;
						AudioItem audioItem = null;

						if (playlist != null) {
							audioItem = playlist.getItem(selectedPosition);

							if (audioItem != null) {
								String nowPlayingText = buildNowPlayingText(audioItem);

								if (nowPlayingText.length() == 0) {
									String themeName = AppUtils.getActivityTitle(this, themeIndex);

									nowPlayingText = getString(R.string.listening_to);
									nowPlayingText = nowPlayingText + " " + themeName;
								}

								shareIntent = new Intent(Intent.ACTION_SEND);

								shareIntent.setType("text/plain");

								shareIntent.putExtra(Intent.EXTRA_TEXT, nowPlayingText);
							} else {
								Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG).show();
							}
						} else {
							Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
						}

						if (shareIntent != null) {
							startActivity(shareIntent);
						}
					}
					break;
				case 6:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(selectedPosition);

						if (audioItem != null) {
							audioItem.getTrackType().isLiveStream();

							trackInfoItem = audioItem;

							// Showing the progress dialog runs onPrepareDialog, which starts the
							// actual lookup for trackInfoItem.
							showDialog(DIALOG_GET_INFO_ID);
						}
					}
					break;
				case 11:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(selectedPosition);

						// Only cacheable, non-live tracks are downloaded. A bound cache service is
						// called directly; otherwise AudioCacheService is started with a DOWNLOAD
						// intent. Group 11 asks for autoplay and group 12 does not.
						if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.downloadFile(audioItem.getUri(), false, true);
							} else {
								Intent downloadIntent = new Intent("com.mivorio.dev245803.app289620.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);

								downloadIntent.putExtra("com.mivorio.dev245803.app289620.extra.FROM_URI", audioItem.getUri());
								downloadIntent.putExtra("com.mivorio.dev245803.app289620.extra.AUTOPLAY", true);

								startService(downloadIntent);
							}
						}
					}
					break;
				case 12:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(selectedPosition);

						if (audioItem != null && audioItem.isCacheable() && !audioItem.getTrackType().isLiveStream()) {
							if (audioCacheService != null) {
								audioCacheService.downloadFile(audioItem.getUri(), false, false);
							} else {
								Intent downloadIntent = new Intent("com.mivorio.dev245803.app289620.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);

								downloadIntent.putExtra("com.mivorio.dev245803.app289620.extra.FROM_URI", audioItem.getUri());
								downloadIntent.putExtra("com.mivorio.dev245803.app289620.extra.AUTOPLAY", false);

								startService(downloadIntent);
							}
						}
					}
					break;
				case 13:
					// Cancelling needs the bound cache service; without it the request is ignored.
					if (playlist != null && audioCacheService != null) {
						AudioItem audioItem = playlist.getItem(selectedPosition);

						if (audioItem != null) {
							audioCacheService.cancelDownload(audioItem.getUri());
						}
					}
					break;
				case 14:
					playTrack(selectedPosition);
					break;
				case 15:
					playTrack(selectedPosition);
					break;
				// Groups 16 and 17 act only when the row is the current track of the list the
				// service is playing; other rows are ignored.
				case 16:
					if (audioService != null) {
						boolean isCurrentTrack = false;

						if (playlist != null && playlist.isSameList(audioService.getPlaylist())) {
							isCurrentTrack = playlist.isCurrentIndex(selectedPosition);
						}

						if (isCurrentTrack) {
							audioService.refreshPlaylist();
							audioService.setRestoring(false);

							Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());

							startService(intent);
						}
					}
					break;
				case 17:
					if (audioService != null) {
						boolean isCurrentTrack = false;

						if (playlist != null && playlist.isSameList(audioService.getPlaylist())) {
							isCurrentTrack = playlist.isCurrentIndex(selectedPosition);
						}

						if (isCurrentTrack) {
							audioService.refreshPlaylist();
							audioService.setRestoring(false);

							Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());

							startService(intent);
						}
					}
					break;
				case 18:
					if (audioService != null && playlist != null) {
						boolean isCurrentTrack = false;
						boolean updateView = false;

						if (playlist != null && playlist.isSameList(audioService.getPlaylist())) {
							isCurrentTrack = playlist.isCurrentIndex(selectedPosition);
						}

						// For the current track the player is rewound to the start first. Either way the cache
						// service's stored int for that URI is reset to 0, but a row that is not
						// current is reset only while the cache service is bound.
						if (isCurrentTrack) {
							audioService.refreshPlaylist();
							audioService.setRestoring(false);

							audioService.seekToStart();

							if (audioCacheService != null) {
								audioCacheService.putBookmark(playlist.getItemKey(selectedPosition), 0);
							}

							updateView = true;
						} else {
							if (audioCacheService != null) {
								audioCacheService.putBookmark(playlist.getItemKey(selectedPosition), 0);

								updateView = true;
							}
						}

						if (updateView) {
							BaseAdapter adapter = (BaseAdapter)getListAdapter();

							if (adapter != null) {
								adapter.notifyDataSetChanged();
							}
						}
					}
					break;
				// Deletes the cached file through the bound service, or with a DELETE intent to
				// AudioCacheService when not bound.
				case 19:
					if (playlist != null) {
						AudioItem audioItem = playlist.getItem(selectedPosition);

						if (audioItem != null) {
							if (audioCacheService != null) {
								audioCacheService.deleteCachedFile(audioItem.getUri());
							} else {
								Intent deleteIntent = new Intent("com.mivorio.dev245803.app289620.AudioCache.action.DELETE", null, this, AudioCacheService.class);

								deleteIntent.putExtra("com.mivorio.dev245803.app289620.extra.FROM_URI", audioItem.getUri());

								startService(deleteIntent);
							}
						}
					}
					break;
				default:
					return super.onContextItemSelected(item);
			}
		} else {
			handled = super.onContextItemSelected(item);
		}

		return handled;
	}

	/**
	 * Builds the screen, wires the three control buttons, applies the theme, restores saved dialog
	 * and refresh state, and then picks a playlist source. An expandable playlist is requested
	 * from the manager service unless a load is already running. A fixed playlist is built from
	 * the resource arrays at once.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio_list);

		// The radio controls layout is inflated into the stub; if inflation yields no view the
		// stub is hidden.
		ViewStub musicControlsStub = (ViewStub)findViewById(R.id.music_controls);
		if (musicControlsStub != null) {
			View controlsView = null;

			// With View.NO_ID the inflated controls keep the id from their own layout.
			musicControlsStub.setLayoutResource(R.layout.radio_controls);
			musicControlsStub.setInflatedId(View.NO_ID);

			controlsView = musicControlsStub.inflate();

			if (controlsView == null) {
				musicControlsStub.setVisibility(View.GONE);
			}
		}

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

		if (themeIndex == -1) {
			themeIndex = AppUtils.getDefaultThemeIndex(this);
		}

		ActionBar actionBar = getSupportActionBar();

		if (actionBar != null) {
			AppUtils.configureActionBar(actionBar, false);

			AppUtils.applyActionBarStyle(actionBar, themeIndex);
		}

		final ListView listView = getListView();

		registerForContextMenu(listView);

		backgroundImage = (ImageView)findViewById(R.id.background_image);

		if (backgroundImage != null) {
			backgroundImage.setImageResource(R.drawable.radio40164_background_image);
		}

		View backgroundFrosting = findViewById(R.id.background_frosting);
		if (backgroundFrosting != null) {
			backgroundFrosting.setBackgroundColor(0x7f333333);
		}

		boolean restoringTrackInfo = false;

		if (savedInstanceState != null) {
			showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");

			trackInfoItem = savedInstanceState.getParcelable("GettingTrackInfo");

			// A saved item means a lookup was under way; either that or an open dialog counts as
			// restoring track info.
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

			// Restores the spinner, refresh-item and expandable flags so the menu matches the
			// state before recreation.
			refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
			needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
			playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
		}

		// A load still running from before recreation is not requested again; only the flags are
		// recomputed on a fresh start, and the spinner is shown again if an expansion is running.
		if (!Radio40164_PlaylistManager.isLoading(this)) {
			playlistExpandable = Playlist.isExpandable(this, R.array.Radio40164_track_types, R.array.Radio40164_track_files);

			if (playlistExpandable) {
				needRefreshAction = true;

				// Max age is 0 while track info is being restored, otherwise one day: 24 × 60 × 60
				// × 1000 = 86,400,000 ms.
				loadPlaylist(showingTrackInfo || restoringTrackInfo ? 0 : (24L * 60L * 60L * 1000L));
			} else {
				playlist = new PlaylistBuilder(this)
					.setId(FILE_PREFIX + RESOURCE_ID)
					.fromResources(this,
						R.array.Radio40164_track_files,
						R.array.Radio40164_track_titles,
						R.array.Radio40164_track_descriptions,
						R.array.Radio40164_track_types)
					.setType(PlaylistType.AUTOMATIC)
					.setPlaylistMode(getPlaylistMode())
					.setRepeatMode(RepeatMode.OFF)
					.setOwnerClass(getClass().getName())
					.build();

				updateListAdapter(listView);
			}
		} else {
			if (savedInstanceState == null) {
				playlistExpandable = Playlist.isExpandable(this, R.array.Radio40164_track_types, R.array.Radio40164_track_files);

				needRefreshAction = playlistExpandable;
			}

			if (Radio40164_PlaylistManager.isExpanding(this)) {
				showRefreshProgress();
			}
		}

		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		ActivityTracker.onCreate(this);

		ActivityStartup.init(this);

		return;
	}

	/**
	 * Adds entries only for a valid playlist index. Each entry's id is the raw row position and
	 * its group names the action, and onContextItemSelected adds listOffset again. The info entry
	 * needs a non-null item; the sound and share entries depend on the feature flags.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		int selectedPosition = info.position + listOffset;
		AudioItem audioItem;

		if (playlist != null && playlist.isValidIndex(selectedPosition)) {
			audioItem = playlist.getItem(selectedPosition);

			if (audioItem != null) {
				menu.setHeaderTitle(audioItem.getTitle());

				menu.add(6, info.position, 0, R.string.audio_context_menu_track_info);
			} else {
				menu.setHeaderTitle(R.string.audio_context_menu_title);
			}

			if (ringtoneEnabled) {
				menu.add(1, info.position, 0, R.string.audio_context_menu_ringtone);
			}

			if (notificationEnabled) {
				menu.add(2, info.position, 0, R.string.audio_context_menu_notification_sound);
			}

			if (alarmEnabled) {
				menu.add(3, info.position, 0, R.string.audio_context_menu_alarm_sound);
			}

			if (shareEnabled) {
				menu.add(4, info.position, 0, R.string.audio_context_menu_share);
			}
		}

		return;
	}

	/**
	 * The track-info view is inflated once per dialog and kept in trackInfoView, which
	 * onPrepareDialog fills and onSaveInstanceState reads for the scroll position.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;

		switch(id) {
			case DIALOG_ABOUT_ID:
				dialog = AboutDialog.create(this);
				break;
			case DIALOG_TRACK_INFO_ID: {
				LayoutInflater inflater = LayoutInflater.from(this);

				trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setTitle(R.string.track_info_dialog_title)
					.setView(trackInfoView)
					.setPositiveButton(R.string.ok, new Radio40164ClickListener(this))
					.setOnCancelListener(new Radio40164CancelListener(this));

				dialog = builder.create();
				break;
			}
			case DIALOG_GET_INFO_ID: {
				ProgressDialog progressDialog = new ProgressDialog(this);

				String message = getString(R.string.getting_track_info);

				progressDialog.setMessage(message);

				progressDialog.setIndeterminate(true);

				progressDialog.setOnCancelListener(new Radio40164CancelTaskListener(this));

				dialog = progressDialog;
				break;
			}
			default:
				dialog = super.onCreateDialog(id);
				break;
		}

		return dialog;
	}

	/**
	 * Inflates the radio menu and then the default menu. Share is removed unless
	 * shareActionEnabled. The refresh item is kept only when needRefreshAction is set, and a
	 * spinner requested earlier is started now that the item exists.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();

		inflater.inflate(R.menu.radio_list_options_menu, menu);

		if (shareActionEnabled) {
			MenuItem item = menu.findItem(R.id.share);

			if (item != null) {
				ShareActionProvider actionProvider = (ShareActionProvider)item.getActionProvider();

				actionProvider.setShareHistoryFileName("share_history.xml");
				actionProvider.setShareIntent(buildShareIntent());
			}
		} else {
			menu.removeItem(R.id.share);
		}

		inflater.inflate(R.menu.default_options_menu, menu);

		if (needRefreshAction) {
			refreshMenuItem = menu.findItem(R.id.refresh);

			if (refreshInProgress) {
				showRefreshProgress();
			}
		} else {
			refreshMenuItem = null;

			menu.removeItem(R.id.refresh);
		}

		boolean result = super.onCreateOptionsMenu(menu);

		return result;
	}

	/**
	 * Cancels any running lookup and drops the service reference and the background drawables.
	 */
	@Override
	protected void onDestroy()
	{
		ActivityTracker.onDestroy(this);

		super.onDestroy();

		if (trackInfoLoadTask != null) {
			trackInfoLoadTask.cancel(true);
			trackInfoLoadTask = null;
		}

		trackInfoItem = null;

		audioService = null;

		if (backgroundImage != null) {
			backgroundImage.setImageDrawable(null);
			backgroundImage.setBackgroundDrawable(null);
			backgroundImage = null;
		}

		return;
	}

	/**
	 * Negative indexes are ignored; others start that track.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		final int trackIndex = position + listOffset;

		if (trackIndex >= 0) {
			playTrack(trackIndex);
		}

		super.onListItemClick(l, v, position, id);

		return;
	}

	/**
	 * Shuffle items do not mark themselves handled, so after changing the mode they still pass to
	 * AppUtils.handleCommonMenuOption and then to the superclass. Repeat items count as handled
	 * only when a playlist exists. Refresh saves the scroll position first so the expanded list
	 * reopens there.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled = false;

		int itemId = item.getItemId();

		switch(itemId) {
			case R.id.stop:
				if (audioService != null) {
					String action = audioService.getStopAction();

					Intent stopIntent = new Intent(action, null, this, audioService.getClass());

					startService(stopIntent);
				}

				handled = true;
				break;
			case R.id.refresh:
				saveListPosition();

				expandPlaylist();

				handled = true;
				break;
			case R.id.share:
				startActivity(buildShareIntent());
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
				Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();

				handled = true;
				break;
			default:
				break;
		}

		if (!handled) {
			handled = AppUtils.handleCommonMenuOption(this, item);
		}

		if (!handled) {
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	/**
	 * Saves the scroll position on every pause and clears configChanging, which
	 * onRetainNonConfigurationInstance sets.
	 */
	@Override
	protected void onPause()
	{
		ActivityTracker.beforePause();

		ActivityTracker.onPause(this);

		super.onPause();

		saveListPosition();

		configChanging = false;

		return;
	}

	/**
	 * For the track-info dialog, each field's heading, divider and text are shown only when the
	 * field is non-empty, and the title falls back to "no title". For the get-info dialog, the
	 * lookup starts: stream info for live streams, metadata from an asset file descriptor for
	 * assets, and remote metadata otherwise.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		super.onPrepareDialog(id, dialog);

		if (id == DIALOG_TRACK_INFO_ID) {
			if (showingTrackInfo && trackInfoView != null) {
				TextView titleTextView = (TextView)trackInfoView.findViewById(R.id.title_text);

				if (titleTextView != null) {
					if (trackInfoTitle != null && trackInfoTitle.length() > 0) {
						titleTextView.setText(trackInfoTitle);
					} else {
						titleTextView.setText(getString(R.string.no_title));
					}
				}

				View artistHeadingView = trackInfoView.findViewById(R.id.artist_heading);
				View artistLineView = trackInfoView.findViewById(R.id.artist_line);
				TextView artistTextView = (TextView)trackInfoView.findViewById(R.id.artist_text);

				if (trackInfoArtist != null && trackInfoArtist.length() > 0) {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.VISIBLE);
					}

					if (artistLineView != null) {
						artistLineView.setVisibility(View.VISIBLE);
					}

					if (artistTextView != null) {
						artistTextView.setText(trackInfoArtist);
						artistTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (artistHeadingView != null) {
						artistHeadingView.setVisibility(View.GONE);
					}

					if (artistLineView != null) {
						artistLineView.setVisibility(View.GONE);
					}

					if (artistTextView != null) {
						artistTextView.setVisibility(View.GONE);
					}
				}

				View albumHeadingView = trackInfoView.findViewById(R.id.album_heading);
				View albumLineView = trackInfoView.findViewById(R.id.album_line);
				TextView albumTextView = (TextView)trackInfoView.findViewById(R.id.album_text);

				if (trackInfoAlbum != null && trackInfoAlbum.length() > 0) {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.VISIBLE);
					}

					if (albumLineView != null) {
						albumLineView.setVisibility(View.VISIBLE);
					}

					if (albumTextView != null) {
						albumTextView.setText(trackInfoAlbum);
						albumTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (albumHeadingView != null) {
						albumHeadingView.setVisibility(View.GONE);
					}

					if (albumLineView != null) {
						albumLineView.setVisibility(View.GONE);
					}

					if (albumTextView != null) {
						albumTextView.setVisibility(View.GONE);
					}
				}

				View yearHeadingView = trackInfoView.findViewById(R.id.year_heading);
				View yearLineView = trackInfoView.findViewById(R.id.year_line);
				TextView yearTextView = (TextView)trackInfoView.findViewById(R.id.year_text);

				if (trackInfoYear != null && trackInfoYear.length() > 0) {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.VISIBLE);
					}

					if (yearLineView != null) {
						yearLineView.setVisibility(View.VISIBLE);
					}

					if (yearTextView != null) {
						yearTextView.setText(trackInfoYear);
						yearTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (yearHeadingView != null) {
						yearHeadingView.setVisibility(View.GONE);
					}

					if (yearLineView != null) {
						yearLineView.setVisibility(View.GONE);
					}

					if (yearTextView != null) {
						yearTextView.setVisibility(View.GONE);
					}
				}

				View shoutcastHeadingView = trackInfoView.findViewById(R.id.shoutcast_heading);
				View shoutcastLineView = trackInfoView.findViewById(R.id.shoutcast_line);
				TextView shoutcastTextView = (TextView)trackInfoView.findViewById(R.id.shoutcast_text);

				if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0) {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.VISIBLE);
					}

					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.VISIBLE);
					}

					if (shoutcastTextView != null) {
						shoutcastTextView.setText(trackInfoShoutcast);
						shoutcastTextView.setVisibility(View.VISIBLE);
					}
				} else {
					if (shoutcastHeadingView != null) {
						shoutcastHeadingView.setVisibility(View.GONE);
					}

					if (shoutcastLineView != null) {
						shoutcastLineView.setVisibility(View.GONE);
					}

					if (shoutcastTextView != null) {
						shoutcastTextView.setVisibility(View.GONE);
					}
				}

				View descriptionHeadingView = trackInfoView.findViewById(R.id.description_heading);
				View descriptionLineView = trackInfoView.findViewById(R.id.description_line);
				TextView descriptionTextView = (TextView)trackInfoView.findViewById(R.id.description_text);

				if (trackInfoDescription != null && trackInfoDescription.length() > 0) {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.VISIBLE);
					}

					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.VISIBLE);
					}

					if (descriptionTextView != null) {
						descriptionTextView.setText(trackInfoDescription);
						descriptionTextView.setVisibility(View.VISIBLE);

						ScrollView scrollView = (ScrollView)trackInfoView.findViewById(R.id.scrollview);

						if (scrollView != null) {
							// Posted so it runs after the new description has been laid out in the
							// scroll view.
							scrollView.post(new Radio40164ScrollRunnable(this, scrollView));
						}
					}
				} else {
					if (descriptionHeadingView != null) {
						descriptionHeadingView.setVisibility(View.GONE);
					}

					if (descriptionLineView != null) {
						descriptionLineView.setVisibility(View.GONE);
					}

					if (descriptionTextView != null) {
						descriptionTextView.setVisibility(View.GONE);
					}
				}
			}
		} else if (id == DIALOG_GET_INFO_ID) {
			if (trackInfoItem != null) {
				if (trackInfoItem.getTrackType().isLiveStream()) {
					final AudioItem tmpTrack = trackInfoItem;

					trackInfoItem = tmpTrack;

					Radio40164StreamInfoCallback call = new Radio40164StreamInfoCallback(this, tmpTrack);

					final StreamInfoTask loadTask = new StreamInfoTask(call);

					trackInfoLoadTask = loadTask;

					// The task is stored before it runs so onDestroy can cancel it.
					loadTask.execute(tmpTrack.getUri());
				} else {
					final AudioItem tmpTrack = trackInfoItem;

					trackInfoItem = tmpTrack;

					Radio40164TrackInfoCallback call = new Radio40164TrackInfoCallback(this, tmpTrack);

					if (tmpTrack.isAsset()) {
						MetadataExtractTask extractTask = new MetadataExtractTask(call);

						trackInfoLoadTask = extractTask;

						try {
							String fileName = tmpTrack.getUri();

							String folderName = playlist != null ? playlist.getFolder() : "";

							// The playlist folder is prefixed to the asset name, e.g. folder
							// "radio" and URI "a.mp3" open "radio/a.mp3"; an empty or null folder
							// uses the URI alone.
							if (folderName != null && !"".equals(folderName)) {
								fileName = folderName + "/" + fileName;
							}

							AssetManager assets = getAssets();

							AssetFileDescriptor assetDesc = assets.openFd(fileName);

							extractTask.execute(assetDesc);
						} catch (IOException e) {
							e.printStackTrace();

							// When the asset cannot be opened the lookup state is cleared and a
							// runnable is posted with the track, after dialog preparation.
							trackInfoLoadTask = null;

							trackInfoItem = null;

							if (handler != null) {
								Radio40164TrackInfoRunnable runnable = new Radio40164TrackInfoRunnable(this, tmpTrack);

								handler.post(runnable);
							}
						}
					} else {
						RemoteMetadataExtractTask extractTask = new RemoteMetadataExtractTask(call);

						trackInfoLoadTask = extractTask;

						extractTask.execute(tmpTrack.getUri());
					}
				}
			} else {
				// Preparing the get-info dialog without an item posts the error toast runnable.
				if (handler != null) {
					Radio40164ErrorToastRunnable runnable = new Radio40164ErrorToastRunnable(this);

					handler.post(runnable);
				}
			}
		}

		return;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		boolean result = super.onPrepareOptionsMenu(menu);

		return result;
	}

	/**
	 * Only expandable playlists reload: an EXPANDED status runs the expansion again, SAVED loads
	 * the file with a one-day maximum age, and any other status does nothing.
	 */
	@Override
	protected void onRestart()
	{
		super.onRestart();

		if (playlistExpandable) {
			ActivityTracker.onRestart();

			PlaylistStatus status = Radio40164_PlaylistManager.getStatus(this);

			if (status == PlaylistStatus.EXPANDED) {
				expandPlaylist();
			} else if (status == PlaylistStatus.SAVED) {
				loadPlaylist(24L * 60L * 60L * 1000L);
			}
		}

		return;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);

		savedListState = savedInstanceState.getParcelable("listState");

		return;
	}

	/**
	 * Restores the saved list scroll once and clears it, so later resumes keep the current scroll.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();

		if (savedListState != null) {
			getListView().onRestoreInstanceState(savedListState);

			savedListState = null;
		}

		ActivityTracker.onResume(this);

		return;
	}

	/**
	 * Set true in onRetainNonConfigurationInstance and cleared in onPause.
	 */
	private boolean configChanging = false;

	@Override
	public Object onRetainNonConfigurationInstance()
	{
		configChanging = true;

		return super.onRetainNonConfigurationInstance();
	}

	/**
	 * Writes the keys onCreate reads back. The dialog scroll is read live from the open track-info
	 * view, and the field keeps its last value when no dialog is shown.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState)
	{
		super.onSaveInstanceState(savedInstanceState);

		savedListState = getListView().onSaveInstanceState();

		savedInstanceState.putParcelable("listState", savedListState);

		if (trackInfoItem != null) {
			savedInstanceState.putParcelable("GettingTrackInfo", trackInfoItem);
		}

		savedInstanceState.putBoolean("ShowingTrackInfo", showingTrackInfo);

		if (showingTrackInfo && trackInfoView != null) {
			View scrollView = trackInfoView.findViewById(R.id.scrollview);

			if (scrollView != null) {
				trackInfoScrollY = scrollView.getScrollY();
				savedInstanceState.putInt("TrackInfoScrollY", trackInfoScrollY);
			}
		}

		savedInstanceState.putString("TrackInfoTitle", trackInfoTitle);
		savedInstanceState.putString("TrackInfoAlbum", trackInfoAlbum);
		savedInstanceState.putString("TrackInfoArtist", trackInfoArtist);
		savedInstanceState.putString("TrackInfoYear", trackInfoYear);
		savedInstanceState.putString("TrackInfoShoutcast", trackInfoShoutcast);
		savedInstanceState.putString("TrackInfoDescription", trackInfoDescription);

		savedInstanceState.putBoolean("StartProgressWhenActionReady", refreshInProgress);

		savedInstanceState.putBoolean("NeedRefreshAction", needRefreshAction);
		savedInstanceState.putBoolean("PlaylistIsExpandable", playlistExpandable);

		savedInstanceState.putString("StatusText", statusText);

		return;
	}

	/**
	 * Binds to AudioService with PLAYER_TYPE 3 unless bound or already requested, registers the
	 * three receivers that are null (onStop nulls them, so each is registered once per start), and
	 * refreshes the playback UI.
	 */
	@Override
	protected void onStart()
	{
		super.onStart();

		ActivityTracker.onStart(this);

		AppUtils.applyActionBarStyle(getSupportActionBar(), themeIndex);

		playerType = PodcastPreferences.getPlayerType(this);

		if (!serviceBound && !serviceBindRequested) {
			serviceBindRequested = true;

			Intent bindIntent = new Intent("com.mivorio.dev245803.app289620.audio.action.START", null, this, AudioService.class);

			bindIntent.putExtra("com.mivorio.dev245803.app289620.extra.PLAYER_TYPE", 3);

			bindService(bindIntent, audioServiceConnection, Context.BIND_AUTO_CREATE);
		}

		if (audioServiceReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev245803.app289620.broadcast.STATE_CHANGED");

			filter.addAction("com.mivorio.dev245803.app289620.broadcast.NOW_PLAYING_TEXT_CHANGED");
			filter.addAction("com.mivorio.dev245803.app289620.broadcast.POSITION_CHANGED");
			filter.addAction("com.mivorio.dev245803.app289620.broadcast.TRACK_CHANGED");
			filter.addAction("com.mivorio.dev245803.app289620.broadcast.ERROR");

			filter.addCategory(Intent.CATEGORY_DEFAULT);

			audioServiceReceiver = new Radio40164AudioServiceReceiver(this);
			if (audioServiceReceiver != null) {
				registerReceiver(audioServiceReceiver, filter);
			}
		}

		if (setRingtoneReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev245803.app289620.SetRingtoneService.RINGTONE_SET");

			filter.addAction("com.mivorio.dev245803.app289620.SetRingtoneService.ERROR");

			filter.addCategory(Intent.CATEGORY_DEFAULT);

			setRingtoneReceiver = new Radio40164SetRingtoneReceiver(this);
			if (setRingtoneReceiver != null) {
				registerReceiver(setRingtoneReceiver, filter);
			}
		}

		if (playlistManagerReceiver == null) {
			IntentFilter filter = new IntentFilter("com.mivorio.dev245803.app289620.Radio40164.PlaylistManager.broadcast.PLAYLIST_LOADED");
			filter.addAction("com.mivorio.dev245803.app289620.Radio40164.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
			filter.addAction("com.mivorio.dev245803.app289620.Radio40164.PlaylistManager.broadcast.PLAYLIST_SAVED");
			filter.addAction("com.mivorio.dev245803.app289620.Radio40164.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
			filter.addAction("com.mivorio.dev245803.app289620.Radio40164.PlaylistManager.broadcast.ERROR");

			filter.addCategory(Intent.CATEGORY_DEFAULT);

			playlistManagerReceiver = new Radio40164PlaylistManagerReceiver(this);
			if (playlistManagerReceiver != null) {
				registerReceiver(playlistManagerReceiver, filter);
			}
		}

		// Shows the current service state at once; before the service connects this does nothing.
		updatePlaybackUi();

		return;
	}

	/**
	 * Saves an expandable playlist unless a save is already running, then cancels the sync task,
	 * unbinds the service and unregisters every receiver. It also drops the cached title view and
	 * seek bar and hides the spinner.
	 */
	@Override
	protected void onStop()
	{
		super.onStop();

		if (playlistExpandable && !Radio40164_PlaylistManager.isSaving(this)) {
			savePlaylist();
		}

		if (cacheSyncTask != null) {
			cacheSyncTask.cancel(true);
			cacheSyncTask = null;
		}

		if (serviceBound) {
			unbindService(audioServiceConnection);

			serviceBound = false;
			serviceBindRequested = false;
		}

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

		trackTitleView = null;

		seekBar = null;

		hideRefreshProgress();

		ActivityTracker.onStop();

		return;
	}

	@Override
	protected void onUserLeaveHint()
	{
	}

	/**
	 * Created in the constructor.
	 */
	private ServiceConnection cacheServiceConnection;

	/**
	 * Both receivers are registered in onStart only while null and nulled again after
	 * unregistering in onStop.
	 */
	private Radio40164SetRingtoneReceiver setRingtoneReceiver;

	private Radio40164AudioServiceReceiver audioServiceReceiver;
}
