/* Stand-in for the Facebook Audience Network ad SDK, which is not rebuilt here: ads never fill and nothing is shown. */
package com.facebook.ads;

public interface InterstitialAdListener {
    /** Loaded. */
    void a(Ad ad);

    void onError(Ad ad, AdError error);

    void b(Ad ad);

    void c(Ad ad);

    void d(Ad ad);

    void e(Ad ad);
}
