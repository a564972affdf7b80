/*
 * Defines the SQLite schema for a cache of texts keyed by language and date. The framework calls
 * onCreate to build the one table the first time the database is opened.
 */
package ch.garmevio.horoscope.core.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class CacheDBHelper extends SQLiteOpenHelper
{
	public static final String C_LANG = "lang";
	public static final String C_DATE = "date";
	public static final String C_TEXT = "text";
	
	
	private static final String DB_NAME = "Horosopes";
	private static final int DB_VERSION = 1;
	
	public static final String TABLE_TEXTS = "Texts";

	public CacheDBHelper(Context context)
	{
		super(context, DB_NAME, null, DB_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db)
	{
		db.execSQL(CREATE_TABLE_TEXTS);
	}
	
	/**
	 * Left empty, so raising DB_VERSION would leave the existing table and its rows as they are.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{}

	/**
	 * The composite primary key allows one row per language and date. CacheDBMan relies on this
	 * key when it replaces rows on conflict.
	 */
	private static final String CREATE_TABLE_TEXTS = "CREATE TABLE " + TABLE_TEXTS + " ("
			+ String.format(" %s %s, ",			C_LANG, "STRING")
			+ String.format(" %s %s, ",			C_DATE, "STRING")
			+ String.format(" %s %s, ",			C_TEXT, "STRING")
			+ String.format(" PRIMARY KEY (%s, %s)",	C_LANG, C_DATE)
			+ " );";
}
