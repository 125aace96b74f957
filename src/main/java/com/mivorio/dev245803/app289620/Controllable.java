package com.mivorio.dev245803.app289620;

/**
 * Something that can be reset and asked whether it is ready.
 */
public interface Controllable {
    void reset();

    boolean isReady();
}
