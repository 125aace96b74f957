package com.mivorio.dev245803.app289620;

import com.a.a.a.a;
import com.a.a.a.c;

/**
 * Same as MrssThumbnailRule, matched on the namespace written without a trailing slash.
 */
final class MrssThumbnailAltRule extends a {
        final RssRules parent;
        MrssThumbnailAltRule(RssRules r, c type, String path, String... attrs) {
            super(type, path, attrs);
            parent = r;
        }

        @Override
        public final void a(int index, String value, Object state) {
            FeedCallback cb = (FeedCallback) state;
            cb.setValue("thumb", value);
        }
    }
