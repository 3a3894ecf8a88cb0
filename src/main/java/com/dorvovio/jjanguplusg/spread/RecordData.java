/*
 * Saves and reads string values by key in one private SharedPreferences file named by SHAPENAME,
 * so a later getPreference call on the same key sees what setPreference wrote.
 */
package com.dorvovio.jjanguplusg.spread;

import android.content.Context;
import android.content.SharedPreferences;

public class RecordData {
    public static final String SHAPENAME = "fee";

    public static void setPreference(Context activity, String title, String value) {
        SharedPreferences sp = activity.getSharedPreferences(SHAPENAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(title, value);
        // commit writes to storage synchronously, so the caller waits until the write finishes.
        editor.commit();
    }
    public static String getPreference(Context activity, String title) {
        SharedPreferences sp = activity.getSharedPreferences(SHAPENAME, Context.MODE_PRIVATE);
        // A key that was never set gives the empty string, which looks the same as a stored empty
        // value.
        return sp.getString(title, "");
    }
}
