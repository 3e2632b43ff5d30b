/*
 * Robolectric tests for the ad setup. The first case writes an age and the "prikol" flag into the
 * app's shared preferences, runs AdsInit.setAdsAndTrackingConfig, and reads back the MobileAds
 * maximum content rating and the consent under-age tag. The second case checks that getAdRequest
 * stores the consent status and adds the "npa" extra only for non-personalised requests.
 */
package com.sydarex.skins.noob.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.os.Bundle;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.sydarex.skins.noob.App;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdsInitTest {
    private final Context context = RuntimeEnvironment.getApplication();

    private void assertConfig(int age, boolean prikol, String rating, boolean underAge) {
        // apply() updates the in-memory preferences at once, so the config call on the next line
        // already sees the new age and flag.
        App.getSharedPreferences().edit().putInt("age", age).putBoolean("prikol", prikol).apply();
        AdsInit.setAdsAndTrackingConfig(context);
        assertEquals("age " + age, rating, MobileAds.getRequestConfiguration().getMaxAdContentRating());
        // getInstance hands back one shared ConsentInformation, so each call overwrites the tag
        // left by the previous row.
        assertEquals("age " + age, underAge, ConsentInformation.getInstance(context).isTaggedForUnderAgeOfConsent());
    }

    @Test
    public void ageBandsSetTheRatingAndTheUnderAgeTagAndPrikolForcesMA() {
        // The rows sit on each band edge: 6 gives G, 7 to 12 give PG, 13 to 15 give T and 16 gives
        // MA. The under-age tag flips between 12 and 13.
        assertConfig(6, false, RequestConfiguration.MAX_AD_CONTENT_RATING_G, true);
        assertConfig(7, false, RequestConfiguration.MAX_AD_CONTENT_RATING_PG, true);
        assertConfig(12, false, RequestConfiguration.MAX_AD_CONTENT_RATING_PG, true);
        assertConfig(13, false, RequestConfiguration.MAX_AD_CONTENT_RATING_T, false);
        assertConfig(15, false, RequestConfiguration.MAX_AD_CONTENT_RATING_T, false);
        assertConfig(16, false, RequestConfiguration.MAX_AD_CONTENT_RATING_MA, false);
        // Prikol lifts a six-year-old to MA but leaves the under-age tag set, so the override
        // touches only the rating.
        assertConfig(6, true, RequestConfiguration.MAX_AD_CONTENT_RATING_MA, true);
    }

    @Test
    public void adRequestRecordsTheConsentAndAsksNonPersonalisedWithNpa() {
        AdRequest personal = AdsInit.getAdRequest(context, true);
        assertEquals(ConsentStatus.PERSONALIZED, ConsentInformation.getInstance(context).getConsentStatus());
        // A personalised request carries no AdMobAdapter extras bundle at all.
        assertNull(personal.getNetworkExtrasBundle(AdMobAdapter.class));

        AdRequest nonPersonal = AdsInit.getAdRequest(context, false);
        // The shared consent status is overwritten by the second call, from PERSONALIZED to
        // NON_PERSONALIZED.
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(context).getConsentStatus());
        Bundle extras = nonPersonal.getNetworkExtrasBundle(AdMobAdapter.class);
        // AdMob reads "npa" = "1" in the adapter extras as a request for non-personalised ads.
        assertEquals("1", extras.getString("npa"));
    }
}
