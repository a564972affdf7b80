/*
 * Hosts the about screen in one of two modes picked by the app store settings: a single about
 * fragment with the toolbar as action bar, or a tabbed pager of about pages. onCreate inflates the
 * layout and binds the views before choosing, and each mode hides the other mode's container. Page
 * changes in the tabbed mode are reported to analytics, and the launching intent's Tab extra picks
 * the first page shown.
 */
package ch.garmevio.common.aboutbox;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import ch.garmevio.common.R;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.managers.AnalyticsManager;
import fragments.AboutFragment;

public class AboutBox extends AppCompatActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private Toolbar toolbar;
    private View tabsContainer;
    private View fragmentContainer;

    /**
     * Sends one analytics event per selected page; positions past 2 send nothing.
     */
    private class TabSelectionListener extends ViewPager.SimpleOnPageChangeListener {
        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    AnalyticsManager.sendEvent("AboutBoxTabSelected", "TabDoYouLike");
                    break;
                case 1:
                    AnalyticsManager.sendEvent("AboutBoxTabSelected", "TabMoreApps");
                    break;
                case 2:
                    AnalyticsManager.sendEvent("AboutBoxTabSelected", "TabAboutBox");
                    break;
            }
        }
    }

    /**
     * Must run after setContentView, since findViewById searches the inflated layout and would
     * otherwise return null.
     */
    private void bindViews() {
        tabsContainer = findViewById(R.id.tabs_container);
        fragmentContainer = findViewById(R.id.about_container);
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.tab_layout);
        toolbar = findViewById(R.id.toolbar);
    }

    private void showAboutFragment() {
        tabsContainer.setVisibility(View.GONE);
        fragmentContainer.setVisibility(View.VISIBLE);

        // Only the about-only mode installs the toolbar as the action bar.
        setSupportActionBar(toolbar);

        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new AboutFragment()).commit();
    }

    private void showTabs() {
        fragmentContainer.setVisibility(View.GONE);
        tabsContainer.setVisibility(View.VISIBLE);

        viewPager.setAdapter(new AboutPagerAdapter(this, getSupportFragmentManager()));
        viewPager.addOnPageChangeListener(new TabSelectionListener());
        tabLayout.setupWithViewPager(viewPager);

        // Without a Tab extra the first page opens; ViewPager clamps values outside the page
        // range.
        viewPager.setCurrentItem(getIntent().getIntExtra("Tab", 0));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_box);

        bindViews();

        if (GarmevioApp.getAppContext().getAppStore().isAboutOnly()) {
            showAboutFragment();
        } else {
            showTabs();
        }
    }
}
