/*
 * Hands a freshly loaded drawable to its request's callback. IconLoaderRunnable posts it to the
 * loader's main handler, so the callback runs on that handler's thread and not on the loader
 * thread.
 */
package com.mivorio.dev245803.app289620;

import android.graphics.drawable.Drawable;

final class DrawableDeliveryRunnable
  implements Runnable
{
  final IconLoaderRunnable loaderRunnable;
  final IconLoadRequest nextRequest;
  final Drawable drawable;

  DrawableDeliveryRunnable(IconLoaderRunnable paramIconLoaderRunnable, IconLoadRequest paramIconLoadRequest, Drawable paramDrawable)
  {
    loaderRunnable = paramIconLoaderRunnable;
    nextRequest = paramIconLoadRequest;
    drawable = paramDrawable;
  }

  @Override
  public final void run()
  {
    // A request without a callback is dropped without any call.
    if (nextRequest.callback != null)
      nextRequest.callback.onDrawableLoaded(drawable);
  }
}
