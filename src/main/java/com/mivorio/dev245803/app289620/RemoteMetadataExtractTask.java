/*
 * Reads track tags off the main thread with MediaMetadataRetriever and delivers a TrackInfo to one
 * listener when done. doInBackground takes the URI as its first parameter. onPostExecute passes
 * the result on unless the task was cancelled, and onCancelled drops the listener so a cancelled
 * run reports nothing.
 */
package com.mivorio.dev245803.app289620;

import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

import java.util.HashMap;

/**
 * Reads the tags of a track that is neither a live stream nor an asset, from its URI, and hands
 * them to the listener; TrackInfo.empty() when they can't be read.
 */
public final class RemoteMetadataExtractTask extends AsyncTask implements CancellableTask {
    private TrackInfoListener listener;

    public RemoteMetadataExtractTask(TrackInfoListener listener) {
        this.listener = listener;
    }

    private static TrackInfo extractMetadata(String uri) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A leading slash marks a local file path; anything else goes through the overload
            // that takes a header map, here an empty one.
            if (uri.startsWith("/")) {
                retriever.setDataSource(uri);
            } else {
                retriever.setDataSource(uri, new HashMap<String, String>());
            }
            // The same keys as MetadataExtractTask, the album artist standing in for a missing artist.
            String artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            if (artist == null) {
                artist = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
            }
            return new TrackInfoBuilder()
                    .setTitle(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE))
                    .setArtist(artist)
                    .setAlbum(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM))
                    .setYear(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR))
                    .setDuration(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION))
                    .setGenre(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE))
                    .build();
        } catch (RuntimeException e) {
            // Any runtime failure while opening or reading falls through to TrackInfo.empty()
            // below, so the listener still gets a non-null result.
            e.printStackTrace();
        } finally {
            // The retriever is released on both the success and the failure path. An error from
            // release is only printed and does not replace the result.
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return TrackInfo.empty();
    }

    @Override
    protected final Object doInBackground(Object[] uris) {
        return extractMetadata((String) uris[0]);
    }

    @Override
    protected final void onCancelled() {
        listener = null;
    }

    @Override
    protected final void onPostExecute(Object info) {
        if (!isCancelled() && listener != null) {
            listener.onTrackInfo((TrackInfo) info);
        }
    }
}
