/*
 * Typed wrappers around one private SharedPreferences file, with fixed defaults for keys that are
 * not set.
 */
package com.framework.core.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {

    private static final String FILE_NAME = "share_data";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Integers and Booleans keep their type; any other value, such as a Long or a Float, is stored
     * as its toString text and must be read back with getString.
     */
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = getSp(context).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        // apply writes to disk in the background, but later gets see the new value at once.
        editor.apply();
    }

    /**
     * 未设置时返回 ""
     */
    public static String getString(Context context, String key) {
        return getSp(context).getString(key, "");
    }

    /**
     * 未设置时返回 -1
     */
    public static int getInt(Context context, String key) {
        return getSp(context).getInt(key, -1);
    }

    public static boolean getBoolean(Context context, String key) {
        // Returns false when the key is unset, so an absent key cannot be told apart from a stored
        // false.
        return getSp(context).getBoolean(key, false);
    }
}
