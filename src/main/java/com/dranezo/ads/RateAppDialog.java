/*
 * Decides, when constructed, whether to ask for a rating or show an interstitial, using two string
 * keys in the default SharedPreferences. Once "RateApp" is anything other than "no", only an
 * interstitial is shown. Otherwise, with "AppLove" at "no", the user is first asked whether they
 * love the app: Yes records "AppLove" and leads to the rate dialog, No shows an interstitial. A
 * user who already answered Yes goes straight to the rate dialog, whose confirm button records
 * "RateApp" and opens the store page, while "not now" shows an interstitial and finishes the
 * activity.
 */
package com.dranezo.ads;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.dranezo.zipextractor.lite.R;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

public class RateAppDialog {
    private Activity activity;

    public RateAppDialog(Activity activity) {
        this.activity = activity;
        // Both keys default to "no", so a fresh install starts with the love question.
        String appLove = PreferenceManager.getDefaultSharedPreferences(activity).getString("AppLove", "no");
        String rateApp = PreferenceManager.getDefaultSharedPreferences(activity).getString("RateApp", "no");

        // "yes" is the only value written here, but any value other than "no" counts as already
        // rated.
        if (!"no".equals(rateApp)) {
            new AdManager(activity).showInterstitial();
        } else {
            if (appLove.equals("no")) {
                showLoveDialog();
            } else {
                showRateDialog();
            }
        }
    }

    private void showLoveDialog() {
        SweetAlertDialog dialog = new SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE)
                .setTitleText(activity.getString(R.string.love))
                .setContentText(activity.getString(R.string.do_you_love_this_app))
                .setConfirmText(activity.getString(R.string.yes))
                .setConfirmClickListener(sweetAlertDialog -> {
                    sweetAlertDialog.dismiss();
                    sweetAlertDialog.dismissWithAnimation();
                    // apply() updates the in-memory preferences immediately and writes to disk in
                    // the background, so the next construction already sees "yes".
                    PreferenceManager.getDefaultSharedPreferences(this.activity).edit().putString("AppLove", "yes").apply();
                    showRateDialog();
                })
                .setCancelText(activity.getString(R.string.no))
                .setCancelClickListener(sweetAlertDialog -> {
                    sweetAlertDialog.dismiss();
                    sweetAlertDialog.dismissWithAnimation();
                    new AdManager(activity).showInterstitial();
                });
        // The user has to pick Yes or No; back presses and outside taps do not dismiss the dialog.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void showRateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setView(activity.getLayoutInflater().inflate(R.layout.dialog_rate, null));
        builder.setCancelable(false);

        builder.setPositiveButton(activity.getString(R.string.lets_go), (dialog, which) -> {
            // Stored before the store launch, so the prompt stops appearing even when no app
            // handles the market URI.
            PreferenceManager.getDefaultSharedPreferences(this.activity).edit().putString("RateApp", "yes").apply();
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("market://details?id=" + this.activity.getPackageName())));
            } catch (ActivityNotFoundException anfe) {
                // When no store app is installed the exception is only logged, and the dialog
                // still closes.
                anfe.printStackTrace();
            }
            dialog.dismiss();
        });

        builder.setNegativeButton(activity.getString(R.string.not_now), (dialog, which) -> {
            dialog.dismiss();
            new AdManager(activity).showInterstitial();
            // The host activity is finished right after the interstitial is requested, whether or
            // not the ad has loaded yet.
            activity.finish();
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }
}
