/*
 * An empty interface with no members, usable only as a type tag.
 */
package com.mivorio.dev245803.app289620;

public interface Marker {
}
