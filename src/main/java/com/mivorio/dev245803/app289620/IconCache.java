package com.mivorio.dev245803.app289620;

import android.graphics.drawable.Drawable;

/**
 * Icon store keyed by integer index, with lookup, presence check and insertion of drawables.
 */
public abstract interface IconCache
{
    public abstract Drawable getIcon(int index);

    public abstract boolean hasIcon(int index);

    public abstract void putIcon(int index, Drawable drawable);
}
