/*
 * Connects a mediation custom-event banner request to a GNAdView-based banner. requestBannerAd
 * checks that the first comma-separated server parameter field is an integer app id and that the
 * requested size has no negative dimension. It then picks the closest standard size through
 * findBestSize and isSizeAppropriate, builds the view with that size and forwards its events to
 * the mediation listener before starting the ad loop. The adView field links the request to
 * onDestroy, which stops the loop and clears the view, while onPause and onResume do nothing.
 */
package jp.co.privonia.gnaddfpbannermediationadapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import jp.co.privonia.gnadsdk.banner.GNAdEventListener;
import jp.co.privonia.gnadsdk.banner.GNAdSize;
import jp.co.privonia.gnadsdk.banner.GNAdView;
import jp.co.privonia.gnadsdk.banner.GNTouchType;
import jp.co.privonia.gnadsdk.common.GNAdLogger;

public class GNAdDFPBannerMediationAdapter implements CustomEventBanner {

  private static final String LOG_TAG = "GNAdDFPBannerMediationAdapter-5.1.4.1";

  private GNAdLogger logger;
  /**
   * Stays null until a request passes every check, and is also read by the event callbacks and by
   * onDestroy.
   */
  private GNAdDFPBannerMediationView adView;

  /**
   * Lint's LongLogTag check flags tags longer than 23 characters, which LOG_TAG is.
   */
  @SuppressLint("LongLogTag")
  @Override
  public void requestBannerAd(final Context context, final CustomEventBannerListener listener, String serverParameter,
      AdSize dfpSize, MediationAdRequest mediationAdRequest, Bundle bundle) {

    logger = GNAdLogger.getInstance();
    logger.setManifestMetaData(context);
    if (serverParameter == null || serverParameter.length() == 0) {
      logger.e(LOG_TAG, "requestBannerAd :  Mediation Parameter AppId is empty.");
      listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
      return;
    }

    // Only the first field is used as the app id, and any later fields are ignored. A parameter of
    // "," splits to an empty array, leaving appId empty, which then fails the number check below.
    String[] params = serverParameter.split(",");
    String appId = "";
    if (params.length > 0) {
      appId = params[0];
    }
    // The parsed value is thrown away, so this is only a format check. For example "12345,x"
    // passes, while "abc" or a value beyond int range such as "3000000000" is rejected as an
    // invalid request.
    try {
      Integer.parseInt(appId);
    } catch (NumberFormatException e) {
      logger.e(LOG_TAG, "requestBannerAd :  Mediation Parameter AppId is not number:" + appId);
      listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
      return;
    }

    if (dfpSize != null) {
      logger.i(LOG_TAG, "requestBannerAd :  AdSize=" + dfpSize.toString() + " AppId=" + appId + " start.");
    }

    // A size of 0 passes this check, but no standard size fits a zero-wide range, so findBestSize
    // then returns null and the request fails below.
    if (dfpSize == null || dfpSize.getWidth() < 0 || dfpSize.getHeight() < 0) {
      logger.e(LOG_TAG, "requestBannerAd :  Invalid GNAdSize.");
      listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
      return;
    }

    // For example a request of 340x55 accepts only BANNER (320x50), with coverage 16000/18700 ≈
    // 0.86, because FULL_BANNER's width of 468 exceeds the upper bound of 425.
    final AdSize bestAdSize = findBestSize(dfpSize);

    if (bestAdSize == null) {
      logger.e(LOG_TAG, "requestBannerAd :  Can not find best size for AdSize.");
      listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
      return;
    }
    logger.i(LOG_TAG, "requestBannerAd : bestAdSize:"+bestAdSize.getWidth()+"x"+bestAdSize.getHeight());

    adView = new GNAdDFPBannerMediationView(context, GNAdSize.fromValue(bestAdSize.getWidth(),bestAdSize.getHeight()), GNTouchType.TAP);
    adView.setAppId(appId);

    // The internal browser reports a click plus opened, and its closing reports closed. The
    // external browser reports a click plus leaving the application.
    adView.setListener(new GNAdEventListener() {
      @Override
      public void onTerminateInternalBrowser(GNAdView view) {
        logger.i(LOG_TAG, "onTerminateInternalBrowser :  InternalBrowser Terminate.");
        listener.onAdClosed();
      }

      @Override
      public void onStartInternalBrowser(GNAdView view) {
        logger.i(LOG_TAG, "onStartInternalBrowser :  InternalBrowser Startup for Ad clicked.");
        listener.onAdClicked();
        listener.onAdOpened();
      }

      @Override
      public void onStartExternalBrowser(GNAdView view) {
        logger.i(LOG_TAG, "onStartExternalBrowser :  ExternalBrowser Startup for Ad clicked.");
        listener.onAdClicked();
        listener.onAdLeftApplication();
      }

      @Override
      public void onReceiveAd(GNAdView view) {
        // The loop is stopped before the view is handed to onAdLoaded, on every received ad.
        adView.stopAdLoop();
        logger.i(LOG_TAG, "onReceiveAd :  Received Ad.");
        listener.onAdLoaded(adView);
      }

      @Override
      public void onFaildToReceiveAd(GNAdView view) {
        logger.i(LOG_TAG, "onFaildToReceiveAd :  Failed to receive Ad.");
        // Every load failure from the view is reported with the invalid-request code, whatever its
        // cause.
        listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
      }

      @Override
      public boolean onShouldStartInternalBrowserWithClick(String url) { return false; }
    });
    adView.startAdLoop();
  }

  @Override
  public void onDestroy() {
    // Null when no request has reached view creation, so this is a no-op after a failed check.
    if (adView != null) {
      adView.stopAdLoop();
      adView.clearAdView();
    }
  }

  @Override
  public void onPause() {
  }

  @Override
  public void onResume() {
  }

  /**
   * Find best ad_view size for dfp request.
   *
   * @param originalSize ad unit size you requested
   * @return best size of GNAdView if can not find best size return null.
   */
  public AdSize findBestSize(AdSize originalSize) {
    //GNAdView Size
    AdSize[] sizes = new AdSize[] {
                        AdSize.BANNER,
                        AdSize.FULL_BANNER,
                        AdSize.LARGE_BANNER,
                        AdSize.LEADERBOARD,
                        AdSize.MEDIUM_RECTANGLE,
                        AdSize.WIDE_SKYSCRAPER
      };
    // Coverage starts at 0, so the first size that passes isSizeAppropriate always becomes the
    // initial best, and the method returns null only when none passes.
    AdSize bestSize = null;
    float bestCoverageRate = 0;

    float originalWidth = originalSize.getWidth();
    float originalHeight = originalSize.getHeight();

    for (AdSize size : sizes) {
      if (isSizeAppropriate(originalSize, size.getWidth(), size.getHeight())) {
        float adViewWidth = size.getWidth();
        float adViewHeight = size.getHeight();

        // Area ratio of candidate to request, folded into the range (0, 1] below so that larger
        // and smaller candidates compare on one scale. For example 320x50 against 300x50 gives
        // 1.067, which becomes 0.9375.
        float coverageRate = (adViewWidth * adViewHeight) / (originalWidth * originalHeight);
        // if ad_view is bigger than original, use the inverse ratio.
        if (coverageRate > 1.0) {
          coverageRate = 1.0f / coverageRate;
        }

        // The comparison is strict, so on equal coverage the entry earlier in the array is kept.
        if (coverageRate > bestCoverageRate) {
          bestSize = size;
          bestCoverageRate = coverageRate;
        }
      }
    }
    return bestSize;
  }

  /**
   * Determine the judgment of dfp size and GNAdView size.
   *
   * @param originalSize original size you requested.
   * @param adWidth GNAdView width size.
   * @param adHeight GNAdView height size.
   * @return true:GNAdView size is within 80% to 125% of original size, false:otherwise.
   */
  public boolean isSizeAppropriate(AdSize originalSize, int adWidth, int adHeight) {
    int originalAdViewWidth = originalSize.getWidth();
    int originalAdViewHeight = originalSize.getHeight();

    // adWidth and adHeight has less than 25 percent variance.
    float maxWidthVariance = 1.25f * originalAdViewWidth;
    float maxHeightVariance = 1.25f * originalAdViewHeight;

    float minWidthVariance = 0.8f * originalAdViewWidth;
    float minHeightVariance = 0.8f * originalAdViewHeight;

    // Both bounds are inclusive and each dimension is checked separately. For 320x50 the width
    // must lie in 256..400 and the height in 40..62.5, so 320x100 is rejected on height alone.
    return adWidth <= maxWidthVariance && adWidth >= minWidthVariance
      && adHeight <= maxHeightVariance && adHeight >= minHeightVariance;
  }
}
