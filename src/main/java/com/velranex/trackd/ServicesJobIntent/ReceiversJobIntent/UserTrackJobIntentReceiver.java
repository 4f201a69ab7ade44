/*
 * Broadcast receiver that forwards each received intent, unchanged and with its context, to
 * UserTrackServiceJobIntent.enqueueWork, so the work runs in that service rather than inside
 * onReceive.
 */
package com.velranex.trackd.ServicesJobIntent.ReceiversJobIntent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velranex.trackd.ServicesJobIntent.UserTrackServiceJobIntent;

public class UserTrackJobIntentReceiver extends BroadcastReceiver {
	public UserTrackJobIntentReceiver() {
	}


	@Override
	public void onReceive(Context context, Intent intent) {
		UserTrackServiceJobIntent.enqueueWork(context, intent);
	}

}
