package net.zaldatra.android.adapter;

/** Test adapter of network 6001: its ad fails to load. */
public class MediationAdapter6001 extends MediationAdapter6000 {
  @Override
  protected void init() {
    onLoadFailed();
  }
}
