/*
 * Inflates the about layout, fills the version line from the package manager and the team from the
 * application, one name per line, and ties the logo animation to the fragment's resume and pause.
 */
package fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import ch.garmevio.common.R;
import ch.garmevio.common.aboutbox.LogoAnimation;
import ch.garmevio.common.app.GarmevioApp;

/**
 * About page of the about box: the animated logo, the app's version and the team.
 */
public class AboutFragment extends Fragment {

	private LogoAnimation mLogo;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_about, container, false);
		// Kept in a field so onResume and onPause reach the same view; it is set here, before
		// either of them runs.
		mLogo = v.findViewById(R.id.mLogo);

		// Stays empty when the package lookup fails, so the version line then shows the template
		// with "#1" replaced by nothing.
		String version = "";
		try {
			version = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		((TextView) v.findViewById(R.id.mVersion)).setText(getString(R.string.about_version).replace("#1", version));
		((TextView) v.findViewById(R.id.mTeam)).setText(TextUtils.join("\n", GarmevioApp.getAppContext().getTeam()));
		return v;
	}

	/**
	 * The logo turns only while the page is in front.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mLogo.startAnimation();
	}

	@Override
	public void onPause() {
		super.onPause();
		mLogo.stopAnimation();
	}
}
