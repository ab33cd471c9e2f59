/*
 * Wraps the private SharedPreferences file rider_prefs, opened through the application context so
 * no screen is held. Each with() call makes a new light wrapper. Getters return the default for an
 * absent key. Each save applies one key asynchronously, so a later read sees it at once while the
 * disk write finishes afterward.
 */
package product.clicklabs.jugnoo.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings (SharedPreferences).
 */
public class Prefs {

    private static final String PREFS_NAME = "rider_prefs";
    private final SharedPreferences preferences;

    private Prefs(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static Prefs with(Context context) {
        return new Prefs(context);
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void save(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /**
     * Stored as a long, so getInt on this key would throw ClassCastException.
     */
    public void save(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public void saveInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public void saveBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
