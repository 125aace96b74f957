/*
 * Maps feed fields to element paths for RDF-rooted feeds. Each path segment is a bracketed
 * namespace followed by a local name. getRulePaths and addExtraRules both build on getItemPath, so
 * a namespace passed to the constructor moves every item rule and the channel image rule together.
 */
package com.mivorio.dev245803.app289620;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Rules for RDF feeds in the RSS 1.0 namespace, whose items sit beside the channel under rdf:RDF.
 */
public class RdfItemHandler extends RssRules {
    private static final String RDF = "/[http://www.w3.org/1999/02/22-rdf-syntax-ns#]RDF";
    private final String ns;

    public RdfItemHandler() {
        this("[http://purl.org/rss/1.0/]");
    }

    /**
     * ns is the bracketed namespace of the RSS elements.
     */
    RdfItemHandler(String ns) {
        this.ns = ns;
    }

    @Override
    public final Map getRulePaths() {
        final Map tmpMap = new HashMap();
        tmpMap.put("title", getItemPath() + "/" + ns + "title");
        tmpMap.put("link", getItemPath() + "/" + ns + "link");
        tmpMap.put("description", getItemPath() + "/" + ns + "description");
        // Date and encoded content use fixed namespaces, so these two paths stay the same whatever
        // ns the constructor got.
        tmpMap.put("pubdate", getItemPath() + "/[http://purl.org/dc/elements/1.1/]date");
        tmpMap.put("encoded", getItemPath() + "/[http://purl.org/rss/1.0/modules/content/]encoded");
        tmpMap.put("ITEM", getItemPath());
        return tmpMap;
    }

    @Override
    public final void addExtraRules(ArrayList rules) {
        FeedHandlerSet.addRule(rules, "channel_image", RDF + "/" + ns + "image/" + ns + "url");
    }

    @Override
    public final String getItemPath() {
        return RDF + "/" + ns + "item";
    }
}
