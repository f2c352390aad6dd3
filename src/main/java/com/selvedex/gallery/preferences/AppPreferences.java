/*
 * A lazily created single instance over the private "settings" preferences; at present it only
 * writes viewMode.
 */
package com.selvedex.gallery.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Single instance over the app's "settings" preferences.
 */
public class AppPreferences {

    private static AppPreferences instance;
    private final SharedPreferences prefs;

    private AppPreferences(Context context) {
        // The application context keeps the instance from holding the first caller's activity.
        prefs = context.getApplicationContext().getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    public static synchronized AppPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new AppPreferences(context);
        }
        return instance;
    }

    public void setViewMode(int viewMode) {
        // apply() returns at once and writes to disk in the background.
        prefs.edit().putInt("viewMode", viewMode).apply();
    }
}
