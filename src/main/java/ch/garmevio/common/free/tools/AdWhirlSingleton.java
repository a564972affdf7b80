/*
 * Lazily creates one AdWhirlLayout shared by the whole process, with a fixed height of 52 dp.
 * Double-checked locking builds the layout with the context of the first caller; later calls
 * return the same instance and ignore their context.
 */
package ch.garmevio.common.free.tools;

import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;

import com.adwhirl.AdWhirlLayout;

public class AdWhirlSingleton {
	private static AdWhirlLayout mInstance;

	public static AdWhirlLayout getInstance(Context context) {
		// The outer check skips the lock once the layout exists, and the inner one stops two
		// threads from both creating it.
		if (mInstance == null) {
			synchronized (AdWhirlSingleton.class) {
				if (mInstance == null) {

					// Initialize an instance of adWhirlLayout the first time
					mInstance = new AdWhirlLayout(context, null);

					// Set the size of the adwhirl_layout instance
					int adSize = 52;
					// Adding 0.5 before the cast rounds to the nearest pixel: at density 2.625, 52
					// dp is 136.5, which becomes 137.
					int adSizeInPixels = (int)(dpToPx(adSize, context) + 0.5f);
					ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT, adSizeInPixels);
					mInstance.setLayoutParams(lp);
				}
			}
		}

		return mInstance;
	}

	/**
	 * Scales by the display density without rounding, so 10 dp at density 1.5 gives 15.0.
	 */
	public static float dpToPx(float dp, Context context) {
		Resources r = context.getResources();
		return r.getDisplayMetrics().density * dp;
	}

}
