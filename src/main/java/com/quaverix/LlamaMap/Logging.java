/*
 * Logs the app's package name and its versionName once under Constants.TAG, writing "unknown" when
 * the package manager cannot find the app's own package.
 */
package com.quaverix.LlamaMap;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Logging set-up: names the app and version that is logging, under Constants.TAG.
 */
public class Logging {

    public static void Init(Context context) {
        String version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException ex) {
            version = "unknown";
        }
        Log.i(Constants.TAG, "Logging started for " + context.getPackageName() + " " + version);
    }
}
