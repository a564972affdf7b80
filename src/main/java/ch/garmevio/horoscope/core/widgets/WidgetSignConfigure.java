/*
 * Configuration activity where the user picks one of twelve signs for a new widget; the static
 * helpers store that choice under "Widget" plus the widget id and are shared with WidgetSign.
 * onCreate loads the sign data and sets a cancelled result, then waits for the grid to be laid
 * out. Each layout callback posts a message to ConfigureHandler, which reads the grid size and
 * builds the adapter once the size is known. A click saves the position as the sign index,
 * refreshes the widget at once and returns an OK result.
 */
package ch.garmevio.horoscope.core.widgets;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import ch.garmevio.horoscope.core.tools.LoadSignBitmaps;

import ch.garmevio.common.tools.Tools;
import ch.garmevio.horoscope.core.custom_views.MyGridView;
import ch.garmevio.horoscope.free.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ch.garmevio.horoscope.core.adapters.HoroscopeSignsAdapter;

import ch.garmevio.horoscope.core.data_structs.HoroscopeSign;

public class WidgetSignConfigure extends Activity
{
	// Members
	private int widgetId;
	private ArrayList<HoroscopeSign> signs = new ArrayList<HoroscopeSign>();
	private MyGridView grid;
	private ConfigureHandler handler;

	// Statics
	public static void deleteWidgetSign(Context context, int widgetId) {
		SharedPreferences.Editor prefs = context.getSharedPreferences("HoroscopeWidgetSignPrefs", Context.MODE_PRIVATE).edit();
		prefs.remove("Widget" + widgetId);
		// commit writes synchronously, so the entry is gone before the method returns.
		prefs.commit();
	}
	
	public static int loadWidgetSign(Context context, int widgetId) {
		// -1 means no sign is stored; WidgetSign.updateWidget treats it as out of range.
		int i_Sign = -1;
		SharedPreferences prefs = context.getSharedPreferences("HoroscopeWidgetSignPrefs", Context.MODE_PRIVATE);
		i_Sign = prefs.getInt("Widget" + widgetId, -1);
		return i_Sign;
	}
	
	public static void saveWidgetSign(Context context, int widgetId, int sign) {
		SharedPreferences.Editor prefs = context.getSharedPreferences("HoroscopeWidgetSignPrefs", Context.MODE_PRIVATE).edit();
		prefs.putInt("Widget" + widgetId, sign);
		prefs.commit();
	}
	
	// Private methods
	private void findViews() {
		grid = findViewById(R.id.mGrid);
	}
	
	private void loadSigns() {
		signs.clear();
		HoroscopeSign sign;
		int id = 0;
		// number runs 1 to 12 while icon and name use the zero-based index id - 1; list order
		// defines grid position, which becomes the stored sign index.
		for (int i=0; i<12; i++) {
			sign = new HoroscopeSign();
			id = i+1;
			sign.number = id;
			sign.icon = LoadSignBitmaps.loadSign(this, id - 1, LoadSignBitmaps.SMALL);
			sign.name = Tools.getString("sign" + (id - 1));
			signs.add(sign);
		}
	}

	private void setupGrid(int requiredWidth, int requiredHeight, int columns) {
		// Setting up grid-view
		HoroscopeSignsAdapter adapter = (HoroscopeSignsAdapter) grid.getAdapter();
		grid.setNumColumns(columns);
		// The adapter is rebuilt only when the column count differs from the current adapter.
		if (adapter == null || adapter.getNumColumns() != columns) {
			adapter = new HoroscopeSignsAdapter(this, signs, requiredWidth, requiredHeight, columns);
			grid.setAdapter(adapter);
		}
		grid.setOnItemClickListener(itemClickListener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.widget_sign_configure);
		handler = new ConfigureHandler(this);
		findViews();
		loadSigns();

		// Set listener to recognize size-changes 
		grid.setOnLayoutChildrenListener(layoutListener );

		// Find the widget id from the intent. 
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		if (extras != null) {
			// Without extras widgetId keeps its default of 0.
			widgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		}

		// Cancelled result until a sign is chosen
		Intent resultValue = new Intent();
		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
		// If the user leaves without choosing, the host receives RESULT_CANCELED for this widget
		// id.
		setResult(RESULT_CANCELED, resultValue);
	}

	// Listeners
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// Save the selected sign
			saveWidgetSign(WidgetSignConfigure.this, widgetId, position);
			// Update widget
			AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(WidgetSignConfigure.this);
			WidgetSign.updateWidget(WidgetSignConfigure.this, appWidgetManager, widgetId, position);
			// Return the result
			Intent resultValue = new Intent();
			resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId);
			setResult(RESULT_OK, resultValue);
			finish();
		}
	};

	private MyGridView.OnLayoutChildrenListener layoutListener = new MyGridView.OnLayoutChildrenListener() {
		@Override
		public void onLayoutChildren() {
			// Send message to handler
			Message msg = Message.obtain();
			// Posting to the handler runs setupGrid after the current layout pass instead of
			// inside it.
			handler.sendMessage(msg);
		}
	};
	
	private static class ConfigureHandler extends Handler {
		/**
		 * A weak reference lets a queued message outlive the activity without keeping it alive;
		 * once it is gone, the message is ignored.
		 */
		private WeakReference<WidgetSignConfigure> activityRef;

		ConfigureHandler(WidgetSignConfigure activity) {
			activityRef = new WeakReference<>(activity);
		}

		@Override
		public void handleMessage(Message message) {
			WidgetSignConfigure activity = activityRef.get();
			if (activity != null) {
				// Size of grid
				int requiredWidth = activity.grid.getWidth();
				int requiredHeight = activity.grid.getHeight();
				
				// Before the grid has a measured size both values are 0 and nothing happens; a
				// later layout callback retries.
				if (requiredWidth != 0 && requiredHeight != 0) {
					// Number of columns
					int columns = 4;
					// Portrait-shaped grids get three columns, others four; a 600 by 900 px grid
					// gives 3, a square one 4.
					if (requiredWidth < requiredHeight) {
						columns = 3;
					}
					
					// Setup grid
					activity.setupGrid(requiredWidth, requiredHeight, columns);
				}
			}
		}
	};
}
