package net.zaldatra.android;

/**
 * <strong>(For App Developer)</strong>
 * <p>Callback of mediation ad. See {@link Zaldatra#setListener(ZaldatraListener)}.</p>
 */
public abstract class ZaldatraListener {

  public abstract void onLoadCompleted();

  public abstract void onLoadFailed(int errCode, String message);

  public abstract void onAdShow();

  public abstract void onAdFinish();

  public void onShowFailed() {
  }

  public void onRewardVerify(String currencyName, int currencyAmount) {
  }
}
