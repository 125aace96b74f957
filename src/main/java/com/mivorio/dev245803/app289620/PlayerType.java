package com.mivorio.dev245803.app289620;

/**
 * The player a screen prefers.
 */
enum PlayerType {
    STREAM
}
