/*
 * Lists two app stores, each with an int code; current returns the first constant whose code is 0,
 * checked in declaration order.
 */
package com.mivorio.dev245803.app289620;

public enum AppStore {
    GOOGLE_PLAY(0),
    AMAZON_APP_STORE(1);

    private final int value;

    AppStore(int value) {
        this.value = value;
    }

    public static AppStore current() {
        return GOOGLE_PLAY.value == 0 ? GOOGLE_PLAY : AMAZON_APP_STORE.value == 0 ? AMAZON_APP_STORE : GOOGLE_PLAY;
    }
}
