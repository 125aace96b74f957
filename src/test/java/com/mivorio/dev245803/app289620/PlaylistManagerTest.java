/*
 * Drives each station's playlist manager service under Robolectric, calling its request handler
 * directly so every EXPAND, SAVE, LOAD and CANCEL request finishes before the next assertion.
 * Action names are built per station from the package prefix, while extra keys share one prefix
 * for all stations. Requests are checked only through the broadcasts the manager sends and its
 * static status helpers. The application's broadcast list grows over a test, so tests count it
 * before a request and read what was added after. A cancel is delivered through onStartCommand,
 * either before the request it should end or while that request runs.
 */
package com.mivorio.dev245803.app289620;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PlaylistManagerTest {
    /**
     * Every action, broadcast and manager class name starts with this prefix, for example the
     * action "...Radio40164.PlaylistManager.action.LOAD" and the class
     * "...Radio40164_PlaylistManager".
     */
    private static final String PKG = "com.mivorio.dev245803.app289620.";
    /**
     * Extra keys carry no station name, so the same key, such as EXTRA + "FILENAME", is read by
     * every manager.
     */
    private static final String EXTRA = PKG + "PlaylistManager.extra.";
    private static final String[] STATIONS = {"Radio40164", "Radio40165", "Radio40166", "Radio40167"};
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Looks up a string-array resource by name: station "Radio40164" and name "files" give
     * "Radio40164_track_files". Android returns 0 when no such resource exists.
     */
    private int array(String station, String name) {
        return app.getResources().getIdentifier(station + "_track_" + name, "array", app.getPackageName());
    }

    private Intent intent(String station, String action) {
        return new Intent(PKG + station + ".PlaylistManager.action." + action);
    }

    /** Runs one request through a fresh manager of the station and returns the broadcast it sent last. */
    @SuppressWarnings("unchecked")
    private Intent run(String station, Intent request, Intent cancelFirst) throws Exception {
        // The class is found by name so one helper serves all four stations. Building with the
        // request makes it the start intent, and create() runs onCreate, which for an
        // IntentService starts its worker looper.
        Class<? extends IntentService> type =
                (Class<? extends IntentService>) Class.forName(PKG + station + "_PlaylistManager");
        IntentService manager = Robolectric.buildService(type, request).create().get();
        // Sending a cancel through onStartCommand before the handler runs lets a test check how an
        // already cancelled request is reported.
        if (cancelFirst != null) {
            manager.onStartCommand(cancelFirst, 0, 1);
        }
        // The count is taken after the cancel, so the check below covers only what the handled
        // request sent.
        int sent = shadowOf(app).getBroadcastIntents().size();
        // onHandleIntent is protected, so it is called through reflection. It runs synchronously
        // on the test thread, not on the worker looper.
        type.getDeclaredMethod("onHandleIntent", Intent.class).invoke(manager, request);
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        assertTrue(broadcasts.size() > sent);
        return broadcasts.get(broadcasts.size() - 1);
    }

    /**
     * The helpers are static and take the context as a ContextWrapper, so null is the receiver.
     * Their names differ between stations, so the caller picks the name.
     */
    private Object status(String station, String helper) throws Exception {
        return Class.forName(PKG + station + "_PlaylistManager")
                .getDeclaredMethod(helper, android.content.ContextWrapper.class).invoke(null, app);
    }

    /**
     * Builds an automatic playlist with the id "<station>/radio_playlist_<station>". Its tracks
     * come from the station's four parallel resource arrays, and save decides whether the manager
     * also writes the result to FILENAME.
     */
    private Intent expandRequest(String station, boolean save) {
        Playlist descriptor = new PlaylistBuilder(app).setId(station + "/radio_playlist_" + station)
                .setType(PlaylistType.AUTOMATIC).setOwnerClass(PKG + station).build();
        return intent(station, "EXPAND").putExtra(EXTRA + "PLAYLIST", descriptor)
                .putExtra(EXTRA + "FILES_RES_ID", array(station, "files"))
                .putExtra(EXTRA + "TITLES_RES_ID", array(station, "titles"))
                .putExtra(EXTRA + "DESCRIPTIONS_RES_ID", array(station, "descriptions"))
                .putExtra(EXTRA + "TRACK_TYPES_RES_ID", array(station, "types"))
                .putExtra(EXTRA + "FILENAME", station + "_playlist.json")
                .putExtra(EXTRA + "SAVE_AFTER_EXPANDING", save);
    }

    /**
     * maxAge is in milliseconds. The tests use 86400000, which is 24 hours, and 0, which accepts a
     * file of any age.
     */
    private Intent load(String station, String filename, long maxAge) {
        return intent(station, "LOAD").putExtra(EXTRA + "FILENAME", filename)
                .putExtra(EXTRA + "MAX_AGE_MILLISECS", maxAge);
    }

    @Test
    public void eachManagerExpandsSavesAndLoadsItsStation() throws Exception {
        for (String station : new String[] {"Radio40164", "Radio40165", "Radio40166", "Radio40167"}) {
            // The station's resources must describe an expandable list, or the EXPAND below would
            // test nothing.
            assertTrue(Playlist.isExpandable(app, array(station, "types"), array(station, "files")));

            Intent saved = run(station, expandRequest(station, true), null);
            // With saving requested, the manager broadcasts PLAYLIST_EXPANDED and then
            // PLAYLIST_SAVED last. That is why the expanded playlist is read from the
            // second-to-last broadcast.
            assertEquals(PKG + station + ".PlaylistManager.broadcast.PLAYLIST_SAVED", saved.getAction());
            List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
            Intent expanded = broadcasts.get(broadcasts.size() - 2);
            assertEquals(PKG + station + ".PlaylistManager.broadcast.PLAYLIST_EXPANDED", expanded.getAction());
            Playlist playlist = expanded.getParcelableExtra(EXTRA + "PLAYLIST");
            assertEquals(station + "/radio_playlist_" + station, expanded.getStringExtra(EXTRA + "PLAYLIST_ID"));
            // The remote list cannot be reached here, so the asset and stream entries remain.
            assertEquals(3, playlist.size());
            assertEquals(station, playlist.getFolder());
            assertTrue(playlist.getItem(0).isAsset());
            // openFd throws when the track's URI, taken relative to the playlist's folder, is not
            // a packaged asset, so a wrong path fails the test here.
            app.getAssets().openFd(playlist.getFolder() + "/" + playlist.getItem(1).getUri()).close();
            assertTrue(playlist.getItem(2).getTrackType().isLiveStream());

            // The index is changed before saving so the load below can show the file keeps it: the
            // copy reports index 1.
            playlist.setCurrentIndex(1);
            Intent save = intent(station, "SAVE").putExtra(EXTRA + "PLAYLIST", playlist)
                    .putExtra(EXTRA + "FILENAME", station + "_playlist.json");
            assertEquals(PKG + station + ".PlaylistManager.broadcast.PLAYLIST_SAVED", run(station, save, null).getAction());
            // Radio40165 and Radio40167 expose their status as readStatus and the other two as
            // getStatus. The busy flags are split between Radio40164 and the rest.
            assertEquals(PlaylistStatus.SAVED, status(station, station.matches("Radio4016[57]") ? "readStatus" : "getStatus"));
            assertEquals(false, status(station, station.equals("Radio40164") ? "isSaving" : "isSavingOrExpanding"));

            Intent loaded = run(station, load(station, station + "_playlist.json", 86400000L), null);
            assertEquals(PKG + station + ".PlaylistManager.broadcast.PLAYLIST_LOADED", loaded.getAction());
            Playlist copy = loaded.getParcelableExtra(EXTRA + "PLAYLIST");
            // The loaded playlist holds the same tracks but is a new object, so the identity check
            // must fail.
            assertTrue(copy.isSameList(playlist));
            assertFalse(copy.isSameInstance(playlist));
            assertEquals(1, copy.getCurrentTrackIndex());
            assertEquals(playlist.getItemKey(2), copy.getItemKey(2));

            // A file that was never written ends in PLAYLIST_NOT_LOADED with status NOT_FOUND, and
            // the loading flag must still be cleared afterwards.
            Intent missing = run(station, load(station, "missing.json", 86400000L), null);
            assertEquals(PKG + station + ".PlaylistManager.broadcast.PLAYLIST_NOT_LOADED", missing.getAction());
            assertEquals("NOT_FOUND", missing.getStringExtra(EXTRA + "STATUS"));
            assertEquals(false, status(station, station.equals("Radio40164") ? "isLoading" : "isLoadingOrExpanding"));
        }
    }

    /**
     * Mode 0 is private mode, which replaces the whole file rather than appending.
     */
    private void rewrite(String filename, String text) throws Exception {
        try (OutputStream out = app.openFileOutput(filename, 0)) {
            out.write(text.getBytes("UTF-8"));
        }
    }

    @Test
    public void stalePlaylistsBrokenFilesAndCancelsAreNotLoaded() throws Exception {
        String station = "Radio40166";
        run(station, expandRequest(station, true), null);
        String name = station + "_playlist.json";
        JSONObject json;
        try (InputStream in = app.openFileInput(name)) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // file as one token.
            json = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
        }
        // 25 hours is 25 × 3,600,000 = 90,000,000 ms, past the 86,400,000 ms limit of the next
        // load, so the file must be reported STALE.
        json.put("timestamp", System.currentTimeMillis() - 25L * 60 * 60 * 1000);
        rewrite(name, json.toString());

        Intent stale = run(station, load(station, name, 86400000L), null);
        assertEquals("STALE", stale.getStringExtra(EXTRA + "STATUS"));
        // A maximum age of zero accepts any age.
        assertTrue(run(station, load(station, name, 0), null).getAction().endsWith("PLAYLIST_LOADED"));

        // The cancel arrives before the load is handled, so the result is an ERROR broadcast
        // rather than PLAYLIST_NOT_LOADED, and the static status keeps CANCELLED_LOADING.
        Intent cancelled = run(station, load(station, name, 0), intent(station, "CANCEL"));
        assertTrue(cancelled.getAction().endsWith(".broadcast.ERROR"));
        assertEquals("CANCELLED_LOADING", cancelled.getStringExtra(EXTRA + "STATUS"));
        assertEquals(PlaylistStatus.CANCELLED_LOADING, Radio40166_PlaylistManager.getStatus(app));

        // A file that is not a playlist is a load error in every manager.
        for (String each : STATIONS) {
            // The JSON parses, but "tracks" is a number rather than a list. With a maximum age of
            // 0 the old timestamp cannot cause the failure, so the status must be ERROR_LOADING.
            rewrite(each + "_broken.json", "{\"timestamp\": 1, \"tracks\": 3}");
            Intent broken = run(each, load(each, each + "_broken.json", 0), null);
            assertTrue(broken.getAction().endsWith("PLAYLIST_NOT_LOADED"));
            assertEquals("ERROR_LOADING", broken.getStringExtra(EXTRA + "STATUS"));
            assertEquals(false, status(each, each.equals("Radio40164") ? "isLoading" : "isLoadingOrExpanding"));
        }
    }

    @Test
    public void anExpandAfterACancelIsReportedOnceAsCancelled() throws Exception {
        for (String station : STATIONS) {
            int sent = shadowOf(app).getBroadcastIntents().size();
            // Exactly one broadcast must follow: the ERROR with CANCELLED_EXPANDING, with neither
            // PLAYLIST_EXPANDED nor PLAYLIST_SAVED for the cancelled request.
            Intent error = run(station, expandRequest(station, true), intent(station, "CANCEL"));
            assertEquals(sent + 1, shadowOf(app).getBroadcastIntents().size());
            assertEquals("CANCELLED_EXPANDING", error.getStringExtra(EXTRA + "STATUS"));
            assertEquals(PlaylistStatus.CANCELLED_EXPANDING,
                    status(station, station.matches("Radio4016[57]") ? "readStatus" : "getStatus"));
        }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aCancelKeepsTheRequestsQueuedBeforeIt() throws Exception {
        for (String station : STATIONS) {
            IntentService manager = Robolectric.buildService(
                    (Class<? extends IntentService>) Class.forName(PKG + station + "_PlaylistManager")).create().get();
            // IntentService runs requests on a worker looper kept in this private field. Pausing
            // it holds the three requests below in its queue until idle() runs them in order.
            Looper worker = ReflectionHelpers.getField(manager, "mServiceLooper");
            shadowOf(worker).pause();
            Playlist playlist = new PlaylistBuilder(app).setId(station + "/kept").setOwnerClass(PKG + station).build();
            // Start ids 1, 2 and 3 queue a SAVE, an EXPAND without saving and a CANCEL, in that
            // order.
            manager.onStartCommand(intent(station, "SAVE").putExtra(EXTRA + "PLAYLIST", playlist)
                    .putExtra(EXTRA + "FILENAME", station + "_kept.json"), 0, 1);
            manager.onStartCommand(expandRequest(station, false), 0, 2);
            manager.onStartCommand(intent(station, "CANCEL"), 0, 3);
            // On Android a service that stops itself is destroyed, and the requests still queued with it.
            assertFalse(shadowOf(manager).isStoppedBySelf());
            int sent = shadowOf(app).getBroadcastIntents().size();
            // Exactly two broadcasts follow. The SAVE queued first still completes and writes its
            // file. The EXPAND is reported once as CANCELLED_EXPANDING, and the CANCEL itself
            // broadcasts nothing.
            shadowOf(worker).idle();
            List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
            assertEquals(sent + 2, broadcasts.size());
            assertEquals(PKG + station + ".PlaylistManager.broadcast.PLAYLIST_SAVED", broadcasts.get(sent).getAction());
            assertTrue(app.getFileStreamPath(station + "_kept.json").exists());
            assertEquals("CANCELLED_EXPANDING", broadcasts.get(sent + 1).getStringExtra(EXTRA + "STATUS"));
            // Unpausing leaves this manager's looper running normally again.
            shadowOf(worker).unPause();
        }
    }

    @Test
    public void cancelWhileARemoteListIsFetchedEndsTheExpansionAsCancelled() throws Exception {
        String station = "Radio40165";
        // asked opens when the manager's request reaches the server. answer holds the reply back
        // until the cancel is sent, so the cancel lands while the fetch is in progress.
        CountDownLatch asked = new CountDownLatch(1);
        CountDownLatch answer = new CountDownLatch(1);
        // The station's remote list is fetched through this loopback server as its HTTP proxy.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            asked.countDown();
            try {
                answer.await(30, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            // This body is sent only after the cancel, so nothing from it may end up in a saved
            // playlist.
            byte[] body = "[playlist]\nFile1=http://relay.test/live\n".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Java's standard HTTP URL connections honour these properties, and the port is the one
        // the system chose for port 0. They are cleared in finally so later tests connect
        // directly.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        try {
            Intent request = expandRequest(station, true);
            Radio40165_PlaylistManager manager =
                    Robolectric.buildService(Radio40165_PlaylistManager.class, request).create().get();
            int sent = shadowOf(app).getBroadcastIntents().size();
            AtomicReference<Throwable> died = new AtomicReference<Throwable>();
            // The handler is called directly on a separate thread, which leaves the test thread
            // free to send the cancel while the handler waits on the network.
            Thread worker = new Thread(() -> manager.onHandleIntent(request));
            // An exception on the worker thread would not fail the test by itself, so it is
            // captured and checked after the join.
            worker.setUncaughtExceptionHandler((thread, e) -> died.set(e));
            worker.start();
            // Waiting on asked makes sure the fetch is under way before the cancel is sent.
            assertTrue(asked.await(30, TimeUnit.SECONDS));
            manager.onStartCommand(intent(station, "CANCEL"), 0, 2);
            answer.countDown();
            worker.join(30000);
            assertFalse(worker.isAlive());
            assertEquals(null, died.get());

            List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
            assertEquals(sent + 1, broadcasts.size());
            Intent error = broadcasts.get(sent);
            assertEquals(PKG + station + ".PlaylistManager.broadcast.ERROR", error.getAction());
            assertEquals("CANCELLED_EXPANDING", error.getStringExtra(EXTRA + "STATUS"));
            // The request asked for saving, so the absent file shows the cancel also stopped the
            // save.
            assertFalse(app.getFileStreamPath(station + "_playlist.json").exists());
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
    }
}
