/*
 * Receives the result of a deletion: true if the file was deleted.
 */
package com.mivorio.dev245803.app289620;

public interface DeleteCallback {
    void onDeleted(boolean isDeleted);
}
