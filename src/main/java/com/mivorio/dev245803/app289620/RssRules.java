/*
 * Base for feed layouts that build parser rules for media elements under an item path chosen by
 * each subclass. addMediaRules adds thumbnail, enclosure, Atom link and image rules, plus optional
 * media:content and group thumbnail rules. addGroupRules adds rules for elements inside
 * media:group. All paths derive from getItemPath, and group paths derive from getGroupPath.
 * addExtraRules does nothing here.
 */
package com.mivorio.dev245803.app289620;

import com.thebuzzmedia.sjxp.rule.IRule.Type;

import java.util.ArrayList;
import java.util.Map;

abstract class RssRules {
	public abstract Map getRulePaths();

    public void addExtraRules(ArrayList rules) {

    }

    /*
        addMediaRules
        Generates the rules for MediaRSS sources
     */
    public void addMediaRules(ArrayList ruleArray, boolean addGroupThumb, boolean addMediaContent) {
       // Each rule is built with this object as parent and with the attribute names whose order
       // fixes the indexes that the rule's handler sees.
       ruleArray.add(new MrssThumbnailRule(this, Type.ATTRIBUTE,
                getItemPath() + "/[http://search.yahoo.com/mrss/]thumbnail", "url"));
        // Adds a rule for the "incorrect" definition of <media:thumbnail>
       ruleArray.add(new MrssThumbnailAltRule(this, Type.ATTRIBUTE,
                getItemPath() + "/[http://search.yahoo.com/mrss]thumbnail", "url"));
       ruleArray.add(new MrssContentThumbRule(this, Type.ATTRIBUTE,
                getItemPath() + "/[http://search.yahoo.com/mrss/]content/[http://search.yahoo.com/mrss/]thumbnail", "url"));
        // EnclosureRule receives type, url and length, but its handler only acts on indexes 0 and
        // 1.
        ruleArray.add(new EnclosureRule(this, Type.ATTRIBUTE,
                getItemPath() + "/enclosure", "type", "url","length"));

        // MrssContentRule is added only on request because it can set both thumb and media_link.
        if (addMediaContent) {
            ruleArray.add(new MrssContentRule(this, Type.ATTRIBUTE,
                    getItemPath() + "/[http://search.yahoo.com/mrss/]content", "url", "type"));
        }
        // The attribute order type, rel, href matches the indexes that AtomLinkHrefRule switches
        // on.
        ruleArray.add(new AtomLinkHrefRule(this, Type.ATTRIBUTE,
                getItemPath() + "/[http://www.w3.org/2005/Atom]link", "type", "rel", "href"));
		// Both the image url child and the image element itself feed thumb, so either layout of an
		// item image can supply it.
		FeedHandlerSet.addRule(ruleArray, "thumb", getItemPath()+"/image/url");
		FeedHandlerSet.addRule(ruleArray, "thumb", getItemPath()+"/image");

        // The thumbnail path here is the same group thumbnail path that addGroupRules uses for
        // GroupThumbnailUrlRule.
        if (addGroupThumb) {
			ruleArray.add(new GroupThumbnailRule(this, Type.ATTRIBUTE, getGroupPath() + "/[http://search.yahoo.com/mrss/]thumbnail", "url"));
	    }
    }

    public abstract String getItemPath();
    
    /**
     * Besides the thumbnail and format-checked content rules, the group's uploaded and description
     * elements are mapped onto updated and description.
     */
    public void addGroupRules(ArrayList ruleArray) {
		ruleArray.add(new GroupThumbnailUrlRule(this, Type.ATTRIBUTE,
                getGroupPath() + "/[http://search.yahoo.com/mrss/]thumbnail", "url"));

		ruleArray.add(new GroupContentRule(this, Type.ATTRIBUTE,
                getGroupPath() + "/[http://search.yahoo.com/mrss/]content", "url", "[http://gdata.youtube.com/schemas/2007]format"));
		
		FeedHandlerSet.addRule(ruleArray, "updated",
                getGroupPath() + "/[http://gdata.youtube.com/schemas/2007]uploaded");
		FeedHandlerSet.addRule(ruleArray, "description",
                getGroupPath() + "/[http://search.yahoo.com/mrss/]description");		
    }
    
    public String getGroupPath() {
    	return getItemPath() + "/[http://search.yahoo.com/mrss/]group";
    }
}
