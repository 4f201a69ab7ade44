/*
 * Broadcast receiver that ignores the incoming intent and passes only the context to
 * Global.StartServiceAccordingly.
 */
package com.velranex.trackd.ServicesJobIntent.ReceiversJobIntent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velranex.trackd.Support.Global;

public class JobIntentServiceReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Global.StartServiceAccordingly(context);
	}

}
