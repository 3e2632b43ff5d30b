/*
 * Robolectric tests of PreviewActivity, opened with a Skin built on a temporary PNG. setUp clears
 * the static favourites, the native ads and PreviewActivity.mBitmap, because those statics outlive
 * a single activity. Each test then opens the preview and waits until the save button is enabled.
 * The tests cover the walking switch and the banner, the heart that stores and removes a favourite
 * and posts a rating notification, the gallery and game targets of the save dialog with their
 * permission checks, the permission result dialogs, and the native ad in the save dialog.
 */
package com.sydarex.skins.noob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.RETURNS_DEFAULTS;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Environment;
import android.os.Parcel;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.sydarex.skins.noob.fragments.FavFragment;
import com.sydarex.skins.noob.utils.Rate;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PreviewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private Context app;
    private Skin skin;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        String png = Looping.skinPng(folder.getRoot(), "steve");
        skin = new Skin("7", png, png);
        skin.setKey("k7");
        // These statics are shared with MainActivity and with other tests, so each test starts
        // with empty lists and no cached bitmap.
        MainActivity.skinsFav.clear();
        MainActivity.mNativeAds.clear();
        PreviewActivity.mBitmap = null;
    }

    private PreviewActivity open(Skin skin, int fav) throws Exception {
        Intent intent = new Intent(app, PreviewActivity.class).putExtra("Skin", skin).putExtra("fav", fav);
        PreviewActivity activity = Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
        // The save button stays disabled until loading ends, so waiting on it means the texture
        // and the views that depend on it are ready.
        Looping.until(() -> activity.saveB.isEnabled());
        return activity;
    }

    @Test
    public void previewLoadsTheTextureAndTheSwitchDrivesTheCharacter() throws Exception {
        // The stored settings are written before opening because the activity reads them when it
        // starts; switchOn set to true turns the switch on.
        App.getSharedPreferences().edit().putBoolean("switchOn", true).putBoolean("interFlowType", false).apply();
        PreviewActivity activity = open(skin, 0);

        assertEquals(View.GONE, activity.progressBar.getVisibility());
        assertTrue(activity.favorites.isEnabled());
        // The renderer holds the same bitmap object that the static field holds.
        assertSame(PreviewActivity.mBitmap, activity.mRenderer.getTexture());
        assertTrue(activity.sw.isChecked());
        assertTrue(activity.mRenderer.mCharacter.isRunning());
        // Unchecking stops the character and writes false to switchOn, so the next preview starts
        // with it off.
        activity.sw.setChecked(false);
        assertFalse(activity.mRenderer.mCharacter.isRunning());
        assertFalse(App.getSharedPreferences().getBoolean("switchOn", true));

        FrameLayout banner = activity.findViewById(R.id.ad_view_container);
        assertTrue(banner.getChildAt(0) instanceof AdView);

        // Reset so that the assertion below sees exactly the one showInter call made by the back
        // press.
        MainActivity.interCount = 0;
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(1, MainActivity.interCount);
    }

    @Test
    public void heartStoresAndDeletesTheFavouriteAndAsksForRating() throws Exception {
        // MainActivity must have loaded k7 into skins, because loadFav finds favourites only among
        // loaded skins.
        Looping.database(folder.getRoot(), "{\"k7\": {\"id\": \"7\", \"previewUrl\": \"" + skin.getPreviewUrl() + "\", \"skinUrl\": \"" + skin.getSkinUrl() + "\"}}");
        Robolectric.buildActivity(MainActivity.class).setup();
        Looping.until(() -> MainActivity.skins.size() == 1);
        // Sets Rate's ask date one second in the past, so the heart click posts the rating
        // notification checked below.
        App.getSharedPreferences().edit().putInt(Rate.PREFS_DATE_WHEN_TO_ASK_SECONDS, Rate.timeNow() - 1).apply();

        PreviewActivity activity = open(skin, 0);
        activity.favorites.performClick();
        DB snappy = DBFactory.open(app, "SkinsDB");
        // Reading back the stored time lets the test check the reverse entry, time to key, as
        // well.
        long time = snappy.getLong("k7");
        assertTrue(snappy.exists("" + time));
        snappy.close();
        // FavFragment's adapter already counts the new favourite, so the lists are refreshed on
        // the click itself.
        assertEquals(skin, MainActivity.skinsFav.get(0));
        assertEquals(1, FavFragment.adapter.getItemCount());
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Do you like Noob Skins?", shadowOf(notifications).getNotification(Rate.RATE_NOTIFICATION_ID)
                .extras.getString("android.title"));

        // Opened from the favourites, the skin arrives through a parcel as a new object.
        Parcel parcel = Parcel.obtain();
        // The Skin read back from position 0 is a separate object with the same key, so this
        // checks that removal does not depend on the same instance.
        parcel.writeParcelable(skin, 0);
        parcel.setDataPosition(0);
        Skin parcelled = parcel.readParcelable(Skin.class.getClassLoader());
        // fav set to 1 opens the skin as an existing favourite, so this heart click deletes both
        // entries and empties the lists.
        PreviewActivity fromFav = open(parcelled, 1);
        fromFav.favorites.performClick();
        snappy = DBFactory.open(app, "SkinsDB");
        assertFalse(snappy.exists("k7"));
        assertFalse(snappy.exists("" + time));
        assertTrue(MainActivity.skinsFav.isEmpty());
        assertEquals(0, FavFragment.adapter.getItemCount());
    }

    /**
     * The short run of the clock lets the pending fragment transaction and its view be created
     * before the lookup by tag.
     */
    private DialogFragment saveDialog(PreviewActivity activity) throws Exception {
        activity.saveB.performClick();
        Looping.run(Duration.ofMillis(100));
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("download_fragment");
    }

    @Test
    public void galleryAsksForPermissionsThenSavesTheSkin() throws Exception {
        PreviewActivity activity = open(skin, 0);
        DialogFragment dialog = saveDialog(activity);
        // Without storage permission the click asks with code 9990 and writes nothing. File.list
        // returns null for the missing MySkins directory.
        dialog.getView().findViewById(R.id.sGal).performClick();
        assertEquals(9990, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(new File(Environment.getExternalStorageDirectory(), "MySkins").list());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // After the grant, the same click saves exactly one file named with digits followed by
        // skin.png.
        dialog.getView().findViewById(R.id.sGal).performClick();
        String[] saved = new File(Environment.getExternalStorageDirectory(), "MySkins").list();
        assertEquals(1, saved.length);
        assertTrue(saved[0].matches("\\d+skin\\.png"));
        assertEquals(app.getString(R.string.downloadedToGallery), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gameNeedsTheGameInstalledThenSavesTheSkin() throws Exception {
        PreviewActivity activity = open(skin, 0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DialogFragment dialog = saveDialog(activity);
        // With no launcher activity in the game's package, the save stops with the not-installed
        // toast.
        dialog.getView().findViewById(R.id.sGame).performClick();
        assertEquals(app.getString(R.string.no_mine_installed), ShadowToast.getTextOfLatestToast());

        ResolveInfo game = new ResolveInfo();
        game.activityInfo = new ActivityInfo();
        game.activityInfo.packageName = "com.mojang.minecraftpe";
        game.activityInfo.name = "com.mojang.minecraftpe.MainActivity";
        // Registering a launcher activity for com.mojang.minecraftpe makes the game count as
        // installed. The next click then writes custom.png under games/com.mojang/minecraftpe on
        // external storage.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.mojang.minecraftpe"), game);
        dialog.getView().findViewById(R.id.sGame).performClick();
        assertTrue(new File(Environment.getExternalStorageDirectory(), "games/com.mojang/minecraftpe/custom.png").isFile());
        assertEquals(app.getString(R.string.savedInGame), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void permissionResultShowsGrantedOrError() throws Exception {
        PreviewActivity activity = open(skin, 0);
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // Calls the result handler directly with code 9990. All granted shows the granted message,
        // and all denied shows the error message.
        activity.onRequestPermissionsResult(9990, storage, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(app.getString(R.string.permissionDialogMessage_granted), message(ShadowDialog.getLatestDialog()));
        activity.onRequestPermissionsResult(9990, storage, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertEquals(app.getString(R.string.permissionDialogMessage_error), message(ShadowDialog.getLatestDialog()));
    }

    private static String message(Dialog dialog) {
        // An AlertDialog shows its setMessage text in the view with the id android.R.id.message.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void saveDialogShowsTheCachedNativeAdAndAsksForAFreshOne() throws Exception {
        // Started first so that MainActivity's static ad state, appContext and the interstitial,
        // exists before the preview uses it.
        Robolectric.buildActivity(MainActivity.class).setup();
        // The mock answers getHeadline with fixed text and most other calls with defaults, so body
        // and call to action come back null.
        MainActivity.mNativeAds.add(mock(UnifiedNativeAd.class, call -> {
            switch (call.getMethod().getName()) {
                case "getHeadline": return "Best blocks";
                case "zzjo": return ObjectWrapper.wrap(null); // not a loaded ad: the view leaves it
                default: return RETURNS_DEFAULTS.answer(call);
            }
        }));
        PreviewActivity activity = open(skin, 0);
        DialogFragment dialog = saveDialog(activity);
        FrameLayout placeholder = dialog.getView().findViewById(R.id.fl_adplaceholder);
        assertEquals("Best blocks", ((TextView) placeholder.findViewById(R.id.ad_headline)).getText().toString());

        // UNKNOWN is set just before the dismissal, so the assertion passes only if the dismissal
        // path writes the status.
        ConsentInformation.getInstance(app).setConsentStatus(ConsentStatus.UNKNOWN);
        dialog.dismiss();
        Looping.run(Duration.ofMillis(100));
        assertEquals(ConsentStatus.NON_PERSONALIZED, ConsentInformation.getInstance(app).getConsentStatus());
    }
}
