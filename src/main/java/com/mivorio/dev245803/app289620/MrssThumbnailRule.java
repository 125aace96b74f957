/*
 * Stores each received attribute value as thumb. RssRules registers it for the url of
 * media:thumbnail directly inside the item.
 */
package com.mivorio.dev245803.app289620;

import com.thebuzzmedia.sjxp.rule.DefaultRule;

final class MrssThumbnailRule extends DefaultRule {
        final RssRules parent;
        MrssThumbnailRule(RssRules r, Type type, String path, String... attrs) {
            super(type, path, attrs);
            parent = r;
        }

        @Override
        public final void handleParsedAttribute(int index, String value, Object state) {
            FeedCallback cb = (FeedCallback) state;
            // No null or empty check is made here; the value goes straight to the callback.
            cb.setValue("thumb", value);
        }
}
