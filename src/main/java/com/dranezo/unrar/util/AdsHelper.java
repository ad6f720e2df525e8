/*
 * Initializes the ad SDK at most once per process, passing the application context so no activity
 * is held by it.
 */
package com.dranezo.unrar.util;

import android.content.Context;

import com.facebook.ads.AudienceNetworkAds;

public class AdsHelper {
    private static boolean initialized = false;

    /**
     * Sets the ad SDK up on the first call; later calls do nothing.
     */
    public static void init(Context context) {
        if (!initialized) {
            AudienceNetworkAds.initialize(context.getApplicationContext());
            initialized = true;
        }
    }
}
