/*
 * Launches MainActivity under Robolectric with either a launcher intent or a VIEW intent for the
 * file named by the archive system property. It then grants storage reading, answers the
 * permission request as granted, builds whatever activity MainActivity started, and prints that
 * activity's title and each list row. A row is printed as the texts of its TextViews in layout
 * order, each followed by two spaces, with empty texts left out.
 */
package com.dranezo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dranezo.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/**
 * Starts the app under Robolectric, the host here, as Android's launcher does, answers the storage prompt with
 * Allow and prints the screen MainActivity opens. Not named like a test, so `mvn test` skips it; run it with
 * `mvn -B -q test -Dtest=StartApp [-Darchive=/path/to/an.zip]`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        String archive = System.getProperty("archive");
        // The path is made absolute so the file: URI carries a full path.
        Intent launch = archive == null
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                : new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(archive).getAbsoluteFile()));
        MainActivity main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Idling runs the work that setup posted before the permission answer is delivered.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // 123 matches the request code that MainActivityTest expects MainActivity to use.
        main.onRequestPermissionsResult(123, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});

        Intent next = shadowOf(main).getNextStartedActivity();
        // The started activity's class is looked up by name, so any screen MainActivity chooses
        // can be built.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, next).setup().get();
        ListView list = activity.findViewById(android.R.id.list);
        System.out.println("== " + activity.getTitle());
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            System.out.println(texts(list.getAdapter().getView(i, null, list)));
    }

    private static String texts(View view) {
        // A TextView ends the recursion; other views add text only through their children when
        // they are ViewGroups.
        if (view instanceof TextView)
            return ((TextView) view).length() == 0 ? "" : ((TextView) view).getText() + "  ";
        StringBuilder row = new StringBuilder();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                row.append(texts(((ViewGroup) view).getChildAt(i)));
        return row.toString();
    }
}
