/*
 * Recognises the ringtone service's RINGTONE_SET and ERROR broadcasts, but both branches are
 * empty, so neither changes the activity.
 */
package com.mivorio.dev245803.app289620;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Broadcast receiver for information about setting a ringtone. */
public class Radio40165SetRingtoneReceiver extends BroadcastReceiver {
	final Radio40165 activity;

	public Radio40165SetRingtoneReceiver(Radio40165 activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		final String action = intent.getAction();
		// Any other action also falls through with no effect.
		if ("com.mivorio.dev245803.app289620.SetRingtoneService.RINGTONE_SET".equals(action)) {
		} else if ("com.mivorio.dev245803.app289620.SetRingtoneService.ERROR".equals(action)) {
		}
	}
}
