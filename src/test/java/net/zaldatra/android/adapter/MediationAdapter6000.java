/*
 * A test adapter whose init marks itself loaded, reports load success and publishes itself in the
 * static last field. showAd reports start, reward and finish in that order. Delete and lifecycle
 * calls append their names to calls, and delete also makes canShow false.
 */
package net.zaldatra.android.adapter;

import android.app.Activity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.zaldatra.android.MediationAdapterBase;

/** Test adapter of network 6000: its ad loads, and plays through with a reward when shown. */
public class MediationAdapter6000 extends MediationAdapterBase {
  /**
   * Holds the most recently initialized instance, so tests can reach an adapter that the base
   * class created.
   */
  public static volatile MediationAdapter6000 last;
  /**
   * Call names in arrival order, such as "start" then "delete".
   */
  public final List<String> calls = new CopyOnWriteArrayList<>();
  private boolean mLoaded;

  @Override
  protected void init() {
    last = this;
    mLoaded = true;
    onLoadSuccess();
  }

  @Override
  protected void showAd() {
    onAdStart();
    onRewardVerify();
    onAdFinish();
  }

  @Override
  protected boolean canShow() {
    return mLoaded;
  }

  @Override
  protected void deleteAdapter() {
    // After this, canShow returns false until init runs again.
    mLoaded = false;
    calls.add("delete");
  }

  @Override
  protected void resume(Activity activity) {
    calls.add("resume");
  }

  @Override
  protected void start(Activity activity) {
    calls.add("start");
  }

  @Override
  protected void pause(Activity activity) {
    calls.add("pause");
  }

  @Override
  protected void stop(Activity activity) {
    calls.add("stop");
  }

  @Override
  protected void destroy(Activity activity) {
    calls.add("destroy");
  }
}
