/*
 * Drives the rewarded video adapter through initialize, loadAd, showVideo and onDestroy and checks
 * the calls it makes to the host's listener. Each listener from listener(name) prefixes its
 * records with that name, so a test can tell which of two initialize calls a callback went to.
 * initialize reports success at once, while the load it starts runs only when the main looper is
 * idled; SDK events are fed by calling the adapter's private rewardListener directly.
 */
package jp.co.privonia.gnaddfprewardmediationadapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.co.privonia.gnadsdk.rewardvideo.GNSRewardVideoAd;
import jp.co.privonia.gnadsdk.rewardvideo.GNSRewardVideoAdListener;
import jp.co.privonia.gnadsdk.rewardvideo.GNSVideoRewardData;
import jp.co.privonia.gnadsdk.rewardvideo.GNSVideoRewardException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GNAdDFPRewardMediationAdapterTest {
  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
  private final GNAdDFPRewardMediationAdapter adapter = new GNAdDFPRewardMediationAdapter();
  private final List<String> calls = new ArrayList<>();

  /** A host listener that records each callback, with the arguments after the adapter. */
  private MediationRewardedVideoAdListener listener(String name) {
    return (MediationRewardedVideoAdListener) Proxy.newProxyInstance(getClass().getClassLoader(),
        new Class<?>[] {MediationRewardedVideoAdListener.class}, (proxy, method, args) -> {
          // Every callback must pass the adapter itself first; any other first argument throws an
          // AssertionError out of the callback.
          assertEquals(adapter, args[0]);
          String call = name + " " + method.getName();
          // A second argument is either a RewardItem, printed as its type and amount, or another
          // value such as an error code.
          if (args.length > 1 && args[1] instanceof RewardItem) {
            call += " " + ((RewardItem) args[1]).getType() + " " + ((RewardItem) args[1]).getAmount();
          } else if (args.length > 1) {
            call += " " + args[1];
          }
          calls.add(call);
          return null;
        });
  }

  private void initialize(MediationRewardedVideoAdListener listener) {
    Bundle serverParameters = new Bundle();
    // The adapter reads its zone from the server parameters under the key "parameter".
    serverParameters.putString("parameter", "zone");
    adapter.initialize(activity, null, null, listener, serverParameters, null);
  }

  private Object field(String name) throws Exception {
    Field field = adapter.getClass().getDeclaredField(name);
    field.setAccessible(true);
    return field.get(adapter);
  }

  @Test
  public void initializeReportsSuccessAndLoads() {
    initialize(listener("host"));
    // Success is reported synchronously, before the looper runs the load.
    assertEquals(Arrays.asList("host onInitializationSucceeded"), calls);
    ShadowLooper.idleMainLooper();

    assertTrue(adapter.isInitialized());
    assertEquals(Arrays.asList("host onInitializationSucceeded", "host onAdLoaded"), calls);
  }

  @Test
  public void aReadyAdIsReportedLoadedWithoutANewRequest() {
    initialize(listener("host"));
    ShadowLooper.idleMainLooper();
    calls.clear();

    // With an ad already showable, loadAd reports onAdLoaded at once and posts nothing, so the
    // looper stays idle.
    adapter.loadAd(null, null, null);

    assertEquals(Arrays.asList("host onAdLoaded"), calls);
    assertTrue(shadowOf(Looper.getMainLooper()).isIdle());
  }

  @Test
  public void showVideoShowsAndItsEventsReachTheHost() throws Exception {
    initialize(listener("host"));
    ShadowLooper.idleMainLooper();
    calls.clear();
    adapter.showVideo();
    GNSRewardVideoAdListener sdkListener = (GNSRewardVideoAdListener) field("rewardListener");
    GNSVideoRewardData data = new GNSVideoRewardData();
    data.type = "coin";
    // 2.9 reaches the host as 2: the fraction is dropped, not rounded.
    data.amount = 2.9;
    sdkListener.rewardVideoAdDidStartPlaying(data);
    sdkListener.didRewardUserWithReward(data);
    sdkListener.rewardVideoAdDidClose(data);

    // One showVideo uses up the loaded ad.
    assertFalse(((GNSRewardVideoAd) field("rewardVideoAd")).canShow());
    assertEquals(Arrays.asList("host onVideoStarted", "host onRewarded coin 2", "host onAdClosed"), calls);
  }

  @Test
  public void loadFailuresMapToHostErrorCodes() throws Exception {
    shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    initialize(listener("host"));
    GNSRewardVideoAdListener sdkListener = (GNSRewardVideoAdListener) field("rewardListener");
    // Received while the ad can't show yet.
    sdkListener.rewardVideoAdDidReceiveAd();
    // An ad received while it can't show is reported as onAdFailedToLoad 0; this idle then runs
    // the load, whose lack of network gives 2, and the fed codes map 1101 to 1, 1201 to 1, 80011
    // to 3 and 42 to 0.
    ShadowLooper.idleMainLooper();
    for (int code : new int[] {1101, 1201, 80011, 42}) {
      sdkListener.didFailToLoadWithError(new GNSVideoRewardException(code, "GNAd", "failed"));
    }

    assertEquals(Arrays.asList("host onInitializationSucceeded", "host onAdFailedToLoad 0", "host onAdFailedToLoad 2",
        "host onAdFailedToLoad 1", "host onAdFailedToLoad 1", "host onAdFailedToLoad 3", "host onAdFailedToLoad 0"),
        calls);
  }

  @Test
  public void onDestroyLetsTheNextInitializeStartAfresh() {
    initialize(listener("first"));
    ShadowLooper.idleMainLooper();
    adapter.onDestroy();
    // After onDestroy the adapter reports itself uninitialized, and the second initialize reports
    // only to its own listener, with nothing more sent to the first.
    assertFalse(adapter.isInitialized());

    initialize(listener("second"));
    ShadowLooper.idleMainLooper();

    assertEquals(Arrays.asList("first onInitializationSucceeded", "first onAdLoaded",
        "second onInitializationSucceeded", "second onAdLoaded"), calls);
  }
}
