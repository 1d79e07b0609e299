// Stand-in for the GNAd SDK's banner touch type.
package jp.co.privonia.gnadsdk.banner;

public enum GNTouchType {
  TAP
}
