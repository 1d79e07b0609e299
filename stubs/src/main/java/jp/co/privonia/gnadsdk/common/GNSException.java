// Stand-in for the GNAd SDK's load error: an error code, the ad network's name and a message.
package jp.co.privonia.gnadsdk.common;

public class GNSException extends Exception {
  private final int code;
  private final String adnetworkName;

  public GNSException(int code, String adnetworkName, String message) {
    super(message);
    this.code = code;
    this.adnetworkName = adnetworkName;
  }

  public int getCode() {
    return code;
  }

  public String getAdnetworkName() {
    return adnetworkName;
  }
}
