/* Stand-in for the Facebook Audience Network ad SDK, which is not rebuilt here: ads never fill and nothing is shown. */
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    /**
     * Does nothing here, where the SDK sets itself up.
     */
    public static void initialize(Context context) {
    }
}
