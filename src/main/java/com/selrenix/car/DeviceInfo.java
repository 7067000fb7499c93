/*
 * Derives a stable hex identifier from the phone's telephony device id.
 */
package com.selrenix.car;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class DeviceInfo {
    private Context context;

    public DeviceInfo(Context context) {
        this.context = context;
    }

    /**
     * Hashes the device id's bytes, in the platform default charset, into a name-based UUID and
     * drops the hyphens, giving 32 hex characters; the same id always yields the same string.
     */
    public String getUUID() {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String deviceId;
        try {
            deviceId = manager.getDeviceId();
        } catch (SecurityException e) {
            deviceId = null;
        }
        // No device id, or a refused read, means no identifier, and null is returned.
        if (deviceId == null){
            return null;
        }
        UUID uuid = UUID.nameUUIDFromBytes(deviceId.getBytes());
        return uuid.toString().replace("-", "");
    }
}
