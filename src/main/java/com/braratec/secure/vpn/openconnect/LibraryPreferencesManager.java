package com.braratec.secure.vpn.openconnect;

import android.content.Context;
import android.content.SharedPreferences;

public class LibraryPreferencesManager {
    private static final String TAG = "OpenConnect";

    private Context applicationContext;
    public SharedPreferences mAppPrefs;

    // Singleton instance
    private static LibraryPreferencesManager instance;

    // Private constructor to prevent direct instantiation
    private LibraryPreferencesManager() {}

    // Lazily created singleton (not synchronized)
    public static LibraryPreferencesManager getInstance() {
        if (instance == null) {
            instance = new LibraryPreferencesManager();
        }
        return instance;
    }

    // Method to initialize with host app's context
    public void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null");
        }
        // Holding the application context, not the caller's, lets this singleton outlive any
        // activity passed to init. Calling init again simply replaces both fields.
        this.applicationContext = context.getApplicationContext();
        // Initialize SharedPreferences using the application context
        mAppPrefs = applicationContext.getSharedPreferences(TAG, Context.MODE_PRIVATE);
    }

    // Whether init(Context) has been called
    public boolean isInitialized() {
        return applicationContext != null && mAppPrefs != null;
    }

    // Stores a string in the preferences
    public void saveString(String key, String value) {
        // Throws IllegalStateException until init has run, for reads and writes alike.
        checkInitialization();
        // apply writes to disk asynchronously, but a getString right after already sees the new
        // value in memory.
        mAppPrefs.edit().putString(key, value).apply();
    }

    public String getString(String key, String defaultValue) {
        checkInitialization();
        return mAppPrefs.getString(key, defaultValue);
    }

    private void checkInitialization() {
        if (!isInitialized()) {
            throw new IllegalStateException("LibraryPreferencesManager is not initialized. Call init(Context) first.");
        }
    }
}
