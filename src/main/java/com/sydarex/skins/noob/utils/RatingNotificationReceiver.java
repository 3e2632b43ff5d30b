/*
 * Handles the rating notification's actions. When the intent carries the store PendingIntent, it
 * fires it, closes system dialogs and sets PREFS_RATING_PRESSED so Rate stops asking. In either
 * case it removes the notification by RATE_NOTIFICATION_ID.
 */
package com.sydarex.skins.noob.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sydarex.skins.noob.App;

public class RatingNotificationReceiver extends BroadcastReceiver {

    public static final String RATE_PENDING_INTENT_EXTRA = "RATE_PENDING_INTENT_EXTRA";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.hasExtra(RATE_PENDING_INTENT_EXTRA)) {
            try {
                PendingIntent actionPendingIntent = intent.getParcelableExtra(RATE_PENDING_INTENT_EXTRA);
                // A cancelled PendingIntent is ignored, and the flag below is still set.
                actionPendingIntent.send();
            } catch (PendingIntent.CanceledException ignored) {
            }
            // Collapses the notification shade so the opened store page is in view.
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

            App.getSharedPreferences().edit()
                    .putBoolean(Rate.PREFS_RATING_PRESSED, true)
                    .apply();
        }


        // Needed for the cancel action, since auto-cancel only dismisses the notification when its
        // body is tapped.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null)
            manager.cancel(Rate.RATE_NOTIFICATION_ID);
    }
}
