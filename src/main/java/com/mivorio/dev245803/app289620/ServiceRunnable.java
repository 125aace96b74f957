package com.mivorio.dev245803.app289620;

/**
 * Hands a Handler-posted callback to the service's delayed task.
 */
final class ServiceRunnable implements Runnable {
    final AudioService service;

    ServiceRunnable(AudioService service) { this.service = service; }

    @Override public final void run() { service.onDelayedTask(); }
}
