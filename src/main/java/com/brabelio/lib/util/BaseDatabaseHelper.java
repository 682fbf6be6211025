/*
 * Routes the open helper's create and upgrade callbacks to two abstract hooks that a subclass
 * implements. It also gives that subclass schema checks it can run before changing anything; each
 * check is a query that counts as true when it returns any row.
 */
package com.brabelio.lib.util;

import android.content.Context;
import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteOpenHelper;

public abstract class BaseDatabaseHelper extends SQLiteOpenHelper {
	public BaseDatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	public abstract void createTables(SQLiteDatabase db);

	public abstract void upgradeTables(SQLiteDatabase db, int oldVersion, int newVersion);

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		upgradeTables(db, oldVersion, newVersion);
	}

	protected boolean tableExists(SQLiteDatabase db, String table) {
		return hasRow(db, "SELECT 1 FROM sqlite_master WHERE type = 'table' AND name = ?", table);
	}

	protected boolean columnExists(SQLiteDatabase db, String table, String column) {
		return hasRow(db, "SELECT 1 FROM pragma_table_info(?) WHERE name = ?", table, column);
	}

	private boolean hasRow(SQLiteDatabase db, String sql, String... args) {
		Cursor cursor = db.rawQuery(sql, args);
		try {
			return cursor.moveToFirst();
		} finally {
			cursor.close();
		}
	}
}
