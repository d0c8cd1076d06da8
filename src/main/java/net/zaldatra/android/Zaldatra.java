package net.zaldatra.android;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * <strong>(For App Developer)</strong>
 * <p>Create Zaldatra instance for mediation ad.</p>
 *
 * <pre>{@code
 * private Zaldatra zaldatraAd;
 * zaldatraAd = Zaldatra.initWithId("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", this);
 * zaldatraAd.setListener(new ZaldatraListener() {
 *     @Override
 *     public void onLoadCompleted() {
 *         if (zaldatraAd.isReady()) {
 *             zaldatraAd.showAd();
 *         }
 *     }
 *
 *     @Override
 *     public void onLoadFailed(int errCode, String message) {
 *     }
 *
 *     @Override
 *     public void onAdShow() {
 *     }
 *
 *     @Override
 *     public void onAdFinish() {
 *     }
 * });
 *
 * void onResume() {
 *     zaldatraAd.resume(this);
 * }
 *
 * void onStart() {
 *     zaldatraAd.start(this);
 * }
 *
 * void onPause() {
 *     zaldatraAd.pause(this);
 * }
 *
 * void onStop() {
 *     zaldatraAd.stop(this);
 * }
 *
 * void onDestroy() {
 *     zaldatraAd.removeListener();
 *     zaldatraAd.destroy(this);
 *     zaldatraAd.release();
 *     zaldatraAd = null;
 * }
 * zaldatraAd.loadAd();
 * }</pre>
 */
public final class Zaldatra {

  /**
   * SDK version.
   */
  public static final String SDK_VERSION = "1.1.1";
  /**
   * Unit ID of mediation ad.
   */
  private String mUnitId;
  /**
   * Weak reference. resume() replaces it with the current activity, and loadAd fails with
   * KEY_ACTIVITY_IS_NULL once it is collected.
   */
  private WeakReference<Activity> mActivityReference;
  /**
   * True for the whole load, from the request to the final listener callback. A second loadAd is
   * dropped meanwhile.
   */
  private boolean mIsLoading = false;
  private boolean mAutoReload = true;
  /**
   * UserId of mediation ad.
   */
  private String mUid = "";
  @Nullable
  private ZaldatraListener mZaldatraAdListener;
  /**
   * MediationAdapter.
   */
  private MediationAdapterBase mMediationAdapter;

  /**
   * Create only one Zaldatra object in one Unit ID.
   */
  private static Map<String, Zaldatra> sInstanceMap = new HashMap<>();
  // Receiver
  private static boolean sRegisteredReceiver = false;
  /**
   * One receiver is shared by all instances and registered on the application context.
   * sRegisteredReceiver keeps it from being registered twice.
   */
  private static ZaldatraNetworkReceiver sReceiver;

  private static final int RESPONSE_SUCCESS = 200;


  //Clean methods
  /**
   * <strong>(For App Developer)</strong>
   * <p>Create Zaldatra object.</p>
   *
   * @param unitId   Unit ID of mediation ad.
   * @param activity Activity is used when showAd.
   * @return Zaldatra object.
   */
  @NonNull
  public static Zaldatra initWithId(@NonNull String unitId, @NonNull Activity activity) {
    Zaldatra zaldatra;
    // An existing instance for the unit ID is returned as is, and the activity argument is then
    // not stored. Call resume() to point it at a new activity.
    if (sInstanceMap != null && sInstanceMap.containsKey(unitId)) {
      zaldatra = sInstanceMap.get(unitId);
    } else {
      zaldatra = new Zaldatra(unitId, activity);
    }
    return zaldatra;
  }

  /**
   * <strong>(For App Developer)</strong>
   * <p>Enable or disable debug logging.</p>
   *
   * @param isDebugMode Debug logging flag.
   */
  public static void setDebuggable(boolean isDebugMode) {
    Vlog.setDebug(isDebugMode);
  }

  /**
   * Registered on the application context, so the registration is not tied to this activity's
   * lifetime. Only the first call registers.
   */
  private static void registerReceiver(Activity activity) {
    if (!sRegisteredReceiver) {
      Vlog.v("Registered Network receiver.");
      IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
      sReceiver = new ZaldatraNetworkReceiver();
      activity.getApplicationContext().registerReceiver(sReceiver, filter);
      sRegisteredReceiver = true;
    }
  }

  private static void unRegisterReceiver(Activity activity) {
    // With a null activity, for example a collected weak reference at release, the receiver stays
    // registered.
    if (sRegisteredReceiver && activity != null) {
      Vlog.v("Unregistered Network receiver.");
      activity.getApplicationContext().unregisterReceiver(sReceiver);
      sRegisteredReceiver = false;
    }
  }

  /**
   * <strong>(For App Developer)</strong>
   * <p>Start mediation test.</p>
   *
   * @param activity Activity.
   */
  public void startMediationTest(Activity activity) {
    Intent intent = new Intent(activity, ZaldatraTestActivity.class);
    intent.putExtra("UNIT_ID", mUnitId);
    activity.startActivity(intent);
  }

  //Ad Loader

  /**
   * <strong>(For App Developer)</strong>
   * <p>Load mediation Ad.</p>
   */
  public void loadAd() {
    // An overlapping call is dropped with only a warning and gets no listener callback.
    if (mIsLoading) {
      Vlog.w("Now loading.");
      return;
    }
    // Any previously loaded ad is deleted before the request, so isReady() is false until the new
    // load succeeds.
    clearAdapter();
    mIsLoading = true;
    final Activity activity = mActivityReference.get();
    // Every early exit resets mIsLoading before notifying, so the listener can retry from inside
    // its callback.
    if (activity == null) {
      mIsLoading = false;
      if (mZaldatraAdListener != null) {
        mZaldatraAdListener.onLoadFailed(ZaldatraError.KEY_ACTIVITY_IS_NULL.getCode(), ZaldatraError.KEY_ACTIVITY_IS_NULL.getMessage());
      }
      return;
    }

    // Check network
    if (!ZaldatraNetworkReceiver.isConnect(activity)) {
      mIsLoading = false;
      if (mZaldatraAdListener != null) {
        mZaldatraAdListener.onLoadFailed(ZaldatraError.KEY_NETWORK_ERROR.getCode(), ZaldatraError.KEY_NETWORK_ERROR.getMessage());
      }
      return;
    }

    // Send request
    UnitRequest requestBody = new UnitRequest(activity, mUnitId);
    ApiClient.getInstance().send(
      new ApiClient.Request(requestBody, new ApiClient.Parser() {
        @Override
        public Object parse(byte[] body) {
          return parseUnitInfo(body);
        }

        public UnitInfo parseUnitInfo(byte[] body) {
          UnitInfoParser parser = new UnitInfoParser();
          UnitInfo info = null;
          try {
            String response = new String(body, "UTF-8");
            info = parser.parse(response);
          } catch (UnsupportedEncodingException | JSONException e) {
            // info stays null, and the callback below reports the failure once, on the UI thread.
          }
          return info;
        }
      }),
      new ApiClient.Callback<UnitInfo>() {
        @Override
        public void onResult(final UnitInfo response, Exception e) {
          // A null parse result, from a decoding or JSON failure, is reported as a network error.
          if (response == null) {
            mIsLoading = false;
            activity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                if (mZaldatraAdListener != null) {
                  mZaldatraAdListener.onLoadFailed(ZaldatraError.KEY_NETWORK_ERROR.getCode(), ZaldatraError.KEY_NETWORK_ERROR.getMessage());
                }
              }
            });
          } else if (RESPONSE_SUCCESS != response.getCode()) {
            // Any getCode() other than RESPONSE_SUCCESS fails the load, passing getCode() and
            // getMessage() to the listener as code and message.
            mIsLoading = false;
            activity.runOnUiThread(new Runnable() {
              @Override
              public void run() {
                if (mZaldatraAdListener != null) {
                  mZaldatraAdListener.onLoadFailed(response.getCode(), response.getMessage());
                }
              }
            });
          } else {
            // On success mIsLoading stays true until sendLoadCallback clears it.
            createAdapter(response, activity);
          }

        }
      }
    );
  }

  /**
   * Tries the listed adapters in order and keeps the first one that reports a successful load.
   */
  private void createAdapter(final UnitInfo response, final Activity activity) {
    final VideoPlayCallback videoPlayCallback = new VideoPlayCallback() {
      @Override
      public void showStart() {
        if (null != mZaldatraAdListener) {
          mZaldatraAdListener.onAdShow();
        }
      }

      @Override
      public void showFinish() {
        if (null != mZaldatraAdListener) {
          mZaldatraAdListener.onAdFinish();
        }
        // The listener hears onAdFinish before the adapter is deleted. The reload happens only
        // with auto reload on, and mIsLoading is already false, so loadAd proceeds.
        clearAdapter();
        System.gc();

        if (mAutoReload) {
          loadAd();
        }
      }

      @Override
      public void showFailed() {
        if (null != mZaldatraAdListener) {
          mZaldatraAdListener.onShowFailed();
        }
      }

      @Override
      public void rewardVerify(String currencyName, int currencyAmount) {
        if (null != mZaldatraAdListener) {
          mZaldatraAdListener.onRewardVerify(currencyName, currencyAmount);
        }
      }
    };

    final List<UnitInfo.Network> adapters = new ArrayList<>(response.getNetworks());
    final TaskRunner taskRunner = TaskRunner.getInstance();
    taskRunner.execute(new Runnable() {
      @Override
      public void run() {
        for (UnitInfo.Network adapterInfo : adapters) {
          //Create Adapter.
          final MediationAdapterBase adapter = AdapterFactory.create(adapterInfo.getNetworkId());
          if (adapter == null) {
            continue;
          }
          // Set before construct and init, so the adapter sees the current user id from the start.
          adapter.mUid = mUid;
          final boolean[] waiting = {true};
          adapter.construct(activity, mUnitId, response, adapterInfo,
            new DownloadCallback() {
              @Override
              public void result(boolean result) {
                // A failed result leaves mMediationAdapter unset. In both cases signal() releases
                // the wait below. A result after that wait has ended is dropped.
                synchronized (waiting) {
                  if (!waiting[0]) {
                    return;
                  }
                  waiting[0] = false;
                  if (result) {
                    mMediationAdapter = adapter;
                  }
                  taskRunner.signal();
                }
              }
            },
            videoPlayCallback);
          adapter.init();
          // Block until the creation of adapter is finished
          taskRunner.await(30000);
          // Ends the wait for this adapter: a later result can no longer install it, and a signal
          // that came just after the timeout is taken here, so it cannot cut short the next wait.
          synchronized (waiting) {
            waiting[0] = false;
            taskRunner.await(0);
          }
          // Stops at the first success, and later adapters in the list are never created.
          if (mMediationAdapter != null) {
            Vlog.d("Create Adapter succeed." + mMediationAdapter);
            break;
          }
          // A failed or unanswered adapter is torn down and its callback cleared.
          adapter.deleteAdapter();
          adapter.clearCallback();
        }
        // Runs once per load, including when the list is empty or no adapter could be created.
        sendLoadCallback(activity);
      }
    });
  }

  private void sendLoadCallback(final Activity activity) {
    activity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // Cleared on the UI thread before the listener runs, so onLoadCompleted or onLoadFailed
        // may call loadAd again.
        mIsLoading = false;
        // With no adapter, a lost connection is reported as a network error and anything else as
        // no fill.
        if (mMediationAdapter != null) {
          if (mZaldatraAdListener != null) {
            mZaldatraAdListener.onLoadCompleted();
          }
        } else if (!ZaldatraNetworkReceiver.isConnect()) {
          // network unconnected.
          if (mZaldatraAdListener != null) {
            mZaldatraAdListener.onLoadFailed(ZaldatraError.KEY_NETWORK_ERROR.getCode(), ZaldatraError.KEY_NETWORK_ERROR.getMessage());
          }
        } else {
          // no fill.
          if (mZaldatraAdListener != null) {
            mZaldatraAdListener.onLoadFailed(ZaldatraError.KEY_NO_FILL_ERROR.getCode(), ZaldatraError.KEY_NO_FILL_ERROR.getMessage());
          }
        }
      }
    });
  }

  private void clearAdapter() {
    if (mMediationAdapter != null) {
      mMediationAdapter.deleteAdapter();
      mMediationAdapter = null;
    }
  }

  //Common methods

  /**
   * <strong>(For App Developer)</strong>
   * <p>Show mediation ad.</p>
   * {@link #loadAd()}
   */
  public void showAd() {
    if (mMediationAdapter != null) {
      // Request tracking is sent whenever an adapter exists, even if canShow() is false.
      mMediationAdapter.sendTracking(MediationAdapterBase.TRACKING_REQUEST);
    }
    if (isReady()) {
      mMediationAdapter.showAd();
    } else if (mZaldatraAdListener != null) {
      mZaldatraAdListener.onShowFailed();
    }
  }

  /**
   * <strong>(For App Developer)</strong>
   * <p>Whether a loaded ad can be shown.</p>
   *
   * @return <code>true</code> if an ad can be shown.
   */
  public boolean isReady() {
    Vlog.v("adapter:" + mMediationAdapter);
    // True only when an adapter is loaded and that adapter's own canShow() agrees.
    return mMediationAdapter != null && mMediationAdapter.canShow();
  }

  /**
   * <strong>(For App Developer)</strong>
   * <p>Call when in following lifecycle events.</p>
   * <pre>{@code
   * // Call this in "Activity.onResume".
   * void onResume() {
   *     zaldatraAd.resume(this);
   * }
   * }</pre>
   *
   * @param activity An Activity instance.
   */
  public void resume(Activity activity) {
    // Later loads and adapter calls use this activity. The receiver is registered again after
    // pause() removed it.
    mActivityReference = new WeakReference<>(activity);
    registerReceiver(activity);

    if (mMediationAdapter != null) {
      mMediationAdapter.resume(activity);
    }
  }

  /**
   * <strong>(For App Developer)</strong>
   * <p>Call when in following lifecycle events.</p>
   * <pre>{@code
   * // Call this in "Activity.onStart".
   * void onStart() {
   *     zaldatraAd.start(this);
   * }
   * }</pre>
   *
   * @param activity An Activity instance.
   */
  public void start(Activity activity) {
    if (mMediationAdapter != null) {
      mMediationAdapter.start(activity);
    }
  }

  public void pause(Activity activity) {
    // The receiver is off between pause and resume. Apart from this, only release unregisters it.
    unRegisterReceiver(activity);
    if (mMediationAdapter != null) {
      mMediationAdapter.pause(activity);
    }
  }

  public void stop(Activity activity) {
    if (mMediationAdapter != null) {
      mMediationAdapter.stop(activity);
    }
  }

  public void destroy(Activity activity) {
    if (mMediationAdapter != null) {
      mMediationAdapter.destroy(activity);
    }
  }

  /**
   * <strong>(For App Developer)</strong>
   * <p>Set the callback of mediation ad.</p>
   * <pre>{@code
   * zaldatraAd = Zaldatra.initWithId("XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX", this);
   * zaldatraAd.setListener(new ZaldatraListener() {
   *     @Override
   *     public void onLoadCompleted() {
   *         if (zaldatraAd.isReady()) {
   *             zaldatraAd.showAd();
   *         }
   *     }
   *
   *     @Override
   *     public void onLoadFailed(int errCode, String message) {
   *     }
   *
   *     @Override
   *     public void onAdShow() {
   *     }
   *
   *     @Override
   *     public void onAdFinish() {
   *     }
   * });
   * }</pre>
   *
   * @param zaldatraListener The callback of mediation ad.
   */
  public void setListener(ZaldatraListener zaldatraListener) {
    mZaldatraAdListener = zaldatraListener;
  }

  public void removeListener() {
    mZaldatraAdListener = null;
  }

  /**
   * <strong>(For App Developer)</strong>
   * <p>Set auto reload flag.</p>
   *
   * @param autoReload Auto reload flag (default : <code>true</code>)
   */
  public void setAutoReload(boolean autoReload) {
    mAutoReload = autoReload;
  }

  /**
   * <strong>(For App Developer)</strong>
   * <p>Call when in following lifecycle events.</p>
   * <pre>{@code
   * // Call this in "Activity.onDestroy".
   * void onDestroy() {
   *     zaldatraAd.release();
   *     zaldatraAd = null;
   * }
   * }</pre>
   */
  public void release() {
    mIsLoading = false;
    clearAdapter();
    // TaskRunner.shutdown(), ApiClient.shutdown() and the receiver unregister run only when the last
    // unit ID is released.
    sInstanceMap.remove(mUnitId);
    if (sInstanceMap.isEmpty()) {
      TaskRunner.shutdown();
      ApiClient.shutdown();
      unRegisterReceiver(mActivityReference.get());
    }
  }

  /**
   * <strong>(For App Developer)</strong>
   * <p>Set user id.</p>
   *
   * @param uid The user id.
   */
  public void setUserId(String uid) {
    // null is stored as "". The value is pushed to the current adapter, and adapters created later
    // copy it in createAdapter.
    mUid = uid != null ? uid : "";
    if (mMediationAdapter != null) {
      mMediationAdapter.mUid = mUid;
    }
  }

  private Zaldatra(String unitId, Activity activity) {
    mUnitId = unitId;
    mActivityReference = new WeakReference<>(activity);
    // This entry makes initWithId return the same instance for this unit ID until release()
    // removes it.
    sInstanceMap.put(unitId, this);
    registerReceiver(activity);
  }

  //Interface
  interface VideoPlayCallback {
    void showStart();

    void showFinish();

    void showFailed();

    void rewardVerify(String currencyName, int currencyAmount);
  }

  interface DownloadCallback {
    void result(boolean result);
  }

}
