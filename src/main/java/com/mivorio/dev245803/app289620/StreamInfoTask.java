package com.mivorio.dev245803.app289620;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the SHOUTcast status page (/7.html) of the server a stream URI points at and hands the
 * parsed ServerStatus to the callback; ServerStatus.empty() when the page can't be read.
 */
public final class StreamInfoTask extends AsyncTask implements CancellableTask {
    private StatusCallback callback;

    public StreamInfoTask(StatusCallback callback) {
        this.callback = callback;
    }

    /**
     * The status page sits at the root of the stream's host and port, whatever the stream path.
     */
    static String getStatusUrl(String streamUri) throws IOException {
        URL url = new URL(streamUri);
        return new URL(url.getProtocol(), url.getHost(), url.getPort(), "/7.html").toString();
    }

    private static ServerStatus readStatus(String streamUri) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(getStatusUrl(streamUri)).openConnection();
            // SHOUTcast answers a non-browser agent with the stream itself instead of the page.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0");
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return ServerStatus.empty();
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int count;
            // The page is one short line; more than 8 KB is not a status page.
            while ((count = in.read(buffer)) != -1 && out.size() < 8192) {
                out.write(buffer, 0, count);
            }
            in.close();
            return ServerStatus.parse(out.toString("ISO-8859-1"));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return ServerStatus.empty();
    }

    @Override
    protected final Object doInBackground(Object[] uris) {
        return readStatus((String) uris[0]);
    }

    @Override
    protected final void onCancelled() {
        callback = null;
    }

    @Override
    protected final void onPostExecute(Object status) {
        if (!isCancelled() && callback != null) {
            callback.onStatus((ServerStatus) status);
        }
    }
}
