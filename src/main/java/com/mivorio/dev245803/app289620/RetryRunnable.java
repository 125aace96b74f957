package com.mivorio.dev245803.app289620;

/**
 * Retries the service's track once its stream server is found on the air.
 */
final class RetryRunnable implements Runnable {
    final AudioService service;

    RetryRunnable(AudioService service) { this.service = service; }

    @Override public final void run() { service.retryTrack(); }
}
