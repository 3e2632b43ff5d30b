/*
 * Shows one skin, passed in the intent as a parcelled Skin, on a GL character view, and lets the
 * user favourite it or open a download dialog for it. onCreate wires the views and the favourite
 * state, then loadBitmap fetches the skin texture with Picasso. Only when that load succeeds does
 * the renderer get the texture and do the save and favourite buttons become enabled. Favourites
 * are kept both in the SkinsDB key-value store and in the shared MainActivity.skinsFav list, and
 * each change is pushed to FavFragment. A banner ad is built after the layout pass and is paused,
 * resumed and destroyed with the activity, while static helpers write a bitmap as PNG to external
 * storage.
 */
package com.sydarex.skins.noob;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;

import com.sydarex.skins.noob.fragments.DownloadFragment;
import com.sydarex.skins.noob.fragments.FavFragment;
import com.sydarex.skins.noob.render.MainRender;
import com.sydarex.skins.noob.render.SkinGLSurfaceView;
import com.sydarex.skins.noob.utils.AdsInit;
import com.sydarex.skins.noob.utils.PermissionHelper;
import com.sydarex.skins.noob.utils.Rate;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class PreviewActivity extends AppCompatActivity {
    Context context = this;
    DB snappyDB;
    public MainRender mRenderer;
    public SkinGLSurfaceView glSurfaceView;
    /**
     * Static, so the most recently loaded skin bitmap stays reachable after this activity is gone;
     * it is set in onBitmapLoaded.
     */
    public static Bitmap mBitmap;
    ProgressBar progressBar;
    ImageButton saveB;
    Bitmap bitmap2;
    Switch sw;
    /**
     * True while the shown skin's key exists in SkinsDB; the favourite button's click reads it to
     * choose between removing and adding.
     */
    boolean inBase = false;
    boolean b = false;
    int position;
    Skin skin;
    SkinGLSurfaceView sview;
    ImageView favorites;
    private FrameLayout adContainerView;
    private AdView adView;

    /**
     * Picasso keeps only a weak reference to a Target, so the anonymous target in loadBitmap is
     * held here until one of its callbacks clears the list.
     */
    private List<Target> targets = new ArrayList<>();
    /**
     * Preference value read once in onCreate; it sets the switch's starting state and whether the
     * character runs once the texture arrives.
     */
    boolean switchOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        // A "fav" extra of 1 means the caller opened a favourite, so the filled icon is shown even
        // before the database check below.
        int v = getIntent().getIntExtra("fav",0);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundColor(Color.TRANSPARENT);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        adContainerView = findViewById(R.id.ad_view_container);
        // Posted so that loadBanner runs after the container has been laid out and getAdSize can
        // read its real width.
        adContainerView.post(new Runnable() {
            @Override
            public void run() {
                loadBanner();
            }
        });


        favorites = findViewById(R.id.btn_favourite_asd);
        // Both buttons stay disabled until onBitmapLoaded enables them, so neither can be used for
        // a skin whose texture never loaded.
        favorites.setEnabled(false);

        saveB = findViewById(R.id.saveB);
        saveB.setEnabled(false);

        progressBar = findViewById(R.id.progressBar);
        position = getIntent().getIntExtra("position", 0);

        switchOn = App.getSharedPreferences().getBoolean("switchOn", false);

        sw = findViewById(R.id.switch1);
        sw.setChecked(switchOn);


        // Runs after sw is found, because it attaches the switch listener, and before loadBitmap,
        // whose callback uses mRenderer.
        initGLSurfaceView();

        if(v == 1){
            favorites.setImageResource(R.drawable.fav_full);
            skin = getIntent().getParcelableExtra("Skin");
        }else {
            skin = getIntent().getParcelableExtra("Skin");
        }


        // A favourite is stored as two entries: skin key to time in ms, and that time (as a
        // string) back to the key. A skin counts as favourited exactly when its key exists. The
        // database is locked while open, so each use closes it again.
        try {
            snappyDB = DBFactory.open(context, "SkinsDB");
            Log.d("DDD", "skin id: " + skin.getId());
            if(snappyDB.exists(skin.getKey())){
                inBase = true;
                Log.d("DDD", "inBase=true");
                favorites.setImageResource(R.drawable.fav_full);
            }
            snappyDB.close();
        } catch (SnappydbException e) {
            e.printStackTrace();
        }

        favorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Timestamp timestamp = new Timestamp(System.currentTimeMillis());
                if(inBase){
                    try {
                        snappyDB = DBFactory.open(context, "SkinsDB");
                        // The stored value is the time the skin was favourited; it is read before
                        // the key is deleted because, as a string, it names the reverse entry, so
                        // both entries go together.
                        String time = "" + snappyDB.getLong(skin.getKey());
                        snappyDB.del(time);
                        snappyDB.del(skin.getKey());
                        snappyDB.close();
                        inBase = false;
                        favorites.setImageResource(R.drawable.fav);

                        FavFragment.notifyAdapter();
                        Log.d("DDD", "Click dislike");
                        // The skin came through a parcel, so it is a different object from the
                        // list entry; remove finds that entry through Skin.equals, which compares
                        // keys.
                        MainActivity.skinsFav.remove(skin);
                        FavFragment.notifyAdapter();

                    } catch (SnappydbException e) {
                        e.printStackTrace();
                    }
                }else {
                    try {
                        snappyDB = DBFactory.open(context, "SkinsDB");

                        // At time t ms this stores the string "t" mapped to the key, and the key
                        // mapped to t as a long.
                        snappyDB.put("" + timestamp.getTime(), skin.getKey());
                        snappyDB.putLong("" + skin.getKey(), timestamp.getTime());
                        snappyDB.close();
                        inBase = true;
                        favorites.setImageResource(R.drawable.fav_full);
                        Log.d("DDD", "Click like");

                        // Inserted at index 0, so the newest favourite heads the shared list that
                        // the favourites screen shows.
                        MainActivity.skinsFav.add(0,skin);
                        FavFragment.notifyAdapter();

                        Rate.askForRatingIfNeeded(PreviewActivity.this);
                    } catch (SnappydbException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        saveB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag check keeps repeated taps from stacking several download dialogs, and
                // commitAllowingStateLoss lets the add go through even after the state has been
                // saved.
                if(getSupportFragmentManager().findFragmentByTag("download_fragment") == null){
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.add(DownloadFragment.newInstance(skin.getSkinUrl()), "download_fragment");
                    ft.commitAllowingStateLoss();
                }
            }
        });
        loadBitmap();
    }


        /**
         * Fetches the texture from the skin URL into a Target; on success the renderer gets the
         * bitmap, the progress bar hides and both buttons are enabled.
         */
        void loadBitmap(){

            Target target = new Target() {
                @Override
                public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                    if(bitmap != null){
                        mBitmap = bitmap;
                        mRenderer.updateTextureExtras(bitmap);

                        // Applies the running state from the preference value read in onCreate.
                        if(switchOn) {
                            mRenderer.mCharacter.SetRunning(true);
                        }else {
                            mRenderer.mCharacter.SetRunning(false);
                        }

                        progressBar.setVisibility(View.GONE);

                        saveB.setEnabled(true);
                        favorites.setEnabled(true);
                        targets.clear();
                    }
                }

                @Override
                public void onBitmapFailed(Exception e, Drawable errorDrawable) {
                    // On failure the progress bar stays visible and both buttons stay disabled;
                    // only the held target is released.
                    targets.clear();
                    Log.d("ddd", "onBitmapFailed");
                }

                @Override
                public void onPrepareLoad(Drawable placeHolderDrawable) {
                    Log.d("ddd", "onPrepareLoad");
                }
            };
            targets.add(target);
            Picasso.get().load(skin.getSkinUrl()).into(target);
    }




    /**
     * Requests 8 bits each for red, green, blue and alpha, a 16-bit depth buffer and no stencil,
     * on an RGBA_8888 surface placed above the window, so pixels the renderer leaves transparent
     * show what lies beneath. If any step throws, the exception is printed and the remaining setup
     * in the try block is skipped.
     */
    public void initGLSurfaceView(){
        try {
            glSurfaceView = findViewById(R.id.preview);
                mRenderer = new MainRender(PreviewActivity.this, R.drawable.empty, false);
            glSurfaceView.setEGLConfigChooser(8, 8, 8, 8, 16, 0);
            glSurfaceView.getHolder().setFormat(PixelFormat.RGBA_8888);
            glSurfaceView.setZOrderOnTop(true);
            glSurfaceView.setRenderer(mRenderer, getResources().getDisplayMetrics().density);
            // Continuous mode redraws every frame, which keeps the character animation moving
            // without requestRender calls.
            glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);

            sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Applies the change at once and stores it, so the next preview opens with the
                    // same switch state.
                    if (isChecked) {
                        mRenderer.mCharacter.SetRunning(true);
                        App.getSharedPreferences().edit().putBoolean("switchOn", true).apply();
                    } else {
                        mRenderer.mCharacter.SetRunning(false);
                        App.getSharedPreferences().edit().putBoolean("switchOn", false).apply();
                    }
                }
            });



        }catch (Exception e) {
            e.printStackTrace();
        }
    }







    /**
     * Writes the bitmap as nameC plus ".png" into a MySkins folder at the root of external
     * storage, then asks the media scanner to index the file. Returns false if any step throws; a
     * failed folder creation surfaces when the stream is opened, and an existing file with the
     * same name is overwritten.
     */
    public static boolean saveToGall(final Context pContext, final Bitmap pBitmap, String nameC) {
        String pictureName = nameC + ".png";

        String path = Environment.getExternalStorageDirectory() + "/MySkins/";
        File file = new File(path);

        try {
            if (!file.exists()) {
                file.mkdirs();
            }
            FileOutputStream fOut = new FileOutputStream(new File(file, pictureName));
            // PNG is lossless, so the quality argument of 100 has no effect.
            pBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            try {
                fOut.close();
                pContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file, pictureName))));
            } catch (Throwable e) {
                e.printStackTrace();
                return false;
            }
        } catch (Throwable e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }


    /**
     * Stops the named game package's background process first, then writes the bitmap as
     * custom.png into that game's folder under external storage, overwriting any earlier file.
     * Returns false when any step throws.
     */
    public static boolean saveToMine(Context pContext, Bitmap pBitmap) {
        boolean result = true;
        killMine(pContext);
        try {
            String minepath = Environment.getExternalStorageDirectory() + "/games/com.mojang/minecraftpe";
            File file = new File(minepath);

            if (!file.exists()) {
                file.mkdirs();
            }

            String pathName = file.getPath() + "/custom.png";
            OutputStream fOut = new FileOutputStream(pathName);
            pBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
            fOut.close();
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

        // Убить фоновый процесс Minecraft
        public static void killMine(Context pContext) {
            ActivityManager am = (ActivityManager) pContext.getSystemService(ACTIVITY_SERVICE);
            // killBackgroundProcesses affects only processes that are in the background, and it
            // needs the KILL_BACKGROUND_PROCESSES permission.
            am.killBackgroundProcesses("com.mojang.minecraftpe");
        }





        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // Only request code 9990 is handled here; any other code goes to the superclass.
            switch (requestCode) {
                case 9990: {
                    try {
                        // If the request was cancelled, grantResults is empty and this index
                        // throws; the catch prints the exception and no alert is shown.
                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                            PermissionHelper.showAlert(this, getString(R.string.permissionDialogTitle_granted), getString(R.string.permissionDialogMessage_granted));
                        } else {
                            PermissionHelper.showAlert(this, getString(R.string.permissionDialogTitle_error), getString(R.string.permissionDialogMessage_error));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

                default:
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }




    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        // adView stays null until the posted loadBanner has run, hence the null checks in each
        // lifecycle method.
        if (adView != null) {
            adView.pause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (adView != null) {
            adView.resume();
        }
    }


    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Builds a fresh AdView using the consent flag from preferences, replaces whatever the
     * container held, and sizes the view as an anchored adaptive banner.
     */
    void loadBanner(){
        AdRequest adRequest = AdsInit.getAdRequest(PreviewActivity.this, App.getSharedPreferences().getBoolean("consent", false));
        adView = new AdView(PreviewActivity.this);
        adView.setAdUnitId(getString(R.string.idBannerPreview));
        adContainerView.removeAllViews();
        adContainerView.addView(adView);
        AdSize adSize = getAdSize();
        adView.setAdSize(adSize);
        adView.loadAd(adRequest);
    }

    private AdSize getAdSize() {
        // Determine the screen width (less decorations) to use for the ad width.
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float density = outMetrics.density;

        float adWidthPixels = adContainerView.getWidth();

        // If the ad hasn't been laid out, default to the full screen width.
        if (adWidthPixels == 0) {
            adWidthPixels = outMetrics.widthPixels;
        }

        // Adaptive sizes take the width in dp: a 1080 px container at density 2.75 gives 392.7,
        // which is cast down to 392.
        int adWidth = (int) (adWidthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The Up arrow behaves exactly like Back, including the interstitial check in
            // onBackPressed.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // The preference defaults to true, so the interstitial shows only after the remote config
        // has stored false.
        if(!App.getSharedPreferences().getBoolean("interFlowType", true)){
            MainActivity.showInter();
        }
    }

}
