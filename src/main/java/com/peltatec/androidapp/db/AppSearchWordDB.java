/*
 * Keeps a short history of search words in a one-table SQLite database, for a screen that lists
 * recent searches. One shared instance builds a SQLiteOpenHelper pointed either at a plain
 * database name or at a path under external storage, chosen by the flag given to open. Each
 * synchronized operation fetches the readable or writable database into appDb, runs its
 * statements, and then calls close(), which drops only that reference and keeps the helper for the
 * next call. Saving a word first removes any row with the same word, then evicts the lowest-id row
 * once ten are present, then inserts the word with a timestamp; listing returns rows newest first
 * by that timestamp.
 */
package com.peltatec.androidapp.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import com.peltatec.androidapp.object.SearchWordObject;
import com.elrotec.android.util.DateUtil;
import com.elrotec.android.util.LogUtil;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

@SuppressWarnings({"unused", "MagicConstant","MismatchedQueryAndUpdateOfCollection","ForLoopReplaceableByForEach"})
public class AppSearchWordDB {
    private static final String TAG = "AppSearchWordDB";

    // Shared by both getInstance overloads; dbClose resets it to null so the next getInstance call
    // builds a fresh instance.
    private static AppSearchWordDB instance = null;

    // Static, so it holds the flag passed to open by whichever instance last built its helper;
    // getInstance(Context, boolean) compares the caller's flag against it to decide whether to
    // rebuild.
    private static boolean isInternalStorage = false;

    private static final String DATABASE_NAME = ".freecastSearchWord.db";
    // With no directory in the name, SQLiteOpenHelper places this file in the app's own database
    // directory, while the dotted name above is joined onto an external-storage path.
    private static final String DATABASE_NAME_INTERNAL = "freecastSearchWord.db";
    // onUpgrade below has an empty body, so raising this number changes the stored version but not
    // the table.
    private static final int DATABASE_VERSION = com.peltatec.androidapp.db.DBString.DATABASE_VERSION;

    private static final String SEARCHWORD_TABLE_NAME = "searchWordT";
    // The autoincrement dbid only grows, which is what lets the eviction in iSearchWordT treat
    // MIN(dbid) as the oldest saved word.
    private static final String SEARCHWORD_TABLE_CREATE =
            "create table " + SEARCHWORD_TABLE_NAME + " ("
                    + DBString.KEY_DBID + " integer primary key autoincrement, "
                    + DBString.KEY_SEARCHWORD + " text default '', "
                    + DBString.KEY_SAVEDATE + " text default '', "
                    + DBString.KEY_TEMP1 + " text default '', "
                    + DBString.KEY_TEMP2 + " text default '' ); ";

    // iSearchWordT evicts one row when the count is at least this minus one, so a table that
    // starts at ten or fewer ends at ten or fewer after an insert.
    private static final int MAX_SAVE_COUNT = 10;

    private final Context dbContext;
    // Non-null only while an operation runs; each public query method nulls it again in its
    // finally block through close().
    private SQLiteDatabase appDb;
    private DatabaseHelper appDbHelper;

    // Opens with false, which takes the external-storage branch in open; if an instance already
    // exists it is returned as is, whatever storage it was opened with.
    public static AppSearchWordDB getInstance(Context context) {
        if (instance == null) {
            instance = new AppSearchWordDB(context);
            instance.open(false);
        }
        return instance;
    }

    public static AppSearchWordDB getInstance(Context context, boolean isSDCard) {
        if (instance == null) {
            instance = new AppSearchWordDB(context);
            instance.open(isSDCard);
        } else {
            // A flag that differs from the one the current helper was built with closes everything
            // and rebuilds, so switching storage swaps the static instance that all callers share.
            if (isInternalStorage != isSDCard) {
                instance.dbClose();
                instance = new AppSearchWordDB(context);
                instance.open(isSDCard);
            }
        }
        return instance;
    }

    public AppSearchWordDB(Context context){
        this.dbContext = context;
    }

    // Only creates the helper; the database file itself is opened or created later by
    // getWritableDatabase or getReadableDatabase. A second call on the same object leaves the
    // existing helper and the static flag unchanged.
    public AppSearchWordDB open(boolean isInternal) throws SQLException {
        if (appDbHelper == null) {
            isInternalStorage = isInternal;
            if (isInternal) {
                appDbHelper = new DatabaseHelper(dbContext, DATABASE_NAME_INTERNAL);
            } else {
                appDbHelper = new DatabaseHelper(dbContext, Environment.getExternalStorageDirectory() + File.separator + "freecast_one" + File.separator + DATABASE_NAME);
            }
        }
        return this;
    }

    // Releases the database handle but keeps appDbHelper, so the next operation can reopen it;
    // dbClose is the full teardown.
    public void close() {
        if (appDb != null) {
            appDb.close();
        }
        appDb = null;
    }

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

    // Each operation calls close() before returning, so this is true only while an operation is in
    // progress.
    public boolean isOpen() {
        if (appDbHelper == null) {
            return false;
        }
        if (appDb == null) {
            return false;
        }
        return appDb.isOpen();
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, Environment.getExternalStorageDirectory() + File.separator + "freecast_one" + File.separator + DATABASE_NAME, null, DATABASE_VERSION);
        }

        DatabaseHelper(Context context, String databaseName) {
            super(context, databaseName, null, DATABASE_VERSION);
        }

        /**
         * Called by SQLiteOpenHelper only when the database file is first created.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            db.beginTransaction();
            db.execSQL(SEARCHWORD_TABLE_CREATE);
            db.setTransactionSuccessful();
            db.endTransaction();
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    // Returns 0 on success and -1 if any step throws. Example: the table holds ten distinct words
    // with ids 1 to 10 and a new word arrives; nothing matches the delete, the count of 10 exceeds
    // 9, id 1 is removed, and the new word is stored as id 11. If the word was already present,
    // its row is deleted first, the count drops to 9, and no older word is evicted.
    public synchronized int iSearchWordT(String searchWord){
        int resultCount = 0;
        try {
            appDb = appDbHelper.getWritableDatabase();
            ContentValues values = null;
            String whereClause = " where " +
                    DBString.KEY_SEARCHWORD + " = ? ";
            //중복값 존재시 테이블에서 삭제시킨다.
            appDb.beginTransaction();
            try {
                // The word is passed as a bound argument rather than joined into the SQL text, so
                // quotes in a search word do not break the statement.
                appDb.execSQL("delete from " + SEARCHWORD_TABLE_NAME + whereClause, new Object[]{searchWord});
                appDb.setTransactionSuccessful();
            } finally {
                appDb.endTransaction();
            }

            //기존 값 카운트하기.
            StringBuilder sb = new StringBuilder();
            sb.append("select * from ").append(SEARCHWORD_TABLE_NAME);
            // getRowCount reads the appDb assigned above, so this check has to run after
            // getWritableDatabase and before the finally block's close().
            if (getRowCount(sb.toString()) > MAX_SAVE_COUNT - 1) {
                //가장 오래된 행 삭제시키기.
                sb = new StringBuilder();
                // The subquery picks the smallest dbid, which is the earliest inserted row still
                // present.
                sb.append("delete from ").append(SEARCHWORD_TABLE_NAME)
                        .append(" where ").append(DBString.KEY_DBID)
                        .append(" =  ( select MIN(" + DBString.KEY_DBID + ") " + "from " + SEARCHWORD_TABLE_NAME + " )");
                appDb.beginTransaction();
                try {
                    appDb.execSQL(sb.toString());
                    appDb.setTransactionSuccessful();
                } finally {
                    appDb.endTransaction();
                }
            }

            //새 검색어 저장하기.
            values = new ContentValues();
            values.put(DBString.KEY_SEARCHWORD, searchWord);
            // sSearchWordT sorts this text value in descending order, so the newest saves come
            // first only as far as the text from DateUtil sorts in time order.
            values.put(DBString.KEY_SAVEDATE, DateUtil.getDateTimeMills());
            appDb.beginTransaction();
            appDb.insert(SEARCHWORD_TABLE_NAME, null, values);
            appDb.setTransactionSuccessful();
            appDb.endTransaction();

        } catch (Exception e) {
            resultCount = -1;
        } finally {
            close();
        }
        return resultCount;
    }

    // Returns an empty list when the table is empty or the query fails; if an error occurs partway
    // through the cursor, the rows read so far are still returned.
    public synchronized ArrayList<SearchWordObject> sSearchWordT(){
        ArrayList<SearchWordObject> dataList = new ArrayList<>();
        SearchWordObject dataObject;
        //db 값 조회하기.
        try {
            appDb = appDbHelper.getReadableDatabase();
            StringBuffer buf = new StringBuffer();
            buf.append("select * ")
                    .append("from ").append(SEARCHWORD_TABLE_NAME)
                    .append(" where 1 = 1");

            buf.append(" order by ").append(DBString.KEY_SAVEDATE).append(" desc");

            Cursor c = appDb.rawQuery(buf.toString(), null);
            try{
                if (c.getCount() > 0) {
                    while (c.moveToNext()) {
                        dataObject = new SearchWordObject();
                        // Columns are looked up by name, so the select * column order does not
                        // matter here.
                        dataObject.setSearchWord(c.getString(c.getColumnIndex(DBString.KEY_SEARCHWORD)));
                        dataObject.setSaveDate(c.getString(c.getColumnIndex(DBString.KEY_SAVEDATE)));

                        dataList.add(dataObject);
                    }
                }
            } catch (Exception e) {
                LogUtil.e(e);
            } finally {
                if(c != null && !c.isClosed()){
                    c.close();
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            close();
        }
        return dataList;
    }

    // Returns 0 on success and -1 on failure. Deleting every row does not reset SQLite's
    // autoincrement counter, so new rows keep receiving higher ids.
    public synchronized int dAllSearchWordT(){
        int result = 0;
        try {
            appDb = appDbHelper.getWritableDatabase();
            StringBuilder sb = new StringBuilder();
            sb.append("delete from ").append(SEARCHWORD_TABLE_NAME);
            appDb.beginTransaction();
            try {
                appDb.execSQL(sb.toString());
                appDb.setTransactionSuccessful();
            } finally {
                appDb.endTransaction();
            }
        } catch (Exception e){
            result = -1;
        } finally {
            close();
        }
        return result;
    }

    // Reads SQLite's sequence table, whose seq value for a table is the largest autoincrement id
    // given out so far. Returns null when the table has no entry there, for example before any
    // insert; if several rows match, the value from the last one is kept.
    public String printAutoIncrements(String tablename) {
        appDb = appDbHelper.getReadableDatabase();
        String rtnDbid = null;
        StringBuffer buf = new StringBuffer();
        buf.append("SELECT * FROM SQLITE_SEQUENCE ")
                .append(" where name = ? ");
        Cursor c = appDb.rawQuery(buf.toString(), new String[]{String.valueOf(tablename)});
        try{
            if (c.moveToFirst()) {
                do {
                    rtnDbid = c.getString(c.getColumnIndex("seq"));
                } while (c.moveToNext());
            }

        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            if(c != null && !c.isClosed()){
                c.close();
            }
            close();
        }
        return rtnDbid;
    }

    // Runs on the current appDb without opening it, so a caller must have fetched the database
    // first. The count comes from the cursor over the full result set.
    @SuppressWarnings("ResultOfMethodCallIgnored")
    public int getRowCount(String sql){
        Cursor c = appDb.rawQuery(sql, null);
        try {
            return c.getCount();
        } finally {
            c.close();
        }
    }

    // Removes the milliseconds field: text matching yyyy-MM-dd HH:mm:ss.SSS comes back without its
    // .SSS part, and text that fails to parse is returned unchanged.
    public String dateForm(String tempDate) {
        String date = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
            SimpleDateFormat fo = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date atrToDate = format.parse(tempDate);
            date = fo.format(atrToDate);
        } catch (ParseException e) {
            return tempDate;
        }
        return date;
    }
}
