// Stand-in for an ad network's banner view (not rebuilt): an empty frame, no SDK, no network traffic.
package com.mivorio.dev245803.app289620;

import android.content.Context;
import android.widget.FrameLayout;

public class AdBanner extends FrameLayout {
    public AdBanner(Context context) {
        super(context);
    }
}
