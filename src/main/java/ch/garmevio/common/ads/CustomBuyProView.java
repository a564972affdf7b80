/*
 * Shows a promotional button with a random quote that changes every minute while the view is
 * attached and its screen is resumed, and sends the user to buy the pro version on click. A
 * java.util.Timer drives the refresh on its own thread; startRefresh creates it only when none
 * exists and stopRefresh cancels and drops it, so attach, detach, pause and resume can repeat in
 * any order. Each tick hops to the UI thread through the host Activity. All three clickable areas
 * lead to the same purchase path, and analytics tells the heart apart from the rest.
 */
package ch.garmevio.common.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ch.garmevio.common.R;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.links.AppLinks;
import ch.garmevio.common.managers.AnalyticsManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class CustomBuyProView extends LinearLayout implements View.OnClickListener {
    private TextView quoteView;
    private Timer refreshTimer;
    /**
     * Starts at 0, so with several quotes the first one picked is never index 0.
     */
    private int lastIndex;

    public CustomBuyProView(Context context) {
        super(context);
        init(context);
    }

    public CustomBuyProView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        View.inflate(context, R.layout.custom_buy_pro_view, this);

        TextView buyProTextView = findViewById(R.id.button_text);
        buyProTextView.setText(GarmevioApp.getAppContext().isIabSupported() ? R.string.pro_version : R.string.buy_pro_text);

        quoteView = findViewById(R.id.quote_view);
        // Shown at once so the view is never blank; the timer's first run on attach then swaps it
        // again.
        showRandomQuote();

        findViewById(R.id.button_container).setOnClickListener(this);
        findViewById(R.id.floating_heart).setOnClickListener(this);
        findViewById(R.id.message_container).setOnClickListener(this);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        startRefresh();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopRefresh();
    }

    /**
     * The quote stops changing while the screen is paused and changes again on resume.
     */
    public void onPause() {
        stopRefresh();
    }

    public void onResume() {
        startRefresh();
    }

    private void startRefresh() {
        if (refreshTimer == null) {
            refreshTimer = new Timer();
            // Runs immediately, then every minute.
            refreshTimer.scheduleAtFixedRate(new QuoteRefreshTask(), 0, DateUtils.MINUTE_IN_MILLIS);
        }
    }

    private void stopRefresh() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            // A cancelled Timer can't take new tasks, so it is dropped and startRefresh makes a
            // new one.
            refreshTimer = null;
        }
    }

    private class QuoteRefreshTask extends TimerTask {
        @Override
        public void run() {
            // The context must be an Activity; text updates move to the UI thread because the task
            // runs on the timer's thread.
            Activity activity = (Activity) getContext();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showRandomQuote();
                }
            });
        }
    }

    private void showRandomQuote() {
        List<String> quotes = ((GarmevioApp) getContext().getApplicationContext()).getQuotes();

        // Pick a different quote than the one shown last, when there is more than one.
        int newIndex;
        do {
            // Maps [0, 1) onto 0 to size − 1; for example, 0.6 with four quotes gives 2.
            newIndex = (int) (Math.random() * quotes.size());
        }
        while (newIndex == lastIndex && quotes.size() > 1);

        lastIndex = newIndex;
        // With no quotes, none is shown.
        String quote = quotes.isEmpty() ? "" : quotes.get(newIndex);

        quoteView.setText(quote);
    }

    @Override
    public void onClick(View view) {
        Activity context = (Activity) view.getContext();
        GarmevioApp app = (GarmevioApp) context.getApplication();
        // With in-app billing the billing activity opens; otherwise the pro link for this app
        // opens.
        if (app.isIabSupported()) {
            context.startActivity(new Intent(context, app.getBillingActivity()));
        }
        else {
            String url = AppLinks.getAppLink(GarmevioApp.getAppContext().getThisApp(), AppLinks.LINK_PRO);
            AppLinks.openAppLink(getContext(), url);
        }

        if (view.getId() == R.id.floating_heart) {
            AnalyticsManager.sendEvent("BuyProCustomEvent", "HeartClicked");
        }
        else {
            AnalyticsManager.sendEvent("BuyProCustomEvent", "BuyProClicked");
        }
    }
}
