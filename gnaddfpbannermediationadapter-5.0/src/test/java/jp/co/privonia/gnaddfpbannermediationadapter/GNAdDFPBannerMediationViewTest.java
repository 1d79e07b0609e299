/*
 * Checks how GNAdDFPBannerMediationView measures itself at xhdpi, a density of 2: an EXACTLY spec
 * keeps its size, any other spec gives the ad's dp size times the density.
 */
package jp.co.privonia.gnaddfpbannermediationadapter;

import static org.junit.Assert.assertEquals;

import android.view.View.MeasureSpec;

import jp.co.privonia.gnadsdk.banner.GNAdSize;
import jp.co.privonia.gnadsdk.banner.GNTouchType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi")
public class GNAdDFPBannerMediationViewTest {

  @Test
  public void exactlyIsKeptElseTheAdSizeTimesTheDensity() {
    GNAdDFPBannerMediationView view = new GNAdDFPBannerMediationView(RuntimeEnvironment.getApplication(),
        GNAdSize.fromValue(320, 50), GNTouchType.TAP);

    view.measure(MeasureSpec.makeMeasureSpec(500, MeasureSpec.EXACTLY),
        MeasureSpec.makeMeasureSpec(400, MeasureSpec.AT_MOST));
    assertEquals(500, view.getMeasuredWidth());
    // AT_MOST 400 is not EXACTLY, so the height is 50 dp times 2, giving 100, though 400 would
    // allow more.
    assertEquals(100, view.getMeasuredHeight());

    view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
        MeasureSpec.makeMeasureSpec(70, MeasureSpec.EXACTLY));
    // An UNSPECIFIED width gives 320 times 2, which is 640.
    assertEquals(640, view.getMeasuredWidth());
    assertEquals(70, view.getMeasuredHeight());
  }
}
