package com.mivorio.dev245803.app289620;

/**
 * Where AdProvider.show places the ad: DOWN and UP slide it out (down or up) after 20 seconds,
 * NONE leaves it in place.
 */
public enum AdConfig {
    NONE, DOWN, UP
}
