/*
 * Shows a splash logo while an interstitial ad loads, then moves on to the SD-card browser,
 * passing along any data URI the activity was started with. The ad listener, a five-second timer,
 * onPause and onResume coordinate through the shared skipSplash flag: once it is set, an ad that
 * finishes loading is no longer shown by the listener, and onResume shows a loaded ad or, failing
 * that, opens the browser. Opening the browser always goes through the storage permission check;
 * when a request is issued instead, onRequestPermissionsResult with code 123 either continues or
 * finishes the activity.
 */
package com.dranezo.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.ImageView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.dranezo.ads.StoragePermissions;
import com.dranezo.unrar.activity.BrowseSdcardActivity;
import com.dranezo.zipextractor.lite.R;

import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends Activity {
    private InterstitialAd interstitialAd;
    /**
     * Set once the splash phase is over, by the timer firing or by onPause; it stops onAdLoaded
     * from showing the ad and lets onResume open the browser.
     */
    private boolean skipSplash;
    private Timer splashTimer;

    private void openBrowser() {
        Intent intent = new Intent(this, BrowseSdcardActivity.class);
        // Forwards the launching intent's data URI, if any, so the browser receives the same
        // target.
        intent.setData(getIntent().getData());
        startActivity(intent);
    }

    public void openBrowserIfPermitted() {
        // A false result means a permission request was issued; the browser is then opened from
        // onRequestPermissionsResult instead of here.
        if (StoragePermissions.checkStoragePermission(this)) {
            openBrowser();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView splashLogo = new ImageView(this);
        splashLogo.setImageResource(R.drawable.logo);
        setContentView(splashLogo);
        interstitialAd = new InterstitialAd(this, getString(R.string.interstitial_id));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                if (!skipSplash) {
                    // Cancels the five-second fallback so it does not open the browser while the
                    // ad is on screen.
                    splashTimer.cancel();
                    interstitialAd.show();
                }
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // On a load failure the browser opens at once instead of waiting for the timer.
                openBrowserIfPermitted();
            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });
        interstitialAd.loadAd();
        // Continue to the browser if no ad has been shown after five seconds
        splashTimer = new Timer();
        splashTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Set before the browser opens so that an ad finishing its load afterwards is not
                // shown over it.
                skipSplash = true;
                // TimerTask runs on the Timer's own background thread, so the browser is started
                // on the UI thread.
                runOnUiThread(() -> openBrowserIfPermitted());
            }
        }, 5000);
    }

    @Override
    public void onPause() {
        // After a pause the timer must not open the browser and the ad callback must not call
        // show(); onResume continues from here.
        splashTimer.cancel();
        skipSplash = true;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            // 123 is the request code StoragePermissions passes to requestPermissions.
            case 123: {
                // With an empty result array neither branch runs, and the activity stays on the
                // splash logo.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openBrowser();
                } else if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    finish();
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This also runs right after onCreate. skipSplash is still false then, so the first resume
        // does nothing unless isAdLoaded() already holds.
        if (interstitialAd.isAdLoaded()) {
            // A loaded ad is shown on resume whether or not skipSplash has been set.
            interstitialAd.show();
        } else if (skipSplash) {
            // Reached when the splash phase has ended without a loaded ad, for example on
            // returning to this activity after a pause.
            openBrowserIfPermitted();
        }
    }
}
