/*
 * Reads strings from the app's default SharedPreferences through one shared instance bound to the
 * application context.
 */
package com.renbetro.megalotto.helper;

import android.content.Context;
import android.preference.PreferenceManager;

public class Preferences {
    private static Preferences instance;
    private final Context context;

    private Preferences(Context context) {
        this.context = context;
    }

    // One instance per Application, over its default SharedPreferences
    public static synchronized Preferences getInstance(Context context) {
        Context application = context.getApplicationContext();
        // An application context other than the one held replaces the instance, so it never reads
        // through an old one.
        if (instance == null || instance.context != application)
            instance = new Preferences(application);
        return instance;
    }

    public String getString(String key) {
        // A missing key gives an empty string, never null.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }
}
