/*
 * Plays AdMob's part for the custom event under Robolectric and records each listener call as a
 * word in events, so a test can assert the exact order. Setup requests an ad with "Five" as the
 * server parameter and idles the main looper, so callbacks posted during the load have run before
 * each test. The show test clicks the added ad view and its first child, then expects the view
 * gone, a second show to fail, and destroy to clear the interstitial.
 */
package com.ralnenor.admobfivecustomevent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.google.ads.mediation.MediationAdRequest;
import com.google.ads.mediation.customevent.CustomEventInterstitialListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Acts as AdMob's mediation: requests, shows and destroys the custom event. */
@RunWith(RobolectricTestRunner.class)
public class AdMobFiveCustomEventInterstitialTest {
    private final List<String> events = new ArrayList<>();
    private final AdMobFiveCustomEventInterstitial customEvent = new AdMobFiveCustomEventInterstitial();
    private Activity activity;

    @Before
    public void requestInterstitialAd() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        customEvent.requestInterstitialAd(new CustomEventInterstitialListener() {
            @Override
            public void onReceivedAd() {
                events.add("received");
            }

            @Override
            public void onFailedToReceiveAd() {
                events.add("failed");
            }

            @Override
            public void onPresentScreen() {
                events.add("present");
            }

            @Override
            public void onDismissScreen() {
                events.add("dismiss");
            }

            @Override
            public void onLeaveApplication() {
                events.add("leave");
            }
        }, activity, "Five", null, new MediationAdRequest(), null);
        // Callbacks posted to the main looper run only when it is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void requestLoadsTheFiveInterstitial() {
        assertEquals(Arrays.asList("received"), events);
    }

    @Test
    public void showReportsPresentClickAndCloseThenFailsWithNoAdLeft() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The count is taken before showing, so the ad's view is expected at index views, just
        // after the existing children.
        int views = content.getChildCount();
        customEvent.showInterstitial();
        shadowOf(Looper.getMainLooper()).idle();
        ViewGroup ad = (ViewGroup) content.getChildAt(views);
        // The test expects a click on the ad view to report "leave" and a click on its first child
        // to report "dismiss" and remove the view.
        ad.performClick();
        ad.getChildAt(0).performClick();
        assertEquals(views, content.getChildCount());

        // With the only ad already shown, this second show is expected to report "failed".
        customEvent.showInterstitial();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("received", "present", "leave", "dismiss", "failed"), events);
        customEvent.destroy();
        assertNull(customEvent.mInterstitial);
    }
}
