package ch.garmevio.common.aboutbox;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import analytics.Analytics;
import application.AppConfig;
import base.BaseActivity2;
import commonres.R;
import fragments.AboutFragment;

/**
 * Shows either a single About page or three tabs, depending on the app's features.
 */
public class AboutBox extends BaseActivity2 {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Toolbar toolbar;
    private View tabsContainer;
    private View fragmentContainer;

    /**
     * Tab positions match AboutPagerAdapter's page order. Any other position logs nothing.
     */
    private class TabSelectionListener extends ViewPager.m_2 {
        @Override
        public void c(int position) {
            switch (position) {
                case 0:
                    Analytics.logEvent(AboutBox.this, "AboutBoxTabSelected", "TabDoYouLike");
                    break;
                case 1:
                    Analytics.logEvent(AboutBox.this, "AboutBoxTabSelected", "TabMoreApps");
                    break;
                case 2:
                    Analytics.logEvent(AboutBox.this, "AboutBoxTabSelected", "TabAboutBox");
                    break;
            }
        }
    }

    private void bindViews() {
        tabsContainer = findViewById(R.id.tabs_container);
        fragmentContainer = findViewById(R.id.about_container);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
    }

    private void showAboutFragment() {
        // Only one container is visible at a time. The about-only view hides the tabs entirely.
        tabsContainer.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.VISIBLE);

        p0(toolbar);

        U().q().n(R.id.fragment_container, new AboutFragment()).g();
    }

    private void showTabs() {
        fragmentContainer.setVisibility(View.GONE);
        tabsContainer.setVisibility(View.VISIBLE);

        // The adapter must be set before setupWithViewPager, which builds the tabs from its page
        // titles.
        viewPager.setAdapter(new AboutPagerAdapter(this, U()));
        viewPager.c(new TabSelectionListener());
        tabLayout.setupWithViewPager(viewPager);

        // Callers may pick the opening tab with the "Tab" extra. It defaults to the first tab.
        viewPager.setCurrentItem(getIntent().getIntExtra("Tab", 0));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_box);

        // Must follow setContentView, because the views are looked up in the inflated layout.
        bindViews();

        if (((AppConfig)getApplication()).getFeatures().isAboutOnly()) {
            showAboutFragment();
        } else {
            showTabs();
        }
    }
}
