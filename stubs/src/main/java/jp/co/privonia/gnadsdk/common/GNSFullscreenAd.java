// Stand-in for what the GNAd SDK's fullscreen interstitial and rewarded video ads share. It has no
// ad server: a load finds an ad whenever the device has an active network connection. Presenting,
// playing, rewards, closing and clicks are the ad network's and the user's doing, so it makes none
// of those events itself.
package jp.co.privonia.gnadsdk.common;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public abstract class GNSFullscreenAd {
  /** The error code of a load that found no active network. */
  protected static final int NETWORK_ERROR = 1001;

  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Runnable load = this::load;
  private final GNAdLogger logger = GNAdLogger.getInstance();
  private final String zoneId;
  private final Activity activity;
  private boolean showable;

  protected GNSFullscreenAd(String zoneId, Activity activity) {
    this.zoneId = zoneId;
    this.activity = activity;
  }

  /** Tells the listener that an ad was received. */
  protected abstract void didReceiveAd();

  /** Tells the listener that the load found no active network. */
  protected abstract void didFailWithNoNetwork();

  /** Posts a load to the main looper; it never runs inline. */
  public void loadRequest() {
    handler.removeCallbacks(load);
    handler.post(load);
  }

  public boolean canShow() {
    return showable;
  }

  /** Shows a showable ad once. */
  public void show() {
    if (showable) {
      showable = false;
      logger.i(getClass().getSimpleName(), "Show ad of zone " + zoneId);
    }
  }

  public void onStart() {
  }

  public void onPause() {
  }

  public void onResume() {
  }

  /** Cancels a load that is still pending. */
  public void onDestroy() {
    handler.removeCallbacks(load);
  }

  private void load() {
    if (!GNSNetwork.isActive(activity)) {
      logger.w(getClass().getSimpleName(), "No active network, no ad for zone " + zoneId);
      didFailWithNoNetwork();
      return;
    }
    showable = true;
    logger.i(getClass().getSimpleName(), "Received ad for zone " + zoneId);
    didReceiveAd();
  }
}
