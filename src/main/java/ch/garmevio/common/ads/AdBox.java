/*
 * Shows an adaptive banner ad, with a buy-pro view as fallback and a close button on wide screens.
 * Loading is driven by size changes: when the width changes, a load is posted 500 ms later, which
 * builds a fresh AdView, puts it alone in the container and sizes it from the container's width.
 * The shared listener hides the buy-pro view when an ad loads and shows it one second after a
 * failure. pause, resume and destroy forward only to the most recent AdView and do nothing before
 * the first load.
 */
package ch.garmevio.common.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import ch.garmevio.common.R;
import ch.garmevio.common.app.GarmevioApp;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public class AdBox extends LinearLayout {
    /**
     * Created with the constructing thread's looper, so the delayed fallback runs on that thread.
     */
    private final Handler handler = new Handler();

    private AdView adView;
    private FrameLayout adContainer;
    private CustomBuyProView buyProView;

    private ImageButton closeButton;

    public AdBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.ad_box, this);

        adContainer = findViewById(R.id.adContainer);
        buyProView = findViewById(R.id.custom_buy_pro_view);
        closeButton = findViewById(R.id.closeButton);
    }

    public void pause() {
        if (adView != null) {
            adView.pause();
        }
    }

    public void resume() {
        if (adView != null) {
            adView.resume();
        }
    }

    public void destroy() {
        if (adView != null) {
            adView.destroy();
        }
    }

    /**
     * Converts pixels to density-independent units; for example, 1080 px at density 2.75 gives
     * 392.7, truncated to 392 dp.
     */
    private AdSize computeAdSize(Activity activity, int windowWidth) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (int) (windowWidth / outMetrics.density));
    }

    private void scheduleLoad(final Activity activity) {
        loadAd(activity);
    }

    private void loadAd(Activity activity) {
        adView = new AdView(getContext());
        adView.setAdUnitId(AdMediationSingleton.INSTANCE.getAdMobMediationId(activity));

        // Clearing first keeps only the new banner in the container.
        adContainer.removeAllViews();
        adContainer.addView(adView);

        AdSize adSize = computeAdSize(activity, adContainer.getWidth());
        adView.setAdSize(adSize);

        adView.setAdListener(adListener);

        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private final AdListener adListener = new AdListener() {
        @Override
        public void onAdLoaded() {
            buyProView.setVisibility(View.GONE);
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            handler.postDelayed(() -> showBuyProView(), DateUtils.SECOND_IN_MILLIS);
        }

        private void showBuyProView() {
            buyProView.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getRootView().getDisplay().getMetrics(displayMetrics);
        // Wider than 600 dp counts as a tablet; for example, 1600 px at density 2.0 is 800 dp.
        boolean isTablet = (Math.round(w / displayMetrics.density) > 600);

        // The close button shows only on tablets whose app store does not hide it.
        boolean closeable = !GarmevioApp.getAppContext().getAppStore().isAdCloseHidden();
        closeButton.setVisibility((isTablet && closeable) ? VISIBLE : GONE);

        View footerView = findViewById(R.id.footer);
        if (footerView != null) {
            // The footer's relayout is posted so it runs after the current size change finishes.
            new Handler().post(() -> footerView.requestLayout());
        }

        Context ctx = getContext();
        // Without an Activity no ad is loaded, since the ad size and unit id both need one.
        final Activity activity = (ctx instanceof Activity) ? (Activity) ctx : null;

        postInvalidate();

        // The ad size depends on the width, so a new ad is loaded when it changes.
        if ((w != oldw) && (activity != null)) {
            // Each width change posts its own load, so quick changes lead to several loads.
            new Handler().postDelayed(() -> scheduleLoad(activity), 500);
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setCloseButtonOnClickListener(OnClickListener listener) {
        if (closeButton != null) {
            closeButton.setOnClickListener(listener);
        }
    }
}
