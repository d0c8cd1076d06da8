package net.zaldatra.android;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The request for a unit's settings: a JSON body with the unit ID, the SDK version and the app's
 * package, sent to the endpoint that the app's manifest names in its meta-data.
 */
final class UnitRequest {

  static final String ENDPOINT_KEY = "net.zaldatra.android.ENDPOINT";

  private final String mEndpoint;
  private final String mBody;

  UnitRequest(Context context, String unitId) {
    Map<String, String> body = new HashMap<>();
    body.put("unit_id", unitId);
    body.put("sdk_version", Zaldatra.SDK_VERSION);
    body.put("package", context.getPackageName());
    mBody = new JSONObject(body).toString();
    mEndpoint = endpoint(context);
  }

  private static String endpoint(Context context) {
    try {
      ApplicationInfo info = context.getPackageManager()
        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
      return info.metaData == null ? null : info.metaData.getString(ENDPOINT_KEY);
    } catch (PackageManager.NameNotFoundException e) {
      return null;
    }
  }

  /**
   * @return The endpoint URL, or null when the manifest names none.
   */
  String getEndpoint() {
    return mEndpoint;
  }

  /**
   * @return The JSON body.
   */
  String getBody() {
    return mBody;
  }
}
