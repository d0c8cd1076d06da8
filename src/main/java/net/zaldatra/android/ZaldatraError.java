package net.zaldatra.android;

/**
 * Errors that the SDK reports through {@link ZaldatraListener#onLoadFailed(int, String)}. Other
 * codes there come from the mediation server.
 */
public enum ZaldatraError {
  KEY_ACTIVITY_IS_NULL(1, MediationAdapterBase.ACTIVITY_ERROR_MESSAGE),
  KEY_NETWORK_ERROR(2, MediationAdapterBase.NETWORK_ERROR_MESSAGE),
  KEY_NO_FILL_ERROR(3, MediationAdapterBase.CONTENT_NOT_READY);

  private final int mCode;
  private final String mMessage;

  ZaldatraError(int code, String message) {
    mCode = code;
    mMessage = message;
  }

  public int getCode() {
    return mCode;
  }

  public String getMessage() {
    return mMessage;
  }
}
