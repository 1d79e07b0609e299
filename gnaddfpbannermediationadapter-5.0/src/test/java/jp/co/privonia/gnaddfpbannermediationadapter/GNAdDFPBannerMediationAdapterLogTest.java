/*
 * Checks that the banner adapter's INFO logging follows the priority named in the app's manifest
 * meta-data: each call sets that meta-data, makes one banner request with a listener that ignores
 * every callback, and counts the INFO lines logged under the adapter's versioned tag.
 */
package jp.co.privonia.gnaddfpbannermediationadapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** The 5.0.0.0 release reads its log level from the app's manifest meta-data. */
@RunWith(RobolectricTestRunner.class)
public class GNAdDFPBannerMediationAdapterLogTest {
  private static final String PRIORITY = "jp.co.privonia.gnaddfpbannermediationadapter.gnadlogger.priority";

  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

  private long infoLogsWithPriority(String priority) {
    Bundle metaData = null;
    if (priority != null) {
      metaData = new Bundle();
      metaData.putString(PRIORITY, priority);
    }
    // Replaces the application's meta-data in Robolectric's package info; null leaves the app with
    // none at all.
    shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
        .applicationInfo.metaData = metaData;
    // Cleared so each count covers only the request that follows.
    ShadowLog.clear();
    CustomEventBannerListener listener = (CustomEventBannerListener) Proxy.newProxyInstance(
        getClass().getClassLoader(), new Class<?>[] {CustomEventBannerListener.class}, (proxy, method, args) -> null);

    // The main looper is not idled, so only what requestBannerAd logs before it returns is
    // counted.
    new GNAdDFPBannerMediationAdapter().requestBannerAd(activity, listener, "1234", AdSize.BANNER, null, null);
    return ShadowLog.getLogsForTag("GNAdDFPBannerMediationAdapter-5.0.0.0").stream()
        .filter(log -> log.type == Log.INFO).count();
  }

  @Test
  public void infoLogsAndNoneOrNoMetaDataLogsNothing() {
    assertEquals(2, infoLogsWithPriority("INFO"));
    assertEquals(0, infoLogsWithPriority("NONE"));
    assertEquals(0, infoLogsWithPriority(null));
  }
}
