package net.zaldatra.android;

/**
 * Creates adapters. The adapter of network N is the class
 * <code>net.zaldatra.android.adapter.MediationAdapterN</code>, shipped with the app, with a no-arg
 * constructor.
 */
final class AdapterFactory {

  static final String ADAPTER_CLASS_PREFIX = "net.zaldatra.android.adapter.MediationAdapter";

  /**
   * @return A new adapter of the network, or null when there is none.
   */
  static MediationAdapterBase create(int networkId) {
    try {
      return (MediationAdapterBase) Class.forName(ADAPTER_CLASS_PREFIX + networkId).newInstance();
    } catch (Exception e) {
      Vlog.w("No adapter for network " + networkId + ": " + e);
      return null;
    }
  }
}
