/*
 * Stores every attribute value it receives as the item thumbnail, whatever its index. RssRules
 * registers it only for the url of a media group's thumbnail.
 */
package com.mivorio.dev245803.app289620;

import com.thebuzzmedia.sjxp.rule.DefaultRule;

final class GroupThumbnailRule extends DefaultRule {
        final RssRules parent;
        GroupThumbnailRule(RssRules r, Type type, String path, String... attrs) {
            super(type, path, attrs);
            parent = r;
        }

        @Override
        public final void handleParsedAttribute(int index, String value, Object state) {
            FeedCallback cb = (FeedCallback) state;
            // No null or empty check is made, so whatever value arrives is passed on as thumb.
            cb.setValue("thumb", value);

        }
    }
