/* Stand-in for the Facebook Audience Network ad SDK, which is not rebuilt here: ads never fill and nothing is shown. */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

/** An empty view in the banner's place. */
public class AdView extends View {
    /**
     * Placement id and size are ignored here.
     */
    public AdView(Context context, String placementId, AdSize size) {
        super(context);
    }

    /** Loads the banner: no fill, the view stays empty. */
    public void loadAd() {
    }
}
