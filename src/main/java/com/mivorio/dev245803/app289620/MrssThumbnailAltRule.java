/*
 * Stores each received attribute value as thumb. RssRules registers it for media:thumbnail under
 * the namespace URI that lacks the trailing slash.
 */
package com.mivorio.dev245803.app289620;

import com.thebuzzmedia.sjxp.rule.DefaultRule;

final class MrssThumbnailAltRule extends DefaultRule {
        final RssRules parent;
        MrssThumbnailAltRule(RssRules r, Type type, String path, String... attrs) {
            super(type, path, attrs);
            parent = r;
        }

        @Override
        public final void handleParsedAttribute(int index, String value, Object state) {
            FeedCallback cb = (FeedCallback) state;
            // The same key is used as in MrssThumbnailRule, so either form of the element feeds
            // the same thumb value.
            cb.setValue("thumb", value);
        }
    }
