/*
 * Wraps a fullscreen interstitial SDK ad behind the mediation custom-event interstitial interface.
 * requestInterstitialAd stores the mediation listener and uses the raw server parameter as the
 * zone id. It then creates the ad, attaches the shared fullscreenListener, and calls onStart
 * followed by loadRequest. The SDK's load, failure, present and close callbacks are forwarded to
 * the stored listener, with failure codes translated. Showing and the lifecycle calls are passed
 * to the ad only once it exists.
 */
package jp.co.privonia.gnaddfpfullscreeninterstitialmediationadapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import jp.co.privonia.gnadsdk.common.GNAdLogger;
import jp.co.privonia.gnadsdk.common.GNSException;
import jp.co.privonia.gnadsdk.fullscreeninterstitial.GNSFullscreenInterstitialAd;
import jp.co.privonia.gnadsdk.fullscreeninterstitial.GNSFullscreenInterstitialAdListener;

public class GNAdDFPFullscreenInterstitialMediationAdapter implements CustomEventInterstitial {
  private String logTag = "GNAdDFPFullscreenMediationAdapter";
  private String zoneId;
  /**
   * Set only in requestInterstitialAd, so the callbacks below depend on a request having run
   * before they fire.
   */
  private CustomEventInterstitialListener listener;
  private GNSFullscreenInterstitialAd interstitialAd;
  private GNAdLogger logger;

  public GNAdDFPFullscreenInterstitialMediationAdapter() {
    logger = GNAdLogger.getInstance();
  }

  /**
   * A single instance per adapter, attached to each ad created by requestInterstitialAd.
   */
  private GNSFullscreenInterstitialAdListener fullscreenListener = new GNSFullscreenInterstitialAdListener() {
    @Override
    public void fullscreenInterstitialAdDidReceiveAd() {
      logger.i(logTag, "fullscreenInterstitialAdDidReceiveAd load success");
      listener.onAdLoaded();
    }

    @Override
    public void didFailToLoadWithError(GNSException exception) {
      logger.w(logTag, "didFailToLoadWithError: AdNetworkName" + exception.getAdnetworkName() +
        " ErrorCode = " + exception.getCode() + " ErrorMessage = " + exception.getMessage());
      int errorCode;
      String errorMessage;
      // The SDK codes 1101 and 1201 become invalid request, 1001 becomes network error and 80011
      // becomes no fill. Any other code becomes internal error. The message only goes to the log,
      // and only the code reaches the listener.
      switch (exception.getCode()) {
        case 1101:
        case 1201:
          errorCode = AdRequest.ERROR_CODE_INVALID_REQUEST;
          errorMessage = "The ad request was invalid for instance, the ad unit ID was incorrect";
          break;

        case 1001:
          errorCode = AdRequest.ERROR_CODE_NETWORK_ERROR;
          errorMessage = "The ad request was unsuccessful due to network connectivit";
          break;

        case 80011:
          errorCode = AdRequest.ERROR_CODE_NO_FILL;
          errorMessage = "The ad request was successful, but no ad was returned due to lack of ad inventory";
          break;

        default:
          errorCode = AdRequest.ERROR_CODE_INTERNAL_ERROR;
          errorMessage = "Something happened internally for instance, an invalid response was received from the ad server";
      }
      logger.w(logTag, "didFailToLoadWithError: DFP ErrorCode:" + errorCode + " ErrorMessage:" + errorMessage);

      listener.onAdFailedToLoad(errorCode);
    }

    @Override
    public void fullscreenInterstitialAdWillPresentScreen(String adNetworkName) {
      logger.i(logTag, "fullscreenInterstitialAdWillPresentScreen: " + adNetworkName);
      listener.onAdOpened();
    }

    @Override
    public void fullscreenInterstitialAdDidClose(String adNetworkName) {
      logger.i(logTag, "fullscreenInterstitialAdDidClose: " + adNetworkName);
      listener.onAdClosed();
    }
  };

  @Override
  public void requestInterstitialAd(Context context, CustomEventInterstitialListener customEventInterstitialListener, String serverParameter, MediationAdRequest mediationAdRequest, Bundle bundle) {
    logger.setManifestMetaData(context);
    logger.i(logTag, "requestInterstitialAd");
    logger.i(logTag, "GNAdDFPFullscreenMediationAdapter version = 5.1.4.1");
    zoneId = serverParameter;
    listener = customEventInterstitialListener;
    logger.i(logTag, "zoneId: " + zoneId);
    // The context is cast to Activity, so a non-Activity context throws ClassCastException here
    // before anything is loaded.
    interstitialAd = new GNSFullscreenInterstitialAd(zoneId, (Activity)context);
    // The listener is attached before onStart and loadRequest, so the callbacks from this load
    // reach fullscreenListener.
    interstitialAd.setFullscreenInterstitialAdListener(fullscreenListener);
    interstitialAd.onStart();
    interstitialAd.loadRequest();
  }

  @Override
  public void showInterstitial() {
    // interstitialAd is null before any request. When the ad is not ready the call only logs and
    // notifies no listener.
    if (interstitialAd != null && interstitialAd.canShow()) {
      logger.i(logTag, "GNSFullscreenAd show");
      interstitialAd.show();
    } else {
      logger.i(logTag, "Did not show fullscreen interstitial ad.");
    }
  }

  @Override
  public void onDestroy() {
    logger.i(logTag, "onDestroy");
    // Each lifecycle call is ignored until requestInterstitialAd has created the ad.
    if (interstitialAd != null) { interstitialAd.onDestroy(); }
  }

  @Override
  public void onPause() {
    logger.i(logTag, "onPause");
    if (interstitialAd != null) { interstitialAd.onPause(); }
  }
  @Override
  public void onResume() {
    logger.i(logTag,"onResume");
    if (interstitialAd != null) { interstitialAd.onResume(); }
  }
}
