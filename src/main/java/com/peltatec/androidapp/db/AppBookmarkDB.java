/*
 * Stores a bookmark list of cast episodes in one SQLite table, kept in an app-internal file, an
 * internal backup file, or a file under the external storage root. A static singleton holds the
 * working instance, and getInstance replaces it when the requested storage flags differ from the
 * ones last opened. Every data method takes DBString.Lock, puts a readable or writable database
 * from the helper into appDb, runs its SQL, and calls close() in finally, so appDb is null between
 * calls. Adding a new castId trims the table to BOOKMARK_MAX_SIZE rows by dropping the lowest
 * dbid, and list queries sort by the saveDate text, newest first.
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

import com.free.cast.listen.one.object.CastObject;
import com.elrotec.android.util.DateUtil;
import com.elrotec.android.util.LogUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * <pre>
 * ;; ----------------------------------------
 * ;; Program : AppBookmarkDB.java
 * ;; Desc    : App북마크DB처리
 * ;;
 * ;; ----------------------------------------
 * </pre>
 */

public class AppBookmarkDB
{
    /**
     * The shared instance: created lazily by getInstance, replaced when the storage flags change,
     * and set back to null by dbClose.
     */
    private static AppBookmarkDB instance = null;

    private static final String TAG = "AppBookmarkDB";

    /**
     * A relative name that open joins to the external storage root under the "freecast_one"
     * folder, giving an absolute path that SQLiteOpenHelper uses as it stands.
     */
    public static final String DATABASE_NAME            = ".freecastBookmark.db";
    /**
     * Passed to SQLiteOpenHelper as a bare name, so Android places it in the app's own database
     * directory.
     */
    public static final String DATABASE_NAME_INTERNAL   = "freecastBookmark.db";
    public static final String DATABASE_NAME_INTERNAL_BACKUP   = "freecastBookmarkBackup.db";

    /**
     * Row cap used by iBookmarkCastT when it adds a new castId. With 100 rows present, 100 > 99
     * holds, so one row is deleted and the insert brings the count back to 100. It is public and
     * not final, so other code can change the cap at run time.
     */
    public  static int BOOKMARK_MAX_SIZE = 100;
    /**
     * Static, so these describe the file the current instance was opened on; getInstance compares
     * them with the requested flags to decide whether to reopen.
     */
    private static boolean isInternalStorage = false;
    private static boolean isInternalStorageBackup = false;

    /**
     * Built once by open and set to null by dbClose; every data method dereferences it, so open
     * must run first.
     */
    private DatabaseHelper appDbHelper;
    /**
     * Set at the start of each data method and cleared by close(), so it is only non-null while a
     * call holds DBString.Lock.
     */
    private      SQLiteDatabase appDb;
    private final Context dbContext;

    /**
     * Row count per page in sBookmarkCastTPage; it also sets the offset step.
     */
    private static int PAGE_MAX_SIZE = 50; // 페이징 기본사이즈 50개

    /**
     * <pre> 테이블명 </pre>
     */
    private static final String BOOKMARK_CAST_TABLE_NAME = "bookmarkCastT";

    /**
     * <pre>
     * 테이블 생성문
     * </pre>
     */
    private static final String BOOKMARK_TABLE_CREATE =
            "create table " + BOOKMARK_CAST_TABLE_NAME + " (" +
                    		"dbid integer primary key autoincrement, " +
                    		"castId text default '', "                  +
                    		"title text default '', "                   +
                    		"mp3Url text default '', "                  +
                    		"airDate text default '', "                 +
                    		"contentType text default '', "             +
                    		"programTitle text default '', "            +
                    		"programIntroduce text default '', "        +
                        	"programId text default '', "               +
                    		"seekToTime integer default 0, "            +
                    		"isDeleteCheck integer default 0, "         +
                    		"isClickDownload integer default 0, "       +
                    		"isDownloaCompleted integer default 0, "    +
                    		"fileSize text default '0', "               +   // 파일사이즈
                    		"saveDate text default '', "                +   // 저장날짜
                    		"temp1 text default '', "                   +
                    		"temp2 text default '' ); "
            ;

    /**
     * <pre>
     * 	INSTANCE 호출 (외부 저장소 DB)
     * </pre>
     *
     * @param context
     * @return
     */
    public static AppBookmarkDB getInstance(Context context) {
        // Builds the external-storage instance only when none exists. An instance that already
        // exists is returned unchanged even if it was opened on internal storage.
        if (instance == null) {
            instance = new AppBookmarkDB(context);
            instance.open(false, false);
        }
        return instance;
    }

    /**
     * <pre>
     * 	INSTANCE 호출
     * 	저장소가 바뀌면 기존 INSTANCE를 닫고 새로 연다
     * </pre>
     *
     * @param context
     * @param isInternal 내부 저장소 여부
     * @param isInternalBackup 내부 백업 DB 여부
     * @return
     */
    public static AppBookmarkDB getInstance(Context context, boolean isInternal, boolean isInternalBackup) {
        if (instance == null) {
            instance = new AppBookmarkDB(context);
            instance.open(isInternal, isInternalBackup);
        }else{
            // A reopen happens only when a flag differs. Example: current (true, false) and a
            // request for (true, true) close the internal file and open freecastBookmarkBackup.db.
            if(isInternalStorage != isInternal || isInternalStorageBackup != isInternalBackup){
                // dbClose also sets the static instance to null, and the next line assigns the
                // fresh object.
                instance.dbClose();
                instance = new AppBookmarkDB(context);
                instance.open(isInternal, isInternalBackup);
            }
        }
        return instance;
    }

    /**
     * <pre> 생성자 </pre>
     *
     * @param ctx
     */
    public AppBookmarkDB(Context ctx) {
        // Only stores the context; no file is opened until a data method asks the helper for a
        // database.
        this.dbContext = ctx;
    }

    /**
     * Does nothing once a helper exists, so calling it again on the same object with other flags
     * leaves the old file in use; that is why getInstance builds a new object to switch files. The
     * flags pick the file: internal without backup gives freecastBookmark.db, internal with backup
     * gives freecastBookmarkBackup.db, and external ignores the backup flag. SQLiteOpenHelper
     * opens the file lazily, on the first getReadableDatabase or getWritableDatabase call.
     */
    public AppBookmarkDB open(boolean isInternal, boolean isInternalBackup) throws SQLException {
        if (appDbHelper == null) {
            // Recorded in the static fields before the helper is built, so they follow the most
            // recent open on any instance.
            isInternalStorage = isInternal;
            isInternalStorageBackup = isInternalBackup;
            if(isInternal){
                if(!isInternalBackup){
                    appDbHelper = new DatabaseHelper(dbContext, DATABASE_NAME_INTERNAL);
                }else{
                    appDbHelper = new DatabaseHelper(dbContext, DATABASE_NAME_INTERNAL_BACKUP);
                }
            }else{
                appDbHelper = new DatabaseHelper(dbContext, Environment.getExternalStorageDirectory() + File.separator + "freecast_one" + File.separator + DATABASE_NAME);
            }
        }
        return this;
    }

    /**
     * Closes only the database handle and keeps the helper, so the next data method can get a
     * handle again. Every data method calls this in its finally block.
     */
    public void close() {
        if(appDb != null){
            appDb.close();
        }
        appDb = null;
    }

    /**
     * Full teardown: closes the handle and the helper and clears the singleton, so the next
     * getInstance call builds and opens a new object.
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
        instance = null;
    }

    /**
     * True only while appDb is set and open, which given close() happens only inside a running
     * data method.
     */
    public boolean isOpen() {
        if(appDbHelper == null){
            return false;
        }else{
            if(appDb == null){
                return false;
            }else{
                return appDb.isOpen();
            }
        }
    }

    /**
     * <pre>
     * SQL 문자열 리터럴용 이스케이프 (작은따옴표 중복)
     * </pre>
     */
    private static String escapeSql(Object value) {
        // Doubles single quotes so the value can sit inside a '...' SQL literal: O'Brien becomes
        // O''Brien. String.valueOf turns a null into the four-letter text null, which is then
        // matched or stored as that text.
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Schema version is 1 in both constructors, and onCreate builds the single bookmark table.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper
    {
        DatabaseHelper(Context context)
        {
            super(context, Environment.getExternalStorageDirectory() + File.separator + "freecast_one" + File.separator + DATABASE_NAME, null, 1);
        }

        /**
         * The name is passed through unchanged: a bare name resolves in the app database
         * directory, and an absolute path is used as given.
         */
        DatabaseHelper(Context context, String internalFilename)
        {
            super(context, internalFilename, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db)
        {
            // SQLiteOpenHelper runs onCreate only when the file has no schema yet, so the table is
            // made once per database file.
            db.beginTransaction();
            db.execSQL(BOOKMARK_TABLE_CREATE);
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
        }

    }

    /**
     * <pre>
     * INSERT/UPDATE.DELETE
     * 테이블 : bookmarkCastT ->
     * </pre>
     *
     * @param mode
     * @return
     */
    public int iBookmarkCastT(String mode, CastObject castObject)
    {
        // All data methods here lock on the same object, which serialises their use of the shared
        // appDb field.
        synchronized (DBString.Lock) {
            long   r = 0;
            String query;
            ContentValues contentValues;

            // getRowCount reads appDb and does not open it, so appDb must be assigned before the
            // count query below.
            appDb = appDbHelper.getWritableDatabase();
            // Any exception below, including a null mode or castObject, is caught and turns the
            // result into -1, and finally still releases the handle.
            try {
                // The same castId filter is used for the existence count and for the update or
                // delete that follows.
                query = " where castId = '" + escapeSql(castObject.getCastId()) + "' ";

                // The number of rows that already have this castId; it chooses update over insert
                // in mode "I" and decides whether the delete branch runs.
                int count = getRowCount("select * from " + BOOKMARK_CAST_TABLE_NAME + query);

                StringBuilder builder = new StringBuilder();
                // Mode "I", in either case, means insert or update. Any other mode string deletes
                // the rows with this castId.
                if(mode.equalsIgnoreCase("I")){
                    if(count > 0){
                        // Rewrites every column except castId and dbid, and stamps saveDate with
                        // the current time rather than the object's own value, which moves the
                        // bookmark to the top of lists sorted by saveDate descending.
                        builder.append("update " + BOOKMARK_CAST_TABLE_NAME)
                                .append(" set title = '"              + escapeSql(castObject.getTitle()) + "', ")
                                .append(" mp3Url = '"                 + escapeSql(castObject.getMp3Url()) + "', ")
                                .append(" airDate = '"                + escapeSql(castObject.getAirDate()) + "', ")
                                .append(" contentType = '"            + escapeSql(castObject.getContentType()) + "', ")
                                .append(" programTitle = '"           + escapeSql(castObject.getProgramTitle()) + "', ")
                                .append(" programIntroduce = '"       + escapeSql(castObject.getProgramIntroduce()) + "', ")
                                .append(" programId = '"              + escapeSql(castObject.getProgramId()) + "', ")
                                .append(" seekToTime = "              + castObject.getSeekToTime() + ", ")
                                .append(" isDeleteCheck = "           + (castObject.isDeleteCheck() ? 1 : 0) + ", ")
                                .append(" isClickDownload = "         + (castObject.isClickDownload() ? 1 : 0) + ", ")
                                .append(" isDownloaCompleted = "      + (castObject.isDownloaCompleted() ? 1 : 0) + ", ")
                                .append(" fileSize = '"               + escapeSql(castObject.getFileSize()) + "', ")
                                .append(" saveDate = '"               + DateUtil.getDateTimeMillsecond() + "' ")

                                .append(" where castId = '"           + escapeSql(castObject.getCastId()) + "' ");

                        // endTransaction in finally ends the transaction even when execSQL throws,
                        // and without setTransactionSuccessful the change rolls back.
                        appDb.beginTransaction();
                        try {
                            appDb.execSQL(builder.toString());
                            appDb.setTransactionSuccessful();
                        } finally {
                            appDb.endTransaction();
                        }
                    }else{
                        // 최대 개수 초과 시 가장 오래된 북마크 삭제
                        if(getRowCount("select * from " + BOOKMARK_CAST_TABLE_NAME) > BOOKMARK_MAX_SIZE-1){
                            // Removes the row with the smallest dbid, which is the earliest row
                            // still present by insertion order. An update keeps its dbid, so a
                            // recently updated bookmark can still be the one dropped.
                            builder = new StringBuilder();
                            builder.append("delete from " + BOOKMARK_CAST_TABLE_NAME)
                                    .append(" where dbid =  ( select MIN(dbid) from " + BOOKMARK_CAST_TABLE_NAME + " )");
                            appDb.beginTransaction();
                            try {
                                appDb.execSQL(builder.toString());
                                appDb.setTransactionSuccessful();
                            } finally {
                                appDb.endTransaction();
                            }
                        }

                        // Null getter results go in as SQL NULL; the column defaults in the create
                        // statement apply only to columns left out of the values.
                        contentValues = new ContentValues();

                        contentValues.put("castId", castObject.getCastId());
                        contentValues.put("title", castObject.getTitle());
                        contentValues.put("mp3Url", castObject.getMp3Url());
                        contentValues.put("airDate", castObject.getAirDate());
                        contentValues.put("contentType", castObject.getContentType());
                        contentValues.put("programTitle", castObject.getProgramTitle());
                        contentValues.put("programIntroduce", castObject.getProgramIntroduce());
                        contentValues.put("programId", castObject.getProgramId());
                        contentValues.put("seekToTime", castObject.getSeekToTime());
                        contentValues.put("isDeleteCheck", castObject.isDeleteCheck() ? 1 : 0);
                        contentValues.put("isClickDownload", castObject.isClickDownload() ? 1 : 0);
                        contentValues.put("isDownloaCompleted", castObject.isDownloaCompleted() ? 1 : 0);
                        contentValues.put("fileSize", castObject.getFileSize());

                        // Keeps a saveDate the caller already set, which preserves order when rows
                        // are copied in, and otherwise stamps the current time.
                        if (TextUtils.isEmpty(castObject.getSaveDate())) {
                            contentValues.put("saveDate", DateUtil.getDateTimeMillsecond());
                        }else {
                            contentValues.put("saveDate", castObject.getSaveDate());
                        }

                        // The row id (or -1) that insert returns is not kept, so r stays 0 for
                        // this branch unless an exception is thrown.
                        appDb.beginTransaction();
                        appDb.insert(BOOKMARK_CAST_TABLE_NAME, null, contentValues);
                        appDb.setTransactionSuccessful();
                        appDb.endTransaction();
                    }
                }else{

                    // Deletes only when a match exists, and removes every row with that castId; a
                    // castId with no row leaves the table unchanged and returns 0.
                    if(count > 0){
                        builder.append("delete from " + BOOKMARK_CAST_TABLE_NAME)
                                .append(" where castId = '"           + escapeSql(castObject.getCastId()) + "' ");

                        appDb.beginTransaction();
                        try {
                            appDb.execSQL(builder.toString());
                            appDb.setTransactionSuccessful();
                        } finally {
                            appDb.endTransaction();
                        }
                    }
                }
            }catch(Exception e)   {
                // The result is 0 when the statement ran and -1 when anything in the try threw.
                r = -1;
            }finally    {
                close();
            }

            // r only ever holds 0 or -1, so the cast to int keeps its value.
            return (int)r;
        }
    }

    /**
     * <pre>
     * SELECT
     * 테이블 : bookmarkCastT ->
     * </pre>
     *
     * @return
     */
    public ArrayList<CastObject> sBookmarkCastT()
    {
        // Returns every bookmark, sorted by the saveDate text in descending order; an empty table
        // gives an empty list, never null.
        synchronized (DBString.Lock) {
            appDb = appDbHelper.getReadableDatabase();
            ArrayList<CastObject> resultList = new ArrayList<>();
            StringBuffer sql = new StringBuffer().append("select * ")
                                               .append(" from " + BOOKMARK_CAST_TABLE_NAME)
                                               .append(" where 1 = 1")
                                               .append(" order by saveDate desc");
            // The query is built from constants only, so no caller value enters this SQL.
            Cursor cursor = appDb.rawQuery(sql.toString(), null);
            try {
                // moveToNext starts before the first row, so the loop visits each row once.
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        CastObject castObject = new CastObject();
                        castObject.setCastId(cursor.getString(cursor.getColumnIndex("castId")));
                        castObject.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        castObject.setMp3Url(cursor.getString(cursor.getColumnIndex("mp3Url")));
                        castObject.setAirDate(cursor.getString(cursor.getColumnIndex("airDate")));
                        castObject.setContentType(cursor.getString(cursor.getColumnIndex("contentType")));
                        castObject.setProgramTitle(cursor.getString(cursor.getColumnIndex("programTitle")));
                        castObject.setProgramIntroduce(cursor.getString(cursor.getColumnIndex("programIntroduce")));
                        castObject.setProgramId(cursor.getString(cursor.getColumnIndex("programId")));
                        castObject.setSeekToTime(cursor.getInt(cursor.getColumnIndex("seekToTime")));
                        // Only a stored 1 maps to true; 0 or any other integer maps to false.
                        castObject.setDeleteCheck(cursor.getInt(cursor.getColumnIndex("isDeleteCheck")) == 1 ? true : false);
                        castObject.setClickDownload(cursor.getInt(cursor.getColumnIndex("isClickDownload")) == 1 ? true : false);
                        castObject.setDownloaCompleted(cursor.getInt(cursor.getColumnIndex("isDownloaCompleted")) == 1 ? true : false);
                        castObject.setFileSize(cursor.getString(cursor.getColumnIndex("fileSize")));
                        // Of the read methods, only this one copies saveDate into the object.
                        castObject.setSaveDate(cursor.getString(cursor.getColumnIndex("saveDate")));

                        resultList.add(castObject);
                    }
                }
            } catch (Exception e) {
            } finally {
                // The cursor is closed before the handle, and both happen even after a swallowed
                // exception.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                close();
            }
            // Exceptions are swallowed, so rows read before a failure stay in the list.
            return resultList;
        }
    }

    /**
     * <pre>
     * SELECT
     * 테이블 : bookmarkCastT ->
     * </pre>
     *
     * @return
     */
    public ArrayList<CastObject> sBookmarkCastTPage(int page)
    {
        // Returns one page of bookmarks, PAGE_MAX_SIZE rows long, in the same saveDate order as
        // the full list.
        synchronized (DBString.Lock) {
            appDb = appDbHelper.getReadableDatabase();
            ArrayList<CastObject> resultList = new ArrayList<>();
            int dataPageSize = PAGE_MAX_SIZE;	// 페이징 기본사이즈 설정 50개
            // Pages are 1-based. Page 1 gives offset 0, page 3 gives 2 × 50 = 100, and page 0 or a
            // negative page is treated as page 1.
            int dataPageNumber = (page - 1);	// 페이지번호

            if (dataPageNumber <= 0) {
                dataPageNumber = 0; // 1페이지용
            }

            int dataPageOffset = (dataPageNumber * dataPageSize);

            // limit and offset are ints built by the code, not caller text, so no escaping is
            // needed; a page past the end yields an empty list.
            StringBuffer sql = new StringBuffer().append("select * ")
                                               .append(" from " + BOOKMARK_CAST_TABLE_NAME)
                                               .append(" where 1 = 1")
                                               .append(" order by saveDate desc ")
                                               .append(" limit " + dataPageSize + " offset " + dataPageOffset + " ");
            Cursor cursor = appDb.rawQuery(sql.toString(), null);
            try {
                if (cursor.getCount() > 0) {
                    while (cursor.moveToNext()) {
                        CastObject castObject = new CastObject();
                        castObject.setCastId(cursor.getString(cursor.getColumnIndex("castId")));
                        castObject.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                        castObject.setMp3Url(cursor.getString(cursor.getColumnIndex("mp3Url")));
                        castObject.setAirDate(cursor.getString(cursor.getColumnIndex("airDate")));
                        castObject.setContentType(cursor.getString(cursor.getColumnIndex("contentType")));
                        castObject.setProgramTitle(cursor.getString(cursor.getColumnIndex("programTitle")));
                        castObject.setProgramIntroduce(cursor.getString(cursor.getColumnIndex("programIntroduce")));
                        castObject.setProgramId(cursor.getString(cursor.getColumnIndex("programId")));
                        castObject.setSeekToTime(cursor.getInt(cursor.getColumnIndex("seekToTime")));
                        castObject.setDeleteCheck(cursor.getInt(cursor.getColumnIndex("isDeleteCheck")) == 1 ? true : false);
                        castObject.setClickDownload(cursor.getInt(cursor.getColumnIndex("isClickDownload")) == 1 ? true : false);
                        castObject.setDownloaCompleted(cursor.getInt(cursor.getColumnIndex("isDownloaCompleted")) == 1 ? true : false);
                        // saveDate is not copied here, so objects from this list have whatever
                        // saveDate CastObject starts with.
                        castObject.setFileSize(cursor.getString(cursor.getColumnIndex("fileSize")));

                        resultList.add(castObject);
                    }
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                close();
            }
            return resultList;
        }
    }

    /**
     * <pre>
     * SELECT
     * 테이블 : bookmarkCastT ->
     * </pre>
     *
     * @return
     */
    public CastObject sBookmarkCastT(String castId)
    {
        // Looks up one bookmark by castId and reads only the first matching row; it returns null
        // when none exists or when reading fails.
        synchronized (DBString.Lock) {
            appDb = appDbHelper.getReadableDatabase();
            CastObject castObject = null;
            StringBuffer sql = new StringBuffer();
            sql.append("select * ")
               .append(" from " + BOOKMARK_CAST_TABLE_NAME)
               .append(" where 1 = 1")
               .append(" and castId = '" + escapeSql(castId) + "'");

            // Logs the full SQL, castId included, at debug level.
            LogUtil.d("sLastCastT sql = " + sql);
            Cursor cursor = appDb.rawQuery(sql.toString(), null);
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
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
                    castObject.setDeleteCheck(cursor.getInt(cursor.getColumnIndex("isDeleteCheck")) == 1 ? true : false);
                    castObject.setClickDownload(cursor.getInt(cursor.getColumnIndex("isClickDownload")) == 1 ? true : false);
                    castObject.setDownloaCompleted(cursor.getInt(cursor.getColumnIndex("isDownloaCompleted")) == 1 ? true : false);
                    castObject.setFileSize(cursor.getString(cursor.getColumnIndex("fileSize")));
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                close();
            }
            return castObject;
        }
    }


    /**
     * <pre>
     * 마지막 북마크 정보 visible용
     * SELECT
     * 테이블 : bookmarkCastT ->
     * </pre>
     *
     * @return
     */
    public CastObject sOneBookmarkCastT()
    {
        // Returns the bookmark with the greatest saveDate text, or null when the table is empty.
        synchronized (DBString.Lock) {
            appDb = appDbHelper.getReadableDatabase();
            CastObject castObject = null;
            StringBuffer sql = new StringBuffer();
            sql.append("select * ")
               .append(" from " + BOOKMARK_CAST_TABLE_NAME)
               .append(" where 1 = 1")
               .append(" order by saveDate desc ")
               .append(" limit 1 ");

            LogUtil.d("sLastCastT sql = " + sql);
            Cursor cursor = appDb.rawQuery(sql.toString(), null);
            try {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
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
                    castObject.setDeleteCheck(cursor.getInt(cursor.getColumnIndex("isDeleteCheck")) == 1 ? true : false);
                    castObject.setClickDownload(cursor.getInt(cursor.getColumnIndex("isClickDownload")) == 1 ? true : false);
                    castObject.setDownloaCompleted(cursor.getInt(cursor.getColumnIndex("isDownloaCompleted")) == 1 ? true : false);
                    castObject.setFileSize(cursor.getString(cursor.getColumnIndex("fileSize")));
                }
            } catch (Exception e) {
            } finally {
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                close();
            }
            return castObject;
        }
    }

    /**
     * <pre>
     * INSERT
     * 테이블 : bookmarkCastT ->
     * </pre>
     *
     * @return
     */
    public int initBookmarkCastT(CastObject castObject)
    {
        // Inserts directly, without checking for an existing castId and without the
        // BOOKMARK_MAX_SIZE trim, so calling it twice with the same object leaves two rows.
        synchronized (DBString.Lock) {
            appDb = appDbHelper.getWritableDatabase();
            long r = 0;

            try {
                ContentValues contentValues = new ContentValues();
                contentValues.put("castId", castObject.getCastId());
                contentValues.put("title", castObject.getTitle());
                contentValues.put("mp3Url", castObject.getMp3Url());
                contentValues.put("airDate", castObject.getAirDate());
                contentValues.put("contentType", castObject.getContentType());
                contentValues.put("programTitle", castObject.getProgramTitle());
                contentValues.put("programIntroduce", castObject.getProgramIntroduce());
                contentValues.put("programId", castObject.getProgramId());
                contentValues.put("seekToTime", castObject.getSeekToTime());
                contentValues.put("isDeleteCheck", castObject.isDeleteCheck() ? 1 : 0);
                contentValues.put("isClickDownload", castObject.isClickDownload() ? 1 : 0);
                contentValues.put("isDownloaCompleted", castObject.isDownloaCompleted() ? 1 : 0);
                contentValues.put("fileSize", castObject.getFileSize());
                // Always stamps the current time, ignoring any saveDate already on the object.
                contentValues.put("saveDate", DateUtil.getDateTimeMillsecond());

                appDb.beginTransaction();
                appDb.insert(BOOKMARK_CAST_TABLE_NAME, null, contentValues);
                appDb.setTransactionSuccessful();
                appDb.endTransaction();


            } catch (Exception e) {
                r = -1;
            } finally {
                close();
            }

            return (int) r;
        }
    }

    /**
     * <pre>
     * UPDATE
     * 테이블 : bookmarkCastT ->
     * </pre>
     *
     * @return
     */
    public int uClickDownloadBookmarkCastT(CastObject castObject)
    {
        // Changes only isClickDownload on the rows with this castId; when no row matches, the
        // update affects nothing and the result is still 0.
        synchronized (DBString.Lock) {
            appDb = appDbHelper.getWritableDatabase();

            long r   = 0;
            try
            {
                StringBuilder builder = new StringBuilder();

                builder.append("update " + BOOKMARK_CAST_TABLE_NAME)
                       .append(" set isClickDownload = "         + (castObject.isClickDownload() ? "1" : "0") + " ")
                       .append(" where castId = '"           + escapeSql(castObject.getCastId()) + "' ");

                appDb.beginTransaction();
                try {
                    appDb.execSQL(builder.toString());
                    appDb.setTransactionSuccessful();
                } finally {
                    appDb.endTransaction();
                }
            }catch(Exception e)   {
                r = -1;
            }
            finally  {
                close();
            }

            return (int)r;
        }
    }

    /**
     * SQLITE_SEQUENCE holds the last autoincrement value for each table, here the last dbid given
     * out. The result is null when the table has never had a row inserted. This method takes
     * DBString.Lock.
     */
    public String printAutoIncrements(String tableName){
      synchronized (DBString.Lock) {
        this.appDb = appDbHelper.getReadableDatabase();
        String seq = null;
        StringBuffer sql = new StringBuffer().append("SELECT * FROM SQLITE_SEQUENCE ")
                .append(" where name = '"           + escapeSql(tableName) + "' ");

        Cursor mCursor1 = appDb.rawQuery(sql.toString(), null);
        try {
            // The loop keeps the seq of the last row read; SQLITE_SEQUENCE holds one row per table
            // name, so at most one row matches.
            if (mCursor1.moveToFirst()) {
                do {
                    seq = mCursor1.getString(mCursor1.getColumnIndex("seq"));
                } while (mCursor1.moveToNext());
            }
        } catch(Exception e){
        }finally  {
            if (mCursor1 != null && !mCursor1.isClosed()){
                mCursor1.close ();
            }
            close();
        }
        return seq;
      }
    }

    /**
     * <pre>
     *      getRowCount
     *      리스트 개수 얻기
     * </pre>
     * @param query
     * @return
     */
    public int getRowCount(String query) {
        // Takes no lock and does not open a database: it runs on whatever appDb the caller set, so
        // it works only inside a method that has already assigned appDb.
        Cursor cursor = null;
        int cnt = 0;

        cursor = appDb.rawQuery(query, null);
        try {
            // Counts every row the query returns, so callers pass select * queries instead of
            // count(*).
            cnt = cursor.getCount();
        } finally  {
            cursor.close();
        }
        return cnt;
    }


    /**
     * <pre>
     *      dateForm
     *      날짜 포멧 교체
     *      2016-04-13 10:06:37.354
     *  -> 2016-04-13 10:06:37
     *
     * </pre>
     * @param date
     * @return
     */
    public String dateForm(String date){
        // A value that does not fit the millisecond pattern, such as 2016-04-13 10:06:37 with no
        // fraction, fails the parse and is returned unchanged. A null date makes parse throw
        // NullPointerException, which this ParseException catch does not handle.
        try{
            SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss.SSS");
            Date mDate = formatter.parse(date);
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(mDate);
        }catch(ParseException e){
        }
        return date;
    }

}
