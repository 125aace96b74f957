/*
 * Fetches now-playing data for an internet radio stream on a background thread and delivers it to
 * an IcyMetadataListener on the main thread. readTitles opens a socket and sends a request asking
 * for inline metadata. It then reads the headers for the metadata interval and station name, skips
 * that many audio bytes and decodes the length-prefixed block that follows. Any I/O or runtime
 * failure yields two nulls, and cancelling drops the listener so no result is delivered
 * afterwards.
 */
package com.mivorio.dev245803.app289620;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Polls a live stream's own (ICY) metadata: asks the server for it, skips the first block of audio
 * and reads the title that follows. Hands the callback the track title (StreamTitle) and the
 * stream's name (icy-name); each is null when the server does not send it.
 */
public final class IcyMetadataTask extends AsyncTask implements CancellableTask {
    /**
     * Non-greedy and DOTALL, so the title stops at the first "';" and may span line breaks;
     * "StreamTitle='A - B';StreamUrl='';" yields "A - B".
     */
    private static final Pattern STREAM_TITLE = Pattern.compile("StreamTitle='(.*?)';", Pattern.DOTALL);

    private IcyMetadataListener callback;

    public IcyMetadataTask(IcyMetadataListener callback) {
        this.callback = callback;
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = in.read()) != -1 && b != '\n') {
            if (b != '\r') {
                line.write(b);
            }
        }
        // Returns null only when the stream ends before any byte of the line. A blank line comes
        // back as "", which is what ends the header loop.
        return b == -1 && line.size() == 0 ? null : line.toString("ISO-8859-1");
    }

    private static void skipFully(InputStream in, long count) throws IOException {
        while (count > 0) {
            // skip may return 0 without the stream having ended. Reading one byte then tells a
            // stall apart from end of stream.
            long skipped = in.skip(count);
            if (skipped <= 0) {
                if (in.read() == -1) {
                    throw new IOException("stream ended");
                }
                skipped = 1;
            }
            count -= skipped;
        }
    }

    /**
     * A raw socket, because SHOUTcast answers "ICY 200 OK", which is not an HTTP status line.
     */
    static String[] readTitles(String streamUri) throws IOException {
        URL url = new URL(streamUri);
        int port = url.getPort() != -1 ? url.getPort() : url.getDefaultPort();
        String path = url.getFile().length() > 0 ? url.getFile() : "/";
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(url.getHost(), port), 10000);
            socket.setSoTimeout(10000);
            OutputStream out = socket.getOutputStream();
            out.write(("GET " + path + " HTTP/1.0\r\nHost: " + url.getHost() + "\r\nIcy-MetaData: 1\r\n"
                    + "User-Agent: Mozilla/5.0\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
            out.flush();
            InputStream in = socket.getInputStream();
            int metaInterval = 0;
            String streamName = null;
            // The first line is the status line, "ICY 200 OK" or an HTTP one, and is dropped
            // before the headers are read.
            String line = readLine(in);
            while ((line = readLine(in)) != null && line.length() > 0) {
                int colon = line.indexOf(':');
                if (colon > 0) {
                    String name = line.substring(0, colon).trim().toLowerCase();
                    String value = line.substring(colon + 1).trim();
                    if ("icy-metaint".equals(name)) {
                        // A non-numeric value throws NumberFormatException, which doInBackground
                        // catches as a RuntimeException.
                        metaInterval = Integer.parseInt(value);
                    } else if ("icy-name".equals(name)) {
                        streamName = value;
                    }
                }
            }
            String trackTitle = null;
            if (metaInterval > 0) {
                skipFully(in, metaInterval);
                // The first byte after the audio gives the metadata length in 16-byte units: 3
                // means 48 bytes, and 0 means no block. At end of stream read returns -1, giving
                // -16, which Math.max turns into an empty block.
                int length = in.read() * 16;
                byte[] block = new byte[Math.max(length, 0)];
                int read = 0;
                while (read < block.length) {
                    int count = in.read(block, read, block.length - read);
                    if (count == -1) {
                        break;
                    }
                    read += count;
                }
                // After a short read, only the bytes actually received are decoded.
                Matcher matcher = STREAM_TITLE.matcher(new String(block, 0, read, "UTF-8"));
                if (matcher.find()) {
                    trackTitle = matcher.group(1);
                }
            }
            return new String[] {trackTitle, streamName};
        } finally {
            socket.close();
        }
    }

    @Override
    protected final Object doInBackground(Object[] uris) {
        try {
            return readTitles((String) uris[0]);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        // This fallback keeps the cast and indexing in onPostExecute valid, with both titles null.
        return new String[2];
    }

    @Override
    protected final void onCancelled() {
        callback = null;
    }

    @Override
    protected final void onPostExecute(Object titles) {
        if (!isCancelled() && callback != null) {
            callback.onComplete(((String[]) titles)[0], ((String[]) titles)[1]);
        }
    }
}
