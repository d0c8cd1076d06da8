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

  private static volatile boolean sIsConnected = true;

  @Override
  public void onReceive(Context context, Intent intent) {
    Vlog.v("Network connected: " + isConnect(context));
  }

  static boolean isConnect(Context context) {
    ConnectivityManager manager =
      (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
    sIsConnected = info != null && info.isConnected();
    return sIsConnected;
  }

  static boolean isConnect() {
    return sIsConnected;
  }
}
