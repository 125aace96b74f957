package com.mivorio.dev245803.app289620;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One immutable cache entry: the playback bookmark, the state, whether the file is present
 * (cached) and the local file path. Changes go through CacheItemBuilder.
 */
public final class CacheItem implements Parcelable {
    public static final Parcelable.Creator CREATOR = new CacheItemCreator();
    private static final CacheItem EMPTY = new CacheItem(new CacheItemBuilder());

    final int bookmark;
    final CacheState state;
    final boolean cached;
    final String path;

    CacheItem(CacheItemBuilder builder) {
        bookmark = builder.bookmark;
        // The builder starts without a state; an entry always has one, so listeners get NONE.
        state = builder.state == null ? CacheState.NONE : builder.state;
        cached = builder.cached;
        path = builder.path;
    }

    CacheItem(Parcel source) {
        bookmark = source.readInt();
        state = CacheState.valueOf(source.readString());
        cached = source.readInt() != 0;
        path = source.readString();
    }

    public static CacheItem empty() {
        return EMPTY;
    }

    /** True while the downloaded file is known to be present. */
    public final boolean isCached() {
        return cached;
    }

    public final CacheState getState() {
        return state;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bookmark);
        dest.writeString(state.name());
        dest.writeInt(cached ? 1 : 0);
        dest.writeString(path);
    }
}
