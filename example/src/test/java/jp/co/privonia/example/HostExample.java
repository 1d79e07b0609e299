/*
 * Builds the adapter by reflection, picks a branch by the Mobile Ads interface it implements, and
 * hands it a listener proxy from printingListener. After each request the main looper is idled,
 * and only then are the loaded and banner fields, which the proxy sets, read to decide whether to
 * lay out or show the ad.
 */
package jp.co.privonia.example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdAdapter;
import com.google.android.gms.ads.reward.mediation.MediationRewardedVideoAdListener;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Does the Mobile Ads SDK's part for one ad, as the README shows: creates the adapter named by
 * -Dadapter, calls it with an Activity, a listener that prints each callback, -Dparameter and, for a
 * banner, -Dsize=WxH, then runs the main looper; a loaded banner is laid out in the Activity, a loaded
 * interstitial or rewarded ad is asked to show.
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
  /**
   * Set by any call to a listener method named onAdLoaded; the proxy ORs into it, so later
   * callbacks never clear it.
   */
  private boolean loaded;
  /**
   * The last View passed in any listener call, not only onAdLoaded; null until one arrives.
   */
  private View banner;

  /**
   * Each call prints the method name and its described arguments on one line, such as
   * "onAdFailedToLoad 3", and returns null.
   */
  private <T> T printingListener(Class<T> type) {
    return type.cast(Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {type},
        (proxy, method, args) -> {
          StringBuilder line = new StringBuilder(method.getName());
          for (Object arg : args == null ? new Object[0] : args) {
            line.append(' ').append(describe(arg));
            if (arg instanceof View) {
              banner = (View) arg;
            }
          }
          System.out.println(line);
          loaded |= method.getName().equals("onAdLoaded");
          return null;
        }));
  }

  private static String describe(Object arg) {
    if (arg instanceof RewardItem) {
      return ((RewardItem) arg).getType() + " " + ((RewardItem) arg).getAmount();
    }
    // Views and adapters print only their simple class name, so a rewarded callback prints as its
    // name followed by the adapter's class name.
    return arg instanceof View || arg instanceof MediationRewardedVideoAdAdapter
        ? arg.getClass().getSimpleName() : String.valueOf(arg);
  }

  @Test
  public void run() throws Exception {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    String parameter = System.getProperty("parameter");
    // -Dadapter must name a class with a constructor without parameters; left unset, Class.forName
    // receives null and throws.
    Object adapter = Class.forName(System.getProperty("adapter")).getDeclaredConstructor().newInstance();

    // A class that is neither banner nor interstitial falls to the rewarded cast, which throws
    // ClassCastException if it isn't one either.
    if (adapter instanceof CustomEventBanner) {
      // -Dsize=320x50 becomes AdSize(320, 50); this branch needs the property, and both parts must
      // parse as integers.
      String[] size = System.getProperty("size").split("x");
      ((CustomEventBanner) adapter).requestBannerAd(activity, printingListener(CustomEventBannerListener.class),
          parameter, new AdSize(Integer.parseInt(size[0]), Integer.parseInt(size[1])), null, null);
      ShadowLooper.idleMainLooper();
      if (banner != null) {
        FrameLayout layout = new FrameLayout(activity);
        activity.setContentView(layout);
        layout.addView(banner, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Idling again lets the layout that addView requested run before the measured size is
        // read.
        ShadowLooper.idleMainLooper();
        System.out.println("laid out " + banner.getClass().getSimpleName() + " "
            + banner.getMeasuredWidth() + "x" + banner.getMeasuredHeight());
      }
    } else if (adapter instanceof CustomEventInterstitial) {
      CustomEventInterstitial interstitial = (CustomEventInterstitial) adapter;
      interstitial.requestInterstitialAd(activity, printingListener(CustomEventInterstitialListener.class),
          parameter, null, null);
      ShadowLooper.idleMainLooper();
      // Without an onAdLoaded by now, the run ends without showing.
      if (loaded) {
        System.out.println("showInterstitial");
        interstitial.showInterstitial();
      }
    } else {
      MediationRewardedVideoAdAdapter rewarded = (MediationRewardedVideoAdAdapter) adapter;
      Bundle serverParameters = new Bundle();
      // The rewarded adapter takes its parameter from this Bundle rather than as a String
      // argument.
      serverParameters.putString("parameter", parameter);
      rewarded.initialize(activity, null, null, printingListener(MediationRewardedVideoAdListener.class),
          serverParameters, null);
      ShadowLooper.idleMainLooper();
      if (loaded) {
        System.out.println("showVideo");
        rewarded.showVideo();
      }
    }
  }
}
