/*
 * Holds two static helpers: one asks for storage permissions, the other shows an alert with an OK
 * button. The request returns at once. The user's answer arrives later through the activity's
 * onRequestPermissionsResult with code 9990.
 */
package com.sydarex.skins.noob.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class PermissionHelper {
    private static final String[] STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * True when both storage permissions are granted. Otherwise asks for them with request 9990,
     * which PreviewActivity answers, and returns false.
     */
    public static boolean requestReadWriteStoragePermissions(Activity activity) {
        // Asks for both permissions even when only one is missing, so the result covers the pair.
        for (String permission : STORAGE) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, STORAGE, 9990);
                return false;
            }
        }
        return true;
    }

    /**
     * The OK button only closes the dialog.
     */
    public static void showAlert(Activity activity, String title, String message) {
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
