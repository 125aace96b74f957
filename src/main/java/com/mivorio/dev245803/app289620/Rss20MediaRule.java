/*
 * Reads the url and type attributes of media:content in an RSS 2.0 item. The url becomes
 * media_link when the type contains "image". Unlike MrssContentRule, it never touches thumb.
 * Rss20Rules registers it only when media is enabled.
 */
package com.mivorio.dev245803.app289620;

import com.thebuzzmedia.sjxp.rule.DefaultRule;

final class Rss20MediaRule extends DefaultRule {
        final Rss20Rules parent;
        Rss20MediaRule(Rss20Rules r, Type type, String path, String... attrs) {
            super(type, path, attrs);
            parent = r;
        }
        /**
         * mediaLink persists between calls, so the type check uses the url from the most recent
         * index 0 call.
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
                    // For example, type "image/jpeg" passes the stored url on, while "video/mp4"
                    // leaves media_link unset.
                    if ((mediaType != null) && (mediaType.indexOf("image")!=-1))  {
                        cb.setValue("media_link", mediaLink);

                    }
                    break;
            }
        }
    }
