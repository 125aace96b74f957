/*
 * Turns the type, rel and href attributes of an Atom link inside a feed item into callback values.
 * Each attribute arrives as a separate call carrying its index. Type and rel are only stored, and
 * the href call decides using what was stored. An image link whose rel is enclosure becomes both
 * media_link and thumb. An HTML or untyped link whose rel is alternate, self or absent becomes the
 * item link.
 */
package com.mivorio.dev245803.app289620;

import com.thebuzzmedia.sjxp.rule.DefaultRule;

final class AtomLinkHrefRule extends DefaultRule {
        final RssRules parent;
        AtomLinkHrefRule(RssRules r, Type type, String path, String... attrs) {
            super(type, path, attrs);
            parent = r;
        }

        /**
         * These fields keep their values between calls and between elements, so the href decision
         * uses whatever type and rel were last stored on this rule instance.
         */
        private String linkType="";
        private String linkRel="";
        private String linkHref="";
        @Override
        public final void handleParsedAttribute(int index, String value, Object state) {
            FeedCallback cb = (FeedCallback) state;
            switch (index) {
                // Link Type
                case 0:
                    linkType = value;
                    break;
                // Link Rel
                case 1:
                    linkRel = value;
                    break;
                // Link Href
                case 2:
                    linkHref=value;
                    // For example, type "image/png" with rel "enclosure" matches because the type
                    // contains "image". Rel "Enclosure" would not match, because equals is
                    // case-sensitive.
                    if ((linkType != null) && (linkType.indexOf("image")!=-1) && (linkRel!=null) && (linkRel.equals("enclosure"))) {
                        cb.setValue("media_link", linkHref);
                        cb.setValue("thumb", linkHref);
                    }

                    // A null type counts as HTML here, so a link carrying only rel and href can
                    // still become the item link.
                    if ((linkType == null) || linkType.equals("text/html")) {
                        if (linkRel == null || linkRel.equals("alternate") || (linkRel.equals("self"))) {
                            cb.setValue("link", value);
                        }
                    }
                    break;
            }
        }
    }
