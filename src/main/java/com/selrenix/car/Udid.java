/*
 * Stores and reads a device id string under the key "udid" in a private SharedPreferences file,
 * also named "udid", where an empty string means nothing is stored.
 */
package com.selrenix.car;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class Udid {
    public static boolean exists(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("udid", context.MODE_PRIVATE);
        String udid = preferences.getString("udid", "");
        // True only when a non-empty value has been stored.
        return !udid.equals("");
    }

    public static String getUdid(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("udid", context.MODE_PRIVATE);
        // The log uses a different default from the return value, so the log line shows when
        // nothing was stored.
        Log.d("jsh", "getUdid: ==================" + preferences.getString("udid", "没读取到"));

        return preferences.getString("udid", "");
    }

    public static boolean setUdid(String udid, Context context) {
            SharedPreferences preferences = context.getSharedPreferences("udid", context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("udid", udid);
            // apply writes to disk in the background, but getUdid sees the new value at once; the
            // method returns true whatever happens.
            editor.apply();
            return true;
    }
}
