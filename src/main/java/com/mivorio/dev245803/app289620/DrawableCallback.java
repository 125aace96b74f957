/*
 * Receives a drawable once it has been loaded.
 */
package com.mivorio.dev245803.app289620;

import android.graphics.drawable.Drawable;

public abstract interface DrawableCallback
{
    public abstract void onDrawableLoaded(Drawable paramDrawable);
}
