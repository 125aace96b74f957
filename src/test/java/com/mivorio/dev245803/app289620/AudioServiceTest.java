/*
 * Drives AudioService under Robolectric, with the shadow MediaPlayer given a duration or a failure
 * for each URL. A loopback HTTP server answers audio requests with an ICY metadata stream, and it
 * serves the status page from the mutable status field. Each test builds a playlist, hands it to
 * the service instance taken from its binder, and sends start commands the way the screens do. The
 * tests then check the service's state and the broadcasts it sent, in order. Main looper time only
 * moves when a test idles it, so a track ends only once a test idles past its duration. Work done
 * on other threads is awaited with real sleeps in waitFor.
 */
package com.mivorio.dev245803.app289620;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import org.robolectric.RuntimeEnvironment;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** AudioService bound and started with the screens' intents, under Robolectric's MediaPlayer. */
@RunWith(RobolectricTestRunner.class)
public class AudioServiceTest {
    /**
     * Prefix that every action, extra and broadcast name in these tests is built from by
     * concatenation.
     */
    private static final String P = "com.mivorio.dev245803.app289620.";
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer server;
    /**
     * Body of the status page; tests set it before the play command so the service's poll reads
     * the wanted value.
     */
    private String status = "";
    /**
     * The instance wrapped by the binder, which is the one every command and assertion uses.
     */
    private AudioService service;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system choose a free port; url() reads the chosen port back from the
        // server.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body;
            // Only this path is the status page; every other path, including "/;stream.mp3", gets
            // the audio body.
            if (exchange.getRequestURI().getPath().equals("/7.html")) {
                body = ("<html><body>" + status + "</body></html>").getBytes("ISO-8859-1");
            } else {
                // A stream with ICY metadata after every 16 bytes of audio.
                exchange.getResponseHeaders().add("icy-metaint", "16");
                exchange.getResponseHeaders().add("icy-name", "Station");
                // The ICY length byte counts 16-byte blocks, so the 2 at offset 16 announces 32
                // bytes. The 28-byte title is copied in after it and the last 4 bytes stay zero
                // padding, for 49 bytes in all.
                byte[] meta = "StreamTitle='Artist - Song';".getBytes("ISO-8859-1");
                body = new byte[16 + 1 + 32];
                body[16] = 2;
                System.arraycopy(meta, 0, body, 17, meta.length);
            }
            // The exact body length is sent as the content length, so the response ends cleanly
            // after the metadata block.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // The service binds the real audio cache, as on a device.
        Intent cacheIntent = new Intent(app, AudioCacheService.class);
        // Without this registration, the service's bind to AudioCacheService would get no binder;
        // with it, the service gets the binder of a real created cache service.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(cacheIntent,
                new ComponentName(app, AudioCacheService.class),
                Robolectric.buildService(AudioCacheService.class, cacheIntent).create().get().onBind(cacheIntent));
        // The screens bind with audio.action.START and the player type, then hand over their playlist.
        Intent bind = new Intent(P + "audio.action.START", null, app, AudioService.class);
        bind.putExtra(P + "extra.PLAYER_TYPE", 3);
        AudioService created = Robolectric.buildService(AudioService.class, bind).create().get();
        // onBind returns a WeakBinder, and its target is the AudioService that the tests drive.
        service = (AudioService) ((WeakBinder) created.onBind(bind)).getTarget();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * Repeat off and sequential order mean that running past the second track stops playback. Only
     * two titles are given, so files and types must also hold two entries.
     */
    private Playlist station(String[] files, String[] types) {
        Playlist playlist = new PlaylistBuilder("Radio40164/station", "com.mivorio.dev245803.app289620.Radio40164")
                .addTracks(files, new String[] {"First", "Second"}, new String[] {"", ""}, types).build();
        playlist.setRepeatMode(RepeatMode.OFF);
        playlist.setPlaylistMode(PlaylistMode.SEQUENTIAL);
        service.setPlaylist(playlist);
        service.refreshPlaylist();
        return playlist;
    }

    /**
     * An index of -2 leaves the TRACK_INDEX extra out. onStartCommand is called directly, and
     * idling the main looper then runs whatever the command posted, such as a prepare completing.
     */
    private void command(String action, int index) {
        Intent intent = new Intent(action, null, app, service.getClass());
        if (index != -2) {
            intent.putExtra(P + "extra.TRACK_INDEX", index);
        }
        service.onStartCommand(intent, 0, 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns one entry per matching broadcast, in send order. With a null extra each entry is "",
     * so the list's size counts the broadcasts.
     */
    private List<String> sent(String action, String extra) {
        List<String> values = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ((P + "broadcast." + action).equals(intent.getAction())) {
                values.add(extra == null ? "" : String.valueOf(intent.getExtras().get(P + "extra." + extra)));
            }
        }
        return values;
    }

    /**
     * Sleeps let background threads run, and each pass also advances the looper by 50 ms. This
     * gives at most 1200 passes, about 30 seconds of real time, before the final assert fails the
     * test.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void playsPausesAdvancesAndStopsWithBroadcasts() {
        String first = url("/first.mp3");
        String second = url("/second.mp3");
        // 3000 ms long with no preparation delay, so the prepare finishes during the looper idle
        // inside command().
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(first), new ShadowMediaPlayer.MediaInfo(3000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(second), new ShadowMediaPlayer.MediaInfo(3000, 0));
        Playlist playlist = station(new String[] {first, second}, new String[] {"URI", "URI"});

        service.setRestoring(false);
        command(service.getPlayAction(), 0);
        assertEquals(PlaybackState.Playing, service.getPlaybackState());
        // Preparing comes before Playing because the prepare completes on the looper after the
        // play command.
        assertEquals("[Preparing, Playing]", sent("STATE_CHANGED", "STATE").toString());
        assertEquals("[3]", sent("STATE_CHANGED", "PLAYER_TYPE").subList(0, 1).toString());
        assertEquals(1, sent("TRACK_CHANGED", null).size());
        assertEquals("First", sent("NOW_PLAYING_TEXT_CHANGED", "NOW_PLAYING_TEXT").get(0));
        assertEquals("0", sent("POSITION_CHANGED", "SEEK_POSITION").get(0));

        // 1000 ms of looper time moves the shadow player to 1000 ms. Pause freezes that position
        // and the next play resumes from it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        command(service.getPauseAction(), -2);
        assertEquals(PlaybackState.Paused, playlist.getPlaybackState());
        assertEquals(1000, service.getCurrentPosition());
        command(service.getPlayAction(), 0);
        assertEquals(PlaybackState.Playing, service.getPlaybackState());
        assertEquals(1000, service.getCurrentPosition());

        // The end of the first track starts the second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        // 1000 ms already played plus 2100 ms passes the 3000 ms end, so completion advanced to
        // index 1.
        assertEquals(1, playlist.getCurrentTrackIndex());
        assertEquals(second, service.getCurrentItem().getUri());
        assertEquals(PlaybackState.Playing, service.getPlaybackState());
        assertEquals(2, sent("TRACK_CHANGED", null).size());

        command(service.getPreviousAction(), -2);
        assertEquals(first, service.getCurrentItem().getUri());
        command(service.getStopAction(), -2);
        assertEquals(PlaybackState.Stopped, service.getPlaybackState());
        // A stopped service reports -1 rather than its last position.
        assertEquals(-1, service.getCurrentPosition());

        // Past the last track with repeat off, playback stops.
        command(service.getPlayAction(), 1);
        // 3100 ms passes the 3000 ms end of the last track. With repeat off, the index falls to -1
        // instead of wrapping to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(PlaybackState.Stopped, service.getPlaybackState());
        assertEquals(-1, playlist.getCurrentTrackIndex());
    }

    /** The station's playlist from its resources, handed to the service as its screen does. */
    private Playlist assets(String station) {
        // The four arrays go to fromResources in the order files, titles, descriptions, types.
        int[] ids = new int[4];
        String[] arrays = {"files", "titles", "descriptions", "types"};
        for (int i = 0; i < 4; i++) {
            // getIdentifier returns 0 when no array of that name exists.
            ids[i] = app.getResources().getIdentifier(station + "_track_" + arrays[i], "array", app.getPackageName());
        }
        Playlist playlist = new PlaylistBuilder(app).setId(station + "/playlist").setOwnerClass(P + station)
                .setPlaylistMode(PlaylistMode.SEQUENTIAL).setRepeatMode(RepeatMode.OFF)
                .fromResources(app, ids[0], ids[1], ids[2], ids[3]).build();
        service.setPlaylist(playlist);
        service.refreshPlaylist();
        return playlist;
    }

    @Test
    public void playsTheStationsAssetTracksInOrder() {
        // Every source lasts 1000 ms, so idling 1100 ms ends the first asset and starts the next.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        assets("Radio40164");
        command(service.getPlayAction(), 0);
        assertEquals(PlaybackState.Playing, service.getPlaybackState());
        assertEquals("Radio 40164 chime", service.getNowPlayingText());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("Radio 40164 bell", service.getNowPlayingText());
        assertEquals(PlaybackState.Playing, service.getPlaybackState());
    }

    @Test
    public void aTrackOfTheSameNameOnAnotherStationIsPlayedAnew() {
        // 60000 ms keeps every track playing for the whole test, so only commands change tracks.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        assets("Radio40164");
        command(service.getPlayAction(), 1);
        assertEquals("Radio 40164 bell", service.getNowPlayingText());

        Playlist other = assets("Radio40165");
        // The new playlist has not started, even though the service is still playing the other
        // station's track.
        assertEquals(-1, other.getCurrentTrackIndex());
        command(service.getPlayAction(), 1);
        // Both stations use a file named bell.wav, yet the switch still sends a second
        // TRACK_CHANGED and the track is played anew.
        assertEquals(2, sent("TRACK_CHANGED", null).size());
        // Asset URIs are relative and are joined to the playlist's folder.
        assertEquals("Radio40165/bell.wav", service.getPlaylist().getFolder() + "/" + service.getCurrentItem().getUri());
        assertEquals("Radio 40165 bell", service.getNowPlayingText());
        assertEquals(PlaybackState.Playing, service.getPlaybackState());
    }

    @Test
    public void liveStreamTakesItsTitleFromTheStream() throws Exception {
        // The ";" keeps this path off "/7.html", so the server returns the ICY audio body.
        String stream = url("/;stream.mp3");
        status = "5,1,9,100,4,128,Artist - Song";
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(stream), new ShadowMediaPlayer.MediaInfo(3600000, 0));
        station(new String[] {stream, url("/other.mp3")}, new String[] {"STREAM", "URI"});

        command(service.getPlayAction(), 0);
        assertTrue(service.isStreaming());
        // The title arrives from network work off the main thread, so it is awaited rather than
        // asserted at once.
        waitFor(() -> sent("NOW_PLAYING_TEXT_CHANGED", "NOW_PLAYING_TEXT").contains("Artist - Song"));
        assertEquals("Artist - Song", service.getNowPlayingText());
        assertEquals(PlaybackState.Playing, service.getPlaybackState());
    }

    @Test
    public void pollResultsWithoutACurrentTrackAreShownAndPollNoFurther() {
        IcyMetadataCallback poll = new IcyMetadataCallback(service);
        poll.onComplete(null, null);
        poll.onComplete(null, "Station - News");
        assertEquals("Station - News", service.getNowPlayingText());
        // Clearing the field directly sets up the case of a poll result arriving with no current
        // track.
        service.currentItem = null;
        poll.onComplete("Artist - Song", null);
        assertEquals("Artist - Song", service.getNowPlayingText());
    }

    @Test
    public void failingStreamIsRetriedOnceThenReportsError() throws Exception {
        String stream = url("/;stream.mp3");
        status = "0,1,0,100,0,128,";
        // Preparing this URL throws, which makes each play attempt fail.
        ShadowMediaPlayer.addException(DataSource.toDataSource(stream), new IOException("refused"));
        station(new String[] {stream, url("/other.mp3")}, new String[] {"STREAM", "URI"});

        command(service.getPlayAction(), 0);
        waitFor(() -> sent("ERROR", "ERROR_MESSAGE").size() == 1);
        assertEquals("Error accessing audio file", sent("ERROR", "ERROR_MESSAGE").get(0));
        // Tried twice: the server was online, so the first failure was retried.
        assertEquals("[Preparing, Stopped, Preparing, Stopped]", sent("STATE_CHANGED", "STATE").toString());

        // This status differs from the one above only in its second field, and the error message
        // changes with it.
        status = "0,0,0,100,0,128,";
        command(service.getPlayAction(), 0);
        waitFor(() -> sent("ERROR", "ERROR_MESSAGE").size() == 2);
        assertEquals("The stream is offline", sent("ERROR", "ERROR_MESSAGE").get(1));
    }

    @Test
    public void badUriGivesErrorBroadcast() throws Exception {
        String bad = "http://127.0.0.1:1/missing.mp3";
        ShadowMediaPlayer.addException(DataSource.toDataSource(bad), new IOException("no such file"));
        station(new String[] {bad, url("/other.mp3")}, new String[] {"URI", "URI"});
        // No wait is needed here: the error broadcast is already sent by the time command's looper
        // idle returns.
        command(service.getPlayAction(), 0);
        assertEquals("[Error accessing audio file]", sent("ERROR", "ERROR_MESSAGE").toString());
        assertEquals(PlaybackState.Stopped, service.getPlaybackState());
    }
}
