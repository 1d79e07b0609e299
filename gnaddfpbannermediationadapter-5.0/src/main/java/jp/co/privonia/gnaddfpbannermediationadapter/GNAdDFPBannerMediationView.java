/*
 * Extends GNAdView so that layout can size the banner. The view stores the GNAdSize it was built
 * with. In onMeasure, each dimension uses the parent's size when the spec is EXACTLY, and
 * otherwise the ad size in dp converted to pixels by the screen density.
 */
package jp.co.privonia.gnaddfpbannermediationadapter;

import android.content.Context;

import jp.co.privonia.gnadsdk.banner.GNAdSize;
import jp.co.privonia.gnadsdk.banner.GNAdView;
import jp.co.privonia.gnadsdk.banner.GNTouchType;

/**
 * GNAd SDK DFP Mediation View Class.
 */
public class GNAdDFPBannerMediationView extends GNAdView {
	/** Advertisement size. */
    private GNAdSize adSize;

	public GNAdDFPBannerMediationView(Context context, GNAdSize size, GNTouchType touchType) {
		super(context, size, touchType);
        adSize = size;
	}

	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size that super.onMeasure records is overwritten by setMeasuredDimension below.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		final float density = getResources().getDisplayMetrics().density;

        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        final int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int measuredHeight, measuredWidth;

        if (heightMode == MeasureSpec.EXACTLY) {
            measuredHeight = heightSize;
        } else {
            // Both AT_MOST and UNSPECIFIED take this branch, even when the ad is larger than an
            // AT_MOST limit. The cast truncates, so 50 dp at density 1.5 gives 75 px, and at
            // density 2.0 gives 100 px.
            measuredHeight = (int)(adSize.getHeight() * density);
        }

		if (widthMode == MeasureSpec.EXACTLY) {
            measuredWidth = widthSize;
        } else {
            measuredWidth = (int)(adSize.getWidth() * density);
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
        invalidate();
	}

}
