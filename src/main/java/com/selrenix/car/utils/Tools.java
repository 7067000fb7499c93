/*
 * Static helpers for network state checks and for a device identifier built from the telephony
 * device ID.
 */
package com.selrenix.car.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.util.UUID;

public class Tools {
    public static String TAG = Tools.class.getSimpleName();

    /**
     * Returns false for a null context or no active network, and true only when the active
     * network's type is Wi-Fi.
     */
    public static boolean isWifiConnected(Context context) {
        if (context != null) {
            NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        }
        return false;
    }

    public static boolean isConnected(Context context) {
        if (context != null) {
            NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnected();
        }
        return false;
    }

    /**
     * Hashes the device ID bytes (default charset) into a name-based MD5 UUID and drops the
     * dashes, giving 32 hex digits. Without phone-state permission this throws SecurityException,
     * and a null device ID throws NullPointerException.
     */
    public static String getImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        Log.d(TAG, "getImei: " + tm.getDeviceId());
        Log.d(TAG, "getImei uuid: " + UUID.nameUUIDFromBytes(tm.getDeviceId().getBytes()).toString().replace("-", ""));
        return UUID.nameUUIDFromBytes(tm.getDeviceId().getBytes()).toString().replace("-", "");
    }

    /**
     * Treats a non-null device ID as proof of phone-state permission; a refused read is none.
     */
    public static boolean isPermission(Context context){
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // The logging call reads the ID first, so a refusal there also lands in the catch.
            Log.d(TAG, "isPermission: " + tm.getDeviceId());
            return tm.getDeviceId() != null;
        } catch (SecurityException e) {
            return false;
        }
    }
}
