/*
 * Implements IconCache on top of Picasso's LruCache of bitmaps, keying each icon by the decimal
 * string of its index, so icon 12 is stored under "12". Stored drawables are reduced to bitmaps,
 * and lookups wrap the bitmap in a new BitmapDrawable using the resources of a weakly held
 * Context.
 */
package com.mivorio.dev245803.app289620;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.squareup.picasso.LruCache;

import java.lang.ref.WeakReference;

public final class LruIconCache
  implements IconCache
{
  private final LruCache cache;
  private WeakReference contextRef;

  public LruIconCache(Context paramContext)
  {
    contextRef = null;
    cache = new LruCache(paramContext);
    contextRef = new WeakReference(paramContext);
  }

  @Override
  public final Drawable getIcon(int index)
  {
    Resources localResources = null;
    Bitmap localBitmap = cache.get(Integer.toString(index));
    Context localContext;
    // Once the context is collected, there are no resources to build a drawable with, so getIcon
    // returns null even when the bitmap is cached.
    if ((contextRef != null) && ((localContext = (Context)contextRef.get()) != null))
    {
      localResources = localContext.getResources();
    }

    if ((localBitmap == null) || (localResources == null))
      return null;
    return new BitmapDrawable(localResources, localBitmap);
  }

  @Override
  public final void putIcon(int index, Drawable paramDrawable)
  {
    Bitmap localBitmap;
    // A BitmapDrawable gives up its bitmap directly. Any other drawable is drawn into a new
    // ARGB_8888 bitmap at its intrinsic size.
    if ((paramDrawable instanceof BitmapDrawable))
    {
      localBitmap = ((BitmapDrawable)paramDrawable).getBitmap();
    } else {
      int width = paramDrawable.getIntrinsicWidth();
      // Drawables without an intrinsic size report -1. Clamping to 1 keeps createBitmap from
      // rejecting a zero or negative size, so a ColorDrawable becomes a 1x1 bitmap.
      if (width <= 0)
        width = 1;
      int height = paramDrawable.getIntrinsicHeight();
      if (height <= 0)
        height = 1;
      localBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      Canvas localCanvas = new Canvas(localBitmap);
      paramDrawable.setBounds(0, 0, localCanvas.getWidth(), localCanvas.getHeight());
      paramDrawable.draw(localCanvas);
    }

    if (localBitmap != null)
      cache.set(Integer.toString(index), localBitmap);
  }

  @Override
  public final boolean hasIcon(int index)
  {
    // Looks only at the bitmap, so it can report true while getIcon returns null for lack of a
    // context.
    return cache.get(Integer.toString(index)) != null;
  }
}
