/*
 * Extracts on a background thread while a progress dialog runs on the main thread. onPreExecute
 * shows UncompressProgressDialog, and doInBackground runs ArchiveListing.extract with this task as
 * its Listener. onEntry turns each written entry into a published percentage for the dialog. The
 * dialog holds this task so it can call stop, which is checked after each entry. A failure comes
 * back as the result and becomes a toast after the dialog is marked finished.
 */
package com.dranezo.unrar.nativeinterface;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.dranezo.unrar.dialog.UncompressProgressDialog;
import com.dranezo.unrar.model.archive.ArchiveEntry;
import com.dranezo.unrar.model.archive.ArchiveListing;
import com.dranezo.zipextractor.lite.R;

import java.io.File;
import java.util.List;

/**
 * Extracts entries of an archive into a folder while UncompressProgressDialog shows the percentage.
 */
public class UncompressTask extends AsyncTask<Void, Integer, Exception> implements ArchiveListing.Listener {
    private final Context context;
    private final ArchiveListing archive;
    private final List<ArchiveEntry> entries;
    private final File destination;
    private final String password;
    private UncompressProgressDialog dialog;
    /**
     * volatile because stop is called on the main thread and read in onEntry on the background
     * thread.
     */
    private volatile boolean stopped = false;

    public UncompressTask(Context context, ArchiveListing archive, List<ArchiveEntry> entries, File destination,
                          String password) {
        this.context = context;
        this.archive = archive;
        this.entries = entries;
        this.destination = destination;
        this.password = password;
    }

    /**
     * Stops before the next entry.
     */
    public void stop() {
        stopped = true;
    }

    @Override
    public boolean onEntry(int done, int total) {
        // Integer percent: 1 of 3 gives 33, and 3 of 3 gives 100.
        publishProgress(done * 100 / total);
        return !stopped;
    }

    @Override
    protected void onPreExecute() {
        dialog = new UncompressProgressDialog(context, this, archive.getName());
        dialog.show();
    }

    @Override
    protected Exception doInBackground(Void... params) {
        try {
            archive.extract(entries, destination, password, this);
            return null;
        } catch (Exception e) {
            return e;
        }
    }

    @Override
    protected void onProgressUpdate(Integer... progress) {
        dialog.setProgress(progress[0]);
    }

    @Override
    protected void onPostExecute(Exception error) {
        dialog.markFinished();
        if (error != null)
            Toast.makeText(context, context.getString(R.string.failed, error.getMessage()), Toast.LENGTH_LONG).show();
    }
}
