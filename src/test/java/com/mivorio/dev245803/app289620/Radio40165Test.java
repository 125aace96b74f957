package com.mivorio.dev245803.app289620;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import com.actionbarsherlock.internal.view.menu.MenuBuilder;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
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

/** The Radio40165 station screen over the real playlist manager, AudioService and audio cache. */
@RunWith(RobolectricTestRunner.class)
public class Radio40165Test {
    private static final String P = "com.mivorio.dev245803.app289620.";
    private final Application app = RuntimeEnvironment.getApplication();
    private AudioService service;
    private ActivityController<Radio40165> controller;
    private Radio40165 activity;

    @Before
    public void openScreen() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
        Intent cacheIntent = new Intent(app, AudioCacheService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(cacheIntent,
                new ComponentName(app, AudioCacheService.class),
                Robolectric.buildService(AudioCacheService.class, cacheIntent).create().get().onBind(cacheIntent));
        Intent bind = new Intent(P + "audio.action.START", null, app, AudioService.class);
        service = Robolectric.buildService(AudioService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                service.onBind(bind));
        controller = Robolectric.buildActivity(Radio40165.class).setup();
        activity = controller.get();
        pump();
    }

    /** Runs posted work and hands each started service intent to the manager or AudioService. */
    private void pump() {
        for (Intent next; ; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if ((next = shadowOf(app).getNextStartedService()) == null) {
                return;
            }
            String target = next.getComponent().getClassName();
            if (target.equals(AudioService.class.getName())) {
                service.onStartCommand(next, 0, 1);
            } else if (target.equals(Radio40165_PlaylistManager.class.getName())) {
                Robolectric.buildService(Radio40165_PlaylistManager.class, next).create().get().onHandleIntent(next);
            }
        }
    }

    private String text(int id) {
        return String.valueOf(((TextView) activity.findViewById(id)).getText());
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private MenuBuilder optionsMenu() {
        MenuBuilder menu = new MenuBuilder(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    private void select(MenuBuilder menu, int id) {
        activity.onOptionsItemSelected(menu.findItem(id));
        pump();
    }

    /** Long-presses a row: the real context menu of the screen, then its item with the given title. */
    private void longPress(int position, int title) throws Exception {
        ContextMenu menu = (ContextMenu) Class.forName("com.android.internal.view.menu.ContextMenuBuilder")
                .getConstructor(Context.class).newInstance(activity);
        ListView list = activity.getListView();
        activity.onCreateContextMenu(menu, list, new AdapterView.AdapterContextMenuInfo(list, position, position));
        assertEquals(2, menu.size());
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().equals(activity.getString(title))) {
                activity.onContextItemSelected(menu.getItem(i));
            }
        }
    }

    private void play(int position) {
        shadowOf(activity.getListView()).performItemClick(position);
        pump();
    }

    @Test
    public void listsTheExpandedStationAndPlaysTheTappedRow() {
        ListView list = activity.getListView();
        assertEquals(3, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Radio 40165 bell", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
        assertEquals(PlaylistStatus.SAVED, Radio40165_PlaylistManager.getStatus(activity));

        play(1);
        assertEquals(PlaybackState.Playing, service.getPlaybackState());
        assertTrue(activity.playlist.isSameList(service.getPlaylist()));
        assertEquals("Radio 40165 bell", text(R.id.track_title));
        assertTrue(shown(R.id.pause));
        assertFalse(shown(R.id.play));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals("0:02", text(R.id.time_current));
        assertEquals(View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(android.R.id.icon).getVisibility());
    }

    @Test
    public void playPauseAndStopButtonsDriveTheService() {
        play(0);
        activity.findViewById(R.id.pause).performClick();
        pump();
        assertEquals(PlaybackState.Paused, service.getPlaybackState());
        assertTrue(shown(R.id.play));
        activity.findViewById(R.id.play).performClick();
        pump();
        assertEquals(PlaybackState.Playing, service.getPlaybackState());
        assertEquals("Radio 40165 chime", text(R.id.track_title));
        activity.findViewById(R.id.stop).performClick();
        pump();
        assertEquals(PlaybackState.Stopped, service.getPlaybackState());
        assertEquals("0:00", text(R.id.time_current));
        assertEquals("", text(R.id.track_title));
        assertTrue(shown(R.id.play));
    }

    @Test
    public void optionsMenuStopsRefreshesSetsModesAndShowsAbout() {
        play(0);
        MenuBuilder menu = optionsMenu();
        assertNull(menu.findItem(R.id.share));
        select(menu, R.id.stop);
        assertEquals(PlaybackState.Stopped, service.getPlaybackState());

        activity.onOptionsItemSelected(menu.findItem(R.id.refresh));
        assertNotNull(menu.findItem(R.id.refresh).getActionView());
        pump();
        assertNull(menu.findItem(R.id.refresh).getActionView());
        assertEquals(3, activity.getListAdapter().getCount());

        select(menu, R.id.shuffle_mode_on);
        assertEquals(PlaylistMode.SHUFFLE, service.getPlaylistMode());
        select(menu, R.id.shuffle_mode_off);
        assertEquals(PlaylistMode.SEQUENTIAL, service.getPlaylistMode());
        String prefs = P + "AudioActivity";
        for (int id : new int[] {R.id.repeat_mode_single, R.id.repeat_mode_all, R.id.repeat_mode_off}) {
            select(menu, id);
            String mode = app.getSharedPreferences(prefs, Context.MODE_PRIVATE).getString("REPEAT_MODE", null);
            assertEquals(id == R.id.repeat_mode_single ? "ONE_TRACK" : id == R.id.repeat_mode_all ? "ALL_TRACKS" : "OFF", mode);
        }

        select(menu, R.id.goto_current_track);
        assertEquals(activity.getString(R.string.no_current_track_available), ShadowToast.getTextOfLatestToast());
        select(menu, R.id.about);
        assertEquals(Integer.valueOf(0), shadowOf(activity).getLastShownDialogId());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void trackInfoShowsTheTrackAndSurvivesRotation() throws Exception {
        longPress(0, R.string.audio_context_menu_track_info);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        waitForTrackInfo();
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals("Radio 40165 chime", ((TextView) info.findViewById(R.id.title_text)).getText().toString());
        assertEquals("Station chime, played from the app.",
                ((TextView) info.findViewById(R.id.description_text)).getText().toString());
        assertEquals(View.GONE, info.findViewById(R.id.artist_text).getVisibility());

        activity = controller.recreate().get();
        pump();
        assertTrue(activity.showingTrackInfo);
        // Robolectric's activity shadow keeps no managed dialogs to restore, so show dialog 2 as the
        // framework's restore does: built and prepared again from the saved track info.
        activity.showDialog(2);
        Dialog restored = ShadowDialog.getLatestDialog();
        assertTrue(restored != info && restored.isShowing());
        assertEquals("Radio 40165 chime", ((TextView) restored.findViewById(R.id.title_text)).getText().toString());
        assertEquals(View.GONE, restored.findViewById(R.id.artist_text).getVisibility());
    }

    private void waitForTrackInfo() throws InterruptedException {
        for (int i = 0; i < 300 && !activity.showingTrackInfo; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.showingTrackInfo);
    }

    @Test
    public void streamTrackInfoShowsTheServerStatus() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            byte[] body = "<html><body>12,1,20,100,9,128,Artist - Song</body></html>".getBytes("ISO-8859-1");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String stream = "http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3";
            activity.playlist = new PlaylistBuilder(activity.playlist.getId(), Radio40165.class.getName())
                    .addTracks(new String[] {stream}, new String[] {"Live"}, new String[] {"On air"},
                            new String[] {"STREAM"}).build();
            longPress(0, R.string.audio_context_menu_track_info);
            waitForTrackInfo();
        } finally {
            server.stop(0);
        }
        String brk = System.getProperty("line.separator");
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
        assertEquals("Listening to Radio 40165 bell", sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
