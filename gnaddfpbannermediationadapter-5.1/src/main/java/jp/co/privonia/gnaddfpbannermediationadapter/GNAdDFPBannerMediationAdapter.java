package jp.co.privonia.gnaddfpbannermediationadapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

import jp.co.privonia.gnadsdk.banner.GNAdEventListener;
import jp.co.privonia.gnadsdk.banner.GNAdSize;
import jp.co.privonia.gnadsdk.banner.GNAdView;
import jp.co.privonia.gnadsdk.banner.GNTouchType;
import jp.co.privonia.gnadsdk.common.GNAdLogger;

/**
 *  Class for Banner Ad of DFP with Mediation of GNAd SDK.
 */
public class GNAdDFPBannerMediationAdapter implements CustomEventBanner {

    /**
     *  Value for GNAd SDK View.
     */
    private GNAdDFPBannerMediationView adView;

    /**
     *  Value for Log output function.
     */
    private GNAdLogger logger;

    /**
     *
     *  Method for implement of CustomEventBanner for Banner Ad request.
     *
     *  @param context             Context.
     *  @param customEventListener Interface to be implemented when loading a delegate.
     *  @param parameter           Mediation Parameters(GNAd Adspace ID).
     *  @param size                AdSize to be requested.
     *  @param mediationAdRequest  MediationAdRequest to be requested.
     *  @param customEventExtras   Extended Value.
     */
    @SuppressLint("LongLogTag")
    @Override
    public void requestBannerAd(final Context context, final CustomEventBannerListener customEventListener,
                                String parameter, AdSize size, MediationAdRequest mediationAdRequest, Bundle customEventExtras) {
        // Initialize log output function.
        logger = GNAdLogger.getInstance();
        // Apply the manifest meta-data to the logger.
        logger.setManifestMetaData(context);

        if (parameter == null || parameter.length() == 0 ) {
            logger.e("GNAdDFPBannerMediationAdapter-5.1.0.0", "requestBannerAd :  Mediation Parameter AppId is empty.");
            // When a delegate ad could not be obtained.
            customEventListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            // Every failure path in this method reports this same code, whatever the cause.
            return;
        }

        // Get GNAd Adspace ID.
        String[] params = parameter.split(",");
        String appId = "";
        // A parameter of only commas, such as ",", splits to an empty array, so appId stays "" and
        // the number check below rejects it.
        if (params.length > 0)
            appId = params[0];

        // GNAd Adspace ID must be a number. Therefore, if not, it is treated as an error.
        try {
            // The parsed value is discarded and appId is passed on as the original string. Only
            // the first comma-separated field is checked, so "123,x" is accepted. Signed values
            // such as "-5" pass, and values outside the int range fail.
            Integer.parseInt(appId);
        } catch (NumberFormatException e) {
            logger.e("GNAdDFPBannerMediationAdapter-5.1.0.0",
                    "requestBannerAd :  Mediation Parameter AppId is not number:" + appId);
            customEventListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }

        if (size != null)
            logger.i("GNAdDFPBannerMediationAdapter-5.1.0.0",
                    "requestBannerAd :  AdSize=" + size.toString() + " AppId=" + appId + " start.");


        // A negative width or height is treated as an error.
        if (size == null || size.getWidth() < 0 || size.getHeight() <0) {
            logger.e("GNAdDFPBannerMediationAdapter-5.1.0.0",
                    "requestBannerAd :  Invalid GNAdSize.");
            customEventListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }

        // Candidate sizes:
        //
        // BANNER, FULL_BANNER, LARGE_BANNER, LEADERBOARD, MEDIUM_RECTANGLE, WIDE_SKYSCRAPER
        //
        // Search for the candidate size that best fits the requested size.
        AdSize bestAdSize = findBestSize(size);
        if ( bestAdSize == null){
            logger.e("GNAdDFPBannerMediationAdapter-5.1.0.0",
                    "requestBannerAd :  Can not find best size for AdSize.");

            customEventListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }
        logger.i("GNAdDFPBannerMediationAdapter-5.1.0.0",
                "requestBannerAd : bestAdSize:" + bestAdSize.getWidth()+"x"+bestAdSize.getHeight());

        // Generate View for GNAd SDK (because banner size differs depending on ad to request).
        adView = new GNAdDFPBannerMediationView(context, GNAdSize.fromValue(bestAdSize.getWidth(), bestAdSize.getHeight()), GNTouchType.TAP);
        // Set GNAd SDK Adspace ID.
        adView.setAppId(appId);

        // Set Listener for banner display of GNAd SDK.
        adView.setListener(new GNAdEventListener() {
            @Override
            public void onTerminateInternalBrowser(GNAdView adView) {
                // When the Internal Browser by GNAd SDK is closed, notify the result to the mediation SDK (DFP).
                logger.i("GNAdDFPBannerMediationAdapter-5.1.0.0",
                        "onTerminateInternalBrowser :  InternalBrowser Terminate.");
                customEventListener.onAdClosed();
            }

            @Override
            public boolean onShouldStartInternalBrowserWithClick(String urlStr) {
                return false;
            }

            @Override
            public void onStartInternalBrowser(GNAdView adView) {
                // When Internal Browser by GNAd SDK is started by banner tapping, notify the result to the mediation SDK.
                logger.i("GNAdDFPBannerMediationAdapter-5.1.0.0",
                        "onStartInternalBrowser :  InternalBrowser Startup for Ad clicked.");
                customEventListener.onAdClicked();
                // The click is reported before the open. onAdClosed is sent only when the internal
                // browser terminates, which pairs it with this open.
                customEventListener.onAdOpened();
            }

            @Override
            public void onStartExternalBrowser(GNAdView adView) {
                // When an External Browser by GNAd SDK is started by banner tapping, notify the result to the mediation SDK.
                logger.i("GNAdDFPBannerMediationAdapter-5.1.0.0",
                        "onStartExternalBrowser :  ExternalBrowser Startup for Ad clicked.");
                customEventListener.onAdClicked();
                // The external browser path reports leaving the application instead of opening, so
                // no matching onAdClosed follows.
                customEventListener.onAdLeftApplication();
            }

            @Override
            public void onReceiveAd(GNAdView adView) {
                // When advertisement of GNAd SDK is acquired, stop the banner reload loop of GNAd and pass ads to mediation SDK.
                GNAdDFPBannerMediationAdapter.this.adView.stopAdLoop();
                logger.i("GNAdDFPBannerMediationAdapter-5.1.0.0",
                        "onReceiveAd :  Received Ad.");
                // This passes the adapter's own adView field, not the callback parameter, so
                // onDestroy later stops and clears the same view that was handed to the mediation
                // SDK.
                customEventListener.onAdLoaded(GNAdDFPBannerMediationAdapter.this.adView);
            }

            @Override
            public void onFaildToReceiveAd(GNAdView adView) {
                // notify the result to mediation SDK when advertisement of GNAd SDK could not be obtained.
                logger.i("GNAdDFPBannerMediationAdapter-5.1.0.0",
                        "onFaildToReceiveAd :  Failed to receive Ad.");
                customEventListener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            }
        });

        // Start the banner acquisition with the loop by GNAd SDK before requesting the advertisement to the mediation.
        // The loop is stopped when an ad is received or when the adapter is destroyed.
        adView.startAdLoop();

    }


    /**
     *
     *  When the Activity is discarded, discard the SDK View of GNAd.
     *
     */
    @Override
    public void onDestroy() {
        // adView is null if requestBannerAd was never called or returned on one of its early
        // failure paths.
        if(adView != null){
            adView.stopAdLoop();
            adView.clearAdView();
        }
    }

    /**
     *
     *  Nothing to do when the Activity is paused.
     */
    @Override
    public void onPause() {

    }

    /**
     *
     *  Nothing to do when the Activity is resumed.
     */
    @Override
    public void onResume() {

    }


    /**
     *
     *  Find the candidate size that is nearest to the requested size.
     *
     *  @param requestedSize   Size requested by gam.
     *
     *  @return desired size, or null if no candidate fits.
     */
    public AdSize findBestSize(AdSize requestedSize) {
        AdSize bestSize = null;
        // Starting at 0 means bestSize stays null unless at least one candidate passes
        // isSizeAppropriate.
        float score = 0;

        // For example, a 350x55 request accepts only BANNER (320x50): width must be 280 to 437.5
        // and height 44 to 68.75. That gives a score of 16000 / 19250 ≈ 0.83. FULL_BANNER is
        // rejected because 468 > 437.5.
        AdSize potentials[] = {AdSize.BANNER, AdSize.FULL_BANNER, AdSize.LARGE_BANNER, AdSize.LEADERBOARD, AdSize.MEDIUM_RECTANGLE, AdSize.WIDE_SKYSCRAPER};
        int requestedWidth = requestedSize.getWidth();
        int requestedHeight = requestedSize.getHeight();
        for (AdSize potential : potentials) {

            int width = potential.getWidth();
            int height = potential.getHeight();

            // Appropriateness is checked.
            if (isSizeAppropriate(requestedSize, width, height)) {
                // requestedWidth * requestedHeight is never zero here: a zero requested width or
                // height fails isSizeAppropriate for every candidate, so the method returns null
                // instead of dividing by zero.
                float curScore = (float) (width * height) / (requestedWidth * requestedHeight);

                // Scoring for best result, area ratios to the original request.
                if (curScore > 1)
                    curScore = 1 / curScore;

                // The strict comparison keeps the earlier candidate on a tie, so the order of
                // potentials decides between equally scored sizes.
                if (score < curScore) {
                    score = curScore;
                    bestSize = potential;
                }
            }
        }

        return bestSize;
    }

    /**
     *
     *  Validate the selected acquired ad size.
     *
     *  @param requestedSize   Size requested by GAM.
     *  @param width           Width of Banner size to be validated.
     *  @param height          Height of Banner size to be validated.
     *
     *  @return true if the size is within the threshold of the requested size.
     */
    public boolean isSizeAppropriate(AdSize requestedSize, int width, int height) {
        int requestedWidth = requestedSize.getWidth();
        int requestedHeight = requestedSize.getHeight();

        boolean result = true;

        // x% threshold.

        // The defined threshold rate relative to the requested size.
        // For example, if the size of the original request was 300 x50 and the threshold rate was 25%,
        // maximum width would be 375 (300 * 1.25) and minimum width would be 240 (300 * 0.8).
        float thresholdRate = 1.25f;
        // 0.8 is 1 / 1.25, so the accepted range is symmetric as a ratio. Both bounds are
        // inclusive, so a candidate exactly 25% larger or 20% smaller still fits.
        float maxWidth = requestedWidth * thresholdRate;
        float maxHeight = requestedHeight * thresholdRate;
        float minWidth = requestedWidth * 0.8f;
        float minHeight = requestedHeight * 0.8f;

        // Filter all candidates that are too big or too small.
        result &= width <= maxWidth && width >= minWidth;
        result &= height <= maxHeight && height >= minHeight;

        return result;
    }

}
