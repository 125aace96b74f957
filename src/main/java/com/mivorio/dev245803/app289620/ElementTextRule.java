/*
 * Copies an element's character data into the callback under the node name given at construction,
 * after removing leading whitespace.
 */
package com.mivorio.dev245803.app289620;

import com.thebuzzmedia.sjxp.rule.DefaultRule;

final class ElementTextRule extends DefaultRule {
	final String elementName;
    ElementTextRule(Type type, String path, String[] callIds, final String nodeName) {
		super(type, path, callIds);
		elementName = nodeName;

	}

	@Override
	public final void handleParsedCharacters(String value, Object state) {
			FeedCallback cb = (FeedCallback) state;
			// Only leading whitespace is removed: "\n  Title \n" becomes "Title \n".
			String trimmedValue = value.replaceAll("^\\s+", "");
			cb.setValue(elementName, trimmedValue);
	}
}
