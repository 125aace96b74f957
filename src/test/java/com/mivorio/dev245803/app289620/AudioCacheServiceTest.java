/*
 * Drives AudioCacheService with its intents against a local HTTP server that serves a fixed
 * 200000-byte pattern. The service only records starts of FileDownloader, AudioCacheSaver or
 * AudioCacheLoader. Each test takes the recorded start with nextStarted, runs that service's
 * onHandleIntent itself, waits for the broadcast with broadcast(), then checks the cache map and
 * the files. The tests cover a download and its repeat, delete, an HTTP error, a cancel during a
 * transfer, and the save and load of the map.
 */
package com.mivorio.dev245803.app289620;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AudioCacheServiceTest {
    private static final String P = "com.mivorio.dev245803.app289620.";
    /**
     * setUp fills it with the low eight bits of each index, so a shortened or shifted copy fails
     * the byte comparison.
     */
    private static final byte[] AUDIO = new byte[200000];
    /**
     * Holds back the second half of any /slow response until counted down; tearDown always counts
     * it down.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    private HttpServer server;
    private String base;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < AUDIO.length; i++) AUDIO[i] = (byte) i;
        // Port 0 gives a free port, which is read back into base below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // Paths starting with /missing get a 404 with no body.
            if (path.startsWith("/missing")) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            exchange.getResponseHeaders().add("Content-Type", "audio/mpeg");
            // Every other path sends the full length as its header but writes and flushes only the
            // first 100000 bytes, so the client holds a partial file before the rest comes.
            exchange.sendResponseHeaders(200, AUDIO.length);
            OutputStream body = exchange.getResponseBody();
            body.write(AUDIO, 0, 100000);
            body.flush();
            try {
                // A /slow path blocks here until release is counted down, which keeps the download
                // running for the cancel test.
                if (path.startsWith("/slow")) release.await();
                body.write(AUDIO, 100000, AUDIO.length - 100000);
            } catch (Exception e) {
                // the client went away
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Released before the stop, so a /slow handler still waiting is not left blocked.
        release.countDown();
        server.stop(0);
    }

    /**
     * Explicit intent for the service, with its action name under the shared prefix and the source
     * URI as FROM_URI.
     */
    private static Intent action(String name, String uri) {
        Intent intent = new Intent(P + "AudioCache.action." + name, null, RuntimeEnvironment.getApplication(), AudioCacheService.class);
        intent.putExtra(P + "extra.FROM_URI", uri);
        return intent;
    }

    private AudioCacheService startService() {
        return Robolectric.buildService(AudioCacheService.class).create().get();
    }

    /**
     * Takes the oldest recorded service start and checks its class; under Robolectric the start is
     * only recorded, so the caller runs the service itself.
     */
    private Intent nextStarted(Class<?> cls) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertNotNull(intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Waits for broadcasts sent from background work, running the main looper meanwhile. */
    private Intent broadcast(String action) throws InterruptedException {
        // Polls up to 3000 times with 10 ms sleeps, about 30 s, idling the main looper each round
        // so posted work can send. Old broadcasts are not cleared here, so an earlier matching one
        // counts too.
        for (int tries = 0; tries < 3000; tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<Intent> sent = shadowOf(app).getBroadcastIntents();
            for (Intent intent : sent) {
                if (intent.getAction().equals(P + action)) return intent;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no broadcast " + action);
    }

    private void runDownloader(Intent intent) {
        // Runs the IntentService body on the calling thread instead of its worker.
        Robolectric.buildService(FileDownloader.class, intent).create().get().onHandleIntent(intent);
    }

    @Test
    public void downloadStoresTheFileThenAnswersAlreadyInCache() throws Exception {
        AudioCacheService service = startService();
        String uri = base + "/track.mp3";
        // AUTOPLAY must come back unchanged in the DOWNLOADED broadcast.
        service.onStartCommand(action("DOWNLOAD", uri).putExtra(P + "extra.AUTOPLAY", true), 0, 1);
        runDownloader(nextStarted(FileDownloader.class));

        Intent done = broadcast("AudioCache.broadcast.DOWNLOADED");
        String path = done.getStringExtra(P + "extra.TO_PATH");
        assertTrue(done.getBooleanExtra(P + "extra.AUTOPLAY", false));
        assertArrayEquals(AUDIO, Files.readAllBytes(new File(path).toPath()));
        assertEquals(path, service.getFilePath(uri));
        assertEquals(CacheState.DOWNLOADED, service.getState(uri));
        assertTrue(service.getItem(uri).isCached());
        broadcast("FileDownloader.broadcast.PROGRESS");

        // Cleared so the waits below see only broadcasts from the repeat request.
        shadowOf(app).clearBroadcastIntents();
        service.onStartCommand(action("DOWNLOAD", uri), 0, 2);
        assertEquals(path, broadcast("AudioCache.broadcast.ALREADY_IN_CACHE").getStringExtra(P + "extra.TO_PATH"));
        // A file already cached starts no downloader, and its state goes back to READY.
        assertEquals(null, shadowOf(app).getNextStartedService());
        assertEquals(CacheState.READY, service.getState(uri));
    }

    @Test
    public void deleteRemovesTheCachedFile() throws Exception {
        AudioCacheService service = startService();
        String uri = base + "/delete.mp3";
        // downloadFile is the direct form of the DOWNLOAD action and returns true here, where it
        // starts a download.
        assertTrue(service.downloadFile(uri, false, false));
        runDownloader(nextStarted(FileDownloader.class));
        String path = broadcast("AudioCache.broadcast.DOWNLOADED").getStringExtra(P + "extra.TO_PATH");

        service.onStartCommand(action("DELETE", uri), 0, 2);
        Intent deleted = broadcast("AudioCache.broadcast.DELETED");
        assertEquals(path, deleted.getStringExtra(P + "extra.TO_PATH"));
        assertFalse(new File(path).exists());
        assertFalse(service.getItem(uri).isCached());
        // After the delete the entry stays, in READY with cached false.
        assertEquals(CacheState.READY, service.getState(uri));
    }

    @Test
    public void httpErrorGivesErrorAndLeavesNoFile() throws Exception {
        AudioCacheService service = startService();
        String uri = base + "/missing.mp3";
        service.onStartCommand(action("DOWNLOAD", uri), 0, 1);
        runDownloader(nextStarted(FileDownloader.class));

        // The error extra holds the HTTP status, so the 404 must appear in it.
        assertTrue(broadcast("AudioCache.broadcast.ERROR").getStringExtra(P + "extra.FILE").contains("404"));
        assertEquals(CacheState.ERROR, service.getState(uri));
        assertFalse(new File(service.getDownloadPath(uri)).exists());
        // A later request must download again rather than find a partial file.
        shadowOf(app).clearStartedServices();
        // The failed attempt left no file, so the new request starts a downloader again.
        assertTrue(service.downloadFile(uri, false, false));
        nextStarted(FileDownloader.class);
    }

    @Test
    public void cancelDownloadStopsTheTransferAndDropsThePartialFile() throws Exception {
        AudioCacheService service = startService();
        String uri = base + "/slow.mp3";
        service.downloadFile(uri, false, false);
        Intent download = nextStarted(FileDownloader.class);
        FileDownloader downloader = Robolectric.buildService(FileDownloader.class, download).create().get();
        // The download runs on its own thread because the /slow body blocks halfway, which leaves
        // the test thread free to cancel.
        Thread worker = new Thread(() -> downloader.onHandleIntent(download));
        worker.start();
        broadcast("AudioCache.broadcast.DOWNLOADING");
        assertEquals(CacheState.DOWNLOADING, service.getState(uri));
        // Bytes go first to a file with ".part" after the final path.
        File part = new File(service.getDownloadPath(uri) + ".part");
        // Waits up to about 30 s for the first 100000 bytes to reach the part file.
        for (int tries = 0; tries < 3000 && part.length() < 100000; tries++) Thread.sleep(10);
        assertTrue(part.length() >= 100000);

        // cancelDownload starts FileDownloader with a CANCEL action, and the test hands that
        // intent to the running downloader's onStartCommand.
        service.cancelDownload(uri);
        Intent cancel = nextStarted(FileDownloader.class);
        assertEquals(P + "FileDownloader.action.CANCEL", cancel.getAction());
        downloader.onStartCommand(cancel, 0, 2);
        // The server is released only after the cancel is delivered, so the worker can finish its
        // read; join waits at most 10 s.
        release.countDown();
        worker.join(10000);

        // The cancelled transfer ends in CANCELLED, leaves neither the final file nor the part
        // file, and sends no ERROR broadcast.
        broadcast("FileDownloader.broadcast.CANCELLED");
        assertEquals(CacheState.CANCELLED, service.getState(uri));
        assertFalse(new File(service.getDownloadPath(uri)).exists());
        assertFalse(part.exists());
        for (Intent sent : shadowOf(app).getBroadcastIntents())
            assertFalse(sent.getAction().endsWith("broadcast.ERROR"));
    }

    @Test
    public void saveAndLoadRoundTripTheMapThroughItsFile() throws Exception {
        AudioCacheService service = startService();
        // Bookmark, state, cached flag and path are each set, so the round trip checks all of
        // them.
        service.putBookmarkAndState("http://host/a.mp3", 4200, CacheState.DOWNLOADED);
        service.putCached("http://host/a.mp3", true);
        service.putPath("http://host/a.mp3", "/some/a.mp3");
        service.onStartCommand(new Intent(P + "AudioCache.action.SAVE_CACHE").putExtra(P + "extra.FILENAME", "test_cache.dat"), 0, 1);
        Intent save = nextStarted(AudioCacheSaver.class);
        // The saver runs on this thread, and SAVED sends back the file name it wrote.
        Robolectric.buildService(AudioCacheSaver.class, save).create().get().onHandleIntent(save);
        assertEquals("test_cache.dat", broadcast("AudioCache.broadcast.SAVED").getStringExtra(P + "extra.FILENAME"));

        // A second service instance loads the same file by name.
        AudioCacheService fresh = startService();
        fresh.onStartCommand(new Intent(P + "AudioCache.action.LOAD_CACHE").putExtra(P + "extra.FILENAME", "test_cache.dat"), 0, 1);
        Intent load = nextStarted(AudioCacheLoader.class);
        Robolectric.buildService(AudioCacheLoader.class, load).create().get().onHandleIntent(load);
        broadcast("AudioCache.broadcast.LOADED");
        CacheItem item = fresh.getItem("http://host/a.mp3");
        assertEquals(4200, item.bookmark);
        assertEquals(CacheState.DOWNLOADED, item.getState());
        assertTrue(item.isCached());
        assertEquals("/some/a.mp3", fresh.getFilePath("http://host/a.mp3"));
        // The loaded map reports its changes too.
        shadowOf(app).clearBroadcastIntents();
        // A change on the loaded map sends STATUS_CHANGE carrying the name of the new state.
        fresh.putState("http://host/a.mp3", CacheState.PLAYING);
        assertEquals("PLAYING", broadcast("AudioCache.broadcast.STATUS_CHANGE").getStringExtra(P + "extra.STATUS"));
    }

    @Test
    public void requestLoadOfAMissingFileStartsEmptyAndSavesBeforeTheNextLoad() throws Exception {
        AudioCacheService service = startService();
        // The file does not exist yet, but loading it still ends in LOADED and the map has no key.
        service.requestLoad("first_run.dat");
        Intent load = nextStarted(AudioCacheLoader.class);
        Robolectric.buildService(AudioCacheLoader.class, load).create().get().onHandleIntent(load);
        broadcast("AudioCache.broadcast.LOADED");
        assertFalse(service.hasKey("http://host/b.mp3"));
        // The entry gives the first file something to save.
        service.putBookmark("http://host/b.mp3", 7);

        // Another station's file: the current one is saved first, then the new one loaded.
        service.requestLoad("second.dat");
        // The saver is started first and is given the old file name.
        Intent save = nextStarted(AudioCacheSaver.class);
        assertEquals("first_run.dat", save.getStringExtra(P + "extra.FILENAME"));
        Robolectric.buildService(AudioCacheSaver.class, save).create().get().onHandleIntent(save);
        broadcast("AudioCache.broadcast.SAVED");
        // The loader for the new name comes next in the start order.
        assertEquals("second.dat", nextStarted(AudioCacheLoader.class).getStringExtra(P + "extra.FILENAME"));
        // The save wrote the old file into the app's files directory.
        assertTrue(new File(app.getFilesDir(), "first_run.dat").exists());
    }
}
