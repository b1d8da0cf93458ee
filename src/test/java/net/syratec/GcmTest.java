/*
 * Tests the push path under Robolectric: an ordered GCM RECEIVE broadcast must start
 * GcmIntentService with the message extras, the service must post one notification shaped by the
 * stored settings and message type, and the notification's tap intent must open SocsActivity with
 * the message in a dialog. push builds the broadcast, and handle runs the service's handler on the
 * test thread and returns every notification posted so far, which is why the tests cancel between
 * calls.
 */
package net.syratec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class GcmTest {
    Application app = RuntimeEnvironment.getApplication();
    NotificationManager notifications = app.getSystemService(NotificationManager.class);

    Intent push(String type) {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName())
                .putExtra("message_id", "7")
                .putExtra("message", "Snow day");
        // A null type leaves message_type out, which the GoogleCloudMessaging stub reads as an
        // ordinary message.
        return type == null ? push : push.putExtra("message_type", type);
    }

    List<Notification> handle(Intent intent) {
        Robolectric.buildIntentService(GcmIntentService.class).create().get().onHandleIntent(intent);
        return shadowOf(notifications).getAllNotifications();
    }

    @Test
    public void orderedBroadcastStartsService() {
        // An array lets the anonymous receiver write the result; it starts at the initial code 0
        // passed below, so RESULT_OK shows that the app's receiver set it.
        int[] result = {0};
        app.sendOrderedBroadcast(push(null), null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result[0] = getResultCode();
            }
        }, null, 0, null, null);
        // Runs the queued broadcast delivery before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Activity.RESULT_OK, result[0]);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        assertEquals("Snow day", started.getStringExtra("message"));
        assertEquals("7", started.getStringExtra("message_id"));

        // The same push sent unordered must start no service.
        app.sendBroadcast(push(null));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void messageBecomesNotificationThatOpensIt() {
        List<Notification> posted = handle(push(null));
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals("socs_channel", notification.getChannelId());
        assertEquals(app.getString(R.string.app_name), notifications.getNotificationChannel("socs_channel").getName());
        assertEquals(app.getString(R.string.app_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Snow day", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.ic_stat_socs, notification.getSmallIcon().getResId());
        assertEquals(Uri.parse("content://settings/system/notification_sound"), notification.sound);
        // Masks out only the vibrate bit, since defaults may hold other flags.
        assertEquals(Notification.DEFAULT_VIBRATE, notification.defaults & Notification.DEFAULT_VIBRATE);

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("listmessage", tap.getAction());
        // setup drives onCreate, which sees the tap intent's listmessage action and opens the
        // dialog.
        Robolectric.buildActivity(SocsActivity.class, tap).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Snow day", shadowOf(dialog).getMessage());
        assertEquals(app.getString(R.string.app_name), shadowOf(dialog).getTitle());
    }

    @Test
    public void settingsAndTypeShapeTheNotification() {
        assertTrue(handle(push("deleted_messages")).get(0).extras
                .getCharSequence(Notification.EXTRA_TEXT).toString().startsWith("Deleted messages on server: "));
        notifications.cancelAll();

        // commit writes synchronously, so the next handle sees it; an empty sound gives no sound,
        // and the off toggle clears the vibrate bit.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("notifySound", "").putBoolean("vibrateToggle", false).commit();
        Notification quiet = handle(push(null)).get(0);
        assertNull(quiet.sound);
        assertEquals(0, quiet.defaults & Notification.DEFAULT_VIBRATE);
        notifications.cancelAll();

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("notifyToggle", false).commit();
        // With notifications off nothing is posted, and earlier ones were cancelled, so the list
        // is empty.
        assertEquals(0, handle(push(null)).size());
    }
}
