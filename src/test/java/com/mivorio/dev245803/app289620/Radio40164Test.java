/*
 * Opens the Radio40164 station screen through a shared harness and drives it like a user would:
 * taps and long-presses on list rows, button clicks, options menu choices and dialogs. Between
 * steps the harness pumps work until the playlist arrives. Results are read back from views, the
 * playback service the harness exposes, stored preferences, toasts and started activities. Each
 * test starts from a freshly opened screen, and one recreates the activity to check that a pending
 * track-info lookup survives it.
 */
package com.mivorio.dev245803.app289620;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.sun.net.httpserver.HttpServer;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The Radio40164 station screen, through its real playlist manager and the real AudioService. */
@RunWith(RobolectricTestRunner.class)
public class Radio40164Test {
    private StationScreenHarness<Radio40164, Radio40164_PlaylistManager> h;
    private Radio40164 activity;

    @Before
    public void openScreen() {
        // The harness is built for this screen and this station's playlist manager, and open(null)
        // starts the activity with no saved state.
        h = new StationScreenHarness<>(Radio40164.class, Radio40164_PlaylistManager.class, 5000);
        activity = h.open(null);
    }

    @Test
    public void listsTheStationAndPlaysTheTappedTrackWithBroadcastUpdates() {
        // Before the manager answers there is no playlist: prev says so.
        h.click(R.id.prev);
        // No playlist exists yet, so prev only shows the error toast.
        assertEquals(h.app.getString(R.string.error_no_playlist), ShadowToast.getTextOfLatestToast());

        // The action bar takes the station's colour, the first of the dashboard's.
        View bar = activity.getWindow().getDecorView().findViewById(
                h.app.getResources().getIdentifier("action_bar_container", "id", "android"));
        TypedArray colors = h.app.getResources().obtainTypedArray(R.array.activity_colors);
        // The action bar container is a platform view found by its id in the "android" package.
        // Its background is read from a private field.
        assertEquals(colors.getColor(0, 0), ((ColorDrawable) ReflectionHelpers.getField(bar, "mBackground")).getColor());

        h.pump();
        ListView list = h.list();
        // LOAD found nothing, EXPAND built the list; the unreachable remote list is skipped.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Radio 40164 bell", ((TextView) list.getChildAt(1).findViewById(android.R.id.text1)).getText());
        assertEquals("The live stream.", ((TextView) list.getChildAt(2).findViewById(android.R.id.text2)).getText());
        // The screen's own EXPAND also saved the list, so the manager's static status is SAVED
        // after the pump.
        assertEquals(PlaylistStatus.SAVED, Radio40164_PlaylistManager.getStatus(activity));

        // Tapping row 1 makes the service play that track, swaps play for pause, and shows the
        // row's icon as the playing mark.
        h.tap(1);
        assertEquals(PlaybackState.Playing, h.service.getPlaybackState());
        assertEquals("Radio 40164 bell", h.text(R.id.track_title));
        assertEquals(View.VISIBLE, h.visibility(R.id.pause));
        assertEquals(View.GONE, h.visibility(R.id.play));
        assertEquals(View.VISIBLE, h.list().getChildAt(1).findViewById(android.R.id.icon).getVisibility());
        // After 2.1 s of playing, the elapsed time reads 0:02 in minutes and seconds.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("0:02", h.text(R.id.time_current));

        // next goes through the service while it plays this station.
        h.click(R.id.next);
        assertEquals("Radio 40164 live", h.service.getPlaylist().getCurrentItem().getTitle());
    }

    @Test
    public void playPauseAndStopButtons() {
        h.pump();
        h.tap(0);
        // The track plays for 1.1 s before the pause, so the time shown after resuming is 0:01.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        h.click(R.id.pause);
        assertEquals(PlaybackState.Paused, h.service.getPlaybackState());
        assertEquals(View.VISIBLE, h.visibility(R.id.play));
        // The time blinks while paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        // 600 ms into the pause the time is hidden, one phase of its blink.
        assertEquals(View.INVISIBLE, h.visibility(R.id.time_current));

        h.click(R.id.play);
        assertEquals(PlaybackState.Playing, h.service.getPlaybackState());
        assertEquals(View.VISIBLE, h.visibility(R.id.time_current));
        // Resuming shows the time again, still at 0:01.
        assertEquals("0:01", h.text(R.id.time_current));

        h.click(R.id.stop);
        assertEquals(PlaybackState.Stopped, h.service.getPlaybackState());
        // Stop clears the title and resets the time to 0:00.
        assertEquals("", h.text(R.id.track_title));
        assertEquals("0:00", h.text(R.id.time_current));
        assertEquals(View.VISIBLE, h.visibility(R.id.play));
    }

    @Test
    public void optionsMenu() {
        h.pump();
        MenuBuilder menu = h.optionsMenu();
        // With nothing played yet, the menu has no share item.
        assertNull(menu.findItem(R.id.share));
        h.tap(0);
        assertTrue(h.select(menu, R.id.stop));
        assertEquals(PlaybackState.Stopped, h.service.getPlaybackState());

        // Refresh re-expands with a spinner in the action bar until the list arrives.
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.refresh)));
        // The refresh item shows an action view while the re-expansion runs, and pumping delivers
        // the new list and removes it.
        assertNotNull(menu.findItem(R.id.refresh).getActionView());
        h.pump();
        assertNull(menu.findItem(R.id.refresh).getActionView());
        assertEquals(3, h.list().getAdapter().getCount());

        activity.onOptionsItemSelected(menu.findItem(R.id.shuffle_mode_on));
        // Shuffle on is checked on the service's playlist and shuffle off on the activity's own,
        // so both follow the menu.
        assertEquals(PlaylistMode.SHUFFLE, h.service.getPlaylist().getPlaylistMode());
        activity.onOptionsItemSelected(menu.findItem(R.id.shuffle_mode_off));
        assertEquals(PlaylistMode.SEQUENTIAL, activity.playlist.getPlaylistMode());
        for (int id : new int[] {R.id.repeat_mode_single, R.id.repeat_mode_all, R.id.repeat_mode_off}) {
            assertTrue(h.select(menu, id));
            // Each repeat choice is stored under REPEAT_MODE by its mode name.
            assertEquals(id == R.id.repeat_mode_single ? "ONE_TRACK" : id == R.id.repeat_mode_all ? "ALL_TRACKS" : "OFF",
                    h.pref("REPEAT_MODE"));
        }
        assertEquals("SHUFFLE SEQUENTIAL ONE_TRACK ALL_TRACKS OFF", h.tapModeBoxes());

        assertTrue(h.select(menu, R.id.goto_current_track));
        // After stop there is no current track, so going to it only shows a toast.
        assertEquals(h.app.getString(R.string.no_current_track_available), ShadowToast.getTextOfLatestToast());

        assertTrue(h.select(menu, R.id.about));
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertNotNull(about.findViewById(R.id.app_version));
    }

    @Test
    public void trackInfoAndShareFromTheLongPressMenuSurviveRotation() {
        h.pump();
        // Share starts ACTION_SEND whose text is "Listening to " followed by the row's title.
        h.longPress(0, R.string.audio_context_menu_share);
        Intent share = shadowOf(h.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Radio 40164 chime", share.getStringExtra(Intent.EXTRA_TEXT));

        h.longPress(1, R.string.audio_context_menu_track_info);
        // A progress dialog is shown during the tag lookup, and once the lookup ends the info
        // dialog is the latest one.
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        // The tone has no tags: the title is the track's, artist/album/year stay hidden.
        assertEquals("Radio 40164 bell", h.infoText(info, R.id.title_text));
        assertEquals(View.GONE, info.findViewById(R.id.album_text).getVisibility());
        // The lookup task field is null once the lookup has finished.
        assertNull(activity.trackInfoLoadTask);

        // A lookup still pending at the rotation is shown again before the playlist has loaded.
        activity.trackInfoItem = activity.playlist.getItem(1);
        activity = h.recreate();
        assertNull(activity.playlist);
        // Dialog 3 runs the lookup for the pending item, and after the pump showingTrackInfo is
        // set.
        activity.showDialog(3);
        h.pump();
        assertTrue(activity.showingTrackInfo);
        // Android rebuilds the managed dialog (onCreateDialog, onPrepareDialog); Robolectric's
        // showDialog stands in for that here.
        activity.showDialog(2);
        Dialog restored = ShadowDialog.getLatestDialog();
        assertTrue(restored.isShowing());
        assertEquals("Radio 40164 bell", h.infoText(restored, R.id.title_text));
        assertEquals("Station bell, played from the app.", h.infoText(restored, R.id.description_text));

        ((AlertDialog) restored).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // After the positive button closes the info dialog, pumping lets showingTrackInfo be
        // cleared.
        h.pump();
        assertEquals(false, activity.showingTrackInfo);
    }

    @Test
    public void trackWithoutInfoShowsTheScreensOwnTexts() {
        h.pump();
        // An asset that cannot be opened: the dialog shows the playlist's title and description only.
        activity.playlist = new PlaylistBuilder("Radio40164/none", Radio40164.class.getName())
                .addTracks(new String[] {"missing.wav"}, new String[] {""}, new String[] {"Nothing here"},
                        new String[] {"ASSET"}).build();
        h.longPress(0, R.string.audio_context_menu_track_info);
        Dialog info = ShadowDialog.getLatestDialog();
        // With no tags and an empty title, the dialog falls back to the screen's no_title string.
        assertEquals(h.app.getString(R.string.no_title), h.infoText(info, R.id.title_text));
        assertEquals("Nothing here", h.infoText(info, R.id.description_text));

        // The lookup dialog with no track to look up.
        activity.showDialog(3);
        h.pump();
        // With no pending item, dialog 3 only shows this error toast.
        assertEquals("Unable to get track info for that item.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void streamTrackInfoShowsTheShoutcastStatus() throws Exception {
        // The harness serves this status line from a loopback server. The dialog shows it as 7
        // current, 6 unique, 12 peak and 50 max listeners, bitrate 96, and the song "Band - Tune".
        HttpServer server = h.shoutcast("7,1,12,50,6,96,Band - Tune");
        try {
            h.pump();
            String stream = "http://127.0.0.1:" + server.getAddress().getPort() + "/live";
            activity.playlist = new PlaylistBuilder("Radio40164/live", Radio40164.class.getName())
                    .addTracks(new String[] {stream}, new String[] {"Live"}, new String[] {"On air"}, new String[] {"STREAM"}).build();
            h.longPress(0, R.string.audio_context_menu_track_info);
            // The lookup runs off the main thread, so the test waits for its task to clear before
            // stopping the server.
            h.waitUntil(() -> activity.trackInfoLoadTask == null);
        } finally {
            server.stop(0);
        }
        // The dialog joins its lines with the platform line separator, so the expected texts are
        // built with it.
        String eol = System.getProperty("line.separator");
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Live" + eol + eol + "Band - Tune", h.infoText(info, R.id.title_text));
        assertEquals("Status: online" + eol + "Current Listeners: 7 (6 unique)" + eol + "Peak Listeners: 12" + eol
                + "Max Listeners: 50" + eol + "Bitrate: 96", h.infoText(info, R.id.shoutcast_text));
    }
}
