/*
 * Bridges a Google Mobile Ads custom-event banner request to a GNAd banner view. requestBannerAd
 * checks the comma-separated parameter, reads a log priority from the app manifest, maps the
 * requested size to the closest standard AdSize, and then builds the view, attaches a listener and
 * starts its ad loop. GNAd view events are relayed to the CustomEventBannerListener, and onDestroy
 * stops the loop and clears the view. The adView and logger fields are replaced on each request,
 * while logPriority keeps whatever the last manifest read set.
 */
package jp.co.privonia.gnaddfpbannermediationadapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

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
 * GNAd SDK DFP Mediation Adapter Class.
 * GNAd SDK's Mediation Adapter Class.
 * <pre>
 * This class is managed GNAd SDK on GoogleMobileAds SDK.
 * </pre>
 */
public class GNAdDFPBannerMediationAdapter implements CustomEventBanner {

    private String TAG = "GNAdDFPBannerMediationAdapter-5.0.0.0";
    private GNAdDFPBannerMediationView adView;
	private GNAdLogger logger;
	/**
	 * Defaults to the same value that the manifest setting "NONE" maps to. It changes only when
	 * setManifestMetaData finds "INFO" or "WARN", and it is never reset between requests.
	 */
	private int logPriority = Integer.MAX_VALUE;

	@SuppressLint("LongLogTag")
	@Override
	public void requestBannerAd(Context context,
			final CustomEventBannerListener listener, String parameter,
			AdSize adSize, MediationAdRequest mediationAdRequest, Bundle customEventExtras) {

        // Check mediation Parameter
        if (parameter == null || parameter.length() == 0) {
            Log.e(TAG, "requestBannerAd :  Mediation Parameter AppId is empty.");
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }
        // Only the first field is used, so "123,extra" gives appId "123". A parameter made only of
        // commas splits to an empty array, which leaves appId empty so that the parse below
        // rejects it.
        String[] inputParam = parameter.split(",");
        String appId = "";
        if (inputParam.length > 0) {
            appId = inputParam[0];
        }
        // The parse only validates the value and its result is discarded; appId is passed on as
        // the original string, and a value such as "-5" passes.
        try {
            Integer.parseInt(appId);
        } catch (NumberFormatException e) {
            Log.e(TAG, "requestBannerAd :  Mediation Parameter AppId is not number:" + appId);
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }
        // The context must be an Activity, because this cast throws ClassCastException for any
        // other Context.
        setManifestMetaData((Activity) context);
        // The logger is built after the manifest read so that it uses the priority configured
        // there.
        logger = new GNAdLogger(TAG, logPriority);
		if (adSize != null) {
			logger.i(TAG, "requestBannerAd :  AdSize=" + adSize.toString() + " AppId=" + appId + " start.");
		}

        // Check GNAdSize
        if (adSize == null || adSize.getWidth() < 0 || adSize.getHeight() < 0) {
            Log.e(TAG, "requestBannerAd :  Invalid GNAdSize.");
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        }

        // Find best size and Check size
        AdSize bestAdSize = findBestSize(adSize);
        // A null result means no standard size lies within 80–125% of the request in both width
        // and height.
        if (bestAdSize == null) {
            Log.e(TAG, "requestBannerAd :  Can not find best size for AdSize.");
            listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
            return;
        } else {
            logger.i(TAG, "requestBannerAd : bestAdSize:" + bestAdSize.getWidth() + "x" + bestAdSize.getHeight());
        }

		// init GNAdView
		adView = new GNAdDFPBannerMediationView(context, GNAdSize.fromValue(bestAdSize.getWidth(), bestAdSize.getHeight()),GNTouchType.TAP);
		adView.setLogPriority(logPriority);
		adView.setAppId(appId);
		// Internal browser start is reported as clicked plus opened, and its close as closed.
		// External browser start is reported as clicked plus left application. Every receive
		// failure is reported as ERROR_CODE_INVALID_REQUEST, whatever its cause.
		adView.setListener(new GNAdEventListener() {

			@Override
			public void onTerminateInternalBrowser(GNAdView gnadView) {
				logger.i(TAG, "onTerminateInternalBrowser :  InternalBrowser Terminate.");
				listener.onAdClosed();
			}

			@Override
			public void onStartInternalBrowser(GNAdView gnadView) {
				logger.i(TAG, "onStartInternalBrowser :  InternalBrowser Startup for Ad clicked.");
				listener.onAdClicked();
				listener.onAdOpened();
			}

			@Override
			public void onStartExternalBrowser(GNAdView gnadView) {
				logger.i(TAG, "onStartExternalBrowser :  ExternalBrowser Startup for Ad clicked.");
				listener.onAdClicked();
				listener.onAdLeftApplication();
			}

			@Override
			public void onReceiveAd(GNAdView gnadView) {
				// The loop is stopped before the view is handed to onAdLoaded as the banner to
				// display.
				adView.stopAdLoop();
				logger.i(TAG, "onReceiveAd :  Received Ad.");
				listener.onAdLoaded(adView);
			}

			@Override
			public boolean onShouldStartInternalBrowserWithClick(
					String targetUrl) {
				// Not use.
				return false;
			}

			@Override
			public void onFaildToReceiveAd(GNAdView gnadView) {
				logger.i(TAG, "onFaildToReceiveAd :  Failed to receive Ad.");
				listener.onAdFailedToLoad(AdRequest.ERROR_CODE_INVALID_REQUEST);
			}
		});

		// Start get Ad
		adView.startAdLoop();
	}

	public void onDestroy() {
		// This does nothing if requestBannerAd never got far enough to create a view.
		if (adView != null) {
			adView.stopAdLoop();
            adView.clearAdView();
		}
	}

	public void onPause() {

	}

	public void onResume() {
	}

	/**
	 * find best size of AdSize
	 */
	public AdSize findBestSize(AdSize inputSize) {

		AdSize bestSize = null;
		// Because coverage starts at 0, the first appropriate candidate always wins, since its
		// coverage is above 0 for positive sizes. Later candidates replace it only with a strictly
		// higher coverage, so ties keep the earlier array entry.
		float bestCoverage = 0.0f;

		final AdSize[] candidates = new AdSize[] {AdSize.BANNER, // 320x50
			AdSize.FULL_BANNER, // 468x60
			AdSize.LARGE_BANNER, // 320x100
			AdSize.LEADERBOARD, // 728x90
			AdSize.MEDIUM_RECTANGLE, // 300x250
			AdSize.WIDE_SKYSCRAPER // 160x600
		};

		int inputWidth = inputSize.getWidth();
		int inputHeight = inputSize.getHeight();

		for (AdSize candidate : candidates) {

			int candidateWidth = candidate.getWidth();
			int candidateHeight = candidate.getHeight();

			// Skip candidates whose size is not appropriate.
			if (!isSizeAppropriate(inputSize, candidateWidth, candidateHeight)) {
				continue;
			}

			// The area ratio is folded to at most 1, so undersized and oversized candidates are
			// scored alike. For example, an input of 300x50 (area 15000) against BANNER 320x50
			// (area 16000) gives 1.0667, which folds to 1/1.0667 = 0.9375.
			float candidateCoverage = (float) (candidateWidth * candidateHeight) / (inputWidth * inputHeight);
			if (candidateCoverage > 1.0f) {
				candidateCoverage = 1.0f / candidateCoverage;
			}

			if (candidateCoverage > bestCoverage) {
				bestCoverage = candidateCoverage;
				bestSize = candidate;
			}
		}

		return bestSize;
	}

	/**
	 * Determine if the candidate size is within 80% to 125% of AdSize
	 */
	public boolean isSizeAppropriate(AdSize inputSize, int candidateWidth, int candidateHeight) {

		// For an input of 320x50, widths from 256 to 400 and heights from 40 to 62.5 fit. BANNER
		// passes, while LARGE_BANNER fails because its height of 100 is too large.
		int inputWidth = inputSize.getWidth();
		int inputHeight = inputSize.getHeight();

		// If the stretching ratio is within 25% is appropriate.
		boolean fitWidth = (candidateWidth <= inputWidth * 1.25f) &&
			(candidateWidth >= inputWidth * 0.80f);
		boolean fitHeight = (candidateHeight <= inputHeight * 1.25f) &&
			(candidateHeight >= inputHeight * 0.80f);

		return fitWidth && fitHeight;
	}

    @SuppressLint("LongLogTag")
    public void setManifestMetaData(Activity activity) {

        // The application context is used for the package lookup, and a null context skips the
        // read.
        Context context = activity.getApplicationContext();

        if (context == null) {
            return;
        }

        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (ai.metaData != null) {
                // Read jp.co.privonia.gnaddfpbannermediationadapter.gnadlogger.priority tag from mainfest.
                // Show Log messages if set "INFO" to value of this tag.
                if (ai.metaData.get("jp.co.privonia.gnaddfpbannermediationadapter.gnadlogger.priority") != null) {
                    String priority = ai.metaData.getString("jp.co.privonia.gnaddfpbannermediationadapter.gnadlogger.priority");
                    // Values other than INFO, WARN or NONE leave logPriority unchanged.
                    if (priority.equals("INFO")) {
                        logPriority = Log.INFO;
                    } else if(priority.equals("WARN")) {
                        logPriority = Log.WARN;
                    } else if(priority.equals("NONE")) {
                        logPriority = Integer.MAX_VALUE;
                    }
                    // This goes through android.util.Log directly, so it prints regardless of the
                    // configured priority.
                    Log.d(TAG,"jp.co.privonia.gnaddfpbannermediationadapter.gnadlogger.priority=" + priority);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // If the package is not found, the stack trace is printed and logPriority keeps its
            // previous value.
            e.printStackTrace();
        }

    }
}
