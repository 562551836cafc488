// Stand-in for the LANDI terminal SDK's device service: keeps which package logged in.
package com.landicorp.android.eptapi;

import android.content.Context;

public class DeviceService {
    private static String loginPackage;

    public static void login(Context context) {
        login(context, context.getPackageName());
    }

    public static void login(Context context, String packageName) {
        loginPackage = packageName;
    }

    public static boolean isLogin() {
        return loginPackage != null;
    }

    public static boolean isLogin(String packageName) {
        return packageName.equals(loginPackage);
    }
}
