/*
 * Decides how the app starts. A user with no stored age first sees the age dialog; anyone else
 * gets ad setup and a splash interstitial at once. MainActivity is then opened by whichever
 * happens first: the ad loads, the ad fails, or a 10-second timeout runs out. The ad callbacks
 * remove the pending timeout, and the timeout clears the ad listener. Remote config values are
 * copied into shared preferences that other screens read, and the first launch schedules the
 * rating prompt.
 */
package com.sydarex.skins.noob;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import com.sydarex.skins.noob.fragments.AgeFragment;
import com.sydarex.skins.noob.utils.AdsInit;
import com.sydarex.skins.noob.utils.Rate;
import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

public class SplashActivity extends AppCompatActivity implements AgeFragment.AgeDialogListener {

    private FirebaseRemoteConfig mFirebaseRemoteConfig;
    /**
     * Static so that the static removeCallbacks can reach the current timeout runnable; each
     * startRunnable call replaces it.
     */
    public static Runnable r, r1;
    InterstitialAd interstitialAd;
    boolean interSplashOn;

    Intent intent;
    public static final Handler h = new Handler();
    public static final Handler h1 = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int age = App.getSharedPreferences().getInt("age", 0);

        intent = new Intent(this, MainActivity.class);

        initConsent();
        remoteInit();
        remoteFetch();

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.idInterSplash));
        interstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                // The timeout is removed before leaving, so it cannot start MainActivity a second
                // time.
                removeCallbacks();
                startActivity(intent);
                SplashActivity.this.finish();
                // Shown after MainActivity was started, so the ad opens above it and closing the
                // ad leaves the user there.
                interstitialAd.show();
                super.onAdLoaded();
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                removeCallbacks();
                startActivity(intent);
                SplashActivity.this.finish();
            }
        });

        // 0 is the default when no age is stored; in that case ad setup waits for
        // onDialogPositiveClick.
        if(age == 0){
            setTheme(R.style.AppTheme_NoActionBar);
            setContentView(R.layout.activity_splash);
            // The tag check stops a recreated activity from adding a second age dialog.
            if(getSupportFragmentManager().findFragmentByTag("age_change") == null){
                FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                ft.add(new AgeFragment(), "age_change");
                ft.commitAllowingStateLoss();
            }
        }else {
            AdsInit.setAdsAndTrackingConfig(this);
            AdsInit.init(this);
            loadSplashAd();
            startRunnable();
        }

        firstLaunch();

    }

    void startRunnable(){
        r = new Runnable() {
            @Override
            public void run() {
                Log.d("ddd", "finish from handler");
                // The listener is cleared first, so a late load or failure cannot open
                // MainActivity again.
                interstitialAd.setAdListener(null);
                startActivity(intent);
                SplashActivity.this.finish();
            }
        };
        // 10000 ms: the splash waits at most 10 seconds for the ad.
        h.postDelayed(r, 10000);
    }


    public static void removeCallbacks(){
        h.removeCallbacks(r);
        Log.d("ddd", "Callbacks removed");
    }

    @Override
    public void onBackPressed() {
        interstitialAd.setAdListener(null);
        removeCallbacks();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // When the splash is recreated, e.g. on rotation, the new one posts its own timeout and
        // loads its own ad, so this one's paths to MainActivity end here.
        interstitialAd.setAdListener(null);
        removeCallbacks();
        super.onDestroy();
    }

    @Override
    public void onDialogPositiveClick(DialogFragment dialog) {
        // Runs the ad setup that onCreate skipped for a user with no stored age.
        setTheme(R.style.AppTheme_Launcher);
        AdsInit.init(this);
        loadSplashAd();
        startRunnable();
    }


    void loadSplashAd(){
        AdRequest adRequest = AdsInit.getAdRequest(this, App.getSharedPreferences().getBoolean("consent", false));
        interstitialAd.loadAd(adRequest);
    }




    private void initConsent() {
        ConsentInformation consentInformation = ConsentInformation.getInstance(this);
        String[] publisherIds = {getString(R.string.pubID)};
        consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
            }

        });
    }


    private void remoteInit(){

        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // With a 3600-second minimum interval, any fetch within an hour of the last one uses the
        // cached values.
        final FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600)
                .build();
        mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings);
        mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
    }


    private void remoteFetch(){
        mFirebaseRemoteConfig.fetchAndActivate()
                .addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
                    // Runs after success and failure alike; after a failed fetch, the getters
                    // return the last activated values or the XML defaults. The listener is bound
                    // to this activity, so it is dropped if the splash stops before the fetch
                    // completes.
                    @Override
                    public void onComplete(Task<Boolean> task) {
                        App.getSharedPreferences().edit().putInt("interCountMax", (int) mFirebaseRemoteConfig.getLong("interCountMax")).apply();
                        App.getSharedPreferences().edit().putBoolean("interFlowType", mFirebaseRemoteConfig.getBoolean("interFlowType")).apply();
                        App.getSharedPreferences().edit().putBoolean("prikol", mFirebaseRemoteConfig.getBoolean("prikol")).apply();
                        Log.d("ddd", "interCountMax: " + mFirebaseRemoteConfig.getLong("interCountMax"));
                    }
                });
    }

    private void firstLaunch(){
        // The "first" flag defaults to true, so this runs only once; the rating prompt is set for
        // the current time plus Rate's interval.
        if(App.getSharedPreferences().getBoolean("first", true)){
            App.getSharedPreferences().edit().putBoolean("first", false).apply();
            App.getSharedPreferences().edit().putInt(Rate.PREFS_DATE_WHEN_TO_ASK_SECONDS, Rate.timeNow() + Rate.INTERVAL_BEFORE_ASK_SECONDS).apply();
        }
    }
}
