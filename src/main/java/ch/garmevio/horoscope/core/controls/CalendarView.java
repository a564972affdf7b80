/*
 * Square date badge that draws a calendar bitmap with the month name, the day number and a
 * yesterday/today/tomorrow caption for the date given to setDate. A tap either cycles the date
 * directly or opens a list dialog of nearby days, depending on the mode from setMode. Both paths
 * end in setDate, which refreshes the three text fields, redraws and notifies the
 * OnDateChangeListener. Touch handling only decides when a press counts as a tap and when the
 * pressed highlight is shown. Nothing is drawn until setBitmap has supplied a bitmap and a size
 * change has supplied the layout square.
 */
package ch.garmevio.horoscope.core.controls;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ch.garmevio.common.tools.Tools;
import ch.garmevio.horoscope.core.R;
import ch.garmevio.horoscope.core.tools.Dates;

import java.util.Arrays;
import java.util.GregorianCalendar;

public class CalendarView extends View implements DialogInterface.OnClickListener {

	/**
	 * Default mode: a tap turns today into tomorrow and tomorrow into yesterday, and turns any
	 * other date, yesterday included, into today.
	 */
	public static final int MODE_TODAY_TOMORROW = 1;
	/**
	 * A tap opens a dialog listing the days from yesterday to six days ahead.
	 */
	public static final int MODE_SELECT_DATE = 2;

	private Bitmap mCalendar;
	private RectF mCalendarRect;
	private Drawable selectionDrawable;

	private GregorianCalendar mDate;
	private String mMonth = "";
	private String mDay = "";
	private String mDayDesc = "";

	private Paint mPaint;
	private TextPaint mTextPaint;
	public interface  OnDateChangeListener{
		void onDateChange(GregorianCalendar newDate);
	}
	private OnDateChangeListener mDateChangeListener;
	
	/**
	 * True while a press is in progress inside the view; onDraw then paints the pressed selection
	 * drawable under the calendar.
	 */
	private boolean mDrawSelection;

	private int mMode = MODE_TODAY_TOMORROW;
	private Context mContext;

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mContext = context;
		setFocusable(true);
		setFocusableInTouchMode(true);

		selectionDrawable = getResources().getDrawable(R.drawable.list_selector);

		mPaint = new Paint();
		mPaint.setFilterBitmap(true);
		mPaint.setAntiAlias(true);
		
		mTextPaint = new TextPaint();
		mTextPaint.setAntiAlias(true);

		// Disable hardware accelerated drawing on API >= 11
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
	}

	public void setMode(int mode){
		mMode = mode;
	}

	public CalendarView(Context context) {
		this(context, null);
	}

	/**
	 * Forces a square view: the height is taken from the width spec's size, and the height spec is
	 * ignored.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int myWidthSpec = MeasureSpec.getSize(widthMeasureSpec);
		int myHeightSpec = myWidthSpec;	
				
		setMeasuredDimension(myWidthSpec, myHeightSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh){
		
		// Fits the largest centred square into the view. For example, w=300 and h=200 give left
		// 50, top 0, right 250, bottom 200. The bitmap and all text are laid out relative to this
		// square.
		if(w>h){
			mCalendarRect = new RectF((w-h)/2, 0, (w-h)/2+h, h);
		}
		else{
			mCalendarRect = new RectF(0, (h-w)/2, w, (h-w)/2+w);
		}
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {

		if(mCalendarRect != null && mCalendar != null){

			// The pressed-state drawable fills the square and is drawn before the bitmap, so it
			// sits underneath it.
			if(mDrawSelection){
				selectionDrawable.setBounds((int)mCalendarRect.left, (int)mCalendarRect.top, (int)mCalendarRect.right, (int)mCalendarRect.bottom);
				selectionDrawable.setState(new int[]{android.R.attr.state_pressed});
				selectionDrawable.draw(canvas);
			}

			// Draw calendar
			canvas.drawBitmap(mCalendar, null, mCalendarRect, mPaint);

			// Draw month
			mTextPaint.setColor(Color.WHITE);
			mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
			// Month text is one eighth of the square's height, right-aligned one sixth in from the
			// right edge, with its baseline one sixth down from the top.
			mTextPaint.setTextSize(mCalendarRect.height()/8);
			mTextPaint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(mMonth, mCalendarRect.right-mCalendarRect.width()/6, mCalendarRect.top+mCalendarRect.height()/6, mTextPaint);

			// The day number and the caption are both shifted right of the centre by 5% of the
			// square's width.
			float realImageCenterOffset = mCalendarRect.width() * 0.05f;
			
			// Draw day
			mTextPaint.setColor(Color.DKGRAY);
			mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
			mTextPaint.setTextSize(mCalendarRect.height()/2.5f);
			mTextPaint.setTextAlign(Paint.Align.CENTER);
			// The baseline sits a quarter of the text size below the centre, and moves down
			// another quarter when there is no caption. For example, a 400px square gives size 160
			// and a baseline at centreY+40, or at centreY+80 without a caption.
			float descOffset = 0;
			if(mDayDesc == null || mDayDesc.length() == 0){
				descOffset = mTextPaint.getTextSize()/4;
			}
			canvas.drawText(mDay, mCalendarRect.centerX()+realImageCenterOffset, mCalendarRect.centerY()+mTextPaint.getTextSize()/2-mTextPaint.getTextSize()/4+descOffset, mTextPaint);
			
			// Draw day description
			mTextPaint.setColor(0xff111111);
			mTextPaint.setTypeface(Typeface.DEFAULT_BOLD);
			mTextPaint.setTextSize(mCalendarRect.height()/10);
			mTextPaint.setTextAlign(Paint.Align.CENTER);
			// The caption is one tenth of the square's height, with its baseline three quarters of
			// the way down.
			canvas.drawText(mDayDesc, mCalendarRect.centerX()+realImageCenterOffset, mCalendarRect.top+mCalendarRect.height()*6/8, mTextPaint);
		}
	}

	/**
	 * A tap is a DOWN followed by an UP inside the view bounds. A MOVE outside only clears the
	 * highlight, and the later UP is checked against the bounds on its own. CANCEL clears the
	 * highlight and returns false.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean processed = false;
		if(event.getAction() == MotionEvent.ACTION_CANCEL){
			mDrawSelection = false;
			invalidate();
		}
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			mDrawSelection = true;
			invalidate();
			processed = true;
		}
		else if(event.getAction() == MotionEvent.ACTION_UP){
			mDrawSelection = false;
			invalidate();

			// Only a release inside the view calls clicked, so dragging off and letting go does
			// not change the date.
			if(event.getX() >= 0 && event.getY() >= 0 &&
					event.getX() < getWidth() && event.getY() < getHeight()){
				clicked();
			}
			processed = true;
		}
		else if(event.getAction() == MotionEvent.ACTION_MOVE){
			if(event.getX() < 0 || event.getY() < 0 ||
					event.getX() >= getWidth() || event.getY() >= getHeight()){
				mDrawSelection = false;
				invalidate();
			}
			processed = true;
		}
		return processed;
	}

	public void setBitmap(Bitmap calendar){
		mCalendar = calendar;
		invalidate();
	}
	
	private void clicked(){
		if(mMode == MODE_TODAY_TOMORROW){
			if( Dates.equalDates(mDate, Dates.getToday())){
				setDate(Dates.getTomorrow());
			}
			else if( Dates.equalDates(mDate, Dates.getTomorrow())){
				setDate(Dates.getYesterday());
			}
			else{
				setDate(Dates.getToday());
			}
		}
		else if(mMode == MODE_SELECT_DATE){
			// Eight entries starting at yesterday. Indexes 0 to 2 use the yesterday, today and
			// tomorrow strings, and 3 to 7 show formatted dates for two to six days ahead.
			// current_selection stays -1 if mDate is none of them.
			String[] day_names = new String[8];
			GregorianCalendar calendar = new GregorianCalendar();
			calendar.add(GregorianCalendar.DATE, -1);
			int current_selection = -1;
			for(int i=0; i<day_names.length; i++){
				switch(i){
				case 0:
					day_names[i] = mContext.getString(R.string.yesterday);
					break;
				case 1:
					day_names[i] = mContext.getString(R.string.today);
					break;
				case 2:
					day_names[i] = mContext.getString(R.string.tomorrow);
					break;
				default:
					day_names[i] = Dates.formatMonthDay(calendar, mContext);
					break;
				}			
				if(Dates.equalDates(calendar, mDate)){
					current_selection = i;
				}
				// Advanced after the comparison, so index i always pairs with yesterday plus i
				// days.
				calendar.add(GregorianCalendar.DATE, +1);
			}
			AlertDialog dialog= new AlertDialog.Builder(mContext)
			.setAdapter(
					new CalendarViewDateListAdapter(getContext(), Arrays.asList(day_names), current_selection),
					this
			)
			.create();
			dialog.show();
		}
	}

	/**
	 * This view is the dialog's click listener. Item index which maps back to today plus which-1
	 * days, matching the list built in clicked (0 = yesterday, 3 = two days ahead).
	 */
	@Override
	public void onClick(DialogInterface dialog, int which) {
		GregorianCalendar newDate = new GregorianCalendar();
		newDate.add(GregorianCalendar.DATE, which-1);
		setDate(newDate);
	}

	public void setDate(GregorianCalendar date){
		// Keeps only year, month and day, so the stored date has a midnight time whatever the
		// caller's calendar held.
		mDate = new GregorianCalendar(date.get(GregorianCalendar.YEAR), date.get(GregorianCalendar.MONTH), date.get(GregorianCalendar.DATE));
		// The month label is looked up by the 1-based month, so MONTH 2 (March) reads the string
		// "month3".
		mMonth = Tools.getString("month"+(date.get(GregorianCalendar.MONTH)+1));
		mDay = ""+date.get(GregorianCalendar.DAY_OF_MONTH);

		// Only the three relative days get a caption; any other date gets an empty one, which also
		// lowers the day number in onDraw.
		if(Dates.equalDates(mDate, Dates.getYesterday())){
			mDayDesc = mContext.getString(R.string.yesterday);
		}
		else if(Dates.equalDates(mDate, Dates.getToday())){
			mDayDesc = mContext.getString(R.string.today);
		}
		else if(Dates.equalDates(mDate, Dates.getTomorrow())){
			mDayDesc = mContext.getString(R.string.tomorrow);
		}
		else{
			mDayDesc = "";
		}
		invalidate();
		// The listener receives the view's own mDate instance, the same object getDate returns.
		if(mDateChangeListener != null){
			mDateChangeListener.onDateChange(mDate);
		}
	}

	public GregorianCalendar getDate(){
		return mDate;
	}
	
	public void setOnDateChangeListener(OnDateChangeListener l){
		mDateChangeListener = l;		
	}
}
