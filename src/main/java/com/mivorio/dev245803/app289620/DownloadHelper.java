package com.mivorio.dev245803.app289620;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collection;

/**
 * HTTP transfers for FileDownloader.
 */
final class DownloadHelper {
    private static final long PROGRESS_STEP = 64 * 1024;

    private DownloadHelper() {
    }

    /**
     * Opens an HTTP(S) connection to url, asking for acceptHeader (when given) and sending
     * userAgent (when given). Other schemes are refused as malformed.
     */
    static HttpURLConnection openConnection(String url, String acceptHeader, String userAgent, int connectTimeout, int readTimeout) throws IOException {
        final URLConnection connection = new URL(url).openConnection();
        if (!(connection instanceof HttpURLConnection))
            throw new MalformedURLException("Not an HTTP URL: " + url);
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        if (acceptHeader != null)
            connection.setRequestProperty("Accept", acceptHeader);
        if (userAgent != null)
            connection.setRequestProperty("User-Agent", userAgent);
        return (HttpURLConnection) connection;
    }

    /** True when the response's content type, without parameters, is one of mimeTypes. */
    static boolean hasContentType(HttpURLConnection connection, Collection<String> mimeTypes) {
        String contentType = connection.getContentType();
        if (contentType == null)
            return false;
        final int semicolon = contentType.indexOf(';');
        if (semicolon >= 0)
            contentType = contentType.substring(0, semicolon);
        contentType = contentType.trim();
        for (String mimeType : mimeTypes) {
            if (contentType.equalsIgnoreCase(mimeType))
                return true;
        }
        return false;
    }

    /**
     * Streams the response body into a ".part" file beside toFile and renames it to toFile once
     * complete, so a failed or cancelled transfer leaves no file at toFile. A status other than
     * 2xx is an IOException. A cancel returns quietly; the caller checks its own flag.
     */
    static void download(HttpURLConnection connection, File toFile, DownloadListener listener) throws IOException {
        final File partFile = new File(toFile.getPath() + ".part");
        try {
            final int status = connection.getResponseCode();
            if (status < 200 || status > 299)
                throw new IOException("HTTP " + status + " " + connection.getResponseMessage());
            final long total = connection.getContentLength();
            long done = 0, reported = 0;
            final InputStream in = connection.getInputStream();
            final OutputStream out = new FileOutputStream(partFile);
            try {
                final byte[] buffer = new byte[8192];
                int count;
                while (!listener.cancelled && (count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    done += count;
                    if (done - reported >= PROGRESS_STEP) {
                        listener.onProgress(done, total);
                        reported = done;
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            if (listener.cancelled)
                return;
            listener.onProgress(done, total);
            if (toFile.exists())
                toFile.delete();
            if (!partFile.renameTo(toFile))
                throw new IOException("Cannot rename " + partFile + " to " + toFile);
        } finally {
            partFile.delete();
            connection.disconnect();
        }
    }
}
