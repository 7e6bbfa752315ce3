/*
 * Creates and opens the local SQLite database file that holds the point table, building the CREATE
 * TABLE statement from the names in PointPersistenceContract. SQLiteOpenHelper calls onCreate only
 * when the database file does not exist yet, so the table is created once and later opens reuse it
 * with its rows.
 */
package com.cyveren.grandvpn.bean.source.local;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class MyDbHelper extends SQLiteOpenHelper {
	private static final String COMMA_SEP = ",";
	private static final String TEXT_TYPE = " TEXT";
	/**
	 * SQLite has no boolean column type, so the two flag columns are INTEGER and hold 0 or 1,
	 * matching what PointLocalSource writes and compares against.
	 */
	private static final String BOOLEAN_TYPE = " INTEGER";

	private static final String SQL_CREATE_POINT_ENTRIES = "CREATE TABLE "
			+ PointPersistenceContract.PointEntry.TABLE_NAME + " ("
			+ PointPersistenceContract.PointEntry._ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT" + COMMA_SEP
			+ PointPersistenceContract.PointEntry.COLUMN_NAME_NAME + TEXT_TYPE
			+ COMMA_SEP
			+ PointPersistenceContract.PointEntry.COLUMN_NAME_IDENTIFIER
			+ TEXT_TYPE + COMMA_SEP
			+ PointPersistenceContract.PointEntry.COLUMN_NAME_METHOD
			+ TEXT_TYPE + COMMA_SEP
			+ PointPersistenceContract.PointEntry.COLUMN_NAME_PORT + TEXT_TYPE
			+ COMMA_SEP + PointPersistenceContract.PointEntry.COLUMN_NAME_IP
			+ TEXT_TYPE + COMMA_SEP
			+ PointPersistenceContract.PointEntry.COLUMN_NAME_IS_DEFAULT
			+ BOOLEAN_TYPE + COMMA_SEP
			+ PointPersistenceContract.PointEntry.COLUMN_NAME_IS_SYSTEM
			+ BOOLEAN_TYPE + COMMA_SEP
			+ PointPersistenceContract.PointEntry.COLUMN_NAME_PASSWORD
			+ TEXT_TYPE + " )";
	public static final int DATABASE_VERSION = 1;
	public static final String DATABASE_NAME = "brickforward.db";

	public MyDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(SQL_CREATE_POINT_ENTRIES);
	}

	/**
	 * Raising DATABASE_VERSION leads here, and this body leaves the existing table and its rows
	 * untouched.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Overriding with an empty body replaces SQLiteOpenHelper's default downgrade behaviour, which
	 * throws.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
