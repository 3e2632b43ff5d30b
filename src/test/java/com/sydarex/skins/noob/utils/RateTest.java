/*
 * Robolectric tests for Rate. They call its private placeholder formatter through reflection and
 * drive askForRatingIfNeeded by writing dates, as epoch seconds, straight into the shared
 * preferences. The tests then read the posted notification back through the shadow notification
 * manager. They fire its two action intents and check the store intent, the dismissal and whether
 * later prompts stop.
 */
package com.sydarex.skins.noob.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.sydarex.skins.noob.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Method;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RateTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = App.getSharedPreferences();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * The shadow records each notification posted through the manager, so tests can look one up by
     * id.
     */
    private final ShadowNotificationManager notifications = shadowOf(manager);
    /**
     * get() without create() gives a bare activity that is only needed as the context argument.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).get();

    /**
     * format is private and static with a (String, Object) signature, so it is looked up and
     * invoked with a null receiver.
     */
    private static String format(String template, String arg) throws Exception {
        Method format = Rate.class.getDeclaredMethod("format", String.class, Object.class);
        format.setAccessible(true);
        return (String) format.invoke(null, template, arg);
    }

    @Test
    public void formatFillsEachPlaceholderAndKeepsEscapedOnes() throws Exception {
        assertEquals("Do you like Noob?", format("Do you like {0}?", "Noob"));
        assertEquals("no placeholder", format("no placeholder", "X"));
        assertEquals("X and X", format("{0} and {0}", "X"));
        // In Java source "\\{0}" is the text \{0}, which the backslash escapes, so it is kept as
        // literal {0}.
        assertEquals("{0} X", format("\\{0} {0}", "X"));
        assertEquals("x{0}", format("x\\{0}", "A"));
        // The text is a\\{0}. The doubled backslash stands for one backslash and the placeholder
        // after it is still replaced, giving a\X.
        assertEquals("a\\X", format("a\\\\{0}", "X"));
        assertEquals("aXY{0}XY", format("a{0}\\{0}{0}", "XY"));
        // Inserted text is not scanned again, so an argument of "{0}" stays as it is.
        assertEquals("({0})({0})", format("({0})({0})", "{0}"));
    }

    private Notification ask() {
        // Clearing first means that a null result shows this call posted nothing, not that an
        // earlier notification vanished.
        manager.cancelAll();
        Rate.askForRatingIfNeeded(activity);
        return notifications.getNotification(Rate.RATE_NOTIFICATION_ID);
    }

    @Test
    public void asksFromTheFirstDateAndAtMostEveryThreeDays() {
        // With no ask date stored there is no prompt.
        assertNull(ask());
        prefs.edit().putInt(Rate.PREFS_DATE_WHEN_TO_ASK_SECONDS, Rate.timeNow() + 60).apply();
        assertNull(ask());
        prefs.edit().putInt(Rate.PREFS_DATE_WHEN_TO_ASK_SECONDS, Rate.timeNow() - 1).apply();
        assertEquals("Do you like Noob Skins?", ask().extras.getString(Notification.EXTRA_TITLE));
        // Asking again at once stays quiet, because the first prompt recorded DATE_WHEN_ASKED.
        assertNull(ask());
        // 259200 seconds minus 60 is still inside the three-day gap. Exactly 259200 on the next
        // step is enough, so the boundary is inclusive.
        prefs.edit().putInt("DATE_WHEN_ASKED", Rate.timeNow() - (int) TimeUnit.DAYS.toSeconds(3) + 60).apply();
        assertNull(ask());
        prefs.edit().putInt("DATE_WHEN_ASKED", Rate.timeNow() - (int) TimeUnit.DAYS.toSeconds(3)).apply();
        assertTrue(ask() != null);
    }

    @Test
    public void rateOpensTheStoreAndStopsPromptsWhileCancelOnlyDismisses() throws Exception {
        prefs.edit().putInt(Rate.PREFS_DATE_WHEN_TO_ASK_SECONDS, Rate.timeNow() - 1).apply();
        Notification cancelled = ask();
        // Action 1 is the cancel button. Idling the main looper delivers its broadcast before the
        // checks.
        cancelled.actions[1].actionIntent.send();
        shadowOf(app.getMainLooper()).idle();
        assertNull(notifications.getNotification(Rate.RATE_NOTIFICATION_ID));
        assertFalse(prefs.getBoolean(Rate.PREFS_RATING_PRESSED, false));

        // Resetting DATE_WHEN_ASKED to 0 removes the three-day wait, so only the rating state
        // decides the next prompt.
        prefs.edit().putInt("DATE_WHEN_ASKED", 0).apply();
        Notification rated = ask();
        // Action 0 is the rate button. It opens the Play Store page for the package and removes
        // the notification.
        rated.actions[0].actionIntent.send();
        shadowOf(app.getMainLooper()).idle();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("https://play.google.com/store/apps/details?id=com.sydarex.skins.noob", store.getDataString());
        assertNull(notifications.getNotification(Rate.RATE_NOTIFICATION_ID));

        prefs.edit().putInt("DATE_WHEN_ASKED", 0).apply();
        // After rating, even a cleared wait brings no prompt.
        assertNull(ask());
    }

    @Test
    public void silentPushReceiverIsRegisteredAndReceives() {
        Intent push = new Intent("com.sydarex.skins.noob.action.SILENT_PUSH").putExtra(".extra.payload", "{}");
        // The manifest must register a receiver for this action, or the broadcast below would
        // reach nothing.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(push));
        app.sendBroadcast(push);
        shadowOf(app.getMainLooper()).idle();
        // The test passes only if delivering the "{}" payload does not throw and the first
        // matching receiver is SilentPushReceiver.
        assertEquals(SilentPushReceiver.class, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(push).get(0).getClass());
    }
}
