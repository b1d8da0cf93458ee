package net.syratec;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

// Receives gcm broadcasts and hands them to GcmIntentService
public class GcmBroadcastReceiver extends BroadcastReceiver {
    /**
     * Only ordered broadcasts are handled, because setResultCode is only meaningful for them;
     * other deliveries return without starting the service.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        // if broadcast was not sent as an ordered broadcast, do not handle and return
        if (!isOrderedBroadcast()) {
            return;
        }

        // Handle message within the GcmIntentService.
        ComponentName comp = new ComponentName(context.getPackageName(),
                GcmIntentService.class.getName());
        // Start the service.
        context.startService(intent.setComponent(comp));

        // Report the message as handled
        setResultCode(Activity.RESULT_OK);
    }
}
