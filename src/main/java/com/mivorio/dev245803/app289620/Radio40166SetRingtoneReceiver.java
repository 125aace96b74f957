package com.mivorio.dev245803.app289620;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the completion notification from the SetRingtoneService.
 * 
 *
 */
public class Radio40166SetRingtoneReceiver extends BroadcastReceiver {
	final Radio40166 activity;

	public Radio40166SetRingtoneReceiver(Radio40166 activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Both results are accepted but ignored. The receiver is registered only between onStart
		// and onStop, so results arriving outside that window are dropped.
		final String action = intent.getAction();
		if ("com.mivorio.dev245803.app289620.SetRingtoneService.RINGTONE_SET".equals(action)) {
			// Nothing to do when the sound has been set.
		} else if ("com.mivorio.dev245803.app289620.SetRingtoneService.ERROR".equals(action)) {
			// Errors are not reported.
		}
	}
}
