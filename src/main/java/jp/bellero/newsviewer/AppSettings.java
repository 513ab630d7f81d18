/*
 * Wraps the app's default SharedPreferences in static accessors for orientation, font size and a
 * JavaScript flag. init must run before any getter or setter, because the preferences field stays
 * null until initPreferences assigns it. Initialization gives each of the three keys its default
 * only when the key is absent, and builds the menu-id-to-name map that the browser toolbar's
 * font-size items look up.
 */
package jp.bellero.newsviewer;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.HashMap;
import java.util.Map;

import jp.bellero.impressviewer.R;

public class AppSettings {
    private static final String TAG = AppSettings.class.getSimpleName();

    private AppSettings() { }

    private static SharedPreferences preferences;

    public static String getOrientation() {
        return preferences.getString("orientation", "unspecified");
    }

    public static void init(Context context) {
        initPreferences(context, false);
    }

    /**
     * With override false, as init passes it, stored user choices survive and each missing key
     * gets its default in its own apply(). The JavaScript default comes from AppController's
     * settings, so that instance must exist before this runs.
     */
    private static void initPreferences(Context context, boolean override) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        if (override || !preferences.contains("orientation")) {
            preferences.edit().putString("orientation", "unspecified").apply();
        }

        if (override || !preferences.contains("font_size")) {
            preferences.edit().putString("font_size", "medium").apply();
        }

        if (override || !preferences.contains("java_script_enabled")) {
            preferences.edit().putBoolean("java_script_enabled",
                AppController.getInstance().settings.isJavaScriptEnabledByDefault()).apply();
        }

        // The map is built only once, so repeated init calls keep the same instance.
        if (fontSizeNames == null) {
            fontSizeNames = new HashMap<>();
            fontSizeNames.put(R.id.action_font_size_xsmall, "xsmall");
            fontSizeNames.put(R.id.action_font_size_small, "small");
            fontSizeNames.put(R.id.action_font_size_medium, "medium");
            fontSizeNames.put(R.id.action_font_size_large, "large");
            fontSizeNames.put(R.id.action_font_size_xlarge, "xlarge");
        }
    }

    public static Map<Integer, String> fontSizeNames;

    /**
     * Writes and returns true only when the value differs from the stored one; e.g. with "medium"
     * stored, passing "large" saves and returns true, while passing "medium" returns false.
     */
    public static boolean setFontSize(String fontSize) {
        boolean changed = false;
        if (!fontSize.equals(AppSettings.getFontSize())) {
            preferences.edit().putString("font_size", fontSize).apply();
            changed = true;
        }
        return changed;
    }

    public static String getFontSize() {
        return preferences.getString("font_size", "medium");
    }

    public static boolean isJavaScriptEnabled() {
        return true;
    }
}
