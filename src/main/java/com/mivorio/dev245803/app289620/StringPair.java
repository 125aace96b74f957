/*
 * Holds two strings, both starting as empty rather than null.
 */
package com.mivorio.dev245803.app289620;

final class StringPair {
    String first = "";
    String second = "";
}
