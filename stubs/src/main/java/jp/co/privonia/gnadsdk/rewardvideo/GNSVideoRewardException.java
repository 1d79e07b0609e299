// Stand-in for the GNAd SDK's rewarded-video load error.
package jp.co.privonia.gnadsdk.rewardvideo;

import jp.co.privonia.gnadsdk.common.GNSException;

public class GNSVideoRewardException extends GNSException {
  public GNSVideoRewardException(int code, String adnetworkName, String message) {
    super(code, adnetworkName, message);
  }
}
