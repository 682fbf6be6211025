package com.brabelio.exam.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import net.sqlcipher.database.SQLiteDatabase;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ExamDatabaseHelperTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String path;

	/**
	 * Each call builds a new helper on the current path, so a second call, as in the repair test,
	 * reopens the same file at another version.
	 */
	private SQLiteDatabase open(int version) {
		return new ExamDatabaseHelper(RuntimeEnvironment.getApplication(), path, null, version)
				.getWritableDatabase("password");
	}

	/** Writes an older database file by hand: the statements, then the stored version. */
	private void makeOldFile(int version, String... statements) throws Exception {
		// newFile makes an empty file, which SQLite treats as a new database; it is written
		// unencrypted, and the stub helper can read it because it never encrypts.
		path = folder.newFile().getPath();
		android.database.sqlite.SQLiteDatabase db =
				android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, null);
		for (String sql : statements) {
			db.execSQL(sql);
		}
		db.setVersion(version);
		db.close();
	}

	private static Set<String> column0(SQLiteDatabase db, String sql, String... args) {
		Set<String> values = new HashSet<>();
		Cursor cursor = db.rawQuery(sql, args);
		while (cursor.moveToNext()) {
			values.add(cursor.getString(0));
		}
		cursor.close();
		return values;
	}

	/**
	 * Leaves out SQLite's internal sqlite_ tables and android_metadata, which Android adds on
	 * open, so only the helper's own tables are compared.
	 */
	private static Set<String> names(SQLiteDatabase db, String type) {
		return column0(db, "SELECT name FROM sqlite_master WHERE type = ? AND name NOT LIKE 'sqlite_%' AND name != 'android_metadata'", type);
	}

	private static Set<String> columns(SQLiteDatabase db, String table) {
		return column0(db, "SELECT name FROM pragma_table_info(?)", table);
	}

	private static int version(SQLiteDatabase db) {
		return Integer.parseInt(column0(db, "PRAGMA user_version").iterator().next());
	}

	@Test
	public void newFileGetsEveryTable() {
		// The file does not exist yet, so the helper takes the create path, not the upgrade path.
		path = new File(folder.getRoot(), "new.db").getPath();
		SQLiteDatabase db = open(412);
		assertEquals(new HashSet<>(Arrays.asList("app_channel", "app_common", "app_config", "app_question",
				"app_category", "app_qtype", "app_practice", "app_soft", "app_soft_category", "app_notice",
				"app_note", "app_question_fav", "app_report")), names(db, "table"));
		assertEquals(Set.of("i_app_practice"), names(db, "index"));
	}

	@Test
	public void olderFileIsUpgraded() throws Exception {
		makeOldFile(402, "CREATE TABLE app_practice (id INTEGER)", "CREATE TABLE app_question (id INTEGER)",
				"CREATE TABLE app_category (id INTEGER)");
		SQLiteDatabase db = open(412);
		assertEquals(412, version(db));
		assertTrue(columns(db, "app_practice").containsAll(Arrays.asList("report_id", "my_answer_text", "residence_time")));
		assertTrue(columns(db, "app_question").contains("extra6"));
		assertTrue(columns(db, "app_category").contains("hidden"));
		assertTrue(names(db, "table").containsAll(Arrays.asList("app_question_fav", "app_report")));
		assertEquals(Set.of("i_app_practice"), names(db, "index"));
	}

	@Test
	public void missingReportTableAndColumnsAreRepaired() throws Exception {
		makeOldFile(412, "CREATE TABLE app_practice (id INTEGER, report_id TEXT)");
		// Stored 412 and asked 413, so the upgrade runs from 412, yet the absent app_report table
		// and the two practice columns still appear.
		SQLiteDatabase db = open(413);
		assertTrue(names(db, "table").contains("app_report"));
		assertEquals(Set.of("id", "report_id", "my_answer_text", "residence_time"), columns(db, "app_practice"));
		// now app_report is there: a column lost since is still added
		db.execSQL("ALTER TABLE app_practice DROP COLUMN residence_time");
		assertTrue(columns(open(414), "app_practice").contains("residence_time"));
	}

	@Test
	public void versionOneFileGetsTheNoticeTable() throws Exception {
		makeOldFile(1, "CREATE TABLE app_practice (id INTEGER)", "CREATE TABLE app_question (id INTEGER)",
				"CREATE TABLE app_category (id INTEGER)", "CREATE TABLE app_qtype (id INTEGER)",
				"CREATE TABLE app_soft (id INTEGER)", "CREATE TABLE app_config (id INTEGER)");
		SQLiteDatabase db = open(412);
		assertEquals(412, version(db));
		assertTrue(columns(db, "app_notice").contains("notice_sender_name"));
		assertTrue(columns(db, "app_config").contains("config_name"));
	}

	@Test
	public void failingUpgradeIsRolledBackAndNotStoredAsDone() throws Exception {
		// app_category is missing, so its drop fails
		makeOldFile(410, "CREATE TABLE app_practice (id INTEGER)");
		assertOpenFails(412, 410);
		// app_practice is missing, so ensureSchema cannot add its columns
		makeOldFile(412);
		assertOpenFails(413, 412);
	}

	private void assertOpenFails(int version, int storedVersion) {
		// Reading the version back with the plain API shows the failed open left user_version
		// unchanged, since Android's helper sets it in the same transaction as the upgrade.
		assertThrows(RuntimeException.class, () -> open(version));
		android.database.sqlite.SQLiteDatabase db =
				android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(path, null);
		assertEquals(storedVersion, db.getVersion());
		db.close();
	}
}
