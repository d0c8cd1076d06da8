package net.zaldatra.android;

import android.util.Log;

/**
 * Log lines of the SDK, under one tag. Verbose and debug lines are written only in debug mode.
 */
final class Vlog {

  private static final String TAG = "Zaldatra";
  private static boolean sDebug = false;

  static void setDebug(boolean isDebug) {
    sDebug = isDebug;
  }

  static void v(String message) {
    if (sDebug) {
      Log.v(TAG, message);
    }
  }

  static void d(String message) {
    if (sDebug) {
      Log.d(TAG, message);
    }
  }

  static void w(String message) {
    Log.w(TAG, message);
  }
}
