package com.mivorio.dev245803.app289620;

import com.thebuzzmedia.sjxp.rule.IRule;
import com.thebuzzmedia.sjxp.rule.IRule.Type;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

/**
 * Turns a feed format's rules into parser rules: a text rule per path, an ItemSaver on the item
 * path, then the format's extra, media and media:group rules.
 */
final class FeedHandlerSet {
    /**
     * Adds a rule that copies the text of the element at path into the callback under key.
     */
    static void addRule(ArrayList rules, String key, String path) {
        rules.add(new ElementTextRule(Type.CHARACTER, path, null, key));
    }

    /**
     * addMediaContent is off for Flickr, whose Rss20Rules(true) reads media:content itself.
     */
    void addHandler(ArrayList<IRule> rules, RssRules handler, boolean media, boolean youTube,
                    boolean addMediaContent) {
        Map paths = handler.getRulePaths();
        for (Iterator it = paths.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry entry = (Map.Entry) it.next();
            if (!"ITEM".equals(entry.getKey())) {
                addRule(rules, (String) entry.getKey(), (String) entry.getValue());
            }
        }
        rules.add(new ItemSaver(this, Type.TAG, (String) paths.get("ITEM")));
        handler.addExtraRules(rules);
        if (media) {
            handler.addMediaRules(rules, addMediaContent, addMediaContent);
        }
        if (youTube) {
            handler.addGroupRules(rules);
        }
    }
}
