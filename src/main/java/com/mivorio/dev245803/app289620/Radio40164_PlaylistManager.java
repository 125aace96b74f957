/*
 * Runs playlist load, expand and save requests one at a time on the IntentService worker thread,
 * and reports each outcome through broadcasts and through a status stored in SharedPreferences.
 * onHandleIntent dispatches on the action. LOAD reads a saved playlist through PlaylistSerializer
 * and checks its age, EXPAND builds a larger playlist with PlaylistBuilder from string-array
 * resources and may then save it, and SAVE writes a playlist. onStartCommand catches CANCEL on the
 * calling thread so it can stop the serializer or builder the worker is using. The static helpers
 * let other components read the stored status without a reference to the service.
 */
package com.mivorio.dev245803.app289620;

import android.app.IntentService;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.util.Log;

import java.io.FileNotFoundException;
import java.io.IOException;

public class Radio40164_PlaylistManager extends IntentService {
	/**
	 * The builder and serializer fields are volatile because the worker thread writes them while
	 * onStartCommand and onDestroy read them on the main thread. Each field keeps its last object
	 * between intents of the same service instance.
	 */
	private volatile PlaylistBuilder playlistBuilder;
	private volatile PlaylistSerializer playlistSerializer;
	/**
	 * Mirrors the last value written by setStatus, so broadcasts can report it without reading
	 * preferences back.
	 */
	private volatile PlaylistStatus status = PlaylistStatus.UNKNOWN;

	/**
	 * Set by a CANCEL in onStartCommand. Nothing in this class clears it, so it stays set for the
	 * rest of this service instance.
	 */
	private volatile boolean cancelled;


	/**
	 * IntentService uses this name for its worker thread.
	 */
	public Radio40164_PlaylistManager() {
		super("Radio40164_PlaylistManager");
	}

	/**
	 * Every error broadcast carries the current status name, so receivers can tell which step
	 * failed. The filename and playlist id are added only when they are non-null.
	 */
	private void broadcastError(String filename, String playlistId) {
		Intent intent = new Intent();
		intent.setAction("com.mivorio.dev245803.app289620.Radio40164.PlaylistManager.broadcast.ERROR");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.STATUS", status.name());
		if (filename != null) {
			intent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.FILENAME", filename);
		}
		if (playlistId != null) {
			intent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.PLAYLIST_ID", playlistId);
		}
		sendBroadcast(intent);
	}

	/**
	 * Loads the Playlist in the {@code String} {@code filename}, in a
	 * background thread, unless it is not found or is considered stale (i.e.
	 * {@code age > maxAgeMillisecs}). Returns a {@code Playlist} if the loading
	 * succeeds, otherwise {@code null}.
	 * 
	 * @param filename
	 * @param maxAgeMillisecs
	 * @return {@code Playlist} if the loading succeeds, otherwise {@code null}
	 */
	private Playlist loadSavedPlaylist(String filename, long maxAgeMillisecs) {
		Playlist playlist = null;
		// A fresh serializer is stored in the field so that a CANCEL or onDestroy arriving during
		// load() can reach it.
		playlistSerializer = new PlaylistSerializer();
		if (playlistSerializer != null) {
			try {
				// The time is taken before load(), so the time spent reading the file does not
				// count toward the age.
				long now = System.currentTimeMillis();

				playlistSerializer.load(this, filename);
				if (!playlistSerializer.isCancelled()
						&& !playlistSerializer.hasError()) {
					long age = now - playlistSerializer.savedAtMillis;
					// A maxAge of zero or less turns off the staleness check. A negative age means
					// the save time is ahead of now, and it is treated as stale. Example: with the
					// default of 86400000 ms and a save made 90000000 ms ago, the age exceeds the
					// limit, so the status becomes STALE and null is returned.
					if (maxAgeMillisecs > 0 && (age < 0 || age>maxAgeMillisecs)) {
						setStatus(PlaylistStatus.STALE);
					} else {

						playlist = playlistSerializer.getPlaylist(this);

						setStatus(PlaylistStatus.FRESH);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_LOADING);
				}
			} catch (FileNotFoundException e) {
				Log.w("PlaylistManager", "File not found, VAVAVOOM: " + filename);
				setStatus(PlaylistStatus.NOT_FOUND);
			} catch (IOException e) {
				e.printStackTrace();
				setStatus(PlaylistStatus.ERROR_LOADING);
			}
		}

		return playlist;
	}

	/**
	 * Reads the status that setStatus stored, and falls back to UNKNOWN when nothing has been
	 * stored yet.
	 */
	static PlaylistStatus getStatus(ContextWrapper contextWrapper) {
		PlaylistStatus status = PlaylistStatus.UNKNOWN;
		SharedPreferences sharedPreferences = contextWrapper
				.getSharedPreferences("com.mivorio.dev245803.app289620.Radio40164.PlaylistManager", MODE_PRIVATE);
		if (sharedPreferences != null) {
			if (sharedPreferences.contains("STATUS")) {
				String statusName = sharedPreferences.getString("STATUS",
						PlaylistStatus.UNKNOWN.name());
				// valueOf throws IllegalArgumentException if the stored text is not a
				// PlaylistStatus constant name.
				status = PlaylistStatus.valueOf(statusName);
			}
		}
		return status;
	}

	/**
	 * A null or empty playlist or filename is reported as ERROR_SAVING without touching the
	 * serializer. On success, PLAYLIST_SAVED carries the filename.
	 */
	private void savePlaylist(Playlist playlist, String filename) {
		if (playlist == null || filename == null || "".equals(filename)) {
			setStatus(PlaylistStatus.ERROR_SAVING);
			broadcastError(filename, null);
		} else {
			setStatus(PlaylistStatus.SAVING);

			playlistSerializer = new PlaylistSerializer(playlist);
			if (playlistSerializer != null) {
				try {
					playlistSerializer.save(this, filename);
					setStatus(PlaylistStatus.SAVED);

					Intent intent = new Intent();
					intent.setAction("com.mivorio.dev245803.app289620.Radio40164.PlaylistManager.broadcast.PLAYLIST_SAVED");
					intent.addCategory(Intent.CATEGORY_DEFAULT);
					intent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.FILENAME", filename);
					sendBroadcast(intent);
				} catch (IOException e) {
					e.printStackTrace();
					setStatus(PlaylistStatus.ERROR_SAVING);
					broadcastError(filename, null);
				}
			}
		}
	}

	/**
	 * The status is kept in the field for broadcasts and also persisted so the static queries can
	 * see it. commit() writes synchronously on the calling thread.
	 */
	private void setStatus(PlaylistStatus status) {
		this.status = status;

		SharedPreferences sharedPreferences = getSharedPreferences(
				"com.mivorio.dev245803.app289620.Radio40164.PlaylistManager", MODE_PRIVATE);
		if (sharedPreferences != null) {
			SharedPreferences.Editor editor = sharedPreferences.edit();
			if (editor != null) {
				editor.putString("STATUS", status.name());
				editor.commit();
			}
		}
	}

	static boolean isExpanding(ContextWrapper context) {
		final boolean expanding = getStatus(context) == PlaylistStatus.EXPANDING;
		return expanding;
	}

	/**
	 * EXPANDING counts as loading here, and it also counts as saving in isSaving.
	 */
	static boolean isLoading(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		final boolean loading = status == PlaylistStatus.LOADING
				|| status == PlaylistStatus.EXPANDING;
		return loading;
	}

	static boolean isSaving(ContextWrapper context) {
		PlaylistStatus status = getStatus(context);
		return status == PlaylistStatus.SAVING
				|| status == PlaylistStatus.EXPANDING;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// A serializer that is saving is left to finish, so a write is not cut short when the
		// service stops. The builder below is cancelled whatever the status.
		if (status != PlaylistStatus.SAVING) {
			if (playlistSerializer != null) {
				if (playlistSerializer.isPending()
						|| playlistSerializer.isRunning()) {
					playlistSerializer.state = CancelState.CANCELLED;
				}
			}
		}

		if (playlistBuilder != null) {
			if (playlistBuilder.isPending()
					|| playlistBuilder.isRunning()) {
				playlistBuilder.cancel();
			}
		}

		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// IntentService delivers intents here one at a time on its worker thread. A CANCEL has
		// already taken effect in onStartCommand before its own turn here.
		if (intent != null) {
			final String action = intent.getAction();
			if ("com.mivorio.dev245803.app289620.Radio40164.PlaylistManager.action.LOAD".equals(action)) {
				setStatus(PlaylistStatus.LOADING);
				final String filename = intent
						.getStringExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.FILENAME");
				// When the extra is absent, the maximum age defaults to 86400000 ms, which is 24
				// hours.
				final long maxAgeMilliSecs = intent.getLongExtra(
						"com.mivorio.dev245803.app289620.PlaylistManager.extra.MAX_AGE_MILLISECS",
						86400000L);

				if (filename == null || "".equals(filename)) {
					setStatus(PlaylistStatus.ERROR_LOADING);
					broadcastError(filename, null);
				} else {
					final Playlist loadedPlaylist = loadSavedPlaylist(filename,
							maxAgeMilliSecs);
					// playlistBuilder may still hold the builder of an earlier EXPAND in this
					// instance, so its cancelled state also makes this load report
					// CANCELLED_LOADING.
					if (cancelled
							|| (playlistSerializer != null && playlistSerializer
									.isCancelled())
							|| (playlistBuilder != null && playlistBuilder
									.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_LOADING);
						broadcastError(filename, null);
					} else {
						if (loadedPlaylist != null) {
							if (loadedPlaylist != null) {
								Intent intentBroadcast = new Intent();
								intentBroadcast
										.setAction("com.mivorio.dev245803.app289620.Radio40164.PlaylistManager.broadcast.PLAYLIST_LOADED");
								intentBroadcast
										.addCategory(Intent.CATEGORY_DEFAULT);
								intentBroadcast.putExtra(
										"com.mivorio.dev245803.app289620.PlaylistManager.extra.PLAYLIST",
										loadedPlaylist);
								intentBroadcast.putExtra(
										"com.mivorio.dev245803.app289620.PlaylistManager.extra.FILENAME",
										filename);
								sendBroadcast(intentBroadcast);
							}
						} else {
							// A null result without cancellation carries the status set by
							// loadSavedPlaylist, which is STALE, NOT_FOUND or ERROR_LOADING.
							Intent intentBroadcast = new Intent();
							intentBroadcast
									.setAction("com.mivorio.dev245803.app289620.Radio40164.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
							intentBroadcast
									.addCategory(Intent.CATEGORY_DEFAULT);
							intentBroadcast.putExtra(
									"com.mivorio.dev245803.app289620.PlaylistManager.extra.STATUS",
									status.name());
							intentBroadcast.putExtra(
									"com.mivorio.dev245803.app289620.PlaylistManager.extra.FILENAME", filename);
							sendBroadcast(intentBroadcast);
						}
					}
				}
			} else if ("com.mivorio.dev245803.app289620.Radio40164.PlaylistManager.action.EXPAND".equals(action)) {
				setStatus(PlaylistStatus.EXPANDING);
				final Playlist playlist = intent
						.getParcelableExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.PLAYLIST");
				if (playlist != null) {
					final String originalPlaylistId = playlist.getId();
					// All four resource ids must name string arrays. The default 0 is not a valid
					// resource id, and getStringArray throws for it.
					final int filesResId = intent.getIntExtra(
							"com.mivorio.dev245803.app289620.PlaylistManager.extra.FILES_RES_ID", 0);
					final int titlesResId = intent.getIntExtra(
							"com.mivorio.dev245803.app289620.PlaylistManager.extra.TITLES_RES_ID", 0);
					final int descriptionsResId = intent.getIntExtra(
							"com.mivorio.dev245803.app289620.PlaylistManager.extra.DESCRIPTIONS_RES_ID", 0);
					final int trackTypesResId = intent.getIntExtra(
							"com.mivorio.dev245803.app289620.PlaylistManager.extra.TRACK_TYPES_RES_ID", 0);
					boolean saveAfterExpanding = intent.getBooleanExtra(
							"com.mivorio.dev245803.app289620.PlaylistManager.extra.SAVE_AFTER_EXPANDING", false);
					final String filename = intent
							.getStringExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.FILENAME");
					// Saving is done only when it was requested and the filename is not empty. A
					// null filename still passes this check, and savePlaylist then reports
					// ERROR_SAVING.
					if (!"".equals(filename)
							&& saveAfterExpanding) {
						saveAfterExpanding = true;
					} else {
						saveAfterExpanding = false;
					}

					final Playlist expandedPlaylist;
					if (cancelled) {
						expandedPlaylist = null;
					} else {
						if (playlist == null) {
							expandedPlaylist = null;
						} else {
							Resources res = getResources();
							if (res == null) {
								expandedPlaylist = null;
							} else {
								// The new builder is stored in the field before build() so a
								// CANCEL can reach it while it runs.
								playlistBuilder = new PlaylistBuilder(
										playlist.getId(), playlist.getActivityClassName());
								if (playlistBuilder == null) {
									expandedPlaylist = null;
								} else {
									String[] files = res
											.getStringArray(filesResId);
									String[] titles = res
											.getStringArray(titlesResId);
									String[] descriptions = res
											.getStringArray(descriptionsResId);
									String[] trackTypes = res
											.getStringArray(trackTypesResId);
									// The builder copies the title, description, image URL and
									// existing tracks from the incoming playlist, then receives
									// the four resource arrays.
									expandedPlaylist = playlistBuilder
											.setTitle(playlist.getTitle())
											.setDescription(playlist.getDescription())
											.setImageUrl(playlist.getImageUrl())
											.setTracks(playlist.getTracks())
											.addTracks(files, titles, descriptions,
													trackTypes).build();
								}
							}
						}
					}

					// A cancel before or during build() is reported once, as cancelled, not as an
					// expand error.
					if (cancelled || (playlistBuilder != null && playlistBuilder.isCancelled())) {
						setStatus(PlaylistStatus.CANCELLED_EXPANDING);
						broadcastError(null, originalPlaylistId);
					} else if (expandedPlaylist != null) {
						setStatus(PlaylistStatus.EXPANDED);
						if (expandedPlaylist != null) {
							Intent intentBroadcast = new Intent();
							intentBroadcast
									.setAction("com.mivorio.dev245803.app289620.Radio40164.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
							intentBroadcast
									.addCategory(Intent.CATEGORY_DEFAULT);
							intentBroadcast.putExtra(
									"com.mivorio.dev245803.app289620.PlaylistManager.extra.PLAYLIST",
									expandedPlaylist);
							intentBroadcast.putExtra(
									"com.mivorio.dev245803.app289620.PlaylistManager.extra.PLAYLIST_ID",
									expandedPlaylist.getId());
							sendBroadcast(intentBroadcast);
						}

						// The save runs only after the EXPANDED broadcast is sent, so the status
						// then moves on to SAVING and then SAVED or ERROR_SAVING.
						if (saveAfterExpanding) {
							savePlaylist(expandedPlaylist, filename);
						}
					} else {
						setStatus(PlaylistStatus.ERROR_EXPANDING);
						broadcastError(null, originalPlaylistId);
					}
				} else {
					setStatus(PlaylistStatus.ERROR_EXPANDING);
					broadcastError(null, null);
				}
			} else if ("com.mivorio.dev245803.app289620.Radio40164.PlaylistManager.action.SAVE".equals(action)) {
				// SAVING is set here before the extras are read. savePlaylist then sets SAVING
				// again or ERROR_SAVING.
				setStatus(PlaylistStatus.SAVING);
				final Playlist playlist = intent
						.getParcelableExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.PLAYLIST");
				final String filename = intent
						.getStringExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.FILENAME");
				savePlaylist(playlist, filename);
			} else if ("com.mivorio.dev245803.app289620.Radio40164.PlaylistManager.action.CANCEL".equals(action)) {
				// Cancellation is handled in onStartCommand().
			}
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			final String action = intent.getAction();
			// This runs on the main thread, so it takes effect while the worker is still busy with
			// an earlier intent. Cancelling marks the serializer state and asks the builder to
			// stop.
			if ("com.mivorio.dev245803.app289620.Radio40164.PlaylistManager.action.CANCEL".equals(action)) {
				cancelled = true;
				if (playlistSerializer != null) {
					playlistSerializer.state = CancelState.CANCELLED;
				}
				if (playlistBuilder != null) {
					playlistBuilder.cancel();
				}
			}
		}
		// super queues the intent for onHandleIntent, so a CANCEL also reaches the worker later,
		// where it does nothing.
		return super.onStartCommand(intent, flags, startId);
	}

}
