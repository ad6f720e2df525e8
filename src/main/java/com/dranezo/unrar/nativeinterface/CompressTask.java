/*
 * Runs one zip creation from CompressParams on AsyncTask's background thread and reports the
 * result on the main thread. Any exception is returned as the result instead of being thrown, so
 * onPostExecute can show a failure toast with its message. The browser is refreshed in both cases,
 * so a new zip appears in the list.
 */
package com.dranezo.unrar.nativeinterface;

import android.os.AsyncTask;
import android.widget.Toast;

import com.dranezo.unrar.activity.BrowseSdcardActivity;
import com.dranezo.unrar.model.CompressParams;
import com.dranezo.zipextractor.lite.R;

import net.lingala.zip4j.core.ZipFile;

/**
 * Writes the zip off the main thread, then tells the result and refreshes the browser.
 */
public class CompressTask extends AsyncTask<CompressParams, Void, Exception> {
    private final BrowseSdcardActivity activity;

    public CompressTask(BrowseSdcardActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Exception doInBackground(CompressParams... params) {
        CompressParams p = params[0];
        try {
            new ZipFile(p.getArchiveFile())
                    .createZipFile(p.getFiles(), p.getZipParameters(), p.isMultipart(), p.getPartSize());
            return null;
        } catch (Exception e) {
            // A caught exception becomes the result, so the failure is reported on the main
            // thread.
            return e;
        }
    }

    @Override
    protected void onPostExecute(Exception error) {
        String message = error == null ? activity.getString(R.string.finish)
                : activity.getString(R.string.failed, error.getMessage());
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        // refresh only reads the folder again when the browser is in folder mode.
        activity.refresh();
    }
}
