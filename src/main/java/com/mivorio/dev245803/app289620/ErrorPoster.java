package com.mivorio.dev245803.app289620;

import android.widget.Toast;

/**
 * Shows a feed error as a long toast; posted to the main thread by RssService.
 */
final class ErrorPoster implements Runnable {
    private final RssService service;
    private final String message;

    ErrorPoster(RssService service, String message) {
        this.service = service;
        this.message = message;
    }

    public void run() {
        if (message != null) {
            Toast.makeText(service.getApplicationContext(), message, Toast.LENGTH_LONG).show();
        }
    }
}
