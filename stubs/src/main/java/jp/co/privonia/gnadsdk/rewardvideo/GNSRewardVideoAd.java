// Stand-in for the GNAd SDK's rewarded video ad. It has no ad server: a load finds an ad whenever
// the device has an active network connection. Presenting, playing, rewards, closing and clicks are
// the ad network's and the user's doing, so it makes none of those events itself.
package jp.co.privonia.gnadsdk.rewardvideo;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import jp.co.privonia.gnadsdk.common.GNAdLogger;

public class GNSRewardVideoAd {
  private static final String TAG = "GNSRewardVideoAd";
  /** The error code of a load that found no active network. */
  private static final int NETWORK_ERROR = 1001;

  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Runnable load = this::load;
  private final GNAdLogger logger = GNAdLogger.getInstance();
  private final String zoneId;
  private final Activity activity;
  private GNSRewardVideoAdListener listener;
  private boolean showable;

  public GNSRewardVideoAd(String zoneId, Activity activity) {
    this.zoneId = zoneId;
    this.activity = activity;
  }

  public void setRewardVideoAdListener(GNSRewardVideoAdListener listener) {
    this.listener = listener;
  }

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
      logger.i(TAG, "Show ad of zone " + zoneId);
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
    ConnectivityManager connectivity =
        (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo network = connectivity.getActiveNetworkInfo();
    if (network == null || !network.isConnected()) {
      logger.w(TAG, "No active network, no ad for zone " + zoneId);
      listener.didFailToLoadWithError(new GNSVideoRewardException(NETWORK_ERROR, "GNAd", "No active network connection"));
      return;
    }
    showable = true;
    logger.i(TAG, "Received ad for zone " + zoneId);
    listener.rewardVideoAdDidReceiveAd();
  }
}
