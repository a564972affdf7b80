/*
 * Shows each day string in the platform's one-line list row and makes the row at the selected
 * position bold.
 */
package ch.garmevio.horoscope.core.controls;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * The days of the calendar views' date dialog; the selected day shows in bold.
 */
public class CalendarViewDateListAdapter extends ArrayAdapter<String> {

	private final int mSelected;

	public CalendarViewDateListAdapter(Context context, List<String> days, int selected) {
		super(context, android.R.layout.simple_list_item_1, days);
		mSelected = selected;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) super.getView(position, convertView, parent);
		// The style is set on every call because a recycled convertView keeps the style of its
		// last row; a selected index outside the list leaves all rows normal.
		view.setTypeface(null, position == mSelected ? Typeface.BOLD : Typeface.NORMAL);
		return view;
	}
}
