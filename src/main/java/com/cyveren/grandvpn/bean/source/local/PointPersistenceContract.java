/*
 * Holds the table and column names shared by MyDbHelper's CREATE TABLE and by the queries in
 * PointLocalSource; the _ID key name comes from BaseColumns.
 */
package com.cyveren.grandvpn.bean.source.local;

import android.provider.BaseColumns;

/**
 * Abstract, with a private constructor, so it is never instantiated and is used only through its
 * constants.
 */
public abstract class PointPersistenceContract {
	private PointPersistenceContract() {

	}

	public static abstract class PointEntry implements BaseColumns {
		public static final String TABLE_NAME = "point";

		public static final String COLUMN_NAME_NAME = "name";
		public static final String COLUMN_NAME_IDENTIFIER = "identifier";
		public static final String COLUMN_NAME_PORT = "port";
		public static final String COLUMN_NAME_IP = "ip";
		public static final String COLUMN_NAME_IS_DEFAULT = "isDefault";
		public static final String COLUMN_NAME_IS_SYSTEM = "isSystem";
		public static final String COLUMN_NAME_METHOD = "method";
		public static final String COLUMN_NAME_PASSWORD = "password";
	}

}
