package ch.garmevio.common.reviewpopup;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import ch.garmevio.common.R;

/**
 * The button the home screen shows when a review is due; it opens the review popup.
 */
public class ReviewPopupButton extends Button implements View.OnClickListener {

	public ReviewPopupButton(Context context) {
		super(context);
		setText(R.string.review_popup_button);
		setOnClickListener(this);
	}

	public void setBackgroundBitmapResource(int resId) {
		setBackgroundResource(resId);
	}

	@Override
	public void onClick(View v) {
		getContext().startActivity(new Intent(getContext(), ReviewPopupActivity.class));
	}
}
