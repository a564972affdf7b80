/*
 * Draws a sign bitmap standing on a plateau bitmap inside a square view, once setBitmaps has
 * supplied both; until then nothing is drawn. onDraw recomputes both rectangles on every pass,
 * from the current size and from each bitmap's aspect ratio.
 */
package ch.garmevio.horoscope.core.controls;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Build;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

public class SignOnPlateauView extends View {

	private Bitmap mSignBitmap;
	private Bitmap mPlateauBitmap;
	/**
	 * Height-to-width ratio used by onMeasure; 1.0 makes the view square.
	 */
	private final float HEIGHT_TO_WIDTH = 1.0f;
	
	private Paint mPaint;
	private TextPaint mTextPaint;

	public SignOnPlateauView(Context context, AttributeSet attrs) {
		super(context, attrs);

		setFocusable(true);
		setFocusableInTouchMode(true);
		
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

	public SignOnPlateauView(Context context) {
		this(context, null);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int myWidthSpec = MeasureSpec.getSize(widthMeasureSpec);
		int myHeightSpec = (int)(myWidthSpec * HEIGHT_TO_WIDTH);	
				
		setMeasuredDimension(myWidthSpec, myHeightSpec);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {

		if(mSignBitmap != null && mPlateauBitmap != null){
			
			// Calculate plateau rectangle
			float plateauKoeff = ((float)mPlateauBitmap.getWidth()) / mPlateauBitmap.getHeight();
			// The plateau takes the middle half of the width and rests on the bottom edge, with
			// its height set by its aspect ratio. For example, a 400px view and a 200x50 bitmap
			// give a 200x50 rectangle from y 350 to 400.
			RectF plateauRect = new RectF();
			plateauRect.left = getWidth()* 0.25f;
			plateauRect.right = getWidth()* 0.75f;
			plateauRect.bottom = getHeight();
			plateauRect.top = plateauRect.bottom - plateauRect.width() / plateauKoeff;  
			
			// Calculate sign rectangle
			float signKoeff = ((float)mSignBitmap.getWidth()) / mSignBitmap.getHeight();
			// The sign box starts as the whole view, because the plateau's top plus its height is
			// just the view's bottom. It is then shrunk to the sign's aspect ratio.
			RectF signRect = new RectF();
			signRect.left = 0;
			signRect.right = getWidth();
			signRect.top = 0;
			signRect.bottom = plateauRect.top + plateauRect.height();
			float signRectKoeff = signRect.width() / signRect.height();
			// A box wider than the bitmap is narrowed and centred horizontally: a 400x400 view
			// with a 100x200 sign gives left 100 and right 300. Otherwise the box's height is cut
			// while its bottom edge stays put.
			if(signRectKoeff > signKoeff){
				float newRectWidth = signRect.height() * signKoeff;
				signRect.left = signRect.left + (getWidth() - newRectWidth) / 2;
				signRect.right = getWidth() - (getWidth() - newRectWidth) / 2;
			}
			else{
				float newRectHeight = signRect.width() / signKoeff;
				signRect.top = signRect.bottom - newRectHeight;
			}
			
			// The plateau is drawn first so that the sign overlaps it.
			canvas.drawBitmap(mPlateauBitmap, null, plateauRect, mPaint);
			canvas.drawBitmap(mSignBitmap, null, signRect, mPaint);
		}
	}
	
	public void setBitmaps(Bitmap signBitmap, Bitmap plateauBitmap){
		mSignBitmap = signBitmap;
		mPlateauBitmap = plateauBitmap;
		invalidate();
	}
}
