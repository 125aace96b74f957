package com.mivorio.dev245803.app289620;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import com.actionbarsherlock.internal.view.menu.MenuWrapper;
import com.android.internal.view.menu.ContextMenuBuilder;
import com.android.internal.view.menu.MenuBuilder;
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
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** The Radio40167 screen with the real playlist manager, AudioService and audio cache. */
@RunWith(RobolectricTestRunner.class)
public class Radio40167Test {
    private final Application app = RuntimeEnvironment.getApplication();
    private AudioService service;
    private ActivityController<Radio40167> controller;
    private Radio40167 activity;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Every asset reads as one data source, which carries the tags below.
        DataSource.setFileDescriptorTransform((fd, offset) -> "asset");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource("asset"), 2, "The Bellringers");
        Intent cacheIntent = new Intent(app, AudioCacheService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(cacheIntent,
                new ComponentName(app, AudioCacheService.class),
                Robolectric.buildService(AudioCacheService.class, cacheIntent).create().get().onBind(cacheIntent));
        Intent bind = new Intent("com.mivorio.dev245803.app289620.audio.action.START", null, app, AudioService.class);
        service = Robolectric.buildService(AudioService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                service.onBind(bind));
        // Opened as a user does: the launcher's fourth row.
        ListView stations = Robolectric.buildActivity(DashboardActivity.class).setup().get().findViewById(android.R.id.list);
        stations.measure(0, 0);
        stations.layout(0, 0, 480, 800);
        shadowOf(stations).performItemClick(3);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Radio40167.class.getName(), open.getComponent().getClassName());
        controller = Robolectric.buildActivity(Radio40167.class, open).setup();
        activity = controller.get();
        pump();
    }

    /** Hands the started service intents to the real manager and AudioService, then delivers the broadcasts. */
    private void pump() {
        shadowOf(Looper.getMainLooper()).idle();
        for (Intent next = shadowOf(app).getNextStartedService(); next != null; next = shadowOf(app).getNextStartedService()) {
            if (next.getComponent().getClassName().equals(Radio40167_PlaylistManager.class.getName())) {
                Robolectric.buildService(Radio40167_PlaylistManager.class, next).create().get().onHandleIntent(next);
            } else if (next.getComponent().getClassName().equals(AudioService.class.getName())) {
                service.onStartCommand(next, 0, 1);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        pump();
    }

    private MenuWrapper optionsMenu() {
        MenuWrapper menu = new MenuWrapper(new MenuBuilder(activity));
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private void select(MenuWrapper menu, int id) {
        activity.onOptionsItemSelected(menu.findItem(id));
        pump();
    }

    private ContextMenuBuilder longPress(int position) {
        ListView list = activity.getListView();
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        activity.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(list.getChildAt(position), position, position));
        return menu;
    }

    private String pref(String key) {
        return app.getSharedPreferences("com.mivorio.dev245803.app289620.AudioActivity", 0).getString(key, null);
    }

    @Test
    public void listsTheStationAndPlaysTheTappedTrack() {
        ListView list = activity.getListView();
        shadowOf(list).populateItems();
        // The remote .pls cannot be reached, so its entry is dropped by the expansion.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Radio 40167 bell", ((TextView) list.getChildAt(1).findViewById(android.R.id.text1)).getText());
        assertEquals("The live stream.", ((TextView) list.getChildAt(2).findViewById(android.R.id.text2)).getText());

        shadowOf(list).performItemClick(1);
        pump();
        assertEquals(PlaybackState.Playing, service.getPlaybackState());
        assertTrue(service.getPlaylist().isSameList(activity.playlist));
        assertEquals("Radio 40167 bell", text(R.id.track_title));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.play).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertEquals("0:02", text(R.id.time_current));

        click(R.id.pause);
        assertEquals(PlaybackState.Paused, service.getPlaybackState());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.play).getVisibility());
        click(R.id.play);
        assertEquals(PlaybackState.Playing, service.getPlaybackState());
        assertEquals(1, service.getPlaylist().getCurrentTrackIndex());
        click(R.id.stop);
        assertEquals(PlaybackState.Stopped, service.getPlaybackState());
        assertEquals("0:00", text(R.id.time_current));
        assertEquals("", text(R.id.track_title));
    }

    @Test
    public void optionsMenuStopsRefreshesAndSetsModes() {
        MenuWrapper menu = optionsMenu();
        assertNull(menu.findItem(R.id.share));
        shadowOf(activity.getListView()).performItemClick(0);
        pump();
        select(menu, R.id.stop);
        assertEquals(PlaybackState.Stopped, service.getPlaybackState());

        activity.onOptionsItemSelected(menu.findItem(R.id.refresh));
        assertNotNull(menu.findItem(R.id.refresh).getActionView());
        pump();
        assertNull(menu.findItem(R.id.refresh).getActionView());
        assertEquals(3, activity.getListAdapter().getCount());

        select(menu, R.id.shuffle_mode_on);
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylist().getPlaylistMode());
        assertEquals("SHUFFLE", pref("PLAYLIST_MODE"));
        select(menu, R.id.shuffle_mode_off);
        assertEquals("SEQUENTIAL", pref("PLAYLIST_MODE"));
        select(menu, R.id.repeat_mode_single);
        assertEquals("ONE_TRACK", pref("REPEAT_MODE"));
        select(menu, R.id.repeat_mode_all);
        assertEquals("ALL_TRACKS", pref("REPEAT_MODE"));
        select(menu, R.id.repeat_mode_off);
        assertEquals("OFF", pref("REPEAT_MODE"));

        select(menu, R.id.goto_current_track);
        assertEquals("No current track available", ShadowToast.getTextOfLatestToast());
        select(menu, R.id.about);
        assertEquals("About Mivorio Radio", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
    }

    @Test
    public void longPressSharesAndShowsTrackInfoKeptAcrossRotation() throws InterruptedException {
        ContextMenuBuilder menu = longPress(0);
        assertEquals(2, menu.size());
        activity.onContextItemSelected(menu.getItem(1));
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Listening to Radio 40167 chime", share.getStringExtra(Intent.EXTRA_TEXT));

        activity.onContextItemSelected(longPress(1).getItem(0));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        for (int i = 0; i < 200 && !activity.showingTrackInfo; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Radio 40167 bell", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
        assertEquals("The Bellringers", ((TextView) info.findViewById(R.id.artist_text)).getText().toString());
        assertEquals(View.GONE, info.findViewById(R.id.album_text).getVisibility());

        controller.recreate();
        activity = controller.get();
        pump();
        assertTrue(activity.showingTrackInfo);
        assertEquals("The Bellringers", activity.trackInfoArtist);
        // Robolectric's showDialog keeps no managed dialogs to restore: show dialog 2 as the framework would.
        activity.showDialog(2);
        info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Radio 40167 bell", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
        assertEquals("The Bellringers", ((TextView) info.findViewById(R.id.artist_text)).getText().toString());
        info.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(activity.showingTrackInfo);
    }

    private String infoText(int id) {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    @Test
    public void trackWithoutInfoShowsTheScreensOwnTexts() {
        // An asset that cannot be opened: the dialog shows the playlist's title and description only.
        activity.playlist = new PlaylistBuilder("Radio40167/none", Radio40167.class.getName())
                .addTracks(new String[] {"missing.wav"}, new String[] {""}, new String[] {"Nothing here"},
                        new String[] {"ASSET"}).build();
        activity.onContextItemSelected(longPress(0).getItem(0));
        pump();
        assertEquals("No title", infoText(R.id.title_text));
        assertEquals("Nothing here", infoText(R.id.description_text));
        // The lookup dialog with no track to look up.
        activity.showDialog(3);
        pump();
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
            String stream = "http://127.0.0.1:" + server.getAddress().getPort() + "/live";
            activity.playlist = new PlaylistBuilder("Radio40167/live", Radio40167.class.getName())
                    .addTracks(new String[] {stream}, new String[] {"Live"}, new String[] {"On air"}, new String[] {"STREAM"}).build();
            activity.onContextItemSelected(longPress(0).getItem(0));
            for (int i = 0; i < 200 && !activity.showingTrackInfo; i++) {
                Thread.sleep(25);
                pump();
            }
        } finally {
            server.stop(0);
        }
        String eol = System.getProperty("line.separator");
        assertEquals("Live" + eol + eol + "Band - Tune", infoText(R.id.title_text));
        assertEquals("Status: online" + eol + "Current Listeners: 7 (6 unique)" + eol + "Peak Listeners: 12" + eol
                + "Max Listeners: 50" + eol + "Bitrate: 96", infoText(R.id.shoutcast_text));
    }
}
