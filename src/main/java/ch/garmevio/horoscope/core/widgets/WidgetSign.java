/*
 * Home-screen widget provider that shows the image and name of one of twelve signs, stored per
 * widget through WidgetSignConfigure. onUpdate reads each widget's stored sign and passes it to
 * updateWidget, which builds the views and a broadcast PendingIntent aimed back at this provider.
 * onReceive recognises that broadcast by its action prefix and opens the app's details activity
 * for the sign. onDeleted removes the stored sign of each removed widget, so its preference entry
 * does not remain.
 */
package ch.garmevio.horoscope.core.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import ch.garmevio.horoscope.free.R;

import ch.garmevio.common.app.GarmevioApp;

import ch.garmevio.horoscope.core.app.BaseHoroscopeApp;

public class WidgetSign extends AppWidgetProvider {

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		// For each of the deleted widgets ...
		for (int i=0; i<appWidgetIds.length; i++) {
			// Delete the deleted widget from the set of configured widgets 
			WidgetSignConfigure.deleteWidgetSign(context, appWidgetIds[i]);
		}
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		// Matches by prefix because updateWidget appends the sign number to the action.
		if (intent.getAction().contains("Action_Horoscope_Widget_Sign_Receiver")) {
			// Get sign index
			int i_SignIndex = intent.getIntExtra("Sign", -1);
			
			// Start activity
			Intent widgetPressedIntent = new Intent(context, ((BaseHoroscopeApp) GarmevioApp.getAppContext()).getDetailsClass());
			// The index is -1 when the broadcast carries no "Sign" extra.
			widgetPressedIntent.putExtra("SignIndex", i_SignIndex);
			widgetPressedIntent.putExtra("FromWidget", true);
			// A new-task flag is needed to start an activity from a receiver's context, which is
			// not an activity.
			widgetPressedIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(widgetPressedIntent);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		for (int i=0; i<appWidgetIds.length; i++) {
			
			// Get sign of selected widget
			int sign = WidgetSignConfigure.loadWidgetSign(context, appWidgetIds[i]);
			
			updateWidget(context, appWidgetManager, appWidgetIds[i], sign);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	public static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidget, int sign) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_sign);

		// Setup of intent receiving broadcasts
		Intent intent = new Intent(context, WidgetSign.class);
		// The per-sign suffix keeps intents for different signs distinct; intent matching ignores
		// extras, so with the same request code 0 every widget would otherwise share one
		// PendingIntent and open the same sign.
		intent.setAction("Action_Horoscope_Widget_Sign_Receiver_" + sign);
		intent.putExtra("Sign", sign);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
		
		// Attach an on-click listener to the image and the text
		views.setOnClickPendingIntent(R.id.mImageButton, pendingIntent);
		views.setOnClickPendingIntent(R.id.mTextView, pendingIntent);
		
		// Set images et al.
		if (sign < 0 || sign > 11) {
			return;
		}
		
		final int signs[] = 
		{
				R.drawable.widget_sign0,
				R.drawable.widget_sign1,
				R.drawable.widget_sign2,
				R.drawable.widget_sign3,
				R.drawable.widget_sign4,
				R.drawable.widget_sign5,
				R.drawable.widget_sign6,
				R.drawable.widget_sign7,
				R.drawable.widget_sign8,
				R.drawable.widget_sign9,
				R.drawable.widget_sign10,
				R.drawable.widget_sign11
		};
		
		views.setImageViewResource(R.id.mImageButton, signs[sign]);
		
		// The name is found by resource name, "sign0" to "sign11", in the same order as the
		// drawable table.
		views.setTextViewText(R.id.mTextView, context.getString(context.getResources().getIdentifier("sign" + sign, "string", context.getPackageName())));
		
		// Update widget
		appWidgetManager.updateAppWidget(appWidget, views);
	}
}
