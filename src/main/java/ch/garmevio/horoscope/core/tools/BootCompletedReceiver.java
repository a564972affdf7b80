package ch.garmevio.horoscope.core.tools;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import alarms.AlarmScheduler;

import analytics.Analytics;

public class BootCompletedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context c, Intent intent) {
		// Alarms are cleared on reboot, so they are rescheduled here.
		AlarmScheduler.INSTANCE.reschedule(c);
		Analytics.logEvent(c, "BootCompletedReceiver_onReceive", null);
	}
}
