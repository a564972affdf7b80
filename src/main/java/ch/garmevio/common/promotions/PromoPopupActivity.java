/*
 * Shows one promotion campaign as a popup that closes on an outside touch. onCreate looks up the
 * campaign named by the "promotionID" extra through PromotionManager, which also makes it the
 * manager's active campaign, then fills the title, message and image from it. Each button handler
 * passes that same campaign back to the manager to record the choice, then closes the popup. If
 * the lookup finds nothing or throws, the views keep their layout content and the handlers receive
 * null.
 */
package ch.garmevio.common.promotions;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ch.garmevio.common.R;

public class PromoPopupActivity extends Activity {
    private ImageView imageView;
	private TextView messageView;
	private TextView titleView;

    private PromoCampaign promotion;

	private void bindViews() {
		titleView = findViewById(R.id.promo_title);
		messageView = findViewById(R.id.promo_message);
        imageView = findViewById(R.id.promo_image);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.promo_popup);

		bindViews();
		setFinishOnTouchOutside(true);

		try {
			String promotionID = getIntent().getStringExtra("promotionID");
            promotion = PromotionManager.INSTANCE.findCampaign(promotionID);
		} catch (Exception e) {
            promotion = null;
		}

        if (promotion != null) {
            titleView.setText(promotion.getTitle(this));
			// Message and image come from the manager; its active campaign is the one looked up
			// above.
			messageView.setText(PromotionManager.INSTANCE.getMessage(this));
            imageView.setImageResource(PromotionManager.INSTANCE.getImageResource(this));
        }
    }

	public void onNeverAskMeAgainClick(View v) {
		PromotionManager.INSTANCE.setNeverAgain(this, promotion);
		finish();
	}

	public void onRemindMeLaterClick(View v) {
		PromotionManager.INSTANCE.setRemindMeLater(this, promotion);
		finish();
	}

	/**
	 * With a null campaign tryNow does nothing, but the popup still closes.
	 */
	public void onTryNowClick(View v) {
		PromotionManager.INSTANCE.tryNow(this, promotion);
		finish();
	}
}
