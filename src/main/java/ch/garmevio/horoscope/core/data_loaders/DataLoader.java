/*
 * Gets one day's horoscope for a language, looking first in the SQLite cache through CacheDBMan
 * and otherwise downloading the raw text from the horoscope server. The raw text is decoded with
 * DayHoroscope.decodeServerString. Only a downloaded text that decodes is stored, and each store
 * also drops cached days before yesterday. Server failures surface as NoConnectionException or as
 * ServerSideErrorException and its subtypes.
 */
package ch.garmevio.horoscope.core.data_loaders;

import android.content.Context;

import ch.garmevio.common.tools.Tools;
import ch.garmevio.horoscope.core.data_structs.DayHoroscope;
import ch.garmevio.horoscope.core.exceptions.MissingDataOnServerException;
import ch.garmevio.horoscope.core.exceptions.NoConnectionException;
import ch.garmevio.horoscope.core.exceptions.ServerSideErrorException;
import ch.garmevio.horoscope.core.tools.Dates;

import java.util.GregorianCalendar;
import java.util.Locale;

public class DataLoader {

	private static final String SERVER = "http://www.horoscope-server.example";
	private static final String SERVER_PATH = "/getdailynew";

	private static DataLoader mInstance;	
	
	/**
	 * Creates the single loader lazily. The second null check inside the lock makes two racing
	 * callers build only one loader.
	 */
	public static DataLoader getInstance(Context context) {

		if (mInstance == null) {
			synchronized (DataLoader.class) {
				if (mInstance == null)
					mInstance = new DataLoader();
			}
		}
		return mInstance;
	}
	
	public DayHoroscope getDayHoroscope(String lang, GregorianCalendar date)
			throws ServerSideErrorException, NoConnectionException {

		int day = date.get(GregorianCalendar.DAY_OF_MONTH);
		// Calendar months count from 0, so 1 is added: MONTH value 2 becomes month 3.
		int month = date.get(GregorianCalendar.MONTH) + 1;
		int year = date.get(GregorianCalendar.YEAR);

		String data;

		String foundInCache = CacheDBMan.INSTANCE.getDay(lang, day, month, year);
		if (foundInCache != null)
			data = foundInCache;
		else
			data = getDataStringFromServer(lang, day, month, year);

		DayHoroscope horoscope = null;

		if (data != null) {

			// Decoding can return null; in that case nothing is cached and null is returned to the
			// caller.
			horoscope = DayHoroscope.decodeServerString(data, date, lang);

			if (horoscope != null)

				if (foundInCache == null)
					saveToCache(lang, day, month, year, data);
		}

		return horoscope;
	}

	private String getDataStringFromServer(String lang, int day, int month, int year)
			throws ServerSideErrorException, NoConnectionException {

		String request = buildRequest(lang, day, month, year);
		String reply = Tools.downloadFile(request);

		// A null download result is treated as having no connection.
		if (reply == null)
			throw new NoConnectionException();

		// Errors are identified with this mark
		if (reply.indexOf("ERR§") == 0) {

			// Only a reply that begins with the mark counts as an error. The word missing anywhere
			// in it, in any letter case, selects MissingDataOnServerException; any other error
			// text gives a plain ServerSideErrorException.
			if (reply.toLowerCase(Locale.US).contains("missing"))
				throw new MissingDataOnServerException();
			else throw new ServerSideErrorException();
		}

		return reply;
	}

	private void saveToCache(String lang, int day, int month, int year, String data) {

		CacheDBMan.INSTANCE.saveDay(lang, day, month, year, data);
		// Yesterday is the cutoff, so yesterday's text stays cached along with later days.
		CacheDBMan.INSTANCE.clearBeforeDate(Dates.getYesterday());
	}

	public void clearOldInCache() {

		CacheDBMan.INSTANCE.clearBeforeDate(Dates.getYesterday());
	}

	private String buildRequest(String lang, int day, int month, int year) {
		StringBuilder sb = new StringBuilder();

		sb.append(SERVER);
		sb.append(SERVER_PATH);

		// For language en on day 5 of month 3, the query reads ?lang=en&day=5&month=3&year=…,
		// followed by the fixed values rd=NO, android=1 and chk=NO.
		sb.append("?lang=").append(lang);
		sb.append("&day=").append(day);
		sb.append("&month=").append(month);
		sb.append("&year=").append(year);
		String rd = "NO";
		sb.append("&rd=").append(rd);
		sb.append("&android=1");
		String chk_sum = "NO";
		sb.append("&chk=").append(chk_sum);

		return sb.toString();
	}
}
