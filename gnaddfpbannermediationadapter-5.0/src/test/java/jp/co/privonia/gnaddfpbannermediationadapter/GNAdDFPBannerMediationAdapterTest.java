/*
 * Drives the banner adapter through requestBannerAd and checks what reaches its listener. The
 * listener proxy records each callback in calls and keeps an onAdLoaded View in loadedView;
 * request idles the main looper afterwards because the load only runs from there. JUnit makes a
 * new instance per test, so each test starts with an empty list and a new Activity and adapter.
 */
package jp.co.privonia.gnaddfpbannermediationadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.View.MeasureSpec;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.privonia.gnadsdk.banner.GNAdEventListener;
import jp.co.privonia.gnadsdk.banner.GNAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The banner adapter as the Mobile Ads SDK calls it. The 5.1.4.1 and 5.1.0.0 modules run this same
 * test against their own releases of the adapter, which share its class name.
 */
@RunWith(RobolectricTestRunner.class)
public class GNAdDFPBannerMediationAdapterTest {
  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
  private final GNAdDFPBannerMediationAdapter adapter = new GNAdDFPBannerMediationAdapter();
  private final List<String> calls = new ArrayList<>();
  private View loadedView;
  private final CustomEventBannerListener listener = (CustomEventBannerListener) Proxy.newProxyInstance(
      getClass().getClassLoader(), new Class<?>[] {CustomEventBannerListener.class}, (proxy, method, args) -> {
        if (method.getName().equals("onAdLoaded")) {
          loadedView = (View) args[0];
        }
        // So onAdLoaded(view) records "onAdLoaded", onAdFailedToLoad(1) records "onAdFailedToLoad
        // 1", and a call without arguments only its name.
        calls.add(method.getName() + (args == null || args[0] instanceof View ? "" : " " + args[0]));
        return null;
      });

  private void request(String parameter, AdSize size) {
    adapter.requestBannerAd(activity, listener, parameter, size, null, null);
    ShadowLooper.idleMainLooper();
  }

  @Test
  public void loadsAViewAtTheMatchedStandardSize() {
    // 310x260 is nearest MEDIUM_RECTANGLE (300x250), and the text after the comma does not stop
    // the load; at the default density the measured pixels equal the dp size.
    request("1234,x", new AdSize(310, 260));

    assertEquals(Arrays.asList("onAdLoaded"), calls);
    assertTrue(loadedView instanceof GNAdDFPBannerMediationView);
    loadedView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
    assertEquals(AdSize.MEDIUM_RECTANGLE.getWidth(), loadedView.getMeasuredWidth());
    assertEquals(AdSize.MEDIUM_RECTANGLE.getHeight(), loadedView.getMeasuredHeight());
  }

  @Test
  public void badParametersAndSizesAreInvalidRequests() {
    // Each of the six requests must yield exactly one onAdFailedToLoad 1: empty, non-numeric and
    // comma-only parameters, a smart banner, a size too large for any standard size, and no size.
    request("", AdSize.BANNER);
    request("abc", AdSize.BANNER);
    request(",", AdSize.BANNER);
    request("1234", AdSize.SMART_BANNER);
    request("1234", new AdSize(1000, 1000));
    request("1234", null);

    assertEquals(Arrays.asList("onAdFailedToLoad 1", "onAdFailedToLoad 1", "onAdFailedToLoad 1",
        "onAdFailedToLoad 1", "onAdFailedToLoad 1", "onAdFailedToLoad 1"), calls);
  }

  @Test
  public void closestSizeIsWithinInclusiveBounds() {
    // 256x40 is BANNER's 320x50 times 0.8 and 255 is one short, so the lower bound is inclusive;
    // 400x125 is LARGE_BANNER's 320x100 times 1.25 and 401 is one over.
    assertEquals(AdSize.BANNER, adapter.findBestSize(new AdSize(256, 40)));
    assertNull(adapter.findBestSize(new AdSize(255, 40)));
    assertEquals(AdSize.LARGE_BANNER, adapter.findBestSize(new AdSize(400, 125)));
    assertNull(adapter.findBestSize(new AdSize(401, 125)));
    // BANNER and FULL_BANNER both fit; FULL_BANNER's area is the closer.
    assertEquals(AdSize.FULL_BANNER, adapter.findBestSize(new AdSize(400, 55)));
  }

  @Test
  public void failsWithNoActiveNetwork() {
    // With no active network the request fails with code 1 instead of loading.
    shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    request("1234", AdSize.BANNER);

    assertEquals(Arrays.asList("onAdFailedToLoad 1"), calls);
  }

  @Test
  public void browserEventsAreForwarded() throws Exception {
    request("1234", AdSize.BANNER);
    // Reads GNAdView's private field named listener, the one the adapter registered on the view,
    // so renaming that field breaks this test; the loaded view must also be a GNAdView.
    Field field = GNAdView.class.getDeclaredField("listener");
    field.setAccessible(true);
    GNAdEventListener viewListener = (GNAdEventListener) field.get(loadedView);
    // Drops the onAdLoaded entry so only the forwarded events are compared.
    calls.clear();

    viewListener.onStartInternalBrowser((GNAdView) loadedView);
    viewListener.onTerminateInternalBrowser((GNAdView) loadedView);
    viewListener.onStartExternalBrowser((GNAdView) loadedView);

    assertEquals(Arrays.asList("onAdClicked", "onAdOpened", "onAdClosed", "onAdClicked", "onAdLeftApplication"),
        calls);
  }

  @Test
  public void onDestroyStopsAPendingLoad() {
    adapter.requestBannerAd(activity, listener, "1234", AdSize.BANNER, null, null);
    // Cancelled before the looper runs the posted load, so the empty list shows the load was
    // stopped, not merely still waiting.
    adapter.onDestroy();
    ShadowLooper.idleMainLooper();

    assertEquals(Arrays.asList(), calls);
  }
}
