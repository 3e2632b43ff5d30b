package com.sydarex.skins.noob;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.firebase.FirebaseApp;
import com.squareup.picasso.Picasso;

/**
 * Gives the app-wide default preferences. Picasso and Firebase are set up here as well, so they
 * work where no content provider starts them.
 */
public class App extends Application {
    private static App instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        FirebaseApp.initializeApp(this);
        Picasso.setSingletonInstance(new Picasso.Builder(this).build());
    }

    public static SharedPreferences getSharedPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(instance);
    }
}
