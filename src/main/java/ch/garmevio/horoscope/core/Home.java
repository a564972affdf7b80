/*
 * Shows the twelve horoscope signs in a grid and opens a details screen for the sign the user
 * taps. onCreate loads the signs into a static list and attaches a layout listener to the grid.
 * After each grid layout pass, that listener posts a message to a handler, which picks the column
 * count and rebuilds the adapter only when that count changes. Static helpers open the about box
 * tabs, settings and language screens from any Context and log an analytics event for most of
 * them. The most recently created instance is kept in a static field.
 */
package ch.garmevio.horoscope.core;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import ch.garmevio.common.aboutbox.AboutBox;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.managers.FlurryManager;
import ch.garmevio.common.managers.HockeyAppManager;
import ch.garmevio.common.reviewpopup.ReviewPopupButton;
import ch.garmevio.common.reviewpopup.ReviewPopupManager;
import ch.garmevio.common.tools.ExternalStorageWarning;
import ch.garmevio.common.tools.Tools;
import ch.garmevio.common.tools._DebugCommon;
import ch.garmevio.horoscope.core.adapters.HoroscopeSignsAdapter;
import ch.garmevio.horoscope.core.custom_views.MyGridView;
import ch.garmevio.horoscope.core.data_structs.HoroscopeSign;
import ch.garmevio.horoscope.core.managers.HoroscopeManager;
import ch.garmevio.horoscope.core.tools.AlarmReceiver;
import ch.garmevio.horoscope.core.tools.LoadSignBitmaps;
import ch.garmevio.horoscope.core.tools._Debug;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Home extends Activity
{

	private MyGridView		mGrid;
	private ImageView		mButtonSettings;
	private ImageView		mButtonPlus;
	/**
	 * Holds the review popup button when one is added. onResume uses its child count to decide
	 * whether the Plus button is shown.
	 */
	private ViewGroup		mForReviewPopup;

	/**
	 * Set in onCreate and returned by getInstance. Nothing in this class clears it.
	 */
	private static Home		mInstance;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);

		// FullScreen
		WindowManager.LayoutParams wmlp = getWindow().getAttributes();
		// Only a window that already has the fullscreen flag also gets FLAG_LAYOUT_NO_LIMITS,
		// which lets its layout extend past the screen edges.
		if((wmlp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		mInstance = this;

		findViews();
		setOnClicks();

		// Rebuilds the static sign list on every creation, replacing any list that
		// getHoroscopeSigns built earlier.
		loadSigns(this);
		HoroscopeManager.getInstance(this);

		// The grid's width and height are unknown until it has been laid out, so column setup
		// waits for this listener instead of running here.
		mGrid.setOnLayoutChildrenListener(mGridLayoutChildrenListener);

		// Any exception from the review popup is swallowed. The screen then simply has no popup
		// button, and onResume keeps the Plus button visible.
		try
		{
			// Show Review popup
			if(ReviewPopupManager.INSTANCE.isTimeToShow())
			{
				ReviewPopupButton review_popup_button = ReviewPopupManager.INSTANCE.getButton(this);
				review_popup_button.setBackgroundBitmapResource(R.drawable.review_popup_bg_green);
				mForReviewPopup.addView(review_popup_button);
			}

		}
		catch(Exception e)
		{
		}

		if(_Debug.hasDebugFlags() || _DebugCommon.hasDebugFlags())
		{
			// Red button backgrounds mark a build that has debug flags set.
			mButtonSettings.setBackgroundColor(Color.RED);
			mButtonPlus.setBackgroundColor(Color.RED);

			_DebugCommon.showDebugAlert(this);
		}

		ExternalStorageWarning.checkAndWarn(this);


		// Delete files named after past years
		File dir = getFilesDir();
		File[] files = dir.listFiles();
		// Deletes any file in internal storage whose name contains one of these year strings
		// anywhere. For example, both "data2013" and "x20105" match.
		for(File file : files)
		{
			if(file.getName().contains("2010") ||
					file.getName().contains("2011") ||
					file.getName().contains("2012") ||
					file.getName().contains("2013") ||
					file.getName().contains("2014") )
				file.delete();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The crash manager is registered again on every resume, not just once in onCreate.
		HockeyAppManager.registerCrashManager(this, GarmevioApp.getAppContext().getThisApp());

		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Only the notification for the current edition is cancelled. If the app is neither free
		// nor pro, none is cancelled.
		if(GarmevioApp.isFree())
		{
			nm.cancel(AlarmReceiver.NOTIFICATION_FREE);
		}
		else if(GarmevioApp.isPro())
		{
			nm.cancel(AlarmReceiver.NOTIFICATION_PRO);
		}

		// Hide Plus button if review popup button is present
		mButtonPlus.setVisibility(mForReviewPopup.getChildCount() > 0 ? View.INVISIBLE : View.VISIBLE);
	}

	/**
	 * The grid calls this during its layout pass. Posting a message moves the resize work to a
	 * later turn of the message loop, so it does not run inside the layout call itself.
	 */
	private MyGridView.OnLayoutChildrenListener	mGridLayoutChildrenListener	= new MyGridView.OnLayoutChildrenListener()
																	{
																		@Override
																		public void onLayoutChildren()
																		{
																			Message msg = mChildrenLayoutHandler
																					.obtainMessage();
																			mChildrenLayoutHandler.sendMessage(msg);
																		}
																	};
	/**
	 * Created without an explicit Looper, so it is bound to the thread that constructs the
	 * activity.
	 */
	private Handler						mChildrenLayoutHandler		= new Handler()
																	{
																		@Override
																		public void handleMessage(Message msg)
																		{
																			int w = mGrid.getWidth();
																			int h = mGrid.getHeight();
																			// A zero width or height means the grid has not been
																			// measured yet, so nothing is changed.
																			if(w == 0 || h == 0)
																				return;

																			int numColumns = 3;
																			// Portrait uses three columns, and landscape or
																			// square uses four. For example, 720x1280 gives 3
																			// columns and 1280x720 gives 4.
																			if(w < h)
																				numColumns = 3;
																			else
																				numColumns = 4;

																			updateGrid(w, h, numColumns);
																		}

																	};

	/**
	 * The column count is applied on every call, but the adapter is rebuilt only when it is
	 * missing or built for a different count. Because of that, a size change that keeps the same
	 * column count keeps the old adapter and the width and height it was given.
	 */
	private void updateGrid(int w, int h, int numColumns)
	{
		mGrid.setNumColumns(numColumns);

		if( mGrid.getAdapter() == null
				|| ((HoroscopeSignsAdapter) mGrid.getAdapter()).getNumColumns() != numColumns )
			mGrid.setAdapter(new HoroscopeSignsAdapter(this, getHoroscopeSigns(this), w, h, numColumns));

		mGrid.setOnItemClickListener(mGridItemClick);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// The analytics session opened here is closed in onStop, so each visible period gets one
		// session.
		FlurryManager.startSession(this, 1);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryManager.endSession(this);
	}

	private void findViews()
	{
		mGrid = findViewById(R.id.mGrid);
		mButtonSettings = findViewById(R.id.mButtonSettings);
		mButtonPlus = findViewById(R.id.mButtonPlus);
		mForReviewPopup = findViewById(R.id.mForReviewPopup);
	}

	private void setOnClicks()
	{
		// Touch listeners are used instead of click listeners so the buttons can dim while
		// pressed.
		mButtonSettings.setOnTouchListener(mImageViewTouchListener);
		mButtonPlus.setOnTouchListener(mImageViewTouchListener);
	}

	/**
	 * Pressing dims the button to alpha 100 of 255, and lifting restores it. The action runs only
	 * if the finger is lifted inside the view bounds. For example, on a 48-pixel-wide button,
	 * lifting at x=50 restores the alpha but does nothing else.
	 */
	private View.OnTouchListener	mImageViewTouchListener	= new View.OnTouchListener()
													{
														@Override
														public boolean onTouch(View view, MotionEvent event)
														{
															if(event.getAction() == MotionEvent.ACTION_DOWN)
															{
																((ImageView) view).setAlpha(100);
																// Consuming the down event is what makes the view
																// receive the move and up events that follow.
																return true;
															}
															else
															if(event.getAction() == MotionEvent.ACTION_UP)
															{
																((ImageView) view).setAlpha(255);

																if( event.getX() >= 0 && event.getY() >= 0
																		&& event.getX() < view.getWidth()
																		&& event.getY() < view.getHeight() )
																{
																	if(view == mButtonSettings)
																		showSettings(Home.this);
																	if(view == mButtonPlus)
																		showFeedBack(Home.this);
																}
																return true;
															}
															else
															if(event.getAction() == MotionEvent.ACTION_MOVE)
															{
																// Dragging outside only undims the button. The
																// gesture stays consumed, so lifting later outside
																// the button triggers nothing.
																if( event.getX() < 0 || event.getY() < 0
																		|| event.getX() >= view.getWidth()
																		|| event.getY() >= view.getHeight() )
																	((ImageView) view).setAlpha(255);
																return true;
															}

															return false;
														}
													};

	private AdapterView.OnItemClickListener	mGridItemClick		= new AdapterView.OnItemClickListener()
														{
															public void onItemClick(AdapterView<?> parent, View view,
																	int position, long id)
															{
																// The grid position is passed as the sign index, so
																// position 0 is the sign whose number is 1.
																showDetails(position);
															}
														};

	public void showDetails(int sign)
	{
		Intent intent = new Intent(this, getDetailsClass());
		intent.putExtra("SignIndex", sign);
		startActivity(intent);
	}

	/**
	 * These are protected so a subclass can return its own home or details activity. showDetails
	 * reads getDetailsClass for its target.
	 */
	protected Class<?> getHomeClass()
	{
		return Home.class;
	}

	protected Class<?> getDetailsClass()
	{
		return Details.class;
	}

	/**
	 * The "Tab" extra selects the AboutBox tab: 0 for feedback, 1 for more apps and 2 for about,
	 * matching the three helpers below.
	 */
	public static void showFeedBack(Context context)
	{
		Intent intent = new Intent(context, AboutBox.class);
		intent.putExtra("Tab", 0);
		context.startActivity(intent);
		
		FlurryManager.event("ShowFeedback");
	}

	public static void showMoreApps(Context context)
	{
		Intent intent = new Intent(context, AboutBox.class);
		intent.putExtra("Tab", 1);
		context.startActivity(intent);
		
		FlurryManager.event("ShowMoreApps");
	}

	public static void showAbout(Context context)
	{
		Intent intent = new Intent(context, AboutBox.class);
		intent.putExtra("Tab", 2);
		context.startActivity(intent);
		
		FlurryManager.event("ShowAbout");
	}

	public static void showSettings(Context context)
	{
		Intent intent = new Intent(context, Settings.class);
		context.startActivity(intent);
		
		FlurryManager.event("ShowSettings");
	}

	public static void selectLanguage(Context context)
	{
		Intent intent = new Intent(context, SelectLanguage.class);
		context.startActivity(intent);
	}

	/**
	 * Returns an empty string when the app is neither the free nor the pro edition.
	 */
	public static String getAppName()
	{
		Context context = GarmevioApp.getAppContext();
		if(GarmevioApp.isFree())
			return context.getResources().getString(R.string.app_name_free);
		else if(GarmevioApp.isPro())
			return context.getResources().getString(R.string.app_name_pro);
		else
			return "";
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returns true so a menu exists, but adds no items here. onPrepareOptionsMenu fills the
		// menu each time it is shown.
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);
		// Inflating appends items, so the menu is cleared first to avoid duplicates on each
		// rebuild.
		menu.clear();
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_home, menu);

		if(GarmevioApp.getAppContext().getAppStore().noMarketLinks())
		{
			// Hide feedback and more-apps items when market links are unavailable
			MenuItem item;
			item = menu.findItem(R.id.menu_home_feedback);
			item.setVisible(false);
			item = menu.findItem(R.id.menu_home_more_apps);
			item.setVisible(false);
		}

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		int item_id = item.getItemId();
		if(item_id == R.id.menu_home_feedback)
			Home.showFeedBack(this);
		else if(item_id == R.id.menu_home_more_apps)
			Home.showMoreApps(this);
		else if(item_id == R.id.menu_home_about)
			Home.showAbout(this);
		else if(item_id == R.id.menu_home_settings)
			Home.showSettings(this);
		else
			return false;

		return true;
	}

	public static Home getInstance()
	{
		return mInstance;
	}

	/**
	 * Lazily built cache shared by every caller through the static getters, and rebuilt by each
	 * Home.onCreate.
	 */
	private static List<HoroscopeSign>	mHoroscopeSigns	= null;

	private static void loadSigns(Context context)
	{
		mHoroscopeSigns = new ArrayList<HoroscopeSign>();
		// Builds exactly twelve signs. The number field runs 1 to 12, while the bitmap index and
		// string key run 0 to 11; for example, i=0 gives number 1 and key "sign0".
		for(int i = 0; i < 12; ++i)
		{
			HoroscopeSign sign = new HoroscopeSign();
			sign.number = i + 1;
			sign.icon = LoadSignBitmaps.loadSign(context, i, LoadSignBitmaps.SMALL);
			sign.name = Tools.getString("sign" + i);
			mHoroscopeSigns.add(sign);
		}
	}

	public static HoroscopeSign getHoroscopeSign(Context context, int pos)
	{
		if(mHoroscopeSigns == null)
			loadSigns(context);

		// An out-of-range position returns null instead of throwing.
		if(pos < 0 || pos >= mHoroscopeSigns.size())
			return null;
		else
			return mHoroscopeSigns.get(pos);
	}

	public static List<HoroscopeSign> getHoroscopeSigns(Context context)
	{
		if(mHoroscopeSigns == null)
			loadSigns(context);
		// Returns the shared list object itself, not a copy.
		return mHoroscopeSigns;
	}
}
