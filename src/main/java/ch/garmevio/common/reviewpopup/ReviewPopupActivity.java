/*
 * Shows the review request screen, where each of four buttons records an outcome on
 * ReviewPopupManager and most log an analytics event under "ReviewPopup". onCreate inflates the
 * layout, binds the buttons before attaching listeners, shows the pro-only view only for pro
 * builds, and logs the opening. Close records a dismissal and Never ask records a review, and both
 * close the screen. Rate and Problem also record a review but leave the screen open while they
 * open the store link or the app's problem flow. Up navigation in both forms behaves like Back.
 */
package ch.garmevio.common.reviewpopup;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import ch.garmevio.common.R;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.links.AppLinks;
import ch.garmevio.common.managers.AnalyticsManager;
import ch.garmevio.common.managers.ShortLinkManager;

public class ReviewPopupActivity extends AppCompatActivity {
    private Button closeButton;
    private Button neverAskButton;
    private Button problemButton;
    private Button rateButton;

    /**
     * Shows the Up arrow and hides the title, and skips both when the theme provides no action
     * bar.
     */
    private void setupActionBar() {
       ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
    }

    private void bindButtons() {
        rateButton = findViewById(R.id.review_rate_button);
        closeButton = findViewById(R.id.review_close_button);
        neverAskButton = findViewById(R.id.review_never_ask_button);
        problemButton = findViewById(R.id.review_problem_button);
    }

    /**
     * bindButtons must run first, or these fields are still null.
     */
    private void setButtonListeners() {
        rateButton.setOnClickListener(new RateClickListener());
        closeButton.setOnClickListener(new CloseClickListener());
        neverAskButton.setOnClickListener(new NeverAskClickListener());
        problemButton.setOnClickListener(new ProblemClickListener());
    }

    private class CloseClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // Close is the only path that marks a dismissal and the only one that sends no
            // analytics event.
            ReviewPopupManager.INSTANCE.markDismissed();
            finish();
        }
    }

    private class NeverAskClickListener implements View.OnClickListener {
        public void onClick(View v) {
            ReviewPopupManager.INSTANCE.markReviewed();
            AnalyticsManager.sendEvent("ReviewPopup", "NeverAsk");
            finish();
        }
    }

    private class ProblemClickListener implements View.OnClickListener {
        public void onClick(View v) {
            ReviewPopupManager.INSTANCE.markReviewed();
            GarmevioApp application = GarmevioApp.getAppContext();
            // Hands this activity to the app's problem flow; the popup itself stays open.
            application.problemStandard(ReviewPopupActivity.this);
            AnalyticsManager.sendEvent("ReviewPopup", "Problem");
        }
    }

    private class RateClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // The review counts as done once the store link is opened, whether or not a review is
            // left.
            ReviewPopupManager.INSTANCE.markReviewed();
            AppLinks.openAppLink(ReviewPopupActivity.this, ShortLinkManager.getThisAppLink(ReviewPopupActivity.this));
            AnalyticsManager.sendEvent("ReviewPopup", "Review");
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.review_popup);

		setupActionBar();
		bindButtons();
		setButtonListeners();

		boolean hasProBanner = GarmevioApp.isPro();
        // The pro-only view is visible for pro builds and removed from layout otherwise.
        findViewById(R.id.review_pro_only_view).setVisibility(hasProBanner ? View.VISIBLE : View.GONE);

        // "#1" in the rate button's label is replaced by the product name.
        rateButton.setText(getString(R.string.review_rate_button_text).replace("#1", GarmevioApp.getAppContext().getAppName()));

        // Logged once per creation, so a recreated activity logs another opening.
        AnalyticsManager.sendEvent("ReviewPopup", "PopupOpened");
    }

    /**
     * Covers the framework's Up path in addition to the support action bar's onSupportNavigateUp.
     */
    public boolean onNavigateUp() {
        onBackPressed();
        return true;
    }
}
