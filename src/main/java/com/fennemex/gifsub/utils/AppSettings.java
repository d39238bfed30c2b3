package com.fennemex.gifsub.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * App settings
 */
public class AppSettings {

    /**
     * whether gifs auto play
     *
     * @return true if auto play
     */
    public static boolean isAutoPlay(Context context) {
        // All three flags default to true until the user stores a value.
        return getPreferences(context).getBoolean("pref_auto_play", true);
    }

    /**
     * whether gifs are auto added to mine
     *
     * @return true if auto add
     */
    public static boolean isAutoAddMine(Context context) {
        return getPreferences(context).getBoolean("pref_auto_add_mine", true);
    }

    /**
     * whether gifs are auto added to shared
     *
     * @return true if auto add
     */
    public static boolean isAutoAddShare(Context context) {
        return getPreferences(context).getBoolean("pref_auto_add_share", true);
    }

    /**
     * Every setting lives in the private "app_settings" preferences file.
     */
    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("app_settings", Context.MODE_PRIVATE);
    }
}
