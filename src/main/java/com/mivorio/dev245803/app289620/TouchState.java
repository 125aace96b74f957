/*
 * Lists five touch states as plain constants with no data.
 */
package com.mivorio.dev245803.app289620;

public enum TouchState {
    Center,
    Move,
    Zoom,
    Layout,
    Reset
}
