/*
 * Caches one text per language and day in a single process-wide database. The enum constant opens
 * a writable connection on first use, and the three public operations share that connection.
 * saveDay, getDay and clearBeforeDate all build the date key with Tools.formatDateYYYY_MM_DD and a
 * "-" separator, so their keys match.
 */
package ch.garmevio.horoscope.core.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import ch.garmevio.common.app.GarmevioApp;
import ch.garmevio.common.tools.Tools;

import java.util.GregorianCalendar;

public enum CacheDBMan
{
	INSTANCE;


	private CacheDBHelper dbOpenHelper;
	private SQLiteDatabase db;

	/**
	 * Runs once, when INSTANCE is first used. getWritableDatabase can create the file and trigger
	 * CacheDBHelper.onCreate. The connection is never closed here.
	 */
	CacheDBMan()
	{
		dbOpenHelper = new CacheDBHelper(GarmevioApp.getAppContext());
		db = dbOpenHelper.getWritableDatabase();
	}

	public void saveDay(String language, int day, int month, int year, String data)
	{
		ContentValues cv = new ContentValues();
		cv.put(CacheDBHelper.C_LANG, language);
		cv.put(CacheDBHelper.C_DATE, Tools.formatDateYYYY_MM_DD(year, month, day, "-"));
		cv.put(CacheDBHelper.C_TEXT, data);

		// Because the table's key is language plus date, saving the same language and day a second
		// time overwrites the earlier text instead of adding a row.
		db.insertWithOnConflict(CacheDBHelper.TABLE_TEXTS, null, cv, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public String getDay(String language, int day, int month, int year)
	{
		String date = Tools.formatDateYYYY_MM_DD(year, month, day, "-");
		String where = CacheDBHelper.C_LANG + "=? AND " + CacheDBHelper.C_DATE + "=?";
		Cursor cursor = db.query(CacheDBHelper.TABLE_TEXTS, new String[] { CacheDBHelper.C_TEXT }, where, new String[] { language, date }, null, null, null);
		String text = null;
		// Returns null when no row matches the language and date.
		if( cursor.moveToFirst() )
			text = cursor.getString(cursor.getColumnIndexOrThrow(CacheDBHelper.C_TEXT));
		cursor.close();
		return text;
	}
	
	public void clearBeforeDate(GregorianCalendar date)
	{
		String date_str = Tools.formatDateYYYY_MM_DD(date, "-");
		// Both sides go through SQLite's date(), and the comparison is strictly less than, so rows
		// for the given day itself are kept. Rows whose stored value date() cannot parse give NULL
		// and are not deleted.
		String where = "date(" + CacheDBHelper.C_DATE + ")<date('" + date_str + "')";
		db.delete(CacheDBHelper.TABLE_TEXTS, where, null);
	}
	

	/**
	 * Builds a text listing that starts with the row count, followed by one "lang: date" line per
	 * row. The cached texts themselves are left out.
	 */
	public String debug_showRecords()
	{
		String [] columns = new String[] { CacheDBHelper.C_LANG, CacheDBHelper.C_DATE };
		Cursor cursor = db.query(CacheDBHelper.TABLE_TEXTS, columns, null, null, null, null, null);
		
		StringBuilder sb  = new StringBuilder();
		sb.append(cursor.getCount() + ":\n");
		
		// An empty table skips the loop, so the result is just "0:" and a newline.
		if( cursor.moveToFirst() )
			while( true )
			{
					sb.append(cursor.getString(cursor.getColumnIndexOrThrow(CacheDBHelper.C_LANG)));
					sb.append(": ");
					sb.append(cursor.getString(cursor.getColumnIndexOrThrow(CacheDBHelper.C_DATE)));
					sb.append("\n");
				if( !cursor.moveToNext() )
					break;
			}
		cursor.close();
		
		return sb.toString();
	}
}
