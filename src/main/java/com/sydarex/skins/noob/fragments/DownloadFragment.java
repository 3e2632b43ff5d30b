/*
 * Dialog offering two ways to save the skin held in PreviewActivity.mBitmap: into the device
 * gallery, or into the game, whose presence is detected through its launch intent. When
 * MainActivity has a preloaded native ad, the first one is shown in the dialog, and onDestroy then
 * asks MainActivity to refresh ads. Both save paths go through PermissionHelper first, show a
 * toast with the result, dismiss only on success, and then call Rate.askForRatingIfNeeded.
 */
package com.sydarex.skins.noob.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.sydarex.skins.noob.MainActivity;
import com.sydarex.skins.noob.PreviewActivity;
import com.sydarex.skins.noob.R;
import com.sydarex.skins.noob.utils.PermissionHelper;
import com.sydarex.skins.noob.utils.Rate;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

public class DownloadFragment extends DialogFragment {
    private static final String SKIN_URL = "";

    private String skinUrl;

    // Set when a native ad was shown, so a fresh one is loaded on destroy
    private boolean adShown = false;

    public DownloadFragment() {
        // Required empty public constructor
    }

    /**
     * The URL is kept in the arguments bundle so it survives fragment recreation.
     */
    public static DownloadFragment newInstance(String url) {
        DownloadFragment fragment = new DownloadFragment();
        Bundle args = new Bundle();
        args.putString(SKIN_URL, url);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Theme_AppCompat_Light_Dialog_Alert);

        if (getArguments() != null) {
            skinUrl = getArguments().getString(SKIN_URL);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_download, container, false);

        Button download_mc = v.findViewById(R.id.sGame);
        Button download_file = v.findViewById(R.id.sGal);

        FrameLayout frameLayout = v.findViewById(R.id.fl_adplaceholder);

        // Inflated without a parent, then placed in the placeholder only if an ad is available.
        UnifiedNativeAdView adView = (UnifiedNativeAdView) getLayoutInflater()
                .inflate(R.layout.ad_unified, null);
        // Only the first preloaded ad is used. With an empty list the placeholder keeps its layout
        // content and adShown stays false.
        if (MainActivity.mNativeAds.size() > 0) {
            MainActivity.populateUnifiedNativeAdView(MainActivity.mNativeAds.get(0), adView);
            frameLayout.removeAllViews();
            frameLayout.addView(adView);
            adShown = true;
        }


        download_file.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Saving proceeds only when the helper returns true; otherwise this tap does
                // nothing further.
                if (PermissionHelper.requestReadWriteStoragePermissions(getActivity())) {

                    // A millisecond timestamp followed by "skin" keeps gallery file names distinct
                    // between saves.
                    String fileName = System.currentTimeMillis() + "skin";
                    if (PreviewActivity.saveToGall(getActivity(), PreviewActivity.mBitmap, fileName)) {
                        Toast.makeText(getActivity(), getString(R.string.downloadedToGallery), Toast.LENGTH_SHORT).show();

                        dismiss();


                    } else {
                        Toast.makeText(getActivity(), getString(R.string.downloadToGalleryFailed), Toast.LENGTH_LONG).show();
                    }

                    // The rating prompt is offered after both a successful and a failed save.
                    Rate.askForRatingIfNeeded(getActivity());

                }
            }
        });

        download_mc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PackageManager pm = getActivity().getPackageManager();
                // The package manager returns null when the game is not installed or has no
                // launcher activity.
                Intent intent = pm.getLaunchIntentForPackage("com.mojang.minecraftpe");


                if (intent == null) {

                    Toast.makeText(getContext(), R.string.no_mine_installed, Toast.LENGTH_SHORT).show();

                } else {

                    if (PermissionHelper.requestReadWriteStoragePermissions(getActivity())) {

                        if (PreviewActivity.saveToMine(getActivity(), PreviewActivity.mBitmap)) {
                            Toast.makeText(getActivity(), R.string.savedInGame, Toast.LENGTH_SHORT).show();
                            // Dismisses only on success, so after a failure the user can retry or
                            // choose the gallery.
                            dismiss();


                        } else {
                            Toast.makeText(getActivity(), R.string.failedSaveInGame, Toast.LENGTH_LONG).show();
                        }

                        Rate.askForRatingIfNeeded(getActivity());

                    }
                }

            }
        });

        return v;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }


    @Override
    public void onDestroy() {
        // Only a shown ad triggers a refresh, so closing the dialog without an ad leaves the
        // preloaded list untouched.
        if (adShown) {
            MainActivity.refreshAd();
        }
        super.onDestroy();
    }
}
