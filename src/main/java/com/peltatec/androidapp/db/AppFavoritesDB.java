/*
 * Keeps a user's favourite programs in one SQLite table, in one of three database files: an
 * internal file, an internal backup file, or a hidden file in a folder on external storage. A
 * static singleton owns the helper, and the storage flags recorded by the last open let
 * getInstance tell when a different file is requested. Each data method first takes DBString.Lock.
 * It then reopens the connection through the helper, runs its statements and closes the connection
 * in finally. Because of that, open must have created the helper before any data method runs. Rows
 * map column for column onto ProgramObject fields, with every column stored as text.
 */
package com.peltatec.androidapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.text.TextUtils;

import com.free.cast.listen.one.object.ProgramObject;
import com.peltatec.androidapp.BuildConfig;
import com.elrotec.android.util.DateUtil;
import com.elrotec.android.util.LogUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AppFavoritesDB {

	/**
	 * Shared instance; dbClose sets it back to null, so the next getInstance builds and opens a
	 * fresh object.
	 */
	private static AppFavoritesDB instance = null;

	public static final String DATABASE_NAME_INTERNAL = "freecastFavorites.db";
	public static final String DATABASE_NAME_INTERNAL_BACKUP = "freecastFavoritesBackup.db";
	public static final String DATABASE_NAME = ".freecastFavorites.db";
	/**
	 * false : SD MEMORY , true 내장메모리
	 */
	private static boolean isInternalStorage = false;
	/**
	 * Together with isInternalStorage, this records which file the last successful helper creation
	 * chose. It is static so getInstance can compare it with the requested flags even while an
	 * instance exists.
	 */
	private static boolean isInternalStorageBackup = false;

	private final Context dbContext;
	/**
	 * The helper lives as long as the instance, but appDb holds only the connection of the current
	 * call: data methods assign it and close() clears it.
	 */
	private DatabaseHelper appDbHelper = null;
	private SQLiteDatabase appDb = null;

	private static final String TAG = AppFavoritesDB.class.getSimpleName();

	private static final String FAVORITES_PROGRAM_TABLE_NAME ="favoritesProgramT";
	/**
	 * Every column except dbid is text that defaults to an empty string. Because dbid
	 * autoincrements, it gives insertion order, which the newest-first listing and the oldest-row
	 * lookup both rely on.
	 */
	private static final String FAVORITES_PROGRAM_TABLE_CREATE =
			"create table "+FAVORITES_PROGRAM_TABLE_NAME+" ("
					+"dbid integer primary key autoincrement, "

					// 프로그램 정보
					+"programId text default '', "
					+"groupId text default '', "
					+"programName text default '', "
					+"programCompany text default '', "
					+"onAirTime text default '', "
					+"programThumb text default '', "
					+"programUpdateDate text default '', "
					+"newIcon text default '', "
					+"introduce text default '', "
					+"genreName text default '', "

					+"favoritesDate text default '', "
					+"saveDate text default '', "

					//임시기능을 위해
					+"temp1 text default '', "
					+"temp2 text default '' ); ";


	/**
	 * The first call opens the external-storage file. Later calls return the existing instance,
	 * whichever file it was opened on.
	 */
	public static AppFavoritesDB getInstance(Context context) {
		if(instance==null) {
			instance = new AppFavoritesDB(context);
			instance.open(false, false);
		}
		return instance;
	}
	/**
	 * Example: the instance was opened with internal=true, backup=false, and a call passes (true,
	 * true). The flags differ, so under the lock the old instance is fully closed and a new one is
	 * opened on the backup file. Matching flags return the existing instance untouched.
	 */
	public static AppFavoritesDB getInstance(Context context,boolean internal, boolean bakcup) {
		if(instance==null) {
			instance = new AppFavoritesDB(context);
			instance.open(internal,bakcup);
		} else {
			if(isInternalStorage!=internal || isInternalStorageBackup!=bakcup) {
				synchronized (DBString.Lock) {
					instance.dbClose();
					instance= new AppFavoritesDB(context);
					instance.open(internal,bakcup);
				}
			}
		}
		return instance;
	}

	public static int FAVORITESPROGRAM_MAX_SIZE = 100;

	public AppFavoritesDB(Context context){
		this.dbContext = context;
	}
	// Creates the helper for internal, internal backup or external storage
	public AppFavoritesDB open(boolean internal, boolean bakcup) throws SQLException {
		// Only the first call on an instance has any effect, and the static flags change only
		// here. A second open with other flags keeps the original file.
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
	 * Releases only the connection and keeps the helper, so the next data method can reopen
	 * through getWritableDatabase or getReadableDatabase.
	 */
	public void close() {
		if (appDb != null) {
			appDb.close();
		}
		appDb = null;
	}

	/**
	 * Full shutdown: it also drops the helper and clears the singleton. This object then needs
	 * open again before any data method can run.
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

	/**
	 * Needs both a helper and a live connection. Data methods close their connection before
	 * returning, so this is normally false between calls.
	 */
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
	public int iFavoritesProgramT(String gubun, ProgramObject programObject) {

		// A gubun of "I" (any case) updates the row with the same programId if one exists,
		// otherwise it inserts one. Any other gubun deletes rows with that programId. The result
		// is 0 when no exception occurred and -1 when a step threw, and the connection is closed
		// either way.
		int successCnt = 0;
		ContentValues cv = null;
		StringBuilder query;
		int cnt = 0;
		String tempSQL = "";

		synchronized (DBString.Lock) {
			// database close 로 인한 open 처리
			appDb = appDbHelper.getWritableDatabase();

			try{
				String[] idArgs = new String[] { String.valueOf(programObject.getProgramId()) };
				tempSQL = " where programId = ? ";
				// This count picks update or insert, or decides whether a delete runs. It is taken
				// inside the lock, so no other locked method of this class can change the table
				// between the count and the write.
				cnt = getRowCount("select * from " + FAVORITES_PROGRAM_TABLE_NAME + tempSQL, idArgs);
				query = new StringBuilder();
				if(gubun.equalsIgnoreCase("I")) {
					if(cnt>0){
						// The update writes favoritesDate exactly as given, even when it is empty,
						// and always stamps saveDate with the current time. The insert path below
						// instead fills empty dates.
						query.append("update " + FAVORITES_PROGRAM_TABLE_NAME)
								.append(" set groupId = ?, ")
								.append(" programName = ?, ")
								.append(" programCompany = ?, ")
								.append(" onAirTime = ?, ")
								.append(" programThumb = ?, ")
								.append(" programUpdateDate = ?, ")
								.append(" newIcon = ?, ")
								.append(" introduce = ?, ")
								.append(" genreName = ?, ")
								.append(" favoritesDate = ?, ")
								.append(" saveDate = ? ")
							.append(" where programId = ? ");

						appDb.beginTransaction();
						try {
							appDb.execSQL(query.toString(), new Object[] {
									programObject.getGroupId(),
									programObject.getProgramName(),
									programObject.getProgramCompany(),
									programObject.getOnAirTime(),
									programObject.getProgramThumb(),
									programObject.getProgramUpdateDate(),
									programObject.getNewIcon(),
									programObject.getIntroduce(),
									programObject.getGenreName(),
									programObject.getFavoritesDate(),
									String.valueOf(DateUtil.getDateTimeMills()),
									idArgs[0] });
							appDb.setTransactionSuccessful();
						} finally {
							appDb.endTransaction();
						}
					} else {
						cv = new ContentValues();
						cv.put("programId", programObject.getProgramId());
						cv.put("groupId", programObject.getGroupId());
						cv.put("programName", programObject.getProgramName());
						cv.put("programCompany", programObject.getProgramCompany());
						cv.put("onAirTime", programObject.getOnAirTime());
						cv.put("programThumb", programObject.getProgramThumb());
						cv.put("programUpdateDate", programObject.getProgramUpdateDate());
						cv.put("newIcon", programObject.getNewIcon());
						cv.put("introduce", programObject.getIntroduce());
						cv.put("genreName", programObject.getGenreName());
						// On a new row, an empty or null date is replaced by the current time from
						// DateUtil, so stored rows always carry both dates.
						if (TextUtils.isEmpty(programObject.getFavoritesDate())) {
							cv.put("favoritesDate", DateUtil.getDateTimeMills());
						} else {
							cv.put("favoritesDate", programObject.getFavoritesDate());
						}
						if (TextUtils.isEmpty(programObject.getSaveDate())) {
							cv.put("saveDate", DateUtil.getDateTimeMills());
						} else {
							cv.put("saveDate", programObject.getSaveDate());
						}
						appDb.beginTransaction();
						appDb.insert(FAVORITES_PROGRAM_TABLE_NAME, null, cv);
						appDb.setTransactionSuccessful();
						appDb.endTransaction();
					}
				} else {
					// The delete runs only when a matching row was counted; with a count of 0,
					// nothing executes and 0 is returned.
					if(cnt>0){
						query.append("delete from " + FAVORITES_PROGRAM_TABLE_NAME)
							.append(" where programId = ? ");

						appDb.beginTransaction();
						try {
							appDb.execSQL(query.toString(), idArgs);
							appDb.setTransactionSuccessful();
						} finally {
							appDb.endTransaction();
						}
					}
				}
			}catch(Exception e){
				successCnt = -1;
			}finally{
				// Discards the connection opened at the top, so the next call reopens it.
				close();
			}

			return successCnt;
		}
	}

	/*
	 * 데이터 처리
	 */
	public ArrayList<ProgramObject> sFavoritesProgramT() {

		// Returns every row, newest first by descending dbid. An empty table yields an empty list.
		// A failure while reading rows is swallowed, leaving whatever was collected, so the
		// returned list is not null.
		ArrayList<ProgramObject> favoritesProgramObject = null;
		Cursor cursor = null;
		StringBuffer query;

		synchronized (DBString.Lock) {
			// database close 로 인한 open 처리
			appDb = appDbHelper.getReadableDatabase();

			favoritesProgramObject = new ArrayList<ProgramObject>();

			query = new StringBuffer();
			// The condition 1 = 1 filters nothing, so every row is read.
			query.append("select * ")
				 .append(" from " + FAVORITES_PROGRAM_TABLE_NAME)
				 .append(" where 1 = 1")
				 .append(" order by dbid desc");

			cursor = appDb.rawQuery(query.toString(), null);

			try{
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						ProgramObject programObject = new ProgramObject();
						programObject.setProgramId(cursor.getString(cursor.getColumnIndex("programId")));
						programObject.setGroupId(cursor.getString(cursor.getColumnIndex("groupId")));
						programObject.setProgramName(cursor.getString(cursor.getColumnIndex("programName")));
						programObject.setProgramCompany(cursor.getString(cursor.getColumnIndex("programCompany")));
						programObject.setOnAirTime(cursor.getString(cursor.getColumnIndex("onAirTime")));
						programObject.setProgramThumb(cursor.getString(cursor.getColumnIndex("programThumb")));
						programObject.setProgramUpdateDate(cursor.getString(cursor.getColumnIndex("programUpdateDate")));
						programObject.setNewIcon(cursor.getString(cursor.getColumnIndex("newIcon")));
						programObject.setIntroduce(cursor.getString(cursor.getColumnIndex("introduce")));
						programObject.setGenreName(cursor.getString(cursor.getColumnIndex("genreName")));

						programObject.setFavoritesDate(cursor.getString(cursor.getColumnIndex("favoritesDate")));
						programObject.setSaveDate(cursor.getString(cursor.getColumnIndex("saveDate")));

						favoritesProgramObject.add(programObject);
					}
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null && !cursor.isClosed()) cursor.close();
				close();
			}

			return favoritesProgramObject;
		}
	}

	/*
	 * 데이터 처리
	 */
	public int initFavoritesProgramT(ProgramObject programObject) {

		// Always inserts, with no check for an existing programId, so calling it twice with the
		// same id leaves two rows. favoritesDate is stored as given, and saveDate gets the current
		// time. The result is 0 on success and -1 if an exception was thrown.
		int successCnt = 0;
		ContentValues cv = null;
		synchronized (DBString.Lock) {
			// database close 로 인한 open 처리
			appDb = appDbHelper.getWritableDatabase();

			try {
				cv = new ContentValues();
				cv.put("programId",programObject.getProgramId());
				cv.put("groupId",programObject.getGroupId());
				cv.put("programName",programObject.getProgramName());
				cv.put("programCompany",programObject.getProgramCompany());
				cv.put("onAirTime",programObject.getOnAirTime());
				cv.put("programThumb",programObject.getProgramThumb());
				cv.put("programUpdateDate",programObject.getProgramUpdateDate());
				cv.put("newIcon",programObject.getNewIcon());
				cv.put("introduce",programObject.getIntroduce());
				cv.put("genreName", programObject.getGenreName());

				cv.put("favoritesDate", programObject.getFavoritesDate());
				cv.put("saveDate", DateUtil.getDateTimeMills());

				appDb.beginTransaction();
				appDb.insert(FAVORITES_PROGRAM_TABLE_NAME, null, cv);
				appDb.setTransactionSuccessful();
				appDb.endTransaction();

			} catch (Exception e) {
				successCnt = -1;
			} finally {
				close();
			}

			return successCnt;
		}
	}

	/*
	 * favoritesProgram 에 저장된 전체 건수
	 */
	public int countAllFavoritesProgramT() {
		// Counts by fetching every row and reading the cursor size. The cursor and the connection
		// are closed before the count is returned.
		synchronized (DBString.Lock) {
			// database close 로 인한 open 처리
			appDb = appDbHelper.getReadableDatabase();

			Cursor cursor = null;
			StringBuffer query;

			query = new StringBuffer();
			query.append("select * ")
					.append(" from " + FAVORITES_PROGRAM_TABLE_NAME);

			cursor = appDb.rawQuery(query.toString(), null);
			int cnt = cursor.getCount();
			cursor.close();
			close();
			return cnt;
		}
	}

	/*
	 * 현재 저장되어 있는 oldest data를 가지고 온다.
	 */
	public ProgramObject sOldDataFavoritesProgramT() {
		// The oldest row is the one with the smallest dbid still present. An empty table gives a
		// ProgramObject with no fields set instead of null, and saveDate is never copied.
		synchronized (DBString.Lock) {
			// database close 로 인한 open 처리
			appDb = appDbHelper.getReadableDatabase();

			Cursor cursor = null;
			StringBuffer query;
			ProgramObject programObject = new ProgramObject();

			query = new StringBuffer();
			// Example: with rows of dbid 3, 7 and 9, the subquery yields 3 and that row is
			// returned.
			query.append("select * ").append(" from " + FAVORITES_PROGRAM_TABLE_NAME).append(" where dbid = ").append(" ( select MIN(dbid) from " + FAVORITES_PROGRAM_TABLE_NAME + " )");

			cursor = appDb.rawQuery(query.toString(), null);
			try {

				if (cursor.getCount() > 0) {
					cursor.moveToFirst();

						programObject.setProgramId(cursor.getString(cursor.getColumnIndex("programId")));
						programObject.setGroupId(cursor.getString(cursor.getColumnIndex("groupId")));
						programObject.setProgramName(cursor.getString(cursor.getColumnIndex("programName")));
						programObject.setProgramCompany(cursor.getString(cursor.getColumnIndex("programCompany")));
						programObject.setOnAirTime(cursor.getString(cursor.getColumnIndex("onAirTime")));
						programObject.setProgramThumb(cursor.getString(cursor.getColumnIndex("programThumb")));
						programObject.setProgramUpdateDate(cursor.getString(cursor.getColumnIndex("programUpdateDate")));
						programObject.setNewIcon(cursor.getString(cursor.getColumnIndex("newIcon")));
						programObject.setIntroduce(cursor.getString(cursor.getColumnIndex("introduce")));
						programObject.setGenreName(cursor.getString(cursor.getColumnIndex("genreName")));

						programObject.setFavoritesDate(cursor.getString(cursor.getColumnIndex("favoritesDate")));

				}
			} catch (Exception e) {
				if (BuildConfig.LOGING) LogUtil.e(e);
			} finally {
				if (cursor != null && !cursor.isClosed()) cursor.close();
				close();
			}
			return programObject;
		}
	}


	/**
	 * Deletes every row with the id. A missing id is not an error and still returns 0, and -1
	 * means an exception was thrown.
	 */
	public int dFavoritesProgramT(String _programId) {

		int successCnt = 0;
		synchronized (DBString.Lock) {
			// database close 로 인한 open 처리
			appDb = appDbHelper.getWritableDatabase();

			try {
				String tempSQL = " where programId = ? ";

				appDb.beginTransaction();
				try {
					appDb.execSQL("delete from " + FAVORITES_PROGRAM_TABLE_NAME + tempSQL, new Object[] { String.valueOf(_programId) });
					appDb.setTransactionSuccessful();
				} finally {
					appDb.endTransaction();
				}

			} catch (Exception e) {
				successCnt = -1;
			} finally {
				close();
			}

			return successCnt;
		}
	}

	/**
	 * Reads sqlite_sequence, where SQLite keeps the largest rowid handed out for each
	 * AUTOINCREMENT table. The result is null when the table has no entry yet, and if several rows
	 * matched, the last one's seq would win.
	 */
	public String printAutoIncrements(String _tableName) {
		synchronized (DBString.Lock) {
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
	}

	/**
	 * Runs on the current appDb with no lock and no reopen, so it works only while a connection is
	 * open.
	 */
	public int getRowCount(String query) {
		Cursor cursor = appDb.rawQuery(query, null);
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	// Row count of a query whose values are passed as bind arguments
	private int getRowCount(String query, String[] selectionArgs) {
		// Called from iFavoritesProgramT while the lock is held and appDb is open.
		Cursor cursor = appDb.rawQuery(query, selectionArgs);
		try {
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}


	/**
	 * Drops the millisecond part: text matching yyyy-MM-dd HH:mm:ss.SSS is parsed and rewritten as
	 * yyyy-MM-dd HH:mm:ss. Text that fails to parse comes back unchanged.
	 */
	public String dateForm(String date) {
		try {
			SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");			
			Date java_date;
			java_date = fm.parse(date);
			SimpleDateFormat inputFm = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			date = inputFm.format(java_date);
		} catch (ParseException e) {

		} 
		return date;
	}

	/**
	 * Version 1 means onCreate runs only when the file is new. onUpgrade does nothing, so an
	 * existing file keeps its schema.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		// inner class

		DatabaseHelper(Context context) {
			// The one-argument form always targets the hidden file on external storage.
			super(context, Environment.getExternalStorageDirectory() + File.separator + "freecast_one" + File.separator + DATABASE_NAME, null, 1);
		}

		DatabaseHelper(Context context, String dbName) {
			// A plain name resolves in the app's private database folder, while the absolute
			// external path from open is used as given.
			super(context, dbName, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Creates the table inside a transaction when the helper first makes the file.
			db.beginTransaction();
			db.execSQL(FAVORITES_PROGRAM_TABLE_CREATE);
			db.setTransactionSuccessful();
			db.endTransaction();
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}
