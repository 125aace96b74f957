/*
 * Stores the value of the first configured attribute, commented as xml:base, under "feed_xmlbase"
 * in the callback. A null value sets nothing, and any other index is ignored.
 */
package com.mivorio.dev245803.app289620;

import com.thebuzzmedia.sjxp.rule.DefaultRule;

final class FeedXmlBaseRule extends DefaultRule {
    final ChannelRules parent;
    FeedXmlBaseRule(ChannelRules r, Type type, String path, String... attrs) {
        super(type, path, attrs);
        parent = r;
    }

    @Override
    public final void handleParsedAttribute(int index, String value, Object state) {
        FeedCallback cb = (FeedCallback) state;
        switch (index) {
            // Only index 0 is acted on; attributes passed at higher indexes reach this switch but
            // fall through with no effect.
            case 0:
                // xml:base
                if (value != null) {
                    cb.setValue("feed_xmlbase", value);
                }
                break;
        }
    }
}
