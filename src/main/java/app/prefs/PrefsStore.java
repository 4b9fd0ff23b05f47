package app.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.unity3d.player.UnityPlayer;

/**
 * Flags kept in the app's SharedPreferences, so they outlive a restart.
 */
public class PrefsStore {

    private static SharedPreferences prefs() {
        return UnityPlayer.currentActivity.getSharedPreferences("app_prefs", Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(String key) {
        return prefs().getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }
}
