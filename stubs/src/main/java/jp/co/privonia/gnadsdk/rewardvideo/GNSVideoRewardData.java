// Stand-in for the GNAd SDK's reward data: the ad's name and the reward's type and amount.
package jp.co.privonia.gnadsdk.rewardvideo;

public class GNSVideoRewardData {
  public String adName;
  public String type;
  public double amount;
}
