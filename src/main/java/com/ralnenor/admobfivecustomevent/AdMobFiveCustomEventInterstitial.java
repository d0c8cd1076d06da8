/*
 * Bridges the Five ad SDK's interstitial to AdMob's custom-event interstitial interface. A request
 * initializes the SDK for portrait interstitials, creates one interstitial for a slot, and maps
 * Five callbacks to the AdMob listener: load to received, error to failed, start to present, click
 * to leave application, close to dismiss. The mInterstitial field is shared between methods.
 * showInterstitial needs requestInterstitialAd to have run first, and after destroy a show call
 * would throw NullPointerException.
 */
package com.ralnenor.admobfivecustomevent;

import android.app.Activity;

import com.five_corp.ad.FiveAd;
import com.five_corp.ad.FiveAdConfig;
import com.five_corp.ad.FiveAdFormat;
import com.five_corp.ad.FiveAdInterface;
import com.five_corp.ad.FiveAdInterstitial;
import com.five_corp.ad.FiveAdListener;
import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitial;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

import java.util.EnumSet;

public class AdMobFiveCustomEventInterstitial implements CustomEventInterstitial {
    FiveAdInterstitial mInterstitial;

    @Override
    public void requestInterstitialAd(final CustomEventInterstitialListener customEventInterstitialListener, Activity activity, String label, String serverParameter, MediationAdRequest mediationAdRequest, Object customEventExtra) {
        FiveAdConfig config = new FiveAdConfig("YOUR_FIVE_APP_ID");
        // Only the portrait interstitial format is enabled in the config passed to the SDK.
        config.formats = EnumSet.of(FiveAdFormat.INTERSTITIAL_PORTRAIT);
        FiveAd.initialize(activity, config);
        // Turns on loading for the SDK singleton set up by the initialize call above; this happens
        // again on every request.
        FiveAd.getSingleton().enableLoading(true);
        
        mInterstitial = new FiveAdInterstitial(activity, "YOUR_FIVE_SLOT_ID");
        // The listener is attached before loadAd so that load and error results are reported to
        // AdMob.
        mInterstitial.setListener(new FiveAdListener() {
            @Override
            public void onFiveAdLoad(FiveAdInterface fiveAdInterface) {
                customEventInterstitialListener.onReceivedAd();
            }
            
            // Pause, replay, resume and view-through events are not forwarded to AdMob.
            @Override
            public void onFiveAdPause(FiveAdInterface fiveAdInterface) {
                // ignore
            }
            
            @Override
            public void onFiveAdError(FiveAdInterface fiveAdInterface, FiveAdListener.ErrorCode errorCode) {
                customEventInterstitialListener.onFailedToReceiveAd();
            }
            
            @Override
            public void onFiveAdClose(FiveAdInterface fiveAdInterface) {
                customEventInterstitialListener.onDismissScreen();
            }
            
            @Override
            public void onFiveAdReplay(FiveAdInterface fiveAdInterface) {
                // ignore
            }
            
            @Override
            public void onFiveAdResume(FiveAdInterface fiveAdInterface) {
                // ignore
            }
            
            @Override
            public void onFiveAdStart(FiveAdInterface fiveAdInterface) {
                customEventInterstitialListener.onPresentScreen();
            }
            
            @Override
            public void onFiveAdClick(FiveAdInterface fiveAdInterface) {
                customEventInterstitialListener.onLeaveApplication();
            }
            
            @Override
            public void onFiveAdViewThrough(FiveAdInterface fiveAdInterface) {
                // ignore
            }
        });
        mInterstitial.loadAd();
    }

    @Override
    public void showInterstitial() {
        // Shows the interstitial created by the most recent request.
        mInterstitial.show();
    }

    @Override
    public void destroy() {
        // Only drops the reference; no SDK method is called here.
        mInterstitial = null;
    }
}
