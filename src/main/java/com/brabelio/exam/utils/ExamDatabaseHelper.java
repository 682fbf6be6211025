/*
 * Builds and migrates the exam app's local schema through the database type from SQLCipher, a
 * library for encrypted SQLite. A fresh database gets every table and the practice index in one
 * pass. An upgrade walks a chain of version-range checks in order, each rebuilding or adding the
 * tables that changed in that range. It then runs a repair step that adds the report table or
 * practice columns wherever they are still missing. Every CREATE statement here is repeated word
 * for word in the upgrade branches, so a schema change must be copied to both places to keep new
 * and upgraded databases alike.
 */
package com.brabelio.exam.utils;

import android.content.Context;

import com.brabelio.lib.util.BaseDatabaseHelper;
import com.brabelio.lib.util.LogUtil;

import net.sqlcipher.database.SQLiteDatabase;

/**
 * Table creation and migration go through two overrides of the base class hooks; the existence
 * checks tableExists and columnExists are inherited from it.
 */
public class ExamDatabaseHelper extends BaseDatabaseHelper {
	/**
	 * Passes every argument unchanged to the base helper; the factory type is SQLCipher's, not the
	 * platform's.
	 */
	public ExamDatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}

	/**
	 * Writes the newest schema in one go, so none of the version branches in upgradeTables are
	 * needed for a new database.
	 */
	@Override
	public void createTables(SQLiteDatabase db) {
        LogUtil.log("examDatabase on create");
        // No upgrade branch drops or recreates app_channel or app_common, so a database upgraded
        // from an old version keeps whatever shape these two tables had.
        db.execSQL("CREATE TABLE \"app_channel\" (\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\"name\"  TEXT,\"orderId\"  INTEGER,\"parentId\"  INTEGER,\"selected\" INTEGER DEFAULT 0);");
        db.execSQL("CREATE TABLE \"app_common\" (\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\"name\"  TEXT,\"comment\"  TEXT,\"order\"  INTEGER);");
        // SQLite does not enforce the lengths in TEXT(512) and TEXT(1024); they only give the
        // columns text affinity.
        db.execSQL("CREATE TABLE \"app_config\" (\"config_id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\"config_name\"  TEXT(512),\"config_value\"  TEXT(1024),\"config_default_value\"  TEXT(1024),\"config_type\"  INTEGER DEFAULT 0,\"sync\"  INTEGER DEFAULT 0);");
        db.execSQL("CREATE TABLE \"app_question\" (\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\"commonSubject\" TEXT,\"subject\"  TEXT,\"answers\"  TEXT,\"questionAnswer\"  TEXT,\"analysis\"  TEXT,\"typeId\"  INTEGER NOT NULL,\"typeName\"  TEXT,\"catId\"  INTEGER NOT NULL,\"maxNum\"  INTEGER DEFAULT 1,\"subId\"  INTEGER,\"hardness\"  TEXT,\"version\"  INTEGER DEFAULT 0,\"view_times\"  INTEGER DEFAULT 0,\"wrong_times\"  INTEGER DEFAULT 0,\"right_times\"  INTEGER DEFAULT 0,\"user_hardness\"  INTEGER DEFAULT 0,\"last_view_time\"  INTEGER DEFAULT 0,\"all_right_times\"  INTEGER DEFAULT 0,\"all_error_times\"  INTEGER DEFAULT 0,\"all_error_rate\"  REAL DEFAULT 0,\"extra1\"  TEXT,\"extra2\"  TEXT,\"extra3\"  TEXT,\"extra4\"  TEXT,\"extra5\"  TEXT,\"extra6\"  TEXT);");
		// Unlike the tables above, there is no AUTOINCREMENT, so an id supplied by the caller is
		// stored as given; when none is supplied SQLite picks the next rowid, which may reuse a
		// freed one.
		db.execSQL("CREATE TABLE \"app_category\" (\"id\"  INTEGER NOT NULL,\"name\"  TEXT,\"desc\"  TEXT,\"type\"  INTEGER,\"parentId\"  INTEGER,\"count\"  INTEGER DEFAULT 0,\"version\"  INTEGER DEFAULT 0,\"newVersion\" INTEGER DEFAULT 0,\"status\" INTEGER DEFAULT 1,\"isFree\"  INTEGER,\"rightCount\"  INTEGER DEFAULT 0,\"wrongCount\"  INTEGER DEFAULT 0,\"childrenCount\"  INTEGER DEFAULT 0,\"fixedTop\"  INTEGER DEFAULT 0,\"sort\"  INTEGER DEFAULT 0,\"hidden\"  INTEGER DEFAULT 0,PRIMARY KEY (\"id\"));");
		db.execSQL("CREATE TABLE \"app_qtype\" (\"id\"  INTEGER NOT NULL,\"name\"  TEXT,\"desc\"  TEXT,\"count\"  INTEGER,PRIMARY KEY (\"id\"));");
		db.execSQL("CREATE TABLE \"app_practice\" (\"id\"  INTEGER NOT NULL,\"report_id\"  INTEGER,\"question_id\"  INTEGER,\"practice_type\"  INTEGER,\"my_answer\"  TEXT,\"my_answer_text\" TEXT,\"right\"  INTEGER,\"time\"  INTEGER,\"spend_time\"  INTEGER,\"residence_time\"  INTEGER DEFAULT 0,\"sync\"  INTEGER DEFAULT 0,\"del_flag\"  INTEGER DEFAULT 0,PRIMARY KEY (\"id\"));");
		// The index must follow the app_practice CREATE because it names that table; upgraded
		// databases get the same index from the branch for versions up to 410.
		db.execSQL("CREATE INDEX \"i_app_practice\" ON app_practice (\"question_id\" COLLATE NOCASE ASC, \"right\" COLLATE NOCASE ASC, \"practice_type\" COLLATE NOCASE ASC)");

        db.execSQL("CREATE TABLE \"app_soft\" (\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\"soft_name\"  TEXT,\"soft_desc\"  TEXT,\"soft_download_url\"  TEXT,\"soft_category_id\"  INTEGER,\"soft_logo\"  TEXT,\"soft_picture\"  TEXT,\"soft_package_name\"  TEXT,\"soft_keywords\"  TEXT,\"soft_seq\"  INTEGER DEFAULT 0);");
        db.execSQL("CREATE TABLE \"app_soft_category\" (\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\"category_name\"  TEXT,\"category_parent_id\"  INTEGER DEFAULT 0,\"category_seq\"  INTEGER DEFAULT 0,\"category_picture\"  TEXT);");
        db.execSQL("CREATE TABLE \"app_notice\" (\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\"notice_type\"  INTEGER DEFAULT 0,\"notice_title\"  TEXT,\"notice_sub_title\"  TEXT,\"notice_icon\"  TEXT,\"notice_content\"  TEXT,\"notice_url\"  TEXT,\"notice_params\"  TEXT,\"notice_date\"  INTEGER DEFAULT 0,\"notice_have_read\"  INTEGER DEFAULT 0,\"notice_sync\"  INTEGER DEFAULT 0,\"notice_sender_name\"  TEXT);");

        //笔记表
        db.execSQL("CREATE TABLE \"app_note\" (\"id\" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\"appId\" INTEGER DEFAULT 0,\"questionId\" INTEGER DEFAULT 0,\"noteContent\" TEXT,\"noteCategory\" integer DEFAULT 0,\"updatedAt\" integer DEFAULT 0,\"createdAt\" integer DEFAULT 0,\"delFlag\" integer DEFAULT 0,\"sync\" integer DEFAULT 0);");

        // A new database gets app_question_fav here, while an upgraded one gets it only from the
        // branch for versions up to 402.
        db.execSQL("CREATE TABLE \"app_question_fav\" (\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\"question_id\"  INTEGER NOT NULL,\"fav\"  INTEGER DEFAULT 0,\"error_exercise\"  INTEGER DEFAULT 0,\"fav_time\"  INTEGER DEFAULT 0,\"err_time\"  INTEGER DEFAULT 0,\"sync\"  INTEGER DEFAULT 0);");

        // app_report
        db.execSQL("CREATE TABLE \"app_report\" (\"id\" integer NOT NULL PRIMARY KEY AUTOINCREMENT,\"studyTimer\" INTEGER DEFAULT 0,\"lastActive\" INTEGER DEFAULT 0,\"studyStartTime\" INTEGER DEFAULT 0,\"studyEndTime\" INTEGER DEFAULT 0,\"totalTime\" INTEGER DEFAULT 0,\"execiseTime\" INTEGER DEFAULT 0,\"studyTime\" INTEGER DEFAULT 0,\"questionCatID\" INTEGER DEFAULT 0,\"practiceType\" INTEGER DEFAULT 2,\"undoCount\" INTEGER DEFAULT 0,\"rightCount\" INTEGER DEFAULT 0,\"errorCount\" INTEGER DEFAULT 0,\"accuracy\" REAL DEFAULT 0,\"status\" INTEGER DEFAULT 1,\"delFlag\" integer DEFAULT 0,\"sync\" integer DEFAULT 0);");
	}

	/**
	 * Each if below is independent and checked in order, so one upgrade runs every branch whose
	 * range it crosses. For example, 410 to 412 runs the 410 branch (rebuild app_category, add the
	 * practice index) and then the 411 branch (create app_report). Going from 412 to 413 matches
	 * no branch and only ensureSchema runs. Drops discard the rows of those tables.
	 */
	@Override
	public void upgradeTables(SQLiteDatabase db,
			int oldVersion, int newVersion) {
		LogUtil.log("examDatabase onUpgrade called arg1=" + oldVersion + " arg2=" + newVersion);

        // Any exception from a branch or from ensureSchema is printed and then rethrown, so the
        // caller sees the upgrade fail instead of getting a half-migrated database silently.
        try{
            // Only a database at exactly version 1 gets app_notice created here; any other
            // starting version skips this step.
            if (oldVersion == 1 && newVersion >= 28) {
                db.execSQL("CREATE TABLE \"app_notice\" (\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\"notice_type\"  INTEGER DEFAULT 0,\"notice_title\"  TEXT,\"notice_sub_title\"  TEXT,\"notice_icon\"  TEXT,\"notice_content\"  TEXT,\"notice_url\"  TEXT,\"notice_params\"  TEXT,\"notice_date\"  INTEGER DEFAULT 0,\"notice_have_read\"  INTEGER DEFAULT 0,\"notice_sync\"  INTEGER DEFAULT 0,\"notice_sender_name\"  TEXT);");
            }

            // 笔记表
            if (oldVersion <= 29 && newVersion >= 30) {
                db.execSQL("CREATE TABLE \"app_note\" (\"id\" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\"appId\" INTEGER DEFAULT 0,\"questionId\" INTEGER DEFAULT 0,\"noteContent\" TEXT,\"noteCategory\" integer DEFAULT 0,\"updatedAt\" integer DEFAULT 0,\"createdAt\" integer DEFAULT 0,\"delFlag\" integer DEFAULT 0,\"sync\" integer DEFAULT 0);");
            }

            // This branch keys on newVersion alone, so it runs whenever the target is exactly 31,
            // whatever the starting version.
            if (newVersion == 31) {
                db.execSQL("drop table app_category");
                db.execSQL("CREATE TABLE \"app_category\" (\"id\"  INTEGER NOT NULL,\"name\"  TEXT,\"desc\"  TEXT,\"type\"  INTEGER,\"parentId\"  INTEGER,\"count\"  INTEGER DEFAULT 0,\"version\"  INTEGER DEFAULT 0,\"newVersion\" INTEGER DEFAULT 0,\"status\" INTEGER DEFAULT 1,\"isFree\"  INTEGER,\"rightCount\"  INTEGER DEFAULT 0,\"wrongCount\"  INTEGER DEFAULT 0,\"childrenCount\"  INTEGER DEFAULT 0,\"fixedTop\"  INTEGER DEFAULT 0,\"sort\"  INTEGER DEFAULT 0,\"hidden\"  INTEGER DEFAULT 0,PRIMARY KEY (\"id\"));");
                db.execSQL("drop table app_practice");
                db.execSQL("CREATE TABLE \"app_practice\" (\"id\"  INTEGER NOT NULL,\"report_id\"  INTEGER,\"question_id\"  INTEGER,\"practice_type\"  INTEGER,\"my_answer\"  TEXT,\"my_answer_text\" TEXT,\"right\"  INTEGER,\"time\"  INTEGER,\"spend_time\"  INTEGER,\"residence_time\"  INTEGER DEFAULT 0,\"sync\"  INTEGER DEFAULT 0,\"del_flag\"  INTEGER DEFAULT 0,PRIMARY KEY (\"id\"));");
            }

            // Crossing version 33 rebuilds six tables: app_category, app_practice, app_note,
            // app_notice, app_qtype and app_question. Each is dropped and recreated with its
            // current definition.
            if (oldVersion < 33 && newVersion >= 33) {
                db.execSQL("drop table app_category");
                db.execSQL("CREATE TABLE \"app_category\" (\"id\"  INTEGER NOT NULL,\"name\"  TEXT,\"desc\"  TEXT,\"type\"  INTEGER,\"parentId\"  INTEGER,\"count\"  INTEGER DEFAULT 0,\"version\"  INTEGER DEFAULT 0,\"newVersion\" INTEGER DEFAULT 0,\"status\" INTEGER DEFAULT 1,\"isFree\"  INTEGER,\"rightCount\"  INTEGER DEFAULT 0,\"wrongCount\"  INTEGER DEFAULT 0,\"childrenCount\"  INTEGER DEFAULT 0,\"fixedTop\"  INTEGER DEFAULT 0,\"sort\"  INTEGER DEFAULT 0,\"hidden\"  INTEGER DEFAULT 0,PRIMARY KEY (\"id\"));");
                db.execSQL("drop table app_practice");
                db.execSQL("CREATE TABLE \"app_practice\" (\"id\"  INTEGER NOT NULL,\"report_id\"  INTEGER,\"question_id\"  INTEGER,\"practice_type\"  INTEGER,\"my_answer\"  TEXT,\"my_answer_text\" TEXT,\"right\"  INTEGER,\"time\"  INTEGER,\"spend_time\"  INTEGER,\"residence_time\"  INTEGER DEFAULT 0,\"sync\"  INTEGER DEFAULT 0,\"del_flag\"  INTEGER DEFAULT 0,PRIMARY KEY (\"id\"));");

                // note
                db.execSQL("drop table app_note");
                db.execSQL("CREATE TABLE \"app_note\" (\"id\" INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,\"appId\" INTEGER DEFAULT 0,\"questionId\" INTEGER DEFAULT 0,\"noteContent\" TEXT,\"noteCategory\" integer DEFAULT 0,\"updatedAt\" integer DEFAULT 0,\"createdAt\" integer DEFAULT 0,\"delFlag\" integer DEFAULT 0,\"sync\" integer DEFAULT 0);");

                // notice
                db.execSQL("drop table app_notice");
                db.execSQL("CREATE TABLE \"app_notice\" (\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\"notice_type\"  INTEGER DEFAULT 0,\"notice_title\"  TEXT,\"notice_sub_title\"  TEXT,\"notice_icon\"  TEXT,\"notice_content\"  TEXT,\"notice_url\"  TEXT,\"notice_params\"  TEXT,\"notice_date\"  INTEGER DEFAULT 0,\"notice_have_read\"  INTEGER DEFAULT 0,\"notice_sync\"  INTEGER DEFAULT 0,\"notice_sender_name\"  TEXT);");

                // qtype
                db.execSQL("drop table app_qtype");
                db.execSQL("CREATE TABLE \"app_qtype\" (\"id\"  INTEGER NOT NULL,\"name\"  TEXT,\"desc\"  TEXT,\"count\"  INTEGER,PRIMARY KEY (\"id\"));");

                // question
                db.execSQL("drop table app_question");
                db.execSQL("CREATE TABLE \"app_question\" (\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\"commonSubject\" TEXT,\"subject\"  TEXT,\"answers\"  TEXT,\"questionAnswer\"  TEXT,\"analysis\"  TEXT,\"typeId\"  INTEGER NOT NULL,\"typeName\"  TEXT,\"catId\"  INTEGER NOT NULL,\"maxNum\"  INTEGER DEFAULT 1,\"subId\"  INTEGER,\"hardness\"  TEXT,\"version\"  INTEGER DEFAULT 0,\"view_times\"  INTEGER DEFAULT 0,\"wrong_times\"  INTEGER DEFAULT 0,\"right_times\"  INTEGER DEFAULT 0,\"user_hardness\"  INTEGER DEFAULT 0,\"last_view_time\"  INTEGER DEFAULT 0,\"all_right_times\"  INTEGER DEFAULT 0,\"all_error_times\"  INTEGER DEFAULT 0,\"all_error_rate\"  REAL DEFAULT 0,\"extra1\"  TEXT,\"extra2\"  TEXT,\"extra3\"  TEXT,\"extra4\"  TEXT,\"extra5\"  TEXT,\"extra6\"  TEXT);");
            }

            // app_soft修改
            if (oldVersion < 35 && newVersion >= 35) {
                db.execSQL("drop table app_soft");
                db.execSQL("drop table app_config");

                db.execSQL("CREATE TABLE \"app_soft\" (\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\"soft_name\"  TEXT,\"soft_desc\"  TEXT,\"soft_download_url\"  TEXT,\"soft_category_id\"  INTEGER,\"soft_logo\"  TEXT,\"soft_picture\"  TEXT,\"soft_package_name\"  TEXT,\"soft_keywords\"  TEXT,\"soft_seq\"  INTEGER DEFAULT 0);");
                db.execSQL("CREATE TABLE \"app_config\" (\"config_id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\"config_name\"  TEXT(512),\"config_value\"  TEXT(1024),\"config_default_value\"  TEXT(1024),\"config_type\"  INTEGER DEFAULT 0,\"sync\"  INTEGER DEFAULT 0);");
            }

            // From 38 or below to 40 or above, this branch and the next both run, so app_category
            // is rebuilt twice. Starting at 39, only the next branch runs.
            if (oldVersion <= 38 && newVersion >= 39) {
                db.execSQL("drop table app_category");
                db.execSQL("CREATE TABLE \"app_category\" (\"id\"  INTEGER NOT NULL,\"name\"  TEXT,\"desc\"  TEXT,\"type\"  INTEGER,\"parentId\"  INTEGER,\"count\"  INTEGER DEFAULT 0,\"version\"  INTEGER DEFAULT 0,\"newVersion\" INTEGER DEFAULT 0,\"status\" INTEGER DEFAULT 1,\"isFree\"  INTEGER,\"rightCount\"  INTEGER DEFAULT 0,\"wrongCount\"  INTEGER DEFAULT 0,\"childrenCount\"  INTEGER DEFAULT 0,\"fixedTop\"  INTEGER DEFAULT 0,\"sort\"  INTEGER DEFAULT 0,\"hidden\"  INTEGER DEFAULT 0,PRIMARY KEY (\"id\"));");
            }

            if (oldVersion <= 39 && newVersion > 39) {
                db.execSQL("drop table app_category");
                db.execSQL("CREATE TABLE \"app_category\" (\"id\"  INTEGER NOT NULL,\"name\"  TEXT,\"desc\"  TEXT,\"type\"  INTEGER,\"parentId\"  INTEGER,\"count\"  INTEGER DEFAULT 0,\"version\"  INTEGER DEFAULT 0,\"newVersion\" INTEGER DEFAULT 0,\"status\" INTEGER DEFAULT 1,\"isFree\"  INTEGER,\"rightCount\"  INTEGER DEFAULT 0,\"wrongCount\"  INTEGER DEFAULT 0,\"childrenCount\"  INTEGER DEFAULT 0,\"fixedTop\"  INTEGER DEFAULT 0,\"sort\"  INTEGER DEFAULT 0,\"hidden\"  INTEGER DEFAULT 0,PRIMARY KEY (\"id\"));");
            }

            // The app_practice rebuild here already includes residence_time, report_id and
            // my_answer_text, so the later column checks find them present. app_question_fav is
            // created without a drop because it is new in this range.
            if (oldVersion <= 402 && newVersion > 402) {
                db.execSQL("drop table app_practice");
                db.execSQL("CREATE TABLE \"app_practice\" (\"id\"  INTEGER NOT NULL,\"report_id\"  INTEGER,\"question_id\"  INTEGER,\"practice_type\"  INTEGER,\"my_answer\"  TEXT,\"my_answer_text\" TEXT,\"right\"  INTEGER,\"time\"  INTEGER,\"spend_time\"  INTEGER,\"residence_time\"  INTEGER DEFAULT 0,\"sync\"  INTEGER DEFAULT 0,\"del_flag\"  INTEGER DEFAULT 0,PRIMARY KEY (\"id\"));");

                db.execSQL("CREATE TABLE \"app_question_fav\" (\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\"question_id\"  INTEGER NOT NULL,\"fav\"  INTEGER DEFAULT 0,\"error_exercise\"  INTEGER DEFAULT 0,\"fav_time\"  INTEGER DEFAULT 0,\"err_time\"  INTEGER DEFAULT 0,\"sync\"  INTEGER DEFAULT 0);");

                // question
                db.execSQL("drop table app_question");
                db.execSQL("CREATE TABLE \"app_question\" (\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\"commonSubject\" TEXT,\"subject\"  TEXT,\"answers\"  TEXT,\"questionAnswer\"  TEXT,\"analysis\"  TEXT,\"typeId\"  INTEGER NOT NULL,\"typeName\"  TEXT,\"catId\"  INTEGER NOT NULL,\"maxNum\"  INTEGER DEFAULT 1,\"subId\"  INTEGER,\"hardness\"  TEXT,\"version\"  INTEGER DEFAULT 0,\"view_times\"  INTEGER DEFAULT 0,\"wrong_times\"  INTEGER DEFAULT 0,\"right_times\"  INTEGER DEFAULT 0,\"user_hardness\"  INTEGER DEFAULT 0,\"last_view_time\"  INTEGER DEFAULT 0,\"all_right_times\"  INTEGER DEFAULT 0,\"all_error_times\"  INTEGER DEFAULT 0,\"all_error_rate\"  REAL DEFAULT 0,\"extra1\"  TEXT,\"extra2\"  TEXT,\"extra3\"  TEXT,\"extra4\"  TEXT,\"extra5\"  TEXT,\"extra6\"  TEXT);");

            }

            // Crossing 409 rebuilds app_question again, even if the 402 branch just rebuilt it in
            // the same upgrade.
            if (oldVersion <= 409 && newVersion > 409) {
                // question
                db.execSQL("drop table app_question");
                db.execSQL("CREATE TABLE \"app_question\" (\"id\"  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,\"commonSubject\" TEXT,\"subject\"  TEXT,\"answers\"  TEXT,\"questionAnswer\"  TEXT,\"analysis\"  TEXT,\"typeId\"  INTEGER NOT NULL,\"typeName\"  TEXT,\"catId\"  INTEGER NOT NULL,\"maxNum\"  INTEGER DEFAULT 1,\"subId\"  INTEGER,\"hardness\"  TEXT,\"version\"  INTEGER DEFAULT 0,\"view_times\"  INTEGER DEFAULT 0,\"wrong_times\"  INTEGER DEFAULT 0,\"right_times\"  INTEGER DEFAULT 0,\"user_hardness\"  INTEGER DEFAULT 0,\"last_view_time\"  INTEGER DEFAULT 0,\"all_right_times\"  INTEGER DEFAULT 0,\"all_error_times\"  INTEGER DEFAULT 0,\"all_error_rate\"  REAL DEFAULT 0,\"extra1\"  TEXT,\"extra2\"  TEXT,\"extra3\"  TEXT,\"extra4\"  TEXT,\"extra5\"  TEXT,\"extra6\"  TEXT);");
            }

            // The index is created here because app_practice may have been rebuilt by earlier
            // branches, which do not add it; createTables adds it for new databases.
            if (oldVersion <= 410 && newVersion > 410) {
                db.execSQL("drop table app_category");
                db.execSQL("CREATE TABLE \"app_category\" (\"id\"  INTEGER NOT NULL,\"name\"  TEXT,\"desc\"  TEXT,\"type\"  INTEGER,\"parentId\"  INTEGER,\"count\"  INTEGER DEFAULT 0,\"version\"  INTEGER DEFAULT 0,\"newVersion\" INTEGER DEFAULT 0,\"status\" INTEGER DEFAULT 1,\"isFree\"  INTEGER,\"rightCount\"  INTEGER DEFAULT 0,\"wrongCount\"  INTEGER DEFAULT 0,\"childrenCount\"  INTEGER DEFAULT 0,\"fixedTop\"  INTEGER DEFAULT 0,\"sort\"  INTEGER DEFAULT 0,\"hidden\"  INTEGER DEFAULT 0,PRIMARY KEY (\"id\"));");

                // 添加练习索引
                db.execSQL("CREATE INDEX \"i_app_practice\" ON app_practice (\"question_id\" COLLATE NOCASE ASC, \"right\" COLLATE NOCASE ASC, \"practice_type\" COLLATE NOCASE ASC)");

            }

            // Crossing 411 adds the report table and makes sure app_practice has residence_time.
            if (oldVersion <= 411 && newVersion > 411) {
                // app_report
                db.execSQL("CREATE TABLE \"app_report\" (\"id\" integer NOT NULL PRIMARY KEY AUTOINCREMENT,\"studyTimer\" INTEGER DEFAULT 0,\"lastActive\" INTEGER DEFAULT 0,\"studyStartTime\" INTEGER DEFAULT 0,\"studyEndTime\" INTEGER DEFAULT 0,\"totalTime\" INTEGER DEFAULT 0,\"execiseTime\" INTEGER DEFAULT 0,\"studyTime\" INTEGER DEFAULT 0,\"questionCatID\" INTEGER DEFAULT 0,\"practiceType\" INTEGER DEFAULT 2,\"undoCount\" INTEGER DEFAULT 0,\"rightCount\" INTEGER DEFAULT 0,\"errorCount\" INTEGER DEFAULT 0,\"accuracy\" REAL DEFAULT 0,\"status\" INTEGER DEFAULT 1,\"delFlag\" integer DEFAULT 0,\"sync\" integer DEFAULT 0);");

                // update db
                if (!this.columnExists(db, "app_practice", "residence_time")) {
                    db.execSQL("ALTER TABLE 'app_practice' ADD  'residence_time' INTEGER DEFAULT 0");
                }
            }

            // add the report table and practice columns if they are still missing
            if (!ensureSchema(db)) {
                throw new IllegalStateException("examDatabase upgrade failed");
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
	}

	/**
	 * Repairs the schema by checking for app_report and for three app_practice columns, creating
	 * each one only when absent, so calling it on a complete schema changes nothing. An exception
	 * from any step is logged and swallowed, and the method returns false instead. Steps after the
	 * failing one are skipped, while steps before it stay applied.
	 */
	private boolean ensureSchema(SQLiteDatabase db) {

		// Starts as true and becomes false only in the catch block, so true means every check and
		// ALTER finished.
		boolean upgraded = true;
		try {
			// After an upgrade that crossed 411, the table already exists and this CREATE is
			// skipped.
			if (!this.tableExists(db,
					"app_report")) {
				db.execSQL("CREATE TABLE \"app_report\" (\"id\" integer NOT NULL PRIMARY KEY AUTOINCREMENT,\"studyTimer\" INTEGER DEFAULT 0,\"lastActive\" INTEGER DEFAULT 0,\"studyStartTime\" INTEGER DEFAULT 0,\"studyEndTime\" INTEGER DEFAULT 0,\"totalTime\" INTEGER DEFAULT 0,\"execiseTime\" INTEGER DEFAULT 0,\"studyTime\" INTEGER DEFAULT 0,\"questionCatID\" INTEGER DEFAULT 0,\"practiceType\" INTEGER DEFAULT 2,\"undoCount\" INTEGER DEFAULT 0,\"rightCount\" INTEGER DEFAULT 0,\"errorCount\" INTEGER DEFAULT 0,\"accuracy\" REAL DEFAULT 0,\"status\" INTEGER DEFAULT 1,\"delFlag\" integer DEFAULT 0,\"sync\" integer DEFAULT 0);");
			}

			if (!this.columnExists(db,
					"app_practice", "report_id")) {
				// Rows already in the table get 0 for report_id through the DEFAULT, not NULL.
				db.execSQL("ALTER TABLE 'app_practice' ADD  'report_id' INTEGER DEFAULT 0");
			}

			if (!this.columnExists(db,
					"app_practice", "my_answer_text")) {
				// With no DEFAULT given, rows already in the table read NULL for my_answer_text.
				db.execSQL("ALTER TABLE 'app_practice' ADD  'my_answer_text' TEXT");
			}
            if (!this.columnExists(db,
                    "app_practice", "residence_time")) {
                // Same guard as in the 411 branch; it covers upgrades that did not cross 411 but
                // whose app_practice still lacks the column.
                db.execSQL("ALTER TABLE 'app_practice' ADD  'residence_time' INTEGER DEFAULT 0");
            }
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.log("系统升级出现错误");
			// Reporting failure through the return value leaves upgradeTables to decide that a
			// failed repair aborts the upgrade.
			upgraded = false;
		}

		return upgraded;

	}
}
