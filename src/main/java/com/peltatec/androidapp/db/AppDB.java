/*
 * Keeps the app's local SQLite store of three tables: downloaded casts, recently played casts
 * capped at a fixed size, and favorite programs capped at a larger size. The single instance from
 * getInstance holds a helper that puts the database file on external storage when it is mounted
 * and in the app's database directory otherwise. Each table read or write method synchronizes on
 * the shared Lock, gets a fresh readable or writable handle into appDb, runs its query, and calls
 * close() in its finally block. Writes keyed by an id first count matching rows with getRowCount,
 * then choose update, insert or delete. They return 0 on success and -1 after a caught exception
 * or, for favorites, when the table is full.
 */
package com.peltatec.androidapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.widget.Toast;

import com.free.cast.listen.one.object.CastObject;
import com.free.cast.listen.one.object.ProgramObject;
import com.elrotec.android.util.DateUtil;
import com.elrotec.android.util.LogUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AppDB
{
	private static final String TAG = "AppDB";

	/**
	 * Raising this value makes onUpgrade drop and recreate all three tables, so every stored row
	 * is lost in that upgrade.
	 */
	private static final int DATABASE_VERSION = 1;
	private static final String DATABASE_NAME = ".freecast.db";
	private static String DATABASE_PATH;
	
	/**
	 * Shared monitor for all table operations here. Because it is a public static interned string
	 * literal, any other code that synchronizes on it is serialized with this store.
	 */
	public static String Lock = "dblock";

	private static final String DOWNLOAD_CAST_TABLE_NAME             = "downloadCastT";
	/**
	 * Column names in this DDL are written out literally and must stay equal to the KEY_
	 * constants, which the read and write methods use to address columns. Flags are stored as
	 * integers 0 or 1, and fileSize as text defaulting to '0'. temp1 and temp2 are not read or
	 * written by any method here.
	 */
	private static final String DOWNLOAD_CAST_TABLE_CREATE           = "create table " + DOWNLOAD_CAST_TABLE_NAME + " (" +
			"dbid integer primary key autoincrement, " +
			"castId text default '', " +
			"title text default '', " +
			"mp3Url text default '', " +
			"airDate text default '', " +
			"contentType text default '', "+
			"programTitle text default '', "+
			"programIntroduce text default '', "+
			"programId text default '', "+
			"seekToTime integer default 0, " +
			"isDeleteCheck integer default 0, " +
			"isClickDownload integer default 0, " +
			"isDownloaCompleted integer default 0, " +
			"fileSize text default '0', " +
			"saveDate text default '', " +
			"temp1 text default '', " +
			"temp2 text default '' " +
			"); ";
	
	private static final String FAVORITES_PROGRAM_TABLE_NAME         = "favoritesProgramT";
	/**
	 * The write methods key rows by programId, but the table has no unique constraint. Uniqueness
	 * therefore holds only when rows are added through iFavoritesProgramT rather than
	 * initFavoritesProgramT.
	 */
	private static final String FAVORITES_PROGRAM_TABLE_CREATE       = "create table " + FAVORITES_PROGRAM_TABLE_NAME + " (" +
			"dbid integer primary key autoincrement, " +
			"programId text default '', " +
			"groupId text default '', " +
			"programName text default '', " +
			"programCompany text default '', " +
			"onAirTime text default '', " +
			"programThumb text default '', " +
			"programUpdateDate text default '', " +
			"newIcon text default '', " +
			"introduce text default '', " +
			"genreName text default '', " +
			"favoritesDate text default '', " +
			"saveDate text default '', " +
			"temp1 text default '', " +
			"temp2 text default '' " +
			"); ";
	
	private static final String LAST_CAST_TABLE_NAME                 = "lastCastT";
	/**
	 * Has the same columns as downloadCastT, so the same CastObject mapping serves both. Here
	 * saveDate also sets the order of sLastCastT and picks the row evicted when the table is full.
	 */
	private static final String LAST_CAST_TABLE_CREATE              = "create table " + LAST_CAST_TABLE_NAME + " (" +
			"dbid integer primary key autoincrement, " +
			"castId text default '', " +
			"title text default '', " +
			"mp3Url text default '', " +
			"airDate text default '', " +
			"contentType text default '', "+
			"programTitle text default '', "+
			"programIntroduce text default '', "+
			"programId text default '', "+
			"seekToTime integer default 0, " +
			"isDeleteCheck integer default 0, " +
			"isClickDownload integer default 0, " +
			"isDownloaCompleted integer default 0, " +
			"fileSize text default '0', " +
			"saveDate text default '', " +
			"temp1 text default '', " +
			"temp2 text default '' " +
			"); ";
	
	private final Context dbContext;
	/**
	 * Each table method replaces this with a new handle from appDbHelper, and close() closes it at
	 * the end of that method. getRowCount reads it directly, so it only works while a calling
	 * method has just assigned an open handle.
	 */
	private SQLiteDatabase appDb;
	private DatabaseHelper appDbHelper;
	
	/**
	 * Created on the first getInstance call with that call's context; contexts passed on later
	 * calls are ignored.
	 */
	private static AppDB instance = null;
	
	/**
	 * AppDB 객체를 구한다.
	 * 
	 * @param context, Context
	 * @return AppDB, AppDB instance
	 */
	public static AppDB getInstance(Context context) {

		// open() runs once here, so the helper exists before any table method dereferences
		// appDbHelper. An AppDB built with the public constructor must call open() itself before
		// use.
		if (instance == null)
		{
			instance = new AppDB(context);
			instance.open();
		}
		return instance;
	}

	public AppDB(Context dbContext) {
		this.dbContext = dbContext;
	}
	
	/**
	 * Column names shared by the two cast tables; programId and saveDate are also used by the
	 * favorites table.
	 */
	public static final String KEY_DBID ="dbid";
	public static final String KEY_CASTID="castId";
	public static final String KEY_TITLE ="title";
	public static final String KEY_MP3URL="mp3Url";
	public static final String KEY_AIRDATE ="airDate";
	public static final String KEY_CONTENTTYPE="contentType";
	public static final String KEY_PROGRAMTITLE ="programTitle";
	public static final String KEY_PROGRAMINTRODUCE="programIntroduce";
	public static final String KEY_PROGRAMID = "programId";
	public static final String KEY_SEEKTOTIME = "seekToTime";
	public static final String KEY_ISDELETECHECK = "isDeleteCheck";
	public static final String KEY_ISCLICKDOWNLOAD = "isClickDownload";
	public static final String KEY_ISDOWNLOACOMPLETED = "isDownloaCompleted";
	public static final String KEY_FILESIZE = "fileSize";
	public static final String KEY_SAVEDATE = "saveDate";
	public static final String KEY_TEMP1 = "temp1";
	public static final String KEY_TEMP2 = "temp2";
    
	/**
	 * Columns used only by favoritesProgramT.
	 */
	public static final String KEY_GROUPID = "groupId";
	public static final String KEY_PROGRAMNAME = "programName";
	public static final String KEY_PROGRAMCOMPANY = "programCompany";
	public static final String KEY_ONAIRTIME = "onAirTime";
	public static final String KEY_PROGRAMTHUMB = "programThumb";
	public static final String KEY_PROGRAMUPDATEDATE = "programUpdateDate";
	public static final String KEY_NEWICON = "newIcon";
	public static final String KEY_INTRODUCE = "introduce";
	public static final String KEY_GENRENAME = "genreName";
	public static final String KEY_FAVORITESDATE = "favoritesDate";
	
	/**
	 * With 100, the insert path of iFavoritesProgramT refuses a new program once the table holds
	 * 100 or more rows (rcnt > 99). Updates to programs already stored are still allowed.
	 */
	private static int FAVORITESPROGRAM_MAX_SIZE = 100;//즐겨찾기 사이즈
	public AppDB open() throws SQLException {
		
		// open() only creates the helper, and no database is opened until a table method asks for
		// a handle, so isOpen() returns false right after open(). The storage location is chosen
		// once here: if external storage is mounted or unmounted later, the helper keeps the path
		// picked now.
		if (appDbHelper == null) {
			
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				
				appDbHelper = new DatabaseHelper(dbContext);
				
			} else {
				
				appDbHelper = new DatabaseHelper(dbContext, DATABASE_NAME);
			}
		}
		return this;
	}

	public void close() {
		
		// Closes only the handle last stored in appDb. The helper remains, so the next table
		// method can get a handle again.
		if (appDb != null) appDb.close();
	}

	public boolean isOpen() {
		
		// Is true only between a table method's handle request and its final close(), because
		// every table method calls close() in its finally block.
		if (appDbHelper == null) return false;
		if (appDb == null) return false;
		
		return appDb.isOpen();
	}

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			
			// The path is the external storage root, then a "freecast_one" folder, then
			// DATABASE_NAME.
			super(context, Environment.getExternalStorageDirectory() + File.separator + "freecast_one" + File.separator + DATABASE_NAME, null, DATABASE_VERSION);
		}
		
		/**
		 * A bare name lets SQLiteOpenHelper place the file in the app's private database
		 * directory. This is the fallback open() uses when external storage is not mounted.
		 */
		DatabaseHelper(Context context, String database_name) {
			super(context, database_name, null, DATABASE_VERSION);
		}
		
		@Override
		public void onCreate(SQLiteDatabase db) {
			
			// All three tables are created inside one transaction, which is marked successful only
			// after the last create statement.
			db.beginTransaction();
			db.execSQL(DOWNLOAD_CAST_TABLE_CREATE);
			db.execSQL(FAVORITES_PROGRAM_TABLE_CREATE);
			db.execSQL(LAST_CAST_TABLE_CREATE);
			db.setTransactionSuccessful();
			db.endTransaction();
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.beginTransaction(); //upgrade 할때 삭제 후 다시 만들도록 합니다.
			db.execSQL("DROP TABLE IF EXISTS " + DOWNLOAD_CAST_TABLE_NAME + "");
			db.execSQL("DROP TABLE IF EXISTS " + FAVORITES_PROGRAM_TABLE_NAME + "");
			db.execSQL("DROP TABLE IF EXISTS " + LAST_CAST_TABLE_NAME + "");
			db.setTransactionSuccessful();
			db.endTransaction();
			 
			// Recreation runs after the drop transaction has ended, so the new empty tables are
			// committed in a separate transaction.
			onCreate(db);
		}
	}
	

	/**
	 * downloadCastT (다운 받은 캐스트 정보를 담는 tabe) Insert , delete
	 * 
	 * @param mode , I(insert), D(delete)
	 * @param dbObj, CastObject
	 * @return 0, 실패 시 -1
	 */
	public int iDownCastT(String mode, CastObject dbObj) {
		
		// Upserts or deletes by castId. Mode "I", in any letter case, updates every matching row
		// or inserts one when none exists; any other mode deletes the matching rows. The result
		// stays 0 when a delete finds nothing and becomes -1 only when an exception is caught.
		int intProcCount = 0;
		
		synchronized (Lock)
		{
			appDb = appDbHelper.getWritableDatabase();
			try {
				
				// The castId is embedded as an escaped literal, and this same clause serves the
				// count and the update, so both address the same rows. For example, a castId of
				// a'b becomes 'a''b'.
				String strDbidCondition = " where " + KEY_CASTID + " = '" + escapeSql(dbObj.getCastId()) + "' ";
				
				// getRowCount relies on appDb having been assigned just above. Without the
				// getWritableDatabase call first, it would query a closed or null handle.
				int intCount = getRowCount("select * from " + DOWNLOAD_CAST_TABLE_NAME + strDbidCondition);
				
				StringBuilder query = new StringBuilder();
				
				if (mode.equalsIgnoreCase("I")) {
					
					if (intCount > 0) {
						
						// The update keeps dbid and castId, so the row keeps its place in
						// sDownCastT's dbid-descending order while saveDate moves to now. The
						// flags are written as 1 or 0, matching how the readers test == 1.
						query.append("update " + DOWNLOAD_CAST_TABLE_NAME)
						.append(" set " + KEY_TITLE + " = '" + escapeSql(dbObj.getTitle()) + "', ")
						.append(" " + KEY_MP3URL + " = '" + escapeSql(dbObj.getMp3Url()) + "', ")
						.append(" " + KEY_AIRDATE + " = '" + escapeSql(dbObj.getAirDate()) + "', ")
						.append(" " + KEY_CONTENTTYPE + " = '" + escapeSql(dbObj.getContentType()) + "', ")
						.append(" " + KEY_PROGRAMTITLE + " = '" + escapeSql(dbObj.getProgramTitle()) + "', ")
						.append(" " + KEY_PROGRAMINTRODUCE + " = '" + escapeSql(dbObj.getProgramIntroduce()) + "', ")
						.append(" " + KEY_PROGRAMID + " = '" + escapeSql(dbObj.getProgramId()) + "', ")
						.append(" " + KEY_SEEKTOTIME + " = " + dbObj.getSeekToTime() + ", ")
						.append(" " + KEY_ISDELETECHECK + " = " + (dbObj.isDeleteCheck()? 1 : 0) + ", ")
						.append(" " + KEY_ISCLICKDOWNLOAD + " = " + (dbObj.isClickDownload()? 1 : 0) + ", ")
						.append(" " + KEY_ISDOWNLOACOMPLETED + " = " + (dbObj.isDownloaCompleted()? 1 : 0) + ", ")
						.append(" " + KEY_FILESIZE + " = '" + escapeSql(dbObj.getFileSize()) + "', ")
						.append(" " + KEY_SAVEDATE + " = '" + DateUtil.getDateTimeMills() + "' ")
						.append(strDbidCondition);
						
						appDb.beginTransaction();
						appDb.execSQL(query.toString());
						appDb.setTransactionSuccessful();
						appDb.endTransaction();
						
					} else {
						
						// The insert goes through ContentValues, so values are bound rather than
						// escaped. The autoincrement dbid makes the new row the first entry in
						// sDownCastT.
						ContentValues values = new ContentValues();
						values.put(KEY_CASTID, dbObj.getCastId());
						values.put(KEY_TITLE, dbObj.getTitle());
						values.put(KEY_MP3URL, dbObj.getMp3Url());
						values.put(KEY_AIRDATE, dbObj.getAirDate());
						values.put(KEY_CONTENTTYPE,dbObj.getContentType());
						values.put(KEY_PROGRAMTITLE, dbObj.getProgramTitle());
						values.put(KEY_PROGRAMINTRODUCE,dbObj.getProgramIntroduce());
						values.put(KEY_PROGRAMID,dbObj.getProgramId());
						values.put(KEY_SEEKTOTIME, dbObj.getSeekToTime());
						values.put(KEY_ISDELETECHECK, dbObj.isDeleteCheck() ? 1 : 0);
						values.put(KEY_ISCLICKDOWNLOAD, dbObj.isClickDownload() ? 1 : 0);
						values.put(KEY_ISDOWNLOACOMPLETED, dbObj.isDownloaCompleted() ? 1 : 0);
						values.put(KEY_FILESIZE, dbObj.getFileSize());
						values.put(KEY_SAVEDATE, DateUtil.getDateTimeMills());
						
						appDb.beginTransaction();
						appDb.insert(DOWNLOAD_CAST_TABLE_NAME, null, values);
						appDb.setTransactionSuccessful();
						appDb.endTransaction();
					}
				} else {
					
					if (intCount > 0) {
						
						query.append("delete from " + DOWNLOAD_CAST_TABLE_NAME)
							.append(" where " + KEY_CASTID + " = '" + escapeSql(dbObj.getCastId()) + "' ");
						
						appDb.beginTransaction();
						appDb.execSQL(query.toString());
						appDb.setTransactionSuccessful();
						appDb.endTransaction();
						
					}
				}
			} catch (Exception e) {
				
				// A null mode or dbObj throws inside the try and is reported as -1, the same as a
				// database error.
				intProcCount = -1;
			} finally {
				close();
			}
		}
        
		return intProcCount;
	}

	/**
	 * Arraylist, downCastT 전체 select
	 * 
	 * @return ArrayList(downCastT)
	 */
	public ArrayList<CastObject> sDownCastT() {
		
		// Returns every download row, newest-inserted first by dbid. An empty table gives an empty
		// list, and an exception while reading gives the rows collected so far, never null.
		// saveDate and the temp columns are not copied to the objects.
		synchronized (Lock)
		{
			appDb = appDbHelper.getReadableDatabase();
			
			ArrayList<CastObject> downCastTList = new ArrayList<CastObject>();
			
			StringBuffer query = new StringBuffer();
			query.append("select * ")
			.append(" from " + DOWNLOAD_CAST_TABLE_NAME)
			.append(" where 1 = 1")
			.append(" order by " + KEY_DBID + " desc");
			
			Cursor c = appDb.rawQuery(query.toString(), null);
			
			try {
				if (c.getCount() > 0) {
					
					CastObject tmpDbObj = null; 
					while (c.moveToNext()) {
						
						tmpDbObj = new CastObject();
						tmpDbObj.setCastId(c.getString(c.getColumnIndex(KEY_CASTID)));
						tmpDbObj.setTitle(c.getString(c.getColumnIndex(KEY_TITLE)));
						tmpDbObj.setMp3Url(c.getString(c.getColumnIndex(KEY_MP3URL)));
						tmpDbObj.setAirDate(c.getString(c.getColumnIndex(KEY_AIRDATE)));
						tmpDbObj.setContentType(c.getString(c.getColumnIndex(KEY_CONTENTTYPE)));
						tmpDbObj.setProgramTitle(c.getString(c.getColumnIndex(KEY_PROGRAMTITLE)));
						tmpDbObj.setProgramIntroduce(c.getString(c.getColumnIndex(KEY_PROGRAMINTRODUCE)));
						tmpDbObj.setProgramId(c.getString(c.getColumnIndex(KEY_PROGRAMID)));
						tmpDbObj.setSeekToTime(c.getInt(c.getColumnIndex(KEY_SEEKTOTIME)));
						// Only a stored 1 maps to true; any other integer, including the column
						// default 0, reads as false.
						tmpDbObj.setDeleteCheck(c.getInt(c.getColumnIndex(KEY_ISDELETECHECK)) == 1 ? true : false);
						tmpDbObj.setClickDownload(c.getInt(c.getColumnIndex(KEY_ISCLICKDOWNLOAD)) == 1 ? true : false);
						tmpDbObj.setDownloaCompleted(c.getInt(c.getColumnIndex(KEY_ISDOWNLOACOMPLETED)) == 1 ? true : false);
						tmpDbObj.setFileSize(c.getString(c.getColumnIndex(KEY_FILESIZE)));	
						
						downCastTList.add(tmpDbObj);
					}
					
				}
			} catch (Exception e) {
				
			} finally {
				
				if (c != null && c.isClosed() == false) {
					
					c.close();
				}
				
				close();
			}
			
			return downCastTList;
		}
	}

	/**
	 * downloadCastT Insert
	 * 
	 * @param dbObj, CastObject
	 * @return 0, 실패 시 -1
	 */
	public int initDownCastT(CastObject dbObj) {
		
		// Inserts without checking castId. Calling it for a cast already present leaves two rows
		// with that castId, which iDownCastT then updates or deletes together.
		int intProcCount = 0;
		synchronized (Lock)
		{
			appDb = appDbHelper.getWritableDatabase();

			try {
				
				ContentValues values = new ContentValues();
				values.put(KEY_CASTID, dbObj.getCastId());
				values.put(KEY_TITLE, dbObj.getTitle());
				values.put(KEY_MP3URL, dbObj.getMp3Url());
				values.put(KEY_AIRDATE, dbObj.getAirDate());
				values.put(KEY_CONTENTTYPE,dbObj.getContentType());
				values.put(KEY_PROGRAMTITLE, dbObj.getProgramTitle());
				values.put(KEY_PROGRAMINTRODUCE,dbObj.getProgramIntroduce());
				values.put(KEY_PROGRAMID,dbObj.getProgramId());
				values.put(KEY_SEEKTOTIME, dbObj.getSeekToTime());
				values.put(KEY_ISDELETECHECK, dbObj.isDeleteCheck() ? 1 : 0);
				values.put(KEY_ISCLICKDOWNLOAD, dbObj.isClickDownload() ? 1 : 0);
				values.put(KEY_ISDOWNLOACOMPLETED, dbObj.isDownloaCompleted() ? 1 : 0);
				values.put(KEY_FILESIZE, dbObj.getFileSize());
				values.put(KEY_SAVEDATE, DateUtil.getDateTimeMills());
				
				appDb.beginTransaction();
				appDb.insert(DOWNLOAD_CAST_TABLE_NAME, null, values);
				appDb.setTransactionSuccessful();
				appDb.endTransaction();
				
			} catch (Exception e) {
				
				intProcCount = -1;
			} finally {
				
				close();
			}
		}
        
		return intProcCount;
	}

	
	/**
	 * lastCastT (최근에 실행된 캐스트 정보를 담는 tabe) Insert , delete 
	 * 
	 * @param mode , I(insert), D(delete)
	 * @param dbObj, CastObject
	 * @return 0, 실패 시 -1
	 */
	public int iLastCastT(String mode, CastObject dbObj) {
		
		// Follows the same upsert and delete rules as iDownCastT, but on lastCastT, with saveDate
		// from getDateTimeMillsecond; a new row may first evict the oldest one. Because an update
		// refreshes saveDate, replaying a cast moves it to the head of sLastCastT and to the back
		// of the eviction order.
		int intProcCount = 0;
		synchronized (Lock)
		{
			appDb = appDbHelper.getWritableDatabase();
			
			try {
				
				String strDbidCondition = " where " + KEY_CASTID + " = '" + escapeSql(dbObj.getCastId()) + "' ";
				
				int intCount = getRowCount("select * from " + LAST_CAST_TABLE_NAME + strDbidCondition);
				
				StringBuilder query = new StringBuilder();
				
				if (mode.equalsIgnoreCase("I")) {
					
					if (intCount > 0) {
						
						query.append("update " + LAST_CAST_TABLE_NAME)
						.append(" set " + KEY_TITLE + " = '" + escapeSql(dbObj.getTitle()) + "', ")
						.append(" " + KEY_MP3URL + " = '" + escapeSql(dbObj.getMp3Url()) + "', ")
						.append(" " + KEY_AIRDATE + " = '" + escapeSql(dbObj.getAirDate()) + "', ")
						.append(" " + KEY_CONTENTTYPE + " = '" + escapeSql(dbObj.getContentType()) + "', ")
						.append(" " + KEY_PROGRAMTITLE + " = '" + escapeSql(dbObj.getProgramTitle()) + "', ")
						.append(" " + KEY_PROGRAMINTRODUCE + " = '" + escapeSql(dbObj.getProgramIntroduce()) + "', ")
						.append(" " + KEY_PROGRAMID + " = '" + escapeSql(dbObj.getProgramId()) + "', ")
						.append(" " + KEY_SEEKTOTIME + " = " + dbObj.getSeekToTime() + ", ")
						.append(" " + KEY_ISDELETECHECK + " = " + (dbObj.isDeleteCheck()? 1 : 0) + ", ")
						.append(" " + KEY_ISCLICKDOWNLOAD + " = " + (dbObj.isClickDownload()? 1 : 0) + ", ")
						.append(" " + KEY_ISDOWNLOACOMPLETED + " = " + (dbObj.isDownloaCompleted()? 1 : 0) + ", ")
						.append(" " + KEY_FILESIZE + " = '" + escapeSql(dbObj.getFileSize()) + "', ")
						.append(" " + KEY_SAVEDATE + " = '" + DateUtil.getDateTimeMillsecond() + "' ")
						.append(strDbidCondition);
						
						appDb.beginTransaction();
						appDb.execSQL(query.toString());
						appDb.setTransactionSuccessful();
						appDb.endTransaction();
						
					} else {
						
						// 최대 개수에 도달하면 가장 오래된 항목을 삭제
						int rcnt = getRowCount("select * from " + LAST_CAST_TABLE_NAME);
						// With LASTCAST_MAX_SIZE at 30, a count of 30 or more deletes the row with
						// the earliest saveDate before the insert. Only one row is removed per insert,
						// so a table already above the cap stays above it.
						if (rcnt > LASTCAST_MAX_SIZE-1) {
							// Ties on saveDate go to the lower dbid, so the subquery yields
							// exactly one dbid even when several rows share a timestamp.
							query.append("delete from " + LAST_CAST_TABLE_NAME)
							.append(" where " + KEY_DBID + " =  ( select " + KEY_DBID + " from " + LAST_CAST_TABLE_NAME + " order by " + KEY_SAVEDATE + " asc, " + KEY_DBID + " asc limit 1 )");
							appDb.beginTransaction();
							appDb.execSQL(query.toString());
							appDb.setTransactionSuccessful();
							appDb.endTransaction();
						}
						
						ContentValues values = new ContentValues();
						values.put(KEY_CASTID, dbObj.getCastId());
						values.put(KEY_TITLE, dbObj.getTitle());
						values.put(KEY_MP3URL, dbObj.getMp3Url());
						values.put(KEY_AIRDATE, dbObj.getAirDate());
						values.put(KEY_CONTENTTYPE,dbObj.getContentType());
						values.put(KEY_PROGRAMTITLE, dbObj.getProgramTitle());
						values.put(KEY_PROGRAMINTRODUCE,dbObj.getProgramIntroduce());
						values.put(KEY_PROGRAMID,dbObj.getProgramId());
						values.put(KEY_SEEKTOTIME, dbObj.getSeekToTime());
						values.put(KEY_ISDELETECHECK, dbObj.isDeleteCheck() ? 1 : 0);
						values.put(KEY_ISCLICKDOWNLOAD, dbObj.isClickDownload() ? 1 : 0);
						values.put(KEY_ISDOWNLOACOMPLETED, dbObj.isDownloaCompleted() ? 1 : 0);
						values.put(KEY_FILESIZE, dbObj.getFileSize());
						values.put(KEY_SAVEDATE, DateUtil.getDateTimeMillsecond());
						
						appDb.beginTransaction();
						appDb.insert(LAST_CAST_TABLE_NAME, null, values);
						appDb.setTransactionSuccessful();
						appDb.endTransaction();
					}
				} else {
					
					if (intCount > 0) {
						
						query.append("delete from " + LAST_CAST_TABLE_NAME)
							.append(" where " + KEY_CASTID + " = '" + escapeSql(dbObj.getCastId()) + "' ");
						
						appDb.beginTransaction();
						appDb.execSQL(query.toString());
						appDb.setTransactionSuccessful();
						appDb.endTransaction();
					}
				}
			} catch (Exception e) {
				
				intProcCount = -1;
			} finally {
				
				close();
			}
		}
        
		return intProcCount;
	}

	/**
	 * This field is public and not final, so another class can change the cap at runtime. The next
	 * new-row path of iLastCastT uses whatever value it holds then.
	 */
	public static int LASTCAST_MAX_SIZE = 30;

	/**
	 * Arraylist, lastCastT 전체 select
	 * 
	 * @return ArrayList(LastCastT)
	 */
	public ArrayList<CastObject> sLastCastT() {
		
		// Rows come back by saveDate descending. That compares the stored text, so newest-first
		// order holds only while getDateTimeMillsecond produces text that sorts in time order.
		synchronized (Lock)
		{
			appDb = appDbHelper.getReadableDatabase();
			
			ArrayList<CastObject> downCastTList = new ArrayList<CastObject>();
			
			StringBuffer query = new StringBuffer();
			query.append("select * ")
			.append(" from " + LAST_CAST_TABLE_NAME)
			.append(" where 1 = 1")
			.append(" order by " + KEY_SAVEDATE + " desc");
			
			Cursor c = appDb.rawQuery(query.toString(), null);
			
			try {
				if (c.getCount() > 0) {
					
					CastObject tmpDbObj = null; 
					while (c.moveToNext()) {
						
						tmpDbObj = new CastObject();
						tmpDbObj.setCastId(c.getString(c.getColumnIndex(KEY_CASTID)));
						tmpDbObj.setTitle(c.getString(c.getColumnIndex(KEY_TITLE)));
						tmpDbObj.setMp3Url(c.getString(c.getColumnIndex(KEY_MP3URL)));
						tmpDbObj.setAirDate(c.getString(c.getColumnIndex(KEY_AIRDATE)));
						tmpDbObj.setContentType(c.getString(c.getColumnIndex(KEY_CONTENTTYPE)));
						tmpDbObj.setProgramTitle(c.getString(c.getColumnIndex(KEY_PROGRAMTITLE)));
						tmpDbObj.setProgramIntroduce(c.getString(c.getColumnIndex(KEY_PROGRAMINTRODUCE)));
						tmpDbObj.setProgramId(c.getString(c.getColumnIndex(KEY_PROGRAMID)));
						tmpDbObj.setSeekToTime(c.getInt(c.getColumnIndex(KEY_SEEKTOTIME)));
						tmpDbObj.setDeleteCheck(c.getInt(c.getColumnIndex(KEY_ISDELETECHECK)) == 1 ? true : false);
						tmpDbObj.setClickDownload(c.getInt(c.getColumnIndex(KEY_ISCLICKDOWNLOAD)) == 1 ? true : false);
						tmpDbObj.setDownloaCompleted(c.getInt(c.getColumnIndex(KEY_ISDOWNLOACOMPLETED)) == 1 ? true : false);
						tmpDbObj.setFileSize(c.getString(c.getColumnIndex(KEY_FILESIZE)));
						
						downCastTList.add(tmpDbObj);
					}
					
				}
			} catch (Exception e) {
				
			} finally {
				
				if (c != null && c.isClosed() == false) {
					
					c.close();
				}
				
				close();
			}
			
			return downCastTList;
		}
	}
	/**
	 * Returns the first row whose castId matches, or null when none matches or reading fails. The
	 * query, with the escaped id, is logged before it runs.
	 */
	public CastObject sLastCastT(String param_castid) {
		
		synchronized (Lock)
		{
			appDb = appDbHelper.getReadableDatabase();

			CastObject tmpDbObj = null; 
			StringBuffer query = new StringBuffer();
			query.append("select * ")
			.append(" from " + LAST_CAST_TABLE_NAME)
			.append(" where 1 = 1")
			.append(" and "+KEY_CASTID+" = '"+escapeSql(param_castid)+"'");
			
			LogUtil.d("sLastCastT sql = "+query);
			
			Cursor c = appDb.rawQuery(query.toString(), null);
			
			try {
				if (c.getCount() > 0) {
					
					// getCount() > 0 guarantees that moveToFirst lands on a row. Any further rows
					// with the same castId, which initLastCastT can create, are ignored.
					c.moveToFirst();
					
					tmpDbObj = new CastObject();
					tmpDbObj.setCastId(c.getString(c.getColumnIndex(KEY_CASTID)));
					tmpDbObj.setTitle(c.getString(c.getColumnIndex(KEY_TITLE)));
					tmpDbObj.setMp3Url(c.getString(c.getColumnIndex(KEY_MP3URL)));
					tmpDbObj.setAirDate(c.getString(c.getColumnIndex(KEY_AIRDATE)));
					tmpDbObj.setContentType(c.getString(c.getColumnIndex(KEY_CONTENTTYPE)));
					tmpDbObj.setProgramTitle(c.getString(c.getColumnIndex(KEY_PROGRAMTITLE)));
					tmpDbObj.setProgramIntroduce(c.getString(c.getColumnIndex(KEY_PROGRAMINTRODUCE)));
					tmpDbObj.setProgramId(c.getString(c.getColumnIndex(KEY_PROGRAMID)));
					tmpDbObj.setSeekToTime(c.getInt(c.getColumnIndex(KEY_SEEKTOTIME)));
					tmpDbObj.setDeleteCheck(c.getInt(c.getColumnIndex(KEY_ISDELETECHECK)) == 1 ? true : false);
					tmpDbObj.setClickDownload(c.getInt(c.getColumnIndex(KEY_ISCLICKDOWNLOAD)) == 1 ? true : false);
					tmpDbObj.setDownloaCompleted(c.getInt(c.getColumnIndex(KEY_ISDOWNLOACOMPLETED)) == 1 ? true : false);
					tmpDbObj.setFileSize(c.getString(c.getColumnIndex(KEY_FILESIZE)));
					
				}
			} catch (Exception e) {
				
			} finally {
				
				if (c != null && c.isClosed() == false) {
					
					c.close();
				}
				
				close();
			}
			
			return tmpDbObj;
		}
		
	}
	
    
	/**
	 * lastCastT Insert
	 * 
	 * @param dbObj, CastObject
	 * @return 0, 실패 시 -1
	 */
	public int initLastCastT(CastObject dbObj) {
		
		// A plain insert, without the castId check or the size cap of iLastCastT. The table can
		// therefore grow past LASTCAST_MAX_SIZE this way, and each later iLastCastT insert removes
		// only one row.
		int intProcCount = 0;
		
		synchronized (Lock)
		{
			appDb = appDbHelper.getWritableDatabase();

			try {
				
				ContentValues values = new ContentValues();
				values.put(KEY_CASTID, dbObj.getCastId());
				values.put(KEY_TITLE, dbObj.getTitle());
				values.put(KEY_MP3URL, dbObj.getMp3Url());
				values.put(KEY_AIRDATE, dbObj.getAirDate());
				values.put(KEY_CONTENTTYPE,dbObj.getContentType());
				values.put(KEY_PROGRAMTITLE, dbObj.getProgramTitle());
				values.put(KEY_PROGRAMINTRODUCE,dbObj.getProgramIntroduce());
				values.put(KEY_PROGRAMID,dbObj.getProgramId());
				values.put(KEY_SEEKTOTIME, dbObj.getSeekToTime());
				values.put(KEY_ISDELETECHECK, dbObj.isDeleteCheck() ? 1 : 0);
				values.put(KEY_ISCLICKDOWNLOAD, dbObj.isClickDownload() ? 1 : 0);
				values.put(KEY_ISDOWNLOACOMPLETED, dbObj.isDownloaCompleted() ? 1 : 0);
				values.put(KEY_FILESIZE, dbObj.getFileSize());
				values.put(KEY_SAVEDATE, DateUtil.getDateTimeMillsecond());
				
				appDb.beginTransaction();
				appDb.insert(LAST_CAST_TABLE_NAME, null, values);
				appDb.setTransactionSuccessful();
				appDb.endTransaction();
				
			} catch (Exception e) {
				
				intProcCount = -1;
			} finally {
				
				close();
			}
		}
        
		return intProcCount;
	}

	/**
	 * lastCastT 다운로드 클릭 여부 갱신
	 * 
	 * @param dbObj, CastObject
	 * @return 0, 실패 시 -1
	 */
	public int uClickDownloadLastCastT(CastObject dbObj) {
		
		// Changes only isClickDownload on rows with the cast's castId. saveDate is untouched, so
		// the recent-list order does not change. When no row matches, nothing is written and 0 is
		// still returned.
		int intProcCount = 0;
		
		synchronized (Lock)
		{

			appDb = appDbHelper.getWritableDatabase();
			
			try {
				
				StringBuilder query = new StringBuilder();
				
				query.append("update " + LAST_CAST_TABLE_NAME)
				.append(" set " + KEY_ISCLICKDOWNLOAD + " = " + (dbObj.isClickDownload()? 1 : 0) + " ")
				.append(" where " + KEY_CASTID + " = '" + escapeSql(dbObj.getCastId()) + "' ");
				
				appDb.beginTransaction();
				appDb.execSQL(query.toString());
				appDb.setTransactionSuccessful();
				appDb.endTransaction();
				
			} catch (Exception e) {
				
				intProcCount = -1;
			} finally {
				
				close();
			}
		}
		
		return intProcCount;
	}

	
	/**
	 * favoritesProgramT (즐겨찾기 프로그램 목록을 담는 tabe) Insert , delete
	 * 
	 * @param mode , I(insert), D(delete)
	 * @param dbObj, ProgramObject
	 * @return 0, 실패 또는 최대 개수 초과 시 -1
	 */
	public int iFavoritesProgramT(String mode, ProgramObject dbObj) {
		
		// Upserts or deletes by programId like iDownCastT, but refuses an insert once the table is
		// full. It returns -1 both for that refusal and for a caught exception, so the return
		// value cannot tell them apart.
		int intProcCount = 0;
		synchronized (Lock)
		{

			appDb = appDbHelper.getWritableDatabase();
			
			try {
				
				String strDbidCondition = " where " + KEY_PROGRAMID + " = '" + escapeSql(dbObj.getProgramId()) + "' ";
				
				int intCount = getRowCount("select * from " + FAVORITES_PROGRAM_TABLE_NAME + strDbidCondition);
				
				StringBuilder query = new StringBuilder();
				
				if (mode.equalsIgnoreCase("I")) {
					
					if (intCount > 0) {
						
						// The update writes the caller's favoritesDate, while the insert below
						// stamps favoritesDate with the current time and ignores the caller's
						// value.
						query.append("update " + FAVORITES_PROGRAM_TABLE_NAME)
						.append(" set " + KEY_GROUPID + " = '" + escapeSql(dbObj.getGroupId()) + "', ")
						.append(" " + KEY_PROGRAMNAME + " = '" + escapeSql(dbObj.getProgramName()) + "', ")
						.append(" " + KEY_PROGRAMCOMPANY + " = '" + escapeSql(dbObj.getProgramCompany()) + "', ")
						.append(" " + KEY_ONAIRTIME + " = '" + escapeSql(dbObj.getOnAirTime()) + "', ")
						.append(" " + KEY_PROGRAMTHUMB + " = '" + escapeSql(dbObj.getProgramThumb()) + "', ")
						.append(" " + KEY_PROGRAMUPDATEDATE + " = '" + escapeSql(dbObj.getProgramUpdateDate()) + "', ")
						.append(" " + KEY_NEWICON + " = '" + escapeSql(dbObj.getNewIcon()) + "', ")
						.append(" " + KEY_INTRODUCE + " = '" + escapeSql(dbObj.getIntroduce()) + "', ")
						.append(" " + KEY_GENRENAME + " = '" + escapeSql(dbObj.getGenreName()) + "', ")
						.append(" " + KEY_FAVORITESDATE + " = '" + escapeSql(dbObj.getFavoritesDate()) + "', ")
						.append(" " + KEY_SAVEDATE + " = '" + DateUtil.getDateTimeMills() + "' ")
						.append(strDbidCondition);
						
						appDb.beginTransaction();
						appDb.execSQL(query.toString());
						appDb.setTransactionSuccessful();
						appDb.endTransaction();
						
					} else {
						
						int rcnt = getRowCount("select * from " + FAVORITES_PROGRAM_TABLE_NAME);
						if (rcnt > FAVORITESPROGRAM_MAX_SIZE-1) {
							
							// Toast.makeText needs a thread with a Looper, normally the main
							// thread. Called from another thread, it throws; the catch below takes
							// that and also returns -1.
							Toast.makeText(dbContext, "더 이상 등록할 수 없습니다.", Toast.LENGTH_LONG).show();
							intProcCount = -1;
						} else {
							
							ContentValues values = new ContentValues();
							values.put(KEY_PROGRAMID, dbObj.getProgramId());
							values.put(KEY_GROUPID, dbObj.getGroupId());
							values.put(KEY_PROGRAMNAME, dbObj.getProgramName());
							values.put(KEY_PROGRAMCOMPANY, dbObj.getProgramCompany());
							values.put(KEY_ONAIRTIME,dbObj.getOnAirTime());
							values.put(KEY_PROGRAMTHUMB, dbObj.getProgramThumb());
							values.put(KEY_PROGRAMUPDATEDATE,dbObj.getProgramUpdateDate());
							values.put(KEY_NEWICON,dbObj.getNewIcon());
							values.put(KEY_INTRODUCE, dbObj.getIntroduce());
							values.put(KEY_GENRENAME, dbObj.getGenreName());
							values.put(KEY_FAVORITESDATE, DateUtil.getDateTimeMills());
							values.put(KEY_SAVEDATE, DateUtil.getDateTimeMills());
							
							appDb.beginTransaction();
							appDb.insert(FAVORITES_PROGRAM_TABLE_NAME, null, values);
							appDb.setTransactionSuccessful();
							appDb.endTransaction();
						}
					}
				} else {
					
					if (intCount > 0) {
						
						query.append("delete from " + FAVORITES_PROGRAM_TABLE_NAME)
							.append(" where " + KEY_PROGRAMID + " = '" + escapeSql(dbObj.getProgramId()) + "' ");
						
						appDb.beginTransaction();
						appDb.execSQL(query.toString());
						appDb.setTransactionSuccessful();
						appDb.endTransaction();
					}
				}
				
			} catch (Exception e) {
				
				intProcCount = -1;
			} finally {
				
				close();
			}
		}
        
		return intProcCount;
	}

	/**
	 * Arraylist,favoritesProgramT 전체 select
	 * 
	 * @return ArrayList(favoritesProgramT)
	 */
	public ArrayList<ProgramObject> sFavoritesProgramT() {
		
		// Returns favorites, newest-inserted first by dbid. An update does not move a program,
		// because it keeps its dbid. saveDate is not copied to the objects.
		synchronized (Lock)
		{
			appDb = appDbHelper.getReadableDatabase();
			
			ArrayList<ProgramObject> favoritesProgramTList = new ArrayList<ProgramObject>();
			
			StringBuffer query = new StringBuffer();
			query.append("select * ")
			.append(" from " + FAVORITES_PROGRAM_TABLE_NAME)
			.append(" where 1 = 1")
			.append(" order by " + KEY_DBID + " desc");
			
			Cursor c = appDb.rawQuery(query.toString(), null);
			
			try {
				if (c.getCount() > 0) {
					
					ProgramObject tmpDbObj = null; 
					while (c.moveToNext()) {
						
						tmpDbObj = new ProgramObject();
						tmpDbObj.setProgramId(c.getString(c.getColumnIndex(KEY_PROGRAMID)));
						tmpDbObj.setGroupId(c.getString(c.getColumnIndex(KEY_GROUPID)));
						tmpDbObj.setProgramName(c.getString(c.getColumnIndex(KEY_PROGRAMNAME)));
						tmpDbObj.setProgramCompany(c.getString(c.getColumnIndex(KEY_PROGRAMCOMPANY)));
						tmpDbObj.setOnAirTime(c.getString(c.getColumnIndex(KEY_ONAIRTIME)));
						tmpDbObj.setProgramThumb(c.getString(c.getColumnIndex(KEY_PROGRAMTHUMB)));
						tmpDbObj.setProgramUpdateDate(c.getString(c.getColumnIndex(KEY_PROGRAMUPDATEDATE)));
						tmpDbObj.setNewIcon(c.getString(c.getColumnIndex(KEY_NEWICON)));
						tmpDbObj.setIntroduce(c.getString(c.getColumnIndex(KEY_INTRODUCE)));
						tmpDbObj.setGenreName(c.getString(c.getColumnIndex(KEY_GENRENAME)));
						tmpDbObj.setFavoritesDate(c.getString(c.getColumnIndex(KEY_FAVORITESDATE)));
						
						favoritesProgramTList.add(tmpDbObj);
					}
					
				}
			} catch (Exception e) {
				
			} finally {
				
				if (c != null && c.isClosed() == false) {
					
					c.close();
				}
				
				close();
			}
			
			return favoritesProgramTList;
		}
	}

	
	/**
	 * favoritesProgramT 즐겨찾기 insert 
	 * 
	 * @param dbObj, ProgramObject
	 * @return 0, 실패 시 -1
	 */
	public int initFavoritesProgramT(ProgramObject dbObj) {
		
		// Inserts without the programId check or the FAVORITESPROGRAM_MAX_SIZE limit, and keeps
		// the caller's favoritesDate, unlike the insert path of iFavoritesProgramT.
		int intProcCount = 0;
		
		synchronized (Lock)
		{
			appDb = appDbHelper.getWritableDatabase();

			try {
				
				ContentValues values = new ContentValues();
				values.put(KEY_PROGRAMID, dbObj.getProgramId());
				values.put(KEY_GROUPID, dbObj.getGroupId());
				values.put(KEY_PROGRAMNAME, dbObj.getProgramName());
				values.put(KEY_PROGRAMCOMPANY, dbObj.getProgramCompany());
				values.put(KEY_ONAIRTIME,dbObj.getOnAirTime());
				values.put(KEY_PROGRAMTHUMB, dbObj.getProgramThumb());
				values.put(KEY_PROGRAMUPDATEDATE,dbObj.getProgramUpdateDate());
				values.put(KEY_NEWICON,dbObj.getNewIcon());
				values.put(KEY_INTRODUCE, dbObj.getIntroduce());
				values.put(KEY_GENRENAME, dbObj.getGenreName());
				values.put(KEY_FAVORITESDATE, dbObj.getFavoritesDate());
				values.put(KEY_SAVEDATE, DateUtil.getDateTimeMills());
				
				appDb.beginTransaction();
				appDb.insert(FAVORITES_PROGRAM_TABLE_NAME, null, values);
				appDb.setTransactionSuccessful();
				appDb.endTransaction();
				
			} catch (Exception e) {
				
				intProcCount = -1;
			} finally {
				
				close();
			}
		}
        
		return intProcCount;
	}
	
	
	
	
	/**
	 * Table의 AutoIncrements 값을 가져온다.
	 * 
	 * @param tableName, 테이블명
	 * @return seq, String
	 */
	public String printAutoIncrements(String tableName) {
		
		// Reads the seq value that SQLite keeps in SQLITE_SEQUENCE for an AUTOINCREMENT table: the
		// largest dbid handed out so far, which deleting rows does not lower. The loop keeps the
		// last row's value. The result is null when the table has never had an insert, because
		// SQLite adds that row on the first insert.
		String val = null;
		
		synchronized (Lock)
		{
		this.appDb = appDbHelper.getReadableDatabase();
		
		StringBuffer query = new StringBuffer();
		query.append("SELECT * FROM SQLITE_SEQUENCE ")
		.append(" where name = '" + escapeSql(tableName) + "' ");
		
		Cursor c = appDb.rawQuery(query.toString(), null);
		
		try {
			if (c.moveToFirst()) {
				
				do {
				
					val = c.getString(c.getColumnIndex("seq"));
				} while(c.moveToNext());
			}
		} catch (Exception e) {
			
		} finally {
			if (c != null && c.isClosed() == false) {
			
				c.close();
			}
			close();
		}
		}

		return val;
	}
	
	/**
	 * 쿼리 결과의 row 수를 가져온다.
	 * 
	 * @param sql, 쿼리
	 * @return rowCount, int
	 */
	public int getRowCount(String sql)
	{	
		// Counts rows by running the query and reading Cursor.getCount, so a select * fetches
		// every column of every match. It takes neither Lock nor a handle itself: callers must
		// already hold Lock and have set appDb to an open database, as the table methods do.
		Cursor c = null;
		c = appDb.rawQuery(sql, null);
		int rcnt;
		try {
			rcnt = c.getCount();
		} finally {
			c.close();
		}
		return rcnt;
	}

	// SQL 문자열 리터럴에 넣을 값의 작은따옴표를 이스케이프
	private static String escapeSql(String value) {
		// String.valueOf turns null into the text null, so a null field written through an update
		// is stored as 'null', not SQL NULL. Doubling each single quote keeps the value inside its
		// literal: a'b becomes a''b.
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * Parses the input with a millisecond pattern and reformats it to whole seconds, dropping the
	 * fraction: text ending in ":ss.123" comes back ending in ":ss". Input the pattern cannot
	 * parse is returned unchanged.
	 */
	public String dateForm(String orgStr){
		
		String sMillsecond = "yyyy-MM-dd HH:mm:ss.SSS"; 
		String resultStr = orgStr;
		
		Date d; 
		try {
			
			d = new SimpleDateFormat(sMillsecond).parse(orgStr); 
			resultStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d); 
			
		} catch (ParseException e) {
			
			resultStr = orgStr;
		}
		
		return resultStr;
	}
}
