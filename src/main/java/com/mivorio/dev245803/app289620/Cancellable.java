/*
 * Something whose work can be cancelled, optionally interrupting it while running.
 */
package com.mivorio.dev245803.app289620;

public interface Cancellable {
    boolean cancel(boolean interruptIfRunning);
}
