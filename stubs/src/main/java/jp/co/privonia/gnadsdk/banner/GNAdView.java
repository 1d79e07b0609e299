// Stand-in for the GNAd SDK's banner view. It has no ad server: a load finds an ad whenever the
// device has an active network connection and shows it as a plain solid placeholder; clicks and
// browsers are the user's doing, so it makes none of those events itself.
package jp.co.privonia.gnadsdk.banner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import jp.co.privonia.gnadsdk.common.GNAdLogger;
import jp.co.privonia.gnadsdk.common.GNSNetwork;

public class GNAdView extends FrameLayout {
  private static final String TAG = "GNAdView";

  // Posted to the main looper, not with View.post, which waits until the view is attached.
  private final Handler handler = new Handler(Looper.getMainLooper());
  private final Runnable load = this::load;
  private GNAdLogger logger = GNAdLogger.getInstance();
  private String appId;
  private GNAdEventListener listener;

  public GNAdView(Context context, GNAdSize size, GNTouchType touchType) {
    super(context);
  }

  public void setAppId(String appId) {
    this.appId = appId;
  }

  public void setListener(GNAdEventListener listener) {
    this.listener = listener;
  }

  public void setLogPriority(int priority) {
    logger = new GNAdLogger(TAG, priority);
  }

  /** Posts a load to the main looper; it never runs inline. */
  public void startAdLoop() {
    handler.removeCallbacks(load);
    handler.post(load);
  }

  /** Cancels a load that is still pending. */
  public void stopAdLoop() {
    handler.removeCallbacks(load);
  }

  public void clearAdView() {
    removeAllViews();
  }

  private void load() {
    if (!GNSNetwork.isActive(getContext())) {
      logger.w(TAG, "No active network, no ad for app id " + appId);
      listener.onFaildToReceiveAd(this);
      return;
    }
    View placeholder = new View(getContext());
    placeholder.setBackgroundColor(Color.rgb(0x3F, 0x6F, 0xB5));
    removeAllViews();
    addView(placeholder, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    logger.i(TAG, "Received ad for app id " + appId);
    listener.onReceiveAd(this);
  }
}
