/*
 * Builds a tracking URL once, at construction, and when run sends a GET to it and only logs the
 * response code. Any IOException is logged and not thrown, so a tracking failure never reaches the
 * caller.
 */
package net.zaldatra.android;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * One tracking request: a GET of the tracking URL with the unit ID, tracking type, transaction ID,
 * network ID and user ID as query parameters.
 */
final class TrackingTask implements Runnable {

  private static final int TIMEOUT_MILLIS = 10000;

  private final String mUrl;

  TrackingTask(Context context, String unitId, String trackingType, String trackingUrlBase,
    String transactionId, String networkId, String uid) {
    // A base that already holds "?" gets "&unit_id=…" appended, and any other base gets
    // "?unit_id=…". The other parameters always follow with "&".
    mUrl = trackingUrlBase + (trackingUrlBase.contains("?") ? "&" : "?")
      + "unit_id=" + encode(unitId)
      + "&type=" + encode(trackingType)
      + "&transaction_id=" + encode(transactionId)
      + "&network_id=" + encode(networkId)
      + "&uid=" + encode(uid);
  }

  private static String encode(String value) {
    try {
      // A null value is sent as an empty parameter. Form encoding turns a space into "+", so the
      // user ID "player 1" goes out as "player+1".
      return URLEncoder.encode(value != null ? value : "", "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }

  @Override
  public void run() {
    try {
      HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
      connection.setConnectTimeout(TIMEOUT_MILLIS);
      connection.setReadTimeout(TIMEOUT_MILLIS);
      // Calling getResponseCode is what sends the request. The response body is never read.
      Vlog.d("Tracking " + mUrl + ": " + connection.getResponseCode());
      connection.disconnect();
    } catch (IOException e) {
      Vlog.w("Tracking failed: " + e);
    }
  }
}
