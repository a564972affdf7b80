/*
 * Shows languages in a list, each row with the language's own name, its English name and a flag
 * image. Rows reuse inflated views through a ViewHolder kept in the view's tag. An entry whose
 * names are null stands for the phone's default language and is filled from the device locale.
 */
package ch.garmevio.horoscope.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.garmevio.horoscope.core.R;
import ch.garmevio.horoscope.core.data_structs.Language;

import java.util.List;
import java.util.Locale;

public class LanguageAdapter extends ArrayAdapter<Language> {

	public static class ViewHolder {
		public TextView mItemLanguageName;
		public TextView mItemLanguageNameEnglish;
		public ImageView mItemLanguageFlag;
	}
	
	Context mContext;
	int mResource;
	List<Language> mData;
	private LayoutInflater mInflater;

	/**
	 * resource goes to ArrayAdapter and is also kept so getView can inflate it; textViewResourceId
	 * only goes to the superclass.
	 */
	public LanguageAdapter(Context context, int resource, int textViewResourceId, List<Language> objects) {		
	    super(context, resource, textViewResourceId, objects);
	    mContext = context;
	    mData = objects;
	    mResource = resource;
	    mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
	    if (convertView == null) {
	        //inflate new layout
	        convertView = mInflater.inflate(mResource, null);
	        holder = new ViewHolder();    
	        
	        holder.mItemLanguageName = convertView.findViewById(
	        		R.id.mItemLanguageName);
	        holder.mItemLanguageNameEnglish = convertView.findViewById(
	        		R.id.mItemLanguageNameEnglish);
	        holder.mItemLanguageFlag = convertView.findViewById(
	        		R.id.mItemLanguageFlag);
	        
	        convertView.setTag(holder);
	    } else {

	    	//use old layout
	    	holder = (ViewHolder)convertView.getTag();
	    }
	    	    
		// A null name marks the phone-default entry, which is shown with a fixed English label.
		if (mData.get(position).name != null)
			holder.mItemLanguageName.setText(mData.get(position).name);
		else
			holder.mItemLanguageName.setText("Phone default");

		if (mData.get(position).nameEnglish != null)
			holder.mItemLanguageNameEnglish.setText(mData.get(position).nameEnglish);
		else {

			// The language default means we need to get the default Locale and put
			// here the name of its language.
			String lang = Locale.getDefault().getDisplayLanguage();
			// getDisplayLanguage names the default locale's language in that language, and its
			// first letter is raised here, so français becomes Français. Strings shorter than two
			// characters are left unchanged.
			if (lang.length() >= 2) 
				lang = lang.substring(0, 1).toUpperCase() + lang.substring(1);
			holder.mItemLanguageNameEnglish.setText(lang);
		}

		// A flag value of de looks up the drawable named flag_de. getIdentifier returns 0 when no
		// drawable has that name.
		String imageResName = "flag_" + mData.get(position).flag;
		int imageResId = mContext.getResources().getIdentifier(imageResName, 
				"drawable", mContext.getPackageName());

		holder.mItemLanguageFlag.setImageResource(imageResId);

		return convertView;
	}	
}
