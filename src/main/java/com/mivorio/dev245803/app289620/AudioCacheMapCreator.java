/*
 * Parcelable.Creator that rebuilds AudioCacheMap objects from a Parcel and allocates typed
 * AudioCacheMap arrays for unparceling.
 */
package com.mivorio.dev245803.app289620;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioCacheMapCreator
  implements Parcelable.Creator
{
  @Override
  public final Object createFromParcel(Parcel paramParcel)
  {
    return new AudioCacheMap(paramParcel);
  }

  @Override
  public final Object[] newArray(int paramInt)
  {
    return new AudioCacheMap[paramInt];
  }
}
