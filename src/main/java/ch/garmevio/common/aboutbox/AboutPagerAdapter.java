/*
 * Feeds the about pager up to three pages, feedback, more apps and about, each created on first
 * request and kept in an array so each position gets one fragment per adapter. When getThisApp()
 * returns 11 only the first page is offered.
 */
package ch.garmevio.common.aboutbox;

import android.content.Context;
import android.content.res.Resources;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import ch.garmevio.common.R;
import ch.garmevio.common.app.GarmevioApp;

import fragments.AboutFragment;
import fragments.MoreAppsFragment;

public class AboutPagerAdapter extends FragmentPagerAdapter {
    private Fragment[] fragments = new Fragment[3];

    AboutPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
    }

    @Override
    public int getCount() {
        // A count of 1 leaves only position 0, the feedback page.
        return (GarmevioApp.getAppContext().getThisApp() == 11) ? 1 : 3;

    }

    @Override
    public CharSequence getPageTitle(int position) {
        Resources res = GarmevioApp.getAppContext().getResources();

        switch (position) {
            case 0:
                return res.getString(R.string.do_you_like_rate_and_share);
            case 1:
                return res.getString(R.string.more_apps);
            case 2:
                return res.getString(R.string.menu_about);
        }

        // Any position other than 0 to 2 gets an empty title.
        return "";
    }

    @Override
    public Fragment getItem(int position) {
        // Positions are bounded by the three-slot array.
        if (fragments[position] == null) {
            switch (position) {
                case 0:
                    fragments[position] = new AboutBox_FeedbackFragment();
                    break;
                case 1:
                    fragments[position] = new MoreAppsFragment();
                    break;
                case 2:
                    fragments[position] = new AboutFragment();
                    break;
            }
        }

        return fragments[position];
    }
}
