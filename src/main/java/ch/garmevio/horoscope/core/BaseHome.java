/*
 * Shows the home screen: a grid of the twelve horoscope signs, plus settings and "plus" image
 * buttons. Taps and menu items open the details, settings or about screens. onCreate finds the
 * views, fills the static sign list and hooks a layout listener on the grid. Each child layout
 * pass then posts a message whose handler reads the grid size and calls updateGrid, which sets the
 * column count and, when needed, a new adapter. The sign list is static, so every instance and the
 * static getters share it, and the getters load it lazily. onResume and onPause toggle a static
 * flag that isActive exposes.
 */
package ch.garmevio.horoscope.core;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;

import ch.garmevio.common.aboutbox.AboutBox;
import ch.garmevio.common.activities.SMTBaseAdsActivity;
import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.reviewpopup.ReviewPopupButton;
import ch.garmevio.common.reviewpopup.ReviewPopupManager;
import ch.garmevio.common.tools.ExternalStorageWarning;
import ch.garmevio.common.tools.Tools;
import ch.garmevio.common.tools._DebugCommon;
import ch.garmevio.horoscope.core.adapters.HoroscopeSignsAdapter;
import ch.garmevio.horoscope.core.app.BaseHoroscopeApp;
import ch.garmevio.horoscope.core.custom_views.MyGridView;
import ch.garmevio.horoscope.core.data_loaders.DataManager;
import ch.garmevio.horoscope.core.data_structs.HoroscopeSign;
import ch.garmevio.horoscope.core.tools.AlarmReceiver;
import ch.garmevio.horoscope.core.tools.LoadSignBitmaps;
import ch.garmevio.horoscope.core.tools._Debug;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

abstract public class BaseHome extends SMTBaseAdsActivity {

    // ---------------------------------------------------------------------------------------------
    // VARIABLES
    // static
    private static boolean sIsActive;
    /**
     * Shared by all instances. Index i holds the sign numbered i+1, and loadSigns replaces the
     * list on every onCreate.
     */
    private static List<HoroscopeSign> mHoroscopeSigns;

    // UI
    private MyGridView 	mGrid;
    private ImageView 	mButtonSettings;
    private ImageView 	mButtonPlus;
    /**
     * Receives the review popup button; onResume uses its child count to decide whether the plus
     * button is shown.
     */
    private ViewGroup	mForReviewPopup;
    
    // Handlers
    private MyGridView.OnLayoutChildrenListener mGridLayoutChildrenListener
        = new MyGridView.OnLayoutChildrenListener(){
            @Override
            public void onLayoutChildren() {
                // The grid size is read in the handler, not here, so the work runs on a later turn
                // of the message loop rather than inside the layout callback.
                final Message msg = Message.obtain();
                mChildrenLayoutHandler.sendMessage(msg);
            }            
    };
    private ChildrenLayoutHandler mChildrenLayoutHandler = new ChildrenLayoutHandler(this);
    private static class ChildrenLayoutHandler extends Handler {
        /**
         * Holding the activity weakly lets a queued message outlive a finished activity without
         * keeping it in memory; such messages are then ignored.
         */
        private final WeakReference<BaseHome> mActivity; 
    	ChildrenLayoutHandler(BaseHome activity) {
    		mActivity = new WeakReference<BaseHome>(activity);
    	}
        @Override
        public void handleMessage(Message msg) {
            BaseHome activity = mActivity.get();
            if ( activity != null ) {
        		int w=activity.mGrid.getWidth();
        		int h=activity.mGrid.getHeight();
        		// A zero width or height means the grid is not measured yet, so the update waits
        		// for a later layout pass.
        		if ( w!= 0 && h!= 0 ) {
            		// A grid taller than it is wide gets 3 columns and any other gets 4. For
            		// example, 1080x1600 gives 3 columns, so the 12 signs fill 4 rows, while
            		// 1600x1080 gives 4 columns and 3 rows.
            		activity.updateGrid(w, h, w<h ? 3 : 4);
        		}
            }
        }        
    }
    
    private View.OnTouchListener mImageViewTouchListener = new View.OnTouchListener() {
		
		@Override
		public boolean onTouch(View v, MotionEvent ev) {
			// Dims the pressed button and restores it when the finger leaves. The action fires
			// only when the finger lifts inside the view bounds, and the event coordinates are
			// relative to those bounds.
			boolean handledHere = false;

			if ( ev.getAction() == MotionEvent.ACTION_DOWN ) {
				((ImageView)v).setAlpha(100);
				handledHere = true;
			} else
			if ( ev.getAction() == MotionEvent.ACTION_UP ) {
				((ImageView)v).setAlpha(255);
				// Lifting outside the bounds restores the alpha but opens nothing, so sliding away
				// cancels a press.
				if ( ev.getX() >= 0 && ev.getY() >= 0 &&
					 ev.getX() < v.getWidth() && ev.getY() < v.getHeight() ) {
						// The touch ended on the child.
						if ( v == mButtonSettings ) { showSettings(BaseHome.this); }
						if ( v == mButtonPlus ) { showFeedBack(BaseHome.this); }
					}
				handledHere = true;
			} else 
			if ( ev.getAction() == MotionEvent.ACTION_MOVE ) {
				// Sliding back inside after leaving does not dim the button again, because only
				// ACTION_DOWN sets the lower alpha.
				if ( ev.getX() < 0 || ev.getY() < 0 ||
				     ev.getX() >= v.getWidth() || ev.getY() >= v.getHeight() ) {
						((ImageView)v).setAlpha(255);
					}
				handledHere = true;
			} 
			    
			return handledHere;
		}
	};  
	
	private AdapterView.OnItemClickListener mGridItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			// The grid position is passed on unchanged as the sign index.
			showDetails(position);
		}
	};
	
    // ---------------------------------------------------------------------------------------------
    // OVERRIDES

    /** Called when the activity is first created. */
	@SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.home);
        Settings.migration_code_136_141(this);

        WindowManager.LayoutParams wmlp = this.getWindow().getAttributes();
        // With a fullscreen window, the layout is also allowed to extend outside the screen
        // limits.
        if ( (wmlp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0 ) {
            this.getWindow().setFlags ( WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        
        // Views must be found before the touch and layout listeners are attached. The signs are
        // loaded before the first layout, which builds the adapter from them.
        findViews();
        setOnClicks();
        loadSigns(this);
        
        // Update the grid every time its children need to be laid out.
        mGrid.setOnLayoutChildrenListener(mGridLayoutChildrenListener);
        
        // Review popup
        try {
	        // Any exception while checking or building the popup is swallowed, so the home screen
	        // still opens without it.
	        if ( ReviewPopupManager.INSTANCE.isTimeToShow() ) {
	        	ReviewPopupButton review_popup_button = ReviewPopupManager.INSTANCE.getButton(this);
	        	review_popup_button.setBackgroundBitmapResource(R.drawable.review_popup_bg_green);
	        	mForReviewPopup.addView(review_popup_button);
	        }
        } catch ( Exception e ) { /* Don't do anything */ }
        
        // Debug
		if ( _Debug.hasDebugFlags() || _DebugCommon.hasDebugFlags() ) {
			// Red button backgrounds make a build with debug flags visible at a glance.
			mButtonSettings.setBackgroundColor(Color.RED);
			mButtonPlus.setBackgroundColor(Color.RED);
			_DebugCommon.showDebugAlert(this);
		}

        ExternalStorageWarning.checkAndWarn(this);

        // Delete stored files whose names contain the years 2010 to 2014
        File dir = getFilesDir();
        // Matching is by substring anywhere in the name, so any stored file whose name contains
        // one of these year strings is removed on every create.
        for(File file : dir.listFiles ()){
            if(file.getName().contains("2010")  || file.getName().contains("2011") || file.getName().contains("2012") ||
                    file.getName().contains("2013") || file.getName().contains("2014") ){
                file.delete();
            }
        }
    }
	
	@Override
    protected void onResume() {
    	super.onResume();
    	// Cancel the app's notification
        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Only the notification id of the running edition is cancelled; if the app is neither free
        // nor pro, none is.
        if ( GarmevioApp.isFree() )
        	nm.cancel(AlarmReceiver.NOTIFICATION_FREE);
        else if ( GarmevioApp.isPro() )
        	nm.cancel(AlarmReceiver.NOTIFICATION_PRO);
        // Hide the plus button while a review popup is shown
        mButtonPlus.setVisibility(mForReviewPopup.getChildCount()>0 ? View.INVISIBLE : View.VISIBLE);
        // Being static, this reflects whichever BaseHome instance last resumed or paused.
        sIsActive = true;
        // check that the memory cache is up to date
        DataManager.getInstance().checkAndUpdate_MemoryCache();
    }
	
    @Override
    protected void onPause() {
    	super.onPause();
    	sIsActive = false;
    }

    // ---------------------------------------------------------------------------------------------
    // PRIVATE

    private void updateGrid(int w, int h, int numColumns) {
    	
        // The column count is set on every call. The adapter is replaced only when it is absent or
        // was built for another count, so repeated layout passes do not rebuild it. A new adapter
        // receives the grid size w and h.
        mGrid.setNumColumns(numColumns);

        if ( mGrid.getAdapter() == null || ((HoroscopeSignsAdapter)mGrid.getAdapter()).getNumColumns() != numColumns ) {
        	mGrid.setAdapter(new HoroscopeSignsAdapter(this, getHoroscopeSigns(this), w, h, numColumns));
        }
        mGrid.setOnItemClickListener(mGridItemClick);
    }

    
    private void findViews() {
    	mGrid = findViewById(R.id.mGrid);
    	mButtonSettings = findViewById(R.id.mButtonSettings);
    	mButtonPlus = findViewById(R.id.mButtonPlus);
    	mForReviewPopup = findViewById(R.id.mForReviewPopup);
    }
    
	private void setOnClicks() {
        mButtonSettings.setOnTouchListener(mImageViewTouchListener);
        mButtonPlus.setOnTouchListener(mImageViewTouchListener);
	}
	
	// ---------------------------------------------------------------------------------------------
    // PUBLIC
	
	public void showDetails(final int sign) {
		// The details activity class comes from the application object, and the "SignIndex" extra
		// carries the grid position.
		Intent intent = new Intent(BaseHome.this, ((BaseHoroscopeApp)GarmevioApp.getAppContext()).getDetailsClass());
		intent.putExtra("SignIndex", sign);
		startActivity(intent);
	}
	public static void showFeedBack(Context context)  { 
		Intent intent = new Intent(context, AboutBox.class);
		// The "Tab" extra chooses the AboutBox tab: 0 here for feedback, 1 for more apps and 2 for
		// about.
		intent.putExtra("Tab", 0);
		context.startActivity(intent);
	}
	public static void showMoreApps(Context context)  { 
		Intent intent = new Intent(context, AboutBox.class);
		intent.putExtra("Tab", 1);
		context.startActivity(intent);
	}
	public static void showAbout(Context context)     { 
		Intent intent = new Intent(context, AboutBox.class);
		intent.putExtra("Tab", 2);
		context.startActivity(intent);
	}

	public static void showSettings(Context context)  { 
		Intent intent = new Intent(context, Settings.class);
		context.startActivity(intent);
	}
	
	public static void selectLanguage(Context context)  {
		Intent intent = new Intent(context, SelectLanguage.class);
		context.startActivity(intent);
	}
	
	/**
	 * Reads through the application context, so callers need no activity.
	 */
	public static String getAppName(){
	    return GarmevioApp.getAppContext().getResources().getString(R.string.app_name);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without inflating; the items are added each time the menu is prepared, in
		// onPrepareOptionsMenu.
		return true;
	}

    /**
     * Rebuilds the options menu every time it is shown, hiding the
     * market-related items when the app store has no market links.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Clearing first keeps repeated preparations from adding the items twice.
        menu.clear();
        getMenuInflater().inflate(R.menu.menu_home, menu);
        if (GarmevioApp.getAppContext().getAppStore().noMarketLinks()) {
            MenuItem item = menu.findItem(R.id.menu_home_feedback);
            item.setVisible(false);
            menu.findItem(R.id.menu_home_more_apps).setVisible(false);
        }
        return true;
    }

    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int item_id = item.getItemId();
		boolean processed_here = true;
		if      ( item_id == R.id.menu_home_feedback)  { showFeedBack(this); }
		else if ( item_id == R.id.menu_home_more_apps) { showMoreApps(this); }
		else if ( item_id == R.id.menu_home_about)     { showAbout(this); }
		else if ( item_id == R.id.menu_home_settings)  { showSettings(this); }
        else    processed_here = false;
		
		// Returns false for unknown ids, so the caller can process the item elsewhere.
		return processed_here;
	}

	// ---------------------------------------------------------------------------------------------
    // STATIC METHODS
	private static void loadSigns(Context context) {
		// A new list is built on each call, so the shared list is replaced rather than appended
		// to.
		mHoroscopeSigns = new ArrayList<>();
		for (int i=0; i<12; ++i) {
			HoroscopeSign sign = new HoroscopeSign();
			sign.number = i+1;
			// The loop index i is the zero-based sign index and picks both the small bitmap and
			// the string key; for example, i=0 gives number 1 and the key "sign0".
			sign.icon = LoadSignBitmaps.loadSign(context, i, LoadSignBitmaps.SMALL);
			sign.name = Tools.getString("sign"+i);
			mHoroscopeSigns.add(sign);
		}
	}

	public static HoroscopeSign getHoroscopeSign(Context context, int pos) {
		if ( mHoroscopeSigns == null ) { loadSigns(context); }
		// Out-of-range positions return null instead of throwing; for example, pos 12 or -1 gives
		// null.
		return pos>=0 && pos<mHoroscopeSigns.size() ? mHoroscopeSigns.get(pos) : null;
	}
	
	public static List<HoroscopeSign> getHoroscopeSigns(Context context) {
		// The lazy load covers callers that reach the list before any BaseHome has been created.
		if ( mHoroscopeSigns == null ) { loadSigns(context); }
		return mHoroscopeSigns;
	}
	
	/**
	 * True only between a BaseHome's onResume and its onPause.
	 */
	public static boolean isActive() { return sIsActive; }
}
