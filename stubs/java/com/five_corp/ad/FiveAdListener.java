// Stand-in for the Five ad SDK's ad listener. Five is an ad service and is not rebuilt here.
package com.five_corp.ad;

public interface FiveAdListener {
    enum ErrorCode {
        /** The SDK was not initialized, or loading is disabled. */
        NOT_READY,
        /** show was called with no loaded ad. */
        NO_AD
    }

    void onFiveAdLoad(FiveAdInterface ad);

    void onFiveAdError(FiveAdInterface ad, ErrorCode errorCode);

    void onFiveAdClick(FiveAdInterface ad);

    void onFiveAdClose(FiveAdInterface ad);

    void onFiveAdStart(FiveAdInterface ad);

    void onFiveAdPause(FiveAdInterface ad);

    void onFiveAdResume(FiveAdInterface ad);

    void onFiveAdViewThrough(FiveAdInterface ad);

    void onFiveAdReplay(FiveAdInterface ad);
}
