/*
 * Stand-in for the outside XML rule library com.a.a (no registry serves it), written from its
 * callers in this app. The kind of a rule: TAG gets start and end of its element, ATTRIBUTE gets
 * the listed attributes of its element, CHARACTER gets the element's own text.
 */
package com.a.a.a;

public enum c {
    TAG, ATTRIBUTE, CHARACTER
}
