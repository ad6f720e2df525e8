/* Stand-in for the Facebook Audience Network ad SDK, which is not rebuilt here: ads never fill and nothing is shown. */
package com.facebook.ads;

public class AdSize {
    /**
     * Holds no width or height, unlike the SDK's 50-high banner size.
     */
    public static final AdSize BANNER_HEIGHT_50 = new AdSize();
}
