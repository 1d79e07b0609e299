// Stand-in for the GNAd SDK's rewarded video ad: see GNSFullscreenAd.
package jp.co.privonia.gnadsdk.rewardvideo;

import android.app.Activity;

import jp.co.privonia.gnadsdk.common.GNSFullscreenAd;

public class GNSRewardVideoAd extends GNSFullscreenAd {
  private GNSRewardVideoAdListener listener;

  public GNSRewardVideoAd(String zoneId, Activity activity) {
    super(zoneId, activity);
  }

  public void setRewardVideoAdListener(GNSRewardVideoAdListener listener) {
    this.listener = listener;
  }

  @Override
  protected void didReceiveAd() {
    listener.rewardVideoAdDidReceiveAd();
  }

  @Override
  protected void didFailWithNoNetwork() {
    listener.didFailToLoadWithError(
        new GNSVideoRewardException(NETWORK_ERROR, "GNAd", "No active network connection"));
  }
}
