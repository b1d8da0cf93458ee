package net.syratec;

import android.app.IntentService;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

// Handles the gcm intent, building and issuing a corresponding notification if enabled
public class GcmIntentService extends IntentService {
    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        // The getMessageType() intent parameter must be the intent you received
        // in your BroadcastReceiver.
        String messageType = gcm.getMessageType(intent);

        // Preferences are reloaded on every message so that changes to the notify, sound and
        // vibrate settings apply without restarting the app.
        SocsActivity.loadPrefs(this);

        // Nothing is shown when notifications are switched off, the type is unknown, or the extras
        // are empty. Unrecognised message types fall through the switch silently.
        if (messageType != null && SocsActivity.notifyToggle && !extras.isEmpty()) {
             switch(messageType) {
                 case GoogleCloudMessaging.MESSAGE_TYPE_DELETED:
                     sendNotification(0, "Deleted messages on server: " + extras.toString());
                     break;
                 case GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR:
                     sendNotification(0, "Send error: " + extras.toString());
                     break;
                 case GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE:
                     // message_id must be a decimal integer string; when it is absent, 0 is used.
                     // A missing message becomes an empty body.
                     sendNotification(Integer.parseInt(extras.getString("message_id", "0")), extras.getString("message", ""));
                     break;
            }
        }
    }

    // builds and issues a notification with intent data of provided id and message
    private void sendNotification(Integer id, String message) {
        NotificationManager mNotificationManager =
                (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            mNotificationManager.createNotificationChannel(new NotificationChannel("socs_channel",
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));

        // Set up intent and pending intent for the app to be launched upon the interaction
        Intent newIntent = new Intent("listmessage")
                .setComponent(new ComponentName(this.getApplicationContext().getPackageName(), "net.syratec.SocsActivity"))
                .putExtra("message_id", id)
                .putExtra("message", message);
        // The request code is the message id, so different ids get separate pending intents. With
        // flags 0, an existing pending intent for the same id is reused as it is.
        PendingIntent contentIntent = PendingIntent.getActivity(this, id,
                newIntent, 0);

        // Initialize notification object and set its attributes
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this, "socs_channel")
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.ic_stat_socs)
                        .setLargeIcon(BitmapFactory.decodeResource(getResources(),
                                R.mipmap.ic_launcher))
                        .setContentTitle(getString(R.string.app_name))
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                        .setContentText(message);

        // Tapping the notification opens SocsActivity with the "listmessage" action and the id and
        // message extras. Auto-cancel removes the notification on tap.
        mBuilder.setContentIntent(contentIntent);

        // Set sound if valid user selection
        if (!(SocsActivity.notifySound.equals("")))
            mBuilder.setSound(Uri.parse(SocsActivity.notifySound));

        // Set vibrate if users selection
        if (SocsActivity.vibrateToggle)
            mBuilder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);

        // issue notification
        mNotificationManager.notify((int) SystemClock.elapsedRealtime(), mBuilder.build());
    }
}
