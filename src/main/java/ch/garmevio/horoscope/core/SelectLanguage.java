/*
 * Lists the content languages and saves the tapped one as the content language through Settings,
 * then closes. A tap stores the item in selectedLanguage and calls confirmListener directly
 * without showing a dialog, so the listener always sees the new choice.
 */
package ch.garmevio.horoscope.core;

import android.app.ListActivity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.tools.Tools;
import ch.garmevio.horoscope.core.adapters.LanguageAdapter;
import ch.garmevio.horoscope.core.data_structs.Language;
import ch.garmevio.horoscope.free.R;

import java.util.List;
import java.util.Locale;

public class SelectLanguage extends ListActivity {

	private Language selectedLanguage;
	
	/**
	 * Called with a null dialog from the item click; selectedLanguage must be set before it runs.
	 */
	private DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {
		
		public void onClick(DialogInterface dialog, int which) {
			Settings.setContentLanguage(getApplicationContext(), selectedLanguage.code);
			finish();
		}
		
	};
	
	private void populateLanguageList() {
        List<Language> entries = Language.listAll(this);

        // when restricted, Hindi is only listed if the device language is Hindi
        if ((Tools.isLanguageRestricted() || GarmevioApp.getAppContext().getAppStore().isLanguageRestricted()) &&
            !"hi".equals(Locale.getDefault().getLanguage())) {

            // Removes only the first "hi" entry and stops there, since removing shifts later
            // indexes.
            for (int i = 0; i < entries.size(); ++i) {
                if ("hi".equals(entries.get(i).code)) {
                    entries.remove(i);
                    break;
                }
            }
        }

		// The adapter gets the filtered list, so a removed language cannot be picked.
		LanguageAdapter adapter = new LanguageAdapter(this, R.layout.item_language, R.id.mItemLanguageName, entries);
		getListView().setAdapter(adapter);
		
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object o = parent.getItemAtPosition(position);
				// Items that are not a Language are ignored and leave the current choice
				// unchanged.
				if (o instanceof Language) {
					Language language = (Language) o;
					selectedLanguage = language;
					confirmListener.onClick(null, 0);
				}
			}
		});
	}
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		populateLanguageList();
	}

}
