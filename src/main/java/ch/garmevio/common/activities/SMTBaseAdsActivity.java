/*
 * Base activity that drives banner and interstitial ads around the activity lifecycle when ads are
 * enabled. A subclass calls onCreate with an idle-timer flag, then setForAdMediationViewGroup
 * before onResume, which throws if the container is missing. onResume forwards to
 * AdMediationSingleton and, when both the subclass and the app-wide first-run rule allow it, asks
 * AdInterstitialAds to load and arms a one-shot timer that shows the interstitial after a delay;
 * onPause cancels that timer and the idle timer. User interaction restarts the idle timer, and
 * when the timer fires the banner is told about inactivity on the UI thread.
 */
package ch.garmevio.common.activities;

import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.ViewGroup;

import ch.garmevio.common.ads.AdInterstitialAds;
import ch.garmevio.common.ads.AdMediationSingleton;
import ch.garmevio.common.ads.IdleTimer;
import ch.garmevio.common.app.GarmevioApp;

import java.util.Timer;
import java.util.TimerTask;

public abstract class SMTBaseAdsActivity extends SMTBaseActivity {

    /**
     * 90 seconds without user interaction before onInactivity is sent to the banner singleton.
     */
    private static final int INACTIVITY_TIME = 90 * (int) DateUtils.SECOND_IN_MILLIS;
    /**
     * 24 * 60 * 60000 = 86,400,000 ms, one day, which still fits in an int.
     */
    private static final int MSECONDS_IN_DAY = 24 * 60 * (int) DateUtils.MINUTE_IN_MILLIS;
    public static final int INTERSTITIAL_SHOW_PERIOD = MSECONDS_IN_DAY;
    /**
     * 8000 ms between arming the interstitial timer and the first check whether an ad is ready.
     */
    public static final int INTERSTITIAL_SHOW_DELAY_TIME = 8 * (int) DateUtils.SECOND_IN_MILLIS;
    private ViewGroup mForAdMediation;
    private IdleTimer mIdleTimer;
    private ShowingInterstitialsListener mShowingInterstitialsListener;
    public interface ShowingInterstitialsListener {
        void onShowingInterstitial();
    }

    /**
     * When ads are disabled the listener is not stored, so the task below finds no listener to
     * call.
     */
    public void setShowingInterstitialsListener(ShowingInterstitialsListener showingInterstitialsListener) {
        if(GarmevioApp.getAppContext().adsEnabled()) {
            mShowingInterstitialsListener = showingInterstitialsListener;
        }
    }

    /**
     * Timer threads cannot touch views, so the check runs on the UI thread. If the ad is loaded,
     * the listener is told first and then the ad is shown; if it is still loading, the timer is
     * armed again for another 8 seconds; if the state is idle after a failed load, nothing further
     * happens.
     */
    private class InterstitialDelayTimerTask extends TimerTask
    {
        public void run()
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Cleared first because this timer has already fired; startInterstitialTimer
                    // may set a new one just below.
                    mInterstitialDelayTimer = null;
                    if(AdInterstitialAds.INSTANCE.isLoaded()) {
                        if(mShowingInterstitialsListener != null) mShowingInterstitialsListener.onShowingInterstitial();
                        AdInterstitialAds.INSTANCE.show();
                    } else if (AdInterstitialAds.INSTANCE.isLoading()) {
                        startInterstitialTimer();
                    }
                }
            });
        }
    };

    private Timer mInterstitialDelayTimer;

    protected void startInterstitialTimer() {
        // Content updates ask too, under the same rules as onResume.
        if(!isGoodTimeToDisplayInterstitial()) return;
        // Cancelling the previous timer keeps at most one pending show, and a second call restarts
        // the 8-second delay.
        if(mInterstitialDelayTimer!= null) {
            mInterstitialDelayTimer.cancel();
        }
        // Starts a load only when the singleton is idle, so repeated calls while an ad is loading
        // or loaded change nothing.
        AdInterstitialAds.INSTANCE.prepareInterstetial(this);
        mInterstitialDelayTimer = new Timer();
        mInterstitialDelayTimer.schedule( new InterstitialDelayTimerTask(),  INTERSTITIAL_SHOW_DELAY_TIME );
    }

    abstract protected boolean isGoodTimeToDisplayInterstitialForApp();

    private boolean isGoodTimeToDisplayInterstitial() {
        return isGoodTimeToDisplayInterstitialForApp() && GarmevioApp.isGoodTimeToShowInterstitialSinceFirstRun();
    }

    private void stopInterstitialTimer() {
        if(mInterstitialDelayTimer!= null) {
            mInterstitialDelayTimer.cancel();
        }
        mInterstitialDelayTimer = null;
    }

    private boolean mEnableAdsIdleTimer = false;

    /**
     * Overload that subclasses call instead of onCreate(Bundle). The idle timer is created only
     * when ads are enabled and enableIdleTimer is true, which is also the only case where
     * mEnableAdsIdleTimer becomes true, so later mIdleTimer calls guarded by that flag always have
     * a timer.
     */
    protected void onCreate(Bundle savedInstanceState, boolean enableIdleTimer) {

        super.onCreate(savedInstanceState);

        if(GarmevioApp.getAppContext().adsEnabled() && enableIdleTimer) {
            mEnableAdsIdleTimer = enableIdleTimer;
            mIdleTimer = new IdleTimer( INACTIVITY_TIME, new IdleTimer.IdleListener() {

                @Override
                public void onInactivityDetected() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AdMediationSingleton.INSTANCE.onInactivity();
                        }
                    });
                }
            });
        }
    }

    /**
     * Stores the container and lets the banner singleton add its buy-pro view to it; with ads
     * enabled this must happen before onResume.
     */
    public void setForAdMediationViewGroup(ViewGroup forAdMediation) {
        if(GarmevioApp.getAppContext().adsEnabled()) {
            mForAdMediation = forAdMediation;
            AdMediationSingleton.INSTANCE.onCreate(mForAdMediation);
        }
    }

    @Override
    protected void onResume() {

        super.onResume();

        if(GarmevioApp.getAppContext().adsEnabled()) {
            throwExceptionIfForAdMediationWasNotSet();
            if (mEnableAdsIdleTimer) {
                mIdleTimer.restartIdleTimer();
            }
            AdMediationSingleton.INSTANCE.onResume(mForAdMediation);
            // Calling prepareInterstetial here and again inside startInterstitialTimer loads only
            // once, because the first call moves the state out of IDLE.
            if (isGoodTimeToDisplayInterstitial()) {
                AdInterstitialAds.INSTANCE.prepareInterstetial(this);
                startInterstitialTimer();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        if(GarmevioApp.getAppContext().adsEnabled()) {
            if (mEnableAdsIdleTimer) {
                mIdleTimer.stopIdleTimer();
            }
            // Cancelling the pending show keeps an interstitial from appearing over whatever
            // screen replaced this one.
            stopInterstitialTimer();
            AdMediationSingleton.INSTANCE.onPause(mForAdMediation);
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();

        // Only activities that enabled the idle timer forward interaction to the banner, which
        // makes the banner visible again and restarts its refresh timer.
        if(GarmevioApp.getAppContext().adsEnabled() && mEnableAdsIdleTimer) {
            mIdleTimer.restartIdleTimer();
            AdMediationSingleton.INSTANCE.onUserInteraction(mForAdMediation);
        }
    }

    /**
     * Called from onResume so that a missing container fails with this message instead of reaching
     * the banner singleton's view calls.
     */
    public void throwExceptionIfForAdMediationWasNotSet() {
        if( mForAdMediation == null )
        {
            throw new RuntimeException("mAdMediation should not be null. You should call setForAdMediationViewGroup() in onCreate() of the activity");
        }
    }

    public ViewGroup getForAdMediationViewGroup() {
        return mForAdMediation;
    }
}
