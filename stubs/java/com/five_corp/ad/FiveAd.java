// Stand-in for the Five ad SDK's entry point. Five is an ad service and is not rebuilt here: it
// keeps whether the SDK was started and whether ads may load.
package com.five_corp.ad;

import android.content.Context;

public class FiveAd {
    private static FiveAd sSingleton;

    boolean loadingEnabled;

    public static void initialize(Context context, FiveAdConfig config) {
        sSingleton = new FiveAd();
    }

    /** The SDK started by initialize, or null before it. */
    public static FiveAd getSingleton() {
        return sSingleton;
    }

    public void enableLoading(boolean enabled) {
        loadingEnabled = enabled;
    }
}
