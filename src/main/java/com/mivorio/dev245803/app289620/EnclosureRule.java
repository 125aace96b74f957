/*
 * Reads the type and url attributes of an RSS enclosure and stores the url as the item thumbnail
 * when the type contains "image". RssRules registers it with type, url and length. Only indexes 0
 * and 1 are handled, so the length value is ignored.
 */
package com.mivorio.dev245803.app289620;

import com.thebuzzmedia.sjxp.rule.DefaultRule;

final class EnclosureRule extends DefaultRule {
    final RssRules parent;
    EnclosureRule(RssRules r, Type type, String path, String... attrs) {
        super(type, path, attrs);
        parent = r;
    }
    /**
     * linkType persists between calls, so the url check uses the type stored by the preceding
     * index 0 call.
     */
    private String linkType="";
    private String enclosureUrl="";
    @Override
    public final void handleParsedAttribute(int index, String value, Object state) {
        FeedCallback cb = (FeedCallback) state;
        switch (index) {
            // media type
            case 0: {
                linkType = value;
                break;
            }
            case 1: {
                enclosureUrl = value;
                // For example, type "image/jpeg" sets thumb, while "audio/mpeg" stores the url
                // without passing it to the callback.
                if ((linkType != null) && (linkType.indexOf("image")
                        != -1)) {
                     cb.setValue("thumb", enclosureUrl);
                }
                break;
            }
        }
    }
}
