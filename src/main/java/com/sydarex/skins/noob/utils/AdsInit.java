/*
 * Configures the Mobile Ads SDK and the consent library through static methods that share no
 * fields. init starts the SDK. setAdsAndTrackingConfig reads the stored "age" and "prikol"
 * preferences and sets the SDK's global maximum ad content rating and the under-age-of-consent
 * tag. getAdRequest records a consent status and builds a request, adding the "npa" extra when ads
 * must not be personalised.
 */
package com.sydarex.skins.noob.utils;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.sydarex.skins.noob.App;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class AdsInit {
    public static void init(Context context) {
        // The listener body is empty, so nothing here reports when initialization has finished.
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
    }

    public static void setAdsAndTrackingConfig(Context context){
        // When "age" was never stored it reads as 0, which lands in the strictest band below.
        int age_t = App.getSharedPreferences().getInt("age", 0);
        boolean prikol = App.getSharedPreferences().getBoolean("prikol", false);
        // Ages 0–6 get G, 7–12 get PG, 13–15 get T and 16–18 get MA, and only 0–12 are tagged
        // under the age of consent. For example, age 14 gives T with the tag false. Each branch
        // copies the current global configuration with toBuilder and changes only the rating. Any
        // value outside 0–18 matches no case and leaves both settings as they were.
        switch (age_t){
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
                MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder()
                        .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_G).build());
                ConsentInformation.getInstance(context).setTagForUnderAgeOfConsent(true);
                break;
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder()
                        .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_PG).build());
                ConsentInformation.getInstance(context).setTagForUnderAgeOfConsent(true);
                break;
            case 13:
            case 14:
            case 15:
                MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder()
                        .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_T).build());
                ConsentInformation.getInstance(context).setTagForUnderAgeOfConsent(false);
                break;
            case 16:
            case 17:
            case 18:
                MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder()
                        .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_MA).build());
                ConsentInformation.getInstance(context).setTagForUnderAgeOfConsent(false);
        }
        Log.d("ddd" , "age " + age_t);
        // A true "prikol" overrides the band chosen above with MA. For example, age 5 ends with
        // MA, while the under-age tag set for that age stays true.
        if (prikol){
            MobileAds.setRequestConfiguration(MobileAds.getRequestConfiguration().toBuilder()
                    .setMaxAdContentRating(RequestConfiguration.MAX_AD_CONTENT_RATING_MA)
                    .build());
            Log.d("ddd" , "prikol");
        }else{
            Log.d("ddd" , "!prikol");
        }
    }
    /**
     * Stores the consent status on every call before building. True gives a plain request; false
     * attaches the AdMob network extra "npa" = "1", which asks AdMob for non-personalised ads.
     */
    public static AdRequest getAdRequest(Context context, boolean personalisedAdsPreferences) {
        if (personalisedAdsPreferences) {
            ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.PERSONALIZED);
            return new AdRequest.Builder().build();
        } else {
            ConsentInformation.getInstance(context).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
            Bundle extras = new Bundle();
            extras.putString("npa", "1");
            return new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
        }
    }



}
