/*
 * Wraps a SQLiteDatabase opened straight from the file Kobelco2.db under
 * MyApplication.databasesPath. onCreatAllTable must be called first, because it sets sqlitedb and
 * every other method uses that field without checking it for null. Each call to onCreatAllTable
 * runs DBHelper's CREATE statements again, and IF NOT EXISTS makes repeated calls harmless; no
 * version or upgrade step applies to this file. The other methods pass their arguments straight to
 * insert, update, delete or query, and callers must close any cursor they get back.
 */
package com.ty.kobelco2.databases;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import com.ty.kobelco2.utils.MyApplication;

import java.io.File;
import java.io.IOException;

public class DBMethond {
	File externalDir = Environment.getExternalStorageDirectory();
	SQLiteDatabase sqlitedb;
	DBHelper myOpenHelper;
	private File path;
	/**
	 * Built when the object is constructed, so MyApplication.databasesPath must already be set by
	 * then.
	 */
	private File f = new File(MyApplication.databasesPath + "/" + DBHelper.DB_NAME);

	public void onCreatAllTable() {
		path = new File(externalDir.getAbsolutePath() + "/" + "Kobelco2" + "/" + "DataBases");
		myOpenHelper = new DBHelper(MyApplication.getContext());
		// Creates Kobelco2/DataBases on external storage, the folder databasesPath names, where the
		// database file f lives.
		if (!path.exists()) {
			if (path.mkdirs()) {
				Log.e("dbMethond", "mkdirs-->true");
			}
		}
		// createNewFile leaves a zero-length file, which SQLite opens as a new empty database; if
		// creation fails, the error is only printed and the open below still runs.
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		sqlitedb = SQLiteDatabase.openOrCreateDatabase(f, null);

		sqlitedb.execSQL(DBHelper.main_table);
		sqlitedb.execSQL(DBHelper.picture_video_table);
		sqlitedb.execSQL(DBHelper.base_info_table);
		sqlitedb.execSQL(DBHelper.appraise_table);
		sqlitedb.execSQL(DBHelper.capability_table);
		sqlitedb.execSQL(DBHelper.remarks_table);
		sqlitedb.execSQL(DBHelper.market_trend_table);
		sqlitedb.execSQL(DBHelper.modify_record_table);
	}

	public void insert(String tableName, ContentValues values) {
		sqlitedb.insert(tableName, null, values);
	}

	/**
	 * 相同记录不存在时才插入，始终返回true
	 */
	public boolean add(String tableName, String main_id, String item_name, String path, String functionName) {
		// Looks for a row matching all four values and inserts only when none matches. For
		// example, two calls with the same arguments leave one row.
		Cursor cursor = sqlitedb.query(tableName, null, "main_id=? and item_name =? and path = ? and functionName = ?", new String[] { main_id, item_name, path, functionName }, null, null, null);
		if (cursor.getCount() != 0) {
			cursor.close();
			return true;
		}
		cursor.close();
		ContentValues values = new ContentValues();
		values.put("main_id", main_id);
		values.put("item_name", item_name);
		values.put("path", path);
		values.put("functionName", functionName);
		sqlitedb.insert(tableName, null, values);
		return true;
	}

	public void exexSql(String sql) {
		sqlitedb.execSQL(sql);
	}

	public void delete(String tableName, String whereClause, String[] whereArgs) {
		sqlitedb.delete(tableName, whereClause, whereArgs);
	}

	public void deleteAllData(String tableName) {
		sqlitedb.delete(tableName, null, null);
	}

	/**
	 * Appends "=?" to whereCause, so it must be a bare column name: update(t, v, "main_id", "5")
	 * becomes "main_id=?" with ["5"]. updates takes a full clause instead.
	 */
	public void update(String tableName, ContentValues values, String whereCause, String whereArgs) {
		sqlitedb.update(tableName, values, whereCause + "=?", new String[] { whereArgs });
	}

	public void updates(String tableName, ContentValues values, String whereCause, String[] whereArgs) {
		sqlitedb.update(tableName, values, whereCause, whereArgs);
	}

	public Cursor findDatas(String tableName, String whereClause, String[] whereArgs) {
		return sqlitedb.query(tableName, null, whereClause, whereArgs, null, null, null);
	}

	public Cursor find(String sql, String[] selectionArg) {
		return sqlitedb.rawQuery(sql, selectionArg);
	}

	public Cursor findDatasFromDatabase(String tableName) {
		return sqlitedb.query(tableName, null, null, null, null, null, null);
	}
}
