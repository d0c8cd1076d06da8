package net.zaldatra.android;

import java.util.List;

import org.json.JSONObject;

/**
 * A unit's settings as the mediation server answers them.
 */
final class UnitInfo {

  private final int mCode;
  private final String mMessage;
  private final String mAdType;
  private final String mTransactionId;
  private final String mTrackingUrl;
  private final String mCurrencyName;
  private final int mCurrencyAmount;
  private final List<Network> mNetworks;

  UnitInfo(int code, String message, String adType, String transactionId, String trackingUrl,
    String currencyName, int currencyAmount, List<Network> networks) {
    mCode = code;
    mMessage = message;
    mAdType = adType;
    mTransactionId = transactionId;
    mTrackingUrl = trackingUrl;
    mCurrencyName = currencyName;
    mCurrencyAmount = currencyAmount;
    mNetworks = networks;
  }

  /** @return The server's result code, 200 on success. */
  int getCode() {
    return mCode;
  }

  /** @return The server's message. */
  String getMessage() {
    return mMessage;
  }

  /** @return The ad type, "reward" for a rewarded video. */
  String getAdType() {
    return mAdType;
  }

  /** @return The transaction ID of this answer. */
  String getTransactionId() {
    return mTransactionId;
  }

  /** @return The tracking URL. */
  String getTrackingUrl() {
    return mTrackingUrl;
  }

  /** @return The reward's currency name. */
  String getCurrencyName() {
    return mCurrencyName;
  }

  /** @return The reward's currency amount. */
  int getCurrencyAmount() {
    return mCurrencyAmount;
  }

  /** @return The unit's networks, in the order to try them. */
  List<Network> getNetworks() {
    return mNetworks;
  }

  /**
   * One ad network of the unit.
   */
  static final class Network {
    private final int mNetworkId;
    private final JSONObject mCredentials;

    Network(int networkId, JSONObject credentials) {
      mNetworkId = networkId;
      mCredentials = credentials;
    }

    /** @return The network ID, which names its adapter. */
    int getNetworkId() {
      return mNetworkId;
    }

    /** @return The network's credentials for its adapter. */
    JSONObject getCredentials() {
      return mCredentials;
    }
  }
}
