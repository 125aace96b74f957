/*
 * Holds a list row's views once they are looked up, so getView can reuse them without calling
 * findViewById again.
 */
package com.mivorio.dev245803.app289620;

import android.widget.ImageView;
import android.widget.TextView;

final class ViewHolder {
    int position;
    TextView titleView;
    TextView subtitleView;
    ImageView thumbnailView;

    ViewHolder() {
        titleView = null;
        subtitleView = null;
        thumbnailView = null;
        position = 0;
    }
}
