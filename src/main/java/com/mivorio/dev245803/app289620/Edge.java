/*
 * Names a side, left or right, or no side at all.
 */
package com.mivorio.dev245803.app289620;

enum Edge {
    NONE,
    LEFT,
    RIGHT
}
