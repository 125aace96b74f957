/*
 * Robolectric tests drive the Radio40165 station screen through a StationScreenHarness. Each test
 * opens a fresh screen and pumps until its playlist is loaded. It then taps rows, clicks the
 * player buttons and selects options or context-menu items, and checks the AudioService state,
 * view texts and visibilities, dialogs, toasts and started intents. Track-info cases depend on a
 * background lookup: a ProgressDialog shows first, and the test waits for showingTrackInfo before
 * it reads the info dialog. Rotation cases recreate the activity and show dialogs 3 and 2 again by
 * hand.
 */
package com.mivorio.dev245803.app289620;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.sun.net.httpserver.HttpServer;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The Radio40165 station screen over the real playlist manager, AudioService and audio cache. */
@RunWith(RobolectricTestRunner.class)
public class Radio40165Test {
    private StationScreenHarness<Radio40165, Radio40165_PlaylistManager> h;
    /**
     * Replaced when a test recreates the screen, so later assertions must go through this field
     * and not an older reference.
     */
    private Radio40165 activity;

    @Before
    public void openScreen() {
        h = new StationScreenHarness<>(Radio40165.class, Radio40165_PlaylistManager.class, 5000);
        // Opened with no launching intent. The pump before any test body lets the list assertions
        // see the loaded three-row playlist.
        activity = h.open(null);
        h.pump();
    }

    /** Long-presses a row: the real context menu of the screen, then its item with the given title. */
    private void longPress(int position, int title) {
        ContextMenuBuilder menu = h.contextMenu(position);
        // The screen's context menu must hold exactly two items, otherwise the helper fails before
        // it selects anything.
        assertEquals(2, menu.size());
        for (int i = 0; i < menu.size(); i++) {
            // Items are matched by their title text, not by position, so the helper does not
            // depend on menu order. If no title matches, nothing is selected and the calling test
            // goes on.
            if (menu.getItem(i).getTitle().equals(activity.getString(title))) {
                activity.onContextItemSelected(menu.getItem(i));
            }
        }
    }

    @Test
    public void listsTheExpandedStationAndPlaysTheTappedRow() {
        ListView list = activity.getListView();
        // The expanded station yields three rows.
        assertEquals(3, list.getAdapter().getCount());
        // Built straight from the adapter with no convertView, so the check does not depend on the
        // list having been laid out.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Radio 40165 bell", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        // The playlist manager reports the expanded playlist as saved once loading has finished.
        assertEquals(PlaylistStatus.SAVED, Radio40165_PlaylistManager.readStatus(activity));

        h.tap(1);
        assertEquals(PlaybackState.Playing, h.service.getPlaybackState());
        // The service plays the screen's own list and not a copy with other contents.
        assertTrue(activity.playlist.isSameList(h.service.getPlaylist()));
        assertEquals("Radio 40165 bell", h.text(R.id.track_title));
        assertEquals(View.VISIBLE, h.visibility(R.id.pause));
        assertNotEquals(View.VISIBLE, h.visibility(R.id.play));
        // Advancing the main looper by 2.1 s lets the progress clock tick; it shows whole seconds,
        // so 2100 ms reads "0:02".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("0:02", h.text(R.id.time_current));
        // A fresh row view is taken because the playing marker is set when the adapter builds the
        // row, after playback started.
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(android.R.id.icon).getVisibility());
    }

    @Test
    public void playPauseAndStopButtonsDriveTheService() {
        // Row 0 is the chime track, which the title check after resuming relies on.
        h.tap(0);
        h.click(R.id.pause);
        assertEquals(PlaybackState.Paused, h.service.getPlaybackState());
        assertEquals(View.VISIBLE, h.visibility(R.id.play));
        h.click(R.id.play);
        assertEquals(PlaybackState.Playing, h.service.getPlaybackState());
        assertEquals("Radio 40165 chime", h.text(R.id.track_title));
        h.click(R.id.stop);
        assertEquals(PlaybackState.Stopped, h.service.getPlaybackState());
        assertEquals("0:00", h.text(R.id.time_current));
        // Stopping clears the title and resets the clock, not just the state.
        assertEquals("", h.text(R.id.track_title));
        assertEquals(View.VISIBLE, h.visibility(R.id.play));
    }

    @Test
    public void optionsMenuStopsRefreshesSetsModesAndShowsAbout() {
        h.tap(0);
        MenuBuilder menu = h.optionsMenu();
        // The options menu has no share item; sharing is only on the context menu.
        assertNull(menu.findItem(R.id.share));
        h.select(menu, R.id.stop);
        assertEquals(PlaybackState.Stopped, h.service.getPlaybackState());

        // Called directly instead of through the harness select, so the action-bar spinner can be
        // checked before the refresh completes.
        activity.onOptionsItemSelected(menu.findItem(R.id.refresh));
        assertNotNull(menu.findItem(R.id.refresh).getActionView());
        h.pump();
        // Once the refreshed playlist arrives, the spinner is removed and the list again holds
        // three rows.
        assertNull(menu.findItem(R.id.refresh).getActionView());
        assertEquals(3, activity.getListAdapter().getCount());

        h.select(menu, R.id.shuffle_mode_on);
        assertEquals(PlaylistMode.SHUFFLE, h.service.getPlaylistMode());
        h.select(menu, R.id.shuffle_mode_off);
        assertEquals(PlaylistMode.SEQUENTIAL, h.service.getPlaylistMode());
        for (int id : new int[] {R.id.repeat_mode_single, R.id.repeat_mode_all, R.id.repeat_mode_off}) {
            h.select(menu, id);
            String mode = h.pref("REPEAT_MODE");
            // Expected pref values: repeat_mode_single stores ONE_TRACK, repeat_mode_all stores
            // ALL_TRACKS, and repeat_mode_off stores OFF.
            assertEquals(id == R.id.repeat_mode_single ? "ONE_TRACK" : id == R.id.repeat_mode_all ? "ALL_TRACKS" : "OFF", mode);
        }
        assertEquals("SHUFFLE SEQUENTIAL ONE_TRACK ALL_TRACKS OFF", h.tapModeBoxes());

        // Playback was stopped above, so there is no current track and only a toast appears.
        h.select(menu, R.id.goto_current_track);
        assertEquals(activity.getString(R.string.no_current_track_available), ShadowToast.getTextOfLatestToast());
        h.select(menu, R.id.about);
        // About is shown as managed dialog 0.
        assertEquals(Integer.valueOf(0), shadowOf(activity).getLastShownDialogId());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void trackInfoShowsTheTrackAndSurvivesRotation() throws Exception {
        longPress(0, R.string.audio_context_menu_track_info);
        // While the tags are read, the latest dialog is the progress dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitForTrackInfo();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Radio 40165 chime", h.infoText(info, R.id.title_text));
        assertEquals("Station chime, played from the app.", h.infoText(info, R.id.description_text));
        assertEquals(View.GONE, info.findViewById(R.id.artist_text).getVisibility());

        // A lookup still pending at the rotation is shown again before the playlist has loaded.
        activity.trackInfoItem = activity.playlist.getItem(0);
        // No pump follows the recreate, so the playlist has not loaded yet when the pending lookup
        // is shown again.
        activity = h.recreate();
        assertNull(activity.playlist);
        // Dialog 3 restarts the lookup from the saved trackInfoItem; the pump lets it complete.
        activity.showDialog(3);
        h.pump();
        assertTrue(activity.showingTrackInfo);
        // Robolectric's activity shadow keeps no managed dialogs to restore, so show dialog 2 as the
        // framework's restore does: built and prepared again from the saved track info.
        activity.showDialog(2);
        Dialog restored = ShadowDialog.getLatestDialog();
        assertTrue(restored != info && restored.isShowing());
        assertEquals("Radio 40165 chime", h.infoText(restored, R.id.title_text));
        assertEquals(View.GONE, restored.findViewById(R.id.artist_text).getVisibility());
    }

    private void waitForTrackInfo() throws InterruptedException {
        // The assertion fails the test if waitUntil returns without the flag being set.
        h.waitUntil(() -> activity.showingTrackInfo);
        assertTrue(activity.showingTrackInfo);
    }

    @Test
    public void streamTrackInfoShowsTheServerStatus() throws Exception {
        // The assertions below show how these fields come out: 12 current listeners, 20 peak, 100
        // max, 9 unique, a bitrate of 128 and the song title.
        HttpServer server = h.shoutcast("12,1,20,100,9,128,Artist - Song");
        try {
            String stream = "http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3";
            // The screen's playlist is swapped for one STREAM track pointing at the local server,
            // keeping the playlist id.
            activity.playlist = new PlaylistBuilder(activity.playlist.getId(), Radio40165.class.getName())
                    .addTracks(new String[] {stream}, new String[] {"Live"}, new String[] {"On air"},
                            new String[] {"STREAM"}).build();
            longPress(0, R.string.audio_context_menu_track_info);
            waitForTrackInfo();
        } finally {
            // Stopped in finally so the server goes away even if the lookup or the wait fails.
            server.stop(0);
        }
        String brk = System.getProperty("line.separator");
        // The dialog title is the playlist title, a blank line, then the song reported by the
        // server.
        assertEquals("Live" + brk + brk + "Artist - Song", activity.trackInfoTitle);
        TextView status = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.shoutcast_text);
        assertEquals("Status: online" + brk + "Current Listeners: 12 (9 unique)" + brk + "Peak Listeners: 20" + brk
                + "Max Listeners: 100" + brk + "Bitrate: 128", status.getText().toString());
    }

    @Test
    public void shareSendsTheRowAsText() throws Exception {
        longPress(1, R.string.audio_context_menu_share);
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // Share sends ACTION_SEND whose text is "Listening to " followed by the row's title.
        assertEquals("Listening to Radio 40165 bell", sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
