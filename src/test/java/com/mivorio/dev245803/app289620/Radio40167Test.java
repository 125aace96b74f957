/*
 * Robolectric tests reach the Radio40167 screen the way a user does, by clicking its row on the
 * DashboardActivity launcher, and then drive it through a StationScreenHarness. Every asset is
 * made to read as one media data source carrying a registered tag, so track-info lookups return
 * known text. The tests cover playback through the AudioService, the options menu built on a
 * platform MenuBuilder, and long presses for share and track info. They also cover rotation with a
 * shown or pending info dialog, a track whose asset cannot be read, and a stream whose status
 * comes from a local server.
 */
package com.mivorio.dev245803.app289620;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;
import com.sun.net.httpserver.HttpServer;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The Radio40167 screen with the real playlist manager, AudioService and audio cache. */
@RunWith(RobolectricTestRunner.class)
public class Radio40167Test {
    private StationScreenHarness<Radio40167, Radio40167_PlaylistManager> h;
    private Radio40167 activity;

    @Before
    public void setUp() {
        // Every asset reads as one data source, which carries the tags below.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        // The value registered here is expected later in the artist line of the track-info dialog,
        // for any asset.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"), 2, "The Bellringers");
        h = new StationScreenHarness<>(Radio40167.class, Radio40167_PlaylistManager.class, 60000);
        // Opened as a user does: the launcher's fourth row.
        ListView stations = Robolectric.buildActivity(DashboardActivity.class).setup().get().findViewById(android.R.id.list);
        stations.measure(0, 0);
        // Measured and laid out at 480 by 800 so the list has rows for the click to reach.
        stations.layout(0, 0, 480, 800);
        // Position 3 is the fourth row; the next assertion fails if it opens any other screen.
        shadowOf(stations).performItemClick(3);
        Intent open = shadowOf(h.app).getNextStartedActivity();
        assertEquals(Radio40167.class.getName(), open.getComponent().getClassName());
        // The captured launcher intent is what opens the screen, so anything the screen reads from
        // its intent comes from the launcher.
        activity = h.open(open);
        h.pump();
    }

    @Test
    public void listsTheStationAndPlaysTheTappedTrack() {
        ListView list = activity.getListView();
        // Populates child views so getChildAt returns rows.
        shadowOf(list).populateItems();
        // The remote .pls cannot be reached, so its entry is dropped by the expansion.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Radio 40167 bell", ((TextView) list.getChildAt(1).findViewById(android.R.id.text1)).getText());
        assertEquals("The live stream.", ((TextView) list.getChildAt(2).findViewById(android.R.id.text2)).getText());

        h.tap(1);
        assertEquals(PlaybackState.Playing, h.service.getPlaybackState());
        // The service holds the same list as the screen.
        assertTrue(h.service.getPlaylist().isSameList(activity.playlist));
        assertEquals("Radio 40167 bell", h.text(R.id.track_title));
        assertEquals(View.VISIBLE, h.visibility(R.id.pause));
        assertEquals(View.GONE, h.visibility(R.id.play));
        // Two seconds of main-looper time shows as "0:02".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("0:02", h.text(R.id.time_current));

        h.click(R.id.pause);
        assertEquals(PlaybackState.Paused, h.service.getPlaybackState());
        assertEquals(View.VISIBLE, h.visibility(R.id.play));
        h.click(R.id.play);
        assertEquals(PlaybackState.Playing, h.service.getPlaybackState());
        // Resuming keeps the tapped track, index 1.
        assertEquals(1, h.service.getPlaylist().getCurrentTrackIndex());
        h.click(R.id.stop);
        assertEquals(PlaybackState.Stopped, h.service.getPlaybackState());
        assertEquals("0:00", h.text(R.id.time_current));
        assertEquals("", h.text(R.id.track_title));
    }

    @Test
    public void optionsMenuStopsRefreshesAndSetsModes() {
        // The menu wraps a platform MenuBuilder and is filled by the screen's own
        // onCreateOptionsMenu, not by the harness.
        MenuWrapper menu = new MenuWrapper(new MenuBuilder(activity));
        activity.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(R.id.share));
        h.tap(0);
        h.select(menu, R.id.stop);
        assertEquals(PlaybackState.Stopped, h.service.getPlaybackState());

        activity.onOptionsItemSelected(menu.findItem(R.id.refresh));
        assertNotNull(menu.findItem(R.id.refresh).getActionView());
        h.pump();
        assertNull(menu.findItem(R.id.refresh).getActionView());
        assertEquals(3, activity.getListAdapter().getCount());

        h.select(menu, R.id.shuffle_mode_on);
        assertEquals(PlaylistMode.SHUFFLE, h.service.getPlaylist().getPlaylistMode());
        // The playlist mode is also saved as a preference, SHUFFLE or SEQUENTIAL, next to
        // REPEAT_MODE.
        assertEquals("SHUFFLE", h.pref("PLAYLIST_MODE"));
        h.select(menu, R.id.shuffle_mode_off);
        assertEquals("SEQUENTIAL", h.pref("PLAYLIST_MODE"));
        h.select(menu, R.id.repeat_mode_single);
        assertEquals("ONE_TRACK", h.pref("REPEAT_MODE"));
        h.select(menu, R.id.repeat_mode_all);
        assertEquals("ALL_TRACKS", h.pref("REPEAT_MODE"));
        h.select(menu, R.id.repeat_mode_off);
        assertEquals("OFF", h.pref("REPEAT_MODE"));
        assertEquals("SHUFFLE SEQUENTIAL ONE_TRACK ALL_TRACKS OFF", h.tapModeBoxes());

        h.select(menu, R.id.goto_current_track);
        // Compared as a literal, so this relies on the default English resources.
        assertEquals("No current track available", ShadowToast.getTextOfLatestToast());
        h.select(menu, R.id.about);
        // The about dialog is an AlertDialog titled from resources.
        assertEquals("About Mivorio Radio", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
    }

    @Test
    public void longPressSharesAndShowsTrackInfoKeptAcrossRotation() throws InterruptedException {
        ContextMenuBuilder menu = h.contextMenu(0);
        assertEquals(2, menu.size());
        // Item 1 is taken by position as share, so this depends on the context menu order; row 0
        // is the chime track.
        activity.onContextItemSelected(menu.getItem(1));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Radio 40167 chime", share.getStringExtra(Intent.EXTRA_TEXT));

        // Item 0 is track info, here for row 1, the bell track.
        activity.onContextItemSelected(h.contextMenu(1).getItem(0));
        // A dialog is showing at once, before the lookup finishes.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        h.waitUntil(() -> activity.showingTrackInfo);
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Radio 40167 bell", h.infoText(info, R.id.title_text));
        assertEquals("The Bellringers", h.infoText(info, R.id.artist_text));
        // No album was registered, so the album line is hidden.
        assertEquals(View.GONE, info.findViewById(R.id.album_text).getVisibility());

        // The shown info dialog survives recreate: the flag and the artist text come back without
        // a new lookup.
        activity = h.recreate();
        h.pump();
        assertTrue(activity.showingTrackInfo);
        assertEquals("The Bellringers", activity.trackInfoArtist);
        // Robolectric's showDialog keeps no managed dialogs to restore: show dialog 2 as the framework would.
        activity.showDialog(2);
        info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Radio 40167 bell", h.infoText(info, R.id.title_text));
        assertEquals("The Bellringers", h.infoText(info, R.id.artist_text));
        // Pressing OK, then idling the main looper, clears showingTrackInfo, so the next rotation
        // has no info dialog to restore.
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.showingTrackInfo);

        // A lookup still pending at a rotation is shown again before the playlist has loaded.
        activity.trackInfoItem = activity.playlist.getItem(1);
        activity = h.recreate();
        // No pump follows this recreate, so the playlist is still unloaded when dialog 3 restarts
        // the saved lookup.
        assertNull(activity.playlist);
        activity.showDialog(3);
        h.pump();
        assertEquals("Radio 40167 bell", h.infoText(ShadowDialog.getLatestDialog(), R.id.title_text));
    }

    @Test
    public void trackWithoutInfoShowsTheScreensOwnTexts() {
        // An asset that cannot be opened: the dialog shows the playlist's title and description only.
        activity.playlist = new PlaylistBuilder("Radio40167/none", Radio40167.class.getName())
                .addTracks(new String[] {"missing.wav"}, new String[] {""}, new String[] {"Nothing here"},
                        new String[] {"ASSET"}).build();
        activity.onContextItemSelected(h.contextMenu(0).getItem(0));
        // The lookup for the missing asset finishes during the pump.
        h.pump();
        Dialog info = ShadowDialog.getLatestDialog();
        // An empty title comes out as "No title".
        assertEquals("No title", h.infoText(info, R.id.title_text));
        assertEquals("Nothing here", h.infoText(info, R.id.description_text));
        // The lookup dialog with no track to look up.
        activity.showDialog(3);
        h.pump();
        // Showing dialog 3 with nothing to look up ends in a toast instead of a dialog.
        assertEquals("Unable to get track info for that item.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void streamTrackInfoShowsTheShoutcastStatus() throws Exception {
        // The assertions below show these fields as 7 current listeners, 12 peak, 50 max, 6
        // unique, a bitrate of 96 and the song title.
        HttpServer server = h.shoutcast("7,1,12,50,6,96,Band - Tune");
        try {
            String stream = "http://127.0.0.1:" + server.getAddress().getPort() + "/live";
            activity.playlist = new PlaylistBuilder("Radio40167/live", Radio40167.class.getName())
                    .addTracks(new String[] {stream}, new String[] {"Live"}, new String[] {"On air"}, new String[] {"STREAM"}).build();
            activity.onContextItemSelected(h.contextMenu(0).getItem(0));
            // Waiting for showingTrackInfo ensures the server answered before it is stopped.
            h.waitUntil(() -> activity.showingTrackInfo);
        } finally {
            server.stop(0);
        }
        String eol = System.getProperty("line.separator");
        Dialog info = ShadowDialog.getLatestDialog();
        // The title line is the track title, a blank line, then the server's current song.
        assertEquals("Live" + eol + eol + "Band - Tune", h.infoText(info, R.id.title_text));
        assertEquals("Status: online" + eol + "Current Listeners: 7 (6 unique)" + eol + "Peak Listeners: 12" + eol
                + "Max Listeners: 50" + eol + "Bitrate: 96", h.infoText(info, R.id.shoutcast_text));
    }
}
