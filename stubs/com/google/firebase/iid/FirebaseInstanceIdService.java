// Plain push-messaging stand-in (part of stubs/): the service told of a new push token; the
// stand-in's token never changes, so onTokenRefresh is never called by it.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

	@Override
	public IBinder onBind(final Intent intent) {
		return null;
	}

	public void onTokenRefresh() {
	}
}
