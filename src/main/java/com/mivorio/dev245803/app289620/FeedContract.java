package com.mivorio.dev245803.app289620;

import android.net.Uri;

/**
 * Where feed items are stored: the items table of FeedProvider. A row's URI (CONTENT_URI/id)
 * also opens its thumbnail JPEG.
 */
final class FeedContract {
    static final String AUTHORITY = "com.mivorio.dev245803.app289620.feeds";
    static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/items");

    private FeedContract() {
    }
}
