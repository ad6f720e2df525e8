/*
 * Reports whether external storage can be read, asking the user for READ_EXTERNAL_STORAGE when it
 * cannot. Below API 23 the permission is granted at install time, so it answers true at once.
 * Otherwise it returns false after issuing a request with code 123, and the caller must continue
 * in its onRequestPermissionsResult.
 */
package com.dranezo.ads;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class StoragePermissions {
    @TargetApi(16)
    public static boolean checkStoragePermission(Context context) {
        if (Build.VERSION.SDK_INT < 23) {
            return true;
        }
        if (ContextCompat
                .checkSelfPermission(
                        context,
                        "android.permission.READ_EXTERNAL_STORAGE")
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        }

        // Only reached on API 23 or later without the permission; the context must then be an
        // Activity, or this cast throws ClassCastException.
        Activity activity = (Activity) context;

        if (ActivityCompat.shouldShowRequestPermissionRationale(
                activity, "android.permission.READ_EXTERNAL_STORAGE")) {
            ActivityCompat.requestPermissions(
                    activity, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, 123);
        } else {
            ActivityCompat.requestPermissions(
                    activity, new String[]{"android.permission.READ_EXTERNAL_STORAGE"},
                    123);
        }
        // false means a request is now pending, not that permission was denied.
        return false;
    }
}
