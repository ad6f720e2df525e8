/*
 * Shows the progress of an UncompressTask and lets the user stop it. onCreate must run before
 * setProgress or markFinished, because it binds the bar, the text and the button. The finished
 * flag changes what the single button and the dismissal do: before completion both stop the task,
 * and afterwards the button only closes the dialog.
 */
package com.dranezo.unrar.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dranezo.unrar.nativeinterface.UncompressTask;
import com.dranezo.zipextractor.lite.R;

public class UncompressProgressDialog extends Dialog implements View.OnClickListener {
    private final UncompressTask task;

    private ProgressBar progressBar;
    private TextView percentText;
    private String title = "";
    private Button stopButton;
    private boolean finished = false;

    public UncompressProgressDialog(Context context, UncompressTask task, String title) {
        super(context);

        this.task = task;
        this.title = title;
    }

    /**
     * Forces 100 %, changes the title, and relabels the button to "back". It also sets finished,
     * so later clicks and the dismissal no longer stop the task.
     */
    public void markFinished() {
        setProgress(100);
        setTitle(getContext().getString(R.string.finish));
        stopButton.setText(getContext().getString(R.string.back));
        finished = true;
    }

    /**
     * The value goes to the bar as is and is shown as text, for example 42 becomes "42 %".
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
        percentText.setText(String.valueOf(progress) + " %");
    }

    @Override
    public void onClick(View v) {
        // Before completion, the click asks the task to stop and retitles the dialog but leaves it
        // open; after completion, it closes the dialog.
        if (v.getId() == R.id.butStopOk) {
            if (finished)
                dismiss();
            else {
                task.stop();
                setTitle(getContext().getString(R.string.stop_in_progress));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_LEFT_ICON);
        setContentView(R.layout.uncompress_diag);
        setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, R.drawable.extract_progress);
        progressBar = (ProgressBar) findViewById(R.id.progressBarUncompress);
        setTitle(title);
        percentText = (TextView) findViewById(R.id.textViewPourcent);
        stopButton = (Button) findViewById(R.id.butStopOk);
        stopButton.setOnClickListener(this);
        stopButton.setText(getContext().getString(R.string.stop));

        // Closing the dialog before completion stops the task
        setOnDismissListener(dialog -> {
            if (!finished)
                task.stop();
        });
    }
}
