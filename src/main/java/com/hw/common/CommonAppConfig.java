/*
 * Keeps app-wide flags (launched, in foreground) in one lazily created instance, and reads this
 * app's own package data through the shared context in CommonAppContext. getVersion caches the
 * version name after the first successful lookup. The static helpers query PackageManager again on
 * every call. CommonAppContext.sInstance has to be set before any of these lookups run.
 */
package com.hw.common;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.List;

public class CommonAppConfig {
    /**
     * Stays null until the first getInstance call.
     */
    private static CommonAppConfig sInstance;

    public static final String PACKAGE_NAME = "com.dallevan.workbench";

    public static final String CAMERA_IMAGE_PATH = "/camera/";
    public static final String GIF_PATH = "/gif/";

    /**
     * Version name cached by getVersion; null until a lookup succeeds.
     */
    private String mVersion;
    private boolean mLaunched;  // 是否启动了
    /**
     * 应用是否在前台
     */
    private boolean mFrontGround;

    private static final String DIR_NAME = "gani";

    private CommonAppConfig() {
    }

    /**
     * The outer null test skips the lock once the instance exists; the inner test stops two
     * threads that both saw null from each building an instance.
     */
    public static CommonAppConfig getInstance() {
        if (sInstance == null) {
            synchronized (CommonAppConfig.class) {
                if (sInstance == null) {
                    sInstance = new CommonAppConfig();
                }
            }
        }
        return sInstance;
    }

    public String getVersion() {
        // Null or empty means not loaded yet; a failed lookup is caught, leaves the field null and
        // is retried on the next call.
        if (TextUtils.isEmpty(mVersion)) {
            PackageInfo packageInfo = null;
            try {
                packageInfo = CommonAppContext.sInstance
                        .getPackageManager()
                        .getPackageInfo(PACKAGE_NAME, 0);
                mVersion = packageInfo.versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mVersion;
    }

    /**
     * Returns the string stored under name in the application meta-data of PACKAGE_NAME, or null
     * when the package is not found or the key is absent.
     */
    private static String getMetaDataString(String name) {
        String value = null;
        try {
            PackageManager pm = CommonAppContext.sInstance.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(PACKAGE_NAME, PackageManager.GET_META_DATA);
            value = appInfo.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Scans every installed package and matches names case-insensitively; a null or empty name
     * returns false without querying.
     */
    public static boolean isAppExist(String packageName) {
        if (!TextUtils.isEmpty(packageName)) {
            List<PackageInfo> pInfos = CommonAppContext.sInstance.getPackageManager().getInstalledPackages(0);
            for (PackageInfo info : pInfos) {
                if (packageName.equalsIgnoreCase(info.packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isLaunched() {
        return mLaunched;
    }

    public void setLaunched(boolean launched) {
        this.mLaunched = launched;
    }

    public boolean isFrontGround() {
        return mFrontGround;
    }

    public void setFrontGround(boolean frontGround) {
        this.mFrontGround = frontGround;
    }
}
