/*
 * Reads the url and format attributes of media:content inside a media group. The url is stored on
 * the index 0 call. When the format arrives, the url becomes media_link only if the format equals
 * "5".
 */
package com.mivorio.dev245803.app289620;

import com.thebuzzmedia.sjxp.rule.DefaultRule;

final class GroupContentRule extends DefaultRule {
        final RssRules parent;
        GroupContentRule(RssRules r, Type type, String path, String... attrs) {
            super(type, path, attrs);
            parent = r;
        }

        /**
         * mediaLink persists between calls, so the format check pairs with the url stored most
         * recently on this instance.
         */
        private String mediaLink="";
        private String mediaType="";
        @Override
        public final void handleParsedAttribute(int index, String value, Object state) {
            FeedCallback cb = (FeedCallback) state;
            switch (index) {
                case 0:
                    mediaLink = value;
                    break;
                case 1:
                    mediaType = value;
                    // The comparison is an exact string match, so a format of " 5" or any other
                    // value leaves media_link unset.
                    if (mediaType!= null) {
                        if (mediaType.equals("5")) {
                            cb.setValue("media_link", mediaLink);

                        }
                    }
                    break;
            }
        }
    }
