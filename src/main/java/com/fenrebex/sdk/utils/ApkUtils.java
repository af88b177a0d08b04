package com.fenrebex.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

public final class ApkUtils {

    private ApkUtils() {
    }

    // The package name in the APK file at path, or null if it is not a readable APK.
    public static String getApkPackageName(String path) {
        Context context = AppContext.get();
        if (context == null || TextUtils.isEmpty(path)) return null;
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(path, 0);
        return info == null ? null : info.packageName;
    }

    // The installed package packageName, or null if it is not installed.
    public static PackageInfo getInstalledInfo(String packageName) {
        Context context = AppContext.get();
        if (context == null || TextUtils.isEmpty(packageName)) return null;
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
