package com.mivorio.dev245803.app289620;

import android.content.ContentResolver;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.util.Date;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

/**
 * Parse state of one feed: the rules fill the current item through setValue, and ItemSaver reads
 * the fields to store the item. Dates are kept in one sortable UTC form (DATE_FORMAT).
 */
final class FeedCallback {
    static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";
    /** RFC 822 dates (RSS 2.0) after their day name is cut off, then ISO 8601 dates (Atom, dc:date). */
    private static final String[] DATE_PATTERNS = {
            "d MMM yyyy HH:mm:ss Z", "d MMM yyyy HH:mm:ss z", "d MMM yyyy HH:mm Z", "d MMM yyyy HH:mm z",
            "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mmZ", "yyyy-MM-dd"};

    final ContentResolver resolver;
    final long channelId;
    final boolean loadThumbnails;
    /** The fetch time; an item's pubDate keeps it while the item gives no date. */
    final String defaultDate;
    boolean valid;
    boolean hasDate;
    String title;
    String link;
    String mediaLink;
    String description;
    String content;
    String encoded;
    String pubDate;
    String updated;
    String thumb;
    String channelImage = "";
    private String xmlBase;
    private String feedXmlBase = "";

    FeedCallback(ContentResolver resolver, long channelId, boolean loadThumbnails) {
        this.resolver = resolver;
        this.channelId = channelId;
        this.loadThumbnails = loadThumbnails;
        defaultDate = DateFormatCache.getFormat(DATE_FORMAT, false).format(new Date());
        reset();
    }

    /**
     * Clears the item values at the start of an item; the channel image and feed base stay.
     */
    void reset() {
        valid = false;
        hasDate = false;
        title = "";
        link = "";
        mediaLink = "";
        description = "";
        content = "";
        encoded = "";
        pubDate = defaultDate;
        updated = "";
        thumb = "";
        xmlBase = "";
    }

    void setValue(String key, String value) {
        if (value == null || value.trim().length() == 0) {
            return;
        }
        value = value.trim();
        if (key.equals("title")) {
            title = value;
            valid = true;
        } else if (key.equals("link")) {
            link = resolve(value);
            valid = true;
        } else if (key.equals("description")) {
            description = value;
            valid = true;
        } else if (key.equals("content")) {
            content = value;
        } else if (key.equals("encoded")) {
            encoded = value;
        } else if (key.equals("pubdate")) {
            String date = normaliseDate(value);
            if (date != null) {
                pubDate = date;
            }
        } else if (key.equals("updated")) {
            String date = normaliseDate(value);
            if (date != null) {
                updated = date;
            }
        } else if (key.equals("thumb")) {
            thumb = resolve(value);
        } else if (key.equals("media_link")) {
            mediaLink = resolve(value);
        } else if (key.equals("channel_image")) {
            channelImage = resolve(value);
        } else if (key.equals("xmlbase")) {
            xmlBase = value;
        } else if (key.equals("feed_xmlbase")) {
            feedXmlBase = value;
        }
    }

    /**
     * Finds the first image in html and takes it as thumb.
     */
    boolean extractThumbnail(String html) {
        if (html == null || html.length() == 0) {
            return false;
        }
        Element img = Jsoup.parse(html).select("img[src]").first();
        if (img == null || img.attr("src").trim().length() == 0) {
            return false;
        }
        thumb = resolve(img.attr("src").trim());
        return true;
    }

    /**
     * Resolves a relative URL against the item's xml:base, else the feed's.
     */
    private String resolve(String url) {
        String base = xmlBase.length() > 0 ? xmlBase : feedXmlBase;
        if (base.length() == 0) {
            return url;
        }
        try {
            return new URL(new URL(base), url).toString();
        } catch (MalformedURLException e) {
            return url;
        }
    }

    /**
     * Returns the date in DATE_FORMAT, or null when no known pattern reads it.
     */
    private static String normaliseDate(String value) {
        // "Tue, 10 Jun 2003 ..." loses its day name; "...Z" and "+01:00" become RFC 822 zones,
        // and fractions of a second are dropped.
        String date = value.replaceFirst("^[A-Za-z]+,\\s*", "")
                .replaceFirst("\\.\\d+(?=(Z|[+-]\\d\\d:?\\d\\d)?$)", "")
                .replaceFirst("(\\d)Z$", "$1+0000")
                .replaceFirst("T(\\d\\d:\\d\\d(:\\d\\d)?)([+-]\\d\\d):(\\d\\d)$", "T$1$3$4");
        for (String pattern : DATE_PATTERNS) {
            try {
                Date parsed = DateFormatCache.getFormat(pattern, false).parse(date);
                return DateFormatCache.getFormat(DATE_FORMAT, false).format(parsed);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }
}
