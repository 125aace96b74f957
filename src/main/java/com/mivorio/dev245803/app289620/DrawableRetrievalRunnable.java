/*
 * Serves a cache hit. IconLoaderRunnable posts it to the main handler, and when it runs it reads
 * the icon from the loader's IconCache and hands it to the request's callback.
 */
package com.mivorio.dev245803.app289620;

import android.graphics.drawable.Drawable;

final class DrawableRetrievalRunnable
  implements Runnable
{
  final IconLoaderRunnable loaderRunnable;
  final IconLoadRequest nextRequest;

  DrawableRetrievalRunnable(IconLoaderRunnable paramIconLoaderRunnable, IconLoadRequest paramIconLoadRequest)
  {
    loaderRunnable = paramIconLoaderRunnable;
    nextRequest = paramIconLoadRequest;
  }

  @Override
  public final void run()
  {
    if (nextRequest.callback != null)
    {
      // The cache is read again at run time, so an icon that getIcon can no longer produce by then
      // is skipped without a callback.
      Drawable localDrawable = loaderRunnable.loader.iconCache.getIcon(nextRequest.iconIndex);
      if (localDrawable != null)
        nextRequest.callback.onDrawableLoaded(localDrawable);
    }
  }
}
