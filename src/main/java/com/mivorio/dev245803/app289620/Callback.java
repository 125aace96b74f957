package com.mivorio.dev245803.app289620;

/**
 * Receives a result string together with a context string on completion.
 */
public interface Callback {
    void onComplete(String result, String context);
}
