package com.mivorio.dev245803.app289620;

import android.content.res.AssetFileDescriptor;
import android.media.MediaMetadataRetriever;
import android.os.AsyncTask;

public final class MetadataExtractTask extends AsyncTask
  implements CancellableTask
{
  private TrackInfoListener listener;

  public MetadataExtractTask(TrackInfoListener paramTrackInfoListener)
  {
    listener = paramTrackInfoListener;
  }

  /**
   * Only the first descriptor is read, and the array must not be empty. A null descriptor or a
   * failed read returns TrackInfo.empty().
   */
  private static TrackInfo extractMetadata(AssetFileDescriptor... paramArrayOfAssetFileDescriptor)
  {
    if (paramArrayOfAssetFileDescriptor[0] != null)
    {
      MediaMetadataRetriever mdRetriever = new MediaMetadataRetriever();
      try
      {
        AssetFileDescriptor descriptor = paramArrayOfAssetFileDescriptor[0];
        mdRetriever.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());

        TrackInfoBuilder builder = new TrackInfoBuilder();
        // Keys are MediaMetadataRetriever constants: 7 title, 2 artist, 13 album artist, 1 album,
        // 8 year, 9 duration in milliseconds, 6 genre.
        String title = mdRetriever.extractMetadata(7);

        String artist = mdRetriever.extractMetadata(2);
        // Without an artist tag, the album artist is used instead.
        if (artist == null)
        {
          artist = mdRetriever.extractMetadata(13);
        }
        String album = mdRetriever.extractMetadata(1);
        String year = mdRetriever.extractMetadata(8);
        String duration = mdRetriever.extractMetadata(9);
        String genre = mdRetriever.extractMetadata(6);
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
       // Always releases the retriever, including after a successful return.
       try { mdRetriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
      }
    }
    return TrackInfo.empty();
  }

  @Override
  protected final Object doInBackground(Object[] paramArrayOfObject)
  {
    return extractMetadata((AssetFileDescriptor)paramArrayOfObject[0]);
  }

  @Override
  protected final void onCancelled()
  {
    // Dropping the listener, together with the isCancelled check in onPostExecute, keeps a
    // cancelled task from calling back.
    listener = null;
  }

  @Override
  protected final void onPostExecute(Object paramObject)
  {
    TrackInfo paramTrackInfo = (TrackInfo)paramObject;
    if (!isCancelled() && listener != null) {
      listener.onTrackInfo(paramTrackInfo);
    }
  }
}
