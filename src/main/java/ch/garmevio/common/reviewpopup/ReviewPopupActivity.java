package ch.garmevio.common.reviewpopup;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;

import b2.BaseActivity2;

import d2.AppConfig;

import j2.RandomHelper;

import k2.Analytics;

import n2.ReviewState;

import z1.LayoutIds;
import z1.ResIds;
import z1.StringIds;

/**
 * Review prompt with four buttons. Every button except close marks the review as done. Rate and
 * problem do not finish, so the popup is still there when the user returns.
 */
public class ReviewPopupActivity extends BaseActivity2 {
    private Button closeButton;
    private Button neverAskButton;
    private Button problemButton;
    private Button rateButton;

    private void setupActionBar() {
       ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.r(true);
            actionBar.s(false);
        }
    }

    private void bindButtons() {
        rateButton = findViewById(ResIds.reviewRateButton);
        closeButton = findViewById(ResIds.reviewCloseButton);
        neverAskButton = findViewById(ResIds.reviewNeverAskButton);
        problemButton = findViewById(ResIds.reviewProblemButton);
    }

    private void setButtonListeners() {
        rateButton.setOnClickListener(new RateClickListener());
        closeButton.setOnClickListener(new CloseClickListener());
        neverAskButton.setOnClickListener(new NeverAskClickListener());
        problemButton.setOnClickListener(new ProblemClickListener());
    }

    private class CloseClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // Close only records a dismissal. Unlike the other buttons, it does not mark the
            // review as done and logs no event.
            ReviewState.INSTANCE.markDismissed();
            finish();
        }
    }

    private class NeverAskClickListener implements View.OnClickListener {
        public void onClick(View v) {
            ReviewState.INSTANCE.markReviewed();
            Analytics.logEvent(ReviewPopupActivity.this, "ReviewPopup", "NeverAsk");
            finish();
        }
    }

    private class ProblemClickListener implements View.OnClickListener {
        public void onClick(View v) {
            ReviewState.INSTANCE.markReviewed();
            AppConfig application = (AppConfig) getApplication();
            application.reportProblem(ReviewPopupActivity.this);
            Analytics.logEvent(ReviewPopupActivity.this, "ReviewPopup", "Problem");
        }
    }

    private class RateClickListener implements View.OnClickListener {
        public void onClick(View v) {
            ReviewState.INSTANCE.markReviewed();
            RandomHelper.openUrl(ReviewPopupActivity.this, RandomHelper.getReviewUrl());
            Analytics.logEvent(ReviewPopupActivity.this, "ReviewPopup", "Review");
        }
    }

    /**
     * Both up callbacks route to back handling, so the up arrow closes the popup the same way back
     * does.
     */
    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(LayoutIds.reviewPopup);

		setupActionBar();
		bindButtons();
		setButtonListeners();

		// The pro-only view is shown exactly when the app is pro.
		boolean hasProBanner = AppConfig.getInstance().isPro();
        findViewById(ResIds.reviewProOnlyView).setVisibility(hasProBanner ? View.VISIBLE : View.GONE);

        // This is the same view as rateButton. "#1" in its label is replaced by the product name.
        Button reviewButton = findViewById(ResIds.reviewRateButton);
        reviewButton.setText(getString(StringIds.reviewRateButtonText).replace("#1", AppConfig.getInstance().getProduct().getName()));

        Analytics.logEvent(this, "ReviewPopup", "PopupOpened");
    }

    public boolean onNavigateUp() {
        onBackPressed();
        return true;
    }
}
