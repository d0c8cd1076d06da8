// Stand-in for the Five ad SDK's ad formats. Five is an ad service and is not rebuilt here.
package com.five_corp.ad;

public enum FiveAdFormat {
    INTERSTITIAL_PORTRAIT
}
