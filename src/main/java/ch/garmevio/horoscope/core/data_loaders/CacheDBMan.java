/*
 * Reads and writes the cached daily texts through one SQLite connection held by the enum singleton
 * INSTANCE. Texts are keyed by language and by a date string that Tools formats with a dash
 * separator. saveDay overwrites an existing row with the same key, getDay returns null when no row
 * exists, and clearBeforeDate removes older days.
 */
package ch.garmevio.horoscope.core.data_loaders;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.tools.Tools;

import java.util.GregorianCalendar;

public enum CacheDBMan {
	
	INSTANCE;
	
	private CacheDBHelper dbOpenHelper;
	private SQLiteDatabase db;
	
	/**
	 * Runs on the first use of INSTANCE and opens the database for writing once; every later call
	 * shares this connection.
	 */
	private CacheDBMan() {

		dbOpenHelper = new CacheDBHelper(GarmevioApp.getAppContext());
		db = dbOpenHelper.getWritableDatabase();
	}
	
	public void saveDay(String language, int day, int month, int year, String data) {
	
		// Store the text in the DB
		ContentValues cv = new ContentValues();
		cv.put(CacheDBHelper.C_LANG, language);
		String date = Tools.formatDateYYYY_MM_DD(year, month, day, "-");
		cv.put(CacheDBHelper.C_DATE, date);
		cv.put(CacheDBHelper.C_TEXT, data);
		// CONFLICT_REPLACE on the (lang, date) key replaces an earlier text for the same language
		// and day instead of failing.
		db.insertWithOnConflict(CacheDBHelper.TABLE_TEXTS, null, cv,
				SQLiteDatabase.CONFLICT_REPLACE);
	}
	
	public String getDay(String language, int day, int month, int year) {

		// The date string must be built the same way as in saveDay, or lookups miss rows that
		// exist.
		String date = Tools.formatDateYYYY_MM_DD(year, month, day, "-");

		// generate the query condition
		String where = CacheDBHelper.C_LANG + "=? AND " +
				CacheDBHelper.C_DATE + "=?";
				
		// Execute query
		Cursor cursor = db.query(CacheDBHelper.TABLE_TEXTS,
			new String[] { CacheDBHelper.C_TEXT }, 
			where, new String[] { String.valueOf(language), String.valueOf(date) }, null, null, null);
		
		// Recover the text if any
		String text = null;
		if (cursor.moveToFirst()) {
			int col = cursor.getColumnIndexOrThrow(CacheDBHelper.C_TEXT);
			text = cursor.getString(col);
		}
		cursor.close();
		
		return text;
	}
	
	public void clearBeforeDate(GregorianCalendar c_date) {

		String date = Tools.formatDateYYYY_MM_DD(c_date, "-");
		// The comparison uses SQLite's date(), so only rows whose stored date it can parse are
		// deleted. A row dated on the cutoff day itself is kept, because the test is strictly less
		// than.
		String where = "date(" + CacheDBHelper.C_DATE + ")<date('" + date + "')";
		db.delete(CacheDBHelper.TABLE_TEXTS, where, null);
	}
	
	/**
	 * Returns the row count, then one "language: date" line per row; the texts themselves are left
	 * out.
	 */
	public String debug_showRecords() {

		// Execute query (for all languages)
		Cursor cursor = db.query(CacheDBHelper.TABLE_TEXTS,
			new String[] { CacheDBHelper.C_LANG, CacheDBHelper.C_DATE},
			null, null, null, null, null);

		StringBuilder sb = new StringBuilder();
		sb.append(cursor.getCount() + ":\n");

		if (cursor.moveToFirst()) {
			do {
				int colLang = cursor.getColumnIndexOrThrow(CacheDBHelper.C_LANG);
				sb.append(cursor.getString(colLang));
				sb.append(": ");
				int colDate = cursor.getColumnIndexOrThrow(CacheDBHelper.C_DATE);
				sb.append(cursor.getString(colDate));
				sb.append("\n");
			} while (cursor.moveToNext());
		}
		cursor.close();

		return sb.toString();
	}
}
