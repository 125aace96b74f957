/*
 * Robolectric tests run the Radio40166 station screen through a StationScreenHarness and check
 * what the user sees against the AudioService and the playlist. Each test opens a fresh screen and
 * pumps until the list is loaded, then acts through taps, button clicks, options-menu selections
 * and long presses. The track-info lookup shows a progress dialog first and then the info dialog.
 * Rotation is simulated by recreating the activity and showing dialogs 3 and 2 again by hand. A
 * stream case points a one-track playlist at a local status server and waits for the lookup task
 * to end.
 */
package com.mivorio.dev245803.app289620;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.sun.net.httpserver.HttpServer;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Radio40166 station screen, driven through its real playlist manager and AudioService. */
@RunWith(RobolectricTestRunner.class)
public class Radio40166Test {
    private StationScreenHarness<Radio40166, Radio40166_PlaylistManager> h;
    /**
     * Reassigned after recreate, so checks after a rotation use the new activity.
     */
    private Radio40166 activity;

    @Before
    public void openScreen() {
        // Asset tracks play for three seconds under Robolectric's MediaPlayer.
        h = new StationScreenHarness<>(Radio40166.class, Radio40166_PlaylistManager.class, 3000);
        activity = h.open(null);
        h.pump();
    }

    @Test
    public void listsTheExpandedStationAndPlaysTheTappedTrack() {
        ListView list = h.list();
        // The loaded station has three rows. Rows are read as laid-out list children, so this
        // depends on the list having been laid out by the harness.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Radio 40166 chime", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText());
        assertEquals("The live stream.", ((TextView) list.getChildAt(2).findViewById(android.R.id.text2)).getText());

        h.tap(1);
        assertEquals(PlaybackState.Playing, h.service.getPlaybackState());
        assertEquals("Radio 40166 bell", h.text(R.id.track_title));
        assertEquals(View.VISIBLE, h.visibility(R.id.pause));
        // The play button is removed from layout (GONE), not merely hidden, while a track plays.
        assertEquals(View.GONE, h.visibility(R.id.play));
    }

    @Test
    public void playPauseAndStopButtons() {
        h.tap(0);
        // 1.1 s of main-looper time shows as "0:01" because the clock drops the fraction.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        assertEquals("0:01", h.text(R.id.time_current));

        h.click(R.id.pause);
        assertEquals(PlaybackState.Paused, h.service.getPlaybackState());
        assertEquals(View.VISIBLE, h.visibility(R.id.play));
        h.click(R.id.play);
        assertEquals(PlaybackState.Playing, h.service.getPlaybackState());
        // Resuming after pause keeps the track that was tapped, index 0.
        assertEquals(0, activity.playlist.getCurrentTrackIndex());
        h.click(R.id.stop);
        assertEquals(PlaybackState.Stopped, h.service.getPlaybackState());
        assertEquals("", h.text(R.id.track_title));
        assertEquals("0:00", h.text(R.id.time_current));
    }

    @Test
    public void menuItems() {
        // The menu is built before any track is played; share is absent either way.
        MenuBuilder menu = h.optionsMenu();
        assertEquals(null, menu.findItem(R.id.share));
        h.tap(0);
        // select returns true only when the screen handled the item.
        assertTrue(h.select(menu, R.id.stop));
        assertEquals(PlaybackState.Stopped, h.service.getPlaybackState());

        activity.onOptionsItemSelected(menu.findItem(R.id.shuffle_mode_on));
        // Shuffle is checked on the activity's playlist and turning it off on the service's
        // playlist, so both must carry the same mode.
        assertEquals(PlaylistMode.SHUFFLE, activity.playlist.getPlaylistMode());
        activity.onOptionsItemSelected(menu.findItem(R.id.shuffle_mode_off));
        assertEquals(PlaylistMode.SEQUENTIAL, h.service.getPlaylist().getPlaylistMode());
        assertTrue(h.select(menu, R.id.repeat_mode_all));
        assertEquals("ALL_TRACKS", h.pref("REPEAT_MODE"));
        // Single repeat is selected only so the sequence ends on OFF; its pref value is not
        // checked here.
        assertTrue(h.select(menu, R.id.repeat_mode_single));
        assertTrue(h.select(menu, R.id.repeat_mode_off));
        assertEquals("OFF", h.pref("REPEAT_MODE"));
        assertEquals("SHUFFLE SEQUENTIAL ONE_TRACK ALL_TRACKS OFF", h.tapModeBoxes());

        // Playback was stopped above, so going to the current track only toasts.
        assertTrue(h.select(menu, R.id.goto_current_track));
        assertEquals(h.app.getString(R.string.no_current_track_available), ShadowToast.getTextOfLatestToast());

        // Refresh re-expands the playlist with a spinner in the action bar until it arrives.
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.refresh)));
        // The refresh item carries a spinner action view until the re-expanded playlist arrives.
        assertNotNull(menu.findItem(R.id.refresh).getActionView());
        h.pump();
        assertEquals(null, menu.findItem(R.id.refresh).getActionView());
        assertEquals(3, h.list().getAdapter().getCount());

        assertTrue(h.select(menu, R.id.about));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void longPressTrackInfoAndShareKeptAcrossRotation() {
        h.longPress(1, R.string.audio_context_menu_share);
        // The share intent is recorded on the application, not on the activity.
        Intent share = shadowOf(h.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Radio 40166 bell", share.getStringExtra(Intent.EXTRA_TEXT));

        h.longPress(0, R.string.audio_context_menu_track_info);
        // The progress dialog (3) showed while the tags were read, then the info dialog (2).
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Radio 40166 chime", h.infoText(info, R.id.title_text));
        assertEquals(View.GONE, info.findViewById(R.id.artist_text).getVisibility());

        // A lookup still pending at the rotation is shown again before the playlist has loaded.
        activity.trackInfoItem = activity.playlist.getItem(0);
        activity = h.recreate();
        // Recreated without a pump, so the playlist is still null while the saved lookup is shown
        // again.
        assertEquals(null, activity.playlist);
        activity.showDialog(3);
        // Lets the restarted lookup finish and set showingTrackInfo.
        h.pump();
        assertTrue(activity.showingTrackInfo);
        // Robolectric does not rebuild managed dialogs on recreate; Android shows dialog 2 again.
        activity.showDialog(2);
        Dialog restored = ShadowDialog.getLatestDialog();
        assertNotSame(info, restored);
        assertTrue(restored.isShowing());
        // The restored dialog is rebuilt from the saved track info, including the description.
        assertEquals("Station chime, played from the app.", h.infoText(restored, R.id.description_text));
    }

    @Test
    public void streamTrackInfoShowsTheShoutcastStatus() throws Exception {
        // The assertions below show these fields as 5 current listeners, 9 peak, 100 max, 4
        // unique, a bitrate of 128 and the song title.
        HttpServer server = h.shoutcast("5,1,9,100,4,128,Artist - Song");
        try {
            String stream = "http://127.0.0.1:" + server.getAddress().getPort() + "/live";
            // A new playlist id is used, holding one STREAM track at the local server.
            activity.playlist = new PlaylistBuilder("Radio40166/live", Radio40166.class.getName())
                    .addTracks(new String[] {stream}, new String[] {"Live"}, new String[] {"On air"},
                            new String[] {"STREAM"}).build();
            h.longPress(0, R.string.audio_context_menu_track_info);
            // Waits for the task field to be cleared rather than for showingTrackInfo, so the
            // stored texts are final before the server stops.
            h.waitUntil(() -> activity.trackInfoTask == null);
        } finally {
            // Stopped even if the wait fails.
            server.stop(0);
        }
        String le = System.getProperty("line.separator");
        assertEquals("Live" + le + le + "Artist - Song", activity.trackInfoTitle);
        assertEquals("Status: online" + le + "Current Listeners: 5 (4 unique)" + le + "Peak Listeners: 9" + le
                + "Max Listeners: 100" + le + "Bitrate: 128", activity.trackInfoShoutcast);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        // The status line is shown only for stream tracks and is visible here.
        assertEquals(View.VISIBLE, info.findViewById(R.id.shoutcast_text).getVisibility());
    }
}
