/*
 * Shows a fixed list of radio and audio tracks and drives their playback through a bound audio
 * service, with per-row context actions for ringtones, sharing, track info, caching and bookmarks.
 * The playlist comes from one of two places. If the array resources mark it as not expandable,
 * onCreate builds it straight from them. Otherwise a playlist manager service loads, expands and
 * saves a JSON copy and reports back through broadcasts that PlaylistManagerReceiver applies.
 * Playback changes come back as broadcasts to AudioServiceReceiver, which updates the title,
 * elapsed time, play and pause buttons and list rows. The service binding and all receivers are
 * set up in onStart and released in onStop, and every handler shares playlist and audioService,
 * which may be null at any time, so most paths check them first.
 */
package com.mivorio.dev245803.app289620;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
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
import android.text.format.DateUtils;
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

public class Radio40167 extends SherlockListActivity implements View.OnClickListener
{
    /**
     * Each receiver is non-null only between its registration in onStart and its unregistration in
     * onStop. The null checks in onStart stop a second onStart from registering a duplicate, and
     * onStop nulls each one so the next start registers it again.
     */
    private AudioServiceReceiver audioServiceReceiver;
    private SetRingtoneReceiver setRingtoneReceiver;
    private PlaylistManagerReceiver playlistManagerReceiver;

    /**
     * -1 means no theme has been chosen yet. onCreate replaces it with the app default. The value
     * then styles the action bar in onCreate and onStart, and it picks the activity title that
     * share text falls back to.
     */
    int themeIndex = -1;

    /**
     * Added to every list position to turn it into a playlist index. The class never assigns it,
     * so it stays 0 and list positions and playlist indexes are the same number throughout.
     */
    private int listOffset;
    /**
     * Last text given to setTrackTitle, kept even when the title view is missing. It is saved as
     * "StatusText" and compared with the no_track string to decide whether a stop or a now-playing
     * change blanks the title.
     */
    String statusText;
    /**
     * The list shown by the adapter. The manager's LOADED and EXPANDED broadcasts replace it with
     * a new object, so code should read the field each time rather than keep an older reference.
     */
    Playlist playlist;
    AudioService audioService;
    AudioCacheService audioCacheService;
    CacheStore pendingRequest;

    private PlayerType playerType = PlayerType.STREAM;
    /**
     * When a refresh starts before the options menu exists, refreshInProgress is set instead of
     * showing a spinner. onCreateOptionsMenu replays it once it has found the refresh item, and
     * the flag survives recreation through instance state.
     */
    private MenuItem refreshMenuItem;
    private boolean refreshInProgress;
    private TextView trackTitleView;
    private ImageView backgroundImage;
    private ImageButton playButton;
    private ImageButton pauseButton;
    private ImageButton stopButton;
    SeekBar seekBar;
    TextView currentTimeView;
    private Toast toast = null;
    /**
     * bindRequested stops onStart and playTrack from calling bindService again while a bind is
     * pending. onStop clears both flags after unbinding, so the next onStart binds again.
     */
    boolean serviceBound = false;
    private boolean bindRequested = false;
    /**
     * These flags gate both the items that onCreateContextMenu adds and the actions that
     * onContextItemSelected performs, so the two stay in step. Only sharing starts enabled.
     */
    private boolean ringtoneEnabled = false;
    private boolean notificationEnabled = false;
    private boolean alarmEnabled = false;
    private boolean shareEnabled = true;
    /**
     * Whether the options menu keeps its refresh item. onCreate sets it for expandable playlists,
     * and it is carried through instance state when the manager was busy at recreation.
     */
    private boolean needRefreshAction;
    private boolean configRetained;
    /**
     * List scroll state taken in onRestoreInstanceState and applied once in onResume. It is then
     * cleared so a later resume does not jump back to it.
     */
    private Parcelable listState;
    private boolean shareMenuVisible = false;
    /**
     * True while dialog 2 should show fetched info. It is saved so the dialog is filled again
     * after recreation, and the dialog's OK and cancel listeners clear it.
     */
    boolean showingTrackInfo;
    boolean showOnNextBlink = false;
    boolean cacheServiceBound;
    /**
     * The row whose info is being looked up. It is set before showDialog(3) because
     * onPrepareDialog reads it to start the lookup. It is saved as "GettingTrackInfo" so it
     * survives recreation.
     */
    AudioItem trackInfoItem;
    private View trackInfoView;
    /**
     * The lookup that onPrepareDialog starts for dialog 3. The progress dialog's cancel listener
     * and onDestroy cancel it.
     */
    CancellableTask infoTask;
    private PendingTask currentLoadTask;
    /**
     * Results shown by dialog 2. A null or empty field hides that section's heading, rule line and
     * text. trackInfoScrollY is the scroll offset of the info view and is reset to 0 when new info
     * arrives.
     */
    String trackInfoTitle;
    String trackInfoAlbum;
    String trackInfoArtist;
    String trackInfoYear;
    String trackInfoShoutcast;
    String trackInfoDescription;
    int trackInfoScrollY;
    private boolean playlistExpandable;

    /**
     * Created when the activity object is constructed on the main thread, so runnables posted to
     * it run on that thread after the current callback returns. onPrepareDialog uses it to defer
     * dialog changes until dialog preparation has finished.
     */
    private final Handler handler = new Handler();
    /**
     * Both connections are given this activity. The same audioConnection object is passed to
     * bindService and later to unbindService, so the two calls match.
     */
    private ServiceConnection audioConnection = new Radio40167PlaybackConnection(this);
    private ServiceConnection cacheConnection = new Radio40167CacheServiceConnection(this);
    /**
     * progressIndicator is started while playback is paused and stopped in the Preparing, Stopped
     * and Playing states. progressUpdater is posted one second ahead from updateNowPlaying while
     * the service is playing.
     */
    RepeatingTask progressIndicator = new RepeatingTask(new Radio40167BlinkRunnable(this));
    Runnable progressUpdater = new Radio40167ProgressUpdateRunnable(this);

    /**
     * Builds share text: the listening_to string and the title, then any non-empty album, artist
     * and genre in parentheses joined by commas, then the URI when the item allows sharing it. For
     * title "Song", no album, artist "Ann" and genre "Jazz" the branches give "<listening_to> Song
     * (Ann, Jazz)". A null item, or one with neither title nor URI, yields "", and callers replace
     * that with the activity title.
     */
    private String describeItem(AudioItem item)
    {
        String result = "";

        if(item != null)
        {
            String listeningTo = getString(R.string.listening_to);
            String name = item.getTitle();
            if(name != null && name.length() > 0)
            {
                result = listeningTo + " " + name;
                String album = item.getAlbum();
                String artist = item.getArtist();
                String genre = item.getGenre();
                boolean haveAlbum = album != null && album.length() > 0;
                boolean haveArtist = artist != null && artist.length() > 0;
                boolean haveGenre = genre != null && genre.length() > 0;
                // Parentheses appear only when at least one part is present. The nested branches
                // put a comma only between two present parts, so no leading or trailing comma can
                // occur.
                if(haveAlbum || haveArtist || haveGenre)
                {
                    result = result + " (";
                    if(haveAlbum)
                    {
                        result = result + album;
                        if(haveArtist)
                        {
                            result = result + ", " + artist;
                        }
                        if(haveGenre)
                        {
                            result = result + ", " + genre;
                        }
                    }
                    else
                    {
                        if(haveArtist)
                        {
                            result = result + artist;
                            if(haveGenre)
                            {
                                result = result + ", " + genre;
                            }
                        }
                        else
                        {
                            if(haveGenre)
                            {
                                result = result + genre;
                            }
                        }
                    }
                    result = result + ")";
                }
                // Only items that report a shareable URI get it appended. result already contains
                // the non-empty title at this point, so the length check below always adds the
                // separating space.
                if(item.hasShareableUri())
                {
                    if(result.length() > 0)
                    {
                        result = result + " ";
                    }
                    result = result + item.getUri();
                }
            }
            else
            {
                // Without a title, the URI alone names the track. With neither, result stays "".
                String uri = item.getUri();
                if(uri != null && uri.length() > 0)
                {
                    result = listeningTo + " " + item.getUri();
                }
            }
        }

        return result;
    }

    /**
     * Hands the chosen track to SetRingtoneService as a ringtone, notification or alarm sound. It
     * first needs mounted external storage, an attached playlist, a valid index and a track that
     * is not a live stream, and each failed check ends in a long toast naming the problem.
     * ringtoneType must be one of the three RingtoneManager types, because getTypeLabel throws for
     * any other value on the storage and live-stream paths.
     */
    private void setAsSound(int index, int ringtoneType)
    {
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
        {
            if (playlist != null)
            {
                AudioItem item = null;
                if (playlist.isValidIndex(index))
                {
                    item = playlist.getItem(index);
                }
                if (item != null)
                {
                    if (item.getTrackType().isLiveStream())
                    {
                            /* Can't set network streams as ringtones. */
                        Toast.makeText(this, getString(R.string.unable_to_set_live_stream,
                                getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
                    }
                    else
                    {
                        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
                        // A missing TelephonyManager counts as usable. Only a device reporting
                        // PHONE_TYPE_NONE blocks the ringtone case, and notification and alarm
                        // sounds are still allowed on such a device.
                        boolean simOk = tm == null || tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE;
                        if (simOk || ringtoneType != RingtoneManager.TYPE_RINGTONE)
                        {
                            // The service does the actual work. Its RINGTONE_SET or ERROR
                            // broadcast goes to SetRingtoneReceiver, which onStart registers.
                            Intent intent = new Intent(this, SetRingtoneService.class);
                            intent.putExtra("com.mivorio.dev245803.app289620.SetRingtoneService.AUDIO_ITEM", item);
                            intent.putExtra("com.mivorio.dev245803.app289620.SetRingtoneService.AUDIO_FOLDER", playlist.getFolder());
                            intent.putExtra("com.mivorio.dev245803.app289620.SetRingtoneService.RINGTONE_TYPE", ringtoneType);
                            startService(intent);
                        }
                        else
                        {
                            Toast.makeText(this, R.string.unable_to_set_ringtone_on_wifi, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                            .show();
                }
            }
            else
            {
                Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
            }
        }
        else
        {
            Toast.makeText(this, getString(R.string.unable_to_set_no_external_storage,
                    getTypeLabel(ringtoneType)), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Asks the playlist manager to load the saved JSON copy, passing the largest age it may have
     * in milliseconds. PlaylistManagerReceiver adopts the list on PLAYLIST_LOADED and calls
     * expandPlaylist on PLAYLIST_NOT_LOADED. onCreate and onRestart pass a day, and onCreate
     * passes 0 when track info is being restored.
     */
    private void loadPlaylist(long maxAgeInMillis)
    {
        Intent intent = new Intent("com.mivorio.dev245803.app289620.Radio40167.PlaylistManager.action.LOAD", null, this, Radio40167_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.FILENAME", "Radio40167_playlist.json");
        intent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.MAX_AGE_MILLISECS", maxAgeInMillis);
        startService(intent);
    }

    /**
     * The first call creates the adapter, and later calls give the new playlist to that same
     * adapter, so the activity keeps one adapter for its whole life. The parameter is only checked
     * for null. The saved row and pixel offset from saveListPosition are then applied to
     * getListView(), and both default to 0, the top of the list.
     */
    private void refreshAdapter(ListView listView)
    {
        if(listView != null)
        {
            if(getListAdapter() == null)
            {
                setListAdapter(new PlaylistAdapter(this, playlist, R.layout.audio_list_row_radio40167));
            }
            else
            {
                PlaylistAdapter adapter = (PlaylistAdapter) getListAdapter();
                if(adapter != null)
                {
                    adapter.setPlaylist(playlist);
                }
            }

            // getPreferences opens the file private to this activity, the same one
            // saveListPosition writes, so the listIndex and listTop keys must match there.
            SharedPreferences prefs = getPreferences(MODE_PRIVATE);
            if(prefs != null)
            {
                int listIndex = prefs.getInt("listIndex", 0);
                int listTop = prefs.getInt("listTop", 0);
                getListView().setSelectionFromTop(listIndex, listTop);
            }
        }
    }

    /**
     * Sets the mode on this screen's playlist and separately on the service's playlist, which may
     * be a different object. It then stores the mode name under PLAYLIST_MODE with a synchronous
     * commit. A null or empty toastText skips the toast, which the options menu uses for silent
     * changes.
     */
    private void setPlaylistMode(PlaylistMode playlistMode, String toastText)
    {
        if (playlist != null)
        {
            playlist.setPlaylistMode(playlistMode);
        }
        Playlist servicePlaylist = null;
        if (audioService != null)
        {
            servicePlaylist = audioService.getPlaylist();
        }
        if (servicePlaylist != null)
        {
            servicePlaylist.setPlaylistMode(playlistMode);
        }
        // The AudioActivity preferences file is shared with setRepeatMode and is separate from the
        // per-activity file that holds the list position.
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev245803.app289620.AudioActivity", MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("PLAYLIST_MODE", playlistMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0)
        {
            showToast(toastText);
        }
    }

    /**
     * Follows the same pattern as setPlaylistMode, except the service takes the repeat mode
     * directly rather than through its playlist. The name is stored under REPEAT_MODE in the
     * shared AudioActivity file.
     */
    private void setRepeatMode(RepeatMode repeatMode, String toastText)
    {
        if (audioService != null)
        {
            audioService.setRepeatMode(repeatMode);
        }
        if (playlist != null)
        {
            playlist.setRepeatMode(repeatMode);
        }
        SharedPreferences prefs = getSharedPreferences("com.mivorio.dev245803.app289620.AudioActivity", MODE_PRIVATE);
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if (editor != null)
            {
                editor.putString("REPEAT_MODE", repeatMode.name());
                editor.commit();
            }
        }
        if (toastText != null && toastText.length() > 0)
        {
            showToast(toastText);
        }
    }

    /**
     * Reuses one Toast, created lazily with empty text, so quick repeated taps replace the message
     * on screen instead of queueing several toasts one after another.
     */
    private void showToast(String string)
    {
        if (string != null && string.length() > 0)
        {
            if (toast == null)
            {
                toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
            }
            if (toast != null)
            {
                toast.setText(string);
                toast.show();
            }
        }
    }

    /**
     * Exactly one of play and pause is visible. Pause shows only when playback is running and the
     * service is on this screen's list, so playback of another list still shows the play button
     * here. Both views are looked up lazily and cached in their fields.
     */
    private void updatePlayPauseButtons(boolean isPlaying)
    {
        boolean buttonsShouldReflectPlaybackState = isPlaying && isServiceOnPlaylist();
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            if (buttonsShouldReflectPlaybackState)
            {
                playButton.setVisibility(View.GONE);
            }
            else
            {
                playButton.setVisibility(View.VISIBLE);
            }
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            if (buttonsShouldReflectPlaybackState)
            {
                pauseButton.setVisibility(View.VISIBLE);
            }
            else
            {
                pauseButton.setVisibility(View.GONE);
            }
        }
    }

    // Whether a cached copy of the given track exists on disk.
    boolean isCached(String uri)
    {
        // getFilePath maps the URI to its cache location, and the existence check touches the file
        // system on the calling thread. An unbound cache service or an empty URI counts as not
        // cached.
        return audioCacheService != null && uri != null && uri.length() > 0
                && new File(audioCacheService.getFilePath(uri)).exists();
    }

    // Called by the service connection and the progress updater; no state of the screen needs checking.
    static void checkState()
    {
    }

    // The row the service should treat as selected when it gets this screen's playlist: none.
    static int selectedIndex()
    {
        return -1;
    }

    // The service is paused on this playlist: the time blinks as on a Paused broadcast.
    void resumePlayback()
    {
        if (progressIndicator != null)
        {
            progressIndicator.start();
        }
    }

    // The cache service went away: redraw the rows.
    void clearAudioCacheAdapter()
    {
        // The cast relies on the list adapter being a BaseAdapter. notifyDataSetChanged makes
        // every visible row bind again.
        BaseAdapter adapter = (BaseAdapter) getListAdapter();
        if (adapter != null)
        {
            adapter.notifyDataSetChanged();
        }
    }

    // The track info lookup is over.
    void resetTrackInfo()
    {
        infoTask = null;
        trackInfoItem = null;
    }

    // New track info is shown from its top.
    void populateTrackInfo()
    {
        trackInfoScrollY = 0;
    }

    // Dialog 2 is built again for the new track info.
    void prepareTrackInfoView()
    {
        // Because the cached dialog is dropped, onCreateDialog inflates a new trackInfoView, and
        // onPrepareDialog then fills it from the trackInfo fields.
        removeDialog(2);
    }

    /**
     * position is a playlist index, since callers add listOffset first. With listOffset at 0, the
     * adapter lookup below uses the same number. The playlist's current index is set before the
     * list is handed to the service.
     */
    private void playTrack(int position)
    {
        if(playlist != null)
        {
            playlist.setCurrentIndex(position);
        }
        AudioItem item = (AudioItem) getListAdapter().getItem(position);
        if(item != null && audioService != null)
        {
            audioService.setPlaylist(playlist);
            audioService.refreshPlaylist();
            audioService.setRestoring(false);

            // The play intent delivers the TRACK_INDEX command and, when nothing is bound yet,
            // also serves as the bind intent. So the command is sent even before the connection is
            // reported.
            Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
            intent.putExtra("com.mivorio.dev245803.app289620.extra.TRACK_INDEX", position);
            startService(intent);
            // Clearing the cached title view is what makes updateNowPlaying write the title again,
            // since it calls setTrackTitle only while trackTitleView is null.
            trackTitleView = null;

            // Binds only when no binding exists. Otherwise the screen updates at once from the
            // bound service.
            if (!serviceBound)
            {
                bindRequested = true;
                bindService(intent, audioConnection, Context.BIND_AUTO_CREATE);
            }
            else
            {
                updateNowPlaying();
            }
        }
    }

    // Hands a newly loaded playlist to the service, keeping the track it is playing.
    private void attachPlaylistToService(Playlist newPlaylist)
    {
        if (audioService != null && newPlaylist != null)
        {
            Playlist currentPlaylist = audioService.getPlaylist();
            if (currentPlaylist != null)
            {
                Playlist.prepareComparison();
                // Callers assign playlist to the new list before calling, so here playlist and
                // newPlaylist are the same object. This check therefore skips index mapping only
                // when the service already holds that exact object.
                if (!currentPlaylist.isSameInstance(playlist))
                {
                    // A service playing a different list is left alone. The method returns before
                    // setPlaylist, so the service keeps its own list.
                    if (!currentPlaylist.isSameList(newPlaylist))
                    {
                        return;
                    }
                    // The service list's current index is trusted only when its item is the same
                    // track as the service's current item. Otherwise the track is searched for in
                    // the new list, first as an item and then by URI. Example: the old copy had
                    // the playing track at 3 and the new list gained a row above it, so indexOf
                    // returns 4 and the new list's current index becomes 4. With no current item
                    // the index is -1.
                    int currentTrackIndex = currentPlaylist.getCurrentTrackIndex();
                    if (currentTrackIndex == -1 || !AudioItem.isSameTrack(currentPlaylist.getItem(currentTrackIndex), audioService.getCurrentItem()))
                    {
                        AudioItem currentTrackItem = audioService.getCurrentItem();
                        if (currentTrackItem != null)
                        {
                            currentTrackIndex = newPlaylist.indexOf(currentTrackItem);
                            if (currentTrackIndex == -1)
                            {
                                currentTrackIndex = newPlaylist.indexOfUri(currentTrackItem.getUri());
                            }
                        }
                        else
                        {
                            currentTrackIndex = -1;
                        }
                    }
                    // isValidIndex rejects both -1 and an index past the end of a shorter new
                    // list, so in those cases the current index is left unset.
                    if (newPlaylist.isValidIndex(currentTrackIndex))
                    {
                        newPlaylist.setCurrentIndex(currentTrackIndex);
                    }
                }
                // The playback state is copied even when the instance check matched, so the new
                // list carries the service's current state.
                newPlaylist.setPlaybackState(audioService.getPlaybackState());
            }
            audioService.setPlaylist(newPlaylist);
            audioService.refreshPlaylist();
        }
    }

    /**
     * Finds the time view lazily and caches it. Before the controls exist, the text is dropped
     * without an error.
     */
    void setCurrentTime(String string)
    {
        if(currentTimeView == null)
        {
            currentTimeView = (TextView) findViewById(R.id.time_current);
        }
        if(currentTimeView != null)
        {
            currentTimeView.setText(string);
        }
    }

    /**
     * Only the three RingtoneManager types have labels. Any other value throws
     * IllegalArgumentException, so callers must pass one of them.
     */
    private String getTypeLabel(int ringtoneType)
    {
        String result;
        switch (ringtoneType)
        {
            default:
                throw new IllegalArgumentException("Invalid type: " + ringtoneType);
            case RingtoneManager.TYPE_RINGTONE:
                result = getString(R.string.ringtone);
                break;
            case RingtoneManager.TYPE_NOTIFICATION:
                result = getString(R.string.notification_sound);
                break;
            case RingtoneManager.TYPE_ALARM:
                result = getString(R.string.alarm_sound);
                break;
        }

        return result;
    }

    /**
     * statusText is updated even when the view is absent, so onSaveInstanceState still saves the
     * latest title.
     */
    private void setTrackTitle(String text)
    {
        statusText = text;
        if(trackTitleView == null)
        {
            trackTitleView = (TextView) findViewById(R.id.track_title);
        }
        if(trackTitleView != null)
        {
            trackTitleView.setText(text);
        }
    }

    /**
     * Sends the manager a descriptor built like the one in onCreate but without fromResources. The
     * track data travels instead as the four array resource ids, and the manager is asked to save
     * the expanded list to the JSON file that loadPlaylist reads. The refresh spinner shows until
     * PLAYLIST_EXPANDED, or an ERROR status of ERROR_EXPANDING, reaches PlaylistManagerReceiver.
     */
    final void expandPlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev245803.app289620.Radio40167.PlaylistManager.action.EXPAND", null, this, Radio40167_PlaylistManager.class);
        Playlist playlistDescriptor = new PlaylistBuilder(this)
                .setId("Radio40167/radio_playlist_289620_245803_40167")
                .setType(PlaylistType.AUTOMATIC)
                .setPlaylistMode(getPlaylistMode())
                .setRepeatMode(RepeatMode.OFF)
                .setOwnerClass(this.getClass().getName())
                .build();
        // If the builder returns null, the refresh is abandoned with a toast and the current list
        // is redrawn at its saved position.
        if (playlistDescriptor != null)
        {
            intent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.PLAYLIST", playlistDescriptor);
            intent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.FILES_RES_ID", R.array.Radio40167_track_files);
            intent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.TITLES_RES_ID", R.array.Radio40167_track_titles);
            intent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.DESCRIPTIONS_RES_ID", R.array.Radio40167_track_descriptions);
            intent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.TRACK_TYPES_RES_ID", R.array.Radio40167_track_types);
            intent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.FILENAME", "Radio40167_playlist.json");
            intent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.SAVE_AFTER_EXPANDING", true);
            startService(intent);
            showRefreshProgress();
        }
        else
        {
            Toast.makeText(this, "Unable to expand playlist.", Toast.LENGTH_LONG).show();
            refreshAdapter(getListView());
        }
    }

    /**
     * The mode is taken from this screen's playlist first, then from the service, and falls back
     * to SEQUENTIAL. When onCreate builds the fixed list, both fields are still null because
     * binding starts only in onStart or playTrack, so that list starts SEQUENTIAL.
     */
    final PlaylistMode getPlaylistMode()
    {
        PlaylistMode playlistMode = null;
        if (playlistMode == null)
        {
            if (playlist != null)
            {
                playlistMode = playlist.getPlaylistMode();
            }
            else
            {
                if (audioService != null)
                {
                    playlistMode = audioService.getPlaylistMode();
                }
                else
                {
                    playlistMode = PlaylistMode.SEQUENTIAL;
                }
            }
        }
        return playlistMode;
    }

    /**
     * Records the first visible row and its top edge in pixels, which is negative when that row is
     * partly scrolled off. It also records the playlist's playback state and current index.
     * Example: row 12 scrolled up by 30 pixels stores listIndex 12 and listTop -30, which
     * refreshAdapter restores with setSelectionFromTop(12, -30).
     */
    private void saveListPosition()
    {
        int listIndex = getListView().getFirstVisiblePosition();
        int listTop = 0;
        View v = getListView().getChildAt(0);
        if(v != null)
        {
            listTop = v.getTop();
        }

        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        if(prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            if(editor != null)
            {
                editor.putInt("listIndex", listIndex);
                editor.putInt("listTop", listTop);
                if(playlist != null)
                {
                    editor.putString("playerState", playlist.getPlaybackState().name());
                    editor.putInt("currentTrack", playlist.getCurrentTrackIndex());
                }
                editor.commit();
            }
        }
    }

    /**
     * Compares with isSameList rather than object identity, because the manager's broadcasts
     * replace playlist with a new object for the same list. Nearly every display update, and the
     * routing of prev and next, depends on this check.
     */
    final boolean isServiceOnPlaylist()
    {
        return audioService != null && playlist != null && playlist.isSameList(audioService.getPlaylist());
    }

    /**
     * Chooses the share text in three steps. First the service's now-playing text, unless it is
     * the no_track placeholder, followed by the current item's URI when shareable. Next
     * describeItem on the playlist's current item. Last, listening_to plus the activity title.
     * When the service has a track but neither text nor a shareable URI, the else-if skips the
     * playlist step and the title is used.
     */
    private Intent createShareIntent()
    {
        String shareMessage = "";
        if (audioService != null && audioService.hasCurrentTrack())
        {
            String displayName = audioService.getNowPlayingText();
            if (displayName != null && displayName.length() > 0 && !displayName.equals(getString(R.string.no_track)))
            {
                displayName = getString(R.string.listening_to) + " " + displayName;
                shareMessage = displayName;
            }

            AudioItem item = audioService.getCurrentItem();
            if(item != null && item.hasShareableUri())
            {
                if(shareMessage.length() > 0)
                {
                    shareMessage = shareMessage + " ";
                }
                shareMessage = shareMessage + item.getUri();
            }
        }
        else if ((playlist != null) && (playlist.getCurrentTrackIndex() != -1))
        {
            AudioItem item = playlist.getCurrentItem();
            shareMessage = describeItem(item);
        }

        if(shareMessage.length() == 0)
        {
            shareMessage = AppUtils.getActivityTitle(this, themeIndex);
            shareMessage = getString(R.string.listening_to) + " " + shareMessage;
        }

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);

        return shareIntent;
    }

    /**
     * With the refresh item present, the indeterminate progress view replaces its icon now and no
     * request is left pending. Without it, the request is remembered and onCreateOptionsMenu
     * replays it.
     */
    private void showRefreshProgress()
    {
        if(refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(R.layout.actionbar_indeterminate_progress);
            refreshInProgress = false;
        }
        else
        {
            refreshInProgress = true;
        }
    }

    /**
     * Also clears the pending flag, so a refresh that finishes before the menu exists does not
     * start a spinner later.
     */
    final void hideRefreshProgress()
    {
        if(refreshMenuItem != null)
        {
            refreshMenuItem.setActionView(null);
        }
        refreshInProgress = false;
    }

    /**
     * Acts only when the service is on this screen's list. The title is written only if
     * trackTitleView is null, which playTrack and onStop arrange by clearing it. A position of -1
     * shows as 0:00. While playing, progressUpdater is posted one second later on the time view,
     * so that view must already have been found for the update to be scheduled.
     */
    final void updateNowPlaying()
    {
        if(audioService != null)
        {
            if(isServiceOnPlaylist())
            {
                if(audioService.hasCurrentTrack())
                {
                    if(trackTitleView == null)
                    {
                        setTrackTitle(audioService.getNowPlayingText());
                    }
                    int duration = audioService.getCurrentPosition();
                    if(duration != -1)
                    {
                        setCurrentTime(TimeFormatter.formatDuration(duration));
                    }
                    else
                    {
                        setCurrentTime("0:00");
                    }
                    if (audioService.isPlaying())
                    {
                        if (currentTimeView != null)
                        {
                            currentTimeView.postDelayed(progressUpdater, 1000);
                        }
                    }
                }
                else
                {
                    setCurrentTime("0:00");
                }
                boolean isPlaying = audioService.isPlaying();
                updatePlayPauseButtons(isPlaying);
            }
        }
    }

    /**
     * Sends the current playlist object to the manager to be written to the same JSON file that
     * loadPlaylist and expandPlaylist use. onStop and the LOADED handler call it.
     */
    final void savePlaylist()
    {
        Intent intent = new Intent("com.mivorio.dev245803.app289620.Radio40167.PlaylistManager.action.SAVE", null, this, Radio40167_PlaylistManager.class);
        intent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.FILENAME", "Radio40167_playlist.json");
        intent.putExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.PLAYLIST", playlist);
        startService(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed()
    {
        // The tracker is notified before super handles the back press.
        ActivityTracker.onBackPressed(this);
        super.onBackPressed();
    }

    @Override
    public void onClick(View view)
    {
        // Each branch needs audioService or playlist, and without them a tap does nothing. The
        // exception is prev and next, which show error_no_playlist when there is no playlist
        // either.
        if(view != null)
        {
            int viewId = view.getId();
            if(viewId == R.id.play)
            {
                if(audioService != null)
                {
                    // Play first hands the service this screen's list. Without a playlist,
                    // TRACK_INDEX falls back to 0. The PLAYER_TYPE value is the same one onStart
                    // sends when binding.
                    audioService.setPlaylist(playlist);
                    audioService.refreshPlaylist();
                    Intent intent = new Intent(audioService.getPlayAction(), null, this, audioService.getClass());
                    intent.putExtra("com.mivorio.dev245803.app289620.extra.TRACK_INDEX", playlist != null ? playlist.getCurrentTrackIndex() : 0);
                    intent.putExtra("com.mivorio.dev245803.app289620.extra.PLAYER_TYPE", 3);
                    startService(intent);
                }
            }
            else if(viewId == R.id.pause)
            {
                if(audioService != null)
                {
                    Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if(viewId == R.id.stop)
            {
                if(audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
            }
            else if(viewId == R.id.prev)
            {
                // When the service is on this list, the service steps to the track itself.
                // Otherwise only the local cursor moves and the rows are redrawn, without starting
                // playback.
                if(isServiceOnPlaylist())
                {
                    Intent intent = new Intent(audioService.getPreviousAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if(playlist != null)
                {
                    playlist.moveToPrevious();
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if(adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if(viewId == R.id.next)
            {
                if(isServiceOnPlaylist())
                {
                    Intent intent = new Intent(audioService.getNextAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                else if(playlist != null)
                {
                    playlist.moveToNext(AdvanceMode.MANUAL);
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if(adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else
                {
                    Toast.makeText(this, R.string.error_no_playlist, Toast.LENGTH_LONG).show();
                }
            }
            else if (viewId == R.id.indicator_shuffle_box)
            {
                // Toggles between the two modes. Any mode other than SEQUENTIAL counts as on, so
                // the next tap turns shuffle off.
                if (getPlaylistMode() == PlaylistMode.SEQUENTIAL)
                {
                    setPlaylistMode(PlaylistMode.SHUFFLE, "Shuffle is on.");
                }
                else
                {
                    setPlaylistMode(PlaylistMode.SEQUENTIAL, "Shuffle is off.");
                }
            }
            else if (viewId == R.id.indicator_repeat_box)
            {
                // Cycles OFF to ONE_TRACK to ALL_TRACKS and back to OFF, with a toast naming the
                // new mode. Without a playlist the mode is taken as OFF, so the first tap asks for
                // ONE_TRACK.
                RepeatMode repeatMode = playlist != null ? playlist.repeatMode : RepeatMode.OFF;
                switch (repeatMode)
                {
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
     * The menu item id carries the list position that onCreateContextMenu stored, and the group id
     * selects the action. listOffset is added to the position, and an id of -1 goes to super. The
     * groups added there are 1, 2, 3, 4 and 6. Every handled group returns true even when its
     * enable flag is off, so the selection counts as consumed.
     */
    @Override
    public boolean onContextItemSelected(android.view.MenuItem menuItem)
    {
        boolean result;

        int menuPosition = menuItem.getItemId();
        if(menuPosition != -1)
        {
            boolean refresh = false;
            menuPosition += listOffset;
            switch(menuItem.getGroupId())
            {
                default:
                    result = super.onContextItemSelected(menuItem);
                    break;
                case 1:
                    if (ringtoneEnabled)
                    {
                        setAsSound(menuPosition, RingtoneManager.TYPE_RINGTONE);
                    }
                    result = true;
                    break;
                case 2:
                    if (notificationEnabled)
                    {
                        setAsSound(menuPosition, RingtoneManager.TYPE_NOTIFICATION);
                    }
                    result = true;
                    break;
                case 3:
                    if (alarmEnabled)
                    {
                        setAsSound(menuPosition, RingtoneManager.TYPE_ALARM);
                    }
                    result = true;
                    break;
                case 4:
                    if (shareEnabled)
                    {
                            /* Share with menu. */
                        Intent intent = null;
                        // The share text comes from describeItem for the chosen row. When that
                        // returns "", it falls back to listening_to plus the activity title. The
                        // ACTION_SEND intent is started directly.
                        if (playlist != null)
                        {
                            AudioItem item = playlist.getItem(menuPosition);
                            if (item != null)
                            {
                                String displayName = describeItem(item);
                                if(displayName.length() == 0)
                                {
                                    displayName = AppUtils.getActivityTitle(this, themeIndex);
                                    displayName = getString(R.string.listening_to) + " " + displayName;
                                }

                                intent = new Intent(Intent.ACTION_SEND);
                                intent.setType("text/plain");
                                intent.putExtra(Intent.EXTRA_TEXT, displayName);
                            }
                            else
                            {
                                Toast.makeText(this, R.string.error_could_not_get_selected_item, Toast.LENGTH_LONG)
                                        .show();
                            }
                        }
                        else
                        {
                            Toast.makeText(this, R.string.error_no_attached_playlist, Toast.LENGTH_LONG).show();
                        }
                        if (intent != null)
                        {
                            startActivity(intent);
                        }
                    }
                    result = true;
                    break;
                case 6:
                    if(playlist != null)
                    {
                        AudioItem item = playlist.getItem(menuPosition);
                        if(item != null)
                        {
                            item.getTrackType().isLiveStream();
                            // trackInfoItem must be set before showDialog(3), because the lookup
                            // in onPrepareDialog starts from it.
                            trackInfoItem = item;
                            showDialog(3);
                        }
                    }
                    result = true;
                    break;
                // Groups 11 and 12 queue a download of a cacheable track that is not a live
                // stream. They differ only in the last argument, which matches the AUTOPLAY extra
                // sent through startService when the cache service is not bound.
                case 11:
                    if (playlist != null)
                    {
                        AudioItem item = playlist.getItem(menuPosition);
                        if (item != null && item.isCacheable())
                        {
                            if (!item.getTrackType().isLiveStream())
                            {
                                if (audioCacheService != null)
                                {
                                    audioCacheService.downloadFile(item.getUri(), false, true);
                                }
                                else
                                {
                                    Intent intent = new Intent("com.mivorio.dev245803.app289620.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev245803.app289620.extra.FROM_URI", item.getUri());
                                    intent.putExtra("com.mivorio.dev245803.app289620.extra.AUTOPLAY", true);
                                    this.startService(intent);
                                }
                            }
                        }
                    }
                    result = true;
                    break;
                case 12:
                    if (playlist != null)
                    {
                        AudioItem item = playlist.getItem(menuPosition);
                        if (item != null && item.isCacheable())
                        {
                            if (!item.getTrackType().isLiveStream())
                            {
                                if (audioCacheService != null)
                                {
                                    audioCacheService.downloadFile(item.getUri(), false, false);
                                }
                                else
                                {
                                    Intent intent = new Intent("com.mivorio.dev245803.app289620.AudioCache.action.DOWNLOAD", null, this, AudioCacheService.class);
                                    intent.putExtra("com.mivorio.dev245803.app289620.extra.FROM_URI", item.getUri());
                                    intent.putExtra("com.mivorio.dev245803.app289620.extra.AUTOPLAY", false);
                                    this.startService(intent);
                                }
                            }
                        }
                    }
                    result = true;
                    break;
                // Cancelling needs the bound cache service. While it is unbound, this group does
                // nothing.
                case 13:
                    if (playlist != null && audioCacheService != null)
                    {
                        AudioItem item = playlist.getItem(menuPosition);
                        if (item != null)
                        {
                            audioCacheService.cancelDownload(item.getUri());
                        }
                    }
                    result = true;
                    break;
                // Groups 14 and 15 both start playback of the chosen row through playTrack.
                case 14:
                    playTrack(menuPosition);
                    result = true;
                    break;
                case 15:
                    playTrack(menuPosition);
                    result = true;
                    break;
                // Groups 16 and 17 act only when the row is the service's current track on this
                // same list, and then send pause or stop. For any other row they do nothing.
                case 16:
                    if(audioService != null)
                    {
                        if(playlist != null)
                        {
                            boolean isCurrent = playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(menuPosition);
                            if(isCurrent)
                            {
                                audioService.refreshPlaylist();
                                audioService.setRestoring(false);
                                Intent intent = new Intent(audioService.getPauseAction(), null, this, audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    result = true;
                    break;
                case 17:
                    if (audioService != null)
                    {
                        if (playlist != null)
                        {
                            boolean isCurrent = playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(menuPosition);
                            if (isCurrent)
                            {
                                audioService.refreshPlaylist();
                                audioService.setRestoring(false);
                                Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                                startService(intent);
                            }
                        }
                    }
                    result = true;
                    break;
                // Group 18 rewinds. On the service's current track it seeks to the start and sets
                // the row's bookmark to 0. On other rows it only sets the bookmark to 0, which
                // needs the bound cache service. Rows are redrawn only when something changed.
                case 18:
                    if(audioService != null)
                    {
                        if(playlist != null)
                        {
                            boolean isCurrent = playlist.isSameList(audioService.getPlaylist()) && playlist.isCurrentIndex(menuPosition);
                            if (isCurrent)
                            {
                                audioService.refreshPlaylist();
                                audioService.setRestoring(false);
                                audioService.seekToStart();
                                if (audioCacheService != null)
                                {
                                    audioCacheService.putBookmark(playlist.getItemKey(menuPosition), 0);
                                }
                                refresh = true;
                            }
                            else
                            {
                                if (audioCacheService != null)
                                {
                                    audioCacheService.putBookmark(playlist.getItemKey(menuPosition), 0);
                                    refresh = true;
                                }
                            }
                            if (refresh)
                            {
                                BaseAdapter adapter = (BaseAdapter) getListAdapter();
                                if (adapter != null)
                                {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                    result = true;
                    break;
                // Group 19 deletes the cached copy, either through the bound cache service or
                // through a DELETE intent when it is not bound.
                case 19:
                    if(playlist != null)
                    {
                        AudioItem item = playlist.getItem(menuPosition);
                        if(item != null)
                        {
                            if (audioCacheService != null)
                            {
                                audioCacheService.deleteCachedFile(item.getUri());
                            }
                            else
                            {
                                Intent intent = new Intent("com.mivorio.dev245803.app289620.AudioCache.action.DELETE", null, this, AudioCacheService.class);
                                intent.putExtra("com.mivorio.dev245803.app289620.extra.FROM_URI", item.getUri());
                                this.startService(intent);
                            }
                        }
                    }
                    result = true;
                    break;
            }
        }
        else
        {
            result = super.onContextItemSelected(menuItem);
        }

        return result;
    }

    /**
     * Sets up the layout, controls and action bar and restores saved state. It then gets the
     * playlist in one of three ways: load through the manager when expandable, build from
     * resources when not, or wait for a manager that is already loading or expanding. Receivers
     * and the service binding are left to onStart.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.audio_list);

        // The stub receives the radio control layout. NO_ID keeps the inflated root's own id
        // instead of replacing it with the stub's. If nothing inflates, the stub is hidden.
        ViewStub controls = (ViewStub)findViewById(R.id.music_controls);
        if (controls != null)
        {
            controls.setLayoutResource(R.layout.radio_controls);
            controls.setInflatedId(ViewStub.NO_ID);
            if(controls.inflate() == null)
            {
                controls.setVisibility(View.GONE);
            }
        }
        // Only play, pause and stop are wired here, and onClick tells them apart by view id.
        if (playButton == null)
        {
            playButton = (ImageButton) findViewById(R.id.play);
        }
        if (playButton != null)
        {
            playButton.setOnClickListener(this);
        }
        if (pauseButton == null)
        {
            pauseButton = (ImageButton) findViewById(R.id.pause);
        }
        if (pauseButton != null)
        {
            pauseButton.setOnClickListener(this);
        }
        if (stopButton == null)
        {
            stopButton = (ImageButton) findViewById(R.id.stop);
        }
        if (stopButton != null)
        {
            stopButton.setOnClickListener(this);
        }

        if(themeIndex == -1)
        {
            // A theme is chosen only while the index is still -1, and the action bar is styled
            // with it straight away.
            themeIndex = AppUtils.getDefaultThemeIndex(this);
        }
        ActionBar bar = getSupportActionBar();
        if (bar != null)
        {
            AppUtils.configureActionBar(bar, false);
            AppUtils.applyActionBarStyle(bar, themeIndex);
        }
        ListView listView = getListView();
        // Registering the list makes a long press on a row call onCreateContextMenu.
        registerForContextMenu(listView);

        boolean restoreTrackInfo = false;
        backgroundImage = (ImageView) findViewById(R.id.background_image);
        if (backgroundImage != null)
        {
            backgroundImage.setImageResource(R.drawable.radio40167_background_image);
        }
        View v = findViewById(R.id.background_frosting);
        if (v != null)
        {
            v.setBackgroundColor(2134061875);
        }

        // restoreTrackInfo is true when the info dialog was showing or a lookup was under way.
        // Below, it only shortens the load's maximum age to 0.
        if (savedInstanceState != null)
        {
            showingTrackInfo = savedInstanceState.getBoolean("ShowingTrackInfo");
            restoreTrackInfo = showingTrackInfo;
            trackInfoItem = (AudioItem) savedInstanceState.getParcelable("GettingTrackInfo");
            if(trackInfoItem != null)
            {
                restoreTrackInfo = true;
            }
            trackInfoTitle = savedInstanceState.getString("TrackInfoTitle");
            trackInfoAlbum = savedInstanceState.getString("TrackInfoAlbum");
            trackInfoArtist = savedInstanceState.getString("TrackInfoArtist");
            trackInfoYear = savedInstanceState.getString("TrackInfoYear");
            trackInfoShoutcast = savedInstanceState.getString("TrackInfoShoutcast");
            trackInfoDescription = savedInstanceState.getString("TrackInfoDescription");
            trackInfoScrollY = savedInstanceState.getInt("TrackInfoScrollY", 0);

            statusText = savedInstanceState.getString("StatusText");
            if(statusText != null)
            {
                setTrackTitle(statusText);
            }

            // Read under the same keys onSaveInstanceState writes. A spinner pending at save time
            // is shown again when the menu is built.
            this.refreshInProgress = savedInstanceState.getBoolean("StartProgressWhenActionReady");
            this.needRefreshAction = savedInstanceState.getBoolean("NeedRefreshAction");
            this.playlistExpandable = savedInstanceState.getBoolean("PlaylistIsExpandable");
        }

        // When the manager is idle, expandability is worked out from the track type and file
        // arrays. An expandable list is loaded from the JSON copy with a maximum age of a day, or
        // 0 when track info is being restored. A fixed list is built from the resources and shown
        // at once.
        if(!Radio40167_PlaylistManager.isLoadingOrExpanding(this))
        {
            this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio40167_track_types, R.array.Radio40167_track_files);
            if(this.playlistExpandable)
            {
                this.needRefreshAction = true;
                long maxAgeInMillis = DateUtils.DAY_IN_MILLIS;
                if(showingTrackInfo || restoreTrackInfo)
                {
                    maxAgeInMillis = 0;
                }
                loadPlaylist(maxAgeInMillis);
            }
            else
            {
                playlist = new PlaylistBuilder(this)
                        .setId("Radio40167/radio_playlist_289620_245803_40167")
                        .fromResources(this,
                                R.array.Radio40167_track_files,
                                R.array.Radio40167_track_titles,
                                R.array.Radio40167_track_descriptions,
                                R.array.Radio40167_track_types)
                        .setType(PlaylistType.AUTOMATIC)
                        .setPlaylistMode(getPlaylistMode())
                        .setRepeatMode(RepeatMode.OFF)
                        .setOwnerClass(this.getClass().getName())
                        .build();
                refreshAdapter(listView);
            }
        }
        else
        {
            // The manager is already busy, so no new request is sent and the list arrives through
            // PlaylistManagerReceiver. The flags are computed only on a fresh start, because saved
            // state has already restored them.
            if(savedInstanceState == null)
            {
                this.playlistExpandable = Playlist.isExpandable(this, R.array.Radio40167_track_types, R.array.Radio40167_track_files);
                this.needRefreshAction = this.playlistExpandable;
            }
            if(Radio40167_PlaylistManager.isExpanding(this))
            {
                showRefreshProgress();
            }
        }
        // Volume keys pressed on this screen adjust the music stream.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        ActivityTracker.onCreate(this);
        ActivityStartup.init(this);
    }

    /**
     * Items use the adapter position as their item id, and onContextItemSelected adds listOffset
     * itself, so the id must not already be offset. Nothing is added for an invalid index. The
     * group numbers here must match the switch in onContextItemSelected.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);

        AdapterView.AdapterContextMenuInfo target = (AdapterView.AdapterContextMenuInfo) menuInfo;
        int index = target.position + listOffset;
        if(playlist != null && playlist.isValidIndex(index))
        {
            AudioItem item = playlist.getItem(index);
            if (item != null)
            {
                menu.setHeaderTitle(item.getTitle());
                // Track info is offered only when the row's item exists. The other actions appear
                // whenever their flags are set.
                menu.add(6, target.position, 0, R.string.audio_context_menu_track_info);
            }
            else
            {
                menu.setHeaderTitle(R.string.audio_context_menu_title);
            }
            if(ringtoneEnabled)
            {
                menu.add(1, target.position, 0, R.string.audio_context_menu_ringtone);
            }
            if(notificationEnabled)
            {
                menu.add(2, target.position, 0, R.string.audio_context_menu_notification_sound);
            }
            if(alarmEnabled)
            {
                menu.add(3, target.position, 0, R.string.audio_context_menu_alarm_sound);
            }
            if(shareEnabled)
            {
                menu.add(4, target.position, 0, R.string.audio_context_menu_share);
            }
        }
    }

    /**
     * The activity builds each dialog once and caches it until removeDialog is called, and
     * onPrepareDialog fills it on every showDialog. Id 0 is the about box, 2 shows track info, and
     * 3 is the cancellable progress dialog shown during a lookup.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        Dialog dialog = null;
        switch(id)
        {
            default:
                dialog = super.onCreateDialog(id);
                break;
            case 0:
                dialog = AboutDialog.create(this);
                break;
            case 2:
                LayoutInflater inflater = LayoutInflater.from(this);
                // trackInfoView is kept so onPrepareDialog and onSaveInstanceState can reach the
                // views inside this dialog.
                trackInfoView = inflater.inflate(R.layout.audio_track_info, null);

                AlertDialog infoDialog = new AlertDialog.Builder(this).setTitle(R.string.track_info_dialog_title).setView(trackInfoView)
                        .setPositiveButton(R.string.ok, new TrackInfoOkListener(this))
                        .setOnCancelListener(new TrackInfoCancelListener(this)).create();
                dialog = infoDialog;
                break;
            case 3:
                ProgressDialog progressDialog = new ProgressDialog(this);
                dialog = progressDialog;
                progressDialog.setMessage(this.getString(R.string.getting_track_info));
                progressDialog.setIndeterminate(true);
                progressDialog.setOnCancelListener(new TrackInfoProgressCancelListener(this));
                break;
        }
        return dialog;
    }

    /**
     * Inflates this screen's menu and then the default menu. The share item keeps a
     * ShareActionProvider with its own history file only while shareMenuVisible is set, and is
     * removed otherwise. The refresh item stays only when needRefreshAction is set.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.radio_list_options_menu, menu);
        if (shareMenuVisible)
        {
            MenuItem menuItem;
            ShareActionProvider provider;
            Intent shareIntent;
            menuItem = menu.findItem(R.id.share);
            if (menuItem != null)
            {
                provider = (ShareActionProvider) menuItem.getActionProvider();
                provider.setShareHistoryFileName("share_history.xml");
                shareIntent = createShareIntent();
                provider.setShareIntent(shareIntent);
            }
        }
        else
        {
            menu.removeItem(R.id.share);
        }
        inflater.inflate(R.menu.default_options_menu, menu);

        if(this.needRefreshAction)
        {
            // The item is found here so that a spinner requested before the menu existed can be
            // shown now. When the action is not needed the field is nulled, so showRefreshProgress
            // only sets the pending flag.
            this.refreshMenuItem = menu.findItem(R.id.refresh);
            if (this.refreshInProgress)
            {
                this.showRefreshProgress();
            }
        }
        else
        {
            refreshMenuItem = null;
            menu.removeItem(R.id.refresh);
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Notifies the tracker first. It then cancels a running lookup and releases the service
     * reference and the background image's drawables.
     */
    @Override
    protected void onDestroy()
    {
        ActivityTracker.onDestroy(this);
        super.onDestroy();

        if(infoTask != null)
        {
            infoTask.cancel(true);
            infoTask = null;
        }
        trackInfoItem = null;

        audioService = null;
        if(backgroundImage != null)
        {
            backgroundImage.setImageDrawable(null);
            backgroundImage.setBackgroundDrawable(null);
            backgroundImage = null;
        }
    }

    /**
     * Negative indexes are ignored. A tap plays the row through playTrack before super runs.
     */
    @Override
    protected void onListItemClick(ListView parent, View convertView, int position, long id)
    {
        int index = position + listOffset;
        if(index >= 0)
        {
            playTrack(index);
        }
        super.onListItemClick(parent, convertView, position, id);
    }

    /**
     * The shuffle items leave handled false, so they are also offered to the common handler and
     * super. The repeat items count as handled only when there is a playlist. Refresh saves the
     * list position before expanding, so refreshAdapter can restore it afterwards.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        switch (item.getItemId())
        {
            case R.id.stop:
                if(audioService != null)
                {
                    Intent intent = new Intent(audioService.getStopAction(), null, this, audioService.getClass());
                    startService(intent);
                }
                handled = true;
                break;
            case R.id.refresh:
                saveListPosition();
                expandPlaylist();
                handled = true;
                break;
            case R.id.share:
                Intent shareIntent = createShareIntent();
                startActivity(shareIntent);
                handled = true;
                break;
            case R.id.shuffle_mode_on:
                setPlaylistMode(PlaylistMode.SHUFFLE, null);
                break;
            case R.id.shuffle_mode_off:
                setPlaylistMode(PlaylistMode.SEQUENTIAL, null);
                break;
            case R.id.repeat_mode_off:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.OFF, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_single:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ONE_TRACK, null);
                    handled = true;
                }
                break;
            case R.id.repeat_mode_all:
                if (playlist != null)
                {
                    setRepeatMode(RepeatMode.ALL_TRACKS, null);
                    handled = true;
                }
                break;
            case R.id.goto_current_track:
                Toast.makeText(this, R.string.no_current_track_available, Toast.LENGTH_LONG).show();
                handled = true;
                break;
        }
        if(!handled)
        {
            handled = AppUtils.handleCommonMenuOption(this, item) ||
                    super.onOptionsItemSelected(item);
        }

        return handled;
    }

    /**
     * Saves the list position on every pause with a synchronous commit, so a later refreshAdapter
     * can restore it even in a new process. configRetained is cleared here and set again only by
     * onRetainNonConfigurationInstance.
     */
    @Override
    protected void onPause()
    {
        ActivityTracker.beforePause();
        ActivityTracker.onPause(this);
        super.onPause();
        saveListPosition();
        configRetained = false;
    }

    /**
     * Runs on every showDialog. For dialog 2 it fills the view only while showingTrackInfo is set.
     * For dialog 3 it starts the lookup for trackInfoItem.
     */
    @Override
    protected void onPrepareDialog(int id, Dialog dialog)
    {
        super.onPrepareDialog(id, dialog);

        if(id == 2)
        {
            if (showingTrackInfo)
            {
                if (trackInfoView != null)
                {
                    TextView title = (TextView) trackInfoView.findViewById(R.id.title_text);
                    if (title != null)
                    {
                        // An empty title still shows, as the no_title string. Each later section
                        // instead hides its heading, rule line and text together when its field is
                        // empty.
                        if (trackInfoTitle != null && trackInfoTitle.length() > 0)
                        {
                            title.setText(trackInfoTitle);
                        }
                        else
                        {
                            title.setText(getString(R.string.no_title));
                        }
                    }
                    View artistHeading = trackInfoView.findViewById(R.id.artist_heading);
                    View artistLine = trackInfoView.findViewById(R.id.artist_line);
                    TextView artistText = (TextView) trackInfoView.findViewById(R.id.artist_text);
                    if (trackInfoArtist != null && trackInfoArtist.length() > 0)
                    {
                        if (artistHeading != null)
                        {
                            artistHeading.setVisibility(View.VISIBLE);
                        }
                        if (artistLine != null)
                        {
                            artistLine.setVisibility(View.VISIBLE);
                        }
                        if (artistText != null)
                        {
                            artistText.setText(trackInfoArtist);
                            artistText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (artistHeading != null)
                        {
                            artistHeading.setVisibility(View.GONE);
                        }
                        if (artistLine != null)
                        {
                            artistLine.setVisibility(View.GONE);
                        }
                        if (artistText != null)
                        {
                            artistText.setVisibility(View.GONE);
                        }
                    }
                    View albumHeading = trackInfoView.findViewById(R.id.album_heading);
                    View albumLine = trackInfoView.findViewById(R.id.album_line);
                    TextView albumText = (TextView) trackInfoView.findViewById(R.id.album_text);
                    if (trackInfoAlbum != null && trackInfoAlbum.length() > 0)
                    {
                        if (albumHeading != null)
                        {
                            albumHeading.setVisibility(View.VISIBLE);
                        }
                        if (albumLine != null)
                        {
                            albumLine.setVisibility(View.VISIBLE);
                        }
                        if (albumText != null)
                        {
                            albumText.setText(trackInfoAlbum);
                            albumText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (albumHeading != null)
                        {
                            albumHeading.setVisibility(View.GONE);
                        }
                        if (albumLine != null)
                        {
                            albumLine.setVisibility(View.GONE);
                        }
                        if (albumText != null)
                        {
                            albumText.setVisibility(View.GONE);
                        }
                    }
                    View yearHeading = trackInfoView.findViewById(R.id.year_heading);
                    View yearLine = trackInfoView.findViewById(R.id.year_line);
                    TextView yearText = (TextView) trackInfoView.findViewById(R.id.year_text);
                    if (trackInfoYear != null && trackInfoYear.length() > 0)
                    {
                        if (yearHeading != null)
                        {
                            yearHeading.setVisibility(View.VISIBLE);
                        }
                        if (yearLine != null)
                        {
                            yearLine.setVisibility(View.VISIBLE);
                        }
                        if (yearText != null)
                        {
                            yearText.setText(trackInfoYear);
                            yearText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (yearHeading != null)
                        {
                            yearHeading.setVisibility(View.GONE);
                        }
                        if (yearLine != null)
                        {
                            yearLine.setVisibility(View.GONE);
                        }
                        if (yearText != null)
                        {
                            yearText.setVisibility(View.GONE);
                        }
                    }
                    View shoutcastHeading = trackInfoView.findViewById(R.id.shoutcast_heading);
                    View shoutcastLine = trackInfoView.findViewById(R.id.shoutcast_line);
                    TextView shoutcastText = (TextView) trackInfoView.findViewById(R.id.shoutcast_text);
                    if (trackInfoShoutcast != null && trackInfoShoutcast.length() > 0)
                    {
                        if (shoutcastHeading != null)
                        {
                            shoutcastHeading.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastLine != null)
                        {
                            shoutcastLine.setVisibility(View.VISIBLE);
                        }
                        if (shoutcastText != null)
                        {
                            shoutcastText.setText(trackInfoShoutcast);
                            shoutcastText.setVisibility(View.VISIBLE);
                        }
                    }
                    else
                    {
                        if (shoutcastHeading != null)
                        {
                            shoutcastHeading.setVisibility(View.GONE);
                        }
                        if (shoutcastLine != null)
                        {
                            shoutcastLine.setVisibility(View.GONE);
                        }
                        if (shoutcastText != null)
                        {
                            shoutcastText.setVisibility(View.GONE);
                        }
                    }
                    View descriptionHeading = trackInfoView.findViewById(R.id.description_heading);
                    View descriptionLine = trackInfoView.findViewById(R.id.description_line);
                    TextView descriptionText = (TextView) trackInfoView.findViewById(R.id.description_text);
                    if (trackInfoDescription != null && trackInfoDescription.length() > 0)
                    {
                        if (descriptionHeading != null)
                        {
                            descriptionHeading.setVisibility(View.VISIBLE);
                        }
                        if (descriptionLine != null)
                        {
                            descriptionLine.setVisibility(View.VISIBLE);
                        }
                        if (descriptionText != null)
                        {
                            descriptionText.setText(trackInfoDescription);
                            descriptionText.setVisibility(View.VISIBLE);

                            // The scroll is posted so it happens after the new description has
                            // been laid out. It reads trackInfoScrollY when it runs and so
                            // restores the offset saved before recreation. It is posted only when
                            // a description is present.
                            final ScrollView scrollView = (ScrollView) trackInfoView.findViewById(R.id.scrollview);
                            if (scrollView != null)
                            {
                                scrollView.post(new ScrollRestoreRunnable(this, scrollView));
                            }
                        }
                    }
                    else
                    {
                        if (descriptionHeading != null)
                        {
                            descriptionHeading.setVisibility(View.GONE);
                        }
                        if (descriptionLine != null)
                        {
                            descriptionLine.setVisibility(View.GONE);
                        }
                        if (descriptionText != null)
                        {
                            descriptionText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
        else if(id == 3)
        {
            AudioItem item = trackInfoItem;
            if(item != null)
            {
                // There are three kinds of lookup. A live stream uses StreamInfoTask on the URI, a
                // packaged asset uses MetadataExtractTask on an asset file descriptor, and
                // anything else uses RemoteMetadataExtractTask on the URI. Each task is stored in
                // infoTask so the progress cancel listener and onDestroy can stop it.
                if (item.getTrackType().isLiveStream())
                {
                    trackInfoItem = item;
                    Radio40167StreamInfoHandler callback = new Radio40167StreamInfoHandler(this, item);
                    StreamInfoTask task = new StreamInfoTask(callback);
                    infoTask = task;
                    task.execute(item.getUri());
                }
                else
                {
                    trackInfoItem = item;
                    final AudioItem trackInfoItemFinal = item;
                    Radio40167TrackInfoHandler callback = new Radio40167TrackInfoHandler(this, trackInfoItemFinal);
                    if(item.isAsset())
                    {
                        MetadataExtractTask task = new MetadataExtractTask(callback);
                        infoTask = task;
                        try
                        {
                            String assetName = trackInfoItemFinal.getUri();
                            // A playlist folder prefixes the asset name: folder "music" and URI
                            // "a.mp3" open "music/a.mp3". A null or empty folder leaves the name
                            // unchanged.
                            String folder = playlist != null ? playlist.getFolder() : "";
                            if(folder != null && !"".equals(folder))
                            {
                                assetName = folder + "/" + assetName;
                            }
                            task.execute(getAssets().openFd(assetName));
                        }
                        catch (IOException ex)
                        {
                            ex.printStackTrace();
                            this.infoTask = null;
                            this.trackInfoItem = null;
                            if(handler != null)
                            {
                                handler.post(new TrackInfoFailedRunnable(this, trackInfoItemFinal));
                            }
                        }
                    }
                    else
                    {
                        RemoteMetadataExtractTask task = new RemoteMetadataExtractTask(callback);
                        infoTask = task;
                        task.execute(item.getUri());
                    }
                }
            }
            else
            {
                // With no item to look up, the posted runnable closes the progress dialog and
                // shows a toast.
                final Handler handlerFinal = handler;
                if (handlerFinal != null)
                {
                    handlerFinal.post(new NoTrackInfoRunnable(this));
                }
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Only expandable lists refresh on restart. A manager status of EXPANDED runs the expansion
     * again, and SAVED reloads the JSON copy with a maximum age of one day. Any other status
     * changes nothing.
     */
    @Override
    protected void onRestart()
    {
        super.onRestart();

        PlaylistStatus status;
        if(playlistExpandable)
        {
            ActivityTracker.onRestart();
            status = Radio40167_PlaylistManager.readStatus(this);
            if(status == PlaylistStatus.EXPANDED)
            {
                expandPlaylist();
            }
            else if (status == PlaylistStatus.SAVED)
            {
                loadPlaylist(DateUtils.DAY_IN_MILLIS);  // check age
            }
        }
    }

    /**
     * The list state is held until onResume rather than applied here. Its key must match the one
     * onSaveInstanceState writes.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        listState = savedInstanceState.getParcelable("listState");
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        if(listState != null)
        {
            getListView().onRestoreInstanceState(listState);
            listState = null;
        }

        ActivityTracker.onResume(this);
    }

    @Override
    public Object onRetainNonConfigurationInstance()
    {
        configRetained = true;
        return super.onRetainNonConfigurationInstance();
    }

    /**
     * The keys here must match the ones onCreate and onRestoreInstanceState read. The scroll
     * offset is read from the live dialog only while info is shown. Otherwise no offset is stored,
     * and onCreate falls back to 0.
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Kept in the field as well as the bundle, so an onResume in the same instance also
        // applies it.
        listState = getListView().onSaveInstanceState();
        outState.putParcelable("listState", listState);

        if (trackInfoItem != null)
        {
            outState.putParcelable("GettingTrackInfo", trackInfoItem);
        }
        outState.putBoolean("ShowingTrackInfo", showingTrackInfo);
        if (showingTrackInfo)
        {
            if (trackInfoView != null)
            {
                View scrollView = trackInfoView.findViewById(R.id.scrollview);
                if (scrollView != null)
                {
                    trackInfoScrollY = scrollView.getScrollY();
                    outState.putInt("TrackInfoScrollY", trackInfoScrollY);
                }
            }
        }
        outState.putString("TrackInfoTitle", trackInfoTitle);
        outState.putString("TrackInfoAlbum", trackInfoAlbum);
        outState.putString("TrackInfoArtist", trackInfoArtist);
        outState.putString("TrackInfoYear", trackInfoYear);
        outState.putString("TrackInfoShoutcast", trackInfoShoutcast);
        outState.putString("TrackInfoDescription", trackInfoDescription);
        outState.putBoolean("StartProgressWhenActionReady", this.refreshInProgress);
        outState.putBoolean("NeedRefreshAction", this.needRefreshAction);
        outState.putBoolean("PlaylistIsExpandable", this.playlistExpandable);
        outState.putString("StatusText", statusText);
    }

    /**
     * Binds to the service once per start cycle with the START action and registers the three
     * receivers. It then refreshes the display, which does nothing until a service is bound and on
     * this list. The theme and player type are applied again on every start.
     */
    @Override
    protected void onStart()
    {
        super.onStart();

        ActivityTracker.onStart(this);

        ActionBar bar = getSupportActionBar();
        AppUtils.applyActionBarStyle(bar, themeIndex);
        playerType = PodcastPreferences.getPlayerType(this);

        // bindRequested stays set until onStop, so another onStart before the connection arrives
        // does not bind a second time. BIND_AUTO_CREATE creates the service if it is not running.
        if(!serviceBound && !bindRequested)
        {
            bindRequested = true;
            Intent serviceIntent = new Intent("com.mivorio.dev245803.app289620.audio.action.START", null, this, AudioService.class);
            serviceIntent.putExtra("com.mivorio.dev245803.app289620.extra.PLAYER_TYPE", 3);
            bindService(serviceIntent, audioConnection, Context.BIND_AUTO_CREATE);
        }
        if(audioServiceReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev245803.app289620.broadcast.STATE_CHANGED");
            filter.addAction("com.mivorio.dev245803.app289620.broadcast.NOW_PLAYING_TEXT_CHANGED");
            filter.addAction("com.mivorio.dev245803.app289620.broadcast.POSITION_CHANGED");
            filter.addAction("com.mivorio.dev245803.app289620.broadcast.TRACK_CHANGED");
            filter.addAction("com.mivorio.dev245803.app289620.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            audioServiceReceiver = new AudioServiceReceiver(this);
            if(audioServiceReceiver != null)
            {
                registerReceiver(audioServiceReceiver, filter);
            }
        }
        if (setRingtoneReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev245803.app289620.SetRingtoneService.RINGTONE_SET");
            filter.addAction("com.mivorio.dev245803.app289620.SetRingtoneService.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            setRingtoneReceiver = new SetRingtoneReceiver(this);
            if (setRingtoneReceiver != null)
            {
                registerReceiver(setRingtoneReceiver, filter);
            }
        }
        if(playlistManagerReceiver == null)
        {
            IntentFilter filter = new IntentFilter("com.mivorio.dev245803.app289620.Radio40167.PlaylistManager.broadcast.PLAYLIST_LOADED");
            filter.addAction("com.mivorio.dev245803.app289620.Radio40167.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED");
            filter.addAction("com.mivorio.dev245803.app289620.Radio40167.PlaylistManager.broadcast.PLAYLIST_SAVED");
            filter.addAction("com.mivorio.dev245803.app289620.Radio40167.PlaylistManager.broadcast.PLAYLIST_EXPANDED");
            filter.addAction("com.mivorio.dev245803.app289620.Radio40167.PlaylistManager.broadcast.ERROR");
            filter.addCategory(Intent.CATEGORY_DEFAULT);

            playlistManagerReceiver = new PlaylistManagerReceiver(this);
            if (playlistManagerReceiver != null)
            {
                registerReceiver(playlistManagerReceiver, filter);
            }
        }
        updateNowPlaying();
    }

    /**
     * Reverses onStart: it unbinds the service and unregisters each receiver, nulling it so
     * onStart registers it again. Expandable lists are saved first unless the manager is already
     * saving or expanding. The cached title and seek views are dropped, which also makes
     * updateNowPlaying write the title again after the next start.
     */
    @Override
    protected void onStop()
    {
        super.onStop();

        if(playlistExpandable)
        {
            if(!Radio40167_PlaylistManager.isSavingOrExpanding(this))
            {
                savePlaylist();
            }
        }

        if(currentLoadTask != null)
        {
            currentLoadTask.cancel(true);
            currentLoadTask = null;
        }

        if (serviceBound)
        {
            unbindService(audioConnection);
            serviceBound = false;
            bindRequested = false;
        }
        if(audioServiceReceiver != null)
        {
            unregisterReceiver(audioServiceReceiver);
            audioServiceReceiver = null;
        }
        if (setRingtoneReceiver != null)
        {
            unregisterReceiver(setRingtoneReceiver);
            setRingtoneReceiver = null;
        }
        if(playlistManagerReceiver != null)
        {
            unregisterReceiver(playlistManagerReceiver);
            playlistManagerReceiver = null;
        }
        trackTitleView = null;
        seekBar = null;

        // Clears the spinner and any pending spinner request while the screen is stopped.
        hideRefreshProgress();

        ActivityTracker.onStop();
    }

    @Override
    protected void onUserLeaveHint()
    {
    }

    /**
     * Created in onStart with the enclosing activity, so activity and the unqualified members
     * refer to the same object. Every broadcast is ignored unless the service is on this screen's
     * list, so playback of another list never changes this screen.
     */
    private class AudioServiceReceiver extends BroadcastReceiver
    {
        final Radio40167 activity;

        public AudioServiceReceiver(Radio40167 activity)
        {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if (activity.isServiceOnPlaylist())
            {
                if("com.mivorio.dev245803.app289620.broadcast.STATE_CHANGED".equals(action))
                {
                    String stateText = intent.getStringExtra("com.mivorio.dev245803.app289620.extra.STATE");
                    intent.getIntExtra("com.mivorio.dev245803.app289620.extra.PLAYER_TYPE", 0);
                    // Enum.valueOf throws NullPointerException for a missing name and
                    // IllegalArgumentException for an unknown one, so the STATE extra must carry a
                    // PlaybackState name.
                    PlaybackState state = PlaybackState.valueOf(stateText);

                    switch(state)
                    {
                        default:
                            break;
                        // Preparing sets the title from the service, shows the pause button early,
                        // stops the blink and resets the seek bar and time to zero for the new
                        // track.
                        case Preparing:
                            if (activity.audioService != null)
                            {
                                setTrackTitle(activity.audioService.getNowPlayingText());
                            }
                            updatePlayPauseButtons(true);
                            if (activity.progressIndicator != null && activity.currentTimeView != null)
                            {
                                progressIndicator.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                            if (seekBar != null)
                            {
                                seekBar.setProgress(0);
                            }
                            setCurrentTime("0:00");
                            break;
                        // Stopped looks up the seek bar if it is not cached, resets the position,
                        // shows play and stops the blink. It then blanks the title unless the
                        // title is null or already the no_track placeholder.
                        case Stopped:
                            if (seekBar == null)
                            {
                                seekBar = (SeekBar) activity.findViewById(R.id.seekbar);
                            }
                            if (seekBar != null)
                            {
                                seekBar.setProgress(0);
                            }
                            setCurrentTime("0:00");
                            updatePlayPauseButtons(false);
                            if (progressIndicator != null && currentTimeView != null)
                            {
                                progressIndicator.stop();
                                currentTimeView.setVisibility(View.VISIBLE);
                            }

                            if(statusText == null || statusText.equals(getString(R.string.no_track)))
                            {
                            }
                            else
                            {
                                setTrackTitle("");
                            }
                            break;
                        // Paused shows play and starts the time blink. Playing hands over to
                        // updateNowPlaying and stops the blink.
                        case Paused:
                            updatePlayPauseButtons(false);
                            if (progressIndicator != null)
                            {
                                progressIndicator.start();
                            }
                            break;
                        case Playing:
                            activity.updateNowPlaying();
                            updatePlayPauseButtons(true);
                            if (progressIndicator != null && activity.currentTimeView != null)
                            {
                                progressIndicator.stop();
                                activity.currentTimeView.setVisibility(View.VISIBLE);
                            }
                            break;
                    }
                    // Rows are redrawn after every state change, including states the switch
                    // ignores.
                    BaseAdapter adapter = (BaseAdapter) getListAdapter();
                    if(adapter != null)
                    {
                        adapter.notifyDataSetChanged();
                    }
                }
                else if("com.mivorio.dev245803.app289620.broadcast.POSITION_CHANGED".equals(action))
                {
                    // The seek bar moves only when it has been cached, and the time text updates
                    // either way.
                    if (seekBar != null)
                    {
                        int position = intent.getIntExtra("com.mivorio.dev245803.app289620.extra.SEEK_POSITION", 0);
                        seekBar.setProgress(position);
                        setCurrentTime(TimeFormatter.formatDuration(position));
                    }
                    else
                    {
                        int position = intent.getIntExtra("com.mivorio.dev245803.app289620.extra.SEEK_POSITION", 0);
                        setCurrentTime(TimeFormatter.formatDuration(position));
                    }
                }
                else if ("com.mivorio.dev245803.app289620.broadcast.NOW_PLAYING_TEXT_CHANGED".equals(action))
                {
                    // Empty text becomes the no_track placeholder. Non-empty text that arrives
                    // while the service is stopped is blanked when a real title is showing,
                    // matching the Stopped handling. For example, stopped with "Song" showing and
                    // new text "Song", the title becomes "".
                    String nowPlayingText = intent.getStringExtra("com.mivorio.dev245803.app289620.extra.NOW_PLAYING_TEXT");
                    if (nowPlayingText == null || nowPlayingText.length() == 0)
                    {
                        nowPlayingText = activity.getString(R.string.no_track);
                    }
                    else if (activity.audioService != null && activity.audioService.getPlaybackState() == PlaybackState.Stopped)
                    {
                        if (activity.statusText != null && !activity.statusText.equals(activity.getString(R.string.no_track)))
                        {
                            nowPlayingText = "";
                        }
                    }
                    activity.setTrackTitle(nowPlayingText);
                }
                else if("com.mivorio.dev245803.app289620.broadcast.TRACK_CHANGED".equals(action))
                {
                }
                else if ("com.mivorio.dev245803.app289620.broadcast.ERROR".equals(action))
                {
                    // A null message leaves the title unchanged.
                    String message = intent.getStringExtra("com.mivorio.dev245803.app289620.extra.ERROR_MESSAGE");
                    if (message != null)
                    {
                        activity.setTrackTitle(message);
                    }
                }
            }
        }
    }

    /**
     * Adopts lists sent by the playlist manager. LOADED and EXPANDED replace playlist, give it
     * repeat OFF and the current playlist mode, attach it to the service and redraw. NOT_LOADED
     * starts an expansion, and an ERROR with status ERROR_EXPANDING stops the spinner.
     */
    private class PlaylistManagerReceiver extends BroadcastReceiver
    {
        final Radio40167 activity;

        public PlaylistManagerReceiver(Radio40167 activity)
        {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            String text;
            if("com.mivorio.dev245803.app289620.Radio40167.PlaylistManager.broadcast.PLAYLIST_LOADED".equals(action))
            {
                // rebind is worked out before playlist is replaced. It is true when the service
                // had no list or was on the old one, and in that case the service is also handed
                // the new list. Computed after the swap, it would compare against the new list
                // instead.
                boolean rebind = activity.audioService != null && (activity.audioService.getPlaylist() == null ||
                        activity.audioService.getPlaylist().isSameList(activity.playlist));
                RepeatMode repeatMode = RepeatMode.OFF;
                // getPlaylistMode still reads the old playlist here, so the user's shuffle choice
                // carries over to the new list.
                PlaylistMode playlistMode = activity.getPlaylistMode();
                Playlist newPlaylist = intent.getParcelableExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.PLAYLIST");
                if (newPlaylist != null)
                {
                    activity.playlist = newPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);

                    activity.attachPlaylistToService(activity.playlist);

                    activity.refreshAdapter(activity.getListView());
                    // A loaded list is saved again straight away. The expanded path has no such
                    // call, because the expansion request set SAVE_AFTER_EXPANDING.
                    activity.savePlaylist();
                    if (rebind)
                    {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refreshPlaylist();
                    }
                    activity.updateNowPlaying();
                    if (activity.audioService != null)
                    {
                        // Paused playback of this list starts the time blink, as a Paused
                        // broadcast would.
                        if (activity.isServiceOnPlaylist() &&
                                activity.audioService.getPlaybackState() == PlaybackState.Paused)
                        {
                            if (activity.progressIndicator != null)
                            {
                                activity.progressIndicator.start();
                            }
                        }
                    }
                }
            }
            else if("com.mivorio.dev245803.app289620.Radio40167.PlaylistManager.broadcast.PLAYLIST_NOT_LOADED".equals(action))
            {
                activity.expandPlaylist();
            }
            else if("com.mivorio.dev245803.app289620.Radio40167.PlaylistManager.broadcast.PLAYLIST_EXPANDED".equals(action))
            {
                boolean rebind = activity.audioService != null && (activity.audioService.getPlaylist() == null ||
                        activity.audioService.getPlaylist().isSameList(activity.playlist));
                RepeatMode repeatMode = RepeatMode.OFF;
                PlaylistMode playlistMode = activity.getPlaylistMode();
                Playlist newPlaylist = intent.getParcelableExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.PLAYLIST");
                if (newPlaylist != null)
                {
                    activity.playlist = newPlaylist;
                    activity.playlist.setRepeatMode(repeatMode);
                    activity.playlist.setPlaylistMode(playlistMode);

                    activity.attachPlaylistToService(activity.playlist);

                    activity.refreshAdapter(activity.getListView());
                    if (rebind)
                    {
                        activity.audioService.setPlaylist(activity.playlist);
                        activity.audioService.refreshPlaylist();
                    }
                }
                // The spinner is hidden even when the broadcast carried no list.
                activity.hideRefreshProgress();
            }
            else if ("com.mivorio.dev245803.app289620.Radio40167.PlaylistManager.broadcast.PLAYLIST_SAVED".equals(action))
            {
            }
            else if("com.mivorio.dev245803.app289620.Radio40167.PlaylistManager.broadcast.ERROR".equals(action))
            {
                text = intent.getStringExtra("com.mivorio.dev245803.app289620.PlaylistManager.extra.STATUS");
                if(text != null)
                {
                    // valueOf throws for an unknown status name. Statuses other than
                    // ERROR_EXPANDING are ignored.
                    PlaylistStatus status = PlaylistStatus.valueOf(text);
                    switch(status)
                    {
                        default:
                            break;
                        case ERROR_EXPANDING:
                            activity.hideRefreshProgress();
                            break;
                    }
                }
            }
        }
    }

    private class SetRingtoneReceiver extends BroadcastReceiver
    {
        final Radio40167 activity;

        public SetRingtoneReceiver(Radio40167 activity)
        {
            super();
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            if ("com.mivorio.dev245803.app289620.SetRingtoneService.RINGTONE_SET".equals(action))
            {
            }
            else if ("com.mivorio.dev245803.app289620.SetRingtoneService.ERROR".equals(action))
            {
            }
        }
    }

    private class AudioCacheServiceReceiver extends BroadcastReceiver
    {
        Radio40167 activity;

        @Override
        public void onReceive(Context context, Intent intent)
        {

        }
    }

    /**
     * Closing dialog 2 clears showingTrackInfo, so a recreated activity does not fill the dialog
     * again.
     */
    private class TrackInfoOkListener implements DialogInterface.OnClickListener
    {
        final Radio40167 activity;

        public TrackInfoOkListener(Radio40167 activity)
        {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            activity.showingTrackInfo = false;
        }
    }

    /**
     * Cancelling dialog 2 clears showingTrackInfo, the same as OK.
     */
    private class TrackInfoCancelListener implements DialogInterface.OnCancelListener
    {
        final Radio40167 activity;

        public TrackInfoCancelListener(Radio40167 activity)
        {
            this.activity = activity;
        }

        @Override
        public void onCancel(DialogInterface dialog)
        {
            activity.showingTrackInfo = false;
        }
    }

    /**
     * Cancel stops the lookup, drops the cached info dialog, clears the lookup fields and removes
     * the progress dialog so it is built fresh next time. When no task is stored, none of this
     * happens.
     */
    private class TrackInfoProgressCancelListener implements DialogInterface.OnCancelListener
    {
        final Radio40167 activity;

        public TrackInfoProgressCancelListener(Radio40167 activity)
        {
            this.activity = activity;
        }

        @Override
        public void onCancel(DialogInterface dialog)
        {
            if (activity.infoTask != null)
            {
                activity.infoTask.cancel(true);
                activity.prepareTrackInfoView();
                activity.resetTrackInfo();
                activity.removeDialog(3);
            }
        }
    }

    /**
     * Reads trackInfoScrollY when it runs, not when it is posted, so the latest saved offset is
     * used.
     */
    private class ScrollRestoreRunnable implements Runnable
    {
        final Radio40167 activity;
        final ScrollView view;

        public ScrollRestoreRunnable(Radio40167 activity, ScrollView view)
        {
            this.activity = activity;
            this.view = view;
        }

        @Override
        public void run()
        {
            view.scrollTo(0, activity.trackInfoScrollY);
        }
    }

    /**
     * The order matters. The progress dialog goes first, then the lookup fields and the cached
     * info dialog are cleared. The fields are then filled with the item's title and description
     * and blanks for the rest, which hides those sections. showingTrackInfo is set before
     * showDialog(2) because onPrepareDialog fills the view only while it is true.
     */
    private class TrackInfoFailedRunnable implements Runnable
    {
        final Radio40167 activity;
        final AudioItem item;

        public TrackInfoFailedRunnable(Radio40167 activity, AudioItem item)
        {
            this.activity = activity;
            this.item = item;
        }

        @Override
        public void run()
        {
            activity.removeDialog(3);
            activity.resetTrackInfo();
            activity.prepareTrackInfoView();
            activity.trackInfoTitle = item.getTitle();
            activity.trackInfoArtist = "";
            activity.trackInfoAlbum = "";
            activity.trackInfoYear = "";
            activity.trackInfoShoutcast = "";
            activity.trackInfoDescription = item.getDescription();
            activity.populateTrackInfo();
            activity.showingTrackInfo = true;
            activity.showDialog(2);
        }
    }

    /**
     * Closes the progress dialog and tells the user that no info is available for the item.
     */
    private class NoTrackInfoRunnable implements Runnable
    {
        final Radio40167 activity;

        public NoTrackInfoRunnable(Radio40167 activity)
        {
            this.activity = activity;
        }

        @Override
        public void run()
        {
            activity.removeDialog(3);
            Toast.makeText(activity, "Unable to get track info for that item.", Toast.LENGTH_LONG).show();
        }
    }
}
