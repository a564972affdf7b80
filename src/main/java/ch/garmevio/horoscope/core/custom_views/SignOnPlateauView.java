/*
 * Draws a sign image standing on a plateau image, keeping each image's aspect ratio, in a view as
 * tall as it is wide. setBitmaps must supply both images before anything is drawn; onDraw
 * recomputes both rectangles from the view size on every pass. The plateau is drawn first so the
 * sign overlaps it.
 */
package ch.garmevio.horoscope.core.custom_views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

public class SignOnPlateauView extends View 
{
	// Bitmaps
	private Bitmap plateauBitmap;
	private Bitmap signBitmap;
	
	/**
	 * With a scale of 1.0, onMeasure makes the height equal the width.
	 */
	private final float scale = 1.0f;
	private Paint paint;
	private TextPaint textPaint;
	
	public SignOnPlateauView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);
		
		paint = new Paint();
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		
		textPaint = new TextPaint();
		textPaint.setAntiAlias(true);
	}
	
	public void setBitmaps(Bitmap signBitmap, Bitmap plateauBitmap) {
		this.signBitmap = signBitmap;
		this.plateauBitmap = plateauBitmap;
		invalidate();
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		if (signBitmap == null || plateauBitmap == null) {
			return;
		}
		
		// The plateau takes the middle half of the width and sits on the bottom edge, its height
		// following its ratio; in a 400 px view a 2:1 plateau is 200 by 100 px with its top at
		// 300.
		float plateauRatio = (float)plateauBitmap.getWidth() / (float)plateauBitmap.getHeight();
		
		RectF plateauBounds = new RectF();
		plateauBounds.left = 1.0F/4 * getWidth();
		plateauBounds.right = 3.0F/4 * getWidth();
		plateauBounds.bottom = getHeight();
		plateauBounds.top = plateauBounds.bottom - plateauBounds.width() / plateauRatio;
		
		float signRatio = (float)signBitmap.getWidth() / (float)signBitmap.getHeight();
		RectF signBounds = new RectF();
		signBounds.left = 0;
		signBounds.right = getWidth();
		signBounds.top = 0;
		// This equals the plateau bottom, so the sign box first covers the whole view and is then
		// shrunk below to keep the sign's ratio.
		signBounds.bottom = (plateauBounds.top + plateauBounds.height());
		
		if (signBounds.width() / signBounds.height() > signRatio) 
		{
			// Box wider than the sign: keep the full height and centre horizontally; in a 400 px
			// square a sign of ratio 0.5 becomes 200 px wide from x=100.
			float width = signRatio * signBounds.height();
			signBounds.left = 0 + (getWidth()-width)/2;
			signBounds.right = getWidth() - (getWidth()-width)/2;
		}
		else 
		{
			float height = signBounds.width() / signRatio;
			// Box narrower than the sign: keep the full width and anchor to the bottom; a sign of
			// ratio 2 becomes 200 px high from y=200.
			signBounds.top = signBounds.bottom - height;
		}
		
		canvas.drawBitmap(plateauBitmap, null, plateauBounds, paint);
		canvas.drawBitmap(signBitmap, null, signBounds, paint);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = MeasureSpec.getSize(widthMeasureSpec);
		int h = (int) (w * (1.0f/scale));
		setMeasuredDimension(w, h);
	}
}
