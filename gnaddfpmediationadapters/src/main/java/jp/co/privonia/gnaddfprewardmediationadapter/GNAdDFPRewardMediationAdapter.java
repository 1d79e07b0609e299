/*
 * Adapts a reward video SDK ad to the mediation rewarded video adapter interface. The first
 * initialize stores the request and listener, reads the zone id from the "parameter" server key
 * and creates the ad with the rewardListener attached. It then reports initialization success,
 * sets the initialized flag and loads. loadAd and showVideo go through synchronized helpers that
 * consult canShow, so a ready ad is reported or shown rather than requested again. rewardListener
 * forwards load, failure, start, reward and close events to the mediation listener, and onDestroy
 * clears the flag so that a later initialize builds a fresh ad.
 */
package jp.co.privonia.gnaddfprewardmediationadapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

import jp.co.privonia.gnadsdk.common.GNAdLogger;
import jp.co.privonia.gnadsdk.rewardvideo.GNSRewardVideoAd;
import jp.co.privonia.gnadsdk.rewardvideo.GNSRewardVideoAdListener;
import jp.co.privonia.gnadsdk.rewardvideo.GNSVideoRewardData;
import jp.co.privonia.gnadsdk.rewardvideo.GNSVideoRewardException;

public class GNAdDFPRewardMediationAdapter implements MediationRewardedVideoAdAdapter {
  private String logTag = "GNAdDFPRewardMediationAdapter";
  private MediationRewardedVideoAdListener listener;
  private String zoneId;
  private MediationAdRequest adRequest;
  private GNSRewardVideoAd rewardVideoAd;
  /**
   * Becomes true only after rewardVideoAd and listener are set, which is why loadAdIfNeeded can
   * use both safely when it is true.
   */
  private boolean initialized = false;
  private GNAdLogger logger;

  public GNAdDFPRewardMediationAdapter() { logger = GNAdLogger.getInstance(); }

  private GNSRewardVideoAdListener rewardListener = new GNSRewardVideoAdListener() {
    @Override
    public void rewardVideoAdDidReceiveAd() {
      // A load callback is reported as a success only if the ad can actually be shown. Otherwise
      // it becomes an internal-error failure.
      if (rewardVideoAd.canShow()) {
        logger.i(logTag,"rewardVideoAdDidReceiveAd Load Success");
        listener.onAdLoaded(GNAdDFPRewardMediationAdapter.this);
      } else {
        logger.w(logTag, "rewardVideoAdDidReceiveAd Load Failed canShow=" + rewardVideoAd.canShow());
        listener.onAdFailedToLoad(GNAdDFPRewardMediationAdapter.this, AdRequest.ERROR_CODE_INTERNAL_ERROR);
      }
    }

    @Override
    public void didFailToLoadWithError(GNSVideoRewardException exception) {
      logger.w(logTag, "didFailToLoadWithError: AdNetwardName" + exception.getAdnetworkName() +
        " ErrorCode = " + exception.getCode() + " ErrorMessage = " + exception.getMessage());
      int errorCode;
      String errorMessage;
      // This uses the same mapping as the interstitial adapter: 1101 and 1201 become invalid
      // request, 1001 becomes network error, 80011 becomes no fill and anything else becomes
      // internal error.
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
      logger.w(logTag,"didFailToLoadWithError: DFP ErrorCode:"+errorCode+" ErrorMessage:"+ errorMessage);
      listener.onAdFailedToLoad(GNAdDFPRewardMediationAdapter.this, errorCode);
    }

    @Override
    public void rewardVideoAdDidStartPlaying(final GNSVideoRewardData data) {
      logger.i(logTag, "rewardVideoAdDidStartPlaying: " + data.adName);
      listener.onVideoStarted(GNAdDFPRewardMediationAdapter.this);
    }

    @Override
    public void didRewardUserWithReward(final GNSVideoRewardData data) {
      logger.i(logTag, "didRewardUserWithReward: " + data.adName);
      // The reward item reads type and amount from the captured data each time its getters are
      // called, instead of copying them when the reward fires.
      listener.onRewarded(GNAdDFPRewardMediationAdapter.this, new RewardItem() {
        @Override
        public String getType() {
          logger.i(logTag, "didRewardUserWithReward: getType " + data.type);
          return data.type;
        }
        @Override
        public int getAmount() {
          logger.i(logTag, "didRewardUserWithReward: getAmount " + data.amount);
          // The amount is narrowed to int by a cast.
          return (int)data.amount;
        }
      });
    }

    @Override
    public void rewardVideoAdDidClose(final GNSVideoRewardData data) {
      logger.i(logTag, "rewardVideoAdDidClose" + data.adName);
      listener.onAdClosed(GNAdDFPRewardMediationAdapter.this);
    }
  };

  @Override
  public void initialize(Context context, MediationAdRequest adRequest, String userId, MediationRewardedVideoAdListener listener, Bundle serverParameters, Bundle mediationExtras) {
    logger.setManifestMetaData(context);
    logger.i(logTag, "initialize start");
    logger.i(logTag, "GNAdDFPRewardMediationAdapter version = 5.1.4.1");

    // On a repeat call the new adRequest and listener are ignored. The ad is reloaded only if
    // nothing is ready, using the first stored request.
    if (isInitialized()) {
      if (!rewardVideoAd.canShow()) {
        loadAd(this.adRequest, serverParameters, mediationExtras);
      }
      return;
    }

    this.adRequest = adRequest;
    this.listener = listener;
    // The zone id comes from the "parameter" key of the server bundle.
    zoneId = serverParameters.getString("parameter");
    logger.i(logTag, "zoneId: " + zoneId);
    rewardVideoAd = new GNSRewardVideoAd(zoneId, (Activity)context);
    rewardVideoAd.setRewardVideoAdListener(rewardListener);
    rewardVideoAd.onStart();

    listener.onInitializationSucceeded(this);

    // The flag must be set before loadAd, because loadAdIfNeeded does nothing while it is false.
    initialized = true;
    loadAd(this.adRequest, serverParameters, mediationExtras);
  }

  @Override
  public void loadAd(MediationAdRequest mediationAdRequest, Bundle serverParameters, Bundle mediationExtras) {
    loadAdIfNeeded();
  }

  /**
   * Synchronized on the adapter together with showAdIfReady, so checking canShow and then loading
   * or showing does not interleave between threads.
   */
  private synchronized void loadAdIfNeeded() {
    if (initialized) {
      // A ready ad is reported as loaded without a new request. If no listener is set, the code
      // falls through and requests anyway.
      if (rewardVideoAd.canShow()) {
        logger.i(logTag, "It did not loadRequest. Because canShow = ture");
        if (listener != null) {
          listener.onAdLoaded(this);
          return;
        }
      }

      logger.i(logTag, "GNSRewardVideoAd loadRequest");
      rewardVideoAd.loadRequest();
    }
  }

  @Override
  public void showVideo() {
    showAdIfReady();
  }

  private synchronized void showAdIfReady() {
    if (rewardVideoAd.canShow()) {
      logger.i(logTag, "GNSRewardVideoAd show");
      rewardVideoAd.show();
    } else {
      logger.i(logTag, "It did not showVideo. Because  canShow = false");
    }
  }

  @Override
  public boolean isInitialized() {
    logger.i(logTag, "isInitialize="+initialized);
    return initialized;
  }

  @Override
  public void onDestroy() {
    logger.i(logTag, "onDestroy");
    // Clearing the flag makes the next initialize take the full setup path, creating a new ad,
    // instead of only reloading.
    initialized = false;
    rewardVideoAd.onDestroy();
  }

  @Override
  public void onPause() {
    logger.i(logTag, "onPause");
    rewardVideoAd.onPause();
  }

  @Override
  public void onResume() {
    logger.i(logTag, "onResume");
    rewardVideoAd.onResume();
  }
}
