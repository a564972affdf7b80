/*
 * Keeps an in-memory window of eight daily horoscopes, from yesterday through six days after
 * today, and refreshes it in the background. checkAndUpdate_MemoryCache checks the slots in date
 * order and, at the first stale one, starts a DataSupervisorThread or interrupts the one already
 * running. That thread fills each stale slot through DataLoader, turns failures into error
 * entries, sends a content-updated local broadcast through mContentUpdatedHandler when the shown
 * content changes, and sleeps and retries while any slot is still invalid. Both threads read and
 * write mHoroscopes and mDataSupervisorThread.
 */
package ch.garmevio.horoscope.core.data_loaders;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.horoscope.core.BaseDetails;
import ch.garmevio.horoscope.core.BaseHome;
import ch.garmevio.horoscope.core.R;
import ch.garmevio.horoscope.core.Settings;
import ch.garmevio.horoscope.core.app.BaseHoroscopeApp;
import ch.garmevio.horoscope.core.data_structs.DayHoroscope;
import ch.garmevio.horoscope.core.data_structs.Language;
import ch.garmevio.horoscope.core.exceptions.CannotDecodeServerDataException;
import ch.garmevio.horoscope.core.exceptions.MissingDataOnServerException;
import ch.garmevio.horoscope.core.exceptions.NoConnectionException;
import ch.garmevio.horoscope.core.exceptions.ServerSideErrorException;
import ch.garmevio.horoscope.core.tools.Dates;

import java.util.GregorianCalendar;

public class DataManager {

	/**
	 * AlarmManager.INTERVAL_HOUR is 3,600,000 ms, so this retry pause is one hour.
	 */
	private static final long TRY_UPDATES_FREQUENCY_OTHER = AlarmManager.INTERVAL_HOUR;
	/**
	 * 5 × 3,600,000 / 3600 gives 5,000 ms, a five-second pause while the home screen is active.
	 */
	private static final long TRY_UPDATES_FREQUENCY_HOME = 5 * AlarmManager.INTERVAL_HOUR / 3600;
	/**
	 * 3,600,000 / 36,000 gives 100 ms, the pause while the details screen is active.
	 */
	private static final long TRY_UPDATES_FREQUENCY_DETAILS = AlarmManager.INTERVAL_HOUR / 36000;
	
	private static DataManager mInstance;
	
	/**
	 * Slot 0 holds yesterday, slot 1 today and slot 7 the sixth day after today.
	 */
	private DayHoroscope mHoroscopes[] = new DayHoroscope[8];
	private Context mContext;
	private DataSupervisorThread mDataSupervisorThread;
	/**
	 * The worker thread only sends an empty message; this code records the update time and
	 * broadcasts locally on the Looper of the thread that created the DataManager. mContext must
	 * be a GarmevioApp instance for the cast to succeed.
	 */
	private Handler mContentUpdatedHandler = new Handler() {
		public void handleMessage(Message msg) {
			((GarmevioApp) mContext).setLastUpdateTime(System.currentTimeMillis());
			Intent i = new Intent(BaseHoroscopeApp.ACTION_HOROSCOPE_CONTENT_UPDATED);
			LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
		}
	};
	
	private class DataSupervisorThread extends Thread {

		/**
		 * Both flags are reset at the start of each round.
		 */
		boolean mSomethingChanged;
		boolean mContainsInvalids;
		
		public void run() {

			DataLoader loader = DataLoader.getInstance(mContext);
			
			// Keep on retrying as needed until we leave all days valid (or incompatible)
			do {				

				// The language is read again every round, so a language change made during a sleep
				// applies on the next pass.
				String lang = getCurrentLanguage();

				mSomethingChanged = false;
				mContainsInvalids = false;

				GregorianCalendar calendar = Dates.getYesterday();

				for (int i=0; i<mHoroscopes.length; i++) {

					// Valid slots are kept; only stale ones are fetched again.
					if (!isValidAndActual(mHoroscopes[i], calendar, lang)) {

						DayHoroscope prev_value = mHoroscopes[i];

						try {
							// A text that does not decode leaves the slot null.
							mHoroscopes[i] = loader.getDayHoroscope(lang, calendar);						
						}
						catch (NoConnectionException e) {
							String desc = mContext.getString(R.string.net_required);
							mHoroscopes[i] = DayHoroscope.createErrorInstance(desc, calendar);
						} catch (ServerSideErrorException server_side) {

							// MissingDataOnServerException and CannotDecodeServerDataException are
							// caught here as ServerSideErrorException and both get the
							// data-not-ready message.
							if (server_side instanceof MissingDataOnServerException) {
								String desc = mContext.getString(R.string.data_not_ready);
								mHoroscopes[i] = DayHoroscope.createErrorInstance(desc, calendar);
							}
							else if (server_side instanceof CannotDecodeServerDataException) {
								String desc = mContext.getString(R.string.data_not_ready);
								mHoroscopes[i] = DayHoroscope.createErrorInstance(desc, calendar);
							}
							else {
								mHoroscopes[i] = DayHoroscope.createErrorInstance(
										"Unknown error on server, please retry later", calendar);
							}
						}							

						// Test if something in the content changed
						boolean became_valid = isValidAndActual(mHoroscopes[i], calendar, lang);
						
						// Once a change has been found, later slots in the round skip this
						// comparison. A change means the slot became valid, exactly one of the old
						// and new values is null, or both are errors with different messages. A
						// null old message makes equals throw, and that also counts as a change.
						if (mSomethingChanged == false) {

							// Gone to valid data is a big change						
							if (became_valid) {
								mSomethingChanged = true;
							} else if ((prev_value == null) ^ (mHoroscopes[i] == null)) {
								mSomethingChanged = true;
							} else if (prev_value != null && mHoroscopes[i] != null) {

								if (prev_value.isError() && mHoroscopes[i].isError()) {

									String err1 = prev_value.getErrorMessage();
									String err2 = mHoroscopes[i].getErrorMessage();									
									try {
										mSomethingChanged = !err1.equals(err2);
									}
									catch (java.lang.NullPointerException exc){
										mSomethingChanged = true;
									}
								}
							}
						}

						// Invalid data results in a retry
						if (!became_valid)
							mContainsInvalids = true;
					}

					// The calendar moves forward one day for each slot, keeping each date matched
					// to its slot.
					calendar.add(GregorianCalendar.DAY_OF_MONTH, 1);
				}

				if (mSomethingChanged)
					mContentUpdatedHandler.sendEmptyMessage(0);

				// The pause depends on the active screen: 100 ms for details, 5 s for home,
				// otherwise one hour. An interrupt from checkAndUpdate_MemoryCache cuts the pause
				// short and starts the next round at once.
				if (mContainsInvalids)
					try {
						if (BaseDetails.isActive())
							sleep(TRY_UPDATES_FREQUENCY_DETAILS);
						else if (BaseHome.isActive())
							sleep(TRY_UPDATES_FREQUENCY_HOME);
						else
							sleep(TRY_UPDATES_FREQUENCY_OTHER);
					}
					catch (InterruptedException e) {
						
						// In case we interrupted the sleep we will then
						// go for another round.
					}				

			} while (mContainsInvalids);

			// This point is reached only when every slot is valid. Clearing the field lets the
			// next check start a fresh thread.
			loader.clearOldInCache();
			mDataSupervisorThread = null;
		}
	}

	private DataManager() {

		// The application context is kept, so the manager does not hold on to any activity.
		mContext = GarmevioApp.getAppContext();
	}

	public static DataManager getInstance() {

		if (mInstance == null) {
			synchronized (DataManager.class) {
				if (mInstance == null)
					mInstance = new DataManager();
			}
		}
		return mInstance;
	}
	
	/**
	 * Returns the first slot whose date matches, or null. Language and error state are not
	 * checked, so error entries are returned too.
	 */
	public DayHoroscope getHoroscope_from_MemCache(GregorianCalendar date) {

		DayHoroscope ret = null;

		for (int i=0; i<mHoroscopes.length; i++)
			if (mHoroscopes[i] != null && Dates.equalDates(mHoroscopes[i].mDate, date)) {
				ret = mHoroscopes[i];
				break;
			}

		return ret;
	}

	/**
	 * A slot is valid only when it is non-null, dated as expected, not an error, and tagged with
	 * the expected non-null language.
	 */
	public static boolean isValidAndActual(DayHoroscope horoscope,
			GregorianCalendar expected, String expectedLang) {

		return horoscope != null && 
		Dates.equalDates(horoscope.mDate, expected) &&
		!horoscope.isError() &&
		horoscope.mLang != null &&
		horoscope.mLang.equals(expectedLang);
	}	

	private String getCurrentLanguage() {

		// Runs the content language from Settings through Language.validateCode before it is
		// compared with the slots.
		return Language.validateCode(mContext, Settings.getContentLanguage(mContext));
	}

	public void checkAndUpdate_MemoryCache() {

		String lang = getCurrentLanguage();

		// Do we have to reload (in any case we should send a new request to supervisor) ?
		boolean load_required = false;
		
		// Initialize to yesterday
		GregorianCalendar calendar = Dates.getYesterday();			

		int i = 0;
		// The scan stops at the first stale slot, so later slots are left for the worker thread.
		while (i < mHoroscopes.length) {			
			
			// If not valid we have to reload, (we must check validity in order)
			if (!isValidAndActual(mHoroscopes[i], calendar, lang)) {				

				// A stale non-error entry, with the wrong date or language, is cleared and an
				// update is announced. Nulls and error entries are left for the worker to replace.
				if (mHoroscopes[i] != null && !mHoroscopes[i].isError()) {

					// In case the data is invalid we will need to notify about an update
					mHoroscopes[i] = null;
					mContentUpdatedHandler.sendEmptyMessage(0);
				}

				load_required = true;
				break;
			}

			calendar.add(GregorianCalendar.DAY_OF_MONTH, 1);
			i++;
		}

		// The supervisor thread is only started or woken up from the main thread
		if (Looper.getMainLooper().getThread() == Thread.currentThread() && load_required) {

			// Interrupting a running worker ends its sleep, or makes its next sleep throw at once,
			// so a new round starts without waiting.
			if (mDataSupervisorThread == null)
			{
				mDataSupervisorThread = new DataSupervisorThread();
				mDataSupervisorThread.start();
			}
			else {
				mDataSupervisorThread.interrupt();
			}
		}
	}
}
