/*
 * Receives Firebase Cloud Messaging messages, logs the sender and data payload, and turns the
 * payload's "message" entry into a system notification. Tapping the notification opens
 * ListasBuyActivity, clearing any activities above an existing instance of it. Every notification
 * is posted with id 0, so a new message replaces the one still shown instead of stacking.
 */
package es.valvavex.mylistacloud.gcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import es.valvavex.mylistacloud.R;
import es.valvavex.mylistacloud.ui.ListasBuyActivity;

public class MLCMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MLCMessagingService";
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        Log.d(TAG, "Notification Message Body: " + remoteMessage.getData());

        // If the data map has no "message" key, get returns null and the notification is built
        // with null content text.
        sendNotification(remoteMessage.getData().get("message"));
    }

    private void eliminarNotification(){
        final String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(ns);
        // Cancels every notification this app has posted, not only the one with id 0.
        mNotificationManager.cancelAll();
    }

    private void sendNotification(String messageBody) {
        Intent intent = new Intent(this, ListasBuyActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with FLAG_ONE_SHOT means this PendingIntent can be fired only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_ONE_SHOT);

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                .setContentTitle("GCM Message")
                .setSmallIcon(R.drawable.ic_icon)
                .setContentText(messageBody)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0, notificationBuilder.build());
    }

    @Override
    public void onMessageSent(String s) {
        super.onMessageSent(s);
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
    }

}
