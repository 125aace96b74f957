package com.mivorio.dev245803.app289620;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Receives broadcasts from the audio cache service. */
public class Radio40166AudioCacheServiceReceiver extends BroadcastReceiver {
	Radio40166 activity;

	/**
	 * This receiver ignores every intent. The activity registers only the audio, ringtone and
	 * playlist receivers.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// Cache service broadcasts are not handled.
	}
}
