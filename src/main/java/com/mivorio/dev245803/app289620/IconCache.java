package com.mivorio.dev245803.app289620;

import android.graphics.drawable.Drawable;

/**
 * Icons are keyed by their index in the icon array.
 */
public abstract interface IconCache
{
    public abstract Drawable getIcon(int paramInt);

    public abstract boolean hasIcon(int paramInt);

    public abstract void putIcon(int paramInt, Drawable paramDrawable);
}
