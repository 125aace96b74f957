/*
 * Stand-in for the outside XML rule library SJXP, com.thebuzzmedia.sjxp (no registry serves it), written from its
 * callers in this app. A rule: its kind, its element path and the attribute names it asks for,
 * and the three callbacks the parser makes.
 */
package com.thebuzzmedia.sjxp.rule;

public interface IRule {
    /**
     * The kind of a rule: TAG gets start and end of its element, ATTRIBUTE gets
     * the listed attributes of its element, CHARACTER gets the element's own text.
     */
    enum Type {
        TAG, ATTRIBUTE, CHARACTER
    }

    Type getType();

    /** "/" plus the element names from the root; a namespaced name is written "[uri]local". */
    String getLocationPath();

    /** Attribute names, "local" or "[uri]local"; only ATTRIBUTE rules use them. */
    String[] getAttributeNames();

    /** ATTRIBUTE: called for every listed name in list order, value null when absent. */
    void handleParsedAttribute(int index, String value, Object state);

    /** TAG: true at the start tag (before the element's ATTRIBUTE rules), false at the end tag. */
    void handleTag(boolean start, Object state);

    /** CHARACTER: one call per run of non-blank text directly inside the element. */
    void handleParsedCharacters(String text, Object state);
}
