package fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import ch.garmevio.common.R;
import ch.garmevio.common.links.AppLinks;

/**
 * More-apps page of the about box: the maker's apps (more_apps_names, with their AppLinks ids in
 * more_apps_ids); a row opens the store page of that app's pro version.
 */
public class MoreAppsFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		ListView list = (ListView) inflater.inflate(R.layout.fragment_more_apps, container, false);
		final int[] apps = getResources().getIntArray(R.array.more_apps_ids);
		list.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1,
				getResources().getStringArray(R.array.more_apps_names)));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				AppLinks.openAppLink(getActivity(), AppLinks.getAppLink(apps[position], AppLinks.LINK_PRO));
			}
		});
		return list;
	}
}
