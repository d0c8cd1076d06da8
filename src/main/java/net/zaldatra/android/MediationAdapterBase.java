package net.zaldatra.android;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * <strong>(For Adapter Developer)</strong>
 * <p>Abstract class for MediationAdapter</p>
 */
public abstract class MediationAdapterBase {

  protected static final String CONTENT_NOT_READY = "Content is not ready.";
  protected static final String ACTIVITY_ERROR_MESSAGE = "Activity is null.";
  protected static final String NETWORK_ERROR_MESSAGE = "Network unconnected.";
  protected static final String JSON_PARSE_ERROR_MESSAGE = "Json parse exception.";

  /**
   * Tracking type codes for sendTracking.
   */
  protected static final String TRACKING_REQUEST = "1";
  private static final String TRACKING_IMPRESSION = "2";
  private static final String TRACKING_COMPLETED = "3";

  /**
   * Weak, so the adapter does not keep an activity alive. get() may return null once that activity
   * is collected.
   */
  protected WeakReference<Activity> mActivityReference;
  /**
   * <p>Unit ID for mediation ad.</p>
   */
  protected String mUnitId;
  /**
   * <p>JSONObject for dynamic adapter.</p>
   *
   * {@code {"placementId": "XXXXXXXXXX", "adMobId": "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX"}},...
   */
  protected JSONObject mCredentials;

  protected String mUid = "";

  /**
   * Bound to the main looper, so every callback posted below runs on the UI thread, whatever
   * thread the ad network calls from.
   */
  private Handler mUIThreadHandler = new Handler(Looper.getMainLooper());

  private String mTrackingUrlBase;
  private String mTransactionId;
  private String mNetworkId;

  private String mCurrencyName;
  private int mCurrencyAmount;
  private String mAdType;

  @Nullable
  private Zaldatra.DownloadCallback mDownloadCallback;
  private Zaldatra.VideoPlayCallback mVideoPlayCallback;

  private boolean mIsTestMode = false;

  /**
   * Zaldatra calls this after the no-arg constructor and before init(). Subclasses can therefore
   * rely on mCredentials, mUnitId and the other fields only from init() onward.
   */
  void construct(Activity activity, String unitId, UnitInfo info, UnitInfo.Network network, Zaldatra.DownloadCallback downloadCallback, Zaldatra.VideoPlayCallback videoPlayCallback) {
    mActivityReference = new WeakReference<>(activity);
    mUnitId = unitId;
    mCredentials = network.getCredentials();
    mCurrencyName = info.getCurrencyName();
    mCurrencyAmount = info.getCurrencyAmount();
    mAdType = info.getAdType();
    mNetworkId = String.valueOf(network.getNetworkId());
    mDownloadCallback = downloadCallback;
    mVideoPlayCallback = videoPlayCallback;

    mTrackingUrlBase = info.getTrackingUrl();
    mTransactionId = info.getTransactionId();
  }

  /**
   * This silences a load result that arrives after Zaldatra has given up on this adapter. The posted
   * runnables check for null when they run, not when they are posted.
   */
  void clearCallback() {
    mDownloadCallback = null;
  }

  //Abstract Methods
  /**
   * <strong>(For Adapter Developer)</strong>
   * <p>Constructor.</p>
   *
   * <pre>{@code
   * public XXXAdapter(){
   *     super();
   * }
   * }</pre>
   */
  protected MediationAdapterBase() {
  }

  /**
   * <strong>(For Adapter Developer)</strong>
   * <p>Initialize the loading of a mediation ad.</p>
   *
   * <pre>{@code
   *  protected void init() {
   *     XXXX.init(mCredentials,new DownloadListener(){
   *         public void onLoadCompleted(){
   *             onLoadSuccess();
   *         }
   *         public void onLoadFailed(){
   *             onLoadFailed();
   *         }
   *     }, new VideoPlayListener(){
   *         public void onStart(){
   *             onAdStart();
   *         }
   *         public void onFinish(){
   *             onAdFinish();
   *         }
   *         public void onFailed(){
   *             onShowFailed();
   *         }
   *     });
   * }
   * }</pre>
   */
  protected abstract void init();

  /**
   * <strong>(For Adapter Developer)</strong>
   * <p>Show mediation ad.</p>
   */
  protected abstract void showAd();

  /**
   * <strong>(For Adapter Developer)</strong>
   * <p>Can we show ad.</p>
   */
  protected abstract boolean canShow();

  /**
   * <strong>(For Adapter Developer)</strong>
   * <p>Call when call deleteAd.</p>
   *
   * <pre>{@code
   *  protected void deleteAdapter() {
   *     try{
   *         XXXX.destroy();
   *     }catch(Exception e){
   *         Log.e("MediationAdapter", e.toString());
   *     }
   * }
   * }</pre>
   */
  protected abstract void deleteAdapter();

  /**
   * <strong>(For Adapter Developer)</strong>
   * <p>Call when in following lifecycle events.</p>
   *
   * <pre>{@code
   * @Call Activity.onResume()
   * protected void resume(Activity activity) {
   *     XXXX.resume(activity);
   * }
   * }</pre>
   */
  protected abstract void resume(Activity activity);

  /**
   * <strong>(For Adapter Developer)</strong>
   * <p>Call when in following lifecycle events.</p>
   *
   * <pre>{@code
   * @Call Activity.onStart()
   * protected void start(Activity activity) {
   *     XXXX.start(activity);
   * }
   * }</pre>
   */
  protected abstract void start(Activity activity);

  /**
   * <strong>(For Adapter Developer)</strong>
   * <p>Call when in following lifecycle events.</p>
   *
   * <pre>{@code
   * @Call Activity.onPause()
   * protected void pause(Activity activity) {
   *     XXXX.pause(activity);
   * }
   * }</pre>
   */
  protected abstract void pause(Activity activity);

  /**
   * <strong>(For Adapter Developer)</strong>
   * <p>Call when in following lifecycle events.</p>
   *
   * <pre>{@code
   * @Call Activity.onStop()
   * protected void stop(Activity activity) {
   *     XXXX.stop(activity);
   * }
   * }</pre>
   */
  protected abstract void stop(Activity activity);

  /**
   * <strong>(For Adapter Developer)</strong>
   * <p>Call when in following lifecycle events.</p>
   *
   * <pre>{@code
   * @Call Activity.onDestroy()
   * protected void destroy(Activity activity) {
   *     XXXX.destroy(activity);
   * }
   * }</pre>
   */
  protected abstract void destroy(Activity activity);


  //Clean methods
  protected boolean isRewardVideo(){
    return mAdType.equals("reward");
  }

  /**
   * No tracking is sent in test mode or when no base URL was supplied. Tracking is sent on the
   * calling thread, unlike the listener callbacks.
   */
  void sendTracking(String trackingType) {
    if (mIsTestMode || mTrackingUrlBase == null || mTrackingUrlBase.isEmpty()) {
      return;
    }

    // May be null if the activity has been collected.
    Context context = mActivityReference.get();
    TrackingTask trackingTask = new TrackingTask(context, mUnitId, trackingType, mTrackingUrlBase, mTransactionId, mNetworkId, mUid);
    TrackingSender.send(trackingTask);
  }

  protected void onLoadSuccess() {
    mUIThreadHandler.post(new Runnable() {
      @Override
      public void run() {
        // The callback is read when the runnable runs, so one cleared between post and run is
        // skipped.
        if (mDownloadCallback != null) {
          mDownloadCallback.result(true);
        }
      }
    });
  }

  protected void onLoadFailed() {
    mUIThreadHandler.post(new Runnable() {
      @Override
      public void run() {
        if (mDownloadCallback != null) {
          mDownloadCallback.result(false);
        }
      }
    });
  }

  /**
   * Impression tracking is sent before showStart is posted. onAdFinish sends completion tracking
   * in the same order.
   */
  protected void onAdStart() {
    sendTracking(TRACKING_IMPRESSION);
    mUIThreadHandler.post(new Runnable() {
      @Override
      public void run() {
        mVideoPlayCallback.showStart();
      }
    });
  }

  protected void onAdFinish() {
    sendTracking(TRACKING_COMPLETED);
    mUIThreadHandler.post(new Runnable() {
      @Override
      public void run() {
        mVideoPlayCallback.showFinish();
      }
    });
  }

  protected void onShowFailed() {
    mUIThreadHandler.post(new Runnable() {
      @Override
      public void run() {
        mVideoPlayCallback.showFailed();
      }
    });
  }

  /**
   * Forwards the currency name and amount stored by construct, not values reported by the ad
   * network.
   */
  protected void onRewardVerify() {
    mUIThreadHandler.post(new Runnable() {
      @Override
      public void run() {
        mVideoPlayCallback.rewardVerify(mCurrencyName, mCurrencyAmount);
      }
    });
  }

  /**
   * In test mode sendTracking returns at once.
   */
  void setIsTestMode(boolean isTestMode) {
    mIsTestMode = isTestMode;
  }
}
