package com.mivorio.dev245803.app289620;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotNull;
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
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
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

/** The Radio40166 station screen, driven through its real playlist manager and AudioService. */
@RunWith(RobolectricTestRunner.class)
public class Radio40166Test {
    private static final String P = "com.mivorio.dev245803.app289620.";
    private final Application app = RuntimeEnvironment.getApplication();
    private AudioService service;
    private ActivityController<Radio40166> controller;
    private Radio40166 activity;

    @Before
    public void openScreen() {
        // Asset tracks play for three seconds under Robolectric's MediaPlayer.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        Intent cacheIntent = new Intent(app, AudioCacheService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(cacheIntent,
                new ComponentName(app, AudioCacheService.class),
                Robolectric.buildService(AudioCacheService.class, cacheIntent).create().get().onBind(cacheIntent));
        service = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                service.onBind(new Intent(P + "audio.action.START").putExtra(P + "extra.PLAYER_TYPE", 3)));
        controller = Robolectric.buildActivity(Radio40166.class).setup();
        activity = controller.get();
        forward();
    }

    /** Hands the started service intents to the real manager and AudioService, until none is left. */
    private void forward() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent intent = shadowOf(app).getNextStartedService(); intent != null;
                intent = shadowOf(app).getNextStartedService()) {
            if (intent.getComponent().getClassName().equals(Radio40166_PlaylistManager.class.getName())) {
                Robolectric.buildService(Radio40166_PlaylistManager.class, intent).create().get().onHandleIntent(intent);
            } else if (intent.getComponent().getClassName().equals(AudioService.class.getName())) {
                service.onStartCommand(intent, 0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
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

    private MenuBuilder menu() {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private void select(MenuBuilder menu, int id) {
        assertTrue(activity.onOptionsItemSelected(menu.findItem(id)));
        forward();
    }

    @Test
    public void listsTheExpandedStationAndPlaysTheTappedTrack() {
        ListView list = list();
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Radio 40166 chime", ((TextView) list.getChildAt(0).findViewById(android.R.id.text1)).getText());
        assertEquals("The live stream.", ((TextView) list.getChildAt(2).findViewById(android.R.id.text2)).getText());

        shadowOf(list).performItemClick(1);
        forward();
        assertEquals(PlaybackState.Playing, service.getPlaybackState());
        assertEquals("Radio 40166 bell", text(R.id.track_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.play).getVisibility());
    }

    /** Long-presses a row and picks the context item with this title. */
    private void longPress(int row, String item) {
        ListView list = list();
        list.showContextMenuForChild(list.getChildAt(row));
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        for (int i = 0; i < menu.getListView().getCount(); i++) {
            if (String.valueOf(menu.getListView().getAdapter().getItem(i)).equals(item)) {
                shadowOf(menu).clickOnItem(i);
            }
        }
        forward();
    }

    @Test
    public void playPauseAndStopButtons() {
        shadowOf(list()).performItemClick(0);
        forward();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(1100));
        assertEquals("0:01", text(R.id.time_current));

        click(R.id.pause);
        assertEquals(PlaybackState.Paused, service.getPlaybackState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        click(R.id.play);
        assertEquals(PlaybackState.Playing, service.getPlaybackState());
        assertEquals(0, activity.playlist.getCurrentTrackIndex());
        click(R.id.stop);
        assertEquals(PlaybackState.Stopped, service.getPlaybackState());
        assertEquals("", text(R.id.track_title));
        assertEquals("0:00", text(R.id.time_current));
    }

    @Test
    public void menuItems() {
        MenuBuilder menu = menu();
        assertEquals(null, menu.findItem(R.id.share));
        shadowOf(list()).performItemClick(0);
        forward();
        select(menu, R.id.stop);
        assertEquals(PlaybackState.Stopped, service.getPlaybackState());

        activity.onOptionsItemSelected(menu.findItem(R.id.shuffle_mode_on));
        assertEquals(PlaylistMode.SHUFFLE, activity.playlist.getPlaylistMode());
        activity.onOptionsItemSelected(menu.findItem(R.id.shuffle_mode_off));
        assertEquals(PlaylistMode.SEQUENTIAL, service.getPlaylist().getPlaylistMode());
        select(menu, R.id.repeat_mode_all);
        assertEquals("ALL_TRACKS", app.getSharedPreferences(P + "AudioActivity", 0).getString("REPEAT_MODE", null));
        select(menu, R.id.repeat_mode_single);
        select(menu, R.id.repeat_mode_off);
        assertEquals("OFF", app.getSharedPreferences(P + "AudioActivity", 0).getString("REPEAT_MODE", null));

        select(menu, R.id.goto_current_track);
        assertEquals(app.getString(R.string.no_current_track_available), ShadowToast.getTextOfLatestToast());

        // Refresh re-expands the playlist with a spinner in the action bar until it arrives.
        assertTrue(activity.onOptionsItemSelected(menu.findItem(R.id.refresh)));
        assertNotNull(menu.findItem(R.id.refresh).getActionView());
        forward();
        assertEquals(null, menu.findItem(R.id.refresh).getActionView());
        assertEquals(3, list().getAdapter().getCount());

        select(menu, R.id.about);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void longPressTrackInfoAndShareKeptAcrossRotation() {
        longPress(1, app.getString(R.string.audio_context_menu_share));
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Radio 40166 bell", share.getStringExtra(Intent.EXTRA_TEXT));

        longPress(0, app.getString(R.string.audio_context_menu_track_info));
        // The progress dialog (3) showed while the tags were read, then the info dialog (2).
        assertTrue(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog));
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Radio 40166 chime", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
        assertEquals(View.GONE, info.findViewById(R.id.artist_text).getVisibility());

        controller.recreate();
        activity = controller.get();
        forward();
        assertTrue(activity.showingTrackInfo);
        // Robolectric does not rebuild managed dialogs on recreate; Android shows dialog 2 again.
        activity.showDialog(2);
        Dialog restored = ShadowDialog.getLatestDialog();
        assertNotSame(info, restored);
        assertTrue(restored.isShowing());
        assertEquals("Station chime, played from the app.",
                ((TextView) restored.findViewById(R.id.description_text)).getText().toString());
    }

    @Test
    public void streamTrackInfoShowsTheShoutcastStatus() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            byte[] body = "<html><body>5,1,9,100,4,128,Artist - Song</body></html>".getBytes("ISO-8859-1");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            String stream = "http://127.0.0.1:" + server.getAddress().getPort() + "/live";
            activity.playlist = new PlaylistBuilder("Radio40166/live", Radio40166.class.getName())
                    .addTracks(new String[] {stream}, new String[] {"Live"}, new String[] {"On air"},
                            new String[] {"STREAM"}).build();
            longPress(0, app.getString(R.string.audio_context_menu_track_info));
            for (int i = 0; i < 200 && activity.trackInfoTask != null; i++) {
                Thread.sleep(25);
                forward();
            }
        } finally {
            server.stop(0);
        }
        String le = System.getProperty("line.separator");
        assertEquals("Live" + le + le + "Artist - Song", activity.trackInfoTitle);
        assertEquals("Status: online" + le + "Current Listeners: 5 (4 unique)" + le + "Peak Listeners: 9" + le
                + "Max Listeners: 100" + le + "Bitrate: 128", activity.trackInfoShoutcast);
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals(View.VISIBLE, info.findViewById(R.id.shoutcast_text).getVisibility());
    }
}
