/*
 * Single shared banner controller that one activity at a time drives through onCreate, onResume,
 * onPause, onUserInteraction, onInactivity and onConfigurationChanged. It keeps one AdView,
 * created lazily on the first resume, and outside the China store a CustomBuyProView placed in the
 * same container as a fallback, shown until a banner loads or while the user is idle. Flags for
 * the loaded, paused and inactive states decide which of the two views is visible. A repeating
 * timer checks every 30 seconds on the UI thread whether the last load attempt stored in default
 * shared preferences is older than 75 seconds, and if so requests a new banner.
 */
package ch.garmevio.common.ads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.managers.SignatureManager;
import ch.garmevio.common.tools.Tools;

import com.facebook.ads.AdSettings;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

public enum AdMediationSingleton {

    INSTANCE;

    private static final String METADATA_KEY_ADMOB_MEDIATION_ID = "ADMOB_MEDIATION_ID";
    private static final String METADATA_KEY_ADMOB_MEDIATION_ID_TABLET = "ADMOB_MEDIATION_ID_TABLET";

    private Timer mAdCheckTimer;
    private CustomBuyProView mCustomBuyProView;
    private AdView mAdView;
    private boolean mAdWasLoaded;
    private boolean mInactivityState;
    /**
     * Starts true so the check task does nothing before the first onResume.
     */
    private boolean mInPauseState = true;

    /**
     * Creates the AdView and starts its load only once; later calls keep the existing view, so the
     * activity passed on the first call remains its context.
     */
    private void getAdView(final Activity activity) {
        if (mAdView == null) {
            mAdView = new AdView(activity);
            mAdView.setAdUnitId(getAdMobMediationId(activity));
            // Tablets get the wider full banner, which matches the tablet ad unit id chosen in
            // getAdMobMediationId.
            mAdView.setAdSize( Tools.isTablet() ? AdSize.FULL_BANNER : AdSize.BANNER );
            mAdView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    long time = System.currentTimeMillis();
                    // Both success and failure stamp the attempt time, so checkAdUpdating waits 75
                    // seconds after either one before requesting again.
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong(AD_RECEIVED_TIME_PROPEERTY, time).apply();
                    mAdWasLoaded = true;
                        // Once any banner has loaded, the buy-pro fallback is hidden behind it;
                        // INVISIBLE keeps its layout space.
                        if (!GarmevioApp.getAppContext().getAppStore().isChinaStore()) {
                            mCustomBuyProView.setVisibility(View.INVISIBLE);
                        }
                }

                @Override
                public void onAdFailedToLoad(int errorcode) {
                    long time = System.currentTimeMillis();
                    PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong(AD_RECEIVED_TIME_PROPEERTY, time).apply();
                }
            });
            mAdView.loadAd(generateAdRequest());
        }
    }

    /**
     * Requires both the phone and tablet keys in the manifest even though only one is read, and
     * Tools.isTablet picks which. A missing key throws an Error that the catch does not handle,
     * and an unknown package name returns the empty string.
     */
    String getAdMobMediationId(Context context) {

        String mediationId = "";

        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo( context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if( metaData != null && metaData.containsKey(METADATA_KEY_ADMOB_MEDIATION_ID) && metaData.containsKey(METADATA_KEY_ADMOB_MEDIATION_ID_TABLET) ) {
                mediationId = metaData.getString(Tools.isTablet() ? METADATA_KEY_ADMOB_MEDIATION_ID_TABLET : METADATA_KEY_ADMOB_MEDIATION_ID);
            } else {
                throw new Error("Manifest misses " + METADATA_KEY_ADMOB_MEDIATION_ID + " or " + METADATA_KEY_ADMOB_MEDIATION_ID_TABLET + " meta-data tag");
            }
        } catch (PackageManager.NameNotFoundException nnfe) {
        }

        return mediationId;
    }

    private void cancelAdTimer() {
        if(mAdCheckTimer != null ) {
            mAdCheckTimer.cancel();
            mAdCheckTimer = null;
        }

    }

    /**
     * 75 s threshold against the stored attempt time. With the 30 s check interval, a refresh
     * happens on the first check after 75 s: for an attempt at 0 s and checks at 30, 60 and 90 s,
     * the reload happens at 90 s, since 60 is not above 75.
     */
    private static final long AD_RECEIVED_RESTART_TIME_TRIGGER = 75 * DateUtils.SECOND_IN_MILLIS;
    /**
     * Kept in default shared preferences, so the time outlives activity changes; a missing value
     * reads as 0, which makes the first check request a load.
     */
    private static final String AD_RECEIVED_TIME_PROPEERTY = "lastAdReceivedAttemptTime";
    private static final long AD_CHECK_INTERVAL = 30 * DateUtils.SECOND_IN_MILLIS;

    /**
     * Builds a fresh request and reloads the banner; if the view did not exist yet, getAdView
     * issues its own first load before this one.
     */
    private void forceAdUpdating(Activity activity) {
        AdRequest adRequest = generateAdRequest();
        getAdView(activity);
        mAdView.loadAd(adRequest);
    }

    private void checkAdUpdating(Activity activity) {
        long lastAdReceivedTime = PreferenceManager.getDefaultSharedPreferences(GarmevioApp.getAppContext()).getLong(AD_RECEIVED_TIME_PROPEERTY, 0);
        long curTime = System.currentTimeMillis();
        if(curTime - lastAdReceivedTime > AD_RECEIVED_RESTART_TIME_TRIGGER) {
            forceAdUpdating(activity);
        }
    }

    private void startAdCheckTimer(Activity activity) {
        // Only one timer runs at a time, and cancelAdTimer must null the field before a new one
        // can start; the first check runs immediately with a delay of 0.
        if(mAdCheckTimer == null) {
            mAdCheckTimer = new Timer();
            mAdCheckTimer.scheduleAtFixedRate( new CheckAdUpdatingTimerTask(activity), 0, AD_CHECK_INTERVAL);
        }
    }

    /**
     * Emulators always get test ads; in debug builds the listed device hashes are also registered
     * as test devices with both the Facebook and the Google ad SDKs.
     */
    public static AdRequest generateAdRequest() {
        AdRequest.Builder builder = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR);
        if(SignatureManager.isDebug()) {
            AdSettings.addTestDevice("8f39296e45a20d97533324a7b35ff5ac");
            AdSettings.addTestDevice("67d8f25e15c332f9cd31231d7608f099");
            AdSettings.addTestDevice("6b5c1b9e9b1abf34738b7bd2a77a2a72");
            AdSettings.addTestDevice("d7100362189c5803f00fa5f011c286fd");
            AdSettings.addTestDevice("021c6d4931b59e6515e1b5379bd45a48");
            AdSettings.addTestDevice("27fc6dc5a4d92202ffe3ec7dddb57909");
            AdSettings.addTestDevice("921c649537c627d6777375e9c45a8042");
            AdSettings.addTestDevice("196eb41e3cae1aa44a116cbce1e1e2a4");
            AdSettings.addTestDevice("6d4a6d945cdb830251aa96545e7fe7ad");
            AdSettings.addTestDevice("cedd8036aa2216aa37bfe09ae0bc918d");
            AdSettings.addTestDevice("a9ce72d43632836a7facbc5eb9c710c8");
            builder
                    .addTestDevice("7F993C1774529A53EC07B7206C293F78")
                    .addTestDevice("FAE075FD3BF165F323EB5602C802D3F0")
                    .addTestDevice("BB80B5A1CA1287305FA68AF8BC32EB94")
                    .addTestDevice("0710608DB3DA7190CF58AD7E5F6769A6");
        }
        return builder.build();
    }

    private boolean adViewIsAdded(ViewGroup forAdMediation, View adView) {
        // Identity check over direct children only, last to first; deeper descendants are not
        // found.
        for(int i = forAdMediation.getChildCount() - 1; i >= 0; i--) {
            if(forAdMediation.getChildAt(i) == adView) return true;
        }
        return false;
    }

    /**
     * Rebuilds the container around the banner: removeAllViews on the banner's old parent also
     * drops the old buy-pro view, then onCreate adds a new buy-pro view and onResume re-adds the
     * banner.
     */
    public void onConfigurationChanged(ViewGroup forAdMediation) {
        if (!GarmevioApp.getAppContext().getAppStore().isChinaStore()) {
            mCustomBuyProView.onPause();
        }
        getAdView((Activity)forAdMediation.getContext());
        ViewParent adViewParent = mAdView.getParent();
        if(adViewParent != null && adViewParent instanceof ViewGroup ) {
            ((ViewGroup)adViewParent).removeAllViews();
        }
        forAdMediation.setVisibility(View.VISIBLE);
        onCreate(forAdMediation);
        onResume(forAdMediation);
    }

    /**
     * Inactivity hides the banner, shows the buy-pro view and stops the refresh timer so no ads
     * are requested while idle; onUserInteraction undoes all three.
     */
    public void onInactivity() {
        mInactivityState = true;
        cancelAdTimer();
        if (!GarmevioApp.getAppContext().getAppStore().isChinaStore()) {
            mCustomBuyProView.setVisibility(View.VISIBLE);
        }
        mAdView.setVisibility(View.INVISIBLE);
    }

    /**
     * The buy-pro view is hidden again only if a banner has loaded before; otherwise it stays as
     * the visible fallback.
     */
    public void onUserInteraction(ViewGroup forAdMediation) {
        mInactivityState = false;
        if(mAdWasLoaded && !GarmevioApp.getAppContext().getAppStore().isChinaStore()) {
            mCustomBuyProView.setVisibility(View.INVISIBLE);
        }
        mAdView.setVisibility(View.VISIBLE);
        startAdCheckTimer((Activity) forAdMediation.getContext());
    }

    /**
     * Outside the China store, each call creates a new buy-pro view, replaces the reference to the
     * old one and moves the new view into the given container.
     */
    public void onCreate(ViewGroup forAdMediation) {
        if (!GarmevioApp.getAppContext().getAppStore().isChinaStore()) {
            mCustomBuyProView = new CustomBuyProView(forAdMediation.getContext());
            removeFromParentAndAddToViewGroup(forAdMediation, mCustomBuyProView);
        }
    }

    /**
     * Holds the activity from the resume that started the timer. The flags are read on the UI
     * thread, where onPause and onInactivity set them, so a tick after either of those does
     * nothing.
     */
    private class CheckAdUpdatingTimerTask extends TimerTask {

        final Activity mActivity;

        public CheckAdUpdatingTimerTask(Activity activity) {
            mActivity = activity;
        }

        public void run()
        {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(!mInPauseState && !mInactivityState) {
                        checkAdUpdating(mActivity);
                    }
                }
            });
        }
    }

    /**
     * Removing the banner from the container lets the next onResume, possibly in another activity,
     * attach the same AdView.
     */
    public void onPause(ViewGroup forAdMediation) {
        mInPauseState = true;
        cancelAdTimer();
        mAdView.pause();
        forAdMediation.setVisibility(View.INVISIBLE);
        forAdMediation.removeView(mAdView);
        if (!GarmevioApp.getAppContext().getAppStore().isChinaStore()) {
            mCustomBuyProView.onPause();
        }
    }

    public void onResume(ViewGroup forAdMediation) {
        mInPauseState = false;
        forAdMediation.setVisibility(View.VISIBLE);
        getAdView((Activity)forAdMediation.getContext());
        // Re-adding only when absent avoids a duplicate child, and
        // removeFromParentAndAddToViewGroup also detaches the view from another activity's
        // container.
        if(!INSTANCE.adViewIsAdded(forAdMediation, mAdView)) {
            removeFromParentAndAddToViewGroup(forAdMediation, mAdView);
        }
        // Visibility is restored from the flags. A loaded banner with an active user shows the
        // banner and hides the buy-pro view; before any load, both stay visible with the buy-pro
        // view as the fallback.
        mAdView.setVisibility(mInactivityState ? View.INVISIBLE : View.VISIBLE);
        if (!GarmevioApp.getAppContext().getAppStore().isChinaStore()) {
            mCustomBuyProView.setVisibility(mAdWasLoaded && !mInactivityState ? View.INVISIBLE : View.VISIBLE);
            mCustomBuyProView.onResume();
        }
        mAdView.resume();
        Activity activity = (Activity)forAdMediation.getContext();
        startAdCheckTimer(activity);
    }

    /**
     * A view that still has a parent cannot be added to another ViewGroup, because addView throws,
     * so it is detached first.
     */
    public static void removeFromParentAndAddToViewGroup(ViewGroup dst, View v) {
        removeFromParent(v);
        dst.addView(v);
    }

    public static void removeFromParent(View v) {
        ViewParent vp = v.getParent();
        if(vp != null && vp instanceof ViewGroup ) {
            ((ViewGroup)vp).removeView(v);
        }
    }
}
