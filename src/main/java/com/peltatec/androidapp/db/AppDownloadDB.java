/*
 * Stores downloaded casts in a single SQLite table and converts rows to and from CastObject
 * instances. A static singleton chooses one of three database files from two flags: a hidden file
 * on external storage, or one of two internal files. It reopens on a different file when a caller
 * asks for other flags. Each method that fetches a connection synchronizes on DBString.Lock, puts
 * the connection in the shared appDb field, runs its SQL, and ends with close(), which drops the
 * connection but keeps the helper for the next call. getInstance or open must run before any
 * query, because the query methods dereference appDbHelper.
 */
package com.peltatec.androidapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.text.TextUtils;

import com.free.cast.listen.one.object.CastObject;
import com.elrotec.android.util.DateUtil;
import com.elrotec.android.util.LogUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Local database for downloaded casts.
 */
public class AppDownloadDB {
	private static final String TAG = "AppDownloadDB";

	private final Context dbContext;
	/**
	 * Connection for the method now running; each query method sets it and close() clears it, so
	 * getRowCount only works inside one of those calls.
	 */
	private SQLiteDatabase appDb;
	/**
	 * Fixes which database file is used; null until open runs and again after dbClose.
	 */
	private DatabaseHelper appDbHelper;
	/**
	 * Shared object handed out by getInstance; dbClose sets it back to null so the next
	 * getInstance builds a new one.
	 */
	private static AppDownloadDB instance;

	/**
	 * On first use this opens with both flags false, which selects the external-storage file;
	 * after that it returns the existing object whichever file that object was opened on.
	 */
	public static AppDownloadDB getInstance(Context context){
		if(null == instance){
			instance = new AppDownloadDB(context);
			instance.open(false, false);
		}
		return instance;
	}
	/**
	 * Rebuilds the singleton when the requested flags differ from the stored ones. Example: opened
	 * with (false, false), then called with (true, false), dbClose tears down the old object and a
	 * new one opens the internal file.
	 */
	public static AppDownloadDB getInstance(Context context, boolean isInternalStorage, boolean isInternalStorageBackup){
		if(null == instance){
			instance = new AppDownloadDB(context);
			instance.open(isInternalStorage, isInternalStorageBackup);
		}else{
			// The static flags hold the values from the open call that last created a helper, so
			// this compares against the file currently in use.
			if(AppDownloadDB.isInternalStorage != isInternalStorage || AppDownloadDB.isInternalStorageBackup != isInternalStorageBackup){
				instance.dbClose();
				instance = new AppDownloadDB(context);
				instance.open(isInternalStorage, isInternalStorageBackup);
			}
		}
		return instance;
	}
	/**
	 * Keeps only the context; no database file is chosen until open is called.
	 */
	public AppDownloadDB(Context context) {
		this.dbContext = context;
	}

	/**
	 * Only the first call on an object picks the file and updates the static flags; later calls
	 * find appDbHelper set and change nothing. Returns this so calls can be chained.
	 */
	public AppDownloadDB open(boolean isInternalStorage, boolean isInternalStorageBackup) throws SQLException {
		if (appDbHelper == null) {
			
			// The flags are recorded before the helper is built, so a later getInstance compares
			// against this selection.
			AppDownloadDB.isInternalStorage = isInternalStorage;
			AppDownloadDB.isInternalStorageBackup = isInternalStorageBackup;
			
			// Internal without backup picks the plain internal name, internal with backup picks
			// the backup name, and when isInternalStorage is false the backup flag is ignored.
			// SQLiteOpenHelper resolves a bare name inside the app's database directory, while an
			// absolute path is used as given.
			if(isInternalStorage == true){
				if(isInternalStorageBackup == false){
					appDbHelper = new DatabaseHelper(dbContext, DATABASE_NAME_INTERNAL);
				}else{
					appDbHelper = new DatabaseHelper(dbContext, DATABASE_NAME_INTERNAL_BACKUP);
				}
			}else{
				// The external file lives in a subfolder of the external storage root under the
				// dot-prefixed name.
				appDbHelper = new DatabaseHelper(dbContext
						, Environment.getExternalStorageDirectory() + File.separator + "freecast_one" + File.separator + DATABASE_NAME);
			}
		}

		return this;
	}

	/**
	 * Ends only the connection and leaves the helper, so the next query method can fetch a
	 * connection again.
	 */
	public void close() {
		if (appDb != null) {
			appDb.close();
		}
		
		appDb = null;
	}
	/**
	 * Full teardown: connection, helper and singleton are all released, so this object cannot run
	 * queries until open is called on it again.
	 */
	public void dbClose() {
		if (appDb != null) {
			appDb.close();
		}
		if(appDbHelper != null){
			appDbHelper.close();
		}
		
		appDb = null;
		appDbHelper = null;
		instance = null;
	}

	/**
	 * Every query method ends by calling close(), so outside such a call this returns false even
	 * while the helper exists.
	 */
	public boolean isOpen() {
		if (appDbHelper == null) {
			return false;
		}
		if (appDb == null) {
			return false;
		}
		return appDb.isOpen();
	}

	// Quotes a value as an SQL string literal, escaping embedded quotes
	private static String sqlText(Object value) {
		// String.valueOf turns null into the text null, so a null value is written as that
		// four-letter string rather than SQL NULL; a value like it's becomes 'it''s'.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	/** "I": insert or update the cast, anything else: delete it **/
	public int iDownCastT(String i_d, CastObject castObject){
		// Returns 0 on success, including a delete that finds no row. Returns -1 when any step
		// inside the try throws, and a null i_d ends up there too. The connection is closed on
		// both paths.
		synchronized (DBString.Lock) {
			appDb = appDbHelper.getWritableDatabase();
			
			// Counts the rows already stored for this castId; any count above zero selects update
			// or delete, so duplicate rows for one castId are all changed together.
			int scoreCount = 0;
			ContentValues initialValues = null;
			
			try {
				String where_condition = " where castId = " + sqlText(castObject.getCastId()) + " ";
				// getRowCount reads the appDb field, so the connection must be opened first, as
				// the line above the try does.
				scoreCount = getRowCount("select * from " + DOWNLOAD_CAST_TABLE_NAME + where_condition);
				
				String query = "";
				// The match ignores case, so "i" also inserts or updates; any other text,
				// including an empty string, deletes.
				if(i_d.equalsIgnoreCase("I")){
					if(scoreCount > 0){
						
						// castId itself is not rewritten. seekToTime goes in unquoted as a number,
						// the flags as 1 or 0, and the completed count as quoted text in temp1.
						// saveDate is always reset to the current value, unlike the insert path,
						// which keeps a saveDate already set on the object.
						query = "update " + DOWNLOAD_CAST_TABLE_NAME + " set"
								+ " title = " + sqlText(castObject.getTitle()) + ", "
								+ " mp3Url = " + sqlText(castObject.getMp3Url()) + ", "
								+ " airDate = " + sqlText(castObject.getAirDate()) + ", "
								+ " contentType = " + sqlText(castObject.getContentType()) + ", "
								+ " programTitle = " + sqlText(castObject.getProgramTitle()) + ", "
								+ " programIntroduce = " + sqlText(castObject.getProgramIntroduce()) + ", "
								+ " programId = " + sqlText(castObject.getProgramId()) + ", "
								+ " seekToTime = " + castObject.getSeekToTime() + ", "
								+ " isDeleteCheck = " + (castObject.isDeleteCheck()?1:0) + ", "
								+ " isClickDownload = " + (castObject.isClickDownload()?1:0) + ", "
								+ " isDownloaCompleted = " + (castObject.isDownloaCompleted()?1:0) + ", "
								+ " fileSize = " + sqlText(castObject.getFileSize()) + ", "
								+ " temp1 = '" + castObject.getDownloadCompletedCount() + "', "
								+ " saveDate = '" + DateUtil.getDateTimeMills() + "' "
								+ where_condition;
						
						// Ending the transaction in finally releases it even when execSQL throws;
						// that exception then reaches the outer catch and yields -1.
						appDb.beginTransaction();
	    				try {
	    					appDb.execSQL(query);
	    					appDb.setTransactionSuccessful();
	    				} finally {
	    					appDb.endTransaction();
	    				}
		    		
					}else{
						
						// ContentValues binds each value, so no quoting is needed here, and a null
						// field is stored as SQL NULL, not as a string.
						initialValues = new ContentValues();
		    			
					
						initialValues.put("castId", castObject.getCastId());
						initialValues.put("title", castObject.getTitle());
						initialValues.put("mp3Url", castObject.getMp3Url());
						initialValues.put("airDate", castObject.getAirDate());
						initialValues.put("contentType", castObject.getContentType());
						initialValues.put("programTitle", castObject.getProgramTitle());
						initialValues.put("programIntroduce", castObject.getProgramIntroduce());
						initialValues.put("programId", castObject.getProgramId());
						initialValues.put("seekToTime", castObject.getSeekToTime());
						initialValues.put("isDeleteCheck", castObject.isDeleteCheck()?1:0);
						initialValues.put("isClickDownload", castObject.isClickDownload()?1:0);
						initialValues.put("isDownloaCompleted", castObject.isDownloaCompleted()?1:0);
						initialValues.put("fileSize", castObject.getFileSize());
						initialValues.put("temp1", castObject.getDownloadCompletedCount());
						// A saveDate already carried by the object is kept; only an empty or null
						// one is replaced with the current value.
						if(TextUtils.isEmpty(castObject.getSaveDate())){
							initialValues.put("saveDate", DateUtil.getDateTimeMills());
						}else{
							initialValues.put("saveDate", castObject.getSaveDate());
						}
		    			
		    			appDb.beginTransaction();
		    			// SQLiteDatabase.insert reports errors by returning -1 instead of
		    			// throwing, and that result is not checked, so this path still returns 0.
		    			appDb.insert(DOWNLOAD_CAST_TABLE_NAME, null, initialValues);
		    			appDb.setTransactionSuccessful();
		    			appDb.endTransaction();
					}
				}else{
					// When no row matches, nothing is executed and the method still returns 0.
					if(scoreCount > 0){
						query = "delete from " + DOWNLOAD_CAST_TABLE_NAME
								+ " where castId = " + sqlText(castObject.getCastId()) + " ";
						
		    			appDb.beginTransaction();
	    				try {
	    					appDb.execSQL(query);
	    					appDb.setTransactionSuccessful();
	    				} finally {
	    					appDb.endTransaction();
	    				}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				return -1;
			} finally {
				close();
			}

			return 0;
		}
	}
	
	/**
	 * Returns every row, newest first, because autoincrement dbid values rise with each insert. A
	 * table with no rows gives an empty list. An error partway through is swallowed silently and
	 * returns the rows read up to that point.
	 */
	public ArrayList<CastObject> sAllDownCastT(){
		synchronized (DBString.Lock) {
			appDb = appDbHelper.getReadableDatabase();
			
			ArrayList<CastObject> resultArray = new ArrayList<CastObject>();
			CastObject castObject = null;
			
			StringBuffer query = new StringBuffer();
			
			query.append("select * ")
					.append(" from ").append(DOWNLOAD_CAST_TABLE_NAME)
					.append(" where 1 = 1")
					.append(" order by dbid desc");

			Cursor cursor = appDb.rawQuery(query.toString(), null);

			try {
				
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						castObject = new CastObject();
						castObject.setCastId(cursor.getString(cursor.getColumnIndex("castId")));
						castObject.setTitle(cursor.getString(cursor.getColumnIndex("title")));
						castObject.setMp3Url(cursor.getString(cursor.getColumnIndex("mp3Url")));
						castObject.setAirDate(cursor.getString(cursor.getColumnIndex("airDate")));
						castObject.setContentType(cursor.getString(cursor.getColumnIndex("contentType")));
						castObject.setProgramTitle(cursor.getString(cursor.getColumnIndex("programTitle")));
						castObject.setProgramIntroduce(cursor.getString(cursor.getColumnIndex("programIntroduce")));
						castObject.setProgramId(cursor.getString(cursor.getColumnIndex("programId")));
						castObject.setSeekToTime(cursor.getInt(cursor.getColumnIndex("seekToTime")));
						castObject.setDeleteCheck(cursor.getInt(cursor.getColumnIndex("isDeleteCheck")) == 1);
						castObject.setClickDownload(cursor.getInt(cursor.getColumnIndex("isClickDownload")) == 1);
						castObject.setDownloaCompleted(cursor.getInt(cursor.getColumnIndex("isDownloaCompleted")) == 1);
						castObject.setFileSize(cursor.getString(cursor.getColumnIndex("fileSize")));
						castObject.setSaveDate(cursor.getString(cursor.getColumnIndex("saveDate")));
						try{
							// temp1 holds the completed count as text: null or empty gives 0, "3"
							// gives 3, and non-numeric text such as "x" throws
							// NumberFormatException, which the catch turns into 0.
							castObject.setDownloadCompletedCount(TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("temp1"))) ? 0 : Integer.valueOf(cursor.getString(cursor.getColumnIndex("temp1"))));
						}catch(Exception e){
							castObject.setDownloadCompletedCount(0);
						}
						
						resultArray.add(castObject);

					}
				}

			} catch (Exception e) {
				
			}finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				close();
			}

			return resultArray;
		}

	}
	
	/**
	 * Returns only rows whose download is not complete. They are sorted by completed count as a
	 * number, then oldest first. Casting matters: counts "10" and "2" sort as 2 then 10, whereas
	 * text order would put "10" first. An empty temp1 casts to 0 and sorts ahead.
	 */
	public ArrayList<CastObject> sFileDownCastT(){
		synchronized (DBString.Lock) {
			appDb = appDbHelper.getReadableDatabase();
			
			ArrayList<CastObject> resultArray = new ArrayList<CastObject>();
			CastObject castObject = null;
			
			StringBuffer query = new StringBuffer();
			
			query.append("select * ")
					.append(" from ").append(DOWNLOAD_CAST_TABLE_NAME)
					.append(" where 1 = 1")
					.append(" and isDownloaCompleted = 0")
					.append(" order by cast(temp1 as integer) asc, dbid asc");

			Cursor cursor = appDb.rawQuery(query.toString(), null);

			try {
				
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						castObject = new CastObject();
						castObject.setCastId(cursor.getString(cursor.getColumnIndex("castId")));
						castObject.setTitle(cursor.getString(cursor.getColumnIndex("title")));
						castObject.setMp3Url(cursor.getString(cursor.getColumnIndex("mp3Url")));
						castObject.setAirDate(cursor.getString(cursor.getColumnIndex("airDate")));
						castObject.setContentType(cursor.getString(cursor.getColumnIndex("contentType")));
						castObject.setProgramTitle(cursor.getString(cursor.getColumnIndex("programTitle")));
						castObject.setProgramIntroduce(cursor.getString(cursor.getColumnIndex("programIntroduce")));
						castObject.setProgramId(cursor.getString(cursor.getColumnIndex("programId")));
						castObject.setSeekToTime(cursor.getInt(cursor.getColumnIndex("seekToTime")));
						castObject.setDeleteCheck(cursor.getInt(cursor.getColumnIndex("isDeleteCheck")) == 1);
						castObject.setClickDownload(cursor.getInt(cursor.getColumnIndex("isClickDownload")) == 1);
						castObject.setDownloaCompleted(cursor.getInt(cursor.getColumnIndex("isDownloaCompleted")) == 1);
						castObject.setFileSize(cursor.getString(cursor.getColumnIndex("fileSize")));
						castObject.setSaveDate(cursor.getString(cursor.getColumnIndex("saveDate")));
						try{
							castObject.setDownloadCompletedCount(TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("temp1"))) ? 0 : Integer.valueOf(cursor.getString(cursor.getColumnIndex("temp1"))));
						}catch(Exception e){
							castObject.setDownloadCompletedCount(0);
						}
						resultArray.add(castObject);

					}
				}

			} catch (Exception e) {
				// Unlike sAllDownCastT, a read failure here is logged; rows read before it are
				// still returned.
				LogUtil.e(e);
				
			}finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				close();
			}

			return resultArray;
		}

	}
	
	//다운로드 정보가 없을경우 최초로 저장한다.
	public int initDownCastT(CastObject castObject){
		// Always inserts a new row without checking for an existing castId, so calling it twice
		// for one cast stores two rows. temp1 is not set and keeps its '' default, which the
		// readers turn into 0. Returns 0, or -1 if the insert step throws.
		synchronized (DBString.Lock) {
			appDb = appDbHelper.getWritableDatabase();
			
			ContentValues initialValues = null;
			
			try {
				
				initialValues = new ContentValues();
    			
			
				initialValues.put("castId", castObject.getCastId());
				initialValues.put("title", castObject.getTitle());
				initialValues.put("mp3Url", castObject.getMp3Url());
				initialValues.put("airDate", castObject.getAirDate());
				initialValues.put("contentType", castObject.getContentType());
				initialValues.put("programTitle", castObject.getProgramTitle());
				initialValues.put("programIntroduce", castObject.getProgramIntroduce());
				initialValues.put("programId", castObject.getProgramId());
				initialValues.put("seekToTime", castObject.getSeekToTime());
				initialValues.put("isDeleteCheck", castObject.isDeleteCheck()?1:0);
				initialValues.put("isClickDownload", castObject.isClickDownload()?1:0);
				initialValues.put("isDownloaCompleted", castObject.isDownloaCompleted()?1:0);
				initialValues.put("fileSize", castObject.getFileSize());
				initialValues.put("saveDate", DateUtil.getDateTimeMills());
    			
    			appDb.beginTransaction();
    			appDb.insert(DOWNLOAD_CAST_TABLE_NAME, null, initialValues);
    			appDb.setTransactionSuccessful();
    			appDb.endTransaction();

			} catch (Exception e) {
				return -1;
			} finally {
				close();
			}

			return 0;
		}

	}

	/**
	 * Clears the completed and clicked flags and stamps saveDate on every row with this castId,
	 * leaving other columns as they were; such rows then show up in sFileDownCastT again. Returns
	 * 0 even when no row matches.
	 */
	public int uUnCompletedDownCastT(CastObject castObject){
		synchronized(DBString.Lock) {
			appDb = appDbHelper.getWritableDatabase();
			try {
				String updateField = " saveDate = '" + DateUtil.getDateTimeMills() + "' ";
				String where_condition = " where castId = " + sqlText(castObject.getCastId()) + " ";
				
				String query = "update " + DOWNLOAD_CAST_TABLE_NAME + " set"
						+ " isDownloaCompleted = 0, "
						+ "  isClickDownload = 0, "
						+ updateField
						+ where_condition;
				
				appDb.beginTransaction();
				try {
					appDb.execSQL(query);
					appDb.setTransactionSuccessful();
				} finally {
					appDb.endTransaction();
				}
			} catch (Exception e) {
				return -1;
			} finally {
				close();
			}

			return 0;
		}
	}
	
	/**
	 * Reads the row with the smallest dbid, the oldest still stored. The result is never null: on
	 * an empty table or a read error it is a CastObject carrying only its constructor defaults, so
	 * callers must check its fields rather than test for null.
	 */
	public CastObject sOldDataDownCastT(){

		synchronized (DBString.Lock) {
			CastObject castObject = null;

			appDb = appDbHelper.getReadableDatabase();
			castObject = new CastObject();
			
			StringBuffer query = new StringBuffer();
			
			query.append("select * ")
					.append(" from ").append(DOWNLOAD_CAST_TABLE_NAME)
					.append(" where dbid =  ( select MIN(dbid) from " + DOWNLOAD_CAST_TABLE_NAME + " )");

			Cursor cursor = appDb.rawQuery(query.toString(), null);
			
			try {
				if (cursor.getCount() > 0) {
					if (cursor.moveToFirst()) {

						castObject.setCastId(cursor.getString(cursor.getColumnIndex("castId")));
						castObject.setTitle(cursor.getString(cursor.getColumnIndex("title")));
						castObject.setMp3Url(cursor.getString(cursor.getColumnIndex("mp3Url")));
						castObject.setAirDate(cursor.getString(cursor.getColumnIndex("airDate")));
						castObject.setContentType(cursor.getString(cursor.getColumnIndex("contentType")));
						castObject.setProgramTitle(cursor.getString(cursor.getColumnIndex("programTitle")));
						castObject.setProgramIntroduce(cursor.getString(cursor.getColumnIndex("programIntroduce")));
						castObject.setProgramId(cursor.getString(cursor.getColumnIndex("programId")));
						castObject.setSeekToTime(cursor.getInt(cursor.getColumnIndex("seekToTime")));
						castObject.setDeleteCheck(cursor.getInt(cursor.getColumnIndex("isDeleteCheck")) == 1);
						castObject.setClickDownload(cursor.getInt(cursor.getColumnIndex("isClickDownload")) == 1);
						castObject.setDownloaCompleted(cursor.getInt(cursor.getColumnIndex("isDownloaCompleted")) == 1);
						castObject.setFileSize(cursor.getString(cursor.getColumnIndex("fileSize")));
						castObject.setSaveDate(cursor.getString(cursor.getColumnIndex("saveDate")));
						try{
							castObject.setDownloadCompletedCount(TextUtils.isEmpty(cursor.getString(cursor.getColumnIndex("temp1"))) ? 0 : Integer.valueOf(cursor.getString(cursor.getColumnIndex("temp1"))));
						}catch(Exception e){
							castObject.setDownloadCompletedCount(0);
						}
					}
				}

			} catch (Exception e) {
				LogUtil.e(e);
				
			}finally {

				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				close();
			}

			return castObject;
		}
	}

	/**
	 * Reads SQLite's sqlite_sequence table, where AUTOINCREMENT tables keep their highest issued
	 * id. Returns that seq as text, or null when the table has no entry yet or the read throws.
	 * The loop keeps the value from the last matching row.
	 */
	public String printAutoIncrements(String tableName) {
		synchronized (DBString.Lock) {
		appDb = appDbHelper.getReadableDatabase();
		String query = null;

		query = "SELECT * FROM SQLITE_SEQUENCE "
				+ " where name = " + sqlText(tableName) + " ";

		Cursor cursor = appDb.rawQuery(query, null);
		String seq = null;

		try {
			if (cursor.moveToFirst()) {
				do {
					seq = cursor.getString(cursor.getColumnIndex("seq"));

				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			return seq;
		}finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				close();
			}
			close();
		}

		return seq;
		}
	}

	/**
	 * Takes no lock and fetches no connection of its own: the caller must hold DBString.Lock and
	 * have set appDb. The count comes from the cursor's row count, and the cursor is closed before
	 * the method returns.
	 */
	public int getRowCount(String query) {
		Cursor cursor = appDb.rawQuery(query, null);
		try {
			int count = cursor.getCount();
        	return count;
		} finally {
			cursor.close();
		}
	}

	/**
	 * Drops the millisecond part: text ending ":05.123" comes back ending ":05". Text that does
	 * not match the longer pattern fails to parse and is returned unchanged.
	 */
	public String dateForm(String updateTime) {
		// Both formatters are created per call, so no SimpleDateFormat instance is shared between
		// threads.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		Date date;
		try {
			date = df.parse(updateTime);
			SimpleDateFormat fm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			updateTime = fm.format(date);
		} catch (ParseException e) {
			// unparsable input is returned unchanged
		}

		return updateTime;
	}




	/**
	 * Shared by all instances; they record which file the current singleton was opened on, for
	 * getInstance to compare.
	 */
	private static boolean isInternalStorage;
	private static boolean isInternalStorageBackup;
	/**
	 * The leading dot marks the external file as hidden by the usual file-name convention.
	 */
	public static final String DATABASE_NAME = ".freecastDownload.db";
	public static final String DATABASE_NAME_INTERNAL = "freecastDownload.db";
	public static final String DATABASE_NAME_INTERNAL_BACKUP = "freecastDownloadBackup.db";
	
	private static final String DOWNLOAD_CAST_TABLE_NAME = "downloadCastT";
	/**
	 * dbid orders rows by insertion for the sorts above. temp1 carries the completed count as
	 * text, and temp2 is never read or written in this class. Columns left out of an insert take
	 * these '' or 0 defaults.
	 */
	private static final String DOWNLOAD_CAST_TABLE_CREATE = "create table "+DOWNLOAD_CAST_TABLE_NAME+" (" +
			"dbid integer primary key autoincrement, " +
			"castId text default '', " +
			"title text default '', " +
			"mp3Url text default '', " +
			"airDate text default '', " +
			"contentType text default '', " +
			"programTitle text default '', " +
			"programIntroduce text default '', " +
			"programId text default '', " +
			"seekToTime integer default 0, " +
			"isDeleteCheck integer default 0, " +
			"isClickDownload integer default 0, " +
			"isDownloaCompleted integer default 0, " +
			"fileSize text default '0', " +
			"saveDate text default '', " +
			"temp1 text default '', " +
			"temp2 text default '' " +
			"); ";
	
	/**
	 * Version stays at 1 and onUpgrade is empty, so the table is only built by onCreate when the
	 * file is new; an existing file keeps its current columns.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		/**
		 * Fixed to the external-storage path; open always uses the two-argument constructor
		 * instead.
		 */
		DatabaseHelper(Context context) {
			super(context, Environment.getExternalStorageDirectory() + File.separator + "freecast_one" + File.separator + DATABASE_NAME, null , 1);
		}
		DatabaseHelper(Context context, String databaseName) {
			super(context, databaseName, null , 1);
		}
		
		/**
		 * SQLiteOpenHelper calls this only when the chosen file has no database yet, on the first
		 * getReadableDatabase or getWritableDatabase.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			db.beginTransaction();
			db.execSQL(DOWNLOAD_CAST_TABLE_CREATE);
			db.setTransactionSuccessful();
			db.endTransaction();
		}
		/**
		 * With the version constant at 1 this is not reached; a schema change needs a higher
		 * version and migration steps here.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

}
