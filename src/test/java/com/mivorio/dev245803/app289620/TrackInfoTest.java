/*
 * Tests the two background tasks behind the Track info dialog: StreamInfoTask, which reads a
 * SHOUTcast /7.html status page from the stream's host, and RemoteMetadataExtractTask, which reads
 * a remote track's tags. A loopback server, started anew for each test, answers with whatever page
 * and code the test has set and records each request's User-Agent. The results come back through
 * listeners and are captured in one-element arrays.
 */
package com.mivorio.dev245803.app289620;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

/** Stream status (SHOUTcast /7.html) and track tags for the Track info dialog. */
@RunWith(RobolectricTestRunner.class)
public class TrackInfoTest {
    private HttpServer server;
    private final List<String> agents = new ArrayList<>();
    /**
     * The test sets the body and status before each fetch, and the next request receives them.
     */
    private String page;
    private int code;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system choose a free port, which streamUri reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/7.html", exchange -> {
            agents.add(exchange.getRequestHeaders().getFirst("User-Agent"));
            byte[] body = page.getBytes("ISO-8859-1");
            exchange.sendResponseHeaders(code, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String streamUri() {
        // The status is found only if the task derives the /7.html address from this host and
        // port.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/;stream.mp3";
    }

    private ServerStatus fetch() throws Exception {
        final ServerStatus[] result = new ServerStatus[1];
        StreamInfoTask task = new StreamInfoTask(status -> result[0] = status);
        task.execute(streamUri());
        // get waits for the background step, and idling the main looper then runs the posted step
        // that calls the listener.
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
        return result[0];
    }

    @Test
    public void shoutcastStatusPageGivesFilledStatus() throws Exception {
        code = 200;
        page = "<HTML><meta http-equiv=\"Pragma\" content=\"no-cache\"></head><body>"
                + "12,1,40,100,9,128,Artist - Title, Live</body></html>";
        ServerStatus status = fetch();
        assertEquals(12, status.getCurrentListeners());
        assertEquals(1, status.getStatus());
        assertEquals(true, status.isOnline());
        assertEquals(40, status.getPeakListeners());
        assertEquals(100, status.getMaxListeners());
        assertEquals(9, status.getUniqueListeners());
        assertEquals(128, status.getBitrate());
        assertEquals("Artist - Title, Live", status.getSongTitle());
        assertEquals("Mozilla/5.0", agents.get(0));
    }

    @Test
    public void missingOrMalformedPageGivesEmptyStatus() throws Exception {
        code = 404;
        page = "not found";
        // A 404, a page without the field list, and a refused connection each yield the shared
        // empty instance, which is checked by identity.
        assertSame(ServerStatus.empty(), fetch());
        code = 200;
        page = "<html><body>icecast here</body></html>";
        assertSame(ServerStatus.empty(), fetch());
        server.stop(0);
        assertSame(ServerStatus.empty(), fetch());
    }

    @Test
    public void remoteTrackTagsReachTheListener() throws Exception {
        // Nothing listens on port 1, so the tags come only from the retriever shadow's entries for
        // this exact URI.
        String uri = "http://127.0.0.1:1/track.mp3";
        ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_TITLE, "Song");
        // The artist is read from the album-artist tag.
        ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST, "Band");
        ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_ALBUM, "Record");
        ShadowMediaMetadataRetriever.addMetadata(uri, MediaMetadataRetriever.METADATA_KEY_YEAR, "1999");
        final TrackInfo[] result = new TrackInfo[1];
        RemoteMetadataExtractTask task = new RemoteMetadataExtractTask(info -> result[0] = info);
        task.execute(uri);
        task.get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Song", result[0].getTitle());
        assertEquals("Band", result[0].getArtist());
        assertEquals("Record", result[0].getAlbum());
        assertEquals("1999", result[0].getYear());
    }
}
