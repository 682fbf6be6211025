/*
 * Opening the file through ExamDatabaseHelper runs its create or upgrade step first, so the
 * printed list shows the schema after that step, with one line per table in name order.
 */
package com.brabelio.exam.utils;

import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Opens the database file -Dexam.db at version -Dexam.version, as the app does, and prints its tables:
 * mvn -q test -Dtest=ExamDatabaseExample -Dexam.db=/tmp/exam.db -Dexam.version=412 -Drobolectric.logging=stdout
 */
@RunWith(RobolectricTestRunner.class)
public class ExamDatabaseExample {
	@Test
	public void run() {
		SQLiteDatabase db = new ExamDatabaseHelper(RuntimeEnvironment.getApplication(),
				System.getProperty("exam.db"), null, Integer.getInteger("exam.version"))
				.getWritableDatabase("password");
		Cursor tables = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table' ORDER BY name", null);
		while (tables.moveToNext()) {
			// Each line is the table name, a colon, then its columns in declaration order, e.g.
			// "t: a b".
			StringBuilder line = new StringBuilder(tables.getString(0)).append(':');
			Cursor columns = db.rawQuery("SELECT name FROM pragma_table_info(?)", new String[]{tables.getString(0)});
			while (columns.moveToNext()) {
				line.append(' ').append(columns.getString(0));
			}
			// Each column cursor is closed before the next table is read, so only the outer tables
			// cursor stays open across the loop.
			columns.close();
			System.out.println(line);
		}
		tables.close();
		db.close();
	}
}
