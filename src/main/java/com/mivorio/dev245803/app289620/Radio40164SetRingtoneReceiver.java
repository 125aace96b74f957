/*
 * Receives the set-ringtone service's RINGTONE_SET and ERROR broadcasts for the activity;
 * onReceive compares the action against both but changes no state.
 */
package com.mivorio.dev245803.app289620;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio40164SetRingtoneReceiver extends BroadcastReceiver 
{
	final Radio40164 activity;
	
	public Radio40164SetRingtoneReceiver(Radio40164 radio)
	{
		super();
		
		activity = radio;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		String action = intent.getAction();
		
		if (!"com.mivorio.dev245803.app289620.SetRingtoneService.RINGTONE_SET".equals(action)) {
			"com.mivorio.dev245803.app289620.SetRingtoneService.ERROR".equals(action);
		}
		
		return;
	}
}
