/*
 * Defines the SQLite schema for appraisal records. Each appraisal is one row in main_table, and
 * the seven other tables hold detail rows that refer to it through a main_id column, with no
 * foreign-key constraint. SQLiteOpenHelper calls onCreate when the database is first opened and
 * onUpgrade when DATABASE_VERSION is higher than the stored version; onUpgrade drops all eight
 * tables and creates them again, so local data is lost. The CREATE strings are public and are also
 * run by DBMethond, so both paths share one schema. getInstance hands out one shared, lazily
 * created helper, and query runs raw SQL on it.
 */
package com.ty.kobelco2.databases;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "Kobelco2.db";

	/**
	 * Raising this makes existing installs run onUpgrade, which deletes every row. For example,
	 * going from 1 to 2 gives i=1 and i1=2, so all tables are dropped and rebuilt empty.
	 */
	private static final int DATABASE_VERSION = 1;

	/**
	 * These names must match the names inside the CREATE strings and the DROP statements in
	 * onUpgrade; renaming one means changing all three places.
	 */
	public static final String MAIN_TABLE = "main_table";

	public static final String PICTURE_VIDEO_TABLE = "picture_video_table";

	public static final String BASE_INFO_TABLE = "base_info_table";

	public static final String APPRAISE_TABLE = "appraise_table";

	public static final String CAPABILITY_TABLE = "capability_table";

	public static final String REMARKS_TABLE = "remarks_table";

	public static final String MARKET_TREND_TABLE = "market_trend_table";

	public static final String MODIFY_RECORD_TABLE = "modify_record_table";

	/**
	 * 主表：每条评估记录一行
	 */
	public static final String main_table = "CREATE TABLE IF NOT EXISTS main_table(id integer PRIMARY KEY autoincrement,"
			+ "appraiserid varchar(10),create_time varchar(10),repair_time varchar(10),status integer,upload_progress integer,upload_time varchar(10), plan_id integer,"
			+ "upload_code varchar(10),upload_successorfail integer,picnum integer,lat float,lon float)";

	/**
	 * 相机页面：ID,主表ID，项目名，文件路径，功能名
	 */
	public static final String picture_video_table = "CREATE TABLE IF NOT EXISTS picture_video_table(id integer PRIMARY KEY autoincrement,"
			+ "main_id integer,item_name varchar(10),path varchar(30),functionName varchar(10))";

	/**
	 * 用于新建评估与修改报告时数据库存放基本信息
	 */
	public static final String base_info_table = "CREATE TABLE IF NOT EXISTS base_info_table(id integer PRIMARY KEY autoincrement,"
			+ "main_id integer,model_id integer,model varchar(16),dev_number varchar(16),stock_name varchar(10),"
			+ "unappraise integer,make_date varchar(10),sale_date varchar(10),unappraise_cause varchar(50),price varchar(20),"
			+ "agent varchar(20),smr integer,appraise_time varchar(10),dev_status integer,"
			+ "model_type varchar(20),stock_address varchar(20),execute_status integer,unsold integer,plan_time varchar(10))";

	/**
	 * 依次存放的是：ID,主表ID,稼动时间，应用工况，作业类型，其他作业类型值,事故类型
	 */
	public static final String appraise_table = "CREATE TABLE IF NOT EXISTS appraise_table(id integer PRIMARY KEY autoincrement,main_id integer,usage_time integer,work_time integer,work_type varchar(20),other_work_type_value integer,accident_type varchar(20),"
			+ "deform integer,damaged integer,rust integer,up_dripping integer,up_missing integer,wear integer,cracking integer,sleeve_wear integer,connecting_wear integer,"
			+ "bucket_wear integer,w_missing integer)";

	/**
	 * 能力水平第一页
	 */
	public static final String capability_table = "CREATE TABLE IF NOT EXISTS capability_table(id integer PRIMARY KEY autoincrement,main_id integer,pumping integer,multipath_control integer,"
			+ "rotation integer,walk_motor integer,cylinder integer,overall_action integer,sound integer,smoke integer,"
			+ "engine_dripping integer,degree integer,degree_loss integer,alarm integer,e_missing integer,aging_line integer)";

	/**
	 * 备注页：
	 */
	public static final String remarks_table = "CREATE TABLE IF NOT EXISTS remarks_table(id integer PRIMARY KEY autoincrement,"
			+ "main_id integer,up_body varchar(50),below_body varchar(50),work_device varchar(50),hydraulic_system varchar(50),"
			+ "engine_system varchar(50),electrical_system varchar(50),remarks varchar(100))";

	/**
	 * 市场行情页：
	 */
	public static final String market_trend_table = "CREATE TABLE IF NOT EXISTS market_trend_table(id integer PRIMARY KEY autoincrement,"
			+ "main_id integer,content integer)";

	/**
	 * 修改记录页：
	 */
	public static final String modify_record_table = "CREATE TABLE IF NOT EXISTS modify_record_table(id integer PRIMARY KEY autoincrement,"
			+ "main_id integer,capability1 integer,capability2 integer,"
			+ "capability3 integer,capability4 integer,capability5 integer,capability6 integer,"
			+ "capability7 integer,capability8 integer,capability9 integer,capability10 integer,"
			+ "capability11 integer,capability12 integer)";

	/**
	 * Set only by getInstance. The constructor is public, so other code can still create separate
	 * helpers.
	 */
	private static DBHelper mInstance = null;

	/**
	 * Synchronized so that two threads cannot both see null and create two helpers; after the
	 * first call, later context arguments are ignored.
	 */
	public synchronized static DBHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new DBHelper(context);
		}
		return mInstance;
	}

	public DBHelper(Context context) {
		super(context, DB_NAME, null, DATABASE_VERSION);
	}

	/**
	 * The order does not matter because there are no foreign keys, and IF NOT EXISTS makes each
	 * statement harmless when the table is already there.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(main_table);
		db.execSQL(picture_video_table);
		db.execSQL(base_info_table);
		db.execSQL(appraise_table);
		db.execSQL(capability_table);
		db.execSQL(remarks_table);
		db.execSQL(market_trend_table);
		db.execSQL(modify_record_table);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int i, int i1) {
		// The framework calls this only when the stored version is lower than DATABASE_VERSION, so
		// on those calls the check passes and the full drop-and-rebuild runs.
		if (i1 != i) {
			db.execSQL("DROP TABLE IF EXISTS main_table");
			db.execSQL("DROP TABLE IF EXISTS picture_video_table");
			db.execSQL("DROP TABLE IF EXISTS base_info_table");
			db.execSQL("DROP TABLE IF EXISTS appraise_table");
			db.execSQL("DROP TABLE IF EXISTS capability_table");
			db.execSQL("DROP TABLE IF EXISTS remarks_table");
			db.execSQL("DROP TABLE IF EXISTS market_trend_table");
			db.execSQL("DROP TABLE IF EXISTS modify_record_table");
			onCreate(db);
		}
	}

	/**
	 * getWritableDatabase may create or upgrade the database on its first call; the caller owns
	 * the returned cursor and must close it.
	 */
	public Cursor query(String sql, String[] selectArgs) {
		SQLiteDatabase db = getWritableDatabase();
		return db.rawQuery(sql, selectArgs);
	}

}
