/*
 * Stand-in for the outside XML rule library SJXP, com.thebuzzmedia.sjxp (no registry serves it), written from its
 * callers in this app. Base class of every rule: keeps kind, path and attribute names; the
 * callbacks do nothing until a rule overrides the one for its kind.
 */
package com.thebuzzmedia.sjxp.rule;

public class DefaultRule implements IRule {
    private final Type type;
    private final String path;
    private final String[] attributeNames;

    public DefaultRule(Type type, String path, String... attrs) {
        this.type = type;
        this.path = path;
        this.attributeNames = attrs == null ? new String[0] : attrs.clone();
    }

    public Type getType() {
        return type;
    }

    public String getLocationPath() {
        return path;
    }

    public String[] getAttributeNames() {
        return attributeNames.clone();
    }

    public void handleParsedAttribute(int index, String value, Object state) {
    }

    public void handleTag(boolean start, Object state) {
    }

    public void handleParsedCharacters(String text, Object state) {
    }
}
