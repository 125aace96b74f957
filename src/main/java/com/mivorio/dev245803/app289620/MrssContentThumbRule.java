/*
 * Stores each received attribute value as thumb. RssRules registers it for the url of a
 * media:thumbnail nested in media:content.
 */
package com.mivorio.dev245803.app289620;

import com.thebuzzmedia.sjxp.rule.DefaultRule;

final class MrssContentThumbRule extends DefaultRule {
        final RssRules parent;
        MrssContentThumbRule(RssRules r, Type type, String path, String... attrs) {
            super(type, path, attrs);
            parent = r;
        }

        @Override
        public final void handleParsedAttribute(int index, String value, Object state) {
            FeedCallback cb = (FeedCallback) state;
            // Every call overwrites thumb through setValue without checking the index or the
            // value.
            cb.setValue("thumb", value);
        }
    }
