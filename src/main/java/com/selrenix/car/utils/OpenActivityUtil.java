/*
 * Two PackageManager helpers: one tells whether a package is installed, the other launches a
 * package's launcher activity.
 */
package com.selrenix.car.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public class OpenActivityUtil {

    /**
     * 判断应用是否已安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            // NameNotFoundException is taken as the sign that the package is absent; flags 0
            // requests no extra info.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 按包名打开应用的启动界面
     */
    public static void doStartApplicationWithPackageName(String packageName, Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        // A package with no launch intent, or one that is not installed, is skipped silently.
        if (intent != null) {
            // NEW_TASK lets a non-Activity context start it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
