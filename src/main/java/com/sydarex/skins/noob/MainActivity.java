/*
 * Shows the skins grid and the favourites grid as two pages, and keeps the ad objects that the
 * rest of the app uses. onCreate stores the application context and creates the interstitial
 * before any static ad method runs, because adRequest, loadInter and refreshAd read those statics.
 * loadSkins reads the database node "skins" once. Each load then rebuilds skinsFav from the keys
 * saved in the "SkinsDB" store and tells both fragments' adapters to redraw. The interstitial
 * reloads each time it closes, and refreshAd keeps only the newest native ad, destroying the older
 * ones.
 */
package com.sydarex.skins.noob;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.sydarex.skins.noob.fragments.FavFragment;
import com.sydarex.skins.noob.fragments.MainFragment;
import com.sydarex.skins.noob.utils.AdsInit;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

/**
 * The skins grid and the favourites grid as two pages. The lists are static and shared with the
 * adapters, so they are refilled in place rather than replaced.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Takes the snapshot's child order. BrowseTest relies on this: its JSON is written k3, k2, k1,
     * yet skins.get(0) is k1.
     */
    public static ArrayList<Skin> skins = new ArrayList<>();
    /**
     * Holds the skins that have a stored time in SkinsDB, sorted by loadFav with the newest time
     * first. PreviewTest reads it to check that a favourite was added or removed.
     */
    public static ArrayList<Skin> skinsFav = new ArrayList<>();
    /**
     * After refreshAd this holds only the latest loaded native ad. PreviewTest adds a mock here
     * directly.
     */
    public static ArrayList<UnifiedNativeAd> mNativeAds = new ArrayList<>();

    /**
     * Created in onCreate. showInter is static and checks for null, so it can run before any
     * MainActivity exists.
     */
    static InterstitialAd interstitialAd;
    /**
     * Counts showInter calls since the threshold was last reached. It is static, so the count
     * carries across activities, and it goes back to 0 only on reaching interCountMax. The tests
     * set it directly.
     */
    static int interCount = 0;
    /**
     * Being the application context, it outlives any one MainActivity. adRequest and refreshAd
     * need it set, so onCreate must have run first.
     */
    private static Context appContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        appContext = getApplicationContext();

        ViewPager pager = findViewById(R.id.pager);
        // Position 0 is the skins grid and any other position is the favourites. The tests fetch
        // the fragments back from the fragment manager by the same indexes 0 and 1.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new MainFragment() : new FavFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.tab_skins : R.string.tab_favourites);
            }
        });

        // The close listener reloads at once, so each shown ad is followed by a request for the
        // next one.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.idInter));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadInter();
            }
        });
        // Order matters here: interstitialAd must exist before loadInter, and appContext must be
        // set before refreshAd. loadSkins returns at once, and its listener fills the lists later.
        loadInter();
        refreshAd();
        loadSkins();
    }

    /** A request that follows the stored consent. */
    private static AdRequest adRequest() {
        // Reads "consent" fresh on each request, so a changed choice applies to the next load. A
        // missing value counts as false.
        return AdsInit.getAdRequest(appContext, App.getSharedPreferences().getBoolean("consent", false));
    }

    static void loadInter() {
        interstitialAd.loadAd(adRequest());
    }

    void loadSkins() {
        // This is a single-value read, so later changes to the node do not reload the list.
        FirebaseDatabase.getInstance().getReference("skins").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                skins.clear();
                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    // The key is not part of the value, so it is copied in separately. Favourites
                    // are stored under this key.
                    Skin skin = child.getValue(Skin.class);
                    skin.setKey(child.getKey());
                    skins.add(skin);
                }
                // loadFav runs only after skins is complete, because it looks up only the keys of
                // loaded skins.
                loadFav();
                // Guarded for the case where MainFragment.adapter is still null when the data
                // arrives.
                if (MainFragment.adapter != null) {
                    MainFragment.notifyAdapter();
                }
                FavFragment.notifyAdapter();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                Log.d("ddd", "skins not loaded: " + databaseError.getMessage());
            }
        });
    }

    /**
     * The favourites are the skins whose key PreviewActivity stored, newest stored time first.
     */
    void loadFav() {
        // Maps each favourite skin to its stored time. The comparator below reads this map, and
        // only skins put here end up in skinsFav.
        final Map<Skin, Long> times = new HashMap<>();
        try {
            // If a read fails partway, the catch still lets skinsFav be rebuilt from the skins
            // gathered before the failure.
            DB snappyDB = DBFactory.open(this, "SkinsDB");
            for (Skin skin : skins) {
                // Favourites are stored both key to time and time to key. Only the key-to-time
                // entry is read here.
                if (snappyDB.exists(skin.getKey())) {
                    times.put(skin, snappyDB.getLong(skin.getKey()));
                }
            }
            snappyDB.close();
        } catch (SnappydbException e) {
            e.printStackTrace();
        }
        skinsFav.clear();
        // A stored key that is not among the loaded skins never reaches skinsFav.
        skinsFav.addAll(times.keySet());
        Collections.sort(skinsFav, new Comparator<Skin>() {
            @Override
            public int compare(Skin a, Skin b) {
                // Compares the stored times in reverse. With k1 at 1000 and k3 at 2000, k3 sorts
                // first, as BrowseTest expects.
                return times.get(b).compareTo(times.get(a));
            }
        });
    }

    /**
     * Shows the loaded interstitial on every interCountMax-th call.
     */
    public static void showInter() {
        // With interCountMax at 3, calls 1 and 2 only count. Call 3 resets the count to 0 and
        // shows the ad if one is loaded. The reset happens even when no ad is ready, so that turn
        // is lost.
        interCount++;
        if (interCount >= App.getSharedPreferences().getInt("interCountMax", 3)) {
            interCount = 0;
            if (interstitialAd != null && interstitialAd.isLoaded()) {
                interstitialAd.show();
            }
        }
    }

    /**
     * Loads a native ad and keeps it in mNativeAds in place of the old one.
     */
    public static void refreshAd() {
        // Uses appContext, so onCreate must have run at least once before any call.
        AdLoader adLoader = new AdLoader.Builder(appContext, appContext.getString(R.string.idNative))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        // The old ads are destroyed before they are dropped from the list.
                        for (UnifiedNativeAd old : mNativeAds) {
                            old.destroy();
                        }
                        mNativeAds.clear();
                        mNativeAds.add(unifiedNativeAd);
                    }
                }).build();
        adLoader.loadAd(adRequest());
    }

    /**
     * Expects adView to contain a TextView ad_headline, a TextView ad_body and a Button
     * ad_call_to_action; otherwise the casts below fail.
     */
    public static void populateUnifiedNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
        adView.setBodyView(adView.findViewById(R.id.ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));

        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        // INVISIBLE rather than GONE keeps the view's space, so the layout does not shift when an
        // ad has no body.
        if (nativeAd.getBody() == null) {
            adView.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            adView.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        if (nativeAd.getCallToAction() == null) {
            adView.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            adView.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        // Called last, after the asset views are registered and filled.
        adView.setNativeAd(nativeAd);
    }
}
