/*
 * Draws a fixed text bitmap with an animated logo frame on top of it. The first startAnimation
 * runs a background task that loads 30 frame drawables into a list. The task then advances the
 * frame index every 40 ms and asks for a redraw on the UI thread. onMeasure sizes the view from
 * the text width and the height of frame 0, and onSizeChanged centers the text vertically. The
 * frame list and the frame index are shared between the task and onDraw.
 */
package ch.garmevio.common.aboutbox;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import ch.garmevio.common.R;

import java.util.ArrayList;
import java.util.List;

public class LogoAnimation extends View {

	/**
	 * Animation frames from ANIM_MIN to ANIM_MAX, named by replacing # in
	 * the resource name with the frame index
	 */
	private final String ANIM_RESOURCE_FILE = "about_box_logo#";
	/**
	 * The range is inclusive, which gives 30 frames numbered 0 to 29.
	 */
	private final int ANIM_MIN = 0;
	private final int ANIM_MAX = 29;

	private Context mContext;
	private RotationTask mRotationTask;

	private Bitmap mTextBitmap;

	private List<Bitmap> mAnimationBitmaps;
	/**
	 * Written by the background task and read by onDraw.
	 */
	private int mLogoFrameIndex = 0;

	private RectF mTextRect;
	private RectF mAnimationRect;

	private Paint mPaint;
	private TextPaint mTextPaint;

	public LogoAnimation(Context context) {
		this(context, null);
	}

	public LogoAnimation(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;

		setFocusable(true);
		setFocusableInTouchMode(true);

		// Decoded once here; its size drives both measuring and the text rect.
		mTextBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.about_box_logo_only_white);

		// Prepare animation structure
		mAnimationBitmaps = new ArrayList<Bitmap>();

		mPaint = new Paint();
		mPaint.setFilterBitmap(true);
		mPaint.setAntiAlias(true);

		mTextPaint = new TextPaint();
		mTextPaint.setAntiAlias(true);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Compute size from text width and animation frame height
		try {
			// Before the first startAnimation the list is empty, so frame 0 is decoded directly
			// just to read its size and is not cached.
			Bitmap animation_bitmap = getAnimFrame(0);
			if (animation_bitmap == null)
				animation_bitmap = loadAnimFrame(0);
			int width = MeasureSpec.getSize(mTextBitmap.getWidth());
			int height = MeasureSpec.getSize(animation_bitmap.getHeight());

			// The left edge sits at 43% of the text width, so a 200 px text gives 86 px; onDraw
			// uses only left and top.
			mAnimationRect = new RectF(width * 0.43f, 0, width / 2
					+ animation_bitmap.getWidth(),
					height);

			// If anything throws, this is skipped and the size from super.onMeasure is kept.
			setMeasuredDimension(width, height);
		} catch (Exception e) {

		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Prepare drawing rect given current H and text WxH
		mTextRect = new RectF(0, (h - mTextBitmap.getHeight()) / 2, w,
				(mTextBitmap.getHeight() + h) / 2);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {

		// The rects come from the measure and size callbacks; until both have run, nothing is
		// drawn.
		if (mTextBitmap == null || mTextRect == null || mAnimationRect == null)
			return;

		// Returns null while the frames are still unloaded, so only the text is drawn.
		Bitmap animation_bitmap = getAnimFrame(mLogoFrameIndex);

		// Always draw text
		canvas.drawBitmap(mTextBitmap, mTextRect.left, mTextRect.top, mPaint);

		// if not null draw animation frame
		if (animation_bitmap != null)
			canvas.drawBitmap(animation_bitmap, mAnimationRect.left,
					mAnimationRect.top, mPaint);
	}

	private class RotationTask extends AsyncTask<Void, Void, Void> {

		private boolean mTerminated;

		public void terminate() {
			mTerminated = true;
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Load animation bitmap first time
			if (mAnimationBitmaps.size() == 0)
				loadAnimation();

			while (!mTerminated) {

				try {
					// 40 ms gives about 25 frames per second; an interrupt is ignored and the loop
					// goes on.
					Thread.sleep(40);
				} catch (Exception e) {
				}

				mLogoFrameIndex++;
				// Wraps from 29 back to 0.
				if (mLogoFrameIndex > ANIM_MAX)
					mLogoFrameIndex = ANIM_MIN;

				// onProgressUpdate runs on the UI thread, where invalidate may be called.
				publishProgress();
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Void... progress) {
			// Skips redraws while the view or one of its ancestors is not visible.
			if (isShown())
				invalidate();
		}
	}

	private Bitmap loadAnimFrame(int index) {

		// check bounds otherwise fall back to zero index
		int i = (index < ANIM_MIN || index > ANIM_MAX) ? 0 : index;
		String mFileName;

		mFileName = ANIM_RESOURCE_FILE.replace("#", i + "");
		// The frame is looked up by name at runtime in the app's own package.
		int res_id = getResources().getIdentifier(mFileName, "drawable",
				mContext.getPackageName());

		return BitmapFactory.decodeResource(getResources(), res_id);
	}

	/**
	 * An index past the list's end, including any index while the list is empty, yields null
	 * through the caught exception instead of throwing.
	 */
	private synchronized Bitmap getAnimFrame(int index) {
		Bitmap bitmap = null;
		try {
			bitmap = mAnimationBitmaps.get(index);
		} catch (Exception e) {
		}
		return bitmap;
	}

	/**
	 * Only one task runs at a time; calling this again while a task exists does nothing.
	 */
	public void startAnimation() {
		if (mRotationTask == null) {
			mRotationTask = new RotationTask();
			mRotationTask.execute();
		}
	}

	/**
	 * terminate only sets a flag, so the task stops after its current sleep; clearing the
	 * reference lets the next start create a new task.
	 */
	public void stopAnimation() {
		if (mRotationTask != null) {
			mRotationTask.terminate();
			mRotationTask = null;
		}
	}

	private synchronized void loadAnimation() {
		for (int i = ANIM_MIN; i <= ANIM_MAX; i++) {
			try {
				mAnimationBitmaps.add(loadAnimFrame(i));
			} catch (Exception e) {
				// If a frame fails, at most frame 0 is kept; every later index then draws the text
				// alone.
				while (mAnimationBitmaps.size() > 1)
					mAnimationBitmaps.remove(1);
				break;
			}
		}
	}

}
