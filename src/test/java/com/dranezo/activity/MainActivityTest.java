/*
 * Checks how MainActivity handles storage permission. With reading already granted, it starts
 * BrowseSdcardActivity and passes the VIEW intent's data on unchanged. With reading denied, it
 * requests the permission with code 123 and finishes when the answer is a denial.
 */
package com.dranezo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;

import com.dranezo.unrar.activity.BrowseSdcardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void opensTheBrowserWithTheStartUriOnceStorageMayBeRead() {
        // Granted before the activity is built, so the permission is present from its first check.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        Uri archive = Uri.parse("file:///sdcard/a.zip");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_VIEW, archive)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowseSdcardActivity.class.getName(), started.getComponent().getClassName());
        // The URI arrives as the intent's data, which BrowseSdcardActivity opens only when the
        // scheme is file.
        assertEquals(archive, started.getData());
    }

    @Test
    public void asksForStorageAndFinishesWhenDenied() {
        shadowOf(app).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(123, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The result is delivered by hand, because no real prompt answers under Robolectric.
        activity.onRequestPermissionsResult(123, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(activity.isFinishing());
    }
}
