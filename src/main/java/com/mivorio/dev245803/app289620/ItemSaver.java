/*
 * Turns the fields gathered for one feed item into a row through the content resolver. At the
 * item's start tag the shared callback is reset. At the end tag a valid callback has its
 * description and content filled from encoded where they are empty, and its date taken from
 * updated when pubDate still holds the default. A thumbnail URL is then chosen through several
 * fallbacks and a plain text summary is built. When thumbnails are enabled, the image is
 * downloaded and decoded at reduced size. It is then written as JPEG into the stream of the
 * inserted row.
 */
package com.mivorio.dev245803.app289620;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.thebuzzmedia.sjxp.rule.DefaultRule;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

/**
 * Saves parsed items to database
 */
final class ItemSaver extends DefaultRule {
    final FeedHandlerSet feed;
    ItemSaver(FeedHandlerSet h, Type type, String path, String... attrs) {
        super(type, path, attrs);
        feed = h;
    }

    @Override
    public final void handleTag(boolean start, Object state) {
        FeedCallback cb = (FeedCallback) state;
        // At the item's start tag the callback's gathered fields are reset; at its end tag the
        // item is written.
        if (start) {
            cb.reset();
        } else {
            if (cb.valid) {
                ContentValues values = new ContentValues();
                // An item that carries only content:encoded text gets that text as its
                // description, and the same fallback is applied to content below.
                if ((cb.description == null || cb.description.equals("")) && (cb.encoded != null && !cb.encoded.equals(""))) {
                    cb.description = cb.encoded;
                }

                if ((cb.content == null || cb.content.equals("")) && (cb.encoded != null && !cb.encoded.equals(""))) {
                    cb.content = cb.encoded;
                }

                // A pubDate still equal to defaultDate means no date was parsed. The nonempty
                // updated value is then used instead, and hasDate records whether any date was
                // found.
                if (cb.pubDate.equals(cb.defaultDate)) {
                    if (cb.updated == null || cb.updated.equals("")) {
                        cb.hasDate = false;
                    } else {
                        cb.pubDate = cb.updated;
                        cb.hasDate = true;
                    }
                } else {
                    cb.hasDate = true;
                }

                // Thumbnail fallbacks run in order: the parsed thumb, then mediaLink, then
                // extractThumbnail on description, content and encoded, then channelImage.
                if (cb.loadThumbnails && (cb.thumb == null || cb.thumb.equals(""))) {
                    cb.thumb = cb.mediaLink;
                }

                // Each extractThumbnail call runs only if the earlier ones returned false.
                // channelImage is used only when all three return false and thumb is still empty.
                if (cb.loadThumbnails && (cb.thumb == null || cb.thumb.equals("")) && !cb.extractThumbnail(cb.description)
                        && !cb.extractThumbnail(cb.content) && !cb.extractThumbnail(cb.encoded)) {
                    cb.thumb = cb.channelImage;
                }

                values.put("title", cb.title);
                values.put("link", cb.link);
                values.put("media_link", cb.mediaLink);
                values.put("description", cb.description);
                values.put("content", cb.content);
                values.put("channel_id", cb.channelId);
                values.put("pubdate", cb.pubDate);
                values.put("updated", cb.updated);
                values.put("thumb", cb.thumb);

                // The summary is the body text of the HTML that Jsoup parses from description, or
                // from content when description is empty, so tags are dropped.
                String summary = cb.description;
                if (summary == null || summary.equals("")) {
                    summary = cb.content;
                }
                Document doc = Jsoup.parse(summary);
                if (doc == null) {
                    doc = Jsoup.parseBodyFragment(summary);
                }
                if (doc != null) {
                    summary = doc.body().text();
                }
                // The summary is capped at 300 characters: a 450-character text keeps its first
                // 300, and shorter text is stored unchanged.
                if (summary.length() > 300) {
                    values.put("summary", summary.substring(0, 300));
                } else {
                    values.put("summary", summary);
                }
                values.put("has_date", cb.hasDate);
                InputStream is = null;
                BufferedInputStream bis = null;
                Bitmap bm = null;
                // A download is attempted only when thumbnails are enabled and the chosen URL is
                // nonempty. Otherwise bm stays null and no image is written.
                if (cb.loadThumbnails && (cb.thumb != null && !cb.thumb.equals(""))) {
                    try {
                        URL url;
                        url = new URL(cb.thumb);
                        is = url.openStream();
                        bis = new BufferedInputStream(is, 4096);
                        // Read the image bounds first to pick a sample size near 100px
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeStream(new ThumbnailStream(bis), null, options);
                        // A width or height of -1 means the bounds pass found no image size, so
                        // options becomes null and the second decode uses default settings.
                        if (options.outWidth != -1 && options.outHeight != -1) {
                            // The dimension farther from 100 drives the scale. For a 400x300
                            // image, |400-100| = 300 and |300-100| = 200, so height is used.
                            final Boolean scaleByHeight = Math
                                    .abs(options.outHeight - 100) >= Math.abs(options.outWidth - 100);
                            // Images of 40000 pixels or fewer, such as 200x200, keep inSampleSize
                            // unset and decode at full size.
                            if (options.outHeight * options.outWidth > 40000) {
                                // Integer division comes first, and the result is then rounded
                                // down to a power of two. For height 400, 400/100 = 4 gives a
                                // sample size of 4. For height 350, 350/100 = 3 gives floor(log2
                                // 3) = 1, so the sample size is 2.
                                double sampleSize = scaleByHeight ? (double) (options.outHeight / 100)
                                        : (double) (options.outWidth / 100);
                                options.inSampleSize = (int) Math.pow(2d,
                                        Math.floor(Math.log(sampleSize) / Math.log(2d)));
                            }
                            options.inJustDecodeBounds = false;
                        } else {
                            options = null;
                        }
                        // The bounds pass has read from the first stream, so that stream is closed
                        // and the URL opened again for the real decode.
                        bis.close();
                        if (is != null) {
                            is.close();
                        }

                        url = new URL(cb.thumb);
                        is = url.openStream();
                        bis = new BufferedInputStream(is, 4096);
                        bm = BitmapFactory.decodeStream(new ThumbnailStream(bis), null, options);
                        // A decode that yields no bitmap stores an empty thumb. The item is still
                        // inserted, but without an image.
                        if (bm == null) {
                            values.put("thumb", "");
                        }
                        bis.close();
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception e) {
                        // Any fetch or decode failure also clears thumb and closes the stream. The
                        // item is still inserted.
                        values.put("thumb", "");
                        try { if (is != null) is.close(); } catch (Exception closeFailed) { }
                    }
                }

                // The insert returns the row's Uri, and the decoded bitmap is written into that
                // Uri's output stream as JPEG at quality 50.
                Uri u = cb.resolver.insert(FeedContract.CONTENT_URI, values);
                if (bm!=null) {
                    try {
                        OutputStream outputStream = cb.resolver.openOutputStream(u, "w");
                        bm.compress(Bitmap.CompressFormat.JPEG, 50, outputStream);
                        outputStream.flush();
                        outputStream.close();
                    } catch (Exception e) {}
                }
            }
        }
    }
}
