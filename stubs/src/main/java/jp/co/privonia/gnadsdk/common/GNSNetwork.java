// Stand-in helper of the GNAd SDK stand-in: with no ad server, a load finds an ad exactly when this
// says the device has an active network connection.
package jp.co.privonia.gnadsdk.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class GNSNetwork {
  private GNSNetwork() {
  }

  public static boolean isActive(Context context) {
    ConnectivityManager connectivity =
        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo network = connectivity.getActiveNetworkInfo();
    return network != null && network.isConnected();
  }
}
