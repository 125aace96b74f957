package com.mivorio.dev245803.app289620;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import java.io.File;
import java.io.IOException;

/**
 * The playback service. Screens bind it (action audio.action.START) to hand it their playlist and
 * read its state, and start it with the play / pause / stop / previous / next actions it names.
 * It plays asset, file and stream tracks with a MediaPlayer and reports through broadcasts:
 * STATE_CHANGED, POSITION_CHANGED, NOW_PLAYING_TEXT_CHANGED, TRACK_CHANGED and ERROR.
 */
public class AudioService extends Service
    implements AudioFocusCallback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
    MediaPlayer.OnErrorListener
{
  static final String PREFIX = "com.mivorio.dev245803.app289620.";
  static final String ACTION_PLAY = PREFIX + "audio.action.PLAY";
  static final String ACTION_PAUSE = PREFIX + "audio.action.PAUSE";
  static final String ACTION_STOP = PREFIX + "audio.action.STOP";
  static final String ACTION_PREVIOUS = PREFIX + "audio.action.PREVIOUS";
  static final String ACTION_NEXT = PREFIX + "audio.action.NEXT";
  static final String EXTRA_TRACK_INDEX = PREFIX + "extra.TRACK_INDEX";
  static final String EXTRA_PLAYER_TYPE = PREFIX + "extra.PLAYER_TYPE";
  static final String EXTRA_STATE = PREFIX + "extra.STATE";
  static final String EXTRA_SEEK_POSITION = PREFIX + "extra.SEEK_POSITION";
  static final String EXTRA_NOW_PLAYING_TEXT = PREFIX + "extra.NOW_PLAYING_TEXT";
  static final String EXTRA_ERROR_MESSAGE = PREFIX + "extra.ERROR_MESSAGE";
  static final String BROADCAST_STATE_CHANGED = PREFIX + "broadcast.STATE_CHANGED";
  static final String BROADCAST_POSITION_CHANGED = PREFIX + "broadcast.POSITION_CHANGED";
  static final String BROADCAST_NOW_PLAYING_TEXT_CHANGED = PREFIX + "broadcast.NOW_PLAYING_TEXT_CHANGED";
  static final String BROADCAST_TRACK_CHANGED = PREFIX + "broadcast.TRACK_CHANGED";
  static final String BROADCAST_ERROR = PREFIX + "broadcast.ERROR";

  private static final int NOTIFICATION_ID = 1;
  private static final String NOTIFICATION_CHANNEL = "playback";
  private static final float DUCK_VOLUME = 0.1f;

  /** SHOUTcast status poll intervals, with and without a network connection. */
  static long STATUS_INTERVAL_CONNECTED = 60000;
  static long STATUS_INTERVAL_DISCONNECTED = 300000;
  /** Stream title poll: interval after a title, retry interval and attempts after failures. */
  static long refreshIntervalWifi = 15000;
  static long refreshIntervalMobile = 30000;
  static long retryIntervalWifi = 20000;
  static long retryIntervalMobile = 45000;
  static int maxAttemptsWifi = 10;
  static int maxAttemptsMobile = 5;

  final Handler handler = new Handler();
  MediaPlayer audioPlayer;
  PlaybackState state = PlaybackState.Stopped;
  Playlist playlist;
  /** The playlist track being played. */
  AudioItem playingItem;
  /** The playlist that track was started from. */
  Playlist playingPlaylist;
  /** The same track as shown: retitled by the stream and tag lookups. */
  AudioItem currentItem;
  /** Set by a retry after a stream failure, cleared once a track is prepared. */
  boolean retrying;
  final Runnable retryTask = new RetryRunnable(this);
  int metadataFailureCount;
  AudioCacheService cacheService;
  boolean cacheServiceBound;
  private AudioCacheConnection cacheConnection;
  private AudioFocusHelper audioFocusHelper;
  private AudioFocusState audioFocus = AudioFocusState.NoFocusNoDuck;
  /** The next track start resumes from its saved position; cleared for one start by setRestoring(false). */
  private boolean restoring = true;
  private int playerType;
  private boolean foreground;
  private CancellableTask metadataTask;
  private CancellableTask statusTask;
  private CancellableTask trackInfoTask;
  private String metadataUrl;
  private String statusUrl;

  private final Runnable metadataRefresh = new Runnable() {
    @Override
    public void run() {
      IcyMetadataTask task = new IcyMetadataTask(new IcyMetadataCallback(AudioService.this));
      metadataTask = task;
      task.execute(metadataUrl);
    }
  };

  private final Runnable statusUpdate = new Runnable() {
    @Override
    public void run() {
      StreamInfoTask task = new StreamInfoTask(new StatusPollCallback(AudioService.this));
      statusTask = task;
      task.execute(statusUrl);
    }
  };

  private final Runnable positionUpdate = new Runnable() {
    @Override
    public void run() {
      if (state == PlaybackState.Playing) {
        Intent intent = newBroadcast(BROADCAST_POSITION_CHANGED);
        intent.putExtra(EXTRA_SEEK_POSITION, getCurrentPosition());
        sendBroadcast(intent);
        handler.postDelayed(this, 1000);
      }
    }
  };

  @Override
  public void onCreate()
  {
    super.onCreate();
    audioFocusHelper = new AudioFocusHelper(this, this);
    cacheConnection = new AudioCacheConnection(this);
    bindService(new Intent(this, AudioCacheService.class), cacheConnection, Context.BIND_AUTO_CREATE);
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
    return new WeakBinder(this);
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    String action = intent != null ? intent.getAction() : null;
    if (ACTION_PLAY.equals(action)) {
      playerType = intent.getIntExtra(EXTRA_PLAYER_TYPE, playerType);
      playTrack(intent.getIntExtra(EXTRA_TRACK_INDEX, -1));
    } else if (ACTION_PAUSE.equals(action)) {
      pause();
    } else if (ACTION_STOP.equals(action)) {
      stopPlayback();
    } else if (ACTION_NEXT.equals(action)) {
      if (playlist != null) {
        playlist.moveToNext(AdvanceMode.MANUAL);
        startTrack();
      }
    } else if (ACTION_PREVIOUS.equals(action)) {
      if (playlist != null) {
        playlist.moveToPrevious();
        startTrack();
      }
    }
    return START_NOT_STICKY;
  }

  @Override
  public void onDestroy()
  {
    stopPlayback();
    if (cacheServiceBound) {
      unbindService(cacheConnection);
      cacheServiceBound = false;
      cacheService = null;
    }
    super.onDestroy();
  }

  public String getPlayAction() { return ACTION_PLAY; }

  public String getPauseAction() { return ACTION_PAUSE; }

  public String getStopAction() { return ACTION_STOP; }

  public String getPreviousAction() { return ACTION_PREVIOUS; }

  public String getNextAction() { return ACTION_NEXT; }

  public Playlist getPlaylist() { return playlist; }

  public void setPlaylist(Playlist playlist) { this.playlist = playlist; }

  /**
   * Brings a (new copy of the) playlist in step with the service: when it is the list the track
   * in play was started from, it points at that track, found again by its URI; it shows the
   * playback state.
   */
  public void refreshPlaylist()
  {
    if (playlist == null) {
      return;
    }
    if (playingItem != null && state != PlaybackState.Stopped && playlist.isSameList(playingPlaylist)) {
      int index = playlist.indexOf(playingItem);
      if (index == -1) {
        index = playlist.indexOfUri(playingItem.getUri());
      }
      if (index != -1) {
        playlist.setCurrentIndex(index);
      }
    }
    playlist.setPlaybackState(state);
  }

  /**
   * The row a screen has selected becomes the track Play starts, unless a track is in play.
   */
  public void selectTrack(int index)
  {
    if (playlist != null && state == PlaybackState.Stopped && playlist.isValidIndex(index)) {
      playlist.setCurrentIndex(index);
    }
  }

  public void setRestoring(boolean restoring) { this.restoring = restoring; }

  public PlaybackState getPlaybackState() { return state; }

  public boolean isPlaying() { return state == PlaybackState.Playing; }

  public boolean isPaused() { return state == PlaybackState.Paused; }

  public boolean isStreaming()
  {
    return state != PlaybackState.Stopped && playingItem != null && playingItem.getTrackType().isLiveStream();
  }

  public boolean hasCurrentTrack() { return currentItem != null; }

  public AudioItem getCurrentItem() { return currentItem; }

  /**
   * The title of the track in play, as the stream or its tags name it, else as the playlist does.
   */
  public String getNowPlayingText()
  {
    if (currentItem == null) {
      return "";
    }
    String title = currentItem.getTitle();
    if ((title == null || title.length() == 0) && playingItem != null) {
      title = playingItem.getTitle();
    }
    return title != null ? title : "";
  }

  /**
   * Milliseconds into the track, or -1 without a prepared track.
   */
  public int getCurrentPosition()
  {
    if (audioPlayer != null && (state == PlaybackState.Playing || state == PlaybackState.Paused)) {
      return audioPlayer.getCurrentPosition();
    }
    return -1;
  }

  public PlaylistMode getPlaylistMode()
  {
    return playlist != null ? playlist.getPlaylistMode() : PlaylistMode.SEQUENTIAL;
  }

  public void setRepeatMode(RepeatMode repeatMode)
  {
    if (playlist != null) {
      playlist.setRepeatMode(repeatMode);
    }
  }

  /**
   * The track in play goes back to its beginning.
   */
  public void seekToStart()
  {
    if (getCurrentPosition() != -1) {
      audioPlayer.seekTo(0);
      Intent intent = newBroadcast(BROADCAST_POSITION_CHANGED);
      intent.putExtra(EXTRA_SEEK_POSITION, 0);
      sendBroadcast(intent);
    }
  }

  /**
   * Plays the track at index: a paused track resumes, a track in play (from the same list) goes
   * on, -1 means the playlist's current track (or its first).
   */
  private void playTrack(int index)
  {
    if (playlist == null || playlist.size() == 0) {
      return;
    }
    if (index == -1) {
      index = playlist.getCurrentTrackIndex();
    }
    AudioItem item = playlist.getItem(index);
    if (item != null && state != PlaybackState.Stopped && item.isSameAs(playingItem)
        && playlist.isSameList(playingPlaylist)) {
      playlist.setCurrentIndex(index);
      if (state == PlaybackState.Paused) {
        resume();
      }
      return;
    }
    if (item == null) {
      playlist.moveToNext(AdvanceMode.MANUAL);
    } else {
      playlist.setCurrentIndex(index);
    }
    startTrack();
  }

  /**
   * Plays the playlist track with this URI (posted by AudioPlayRunnable).
   */
  void play(String path)
  {
    if (playlist == null) {
      return;
    }
    AudioItem current = playlist.getCurrentItem();
    if (current == null || !current.getUri().equals(path)) {
      int index = playlist.indexOfUri(path);
      if (index == -1) {
        return;
      }
      playlist.setCurrentIndex(index);
    }
    startTrack();
  }

  /**
   * Stops playback if the track in play has this URI (posted by AudioStopRunnable).
   */
  void stop(String path)
  {
    if (playingItem != null && playingItem.getUri().equals(path)) {
      stopPlayback();
    }
  }

  /**
   * Retries the track after a stream failure while its server is on the air.
   */
  void retryTrack()
  {
    retrying = true;
    startTrack();
  }

  /**
   * Prepares the playlist's current track: its cached copy when there is one, an asset from the
   * playlist's folder, else its file or stream address.
   */
  private void startTrack()
  {
    AudioItem item = playlist.getCurrentItem();
    cancelTasks();
    saveBookmark();
    releasePlayer();
    if (item == null) {
      stopPlayback();
      return;
    }
    playingItem = item;
    playingPlaylist = playlist;
    currentItem = item;
    audioPlayer = new MediaPlayer();
    audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    audioPlayer.setOnPreparedListener(this);
    audioPlayer.setOnCompletionListener(this);
    audioPlayer.setOnErrorListener(this);
    setState(PlaybackState.Preparing);
    sendBroadcast(newBroadcast(BROADCAST_TRACK_CHANGED));
    notifyMetadataChanged();
    try {
      if (item.isAsset()) {
        String folder = playlist.getFolder();
        String fileName = (folder != null && folder.length() > 0) ? folder + "/" + item.getUri() : item.getUri();
        AssetFileDescriptor descriptor = getAssets().openFd(fileName);
        audioPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
        descriptor.close();
      } else {
        String cachedPath = getCachedPath(item);
        audioPlayer.setDataSource(cachedPath != null ? cachedPath : item.getUri());
      }
      audioPlayer.prepareAsync();
    } catch (IOException e) {
      e.printStackTrace();
      onPlaybackError();
    } catch (RuntimeException e) {
      e.printStackTrace();
      onPlaybackError();
    }
  }

  private String getCachedPath(AudioItem item)
  {
    if (cacheService == null || !item.isCacheable() || !cacheService.getItem(item.getKey()).isCached()) {
      return null;
    }
    String path = cacheService.getFilePath(item.getKey());
    return (path != null && new File(path).exists()) ? path : null;
  }

  @Override
  public void onPrepared(MediaPlayer player)
  {
    retrying = false;
    if (restoring && cacheService != null && !playingItem.getTrackType().isLiveStream()) {
      int bookmark = cacheService.getItem(playingItem.getKey()).bookmark;
      if (bookmark > 0) {
        player.seekTo(bookmark);
      }
    }
    restoring = true;
    if (audioFocusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
      audioFocus = AudioFocusState.Focused;
    }
    player.start();
    setState(PlaybackState.Playing);
    startForeground();
    handler.removeCallbacks(positionUpdate);
    handler.post(positionUpdate);
    if (playingItem.getTrackType().isLiveStream()) {
      metadataFailureCount = 0;
      scheduleMetadataRefresh(playingItem.getUri(), 0);
      scheduleStatusUpdate(playingItem.getUri(), NetworkChecker.isConnected(this)
          ? STATUS_INTERVAL_CONNECTED : STATUS_INTERVAL_DISCONNECTED);
    } else {
      readTrackInfo();
    }
  }

  /**
   * Looks the track's tags up, so the shown title is the one the file carries.
   */
  private void readTrackInfo()
  {
    TrackInfoCallback callback = new TrackInfoCallback(this);
    if (playingItem.isAsset()) {
      String folder = playlist != null ? playlist.getFolder() : "";
      String fileName = (folder != null && folder.length() > 0) ? folder + "/" + playingItem.getUri() : playingItem.getUri();
      try {
        AssetFileDescriptor descriptor = getAssets().openFd(fileName);
        MetadataExtractTask task = new MetadataExtractTask(callback);
        trackInfoTask = task;
        task.execute(descriptor);
      } catch (IOException e) {
        e.printStackTrace();
      }
    } else {
      String cachedPath = getCachedPath(playingItem);
      RemoteMetadataExtractTask task = new RemoteMetadataExtractTask(callback);
      trackInfoTask = task;
      task.execute(cachedPath != null ? cachedPath : playingItem.getUri());
    }
  }

  /**
   * At the end of a track the playlist moves on by its modes; past its end playback stops.
   */
  @Override
  public void onCompletion(MediaPlayer player)
  {
    // A finished track starts from its beginning next time.
    releasePlayer();
    if (cacheService != null && playingItem != null) {
      cacheService.putBookmark(playingItem.getKey(), 0);
    }
    String finished = playingItem != null ? playingItem.getUri() : "";
    if (playlist == null) {
      handler.post(new AudioStopRunnable(this, finished));
      return;
    }
    playlist.moveToNext(AdvanceMode.AUTOMATIC);
    AudioItem next = playlist.getCurrentItem();
    if (next != null) {
      handler.post(new AudioPlayRunnable(this, next.getUri()));
    } else {
      handler.post(new AudioStopRunnable(this, finished));
    }
  }

  @Override
  public boolean onError(MediaPlayer player, int what, int extra)
  {
    onPlaybackError();
    return true;
  }

  /**
   * A stream that fails has its server asked whether it is on the air (ServerStatusCallback
   * retries once or reports); any other track reports the error.
   */
  private void onPlaybackError()
  {
    if (playingItem != null && playingItem.getTrackType().isLiveStream()) {
      StreamInfoTask task = new StreamInfoTask(new ServerStatusCallback(this));
      statusTask = task;
      task.execute(playingItem.getUri());
    } else {
      reportError(getString(R.string.error_accessing_audio_file));
    }
  }

  /**
   * Playback stops and the message goes out in an ERROR broadcast.
   */
  void reportError(String message)
  {
    stopPlayback();
    Intent intent = newBroadcast(BROADCAST_ERROR);
    intent.putExtra(EXTRA_ERROR_MESSAGE, message);
    sendBroadcast(intent);
  }

  private void pause()
  {
    if (state == PlaybackState.Playing) {
      audioPlayer.pause();
      saveBookmark();
      setState(PlaybackState.Paused);
    }
  }

  private void resume()
  {
    if (audioFocusHelper.requestFocus(AudioManager.AUDIOFOCUS_GAIN)) {
      audioFocus = AudioFocusState.Focused;
    }
    audioPlayer.start();
    setState(PlaybackState.Playing);
    handler.removeCallbacks(positionUpdate);
    handler.post(positionUpdate);
  }

  private void stopPlayback()
  {
    cancelTasks();
    handler.removeCallbacks(retryTask);
    saveBookmark();
    releasePlayer();
    if (audioFocus != AudioFocusState.NoFocusNoDuck) {
      audioFocusHelper.abandonFocus();
      audioFocus = AudioFocusState.NoFocusNoDuck;
    }
    if (foreground) {
      stopForeground(true);
      foreground = false;
    }
    if (state != PlaybackState.Stopped) {
      setState(PlaybackState.Stopped);
    }
  }

  /**
   * The position of a paused or playing file track is kept in the audio cache.
   */
  private void saveBookmark()
  {
    int position = getCurrentPosition();
    if (cacheService != null && playingItem != null && position > 0 && !playingItem.getTrackType().isLiveStream()) {
      cacheService.putBookmark(playingItem.getKey(), position);
    }
  }

  private void releasePlayer()
  {
    handler.removeCallbacks(positionUpdate);
    if (audioPlayer != null) {
      audioPlayer.release();
      audioPlayer = null;
    }
  }

  private void cancelTasks()
  {
    cancelMetadataRefresh();
    cancelStatusUpdates();
    if (metadataTask != null) {
      metadataTask.cancel(true);
      metadataTask = null;
    }
    if (statusTask != null) {
      statusTask.cancel(true);
      statusTask = null;
    }
    if (trackInfoTask != null) {
      trackInfoTask.cancel(true);
      trackInfoTask = null;
    }
  }

  private void setState(PlaybackState newState)
  {
    state = newState;
    if (playlist != null) {
      playlist.setPlaybackState(newState);
    }
    broadcastState();
  }

  void broadcastState()
  {
    Intent intent = newBroadcast(BROADCAST_STATE_CHANGED);
    intent.putExtra(EXTRA_STATE, state.name());
    intent.putExtra(EXTRA_PLAYER_TYPE, playerType);
    sendBroadcast(intent);
  }

  void notifyMetadataChanged()
  {
    Intent intent = newBroadcast(BROADCAST_NOW_PLAYING_TEXT_CHANGED);
    intent.putExtra(EXTRA_NOW_PLAYING_TEXT, getNowPlayingText());
    sendBroadcast(intent);
  }

  private Intent newBroadcast(String action)
  {
    Intent intent = new Intent(action);
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.setPackage(getPackageName());
    return intent;
  }

  private Notification buildNotification(String text)
  {
    Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
    Notification.Builder builder;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
      NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
      manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
          getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
      builder = new Notification.Builder(this, NOTIFICATION_CHANNEL);
    } else {
      builder = new Notification.Builder(this);
    }
    builder.setSmallIcon(R.drawable.ic_launcher_icon)
        .setContentTitle(getString(R.string.app_name))
        .setContentText(text)
        .setOngoing(true);
    if (launch != null) {
      builder.setContentIntent(PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_IMMUTABLE));
    }
    return builder.build();
  }

  private void startForeground()
  {
    startForeground(NOTIFICATION_ID, buildNotification(getNowPlayingText()));
    foreground = true;
  }

  void updateNotification(String text)
  {
    if (foreground) {
      ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, buildNotification(text));
    }
  }

  void scheduleMetadataRefresh(String url, long delayMillis)
  {
    metadataUrl = url;
    handler.postDelayed(metadataRefresh, delayMillis);
  }

  void cancelMetadataRefresh()
  {
    handler.removeCallbacks(metadataRefresh);
  }

  void resetMetadataFailures()
  {
    metadataFailureCount = 0;
  }

  void clearMetadataTask()
  {
    metadataTask = null;
  }

  void scheduleStatusUpdate(String url, long delayMillis)
  {
    statusUrl = url;
    handler.postDelayed(statusUpdate, delayMillis);
  }

  void cancelStatusUpdates()
  {
    handler.removeCallbacks(statusUpdate);
  }

  void clearTrackInfoTask()
  {
    trackInfoTask = null;
  }

  @Override
  public void onFocusGained()
  {
    audioFocus = AudioFocusState.Focused;
    if (audioPlayer != null && state == PlaybackState.Playing) {
      audioPlayer.setVolume(1.0f, 1.0f);
    }
  }

  /**
   * A loss that allows ducking lowers the volume; any other loss pauses.
   */
  @Override
  public void onFocusLost(boolean canDuck)
  {
    audioFocus = canDuck ? AudioFocusState.NoFocusCanDuck : AudioFocusState.NoFocusNoDuck;
    if (canDuck) {
      if (audioPlayer != null && state == PlaybackState.Playing) {
        audioPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);
      }
    } else {
      pause();
    }
  }
}
