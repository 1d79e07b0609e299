// Stand-in for the GNAd SDK's fullscreen interstitial ad: see GNSFullscreenAd.
package jp.co.privonia.gnadsdk.fullscreeninterstitial;

import android.app.Activity;

import jp.co.privonia.gnadsdk.common.GNSException;
import jp.co.privonia.gnadsdk.common.GNSFullscreenAd;

public class GNSFullscreenInterstitialAd extends GNSFullscreenAd {
  private GNSFullscreenInterstitialAdListener listener;

  public GNSFullscreenInterstitialAd(String zoneId, Activity activity) {
    super(zoneId, activity);
  }

  public void setFullscreenInterstitialAdListener(GNSFullscreenInterstitialAdListener listener) {
    this.listener = listener;
  }

  @Override
  protected void didReceiveAd() {
    listener.fullscreenInterstitialAdDidReceiveAd();
  }

  @Override
  protected void didFailWithNoNetwork() {
    listener.didFailToLoadWithError(new GNSException(NETWORK_ERROR, "GNAd", "No active network connection"));
  }
}
