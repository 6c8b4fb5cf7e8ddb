/*
 * Handles Firebase instance ID token refresh callbacks by calling getToken on the shared
 * FirebaseInstanceId instance.
 */
package es.valvavex.mylistacloud.gcm;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MLCInstanceIDService extends FirebaseInstanceIdService {
    public MLCInstanceIDService() {
    }

    @Override
    public void onTokenRefresh() {
        FirebaseInstanceId.getInstance().getToken();
    }
}
