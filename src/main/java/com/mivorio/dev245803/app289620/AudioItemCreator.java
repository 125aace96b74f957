/*
 * Parcelable.Creator that rebuilds AudioItem objects from a Parcel and allocates typed AudioItem
 * arrays for unparceling.
 */
package com.mivorio.dev245803.app289620;

import android.os.Parcel;
import android.os.Parcelable;

final class AudioItemCreator
  implements Parcelable.Creator
{
  @Override
  public final Object createFromParcel(Parcel paramParcel)
  {
    return new AudioItem(paramParcel);
  }

  @Override
  public final Object[] newArray(int paramInt)
  {
    return new AudioItem[paramInt];
  }
}
