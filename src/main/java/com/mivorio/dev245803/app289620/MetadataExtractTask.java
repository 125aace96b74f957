/*
 * Reads track metadata from an asset file descriptor on an AsyncTask background thread and hands
 * the resulting TrackInfo to a listener on the UI thread. Extraction fills a TrackInfoBuilder from
 * MediaMetadataRetriever fields. A null descriptor or a runtime failure yields TrackInfo.empty()
 * instead. Cancelling drops the listener, so a cancelled task reports nothing.
 */
package com.mivorio.dev245803.app289620;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataExtractTask extends AsyncTask
  implements CancellableTask
{
  private TrackInfoListener listener;

  public MetadataExtractTask(TrackInfoListener listener)
  {
    this.listener = listener;
  }

  private static TrackInfo extractMetadata(AssetFileDescriptor... descriptors)
  {
    // Only the first descriptor is used, and a null one goes straight to the empty result.
    if (descriptors[0] != null)
    {
      MediaMetadataRetriever mdRetriever = new MediaMetadataRetriever();
      try
      {
        AssetFileDescriptor descriptor = descriptors[0];
        // Offset and length limit reading to the asset's own region inside the shared file
        // descriptor, as for an entry packed inside the APK.
        mdRetriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());

        TrackInfoBuilder builder = new TrackInfoBuilder();
        String title = mdRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);

        String artist = mdRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        // Falls back to the album artist when the track has no artist tag.
        if (artist == null)
        {
          artist = mdRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUMARTIST);
        }
        String album = mdRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
        String year = mdRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_YEAR);
        // Duration comes back as a string of milliseconds and is passed on without parsing.
        String duration = mdRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        String genre = mdRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
        return builder.setTitle(title)
            .setArtist(artist)
            .setAlbum(album)
            .setYear(year)
            .setDuration(duration)
            .setGenre(genre)
            .build();
      }
      catch (IllegalArgumentException e)
      {
        e.printStackTrace();
      }
      catch (RuntimeException e)
      {
        e.printStackTrace();
      }
      finally
      {
       // The retriever is released on every path out of the try, including after a caught failure.
       try { mdRetriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
      }
    }
    return TrackInfo.empty();
  }

  @Override
  protected final Object doInBackground(Object[] descriptors)
  {
    // Runs on the background thread. The first execute argument must be an AssetFileDescriptor.
    return extractMetadata((AssetFileDescriptor)descriptors[0]);
  }

  @Override
  protected final void onCancelled()
  {
    // With the listener cleared, onPostExecute has no one to notify.
    listener = null;
  }

  @Override
  protected final void onPostExecute(Object info)
  {
    if (!isCancelled() && listener != null) {
      listener.onTrackInfo((TrackInfo) info);
    }
  }
}
