/*
 * Robolectric tests of the launch flow: the age dialog on a first launch, its buttons and checks,
 * the hand-over from SplashActivity to MainActivity when an age is stored, and the back press that
 * cancels it. Preferences are read through App.getSharedPreferences. Time passes only as Looping
 * advances the main looper, so every wait is measured on that clock.
 */
package com.sydarex.skins.noob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.sydarex.skins.noob.fragments.AgeFragment;
import com.sydarex.skins.noob.utils.Rate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    /**
     * Taken when the test object is built. The tests assume that each one starts with no stored
     * age.
     */
    private final SharedPreferences prefs = App.getSharedPreferences();

    private static void assertStarted(SplashActivity splash, Class<?> activity) {
        // Takes the next started intent off the queue, so a second call sees only later starts.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertNotNull("nothing started", next);
        assertEquals(activity.getName(), next.getComponent().getClassName());
    }

    @Test
    public void firstLaunchAsksTheAgeThenGoesOnToTheSplashAd() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        AgeFragment age = (AgeFragment) splash.getSupportFragmentManager().findFragmentByTag("age_change");
        // The age dialog cannot be dismissed without an answer.
        assertFalse(age.isCancelable());
        View view = age.getView();

        view.findViewById(R.id.textViewPolicy).performClick();
        // The policy link opens the policy URL as the intent's data.
        assertEquals(splash.getString(R.string.policy_url), shadowOf(splash).getNextStartedActivity().getDataString());

        ((SeekBar) view.findViewById(R.id.seekBar)).setProgress(15);
        view.findViewById(R.id.checkbox).performClick();
        // Age 15 with the policy ticked and personalised ads stores the age, the policy and
        // consent, and caps ad content at the T rating.
        view.findViewById(R.id.buttonPersonal).performClick();
        assertEquals(15, prefs.getInt("age", 0));
        assertTrue(prefs.getBoolean("policy", false));
        assertTrue(prefs.getBoolean("consent", false));
        assertEquals(RequestConfiguration.MAX_AD_CONTENT_RATING_T, MobileAds.getRequestConfiguration().getMaxAdContentRating());

        // Nothing starts within the first 9 seconds and MainActivity has started by 11, so the
        // hand-over falls between them.
        Looping.run(Duration.ofSeconds(9));
        assertNull(shadowOf(splash).getNextStartedActivity());
        Looping.run(Duration.ofSeconds(2));
        assertStarted(splash, MainActivity.class);
    }

    @Test
    public void ageChecksAndButtonSets() {
        AgeFragment age = (AgeFragment) Robolectric.buildActivity(SplashActivity.class).setup().get()
                .getSupportFragmentManager().findFragmentByTag("age_change");
        View view = age.getView();
        SeekBar seekBar = view.findViewById(R.id.seekBar);
        View ok = view.findViewById(R.id.buttonOk);
        View personal = view.findViewById(R.id.buttonPersonal);
        View checkbox = view.findViewById(R.id.checkbox);

        // Over 12 with an unknown location: the pair; 12 and under: OK alone.
        seekBar.setProgress(13);
        assertEquals(View.VISIBLE, personal.getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.buttonNoPersonal).getVisibility());
        assertEquals(View.GONE, ok.getVisibility());
        seekBar.setProgress(12);
        assertEquals(View.GONE, personal.getVisibility());
        assertEquals(View.VISIBLE, ok.getVisibility());
        seekBar.setProgress(18);
        assertEquals(View.VISIBLE, personal.getVisibility());
        assertEquals(View.GONE, ok.getVisibility());
        // The top of the bar is labelled 18+.
        assertEquals("18+", ((TextView) view.findViewById(R.id.textViewAge)).getText().toString());

        // Age 0 shakes the seek bar, an unchecked policy box shakes the box; neither saves.
        seekBar.setProgress(0);
        // The box is ticked here so that only the age check can fail: the seek bar shakes and the
        // box does not.
        checkbox.performClick();
        ok.performClick();
        assertNotNull(seekBar.getAnimation());
        assertNull(checkbox.getAnimation());
        seekBar.setProgress(10);
        // This click unticks the box, so now the policy check fails and the box shakes; still
        // nothing is stored.
        checkbox.performClick();
        ok.performClick();
        assertNotNull(checkbox.getAnimation());
        assertFalse(prefs.contains("age"));

        // OK at 12 and under stores no consent.
        checkbox.performClick();
        // At age 10 with the box ticked, OK stores the age. Consent reads false even though the
        // read's default is true, so false was stored.
        ok.performClick();
        assertEquals(10, prefs.getInt("age", 0));
        assertFalse(prefs.getBoolean("consent", true));
    }

    @Test
    public void returningUserHandsOverOnceAndCopiesRemoteConfig() throws Exception {
        prefs.edit().putInt("age", 16).apply();
        // Turned while it waits: the recreated splash takes over the hand-over.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().recreate().get();
        // With an age stored, no age dialog is shown. first becomes false, and the rating date is
        // set INTERVAL_BEFORE_ASK_SECONDS ahead, to within 5 seconds.
        assertNull(splash.getSupportFragmentManager().findFragmentByTag("age_change"));
        assertFalse(prefs.getBoolean("first", true));
        assertEquals(Rate.timeNow() + Rate.INTERVAL_BEFORE_ASK_SECONDS, prefs.getInt(Rate.PREFS_DATE_WHEN_TO_ASK_SECONDS, 0), 5);

        // Eleven seconds on the clock cover the hand-over, which the recreated activity performs.
        Looping.run(Duration.ofSeconds(11));
        assertStarted(splash, MainActivity.class);
        // The splash ad fails to load after about a minute: MainActivity is not started again.
        Looping.run(Duration.ofSeconds(70));
        assertNull(shadowOf(splash).getNextStartedActivity());

        // The remote config values land in preferences asynchronously: 3 for interCountMax, true
        // for interFlowType and false for prikol.
        Looping.until(() -> prefs.contains("interCountMax"));
        assertEquals(3, prefs.getInt("interCountMax", 0));
        assertTrue(prefs.getBoolean("interFlowType", false));
        assertFalse(prefs.getBoolean("prikol", true));
    }

    @Test
    public void backPressCancelsTheHandOver() throws Exception {
        prefs.edit().putInt("age", 16).apply();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // After the back press, even 70 seconds on the clock start nothing.
        splash.onBackPressed();
        Looping.run(Duration.ofSeconds(70));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
