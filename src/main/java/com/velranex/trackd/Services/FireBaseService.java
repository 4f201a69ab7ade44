/*
 * Receives Firebase Cloud Messaging messages; for each one it runs the base handler and then
 * builds a fresh Global bound to this service.
 */
package com.velranex.trackd.Services;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.velranex.trackd.Support.Global;

public class FireBaseService extends FirebaseMessagingService {
    Global global;
	public FireBaseService() {
	}

	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		super.onMessageReceived(remoteMessage);
        global=new Global(this);

    }

}
