/*
 * Creates the cache database with a single table of texts keyed by language and date. It is at
 * version 1 and has no upgrade steps.
 */
package ch.garmevio.horoscope.core.data_loaders;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CacheDBHelper extends SQLiteOpenHelper {

	// Database
	private static final String DB_NAME = "Horosopes";
	/**
	 * onUpgrade is empty, so raising this number leaves the existing table and rows as they are.
	 */
	private static final int DB_VERSION = 1;

	// Tables
	public static final String TABLE_TEXTS = "Texts";

	// Columns
	public static final String C_LANG  = "lang";
	public static final String C_DATE  = "date";
	public static final String C_TEXT  = "text";

	// Queries
	private static final String CREATE_TABLE_TEXTS = "CREATE TABLE " + 
		"Texts" + " (" +
		String.format(" %s %s, ", C_LANG, "STRING") + 
		String.format(" %s %s, ", C_DATE, "STRING") +
		String.format(" %s %s, ", C_TEXT, "STRING") +
		String.format(" PRIMARY KEY (%s, %s)", C_LANG, C_DATE) +
		" );";

	// Constructor ////////////////////////////////////////////////////////////////////////////

	public CacheDBHelper(Context context) {
		super(context, CacheDBHelper.DB_NAME, null, DB_VERSION);
	}

	@Override public void onCreate(SQLiteDatabase db) {
		// Runs only when the database file does not exist yet. The composite primary key allows
		// one text per language and date, and the table name written into the statement must match
		// TABLE_TEXTS.
		db.execSQL(CREATE_TABLE_TEXTS);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
