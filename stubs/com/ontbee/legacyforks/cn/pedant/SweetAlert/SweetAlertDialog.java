/* Small working replacement for a fork of the SweetAlertDialog library, which no registry serves: a plain Dialog with a
   title, a text and two buttons, its views built in code. */
package com.ontbee.legacyforks.cn.pedant.SweetAlert;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SweetAlertDialog extends Dialog {
    public static final int NORMAL_TYPE = 0;

    private final TextView content;
    private final Button confirm;
    /**
     * A button with no listener does nothing here, while the library closes the dialog on confirm.
     * The cancel button always shows, where the library shows it only once cancel text is set.
     */
    private final Button cancel;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog dialog);
    }

    /**
     * The type is ignored, so no icon is drawn, unlike the library, which picks one per type.
     */
    public SweetAlertDialog(Context context, int type) {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        content = new TextView(context);
        confirm = new Button(context);
        confirm.setId(android.R.id.button1);
        cancel = new Button(context);
        cancel.setId(android.R.id.button2);
        layout.addView(content);
        layout.addView(confirm);
        layout.addView(cancel);
        setContentView(layout);
    }

    public SweetAlertDialog setTitleText(String title) {
        setTitle(title);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        content.setText(text);
        return this;
    }

    public SweetAlertDialog setCancelText(String text) {
        cancel.setText(text);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirm.setText(text);
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancel.setOnClickListener(v -> listener.onClick(this));
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirm.setOnClickListener(v -> listener.onClick(this));
        return this;
    }

    /** Closes the dialog; this replacement has no animation. */
    public void dismissWithAnimation() {
        dismiss();
    }
}
