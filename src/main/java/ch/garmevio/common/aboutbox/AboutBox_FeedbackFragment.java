/*
 * Builds the about-box feedback screen: three buttons plus a list of pro features. onCreateView
 * inflates the layout, binds the views into fields, wires the click handlers and fills the feature
 * list, so findViews has to run before the other two. Each click also sends an analytics event
 * under the FeedbackButtonClick category. onResume then shows either the buy button and feature
 * list or the thanks text, depending on whether ads are enabled, and it repeats this check on
 * every return to the fragment.
 */
package ch.garmevio.common.aboutbox;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ch.garmevio.common.R;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.feedback.ShareActivity;
import ch.garmevio.common.links.AppLinks;
import ch.garmevio.common.managers.AnalyticsManager;

import java.util.List;

public class AboutBox_FeedbackFragment extends Fragment {

    private TextView mProThanksTextView;
    private ViewGroup mForProFeatures;
    private Button mLikeButton, mGetPro, mProblemButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        final View v = inflater.inflate(R.layout.aboutbox_feedback_fragment, container, false);

        findViews(v);

        setClickListeners();

        generateTextViews(inflater);

        // The buy button's label follows the same in-app billing check that its click handler
        // makes, so the text matches where the click leads.
        mGetPro.setText(GarmevioApp.getAppContext().isIabSupported() ? R.string.get_pro_features : R.string.get_pro_button);

        return v;
    }

    private void setClickListeners() {
        mLikeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getActivity(), ShareActivity.class);
                        startActivity(intent);
                        AnalyticsManager.sendEvent("FeedbackButtonClick", "LikeThisApp");
                    }
                }
        );

        mProblemButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        GarmevioApp.getAppContext().problemStandard(getActivity());
                        AnalyticsManager.sendEvent("FeedbackButtonClick", "Problem");
                    }
                }
        );

        mGetPro.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With in-app billing, the billing activity that the app reports is opened
                        // inside the app; otherwise getPro opens the pro link through AppLinks.
                        if (GarmevioApp.getAppContext().isIabSupported()) {
                            startActivity(new Intent(getActivity(), GarmevioApp.getAppContext().getBillingActivity()));
                        } else {
                            getPro();
                        }
                        AnalyticsManager.sendEvent("FeedbackButtonClick", "BuyPro");
                    }
                }
        );
    }

    /**
     * Looks up the pro link for this app and hands it to AppLinks to open from the host activity;
     * being protected, a subclass can change where the buy button leads when in-app billing is not
     * supported.
     */
    protected void getPro() {
        String url = AppLinks.getAppLink( GarmevioApp.getAppContext().getThisApp(), AppLinks.LINK_PRO);
        AppLinks.openAppLink(getActivity(), url);
    }

    private void generateTextViews(LayoutInflater inflater) {
        List<String> features = GarmevioApp.getAppContext().getProFeaturesAll();
        for(String feature : features) {
            // Inflated without a parent, so the template root's layout params are only applied
            // once addView attaches it to the container; one row is added per feature string in
            // list order, and an empty list leaves the container empty.
            View featureView = inflater.inflate(R.layout.about_box_feedback_feature_template, null);
            TextView feature_textView = featureView.findViewById(R.id.mFeatureText);
            feature_textView.setText(feature);
            mForProFeatures.addView(featureView);
        }
    }

    /**
     * Must run before setClickListeners and generateTextViews, which dereference these fields.
     */
    private void findViews(View v) {
        mProThanksTextView = v.findViewById(R.id.mProThanksTextView);
        mForProFeatures = v.findViewById(R.id.mForProFeatures);
        mLikeButton = v.findViewById(R.id.mLikeButton);
        mGetPro = v.findViewById(R.id.mGetPro);
        mProblemButton = v.findViewById(R.id.mProblemButton);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume rather than once at creation, so a change in adsEnabled made while
        // the fragment was away shows when it returns.
        boolean ads_enabled = GarmevioApp.getAppContext().adsEnabled();
        mGetPro.setVisibility(ads_enabled ? View.VISIBLE : View.GONE);
        mProThanksTextView.setVisibility(ads_enabled ? View.GONE : View.VISIBLE);
        mForProFeatures.setVisibility(ads_enabled ? View.VISIBLE : View.GONE);
    }
}
