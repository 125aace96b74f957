/*
 * Reads the url and type attributes of media:content. When the type contains "image", the url
 * becomes media_link, and it also becomes thumb if thumb is still the empty string. RssRules
 * registers it only when media content is requested.
 */
package com.mivorio.dev245803.app289620;

import com.thebuzzmedia.sjxp.rule.DefaultRule;

final class MrssContentRule extends DefaultRule {
        final RssRules parent;
        MrssContentRule(RssRules r, Type type, String path, String... attrs) {
            super(type, path, attrs);
            parent = r;
        }

        /**
         * mediaLink persists on this instance, so the type check pairs with the url stored by the
         * most recent index 0 call.
         */
        private String mediaLink="";
        private String mediaType="";
        @Override
        public final void handleParsedAttribute(int index, String value, Object state) {
            FeedCallback cb = (FeedCallback) state;
            switch (index) {
                // media href
                case 0:
                    mediaLink = value;
                    break;
                // media type
                case 1:
                    mediaType = value;
                    if ((mediaType != null) && (mediaType.indexOf("image") != -1)) {
                        // A thumbnail already set, for example from media:thumbnail, is kept
                        // because only an exactly empty thumb is replaced. A null thumb does not
                        // match either.
                        if ("".equals(cb.thumb))
                            cb.setValue("thumb", mediaLink);
                        cb.setValue("media_link", mediaLink);
                        
                    }
                    break;
            }
        }
    }
