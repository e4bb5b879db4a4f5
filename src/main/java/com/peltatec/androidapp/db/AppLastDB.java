/*
 * Keeps a history of recently heard casts in one SQLite table, lastCastT, and maps its rows to and
 * from CastObject. getInstance hands out one shared instance whose DatabaseHelper points at either
 * an app-internal database name or a file under the external storage directory; asking for the
 * other location closes that instance and builds a new one. Every data method takes DBString.Lock,
 * fetches a readable or writable database into appDb, runs its SQL and calls close() in finally,
 * which releases the database but keeps the helper for the next call. Writers return 0 on success
 * and -1 on a caught exception, and recency order everywhere comes from saveDate.
 */
package com.peltatec.androidapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.free.cast.listen.one.object.CastObject;
import com.elrotec.android.util.DateUtil;
import com.elrotec.android.util.LogUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AppLastDB {
	/**
	 * File name used for the external-storage path built in open; the internal variant below has
	 * no directory, so SQLiteOpenHelper places it in the app's own database directory.
	 */
	private static final String DATABASE_NAME 		= ".freecastLast.db";
	private static final String DATABASE_NAME_INTERNAL 		= "freecastLast.db";
	private static final String LAST_CAST_TABLE_NAME 		= "lastCastT";
  /**
   * dbid autoincrement makes SQLite keep a sqlite_sequence row for this table, which
   * printAutoIncrements reads. Booleans are stored as 0 or 1 integers. castId carries no unique
   * constraint, so one row per castId holds only as long as writers check first, as iLastCastT
   * does. No code in this class reads or writes temp1 or temp2.
   */
  private static final String LAST_CAST_TABLE_CREATE	 		= "create table " + LAST_CAST_TABLE_NAME + " (dbid integer primary key autoincrement, castId text default '', title text default '', mp3Url text default '', airDate text default '', contentType text default '', programTitle text default '', programIntroduce text default '', programId text default '', seekToTime integer default 0, isDeleteCheck integer default 0, isClickDownload integer default 0, isDownloaCompleted integer default 0, fileSize text default '0', saveDate text default '', temp1 text default '', temp2 text default '' ); ";

	/**
	 * Row cap checked by iLastCastT before each new insert; being public and non-final, it can be
	 * changed at run time and takes effect on the next insert.
	 */
	public static int LASTCAST_MAX_SIZE = 10000;
	/**
	 * Rows per page for sLastCastTPage; this also sets the offset step between pages.
	 */
	private static int LASTCAST_PAGE_MAX_SIZE = 50;
	private static int LASTCAST_SHOW_MAX_SIZE = 100;
	/**
	 * dbContext is only handed to the helper; appDbHelper is built once in open, while appDb is
	 * reassigned by every data method and set back to null by close.
	 */
	private final Context dbContext;
	private DatabaseHelper appDbHelper;
	private SQLiteDatabase appDb;

	private static final String TAG = "AppLastDB";

	/**
	 * On the first call this opens on external storage; later calls return the existing instance
	 * whatever its storage location, unlike the two-argument overload, which can switch locations.
	 */
	public static	AppLastDB getInstance(Context context) {
		if(instance == null) {
			instance	= new AppLastDB(context);
			instance.open(false);
	}
		return instance;
	}

	/**
	 * The requested flag is compared with the static isInternalStorage recorded by the last open.
	 * For example, an instance opened internal and then asked for false is torn down with dbClose
	 * and rebuilt on the external file. No rows are copied between the two files here.
	 */
	public static	AppLastDB getInstance(Context context, boolean isInternalStorage) {
		if(instance == null) {
			instance	= new AppLastDB(context);
			instance.open(isInternalStorage);
		} else {
			// 저장소 위치가 바뀌면 db를 닫고 다시 연다
			if(isInternalStorage != AppLastDB.isInternalStorage){
				instance.dbClose();
				instance	= new AppLastDB(context);
				instance.open(isInternalStorage);
			}

		}
		return instance;
	}

	/**
	 * Shared by both getInstance overloads; dbClose sets it back to null so the next getInstance
	 * call builds a fresh object.
	 */
	private static AppLastDB instance	= null;
	/**
	 * Written by open through this.isInternalStorage; because the field is static, it describes
	 * the location of the most recently opened instance.
	 */
	private static boolean isInternalStorage	= false;


	/**
	 * Only stores the context; open must run before any data method, since each one dereferences
	 * appDbHelper.
	 */
	public AppLastDB(Context ctx) {
		this.dbContext = ctx;
	}

	/**
	 * Only builds the helper; no database file is opened here. The file is opened lazily when a
	 * data method calls getReadableDatabase or getWritableDatabase. When a helper already exists,
	 * the flag is ignored and the recorded location stays as it was. The external path is the
	 * external storage directory, then freecast_one, then the dot-prefixed name.
	 */
	public AppLastDB open(boolean isInternalStorage) throws SQLException {
		if(appDbHelper == null){
			this.isInternalStorage	= isInternalStorage;
			if(isInternalStorage){
				appDbHelper = new DatabaseHelper(dbContext, DATABASE_NAME_INTERNAL);
			} else {
				appDbHelper = new DatabaseHelper(dbContext, Environment.getExternalStorageDirectory() + File.separator + "freecast_one" + File.separator + DATABASE_NAME);
			}
		}
	    return this;
	}

	/**
	 * Called in the finally block of every data method; it releases only the database handle, so
	 * the next call can fetch it again from the still-live helper.
	 */
	public void close() {
		if(appDb != null){
			appDb.close();
		}
	    appDb = null;
	}

	/**
	 * Full teardown: it drops the helper too and clears the static instance. A caller must go
	 * through getInstance again afterward rather than reuse this object.
	 */
	public void dbClose() {
		if(appDb != null){
			appDb.close();
		}
		if(appDbHelper != null){
			appDbHelper.close();
		}
	    appDb = null;
	    appDbHelper = null;
	    instance	= null;
	}

	/**
	 * Data methods null appDb in their finally blocks, so this returns true only while one of them
	 * is running, and false between calls.
	 */
	public boolean isOpen(){
		if(appDbHelper == null){
			return false;
		}
		if(appDb == null){
			return false;
		}
		return appDb.isOpen();
	}

	 /**
	  * Schema version is fixed at 1 in both constructors, so onCreate builds the table once per
	  * new file and the empty onUpgrade holds no migration steps.
	  */
	 private static class DatabaseHelper extends SQLiteOpenHelper {

		 // 지정한 경로
		 DatabaseHelper(Context context, String databasesPath) {
			 super(context, databasesPath, null, 1);
		 }

		 // 외부 저장소
		 DatabaseHelper(Context context) {
			 // Builds the same external path that open assembles for the non-internal case.
			 super(context,Environment.getExternalStorageDirectory() + File.separator + "freecast_one" + File.separator + DATABASE_NAME, null, 1);
		 }

		 @Override
		 public void onCreate(SQLiteDatabase db) {
			 // Runs only when the database file has no schema yet, creating the single table
			 // inside a transaction.
			 db.beginTransaction();
				db.execSQL(LAST_CAST_TABLE_CREATE);
				db.setTransactionSuccessful();
				db.endTransaction();
		 }

		 @Override
		 public void onUpgrade(SQLiteDatabase mSqliteDatabase, int oldVersion, int newVersion) {

		 }
	 }




	/**
	 * 최근 들은 컨텐츠 정보
	 * Last_Cast_Table
	 * 
	 * @param flag (I = Insert, 그 외 = Delete)
	 */
	public int iLastCastT(String flag, CastObject castObject) {
		// All methods reassign the shared appDb field, so each one holds DBString.Lock for the
		// whole operation, printAutoIncrements included.
		synchronized(DBString.Lock){

			// The writable handle is fetched inside the lock so that no other method can swap or
			// close appDb while this one uses it.
			appDb = appDbHelper.getWritableDatabase();
			long retVal = 0;
			try {
				// The same where clause and bound castId serve the existence check, the update and
				// the delete, so all three act on every row with that id.
				String whereCheckSql = " where castId = ? ";
				String[] whereArgs = new String[] { String.valueOf(castObject.getCastId()) };
				StringBuilder selectSql = null;
				StringBuilder insertSql = null;
				StringBuilder deleteSql = null;
				int rowCount = 0;
		
				selectSql = new StringBuilder();
				selectSql.append("select * from " + LAST_CAST_TABLE_NAME + whereCheckSql);
				// rowCount here counts rows with this castId only. It decides between update and
				// insert for flag I, and whether the delete runs for any other flag.
				rowCount = getRowCount(selectSql.toString(), whereArgs);
				
				if (flag.equalsIgnoreCase("I")) {
					// An existing entry is updated in place, and the fresh saveDate moves it to
					// the top of every saveDate-descending query. castId and dbid are left
					// unchanged.
					if(rowCount > 0){ //update
						// Last_Cast_Table
						insertSql = new StringBuilder();
				
						insertSql.append("update " + LAST_CAST_TABLE_NAME);
						insertSql.append(" set title = ?, ");
						insertSql.append(" mp3Url = ?, ");
						insertSql.append(" airDate = ?, ");
						insertSql.append(" contentType = ?, ");
						insertSql.append(" programTitle = ?, ");
						insertSql.append(" programIntroduce = ?, ");
						insertSql.append(" programId = ?, ");
						// Numeric columns are concatenated into the SQL text as numbers, while
						// text columns go through the ? placeholders bound below.
						insertSql.append(" seekToTime = " + castObject.getSeekToTime() + ", ");
						insertSql.append(" isDeleteCheck = " + (castObject.isDeleteCheck() ? 1 : 0) + ", ");
						insertSql.append(" isClickDownload = " + (castObject.isClickDownload() ? 1 : 0) + ", ");
						insertSql.append(" isDownloaCompleted = " + (castObject.isDownloaCompleted() ? 1 : 0) + ", ");
						insertSql.append(" fileSize = ?, ");
						insertSql.append(" saveDate = ? ");
						insertSql.append(whereCheckSql);

						// The order must match the placeholders above: nine set values, then
						// castId last for the trailing where clause. A null getter result is bound
						// as SQL NULL here, as the insert branch stores it through ContentValues.
						Object[] updateArgs = new Object[] {
								castObject.getTitle(),
								castObject.getMp3Url(),
								castObject.getAirDate(),
								castObject.getContentType(),
								castObject.getProgramTitle(),
								castObject.getProgramIntroduce(),
								castObject.getProgramId(),
								castObject.getFileSize(),
								String.valueOf(DateUtil.getDateTimeMillsecond()),
								whereArgs[0]
						};

						appDb.beginTransaction();
						try {
							appDb.execSQL(insertSql.toString(), updateArgs);
							appDb.setTransactionSuccessful();
						} finally {
							appDb.endTransaction();
						}
					} else {
						// 최대갯수 체크 한다.
						selectSql = new StringBuilder();
						selectSql.append("select * from " + LAST_CAST_TABLE_NAME);
						// Counts the whole table through the public overload, which reuses the
						// appDb just fetched above.
						rowCount = getRowCount(selectSql.toString());
						// Eviction starts once the table already holds LASTCAST_MAX_SIZE rows or
						// more, and it removes only the one row with the earliest saveDate. With the
						// limit at 10000, a full table drops to 9999 and the insert below brings
						// it back to 10000.
						if(rowCount > LASTCAST_MAX_SIZE - 1){
							// The subquery picks the row with the smallest saveDate, with dbid
							// breaking ties, so exactly one row is removed even when several share
							// a saveDate.
							deleteSql = new StringBuilder();
							deleteSql.append("delete from " + LAST_CAST_TABLE_NAME);
							deleteSql.append(" where dbid = ");
							deleteSql.append(" ( select dbid from " + LAST_CAST_TABLE_NAME + " order by saveDate asc, dbid asc limit 1 )");

							// The eviction commits in its own transaction before the insert
							// begins.
							appDb.beginTransaction();
							try {
								appDb.execSQL(deleteSql.toString());
								appDb.setTransactionSuccessful();
							} finally {
								appDb.endTransaction();
							}
						}
						
						
						// Every column except dbid, temp1 and temp2 is set, so those three take
						// the autoincrement value and the schema defaults.
						ContentValues initialValues = new ContentValues();
						initialValues.put("castId", 		castObject.getCastId());
						initialValues.put("title", 			castObject.getTitle());
						initialValues.put("mp3Url", 		castObject.getMp3Url());
						initialValues.put("airDate", 		castObject.getAirDate());
						initialValues.put("contentType", 	castObject.getContentType());
						initialValues.put("programTitle", 	castObject.getProgramTitle());
						initialValues.put("programIntroduce", 	castObject.getProgramIntroduce());
						initialValues.put("programId", 	castObject.getProgramId());
						initialValues.put("seekToTime", castObject.getSeekToTime());
						initialValues.put("isDeleteCheck", (castObject.isDeleteCheck() ? 1 : 0));
						initialValues.put("isClickDownload", (castObject.isClickDownload() ? 1 : 0));
						initialValues.put("isDownloaCompleted", (castObject.isDownloaCompleted() ? 1 : 0));
						initialValues.put("fileSize", castObject.getFileSize());
						initialValues.put("saveDate", DateUtil.getDateTimeMillsecond());
	
						appDb.beginTransaction();
						try {
							appDb.insert(LAST_CAST_TABLE_NAME, null, initialValues);
							appDb.setTransactionSuccessful();
						} finally {
							appDb.endTransaction();
						}
						//insert 끝
					}
				} else {
					// With no matching row nothing is deleted, and the method still returns 0.
					if(rowCount > 0){
						// Last_Cast_Table
						deleteSql = new StringBuilder();
				
						deleteSql.append("delete from " + LAST_CAST_TABLE_NAME);
						deleteSql.append(whereCheckSql);

						appDb.beginTransaction();
						try {
							appDb.execSQL(deleteSql.toString(), whereArgs);
							appDb.setTransactionSuccessful();
						} finally {
							appDb.endTransaction();
						}
					}
				}
				// Success covers every branch, including a delete request for an id that is not
				// stored.
				retVal = 0;
			} catch (Exception e) {
				retVal = -1;
			} finally {
				// Runs on success and on failure alike, so the database handle is always released
				// before the lock is left.
				this.close();
			}
			return (int) retVal;
		}
	}
	
	/**
	 * 최근 들은 컨텐츠 정보
	 * 
	 */
	public ArrayList<CastObject> sLastCastT() {
		// Returns every row, newest saveDate first; dbid and saveDate are not copied into the
		// objects.
		synchronized(DBString.Lock){

			appDb = appDbHelper.getReadableDatabase();
			Cursor cursor = null;
			
			ArrayList<CastObject> arrayList = new ArrayList<CastObject>();
	
			StringBuffer sb = new StringBuffer();
			sb.append("select * ");
			sb.append(" from " + LAST_CAST_TABLE_NAME);
			sb.append(" where 1 = 1");
			sb.append(" order by saveDate desc");
			cursor = appDb.rawQuery(sb.toString(), null);

			try {
				if (cursor.getCount() > 0) {
					while ( cursor.moveToNext() ) {
						CastObject castObject = new CastObject();
						castObject.setCastId(			cursor.getString(cursor.getColumnIndex("castId")));
						castObject.setTitle(			cursor.getString(cursor.getColumnIndex("title")));
						castObject.setMp3Url(			cursor.getString(cursor.getColumnIndex("mp3Url")));
						castObject.setAirDate(			cursor.getString(cursor.getColumnIndex("airDate")));
						castObject.setContentType(		cursor.getString(cursor.getColumnIndex("contentType")));
						castObject.setProgramTitle(		cursor.getString(cursor.getColumnIndex("programTitle")));
						castObject.setProgramIntroduce(	cursor.getString(cursor.getColumnIndex("programIntroduce")));
						castObject.setProgramId(		cursor.getString(cursor.getColumnIndex("programId")));
						castObject.setSeekToTime(		cursor.getInt(cursor.getColumnIndex("seekToTime")));
						// Only a stored 1 maps to true; 0 and any other integer map to false.
						castObject.setDeleteCheck(	((cursor.getInt(cursor.getColumnIndex("isDeleteCheck")) == 1) ? true : false));
						castObject.setClickDownload(	((cursor.getInt(cursor.getColumnIndex("isClickDownload")) == 1) ? true : false));
						castObject.setDownloaCompleted(	((cursor.getInt(cursor.getColumnIndex("isDownloaCompleted")) == 1) ? true : false));
						castObject.setFileSize(cursor.getString(cursor.getColumnIndex("fileSize")));
						arrayList.add(castObject);
					}
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				// Closing the cursor first and then the database keeps the order required by the
				// cursor's dependence on the open handle.
				this.close();
			}
			return arrayList;
		}
	}

	/**
	 * 최근 들은 컨텐츠 정보
	 *
	 */
	public ArrayList<CastObject> sLastCastTPage(int page) {
		// Pages are numbered from 1 and ordered newest first.
		synchronized(DBString.Lock){

			appDb = appDbHelper.getReadableDatabase();
			Cursor cursor = null;

			ArrayList<CastObject> arrayList = new ArrayList<CastObject>();
			int start	= 0;

			// Page 1, 0 or any negative number gives offset 0. Page 3 gives (3 - 1) * 50 = 100, so
			// rows 101 to 150 are returned; a page past the end returns an empty list.
			if(page > 1){
				start	= (page - 1) * LASTCAST_PAGE_MAX_SIZE;
			}
			StringBuffer sb = new StringBuffer();
			sb.append("select * ");
			sb.append(" from " + LAST_CAST_TABLE_NAME);
			sb.append(" where 1 = 1");
			sb.append(" order by saveDate desc ");
			sb.append(" limit " + LASTCAST_PAGE_MAX_SIZE + " offset " + start + " ");
			cursor = appDb.rawQuery(sb.toString(), null);

			try {
				if (cursor.getCount() > 0) {
					while ( cursor.moveToNext() ) {
						CastObject castObject = new CastObject();
						castObject.setCastId(			cursor.getString(cursor.getColumnIndex("castId")));
						castObject.setTitle(			cursor.getString(cursor.getColumnIndex("title")));
						castObject.setMp3Url(			cursor.getString(cursor.getColumnIndex("mp3Url")));
						castObject.setAirDate(			cursor.getString(cursor.getColumnIndex("airDate")));
						castObject.setContentType(		cursor.getString(cursor.getColumnIndex("contentType")));
						castObject.setProgramTitle(		cursor.getString(cursor.getColumnIndex("programTitle")));
						castObject.setProgramIntroduce(	cursor.getString(cursor.getColumnIndex("programIntroduce")));
						castObject.setProgramId(		cursor.getString(cursor.getColumnIndex("programId")));
						castObject.setSeekToTime(		cursor.getInt(cursor.getColumnIndex("seekToTime")));
						castObject.setDeleteCheck(	((cursor.getInt(cursor.getColumnIndex("isDeleteCheck")) == 1) ? true : false));
						castObject.setClickDownload(	((cursor.getInt(cursor.getColumnIndex("isClickDownload")) == 1) ? true : false));
						castObject.setDownloaCompleted(	((cursor.getInt(cursor.getColumnIndex("isDownloaCompleted")) == 1) ? true : false));
						castObject.setFileSize(cursor.getString(cursor.getColumnIndex("fileSize")));
						arrayList.add(castObject);
					}
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				this.close();
			}
			return arrayList;
		}
	}
	
	/**
	 * 최근 들은 컨텐츠 정보
	 *
	 */
	public ArrayList<CastObject> sTop100LastCastT() {
		// Returns at most the 100 most recent rows, following LASTCAST_SHOW_MAX_SIZE.
		synchronized(DBString.Lock){

			appDb = appDbHelper.getReadableDatabase();
			Cursor cursor = null;
			
			ArrayList<CastObject> arrayList = new ArrayList<CastObject>();
	
			StringBuffer sb = new StringBuffer();
			sb.append("select * ");
			sb.append(" from " + LAST_CAST_TABLE_NAME);
			sb.append(" where 1 = 1");
			sb.append(" order by saveDate desc");
			sb.append(" limit " + LASTCAST_SHOW_MAX_SIZE);
			cursor = appDb.rawQuery(sb.toString(), null);

			try {
				if (cursor.getCount() > 0) {
					while ( cursor.moveToNext() ) {
						CastObject castObject = new CastObject();
						castObject.setCastId(			cursor.getString(cursor.getColumnIndex("castId")));
						castObject.setTitle(			cursor.getString(cursor.getColumnIndex("title")));
						castObject.setMp3Url(			cursor.getString(cursor.getColumnIndex("mp3Url")));
						castObject.setAirDate(			cursor.getString(cursor.getColumnIndex("airDate")));
						castObject.setContentType(		cursor.getString(cursor.getColumnIndex("contentType")));
						castObject.setProgramTitle(		cursor.getString(cursor.getColumnIndex("programTitle")));
						castObject.setProgramIntroduce(	cursor.getString(cursor.getColumnIndex("programIntroduce")));
						castObject.setProgramId(		cursor.getString(cursor.getColumnIndex("programId")));
						castObject.setSeekToTime(		cursor.getInt(cursor.getColumnIndex("seekToTime")));
						castObject.setDeleteCheck(	((cursor.getInt(cursor.getColumnIndex("isDeleteCheck")) == 1) ? true : false));
						castObject.setClickDownload(	((cursor.getInt(cursor.getColumnIndex("isClickDownload")) == 1) ? true : false));
						castObject.setDownloaCompleted(	((cursor.getInt(cursor.getColumnIndex("isDownloaCompleted")) == 1) ? true : false));
						castObject.setFileSize(cursor.getString(cursor.getColumnIndex("fileSize")));
						arrayList.add(castObject);
					}
				}
			} catch (Exception e) {
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				this.close();
			}
			return arrayList;
		}
	}
	
	
	/**
	 * 최근 들은 컨텐츠 정보 한건 조회
	 *
	 */
	public CastObject sLastCastT(String castId) {
		// Looks up one entry by castId and maps the first matching row; with no match the result
		// is null.
		synchronized(DBString.Lock){

			appDb = appDbHelper.getReadableDatabase();
			Cursor cursor = null;
			CastObject castObject = null;
	
			StringBuffer sb = new StringBuffer();
			sb.append("select * ");
			sb.append(" from " + LAST_CAST_TABLE_NAME);
			sb.append(" where 1 = 1");
			sb.append(" and castId = ?");
			
			// The logged text still shows the ? placeholder, not the bound id.
			LogUtil.d("sLastCastT sql = " + sb);
			
			cursor = appDb.rawQuery(sb.toString(), new String[] { String.valueOf(castId) });

			try {
				if (cursor.getCount() <= 0) {
					// Returning from inside the try still runs the finally block, so the cursor
					// and database are closed on this path too.
					return null;
				}
				
				cursor.moveToFirst();
				
				castObject = new CastObject();
				castObject.setCastId(			cursor.getString(cursor.getColumnIndex("castId")));
				castObject.setTitle(			cursor.getString(cursor.getColumnIndex("title")));
				castObject.setMp3Url(			cursor.getString(cursor.getColumnIndex("mp3Url")));
				castObject.setAirDate(			cursor.getString(cursor.getColumnIndex("airDate")));
				castObject.setContentType(		cursor.getString(cursor.getColumnIndex("contentType")));
				castObject.setProgramTitle(		cursor.getString(cursor.getColumnIndex("programTitle")));
				castObject.setProgramIntroduce(	cursor.getString(cursor.getColumnIndex("programIntroduce")));
				castObject.setProgramId(		cursor.getString(cursor.getColumnIndex("programId")));
				castObject.setSeekToTime(		cursor.getInt(cursor.getColumnIndex("seekToTime")));
				castObject.setDeleteCheck(	((cursor.getInt(cursor.getColumnIndex("isDeleteCheck")) == 1) ? true : false));
				castObject.setClickDownload(	((cursor.getInt(cursor.getColumnIndex("isClickDownload")) == 1) ? true : false));
				castObject.setDownloaCompleted(	((cursor.getInt(cursor.getColumnIndex("isDownloaCompleted")) == 1) ? true : false));
				castObject.setFileSize(cursor.getString(cursor.getColumnIndex("fileSize")));
			} catch (Exception e) {
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				this.close();
			}

			return castObject;
		}
	}
	
	/**
	 * 최근 들은 컨텐츠 정보 한건 조회
	 *
	 */
	public CastObject sOneLastCastT() {
		// Returns the single newest entry by saveDate, or null when the table is empty.
		synchronized(DBString.Lock){

			appDb = appDbHelper.getReadableDatabase();
			Cursor cursor = null;
			CastObject castObject = null;
	
			StringBuffer sb = new StringBuffer();
			sb.append("select * ");
			sb.append(" from " + LAST_CAST_TABLE_NAME);
			sb.append(" where 1 = 1");
			sb.append(" order by saveDate desc ");
			sb.append(" limit 1 ");
			
			LogUtil.d("sLastCastT sql = " + sb);
			
			cursor = appDb.rawQuery(sb.toString(), null);

			try {
				if (cursor.getCount() <= 0) {
					return null;
				}
				
				cursor.moveToFirst();
				
				castObject = new CastObject();
				castObject.setCastId(			cursor.getString(cursor.getColumnIndex("castId")));
				castObject.setTitle(			cursor.getString(cursor.getColumnIndex("title")));
				castObject.setMp3Url(			cursor.getString(cursor.getColumnIndex("mp3Url")));
				castObject.setAirDate(			cursor.getString(cursor.getColumnIndex("airDate")));
				castObject.setContentType(		cursor.getString(cursor.getColumnIndex("contentType")));
				castObject.setProgramTitle(		cursor.getString(cursor.getColumnIndex("programTitle")));
				castObject.setProgramIntroduce(	cursor.getString(cursor.getColumnIndex("programIntroduce")));
				castObject.setProgramId(		cursor.getString(cursor.getColumnIndex("programId")));
				castObject.setSeekToTime(		cursor.getInt(cursor.getColumnIndex("seekToTime")));
				castObject.setDeleteCheck(	((cursor.getInt(cursor.getColumnIndex("isDeleteCheck")) == 1) ? true : false));
				castObject.setClickDownload(	((cursor.getInt(cursor.getColumnIndex("isClickDownload")) == 1) ? true : false));
				castObject.setDownloaCompleted(	((cursor.getInt(cursor.getColumnIndex("isDownloaCompleted")) == 1) ? true : false));
				castObject.setFileSize(cursor.getString(cursor.getColumnIndex("fileSize")));
			} catch (Exception e) {
				// Any mapping failure yields null rather than a partly filled object.
				castObject = null;
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
				this.close();
			}

			return castObject;
		}
	}

	/**
	 * 최근 들은 컨텐츠 정보 入力
	 */
	public int initLastCastT(CastObject castObject) {
		// Inserts unconditionally: it checks neither for an existing castId nor for
		// LASTCAST_MAX_SIZE, so calling it for an id already stored leaves two rows with that id.
		synchronized(DBString.Lock){

			appDb = appDbHelper.getWritableDatabase();
			long retVal = 0;
			try {
				ContentValues initialValues = new ContentValues();
				initialValues.put("castId", 		castObject.getCastId());
				initialValues.put("title", 			castObject.getTitle());
				initialValues.put("mp3Url", 		castObject.getMp3Url());
				initialValues.put("airDate", 		castObject.getAirDate());
				initialValues.put("contentType", 	castObject.getContentType());
				initialValues.put("programTitle", 	castObject.getProgramTitle());
				initialValues.put("programIntroduce", 	castObject.getProgramIntroduce());
				initialValues.put("programId", 	castObject.getProgramId());
				initialValues.put("seekToTime", castObject.getSeekToTime());
				initialValues.put("isDeleteCheck", (castObject.isDeleteCheck() ? 1 : 0));
				initialValues.put("isClickDownload", (castObject.isClickDownload() ? 1 : 0));
				initialValues.put("isDownloaCompleted", (castObject.isDownloaCompleted() ? 1 : 0));
				initialValues.put("fileSize", castObject.getFileSize());
				// saveDate is stamped here, so a row inserted this way ranks as the newest in
				// every saveDate-ordered query.
				initialValues.put("saveDate", DateUtil.getDateTimeMillsecond());

				appDb.beginTransaction();
				appDb.insert(LAST_CAST_TABLE_NAME, null, initialValues);
				appDb.setTransactionSuccessful();
				appDb.endTransaction();
				retVal = 0;
			} catch (Exception e) {
				retVal = -1;
			} finally {
				this.close();
			}
			return (int) retVal;
		}
	}

	
	
	/**
	 * 다운버튼 클릭 체크
	 */
	public int uClickDownloadLastCastT(CastObject castObject) {
		// Changes only isClickDownload on every row with this castId. saveDate is left alone, so
		// list order does not change. An unknown id updates nothing and still returns 0.
		synchronized(DBString.Lock){

			appDb = appDbHelper.getWritableDatabase();
			long retVal = 0;
			try {
				StringBuilder sql = new StringBuilder();
				sql.append("update " + LAST_CAST_TABLE_NAME);
				sql.append(" set isClickDownload = " + (castObject.isClickDownload() ? 1 : 0) + " ");
				sql.append(" where castId = ? ");

				appDb.beginTransaction();
				try {
					appDb.execSQL(sql.toString(), new Object[] { String.valueOf(castObject.getCastId()) });
					appDb.setTransactionSuccessful();
				} finally {
					appDb.endTransaction();
				}
				
				retVal = 0;
			} catch (Exception e) {
				retVal = -1;
			} finally {
				this.close();
			}
			return (int) retVal;
		}
	}

	
	
	/**
	 * 목록에 없는 최근 들은 컨텐츠 삭제 (목록이 비어 있으면 전체 삭제)
	 */
	public int dAllLastCastT(ArrayList<String> castIdList) {
		// Keeps only the listed ids; a null or empty list empties the table.
		synchronized(DBString.Lock){

			appDb = appDbHelper.getWritableDatabase();
			long retVal = 0;
			try {
				StringBuilder sql = new StringBuilder();
				String[] bindArgs = new String[0];
				if(castIdList != null && castIdList.size() > 0){
					sql.append("delete from " + LAST_CAST_TABLE_NAME);
					// The clause becomes where not castId in (?, ?, ...), with one placeholder per
					// list entry; duplicate ids only repeat placeholders.
					sql.append(" where not castId in (");
					
					String joinTmp = "";
					bindArgs = new String[castIdList.size()];
					int index = 0;
					for(String  castId : castIdList){
						// For three ids joinTmp becomes three copies of "?, ", and the substring
						// below trims the final ", " to leave "?, ?, ?".
						joinTmp += "?, ";
						bindArgs[index++] = String.valueOf(castId);
					}
					sql.append(joinTmp.substring(0, joinTmp.length() - 2) + ") ");
					
				} else {
					sql.append("delete from " + LAST_CAST_TABLE_NAME);
				}

				LogUtil.d("dAllLastCastT sql = " + sql);

				appDb.beginTransaction();
				try {
					// SQLite caps how many parameters one statement may bind, so a list longer
					// than that cap makes execSQL throw and the method return -1.
					appDb.execSQL(sql.toString(), bindArgs);
					appDb.setTransactionSuccessful();
				} finally {
					appDb.endTransaction();
				}

				retVal = 0;
			} catch (Exception e) {
				retVal = -1;
			} finally {
				this.close();
			}
			return (int) retVal;
		}
	}

	
	/**
	 * 테이블의 자동증가 값 조회
	 */
	public String printAutoIncrements(String tblName){
		// Reads the last autoincrement value SQLite recorded for tblName; null comes back when the
		// table has never had an insert or the name is not found.
		synchronized(DBString.Lock){
		appDb = appDbHelper.getReadableDatabase();
		String seqNo = null;

		StringBuffer sb = new StringBuffer();
		sb.append("SELECT * FROM SQLITE_SEQUENCE ");
		sb.append(" where name = ? ");

		Cursor cursor = appDb.rawQuery(sb.toString(), new String[] { String.valueOf(tblName) });

		try{
			if(cursor.moveToFirst()) {
				// When several rows match, the loop keeps the value from the last one read.
				do {
					seqNo = cursor.getString(cursor.getColumnIndex("seq"));
				} while(cursor.moveToNext());
			}
		} catch(Exception e){

		}finally{
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
			}
			this.close();
		}
		return seqNo;
		}
	}

	
	/**
	 * Uses the current appDb, so it must run while a data method holds the lock and has fetched
	 * the database. Called with appDb null, it throws NullPointerException. The count comes from
	 * the cursor, so every matching row is read.
	 */
	public int getRowCount(String sql){
		Cursor cursor = appDb.rawQuery(sql, null);
		try{
			return cursor.getCount();			
		} finally {
			cursor.close();
		}
	}

	/**
	 * Same as the public overload but binds selectionArgs, used for the per-castId existence
	 * check.
	 */
	private int getRowCount(String sql, String[] selectionArgs){
		Cursor cursor = appDb.rawQuery(sql, selectionArgs);
		try{
			return cursor.getCount();
		} finally {
			cursor.close();
		}
	}

	/**
	 * Drops the millisecond part: a value whose time ends in 12:30:45.123 comes back ending in
	 * 12:30:45. Input that does not match the pattern with milliseconds raises ParseException, and
	 * the original string is returned unchanged. Both formats use the default time zone, so the
	 * hour is not shifted.
	 */
	public String dateForm(String strDate){
		String sendDate = strDate;
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(strDate); 
			SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
			sendDate = dateFormat.format(date);
		} catch (ParseException e) {

		}
		return sendDate;
	}
	 

}
