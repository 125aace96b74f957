/*
 * Turns an Atom link element, as built by ChannelRules, into callback values from its rel, type
 * and href attributes, which arrive as indexes 0, 1 and 2. Rel and type are stored, and the href
 * call applies two independent checks. An HTML or untyped link with rel alternate, self or null
 * sets link. An image link with rel enclosure sets both media_link and thumb.
 */
package com.mivorio.dev245803.app289620;

import com.thebuzzmedia.sjxp.rule.DefaultRule;

final class AtomLinkRule extends DefaultRule {
        final ChannelRules parent;
        AtomLinkRule(ChannelRules r, Type type, String path, String... attrs) {
            super(type, path, attrs);
            parent = r;
        }

        /**
         * Stored values persist on this instance between elements, so the href check reads the rel
         * and type last seen.
         */
        private String linkHref="";
        private String linkRel="";
        private String linkType="";
        @Override
        public final void handleParsedAttribute(int index, String value, Object state) {
            FeedCallback cb = (FeedCallback) state;
            switch (index) {
                case 0:
                    linkRel = value;
                    break;
                case 1:
                    linkType = value;
                    break;
                case 2:
                    linkHref=value;
                    // For example, type "text/html" with rel "self" sets link, while type
                    // "application/atom+xml" sets nothing here.
                    if ((linkType == null) || linkType.equals("text/html")) {
                        if (linkRel == null || linkRel.equals("alternate") || (linkRel.equals("self"))) {
                                cb.setValue("link", value);
                            }
                    }

                    if ((linkType != null) && (linkType.indexOf("image")!=-1) && (linkRel!=null) && (linkRel.equals("enclosure"))) {
                        cb.setValue("media_link", value);
                         cb.setValue("thumb", value);
                    }

                    break;
            }
        }
    }
