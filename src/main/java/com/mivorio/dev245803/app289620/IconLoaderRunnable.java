/*
 * Drains the loader's pending request queue in first-in, first-out order. For each request it
 * either posts a DrawableRetrievalRunnable when the cache already holds the icon, or reads the
 * drawable from the icon TypedArray, caches it and posts a DrawableDeliveryRunnable. Both paths
 * hand results to callbacks through the main handler.
 */
package com.mivorio.dev245803.app289620;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.content.res.Resources;
import android.content.res.TypedArray;

final class IconLoaderRunnable
  implements Runnable
{
  final IconArrayLoader loader;

  private IconLoaderRunnable(IconArrayLoader paramLoader)
  {
    loader = paramLoader;
  }

  IconLoaderRunnable(IconArrayLoader paramLoader, byte paramByte)
  {
    this(paramLoader);
  }

  @Override
  public final void run()
  {
    // Holding this runnable's monitor lets only one run call drain the queue at a time.
    synchronized (this)
    {
      // The loop ends as soon as the queue is empty, so requests added afterwards wait for another
      // run.
      while (loader.pendingRequests.size() > 0)
      {
        IconLoadRequest localIconLoadRequest = (IconLoadRequest)loader.pendingRequests.remove(0);
        if (localIconLoadRequest != null)
        {
          // Both checks are needed because getIcon can still return null. LruIconCache does so
          // once its context is gone, and the drawable is then loaded again from the array.
          if ((loader.iconCache.hasIcon(localIconLoadRequest.iconIndex)) && (loader.iconCache.getIcon(localIconLoadRequest.iconIndex) != null))
          {
        	  loader.mainHandler.post(new DrawableRetrievalRunnable(this, localIconLoadRequest));
        	  continue;
          }
            Context localContext = null;
            if (loader.contextRef != null)
            localContext = (Context)loader.contextRef.get();
            TypedArray localTypedArray = null;
            if (loader.iconArrayRef != null)
            localTypedArray = (TypedArray)loader.iconArrayRef.get();
            // If the weakly held array was collected, it is obtained again from the context's
            // resources before the request is given up.
            if ((localTypedArray == null) && (localContext != null))
            {
              loader.reloadIcons(localContext.getResources());
              if (loader.iconArrayRef != null)
                localTypedArray = (TypedArray)loader.iconArrayRef.get();
            }

            // The index must lie inside the array. With 10 icons, indexes 0 through 9 load, while
            // 10 or -1 drop the request with no callback.
            if ((localContext != null) && (localTypedArray != null) &&
            		(localIconLoadRequest != null) &&
            		(localIconLoadRequest.iconIndex >= 0) &&
            		(localIconLoadRequest.iconIndex < 16777215) &&
            		(localIconLoadRequest.iconIndex < localTypedArray.length()))
            {
              try
              {
                Drawable localDrawable = localTypedArray.getDrawable(localIconLoadRequest.iconIndex);
                if (localDrawable != null)
                {
                  // Caching first means later requests for the same index take the retrieval path.
                  loader.iconCache.putIcon(localIconLoadRequest.iconIndex, localDrawable);
                  loader.mainHandler.post(new DrawableDeliveryRunnable(this, localIconLoadRequest, localDrawable));
                }
              }
              catch (Resources.NotFoundException localNotFoundException)
              {
                // a missing icon resource is skipped
              }
            }
        }
      }
    }
  }
}
