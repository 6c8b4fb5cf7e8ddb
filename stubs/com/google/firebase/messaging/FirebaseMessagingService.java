// Plain push-messaging stand-in (part of stubs/): there is no push server, so no message arrives
// by itself; the app's service subclass overrides the callbacks.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	public void onMessageReceived(final RemoteMessage message) {
	}

	public void onMessageSent(final String msgId) {
	}

	public void onSendError(final String msgId, final Exception exception) {
	}
}
