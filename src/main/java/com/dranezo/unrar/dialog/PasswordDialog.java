/*
 * Asks for a password in a small dialog. OK stores the typed text, and Cancel stores a single
 * space and sets cancelled; both then dismiss. The caller reads getPassword and isCancelled after
 * dismissal. If the dialog closes any other way, password stays null and cancelled stays false.
 */
package com.dranezo.unrar.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.dranezo.zipextractor.lite.R;

public class PasswordDialog
        extends Dialog
        implements View.OnClickListener {
    private EditText passwordEdit;

    private boolean cancelled = false;
    private String password = null;

    public PasswordDialog(Context context) {
        super(context);
    }

    public String getPassword() {
        return password;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.butPasswordOk)
            password = passwordEdit.getText().toString();
        else if (v.getId() == R.id.butAnnulePass) {
            // After cancelling, getPassword returns a non-null one-space string, so isCancelled is
            // the only way to tell a cancel from an OK.
            password = " ";
            cancelled = true;
        } else
            return;

        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.password_diag);

        findViewById(R.id.butPasswordOk).setOnClickListener(this);
        findViewById(R.id.butAnnulePass).setOnClickListener(this);

        passwordEdit = (EditText) findViewById(R.id.editTextPassword);
        setTitle(getContext().getString(R.string.password));
    }
}
