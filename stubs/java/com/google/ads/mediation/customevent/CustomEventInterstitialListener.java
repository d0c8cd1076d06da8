// Stand-in for AdMob's listener of a custom interstitial. AdMob is an ad service and is not rebuilt
// here: its mediation hands this listener to the custom event.
package com.google.ads.mediation.customevent;

public interface CustomEventInterstitialListener {
    void onReceivedAd();

    void onFailedToReceiveAd();

    void onPresentScreen();

    void onDismissScreen();

    void onLeaveApplication();
}
