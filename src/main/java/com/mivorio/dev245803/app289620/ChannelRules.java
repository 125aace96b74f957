/*
 * Maps Atom feed elements to the value keys that FeedCallback.setValue accepts. getRulePaths ties
 * entry children to keys, and addExtraRules adds the feed logo, both xml:base attributes and the
 * entry link. Paths write each element as its namespace URI in square brackets followed by the
 * local name.
 */
package com.mivorio.dev245803.app289620;

import com.thebuzzmedia.sjxp.rule.IRule.Type;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Rules for Atom feeds. The entry link comes from AtomLinkRule, not from a text rule.
 */
public final class ChannelRules extends RssRules {
    private static final String ATOM = "[http://www.w3.org/2005/Atom]";
    private static final String FEED = "/" + ATOM + "feed";
    private static final String ENTRY = FEED + "/" + ATOM + "entry";
    private static final String XML_BASE = "[http://www.w3.org/XML/1998/namespace]base";

    @Override
    public final Map getRulePaths() {
        final Map tmpMap = new HashMap();
        tmpMap.put("title", ENTRY + "/" + ATOM + "title");
        tmpMap.put("description", ENTRY + "/" + ATOM + "summary");
        tmpMap.put("content", ENTRY + "/" + ATOM + "content");
        tmpMap.put("pubdate", ENTRY + "/" + ATOM + "published");
        tmpMap.put("updated", ENTRY + "/" + ATOM + "updated");
        // ITEM maps to the entry element itself rather than to a child field.
        tmpMap.put("ITEM", ENTRY);
        return tmpMap;
    }

    @Override
    public final void addExtraRules(ArrayList rules) {
        FeedHandlerSet.addRule(rules, "channel_image", FEED + "/" + ATOM + "logo");
        // FeedCallback resolves links against the entry's xml:base first and falls back to this
        // feed-level one.
        rules.add(new FeedXmlBaseRule(this, Type.ATTRIBUTE, FEED, XML_BASE));
        rules.add(new XmlBaseRule(this, Type.ATTRIBUTE, ENTRY, XML_BASE));
        // Attribute order rel, type, href gives AtomLinkRule its indices.
        rules.add(new AtomLinkRule(this, Type.ATTRIBUTE, ENTRY + "/" + ATOM + "link", "rel", "type", "href"));
    }

    @Override
    public final String getItemPath() {
        return ENTRY;
    }
}
