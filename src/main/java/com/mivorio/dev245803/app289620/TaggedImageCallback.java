/*
 * Delivers a loaded drawable to an ImageView only while the view's Integer tag still equals the
 * position given at construction. A view whose tag now holds another position, or no tag, is left
 * untouched.
 */
package com.mivorio.dev245803.app289620;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.lang.ref.SoftReference;

public final class TaggedImageCallback implements DrawableCallback {
    /**
     * Soft reference lets the view be reclaimed under memory pressure, and a cleared reference
     * skips delivery.
     */
    private final SoftReference viewRef;
    private final int expectedTag;

    public TaggedImageCallback(ImageView imageView, int position) {
        viewRef = new SoftReference(imageView);
        expectedTag = position;
    }


    @Override
    public final void onDrawableLoaded(Drawable paramDrawable) {
        ImageView image = (ImageView) viewRef.get();
        if (image != null) {
            Object tag = image.getTag();
            if ((tag != null) && ((tag instanceof Integer))) {
                Integer num = (Integer) tag;
                if (num.intValue() == expectedTag) {
                    // Clearing the tag makes the match one-shot, so a second delivery for the same
                    // position is ignored.
                    image.setTag(null);
                    image.setImageDrawable(paramDrawable);
                }
            }
        }

    }


}
