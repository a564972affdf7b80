/*
 * Gives its owner a hook that runs after each layout pass of the grid.
 */
package ch.garmevio.horoscope.core.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that tells a listener each time it lays out its children.
 */
public class MyGridView extends GridView {

	public interface OnLayoutChildrenListener {
		void onLayoutChildren();
	}

	private OnLayoutChildrenListener mOnLayoutChildrenListener;

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnLayoutChildrenListener(OnLayoutChildrenListener listener) {
		mOnLayoutChildrenListener = listener;
	}

	@Override
	protected void layoutChildren() {
		// The listener runs after the super call so the children it reaches are already placed;
		// with no listener set the grid acts as a plain GridView.
		super.layoutChildren();
		if (mOnLayoutChildrenListener != null)
			mOnLayoutChildrenListener.onLayoutChildren();
	}
}
