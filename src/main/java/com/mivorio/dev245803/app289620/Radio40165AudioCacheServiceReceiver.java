/*
 * Receives audio cache service broadcasts and ignores all of them, since onReceive has an empty
 * body.
 */
package com.mivorio.dev245803.app289620;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio40165AudioCacheServiceReceiver extends BroadcastReceiver {

	// Broadcast receiver for download service
	Radio40165 activity;

	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
