/*
 * Downloads one URI per queued intent into a file and reports each stage through broadcasts:
 * downloading, progress, downloaded, error and cancelled. onHandleIntent reads the extras and
 * calls downloadFile, which holds a Wi-Fi lock while DownloadHelper fetches the data through a
 * DownloadListener. A cancel intent is handled in onStartCommand, before it is queued, by setting
 * the shared cancelled flag and the listener's own flag; onDestroy sets both flags as well. After
 * downloadFile returns, onHandleIntent checks the flag and sends the cancelled broadcast instead
 * of the downloaded one.
 */
package com.mivorio.dev245803.app289620;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.webkit.URLUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collection;

public class FileDownloader extends IntentService {
	/**
	 * Written on the worker thread and read by onStartCommand on the main thread, hence volatile.
	 */
	private volatile String fromUri;
	private volatile boolean cancelled;
	/**
	 * Kept in a field so cancel paths can flag a transfer that is still running.
	 */
	DownloadListener downloader;

	public FileDownloader() {
		super("FileDownloader");
	}

    /**
     * Returns the target file after a download, or an existing file when overwrite is false.
     * Returns null on null arguments, or on an IOException after broadcasting the error.
     */
    private File downloadFile(
    		String fromUri, 
    		String toPath, 
    		String acceptHeader, 
    		Collection unacceptableMimeTypes,
    		boolean overwrite) 
    {
		if (fromUri == null || toPath == null)
			return null;

		File toFile = new File(toPath);
		// For a directory the filename is guessed from the URI, so a URI ending in /media/song.mp3
		// would be saved as song.mp3 inside it.
		if (toFile.isDirectory()) {
	        String filename = URLUtil.guessFileName(fromUri, null, null);
	        if (filename==null)
	        	throw new IllegalArgumentException("Could not determine filename.");
	        toFile = new File(toFile, filename);
		}

		// An existing file is returned without a DOWNLOADING broadcast.
		if (!overwrite && toFile.exists())
			return toFile;

		WifiManager.WifiLock wifiLock = ((WifiManager)getSystemService(Context.WIFI_SERVICE)).createWifiLock(WifiManager.WIFI_MODE_FULL, "Appbuilder-FileDownloader");
		try {
			if (wifiLock!=null) {
				// Not reference counted, so the single release in finally frees it.
				wifiLock.setReferenceCounted(false);
				try {
					wifiLock.acquire();
				} catch (UnsupportedOperationException e) {
					e.printStackTrace();
				}
			}
			
			Intent i = new Intent();
			i.setAction("com.mivorio.dev245803.app289620.FileDownloader.broadcast.DOWNLOADING");
			i.addCategory(Intent.CATEGORY_DEFAULT);
			i.putExtra("com.mivorio.dev245803.app289620.extra.FROM_URI", fromUri);
			// Receivers get the resolved absolute path, not the raw toPath.
			i.putExtra("com.mivorio.dev245803.app289620.extra.TO_PATH", toFile.getAbsolutePath());
			sendBroadcast(i);

			downloader = new DownloadListener(this, fromUri);
			if (fromUri == null)
				throw new IllegalArgumentException("spec cannot be null");
			HttpURLConnection connection = DownloadHelper.openConnection(fromUri, acceptHeader, null, 30000, 60000);
			if (connection != null) {
				// A listed content type is reported through the catch below, since
				// FileNotFoundException is an IOException.
				if (unacceptableMimeTypes != null && DownloadHelper.hasContentType(connection, unacceptableMimeTypes)) {
					connection.disconnect();
					throw new FileNotFoundException("Unacceptable content-type.");
				}
				DownloadHelper.download(connection, toFile, downloader);
			} else
				throw new IOException("No connection for " + fromUri);
			return toFile;

		} catch (IOException e) {
			// Falls through to return null after the ERROR broadcast.
			e.printStackTrace();
			broadcastError(fromUri, e.getMessage());
			
		} finally {
			// Checked with isHeld because acquire may have failed.
			if (wifiLock!=null && wifiLock.isHeld()) {
				wifiLock.release();
			}
		}
		return null;
	}

	private void broadcastCancelled(String fromUri) {
		Intent i = new Intent();
		i.setAction("com.mivorio.dev245803.app289620.FileDownloader.broadcast.CANCELLED");
		i.putExtra("com.mivorio.dev245803.app289620.extra.FROM_URI", fromUri);
		i.addCategory(Intent.CATEGORY_DEFAULT);
		sendBroadcast(i);
	}
	
	private void broadcastError(String fromUri, String errorMessage) {
	    Intent intent = new Intent();
        intent.setAction("com.mivorio.dev245803.app289620.FileDownloader.broadcast.ERROR");
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("com.mivorio.dev245803.app289620.extra.FROM_URI", fromUri);
        intent.putExtra("com.mivorio.dev245803.app289620.extra.ERROR_MESSAGE", errorMessage);
        sendBroadcast(intent);
	}
	
	/**
	 * Package-visible so progress can be reported from outside this class; the URI lets receivers
	 * match bytes so far and the total to a download.
	 */
	final void broadcastProgress(String fromUri, long progressBytes, long contentLength) {
	    Intent intent = new Intent();
	    intent.setAction("com.mivorio.dev245803.app289620.FileDownloader.broadcast.PROGRESS");
	    intent.addCategory(Intent.CATEGORY_DEFAULT);
	    intent.putExtra("com.mivorio.dev245803.app289620.extra.FROM_URI", fromUri);
	    intent.putExtra("com.mivorio.dev245803.app289620.extra.PROGRESS_BYTES", progressBytes);
	    intent.putExtra("com.mivorio.dev245803.app289620.extra.TOTAL_BYTES", contentLength);
	    sendBroadcast(intent);
	}

	@Override
	public void onDestroy() {
		// Setting both flags lets a transfer still in progress see the cancellation.
		cancelled = true;
		if (downloader != null) {
			downloader.cancelled = true;
		}
		super.onDestroy();
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// CANCEL was handled in onStartCommand; it carries no download.
		if ("com.mivorio.dev245803.app289620.FileDownloader.action.CANCEL".equals(intent.getAction()))
			return;
		// Stored in the field so a later cancel can be matched against it.
		fromUri = intent.getStringExtra("com.mivorio.dev245803.app289620.extra.FROM_URI");
		String toPath = intent.getStringExtra("com.mivorio.dev245803.app289620.extra.TO_PATH");
		String acceptHeader = intent.getStringExtra("com.mivorio.dev245803.app289620.extra.ACCEPT_HEADER");
		ArrayList<String> unacceptableMimeTypes = intent.getStringArrayListExtra("com.mivorio.dev245803.app289620.extra.UNACCEPTABLE_MIME_TYPES");
		// Missing OVERWRITE means an existing file is replaced.
		boolean overwrite = intent.getBooleanExtra("com.mivorio.dev245803.app289620.extra.OVERWRITE", true);

		if (fromUri==null || toPath==null) {
			broadcastError(fromUri, "Invalid Parameters");
			return;
		}

		File toFile = downloadFile(fromUri, toPath, acceptHeader, unacceptableMimeTypes, overwrite);
		// Cancellation wins: even if a file came back, CANCELLED is sent instead of DOWNLOADED.
		if (cancelled) {
			broadcastCancelled(fromUri);

		} else if (toFile != null) {

			boolean autoPlay = intent.getBooleanExtra("com.mivorio.dev245803.app289620.extra.AUTOPLAY", false);

			Intent i = new Intent();
			i.setAction("com.mivorio.dev245803.app289620.FileDownloader.broadcast.DOWNLOADED");
			i.addCategory(Intent.CATEGORY_DEFAULT);
			i.putExtra("com.mivorio.dev245803.app289620.extra.FROM_URI", fromUri);
			i.putExtra("com.mivorio.dev245803.app289620.extra.TO_PATH", toFile.getAbsolutePath());
			i.putExtra("com.mivorio.dev245803.app289620.extra.AUTOPLAY", autoPlay);
			sendBroadcast(i);
		}
	}

	@Override
	public int onStartCommand(Intent i, int flags, int startId) {
		if (i!=null) {
		String action = i.getAction();
			if (action!=null && action.equals("com.mivorio.dev245803.app289620.FileDownloader.action.CANCEL")) {
				String f = i.getStringExtra("com.mivorio.dev245803.app289620.extra.FROM_URI");
				// A cancel with no URI stops whatever is running; one with a URI acts only when it
				// equals the current download, and an empty URI matches nothing.
				if (f==null || (f.length() > 0 && f.equals(fromUri))) {
					cancelled = true;
					if (downloader != null) {
						downloader.cancelled = true;
					}
					// Uses the current download's URI, so a cancel without a URI still names the
					// download it stopped.
					broadcastCancelled(fromUri);
					stopSelf();
				}
			}
		}
		// The cancel intent is still queued; onHandleIntent then returns early for it.
		return super.onStartCommand(i, flags, startId);
	}
}
