/*
 * Draws a square calendar-page bitmap with the month, the day number and an optional yesterday,
 * today or tomorrow label, and lets a tap change the shown date. setDate is the only path that
 * changes the date: it keeps just the calendar day, rebuilds the three text fields, redraws and
 * notifies the listener. A tap released inside the view runs chooseDate, which either cycles the
 * date directly (mode 1) or opens an eight-day list (mode 2) whose pick returns through onClick.
 * Drawing waits until onSizeChanged has set the bounds and setBitmap has supplied an image.
 */
package ch.garmevio.horoscope.core.custom_views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ch.garmevio.horoscope.core.controls.CalendarViewDateListAdapter;
import ch.garmevio.horoscope.core.tools.Dates;

import ch.garmevio.common.tools.Tools;
import ch.garmevio.horoscope.free.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class CalendarView extends View implements DialogInterface.OnClickListener 
{
	//================================================================================
	// Interface
	//================================================================================
	
	public interface OnDateChangeListener {
		public void onDateChanged(GregorianCalendar date);
	};
	
	//================================================================================
	// Members
	//================================================================================

	private Context context;
	/**
	 * Largest square centred in the view, set by onSizeChanged; while null, onDraw draws nothing.
	 */
	private RectF bounds;
	private Paint bitmapPaint;
	private Bitmap bitmap;
	private TextPaint textPaint;
	/**
	 * Holds only year, month and day as built by setDate; getDate and the listener receive this
	 * same instance.
	 */
	private GregorianCalendar date;
	private String month = "";
	private String day = "";
	/**
	 * Empty when the date is not yesterday, today or tomorrow; an empty label also moves the day
	 * number down in onDraw.
	 */
	private String relativeLabel = "";
	/**
	 * Mode 1 cycles relative days on a tap, mode 2 opens the date list; any other value makes a
	 * tap do nothing.
	 */
	private int mode = 1;
	/**
	 * True from touch down until release, cancel or moving outside; while true, the pressed
	 * selector is drawn behind the bitmap.
	 */
	private boolean pressed;
	private Drawable selector;
	
	private OnDateChangeListener dateChangeListener;
	
	//================================================================================
	// Constructor
	//================================================================================
	
	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		setFocusable(true);
		setFocusableInTouchMode(true);

		selector = getResources().getDrawable(R.drawable.list_selector);
		bitmapPaint = new Paint();
		bitmapPaint.setFilterBitmap(true);
		bitmapPaint.setAntiAlias(true);
		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
	}
	
	//================================================================================
	// Private methods
	//================================================================================
	
	private void chooseDate() 
	{
		switch(mode) {
		case 1:
			// Cycle is today, then tomorrow, then yesterday, then today again; any other date,
			// such as one picked four days ahead from the list, goes back to today.
			if (Dates.equalDates(date, Dates.getToday())) {
				setDate(Dates.getTomorrow());
			} else if (Dates.equalDates(date, Dates.getTomorrow())) {
				setDate(Dates.getYesterday());
			} else {
				setDate(Dates.getToday());
			}
			break;
		case 2:
			// Row of the list that matches the current date; it stays -1 when the date lies
			// outside yesterday to six days ahead.
			int todayIndex = -1;
			
			// Items of the date list, starting with yesterday
			String[] items = new String[8];
			// Starts at yesterday and moves forward one day per row, so row i is today plus (i -
			// 1) days; rows 3 to 7 show a formatted month and day instead of a relative word.
			GregorianCalendar calendarTmp = new GregorianCalendar();
			calendarTmp.add(Calendar.DATE, -1);
			for(int i=0; i<items.length; i++) {
				switch(i) {
				case 0:
					items[i] = context.getString(R.string.yesterday);
					break;
				case 1:
					items[i] = context.getString(R.string.today);
					break;
				case 2:
					items[i] = context.getString(R.string.tomorrow);
					break;
				default:
					items[i] = Dates.formatMonthDay(calendarTmp, context);
					break;
				}
				if (Dates.equalDates(calendarTmp, date)) {
					todayIndex = i;
				}
				calendarTmp.add(Calendar.DATE, 1);
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			// This view is the click listener, so onClick receives the chosen row index.
			builder.setAdapter(new CalendarViewDateListAdapter(getContext(), Arrays.asList(items), todayIndex), this);
			builder.create().show();
			break;
		}
	}
	
	//================================================================================
	// Getter & Setter
	//================================================================================

	public GregorianCalendar getDate() {
		return date;
	}
	
	public String getDay() {
		return day;
	}
	
	public String getMonth() {
		return month;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		GregorianCalendar newDate = new GregorianCalendar();
		// Maps the row index back to an offset from today, matching the list built in chooseDate:
		// row 0 gives yesterday, row 1 today, row 7 today plus six days.
		newDate.add(Calendar.DATE, which - 1);
		setDate(newDate);
	}
	
	//================================================================================
	// Override some View methods
	//================================================================================
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		if (bounds != null && bitmap != null) 
		{
			if (pressed) 
			{
				// The selector is forced into the pressed state and drawn before the bitmap, so
				// the page image lies on top of it.
				selector.setBounds((int)bounds.left, (int)bounds.top, (int)bounds.right, (int)bounds.bottom);
				selector.setState(new int[] {
						android.R.attr.state_pressed
					});
				selector.draw(canvas);
			}
			
			canvas.drawBitmap(bitmap, null, bounds, bitmapPaint);
			
			// Draw month
			textPaint.setColor(Color.WHITE);
			textPaint.setTypeface(Typeface.DEFAULT_BOLD);
			// For a 400 px square the month is 50 px high, right-aligned about 67 px in from the
			// right edge, with its baseline about 67 px below the top.
			textPaint.setTextSize(bounds.height() / 8);
			textPaint.setTextAlign(Align.RIGHT);
			
			canvas.drawText(month, bounds.right - bounds.width()/6, bounds.top + bounds.height()/6, textPaint);
			
			// 'Day' shift
			float shift = 0.05f * bounds.width();
			
			// Draw day
			textPaint.setColor(Color.DKGRAY);
			textPaint.setTypeface(Typeface.DEFAULT_BOLD);
			textPaint.setTextSize(bounds.height() / 2.5f);
			textPaint.setTextAlign(Align.CENTER);
			
			// 'Day' shift
			float dayShift = 0;
			if (relativeLabel == null || relativeLabel.length()==0) {
				// With no relative label the day number drops by a quarter of its text size into
				// the space the label would use.
				dayShift = textPaint.getTextSize() / 4;
			}
			
			// For a 400 px square the day text is 160 px, its baseline 40 px below the centre (80
			// px without a label), and it sits 20 px right of centre.
			canvas.drawText(day, bounds.centerX()+shift, bounds.centerY() + textPaint.getTextSize()/2 - textPaint.getTextSize()/4 + dayShift, textPaint);

			// Draw label
			textPaint.setColor(0xff111111);
			textPaint.setTypeface(Typeface.DEFAULT_BOLD);
			textPaint.setTextSize(bounds.height() / 10);
			textPaint.setTextAlign(Align.CENTER);
			// The label is a tenth of the height, with its baseline three quarters of the way down
			// the square.
			canvas.drawText(relativeLabel, bounds.centerX()+shift, bounds.top + bounds.height()*6/8, textPaint);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.getSize(widthMeasureSpec);
		// Height is forced to equal the measured width, so the view is square whatever height is
		// offered.
		int h = w;
		setMeasuredDimension(w, h);
	}
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// (w-h)/2 is integer division, so an odd difference drops half a pixel; for w=501 and
		// h=300 the square runs from x=100 to x=400.
		if (w > h) {
			float left = (w-h)/2;
			bounds = new RectF(left, 0, left+h, h);
		} else {
			float top = (h-w)/2;
			bounds = new RectF(0, top, w, top+w);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean consumed = false;
		// A cancel only clears the pressed look; consumed stays false because no later branch
		// matches.
		if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			pressed = false;
			invalidate();
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			pressed = true;
			invalidate();
			consumed = true;
		}
		else if (event.getAction() == MotionEvent.ACTION_UP) {
			pressed = false;
			invalidate();
			// Only a release inside the view's own area changes the date, so a tap that slid off
			// is ignored.
			if (event.getX() >= 0 && event.getY() >= 0 && event.getX() < getWidth() && event.getY() < getHeight()) {
				chooseDate();
			}
			consumed = true;
		}
		else if (event.getAction() == MotionEvent.ACTION_MOVE) {
			// Leaving the view clears the pressed look; coming back inside does not restore it
			// before the release.
			if (event.getX() < 0 || event.getY() < 0 || event.getX() >= getWidth() || event.getY() >= getHeight()) {
				pressed = false;
				invalidate();
			}
			consumed = true;
		}
		return consumed;
	}

	//================================================================================
	// Other Setter
	//================================================================================
	
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		invalidate();
	}
	
	public void setDate(GregorianCalendar newDate) {
		// Copies only year, month and day, so the time fields are zero and the caller's object is
		// not kept.
		date = new GregorianCalendar(newDate.get(Calendar.YEAR), newDate.get(Calendar.MONTH), newDate.get(Calendar.DAY_OF_MONTH));
		// Calendar.MONTH counts from zero, so January looks up the string "month1" and December
		// "month12".
		month = Tools.getString("month" + (newDate.get(Calendar.MONTH) + 1));
		// Day number as plain text without a leading zero, for example "7".
		day = "" + newDate.get(Calendar.DAY_OF_MONTH);
		
		if (Dates.equalDates(date, Dates.getYesterday())) {
			relativeLabel = context.getString(R.string.yesterday);
		} else if (Dates.equalDates(date, Dates.getToday())) {
			relativeLabel = context.getString(R.string.today);
		} else if (Dates.equalDates(date, Dates.getTomorrow())) {
			relativeLabel = context.getString(R.string.tomorrow);
		} else {
			relativeLabel = "";
		}
		
		invalidate();
		
		if (dateChangeListener != null) {
			dateChangeListener.onDateChanged(date);
		}
	}
	
	/**
	 * Takes effect on the next tap; the current display is not changed.
	 */
	public void setMode(int mode) {
		this.mode = mode;
	}
	
	public void setOnDateChangeListener(OnDateChangeListener onDateChangListener) {
		this.dateChangeListener = onDateChangListener;
	}
}
