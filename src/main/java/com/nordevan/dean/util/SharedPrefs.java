/*
 * Stores and reads single values in one private preferences file. The typed getter or setter is
 * picked from the runtime class of the default or the value, so get and put must agree on each
 * key's type. A key written as Long and read back with an Integer default makes the platform
 * getter throw ClassCastException.
 */
package com.nordevan.dean.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Small saved values of the app, read and written by the type of the value.
 */
public class SharedPrefs {

    private static final String FILE = "dean";

    // Answers the stored value as the default's type (String, Integer, Long or Boolean).
    public static Object get(Context context, String key, Object defaultValue) {
        SharedPreferences sp = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
        if (defaultValue instanceof Integer) {
            return sp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sp.getLong(key, (Long) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultValue);
        }
        // Any other default, including null, falls through to the String getter. A non-String
        // default such as a Float throws ClassCastException at this cast.
        return sp.getString(key, (String) defaultValue);
    }

    // A null value removes the key.
    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = context.getSharedPreferences(FILE, Context.MODE_PRIVATE).edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // A null value reaches this branch because casting null succeeds. Any other unlisted
            // type, such as a Float, throws ClassCastException before anything is written.
            editor.putString(key, (String) value);
        }
        // apply commits in memory at once and writes to disk asynchronously, so a get right after
        // a put already sees the new value.
        editor.apply();
    }
}
