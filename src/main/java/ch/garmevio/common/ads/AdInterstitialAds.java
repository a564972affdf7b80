/*
 * Single shared holder for one interstitial ad and its load state. prepareInterstetial builds a
 * new ad and starts a load only when the state is IDLE; the ad listener moves the state to LOADED
 * on success or back to IDLE on failure, and show resets it to IDLE so the next prepare loads a
 * fresh ad. Callers poll isLoaded and isLoading to decide whether to show or wait. The ad unit id
 * comes from the app manifest meta-data, and pro users outside the China store produce extra
 * analytics events when an ad is requested or shown.
 */
package ch.garmevio.common.ads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.managers.AnalyticsManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public enum AdInterstitialAds {
    INSTANCE;

    private static final String METADATA_KEY_ADMOB_MEDIATION_INTERSTITIAL_ID   = "ADMOB_MEDIATION_INTERSTITIAL_ID";

    /**
     * IDLE means nothing is pending and a new load may start, LOADING means a request was sent,
     * and LOADED means an ad is ready to show.
     */
    private enum LoadingState {
        LOADING,
        IDLE,
        LOADED
    }

    private InterstitialAd mInterstitialAd;
    private LoadingState mLoadingState = LoadingState.IDLE;

    /**
     * Reads the ad unit id from the application's manifest meta-data. A missing key throws an
     * Error, which propagates because only NameNotFoundException is caught, while an unknown
     * package name returns the empty string.
     */
    private String getAdMobMediationId(Context context) {

        String mediationId = "";

        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo( context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if( metaData != null && metaData.containsKey(METADATA_KEY_ADMOB_MEDIATION_INTERSTITIAL_ID) ) {
                mediationId = metaData.getString(METADATA_KEY_ADMOB_MEDIATION_INTERSTITIAL_ID);
            } else {
                throw new Error("Manifest misses " + METADATA_KEY_ADMOB_MEDIATION_INTERSTITIAL_ID + " meta-data tag");
            }
        } catch (PackageManager.NameNotFoundException nnfe) {
        }

        return mediationId;
    }

    /**
     * True for pro users on any store that is not the China store; it only gates the experiment
     * analytics events.
     */
    private boolean isProAndNotChina() {
        GarmevioApp app = GarmevioApp.getAppContext();
        return GarmevioApp.isPro()  && !app.getAppStore().isChinaStore();
    }

    public void prepareInterstetial(final Activity activity) {
        // The IDLE check makes repeat calls no-ops during a load or while an ad is waiting to be
        // shown.
        if(mLoadingState == LoadingState.IDLE) {
            // Create the instestitial on the application, as this singleton outlives the activity
            mInterstitialAd = new InterstitialAd(activity.getApplicationContext());
            mInterstitialAd.setAdUnitId(getAdMobMediationId(GarmevioApp.getAppContext()));

            // Request for Ads
            AdRequest adRequest = new AdRequest.Builder().build();

            // Add Ad Listener to the InstestitialAd
            mInterstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    mLoadingState = LoadingState.LOADED;
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    // A failed load returns to IDLE, so the delay task stops re-arming and the
                    // next prepare call retries with a new ad object.
                    mLoadingState = LoadingState.IDLE;
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdOpened()
                {
                    super.onAdOpened();
                }

            });

            // Set before loadAd so that a callback arriving during the call is not overwritten
            // back to LOADING.
            mLoadingState = LoadingState.LOADING;
            if(isProAndNotChina()) {
                String packageName = GarmevioApp.getAppContext().getPackageName();
                AnalyticsManager.sendEvent("ExperimentChinaPro", "InterstitialWasRequested", packageName, null);
            }

            mInterstitialAd.loadAd(adRequest);
        }
    }

    public boolean isLoaded() {
        return mLoadingState == LoadingState.LOADED;
    }

    public boolean isLoading() {
        return mLoadingState == LoadingState.LOADING;
    }

    /**
     * Resets to IDLE even when no ad exists, so every show call clears the way for the next
     * prepare.
     */
    public void show() {
        if (mInterstitialAd != null) {
            if(isProAndNotChina()) {
                String packageName = GarmevioApp.getAppContext().getPackageName();
                AnalyticsManager.sendEvent("ExperimentChinaPro", "InterstitialWasShown", packageName, null);
            }
            mInterstitialAd.show();
        }
        mLoadingState = LoadingState.IDLE;
    }
}
