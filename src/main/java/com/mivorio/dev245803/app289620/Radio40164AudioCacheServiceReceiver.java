/*
 * Receives broadcasts for the activity in its field but takes no action on any of them.
 */
package com.mivorio.dev245803.app289620;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Radio40164AudioCacheServiceReceiver extends BroadcastReceiver {
    Radio40164 activity;

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
