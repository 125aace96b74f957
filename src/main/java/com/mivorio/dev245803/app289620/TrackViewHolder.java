/*
 * Holds references to one row's title, subtitle and icon views.
 */
package com.mivorio.dev245803.app289620;

import android.widget.ImageView;
import android.widget.TextView;

final class TrackViewHolder
{
    TextView titleView;
    TextView subtitleView;
    ImageView iconView;
}
