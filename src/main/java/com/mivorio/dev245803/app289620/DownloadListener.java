package com.mivorio.dev245803.app289620;

/**
 * Links one running transfer to its FileDownloader: DownloadHelper reports progress through it
 * and stops once cancelled is set. cancelled is written from the main thread, hence volatile.
 */
final class DownloadListener {
    private final FileDownloader downloader;
    private final String fromUri;
    volatile boolean cancelled;

    DownloadListener(FileDownloader downloader, String fromUri) {
        this.downloader = downloader;
        this.fromUri = fromUri;
    }

    /** totalBytes is -1 when the server sends no length. */
    final void onProgress(long progressBytes, long totalBytes) {
        downloader.broadcastProgress(fromUri, progressBytes, totalBytes);
    }
}
