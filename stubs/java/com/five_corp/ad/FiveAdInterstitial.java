// Stand-in for the Five ad SDK's interstitial. Five is an ad service and is not rebuilt here: a
// loaded ad shows as a plain full-screen placeholder with a Close button. Callbacks run on the main
// thread.
package com.five_corp.ad;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

public class FiveAdInterstitial implements FiveAdInterface {
    private final Activity mActivity;
    private final String mSlotId;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private FiveAdListener mListener;
    private boolean mLoaded;

    public FiveAdInterstitial(Activity activity, String slotId) {
        mActivity = activity;
        mSlotId = slotId;
    }

    public void setListener(FiveAdListener listener) {
        mListener = listener;
    }

    public void loadAd() {
        FiveAd sdk = FiveAd.getSingleton();
        if (sdk == null || !sdk.loadingEnabled) {
            error(FiveAdListener.ErrorCode.NOT_READY);
            return;
        }
        mLoaded = true;
        mHandler.post(() -> mListener.onFiveAdLoad(this));
    }

    /** Shows the loaded ad once; a tap on it is a click, its Close button closes it. */
    public void show() {
        if (!mLoaded) {
            error(FiveAdListener.ErrorCode.NO_AD);
            return;
        }
        mLoaded = false;
        final FrameLayout ad = new FrameLayout(mActivity);
        ad.setBackgroundColor(0xFF1E3A5F);
        ad.setContentDescription("Five ad " + mSlotId);
        ad.setOnClickListener(v -> mListener.onFiveAdClick(this));
        Button close = new Button(mActivity);
        close.setText("Close");
        close.setOnClickListener(v -> {
            ((ViewGroup) ad.getParent()).removeView(ad);
            mListener.onFiveAdClose(this);
        });
        ad.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        mActivity.addContentView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mHandler.post(() -> mListener.onFiveAdStart(this));
    }

    private void error(final FiveAdListener.ErrorCode code) {
        mHandler.post(() -> mListener.onFiveAdError(this, code));
    }
}
