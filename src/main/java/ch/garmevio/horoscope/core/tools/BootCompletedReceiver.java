/*
 * On every broadcast it receives, reloads the alarms through AlarmLoader and then logs an
 * analytics event; the intent's action is not checked.
 */
package ch.garmevio.horoscope.core.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ch.garmevio.common.managers.AnalyticsManager;

public class BootCompletedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context c, Intent intent) {
		AlarmLoader.load(c);
		AnalyticsManager.sendEvent("BootCompletedReceiver_onReceive", null);
	}
}
