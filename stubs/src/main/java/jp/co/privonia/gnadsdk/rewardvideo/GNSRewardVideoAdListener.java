// Stand-in for the GNAd SDK's rewarded-video listener.
package jp.co.privonia.gnadsdk.rewardvideo;

public interface GNSRewardVideoAdListener {
  void rewardVideoAdDidReceiveAd();

  void didFailToLoadWithError(GNSVideoRewardException exception);

  void rewardVideoAdDidStartPlaying(GNSVideoRewardData data);

  void didRewardUserWithReward(GNSVideoRewardData data);

  void rewardVideoAdDidClose(GNSVideoRewardData data);
}
