/*
 * Feeds a grid with horoscope signs, one cell for each entry of the given list, showing that
 * entry's icon and name. Cells are sized from the parent width, height and column count passed to
 * the constructor. Each inflated cell keeps a ViewHolder in its tag, so a recycled cell is
 * refilled without new view lookups.
 */
package ch.garmevio.horoscope.core.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import ch.garmevio.horoscope.core.R;
import ch.garmevio.horoscope.core.data_structs.HoroscopeSign;

import java.util.List;

public class HoroscopeSignsAdapter extends BaseAdapter {
	
	/**
	 * Holds the icon and text views of one cell, so they are looked up only when the cell is first
	 * inflated.
	 */
	public class ViewHolder {
		public ImageView mGridIcon;
		public TextView mGridText;
	}
	
	Context mContext;
	LayoutInflater mInflater;
	int parentWidth;
	int parentHeight;
	int parentNumColumns;
	private List<HoroscopeSign> mSigns;

	public HoroscopeSignsAdapter(Context context, List<HoroscopeSign> signs, int w, int h, int numColumns) {		
	    mContext = context;
	    mSigns = signs;
	    mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    parentWidth = w;
	    parentHeight = h;
	    parentNumColumns = numColumns;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
	    // Sizing happens only when a cell is first inflated, and a recycled cell keeps the layout
	    // parameters set then. Width is parentWidth divided by the column count with the remainder
	    // dropped, so 1000 pixels over 3 columns gives 333-pixel cells.
	    if (convertView == null) {
	        //inflate new layout
	        convertView = mInflater.inflate(R.layout.griditem, null);
	        holder = new ViewHolder(); 
	        
	        holder.mGridIcon = convertView.findViewById(R.id.mGridIcon);
	        holder.mGridText = convertView.findViewById(R.id.mGridText);
	        
	        // The twelve signs are spread evenly over the grid cells
	        final int numRows = (12 + parentNumColumns - 1) / parentNumColumns;
	        // 12 / numColumns, rounded up, is the row count. With 3 columns and a 1200-pixel-high
	        // parent, each cell is 300 high; 5 columns take 3 rows. numColumns must be between 1
	        // and 12, or the division throws.
	        convertView.setLayoutParams(new AbsListView.LayoutParams(
	        		parentWidth / parentNumColumns, parentHeight / numRows));
	        // The tag carries the holder that the else branch reads back for recycled cells.
	        convertView.setTag(holder);
	    } else {

	    	//use old layout
	    	holder = (ViewHolder)convertView.getTag();
	    }

	    // Position indexes the list directly, and getItemId returns that same position, so ids
	    // follow list order.
	    HoroscopeSign sign = mSigns.get(position);
		holder.mGridIcon.setImageBitmap(sign.icon);		
	    holder.mGridText.setText(sign.name);	  

		return convertView;
	}	
	
	public final int getCount() {
	    return mSigns.size();
	}
	
	public final Object getItem(int position) {
	    return mSigns.get(position);
	}
	
	public final long getItemId(int position) {
	    return position;
	}
	
	/**
	 * Returns the column count given to the constructor, which is the same value used above to
	 * size each cell.
	 */
	public int getNumColumns() {
	    return parentNumColumns;
	}
}
