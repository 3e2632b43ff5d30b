/*
 * Decides when to ask the user to rate the app and posts a notification whose actions lead to the
 * Play Store listing. askForRatingIfNeeded is the entry point: it checks a stored "rating pressed"
 * flag and two stored timestamps, records the ask time, then posts the notification. Its tap and
 * "yes" action reach RatingNotificationReceiver carrying the store PendingIntent, while the cancel
 * action reaches it without one. The receiver sets PREFS_RATING_PRESSED, which stops further asks.
 * All times are whole seconds from timeNow, stored as ints in App's shared preferences.
 */
package com.sydarex.skins.noob.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.sydarex.skins.noob.App;
import com.sydarex.skins.noob.R;

import java.util.concurrent.TimeUnit;

public class Rate {
    public static final String PREFS_DATE_WHEN_TO_ASK_SECONDS = "DATE_WHEN_TO_ASK";
    /**
     * Two days, 172800 seconds; public and not read within this class.
     */
    public static final int INTERVAL_BEFORE_ASK_SECONDS = (int) TimeUnit.DAYS.toSeconds(2);
    /**
     * Three days, 259200 seconds: the least gap between two notifications, counted from
     * DATE_WHEN_ASKED.
     */
    private static final int MIN_INTERVAL_BETWEEN_ATTEMPTS = (int) TimeUnit.DAYS.toSeconds(3);

    public static final int RATE_NOTIFICATION_ID = 12345;

    /**
     * Separate request codes keep the three PendingIntents from matching and replacing each other,
     * since the approve and cancel intents target the same receiver class.
     */
    private static final int RATE_PENDING_INTENT_ID = 123450;
    private static final int APPROVE_PENDING_INTENT_ID = 123451;
    private static final int CANCEL_PENDING_INTENT_ID = 123452;

    public static final String PREFS_RATING_PRESSED = "PREFS_RATING_PRESSED";
    private static final String PREFS_DATE_WHEN_ASKED = "DATE_WHEN_ASKED";

    private static final String NOTIFICATION_CHANNEL_ID = "NOTIFICATION_CHANNEL_ID";


    private static void askForRating(Context context) {
        // On API 26 and up a notification is only shown on an existing channel, so the channel is
        // created first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) initAlertChannel(context);

        PendingIntent ratePendingIntent = PendingIntent.getActivity(context, RATE_PENDING_INTENT_ID,
                getGooglePlayIntent("https://play.google.com/store/apps/details?id=" + context.getPackageName()),
                PendingIntent.FLAG_CANCEL_CURRENT);


        Intent approveIntent = new Intent(context, RatingNotificationReceiver.class);
        // The receiver tells "yes" from cancel by whether this extra is present.
        approveIntent.putExtra(RatingNotificationReceiver.RATE_PENDING_INTENT_EXTRA, ratePendingIntent);
        PendingIntent approvePendingIntent = PendingIntent.getBroadcast(context, APPROVE_PENDING_INTENT_ID,
                approveIntent, PendingIntent.FLAG_CANCEL_CURRENT);


        Intent cancelIntent = new Intent(context, RatingNotificationReceiver.class);
        PendingIntent cancelPendingIntent = PendingIntent.getBroadcast(context, CANCEL_PENDING_INTENT_ID,
                cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_age_24dp)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setContentTitle(format(context.getString(R.string.rate_app_title), context.getString(R.string.app_name)))
                .setContentText(context.getString(R.string.rate_app_body))
                .setContentIntent(approvePendingIntent)
                .addAction(R.drawable.ic_rate_24dp, context.getString(R.string.rate_app_yes), approvePendingIntent)
                .addAction(R.drawable.empty, context.getString(R.string.cancel), cancelPendingIntent)
                .setAutoCancel(true)
                .setColor(context.getResources().getColor(R.color.colorPrimary));

        // On API 26 and up the sound comes from the channel, so the builder sets it only on older
        // versions.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager != null)
            mNotificationManager.notify(RATE_NOTIFICATION_ID, mBuilder.build());
    }


    private static boolean isMayAskForRating() {
        // The MAX_VALUE default means no ask happens until DATE_WHEN_TO_ASK has been stored with a
        // time that is not in the future.
        if (App.getSharedPreferences().getInt(Rate.PREFS_DATE_WHEN_TO_ASK_SECONDS, Integer.MAX_VALUE) > timeNow())
            return false;
        // The MIN_VALUE default plus 259200 stays far below any current time without overflowing,
        // so a first ask is not blocked here. After an ask at time t, the next is allowed once now
        // reaches t + 259200.
        if (App.getSharedPreferences().getInt(PREFS_DATE_WHEN_ASKED, Integer.MIN_VALUE) + MIN_INTERVAL_BETWEEN_ATTEMPTS > timeNow())
            return false;

        // Storing MIN_VALUE makes the first check pass on every later call, so only the three-day
        // gap limits further asks.
        App.getSharedPreferences().edit().putInt(PREFS_DATE_WHEN_TO_ASK_SECONDS, Integer.MIN_VALUE).apply();

        return true;
    }


    private static boolean ratingIsNeeded() {
        return !App.getSharedPreferences().getBoolean(PREFS_RATING_PRESSED, false);
    }

    // api

    public static void askForRatingIfNeeded(Activity activity) {
        // isMayAskForRating writes to preferences, so it comes last and runs only when there is an
        // activity and rating is still needed.
        if (activity != null && ratingIsNeeded() && isMayAskForRating()) {
            // The ask time is stored before posting, so the three-day gap starts from this moment.
            App.getSharedPreferences().edit().putInt(PREFS_DATE_WHEN_ASKED, timeNow()).apply();
            askForRating(activity);
        }
    }


    /// aux

    private static Intent getGooglePlayIntent(String url) {
        Intent goToGoogleIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // Opens the store in its own task, kept off the back stack.
        goToGoogleIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        return goToGoogleIntent;
    }

    @TargetApi(Build.VERSION_CODES.O)
    private static void initAlertChannel(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            if (null == notificationManager.getNotificationChannel(NOTIFICATION_CHANNEL_ID)) {
                NotificationChannel mChannel = new NotificationChannel(
                        NOTIFICATION_CHANNEL_ID, "Default", NotificationManager.IMPORTANCE_HIGH);
                mChannel.enableLights(true);
                mChannel.enableVibration(true);
                notificationManager.createNotificationChannel(mChannel);
            }
        }
    }

    /// format String

    private static final String KEY = "{0}";

    /**
     * Replaces each "{0}" in template with String.valueOf(arg); "Rate {0}" with "App" gives "Rate
     * App". A single backslash before "{0}" is removed and the placeholder is left as literal
     * text. When the two characters before it are both backslashes, one is removed and the
     * placeholder is still replaced.
     */
    private static String format(String template, Object arg) {
        int placeholderStart = template.indexOf(KEY);
        if (placeholderStart < 0) {
            // There is no placeholder in the template so it is returned unchanged.
            return template;
        }
        StringBuilder builder = new StringBuilder(template);
        String value = String.valueOf(arg);
        int pos = placeholderStart;
        // A placeholder at index 0 is handled here because the loop reads the character before
        // pos.
        if (pos == 0) {
            builder.replace(pos, pos + KEY.length(), value);
            pos = builder.indexOf(KEY, pos + value.length());
        }
        /* Repeat placeholder replacement possible. */
        int skip = 0;
        for (; pos > 0; pos = builder.indexOf(KEY, pos + skip)) {
            if (builder.charAt(pos - 1) == '\\') {
                boolean hasTripleBackSlash = false;
                if (pos > 1) {
                    hasTripleBackSlash = builder.charAt(pos - 2) == '\\';
                }
                // This placeholder is escaped, so unescape it.
                builder.deleteCharAt(pos - 1);
                pos--;
                if (hasTripleBackSlash) {
                    builder.replace(pos, pos + KEY.length(), value);
                    // Searching resumes after the inserted value, so a value that itself contains
                    // "{0}" is not replaced again.
                    skip = value.length();
                } else {
                    // The unescaped "{0}" stays as literal text, and the search moves past it.
                    pos += KEY.length();
                    skip = 0;
                }
            } else {
                builder.replace(pos, pos + KEY.length(), value);
                skip = value.length();
            }
        }
        return builder.toString();
    }

    public static int timeNow() {
        // Seconds since the epoch, truncated to int to match the int timestamps kept in
        // preferences.
        return (int) (System.currentTimeMillis() / 1000);
    }

}
