/*
 * Wraps one SharedPreferences file behind a static instance: init must run before getInstance,
 * which otherwise returns null, and each init call replaces the earlier instance. Writes go
 * through apply, so they are queued to disk in the background while reads see the new value at
 * once.
 */
package book.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's preferences file. */
public class SharedPreferencesUtil {
    private static SharedPreferencesUtil instance;
    private final SharedPreferences prefs;

    private SharedPreferencesUtil(Context context, String name, int mode) {
        prefs = context.getSharedPreferences(name, mode);
    }

    public static void init(Context context, String name, int mode) {
        instance = new SharedPreferencesUtil(context, name, mode);
    }

    public static SharedPreferencesUtil getInstance() {
        return instance;
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
