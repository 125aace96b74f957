/*
 * Stores each received attribute value as thumb. RssRules.addGroupRules registers it for the url
 * attribute of a media group's thumbnail.
 */
package com.mivorio.dev245803.app289620;

import com.thebuzzmedia.sjxp.rule.DefaultRule;

final class GroupThumbnailUrlRule extends DefaultRule {
        final RssRules parent;
        GroupThumbnailUrlRule(RssRules r, Type type, String path, String... attrs) {
            super(type, path, attrs);
            parent = r;
        }

        @Override
        public final void handleParsedAttribute(int index, String value, Object state) {
            FeedCallback cb = (FeedCallback) state;
            // The index is not examined, so each attribute configured for this rule would be
            // written to thumb.
            cb.setValue("thumb", value);
        }
    }
