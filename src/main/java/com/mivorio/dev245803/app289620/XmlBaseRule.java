/*
 * Stores the value of the first configured attribute, commented as xml:base, under "xmlbase" in
 * the callback. ChannelRules creates it, and null values and other indexes are ignored.
 */
package com.mivorio.dev245803.app289620;

import com.thebuzzmedia.sjxp.rule.DefaultRule;

final class XmlBaseRule extends DefaultRule {
    final ChannelRules parent;
    XmlBaseRule(ChannelRules r, Type type, String path, String... attrs) {
        super(type, path, attrs);
        parent = r;
    }

    @Override
    public final void handleParsedAttribute(int index, String value, Object state) {
        FeedCallback cb = (FeedCallback) state;
        switch (index) {
            // Only index 0 is handled; a missing value leaves any earlier xmlbase untouched
            // because null is skipped.
            case 0:
                // xml:base
                if (value != null) {
                    cb.setValue("xmlbase", value);
                }
                break;
        }
    }
}
