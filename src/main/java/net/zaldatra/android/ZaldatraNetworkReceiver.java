/*
 * Caches the device's connectivity in a static flag. Each broadcast and each context-taking check
 * refresh it, so code without a Context can read the last state seen.
 */
package net.zaldatra.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Follows the connectivity of the device. {@link #isConnect()} answers the state last seen.
 */
public class ZaldatraNetworkReceiver extends BroadcastReceiver {

  /**
   * Starts true, so the device counts as connected before any check. Volatile, so a write on one
   * thread is seen by readers on others.
   */
  private static volatile boolean sIsConnected = true;

  @Override
  public void onReceive(Context context, Intent intent) {
    Vlog.v("Network connected: " + isConnect(context));
  }

  static boolean isConnect(Context context) {
    NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
      .getActiveNetworkInfo();
    sIsConnected = info != null && info.isConnected();
    return sIsConnected;
  }

  static boolean isConnect() {
    return sIsConnected;
  }
}
