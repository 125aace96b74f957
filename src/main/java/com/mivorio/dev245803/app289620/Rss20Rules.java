/*
 * Supplies the RSS 2.0 layout to the feed parser. getRulePaths maps callback keys to element paths
 * and marks the item element under "ITEM". addExtraRules adds a channel image rule and, when media
 * is enabled, a media:content rule. getItemPath gives the base that RssRules uses to build its
 * media and group paths.
 */
package com.mivorio.dev245803.app289620;

import com.thebuzzmedia.sjxp.rule.IRule.Type;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public final class Rss20Rules extends RssRules {
	/**
	 * Set only by the constructor and read in addExtraRules to decide whether Rss20MediaRule is
	 * registered.
	 */
	private boolean mediaEnabled = false;
	/**
	 * media decides whether media:content is read for media links.
	 */
	public Rss20Rules(boolean media) {
		mediaEnabled=media;
	}
	@Override
	public final Map getRulePaths() {
		// Keys are the callback field names and values are element paths. A name in brackets, as
		// in the encoded entry, is the namespace URI that the element must belong to.
		final Map tmpMap = new HashMap();
        tmpMap.put("title", "/rss/channel/item/title");
        tmpMap.put("link", "/rss/channel/item/link");
        tmpMap.put("description", "/rss/channel/item/description");
        tmpMap.put("pubdate", "/rss/channel/item/pubDate");
        tmpMap.put("encoded", "/rss/channel/item/[http://purl.org/rss/1.0/modules/content/]encoded");
		tmpMap.put("ITEM", "/rss/channel/item");
        return tmpMap;
	}

    @Override
    public final void addExtraRules(ArrayList rules) {
        FeedHandlerSet.addRule(rules, "channel_image", "/rss/channel/image/url");

        // With media disabled, media:content is not read by this class. addMediaRules can still
        // add MrssContentRule when asked.
        if (mediaEnabled) {
            rules.add(new Rss20MediaRule(this, Type.ATTRIBUTE, "/rss/channel/item/[http://search.yahoo.com/mrss/]content", "url", "type"));
        }
    }

    @Override
	public final String getItemPath() {
		return "/rss/channel/item";
	}
}
