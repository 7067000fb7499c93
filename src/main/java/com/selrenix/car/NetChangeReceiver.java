/*
 * Shows a short toast when a broadcast with MainActivity.CONNECTIVITY_CHANGE_ACTION arrives and
 * Tools.isConnected reports no connection. Other actions, and changes that leave the device
 * connected, are ignored.
 */
package com.selrenix.car;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.selrenix.car.utils.Tools;

/**
 * 网络变化广播，断网时提示。
 */
public class NetChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (MainActivity.CONNECTIVITY_CHANGE_ACTION.equals(intent.getAction()) && !Tools.isConnected(context)) {
            Toast.makeText(context, "网络连接已断开", Toast.LENGTH_SHORT).show();
        }
    }
}
