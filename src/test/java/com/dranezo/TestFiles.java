/*
 * Shared test helpers: root creates the test storage folder, write and read handle UTF-8 text
 * through commons-io, and finishTasks completes pending AsyncTask work before assertions run.
 */
package com.dranezo;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/** Helpers of the tests: files on the test storage and waiting for the app's AsyncTasks. */
public class TestFiles {
    public static File root() {
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        return root;
    }

    public static File write(File file, String text) throws IOException {
        FileUtils.writeStringToFile(file, text, StandardCharsets.UTF_8);
        return file;
    }

    public static String read(File file) throws IOException {
        return FileUtils.readFileToString(file, StandardCharsets.UTF_8);
    }

    /** Waits for the AsyncTasks started so far (they run one after another), then runs what they posted. */
    public static void finishTasks() throws Exception {
        FutureTask<Void> marker = new FutureTask<>(() -> null);
        // A no-op task on the serial executor runs only after every task queued before it, so
        // waiting on it waits for them all; the 20 seconds bound a task that hangs.
        AsyncTask.SERIAL_EXECUTOR.execute(marker);
        marker.get(20, TimeUnit.SECONDS);
        // onPostExecute and progress updates are posted to the main looper, so idling it delivers
        // them.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
