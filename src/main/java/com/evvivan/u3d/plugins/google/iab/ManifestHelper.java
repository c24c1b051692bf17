/*
 * Static helpers that inspect the running app through UnityPlayer.currentActivity: its version
 * name, a manifest meta-data string, whether a permission is granted, whether a class loads, and
 * whether an activity or receiver is registered. When a check fails, each of the three check
 * methods builds the same style of message and logs it under LOG_TAG. When showAsError is set, it
 * also queues a toast on the UI thread through ToastTask. showToasts is one shared switch that
 * silences every toast.
 */
package com.evvivan.u3d.plugins.google.iab;

import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

class ManifestHelper {
    static final String LOG_TAG = "EvviVan-Google-IAB";
    /**
     * Mutable global flag read by showToast; setting it to false stops toasts but not logging.
     */
    static boolean showToasts = true;

    /**
     * Returns "" when the package lookup fails.
     */
    static String getVersionName() {
        String versionName = "";
        try {
            PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
            return pm.getPackageInfo(UnityPlayer.currentActivity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return versionName;
        }
    }

    /**
     * Returns null when the key is absent, the app has no meta-data bundle, or any exception
     * occurs.
     */
    static String getMetaDataString(String name) {
        String value = null;
        PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
        try {
            ApplicationInfo appInfo = pm.getApplicationInfo(UnityPlayer.currentActivity.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo != null && appInfo.metaData != null) {
                value = appInfo.metaData.getString(name);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }

    static boolean checkPermissionDeclared(String permission, boolean showAsError, String addtionalInfo) {
        // Passes only when the permission is granted to the caller or to this process.
        if (UnityPlayer.currentActivity.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // For permission "X" with showAsError false and no extra info, this gives "<LOG_TAG>
        // Warning: Permission "X" is not declared in AndroidManifest.xml.", followed by the fixed
        // hint.
        StringBuilder msg = new StringBuilder().append(LOG_TAG).append(" ").append(showAsError ? "Error: " : "Warning: ").append("Permission \"").append(permission).append("\" is not declared in AndroidManifest.xml");
        if (addtionalInfo != null) {
            msg.append(", ").append(addtionalInfo).append(".");
        } else {
            msg.append(".");
        }
        msg.append(" Did you forget to run \"Patch Android Configuration\" from EvviVan Unity menu?");
        Log.i(LOG_TAG, msg.toString());
        // Returns false either way; showAsError only chooses the Error or Warning wording and
        // whether a toast appears.
        if (showAsError) {
            showToast(msg.toString(), 1);
            return false;
        }
        return false;
    }

    /**
     * Class.forName also runs the class's static initialisation, and any Exception counts as
     * absent.
     */
    static boolean classExists(String clsName) {
        try {
            Class.forName(clsName);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static boolean checkActivityDeclared(String clsName, boolean showAsError, String addtionalInfo) {
        PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
        try {
            // Looks the activity up under the current activity's package; NameNotFoundException
            // means it is not registered.
            pm.getActivityInfo(new ComponentName(UnityPlayer.currentActivity, clsName), PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            StringBuilder msg = new StringBuilder().append(LOG_TAG).append(" ").append(showAsError ? "Error: " : "Warning: ").append("Activity \"").append(clsName).append("\" is not declared in AndroidManifest.xml");
            if (addtionalInfo != null) {
                msg.append(", ").append(addtionalInfo).append(".");
            } else {
                msg.append(".");
            }
            msg.append(" Did you forget to run \"Patch Android Configuration\" from EvviVan Unity menu?");
            Log.i(LOG_TAG, msg.toString());
            if (showAsError) {
                showToast(msg.toString(), 1);
                return false;
            }
            return false;
        }
    }

    static boolean checkReceiverDeclared(String clsName, boolean showAsError, String addtionalInfo) {
        PackageManager pm = UnityPlayer.currentActivity.getPackageManager();
        try {
            // Same lookup and message as checkActivityDeclared, applied to a broadcast receiver.
            pm.getReceiverInfo(new ComponentName(UnityPlayer.currentActivity, clsName), PackageManager.GET_META_DATA);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            StringBuilder msg = new StringBuilder().append(LOG_TAG).append(" ").append(showAsError ? "Error: " : "Warning: ").append("Receiver \"").append(clsName).append("\" is not declared in AndroidManifest.xml");
            if (addtionalInfo != null) {
                msg.append(", ").append(addtionalInfo).append(".");
            } else {
                msg.append(".");
            }
            msg.append(" Did you forget to run \"Patch Android Configuration\" from EvviVan Unity menu?");
            Log.i(LOG_TAG, msg.toString());
            if (showAsError) {
                showToast(msg.toString(), 1);
                return false;
            }
            return false;
        }
    }

    private static void showToast(String message, int duration) {
        if (showToasts) {
            // Posts the ToastTask to the UI thread through runOnUiThread.
            UnityPlayer.currentActivity.runOnUiThread(new ToastTask(message, duration));
        }
    }

    /**
     * Always logs; whether the toast appears depends on showToasts.
     */
    static void logAndToast(String message) {
        Log.i(LOG_TAG, message);
        showToast(message, 1);
    }
}
