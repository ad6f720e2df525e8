/*
 * Loads Facebook Audience Network ads into a given activity: an interstitial that shows itself as
 * soon as it finishes loading, and a 50-dp banner placed in the activity's banner_container view.
 * showInterstitial is the entry point for the interstitial: it builds a fresh InterstitialAd with
 * its listener and then starts the load, so each call replaces the ad object held in the field.
 * loadInterstitial alone only prepares the ad; nothing is fetched until showInterstitialIfReady
 * calls loadAd.
 */
package com.dranezo.ads;

import android.app.Activity;
import android.widget.LinearLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.dranezo.zipextractor.lite.R;

public class AdManager extends Activity {
    private final Activity activity;
    private InterstitialAd interstitialAd;

    public AdManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Searches the activity's content view for banner_container and returns null when the current
     * layout has no such view, which showBanner checks for.
     */
    private LinearLayout findBannerContainer(Activity activity) {
        return (LinearLayout)
                activity
                        .getWindow()
                        .getDecorView()
                        .findViewById(android.R.id.content)
                        .findViewById(R.id.banner_container);
    }

    /**
     * Only creates and configures the ad object; the request itself is made by
     * showInterstitialIfReady.
     */
    public void loadInterstitial() {
        interstitialAd = new InterstitialAd(activity, activity.getString(R.string.interstitial_id));
        interstitialAd.setAdListener(
                new InterstitialAdListener() {
                    @Override
                    public void onAdLoaded(Ad ad) {
                        // The field is checked again because it may have been replaced or still be
                        // null, and show() runs only when isAdLoaded() holds.
                        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
                            interstitialAd.show();
                        }
                    }

                    @Override
                    public void onError(Ad ad, AdError error) {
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
    }

    public void showInterstitial() {
        // The field must hold the new ad before showInterstitialIfReady runs, or that check would
        // see null or the previous ad.
        loadInterstitial();
        showInterstitialIfReady();
    }

    // Requests the ad unless it is already loaded; the listener shows it once it arrives
    void showInterstitialIfReady() {
        if (interstitialAd != null && !interstitialAd.isAdLoaded()) {
            interstitialAd.loadAd();
        }
    }

    public void showBanner() {
        LinearLayout adContainer = findBannerContainer(activity);
        // Activities whose layout lacks the container simply get no banner.
        if (adContainer != null) {
            AdView adView = new AdView(activity, activity.getString(R.string.banner_id),
                    AdSize.BANNER_HEIGHT_50);
            adContainer.addView(adView);
            // The view is added to the container first; the banner content then loads
            // asynchronously into it.
            adView.loadAd();
        }
    }
}
