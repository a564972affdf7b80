/*
 * Tests the sign widget through Robolectric's ShadowAppWidgetManager: a widget is created from its
 * layout, configured in WidgetSignConfigure and redrawn by broadcasts sent to the WidgetSign
 * receiver. The sign chosen for each widget id is written and read through WidgetSignConfigure's
 * static save and load methods. Assertions read the views the widget last drew through getViewFor.
 */
package ch.garmevio.horoscope.core.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import ch.garmevio.horoscope.free.DetailsFree;
import ch.garmevio.horoscope.free.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class WidgetTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * One shadow per test instance, which tracks the widgets that this test creates.
	 */
	private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

	/** A widget as the host adds it: its initial layout, then onUpdate. */
	private int addWidget() {
		// Returns the new widget id, which the other helpers key on.
		return widgets.createWidget(WidgetSign.class, R.layout.widget_sign);
	}

	private WidgetSignConfigure configure(int id) {
		Intent intent = new Intent(app, WidgetSignConfigure.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		// Idling afterwards runs whatever the screen posted while being set up.
		WidgetSignConfigure activity = Robolectric.buildActivity(WidgetSignConfigure.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** Delivers the intent to the WidgetSign receiver of the manifest. */
	private void send(Intent intent) {
		// setClass makes the broadcast explicit, so only the WidgetSign receiver gets it.
		app.sendBroadcast(intent.setClass(app, WidgetSign.class));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private Intent update(int id) {
		// An update names its widgets in an id array, while a delete carries a single id.
		return new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {id});
	}

	private String text(int id) {
		return ((TextView) widgets.getViewFor(id).findViewById(R.id.mTextView)).getText().toString();
	}

	@Test
	public void configureShowsSignsAndTapStoresDrawsAndConfirms() {
		int id = addWidget();
		WidgetSignConfigure activity = configure(id);
		GridView grid = activity.findViewById(R.id.mGrid);
		// All twelve sign cells are laid out, in three columns.
		assertEquals(12, grid.getChildCount());
		assertEquals(3, grid.getNumColumns());

		// Tapping position 4 stores sign 4 for this widget and draws "Leo" with widget_sign4. It
		// then returns RESULT_OK with the widget id and finishes.
		grid.performItemClick(grid.getChildAt(4), 4, 4);

		assertEquals(4, WidgetSignConfigure.loadWidgetSign(app, id));
		assertEquals("Leo", text(id));
		ImageButton image = widgets.getViewFor(id).findViewById(R.id.mImageButton);
		assertEquals(R.drawable.widget_sign4, shadowOf(image.getDrawable()).getCreatedFromResId());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void leavingConfigureWithoutChoiceCancels() {
		WidgetSignConfigure activity = configure(addWidget());
		// Leaving before choosing a sign cancels, so the host would drop the widget.
		activity.onBackPressed();

		assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void updateRedrawsStoredSignAndDeleteForgetsIt() {
		int id = addWidget();
		// Sign 7 is stored directly, and the update broadcast then draws "Scorpio".
		WidgetSignConfigure.saveWidgetSign(app, id, 7);
		send(update(id));
		assertEquals("Scorpio", text(id));

		send(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
		// After the delete broadcast, loading the sign for that id gives -1.
		assertEquals(-1, WidgetSignConfigure.loadWidgetSign(app, id));
	}

	@Test
	public void tapOnWidgetOpensDetailsOfItsSign() {
		int id = addWidget();
		WidgetSignConfigure.saveWidgetSign(app, id, 2);
		send(update(id));

		// Clicking the drawn button fires its pending intent. The activity it starts is recorded
		// on the application's shadow.
		widgets.getViewFor(id).findViewById(R.id.mImageButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(DetailsFree.class.getName(), started.getComponent().getClassName());
		assertEquals(2, started.getIntExtra("SignIndex", -1));
		// The intent marks that it came from the widget, which makes Details show its home button.
		assertTrue(started.getBooleanExtra("FromWidget", false));
	}

	@Test
	public void unconfiguredWidgetStaysBlank() {
		int id = addWidget();
		send(update(id));

		// With no sign stored, an update leaves the text empty and the button without an image.
		assertEquals("", text(id));
		assertNull(((ImageButton) widgets.getViewFor(id).findViewById(R.id.mImageButton)).getDrawable());
	}
}
