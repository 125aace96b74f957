/*
 * Robolectric tests run RssService against a local HttpServer whose responses come from a map of
 * paths to bodies, and read the stored feed items back through FeedContract. The fetch helper
 * starts the service with channel 7 and the format flags, runs onHandleIntent on the test thread,
 * and idles the main looper so queued toasts and broadcasts are delivered. It then destroys the
 * service and checks that its worker thread has ended. The rows helper returns channel 7's rows as
 * string maps in _id order. Cases cover RSS 2.0, Atom with xml:base, RDF, YouTube and Flickr
 * feeds, a repeat fetch, malformed XML and an unresolvable host.
 */
package com.mivorio.dev245803.app289620;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import com.sun.net.httpserver.HttpServer;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class RssServiceTest {
    /**
     * Broadcast actions are this prefix followed by a name such as FEED_STARTING.
     */
    private static final String ACTION = "com.mivorio.dev245803.app289620.intent.action.";
    /**
     * Response bodies keyed by request path; filled by startServer and serve, and read by the
     * server's handler.
     */
    private final Map<String, byte[]> pages = new HashMap<>();
    private HttpServer server;
    private Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A blank 300 by 200 PNG is served at /t.png so thumbnail downloads there succeed. Other
        // image paths in the feeds (logo.png, big.jpg, none.png) are not in the map and get 404.
        BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        pages.put("/t.png", png.toByteArray());
        // Port 0 makes the OS pick a free port; url reads the real port back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = pages.get(path);
            if (path.endsWith(".png")) {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
            }
            // Unknown paths answer 404 with length -1, which for HttpExchange means no body is
            // sent.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            // Closing ends the exchange so the client sees the response complete.
            exchange.close();
        });
        server.start();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private void fetch(String feedUrl, boolean media, boolean youTube) {
        fetch(feedUrl, media, youTube, false);
    }

    /**
     * Intent extras: CHANNEL_ID 7, URL, MEDIA_SUPPORT, FLICKR_ACTIVITY and YOU_TUBE_FEED.
     */
    private void fetch(String feedUrl, boolean media, boolean youTube, boolean flickr) {
        Intent intent = new Intent(app, RssService.class).putExtra("CHANNEL_ID", 7L)
                .putExtra("URL", feedUrl).putExtra("MEDIA_SUPPORT", media)
                .putExtra("FLICKR_ACTIVITY", flickr).putExtra("YOU_TUBE_FEED", youTube);
        // Only created, not started: onHandleIntent is called directly so all parsing and storing
        // is done before fetch returns.
        ServiceController<RssService> controller = Robolectric.buildService(RssService.class, intent).create();
        controller.get().onHandleIntent(intent);
        // Runs work the service posted to the main thread, such as toasts, before any test
        // assertion.
        ShadowLooper.idleMainLooper();
        // Destroyed once its work is done, the service lets its worker thread end.
        Thread worker = ((Looper) ReflectionHelpers.getField(controller.get(), "mServiceLooper")).getThread();
        controller.destroy();
        try {
            // Waits up to ten seconds; a thread still alive after that fails the assertion below.
            worker.join(10000);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        assertFalse(worker.isAlive());
    }

    private void serve(String path, String xml) {
        // BASE becomes the server root with no trailing slash, so "BASE/t.png" turns into
        // url("/t.png").
        pages.put(path, xml.replace("BASE", url("")).getBytes(StandardCharsets.UTF_8));
    }

    private List<Map<String, String>> rows() {
        List<Map<String, String>> rows = new ArrayList<>();
        // Only channel 7, ordered by _id so rows come back in insertion order.
        try (Cursor c = app.getContentResolver().query(FeedContract.CONTENT_URI, null,
                "channel_id=?", new String[] {"7"}, "_id")) {
            while (c.moveToNext()) {
                Map<String, String> row = new HashMap<>();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // Every column is read as a string, so flags such as has_date compare as "1"
                    // or "0".
                    row.put(c.getColumnName(i), c.getString(i));
                }
                rows.add(row);
            }
        }
        return rows;
    }

    @Test
    public void rssFeedIsStoredOnceWithThumbnailsAndBothBroadcasts() throws Exception {
        // Leading blank lines before the XML declaration, an escaped ampersand, a link padded with
        // whitespace and escaped HTML in the description must all be handled.
        serve("/rss", "\n\n<?xml version=\"1.0\"?>\n<rss version=\"2.0\""
                + " xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><title>C</title>"
                + "<image><url>BASE/logo.png</url></image>"
                + "<item><title>Tom &amp; Jerry</title><link>\n  http://x.test/1  \n</link>"
                + "<description>&lt;p&gt;Hello &lt;b&gt;world&lt;/b&gt;&lt;/p&gt;</description>"
                + "<pubDate>Tue, 10 Jun 2003 04:00:00 GMT</pubDate>"
                + "<media:content url=\"BASE/big.jpg\" type=\"image/jpeg\"/>"
                + "<media:thumbnail url=\"BASE/t.png\"/></item>"
                + "<item><title>Two</title><link>http://x.test/2</link>"
                + "<description><![CDATA[<img src=\"BASE/none.png\"> text]]></description></item>"
                + "</channel></rss>");
        // Media support is on, so media:content and media:thumbnail are used.
        fetch(url("/rss"), true, false);

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The first broadcast announces the start; the last reports the processed URL.
        assertEquals(ACTION + "FEED_STARTING", sent.get(0).getAction());
        assertTrue(sent.get(0).getBooleanExtra("STARTING", false));
        assertEquals(ACTION + "FEED_PROCESSED", sent.get(sent.size() - 1).getAction());
        assertEquals(url("/rss"), sent.get(sent.size() - 1).getStringExtra("URL"));

        List<Map<String, String>> rows = rows();
        assertEquals(2, rows.size());
        Map<String, String> first = rows.get(0);
        assertEquals("Tom & Jerry", first.get("title"));
        assertEquals("http://x.test/1", first.get("link"));
        // The summary is the description with its tags stripped, while the description keeps the
        // HTML.
        assertEquals("Hello world", first.get("summary"));
        assertEquals("<p>Hello <b>world</b></p>", first.get("description"));
        // The RFC 822 date is stored in UTC ISO form, and has_date marks it as taken from the
        // feed.
        assertEquals("2003-06-10T04:00:00Z", first.get("pubdate"));
        assertEquals("1", first.get("has_date"));
        assertEquals(url("/big.jpg"), first.get("media_link"));
        assertEquals(url("/t.png"), first.get("thumb"));
        Uri firstUri = Uri.withAppendedPath(FeedContract.CONTENT_URI, first.get("_id"));
        // Opening the row's URI gives the stored thumbnail; reading one byte shows the download
        // reached the provider.
        try (InputStream jpeg = app.getContentResolver().openInputStream(firstUri)) {
            assertTrue(jpeg.read() >= 0);
        }
        // no date: stored at fetch time, flagged; the image in the text is not there: thumb cleared
        Map<String, String> second = rows.get(1);
        assertEquals("0", second.get("has_date"));
        // Only the format is checked, because the fallback time is the moment of the fetch.
        assertTrue(second.get("pubdate").matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\dZ"));
        assertEquals("", second.get("thumb"));

        fetch(url("/rss"), true, false);
        // Fetching the same feed again adds no duplicate rows.
        assertEquals(2, rows().size());
    }

    @Test
    public void atomFeedResolvesLinksAgainstXmlBaseAndFallsBackToUpdated() {
        serve("/atom", "<?xml version=\"1.0\"?><feed xmlns=\"http://www.w3.org/2005/Atom\""
                + " xml:base=\"http://x.test/blog/\"><title>A</title>"
                + "<entry><title>One</title><link rel=\"alternate\" href=\"one.html\"/>"
                + "<link rel=\"enclosure\" type=\"image/png\" href=\"BASE/t.png\"/>"
                + "<published>2024-03-01T10:00:00.5+01:00</published>"
                + "<updated>2024-03-02T10:00:00Z</updated><summary>Short</summary>"
                + "<content type=\"html\">&lt;i&gt;Long&lt;/i&gt;</content></entry>"
                + "<entry xml:base=\"http://y.test/\"><title>Two</title><link href=\"two\"/>"
                + "<updated>2024-03-05T08:30:00Z</updated></entry></feed>");
        // Media support is off, yet the image enclosure still becomes media_link.
        fetch(url("/atom"), false, false);

        List<Map<String, String>> rows = rows();
        assertEquals(2, rows.size());
        // The relative href resolves against the feed's xml:base; the second entry's own xml:base
        // replaces it.
        assertEquals("http://x.test/blog/one.html", rows.get(0).get("link"));
        // 10:00:00.5 at +01:00 is stored as 09:00:00Z: the offset is applied and the fraction
        // dropped.
        assertEquals("2024-03-01T09:00:00Z", rows.get(0).get("pubdate"));
        assertEquals("2024-03-02T10:00:00Z", rows.get(0).get("updated"));
        assertEquals("Short", rows.get(0).get("summary"));
        assertEquals("<i>Long</i>", rows.get(0).get("content"));
        assertEquals(url("/t.png"), rows.get(0).get("media_link"));
        assertEquals("http://y.test/two", rows.get(1).get("link"));
        // With no published date, the entry's updated time becomes pubdate and still counts as a
        // real date.
        assertEquals("2024-03-05T08:30:00Z", rows.get(1).get("pubdate"));
        assertEquals("1", rows.get(1).get("has_date"));
    }

    @Test
    public void rdfFeedStoresEachItemOnce() {
        serve("/rdf", "<?xml version=\"1.0\"?><rdf:RDF"
                + " xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\""
                + " xmlns=\"http://purl.org/rss/1.0/\" xmlns:dc=\"http://purl.org/dc/elements/1.1/\">"
                + "<channel rdf:about=\"http://x.test/\"><title>R</title></channel>"
                + "<item rdf:about=\"http://x.test/a\"><title>A</title><link>http://x.test/a</link>"
                + "<description>First</description><dc:date>2002-09-01</dc:date></item>"
                + "<item rdf:about=\"http://x.test/b\"><title>B</title><link>http://x.test/b</link>"
                + "</item></rdf:RDF>");
        fetch(url("/rdf"), false, false);

        List<Map<String, String>> rows = rows();
        assertEquals(2, rows.size());
        assertEquals("A", rows.get(0).get("title"));
        assertEquals("First", rows.get(0).get("description"));
        // A date-only dc:date is stored as midnight UTC.
        assertEquals("2002-09-01T00:00:00Z", rows.get(0).get("pubdate"));
        assertEquals("http://x.test/b", rows.get(1).get("link"));
    }

    @Test
    public void youTubeFeedTakesGroupThumbnailPlayerLinkAndUploadDate() {
        serve("/yt", "<?xml version=\"1.0\"?><feed xmlns=\"http://www.w3.org/2005/Atom\""
                + " xmlns:media=\"http://search.yahoo.com/mrss/\""
                + " xmlns:yt=\"http://gdata.youtube.com/schemas/2007\"><entry><title>V</title>"
                + "<media:group><media:description>Clip</media:description>"
                + "<media:content url=\"http://x.test/v.3gp\" yt:format=\"1\"/>"
                + "<media:content url=\"http://x.test/v.swf\" yt:format=\"5\"/>"
                + "<media:thumbnail url=\"BASE/t.png\"/>"
                + "<yt:uploaded>2011-01-02T03:04:05.000Z</yt:uploaded></media:group></entry></feed>");
        fetch(url("/yt"), true, true);

        Map<String, String> row = rows().get(0);
        // Of the two media:content entries, the one marked yt:format 5 is taken as media_link.
        assertEquals("http://x.test/v.swf", row.get("media_link"));
        assertEquals(url("/t.png"), row.get("thumb"));
        assertEquals("Clip", row.get("summary"));
        // Milliseconds are dropped from the upload time.
        assertEquals("2011-01-02T03:04:05Z", row.get("pubdate"));
    }

    @Test
    public void flickrFeedTakesMediaContentAsLinkAndThumbnailAsThumb() {
        serve("/flickr", "<?xml version=\"1.0\"?><rss version=\"2.0\""
                + " xmlns:media=\"http://search.yahoo.com/mrss/\"><channel><item><title>P</title>"
                + "<link>http://x.test/p</link><media:content url=\"http://x.test/p.jpg\" type=\"image/jpeg\"/>"
                + "<media:thumbnail url=\"BASE/t.png\"/></item></channel></rss>");
        // Only the Flickr flag is set; media support is off.
        fetch(url("/flickr"), false, false, true);

        Map<String, String> row = rows().get(0);
        assertEquals("http://x.test/p.jpg", row.get("media_link"));
        assertEquals(url("/t.png"), row.get("thumb"));
    }

    @Test
    public void malformedXmlPostsParseError() {
        // The title element is never closed, so the parser fails.
        serve("/bad", "<rss><channel><item><title>x</item></channel></rss>");
        fetch(url("/bad"), false, false);

        assertEquals("Error parsing XML", ShadowToast.getTextOfLatestToast());
        assertTrue(rows().isEmpty());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // The last broadcast carries STARTING false; the default true makes a missing extra fail.
        assertFalse(sent.get(sent.size() - 1).getBooleanExtra("STARTING", true));
    }

    @Test
    public void unknownHostPostsItsMessage() {
        // The .invalid domain never resolves, so the fetch fails at host lookup.
        fetch("http://feeds.invalid/rss", false, false);

        assertEquals("Unable to resolve host, your data connection appears to be unavailable.",
                ShadowToast.getTextOfLatestToast());
        // Broadcasts are still sent when the host cannot be reached.
        assertNotEquals(0, shadowOf(app).getBroadcastIntents().size());
    }
}
