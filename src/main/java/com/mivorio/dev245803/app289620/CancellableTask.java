/*
 * Subtype of Cancellable that adds no methods of its own.
 */
package com.mivorio.dev245803.app289620;

public interface CancellableTask extends Cancellable {}
