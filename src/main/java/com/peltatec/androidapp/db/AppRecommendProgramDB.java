/*
 * Records which program ids are marked as recommended, one id per row in a single SQLite table. It
 * follows the same layout as the favourites store: a static singleton, a database file chosen from
 * two flags at open, and data methods that reopen the connection under DBString.Lock and close it
 * in finally. iRecommendProgramT sets or clears the mark for an id, and isRecommendProgramT checks
 * it.
 */
package com.peltatec.androidapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AppRecommendProgramDB {

	private static final String DATABASE_NAME_INTERNAL = "freecastRecommend.db";
	private static final String DATABASE_NAME_INTERNAL_BACKUP = "freecastRecommendBackup.db";
	private static final String DATABASE_NAME = ".freecastRecommend.db";

	private static AppRecommendProgramDB instance = null;

	private static boolean isInternalStorage = false;
	private static boolean isInternalStorageBackup = false;

	private final Context dbContext;
	private DatabaseHelper appDbHelper = null;
	private SQLiteDatabase appDb = null;

	private static final String TAG = AppRecommendProgramDB.class.getSimpleName();

	private static final String RECOMMEND_PROGRAM_TABLE_NAME ="recommendProgramT";
	private static final String RECOMMEND_PROGRAM_TABLE_CREATE =
			"create table "+RECOMMEND_PROGRAM_TABLE_NAME+" ("
					+"dbid integer primary key autoincrement, "

					// 프로그램 정보
					+"programId text default '', "

					//임시기능을 위해
					+"temp1 text default '', "
					+"temp2 text default '' ); ";


	/**
	 * The first call opens the external-storage file. Later calls return the existing instance
	 * unchanged.
	 */
	public static AppRecommendProgramDB getInstance(Context context) {
		if(instance==null) {
			instance = new AppRecommendProgramDB(context);
			instance.open(false, false);
		}
		return instance;
	}
	/**
	 * When the flags differ from those recorded by the last open, the old instance is fully closed
	 * and a new one is opened on the requested file.
	 */
	public static AppRecommendProgramDB getInstance(Context context,boolean internal, boolean bakcup) {
		if(instance==null) {
			instance = new AppRecommendProgramDB	(context);
			instance.open(internal,bakcup);
		} else {
			if(isInternalStorage!=internal || isInternalStorageBackup!=bakcup) {
				instance.dbClose();
				instance= new AppRecommendProgramDB	(context);
				instance.open(internal,bakcup);
			}
		}
		return instance;
	}

	public AppRecommendProgramDB(Context context){
		this.dbContext = context;
	}
	// Creates the helper for internal, internal backup or external storage
	public AppRecommendProgramDB open(boolean internal, boolean bakcup) throws SQLException {
		// Only the first call on an instance creates the helper and records the flags.
		if(appDbHelper==null) {
			isInternalStorage = internal;
			isInternalStorageBackup = bakcup;
			if(isInternalStorage) {
				if(!isInternalStorageBackup) {
					appDbHelper = new DatabaseHelper(dbContext, DATABASE_NAME_INTERNAL);
				} else {
					appDbHelper = new DatabaseHelper(dbContext, DATABASE_NAME_INTERNAL_BACKUP);
				}
			} else {
				appDbHelper = new DatabaseHelper(dbContext
						, Environment.getExternalStorageDirectory() + File.separator + "freecast_one" + File.separator + DATABASE_NAME);
			}
		}
		return this;
	}

	/**
	 * Keeps the helper so later data methods can reopen the connection.
	 */
	public void close() {
		if (appDb != null) {
			appDb.close();
		}
		appDb = null;
	}

	/**
	 * Also drops the helper and clears the singleton, so open is needed again before any data
	 * method.
	 */
	public void dbClose() {
		if (appDb != null) {
			appDb.close();
		}
		if (appDbHelper != null) {
			appDbHelper.close();
		}
		appDb = null;
		appDbHelper = null;
		instance = null;
	}

	public boolean isOpen()	{
		if(appDbHelper==null) {
			return false;
		}
		if(appDb==null) {
			return false;
		}
		return appDb.isOpen();
	}

	/*
	 * 데이터 처리
	 */
	public int iRecommendProgramT(String _gubun, String _programId) {

		// Always deletes existing rows for the id first, then inserts one row only for gubun "I"
		// (any case). Repeated "I" calls therefore never pile up duplicates, and any other gubun
		// just removes the mark. The result is 0 when nothing threw and -1 otherwise.
		int successCnt = 0;
		ContentValues cv = null;
		StringBuilder query;

		synchronized (DBString.Lock) {
			// database close 로 인한 open 처리
			appDb = appDbHelper.getWritableDatabase();

			try{
				query = new StringBuilder();
				query.append("delete from " + RECOMMEND_PROGRAM_TABLE_NAME)
						.append(" where programId = ? ");

				appDb.beginTransaction();
				try {
					appDb.execSQL(query.toString(), new Object[] { String.valueOf(_programId) });
					appDb.setTransactionSuccessful();
				} finally {
					appDb.endTransaction();
				}

				if(_gubun.equalsIgnoreCase("I")) {
					cv = new ContentValues();
					cv.put("programId", _programId);

					appDb.beginTransaction();
					appDb.insert(RECOMMEND_PROGRAM_TABLE_NAME, null, cv);
					appDb.setTransactionSuccessful();
					appDb.endTransaction();
				}
			}catch(Exception e){
				successCnt = -1;
			}finally{
				close();
			}

			return successCnt;
		}
	}

	/*
	 * 데이터 처리
	 */
	public boolean isRecommendProgramT(String _programId) {

		// The result is true when at least one row has the id and false otherwise, including when
		// reading fails.
		Cursor cursor = null;
		StringBuffer query;
		boolean isRecommend = false;

		synchronized (DBString.Lock) {
			// database close 로 인한 open 처리
			appDb = appDbHelper.getReadableDatabase();

			ArrayList<String> recommendProgramObject = new ArrayList<String>();

			query = new StringBuffer();
			query.append("select * ")
					.append(" from " + RECOMMEND_PROGRAM_TABLE_NAME)
					.append(" where programId = ? ");

			cursor = appDb.rawQuery(query.toString(), new String[] { String.valueOf(_programId) });

			try{
				if (cursor.getCount() > 0) {
					isRecommend = true;
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null && !cursor.isClosed()) cursor.close();
				close();
			}

			return isRecommend;
		}
	}

	/**
	 * Reads the largest autoincrement value SQLite has recorded for the named table. The result is
	 * null when the table has no entry yet.
	 */
	public String printAutoIncrements(String _tableName) {
		// database close 로 인한 open 처리
		appDb = appDbHelper.getReadableDatabase();
		String seq = null;

		StringBuffer query = new StringBuffer();
		query.append("SELECT * FROM SQLITE_SEQUENCE ")
				.append(" where name = ? ");

		Cursor cursor = appDb.rawQuery(query.toString(), new String[] { String.valueOf(_tableName) });
		try {

			if (cursor.moveToFirst()) {
				do {
					seq = cursor.getString(cursor.getColumnIndex("seq"));
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
		} finally {
			if (!cursor.isClosed()) cursor.close();
			close();
		}
		return seq;
	}

	/**
	 * Rewrites yyyy-MM-dd HH:mm:ss.SSS text without the milliseconds. Text that fails to parse is
	 * returned unchanged.
	 */
	public String dateForm(String date) {
		try {
			SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
			SimpleDateFormat outputFm = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");

			Date datetime;
			datetime = fm.parse(date);

			date = outputFm.format(datetime);

		} catch (ParseException e) {

		}
		return date;
	}

	/**
	 * Version 1 with an empty onUpgrade means the table is created once, when the file is first
	 * made.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		// inner class
		DatabaseHelper(Context context) {
			// The one-argument form always targets the hidden file on external storage.
			super(context, Environment.getExternalStorageDirectory() + File.separator + "freecast_one" + File.separator + DATABASE_NAME, null, 1);
		}

		DatabaseHelper(Context context, String dbName) {
			super(context, dbName, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.beginTransaction();
			db.execSQL(RECOMMEND_PROGRAM_TABLE_CREATE);
			db.setTransactionSuccessful();
			db.endTransaction();
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		}
	}
}
