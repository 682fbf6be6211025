/*
 * Stand-in for SQLCipher's SQLiteDatabase: it does not encrypt. It hands each call on to
 * android.database.sqlite.SQLiteDatabase, since SQLCipher's native core cannot load on a desktop JVM.
 */
package net.sqlcipher.database;

import android.database.Cursor;

public class SQLiteDatabase {
	/**
	 * Empty here, while SQLCipher's CursorFactory declares newCursor.
	 */
	public interface CursorFactory {
	}

	private final android.database.sqlite.SQLiteDatabase db;

	SQLiteDatabase(android.database.sqlite.SQLiteDatabase db) {
		this.db = db;
	}

	public void execSQL(String sql) {
		db.execSQL(sql);
	}

	public Cursor rawQuery(String sql, String[] selectionArgs) {
		return db.rawQuery(sql, selectionArgs);
	}

	public void close() {
		db.close();
	}
}
