package com.mivorio.dev245803.app289620;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** The Radio40164 station screen, through its real playlist manager and the real AudioService. */
@RunWith(RobolectricTestRunner.class)
public class Radio40164Test {
    private static final String P = "com.mivorio.dev245803.app289620.";
    private final Application app = RuntimeEnvironment.getApplication();
    private AudioService service;
    private ActivityController<Radio40164> controller;
    private Radio40164 activity;

    @Before
    public void openScreen() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        Intent cacheIntent = new Intent(app, AudioCacheService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(cacheIntent,
                new ComponentName(app, AudioCacheService.class),
                Robolectric.buildService(AudioCacheService.class, cacheIntent).create().get().onBind(cacheIntent));
        Intent bind = new Intent(P + "audio.action.START", null, app, AudioService.class).putExtra(P + "extra.PLAYER_TYPE", 3);
        service = Robolectric.buildService(AudioService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(bind));
        controller = Robolectric.buildActivity(Radio40164.class).setup();
        activity = controller.get();
    }

    /** Runs posted work and hands every started service intent to the real manager or AudioService. */
    private void forward() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
            String name = intent.getComponent().getClassName();
            if (name.equals(Radio40164_PlaylistManager.class.getName())) {
                Robolectric.buildService(Radio40164_PlaylistManager.class, intent).create().get().onHandleIntent(intent);
            } else if (name.equals(AudioService.class.getName())) {
                service.onStartCommand(intent, 0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        forward();
    }

    private ListView list() {
        ListView list = activity.getListView();
        shadowOf(list).populateItems();
        return list;
    }

    private void tap(int row) {
        shadowOf(list()).performItemClick(row);
        forward();
    }

    private void longPress(int row, int itemTitle) {
        ListView list = list();
        list.showContextMenuForChild(list.getChildAt(row));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            if (String.valueOf(menu.getListView().getAdapter().getItem(i)).equals(app.getString(itemTitle))) {
                shadowOf(menu).clickOnItem(i);
            }
        }
        forward();
    }

    private String infoText(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheStationAndPlaysTheTappedTrackWithBroadcastUpdates() {
        // Before the manager answers there is no playlist: prev says so.
        click(R.id.prev);
        assertEquals(app.getString(R.string.error_no_playlist), ShadowToast.getTextOfLatestToast());

        forward();
        ListView list = list();
        // LOAD found nothing, EXPAND built the list; the unreachable remote list is skipped.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Radio 40164 bell", ((TextView) list.getChildAt(1).findViewById(android.R.id.text1)).getText());
        assertEquals("The live stream.", ((TextView) list.getChildAt(2).findViewById(android.R.id.text2)).getText());
        assertEquals(PlaylistStatus.SAVED, Radio40164_PlaylistManager.getStatus(activity));

        tap(1);
        assertEquals(PlaybackState.Playing, service.getPlaybackState());
        assertEquals("Radio 40164 bell", text(R.id.track_title));
        assertEquals(View.VISIBLE, visibility(R.id.pause));
        assertEquals(View.GONE, visibility(R.id.play));
        assertEquals(View.VISIBLE, list().getChildAt(1).findViewById(android.R.id.icon).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("0:02", text(R.id.time_current));

        // next goes through the service while it plays this station.
        click(R.id.next);
        assertEquals("Radio 40164 live", service.getPlaylist().getCurrentItem().getTitle());
    }

    @Test
    public void playPauseAndStopButtons() {
        forward();
        tap(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        click(R.id.pause);
        assertEquals(PlaybackState.Paused, service.getPlaybackState());
        assertEquals(View.VISIBLE, visibility(R.id.play));
        // The time blinks while paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(View.INVISIBLE, visibility(R.id.time_current));

        click(R.id.play);
        assertEquals(PlaybackState.Playing, service.getPlaybackState());
        assertEquals(View.VISIBLE, visibility(R.id.time_current));
        assertEquals("0:01", text(R.id.time_current));

        click(R.id.stop);
        assertEquals(PlaybackState.Stopped, service.getPlaybackState());
        assertEquals("", text(R.id.track_title));
        assertEquals("0:00", text(R.id.time_current));
        assertEquals(View.VISIBLE, visibility(R.id.play));
    }

    private void select(MenuBuilder menu, int id) {
        assertTrue(activity.onOptionsItemSelected(menu.findItem(id)));
        forward();
    }

    @Test
    public void optionsMenu() {
        forward();
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        assertNull(menu.findItem(R.id.share));
        tap(0);
        select(menu, R.id.stop);
        assertEquals(PlaybackState.Stopped, service.getPlaybackState());

        // Refresh re-expands with a spinner in the action bar until the list arrives.
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.refresh)));
        assertNotNull(menu.findItem(R.id.refresh).getActionView());
        forward();
        assertNull(menu.findItem(R.id.refresh).getActionView());
        assertEquals(3, list().getAdapter().getCount());

        activity.onOptionsItemSelected(menu.findItem(R.id.shuffle_mode_on));
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylist().getPlaylistMode());
        activity.onOptionsItemSelected(menu.findItem(R.id.shuffle_mode_off));
        assertEquals(PlaylistMode.SEQUENTIAL, activity.playlist.getPlaylistMode());
        for (int id : new int[] {R.id.repeat_mode_single, R.id.repeat_mode_all, R.id.repeat_mode_off}) {
            select(menu, id);
            assertEquals(id == R.id.repeat_mode_single ? "ONE_TRACK" : id == R.id.repeat_mode_all ? "ALL_TRACKS" : "OFF",
                    app.getSharedPreferences(P + "AudioActivity", 0).getString("REPEAT_MODE", null));
        }

        select(menu, R.id.goto_current_track);
        assertEquals(app.getString(R.string.no_current_track_available), ShadowToast.getTextOfLatestToast());

        select(menu, R.id.about);
        Dialog about = ShadowDialog.getLatestDialog();
        assertTrue(about.isShowing());
        assertNotNull(about.findViewById(R.id.app_version));
    }

    @Test
    public void trackInfoAndShareFromTheLongPressMenuSurviveRotation() {
        forward();
        longPress(0, R.string.audio_context_menu_share);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Radio 40164 chime", share.getStringExtra(Intent.EXTRA_TEXT));

        longPress(1, R.string.audio_context_menu_track_info);
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        // The tone has no tags: the title is the track's, artist/album/year stay hidden.
        assertEquals("Radio 40164 bell", infoText(info, R.id.title_text));
        assertEquals(View.GONE, info.findViewById(R.id.album_text).getVisibility());
        assertNull(activity.trackInfoLoadTask);

        controller.recreate();
        activity = controller.get();
        forward();
        assertTrue(activity.showingTrackInfo);
        // Android rebuilds the managed dialog (onCreateDialog, onPrepareDialog); Robolectric's
        // showDialog stands in for that here.
        activity.showDialog(2);
        Dialog restored = ShadowDialog.getLatestDialog();
        assertTrue(restored.isShowing());
        assertEquals("Radio 40164 bell", infoText(restored, R.id.title_text));
        assertEquals("Station bell, played from the app.", infoText(restored, R.id.description_text));

        ((AlertDialog) restored).getButton(Dialog.BUTTON_POSITIVE).performClick();
        forward();
        assertEquals(false, activity.showingTrackInfo);
    }

    @Test
    public void trackWithoutInfoShowsTheScreensOwnTexts() {
        forward();
        // An asset that cannot be opened: the dialog shows the playlist's title and description only.
        activity.playlist = new PlaylistBuilder("Radio40164/none", Radio40164.class.getName())
                .addTracks(new String[] {"missing.wav"}, new String[] {""}, new String[] {"Nothing here"},
                        new String[] {"ASSET"}).build();
        longPress(0, R.string.audio_context_menu_track_info);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.no_title), infoText(info, R.id.title_text));
        assertEquals("Nothing here", infoText(info, R.id.description_text));

        // The lookup dialog with no track to look up.
        activity.showDialog(3);
        forward();
        assertEquals("Unable to get track info for that item.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void streamTrackInfoShowsTheShoutcastStatus() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            byte[] body = "<html><body>7,1,12,50,6,96,Band - Tune</body></html>".getBytes("ISO-8859-1");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            forward();
            String stream = "http://127.0.0.1:" + server.getAddress().getPort() + "/live";
            activity.playlist = new PlaylistBuilder("Radio40164/live", Radio40164.class.getName())
                    .addTracks(new String[] {stream}, new String[] {"Live"}, new String[] {"On air"}, new String[] {"STREAM"}).build();
            longPress(0, R.string.audio_context_menu_track_info);
            for (int i = 0; i < 200 && activity.trackInfoLoadTask != null; i++) {
                Thread.sleep(25);
                forward();
            }
        } finally {
            server.stop(0);
        }
        String eol = System.getProperty("line.separator");
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("Live" + eol + eol + "Band - Tune", infoText(info, R.id.title_text));
        assertEquals("Status: online" + eol + "Current Listeners: 7 (6 unique)" + eol + "Peak Listeners: 12" + eol
                + "Max Listeners: 50" + eol + "Bitrate: 96", infoText(info, R.id.shoutcast_text));
    }
}
