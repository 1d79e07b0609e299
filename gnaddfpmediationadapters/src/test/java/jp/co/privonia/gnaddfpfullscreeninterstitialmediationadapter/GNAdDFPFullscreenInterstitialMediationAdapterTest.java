/*
 * Drives the fullscreen interstitial adapter as the host would and checks the listener calls it
 * makes. The proxy records each callback's name with its first argument, if any. The field helper
 * reads the adapter's private fields by name, so these tests depend on the names
 * fullscreenListener and interstitialAd; SDK events are fed by calling that stored listener
 * directly.
 */
package jp.co.privonia.gnaddfpfullscreeninterstitialmediationadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;

import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.privonia.gnadsdk.common.GNSException;
import jp.co.privonia.gnadsdk.fullscreeninterstitial.GNSFullscreenInterstitialAd;
import jp.co.privonia.gnadsdk.fullscreeninterstitial.GNSFullscreenInterstitialAdListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GNAdDFPFullscreenInterstitialMediationAdapterTest {
  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
  private final GNAdDFPFullscreenInterstitialMediationAdapter adapter =
      new GNAdDFPFullscreenInterstitialMediationAdapter();
  private final List<String> calls = new ArrayList<>();
  private final CustomEventInterstitialListener listener = (CustomEventInterstitialListener) Proxy.newProxyInstance(
      getClass().getClassLoader(), new Class<?>[] {CustomEventInterstitialListener.class},
      (proxy, method, args) -> {
        calls.add(method.getName() + (args == null ? "" : " " + args[0]));
        return null;
      });

  private Object field(String name) throws Exception {
    Field field = adapter.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field.get(adapter);
  }

  @Test
  public void loadsAndShowsAndThePresentationReachesTheHost() throws Exception {
    // A show before any request must neither throw nor reach the listener.
    adapter.showInterstitial();
    adapter.requestInterstitialAd(activity, listener, "zone", null, null);
    // The load runs here and reports onAdLoaded.
    ShadowLooper.idleMainLooper();
    // Showing makes no callback itself; onAdOpened and onAdClosed come from the two SDK events fed
    // next.
    adapter.showInterstitial();
    GNSFullscreenInterstitialAdListener sdkListener = (GNSFullscreenInterstitialAdListener) field("fullscreenListener");
    sdkListener.fullscreenInterstitialAdWillPresentScreen("GNAd");
    sdkListener.fullscreenInterstitialAdDidClose("GNAd");

    // After one show the ad can't be shown again.
    assertFalse(((GNSFullscreenInterstitialAd) field("interstitialAd")).canShow());
    assertEquals(Arrays.asList("onAdLoaded", "onAdOpened", "onAdClosed"), calls);
  }

  @Test
  public void errorCodesMapAsTheSwitchSays() throws Exception {
    shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    adapter.requestInterstitialAd(activity, listener, "zone", null, null);
    // The load fails for lack of network, giving the first onAdFailedToLoad 2; the four fed codes
    // then map 1101 to 1, 1201 to 1, 80011 to 3 and 42 to 0.
    ShadowLooper.idleMainLooper();
    GNSFullscreenInterstitialAdListener sdkListener = (GNSFullscreenInterstitialAdListener) field("fullscreenListener");
    for (int code : new int[] {1101, 1201, 80011, 42}) {
      sdkListener.didFailToLoadWithError(new GNSException(code, "GNAd", "failed"));
    }

    assertEquals(Arrays.asList("onAdFailedToLoad 2", "onAdFailedToLoad 1", "onAdFailedToLoad 1",
        "onAdFailedToLoad 3", "onAdFailedToLoad 0"), calls);
  }
}
