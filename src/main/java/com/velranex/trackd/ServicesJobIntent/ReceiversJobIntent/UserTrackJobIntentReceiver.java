package com.velranex.trackd.ServicesJobIntent.ReceiversJobIntent;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class UserTrackJobIntentReceiver extends BroadcastReceiver {
	public UserTrackJobIntentReceiver() {
	}


	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
