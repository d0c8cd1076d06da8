/*
 * Turns the server's JSON text into a UnitInfo and keeps the networks in their array order. A
 * missing "code", a network without "id", or text that is not JSON throws JSONException.
 */
package net.zaldatra.android;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the mediation server's answer. Only "code" is required: an error answer holds "code" and
 * "message" alone.
 */
final class UnitInfoParser {

  UnitInfo parse(String response) throws JSONException {
    JSONObject root = new JSONObject(response);
    List<UnitInfo.Network> networks = new ArrayList<>();
    JSONArray array = root.optJSONArray("networks");
    // An absent or non-array "networks" leaves the list empty rather than null.
    for (int index = 0; array != null && index < array.length(); index++) {
      JSONObject network = array.getJSONObject(index);
      JSONObject credentials = network.optJSONObject("credentials");
      // A network with no credentials object gets an empty one, never null.
      networks.add(new UnitInfo.Network(network.getInt("id"), credentials != null ? credentials : new JSONObject()));
    }
    // Absent optional strings become "" and an absent amount becomes 0.
    return new UnitInfo(root.getInt("code"), root.optString("message"), root.optString("ad_type"),
      root.optString("transaction_id"), root.optString("tracking_url"),
      root.optString("currency_name"), root.optInt("currency_amount"), networks);
  }
}
