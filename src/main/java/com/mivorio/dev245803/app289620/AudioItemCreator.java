package com.mivorio.dev245803.app289620;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The byte argument only selects the AudioItem constructor that reads from a Parcel.
 */
final class AudioItemCreator
  implements Parcelable.Creator
{
  @Override
  public final Object createFromParcel(Parcel paramParcel)
  {
    return new AudioItem(paramParcel, (byte)0);
  }

  @Override
  public final Object[] newArray(int paramInt)
  {
    return new AudioItem[paramInt];
  }
}
