// Stand-in for Android's MediaStore provider (authority "media"), which Robolectric lacks: media rows
// in a small SQLite table (<volume>/.mediastore.db) and their files under the volume folder at
// RELATIVE_PATH/DISPLAY_NAME. Serves the collections content://media/<volume>/{audio,video,images}/media,
// .../file and .../downloads, and their items .../<id>, for insert, query, update, delete and openFile.
package com.peltatec.androidapp.hoststubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MediaStoreProvider extends ContentProvider {

    private static final String TABLE = "files";
    private static final String DATA = "_data";
    private static final String COLLECTION = "collection";

    private File volume;
    private SQLiteDatabase db;

    /** Serves the media under volume from now on; rows persist in a database file there. */
    void open(File volume) {
        this.volume = volume.getAbsoluteFile();
        this.volume.mkdirs();
        db = SQLiteDatabase.openOrCreateDatabase(new File(volume, ".mediastore.db"), null);
        // The table has only these columns, so a projection, selection or sort order that names
        // another MediaStore column, such as _size or date_modified, fails with an SQLite error
        // here, while Android's MediaStore has those columns.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " ("
                + MediaStore.MediaColumns._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + COLLECTION + " TEXT, "
                + MediaStore.MediaColumns.DISPLAY_NAME + " TEXT, "
                + MediaStore.MediaColumns.RELATIVE_PATH + " TEXT, "
                + MediaStore.MediaColumns.MIME_TYPE + " TEXT, "
                + MediaStore.MediaColumns.IS_PENDING + " INTEGER DEFAULT 0, "
                + MediaStore.MediaColumns.DATE_TAKEN + " INTEGER, "
                + MediaStore.MediaColumns.DATE_ADDED + " INTEGER, "
                + DATA + " TEXT)");
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public void shutdown() {
        if (db != null) {
            db.close();
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Only the collection segment is read and the volume segment before it is ignored, so any
        // volume name is served from the one folder; Android's MediaStore rejects a volume it does
        // not know.
        String collection = collectionOf(uri);
        ContentValues row = new ContentValues(values);
        String name = row.getAsString(MediaStore.MediaColumns.DISPLAY_NAME);
        if (name == null) {
            name = String.valueOf(System.currentTimeMillis());
        }
        // Any RELATIVE_PATH is accepted for any collection and the display name is kept as given,
        // while Android's MediaStore rejects a top folder that is not allowed for the collection
        // (such as Pictures/ for audio) and makes the name's extension match MIME_TYPE.
        String path = normalize(row.getAsString(MediaStore.MediaColumns.RELATIVE_PATH), collection);
        File file = uniqueFile(new File(volume, path), name);
        try {
            file.getParentFile().mkdirs();
            file.createNewFile();
        } catch (IOException e) {
            throw new IllegalStateException("Failed to create " + file, e);
        }
        row.put(COLLECTION, collection);
        row.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        row.put(MediaStore.MediaColumns.RELATIVE_PATH, path);
        row.put(MediaStore.MediaColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        row.put(DATA, file.getAbsolutePath());
        long id = db.insertOrThrow(TABLE, null, row);
        return ContentUris.withAppendedId(collectionUri(uri), id);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Rows whose IS_PENDING is 1 come back like any other, while Android's MediaStore leaves
        // pending items out of query results by default.
        return db.query(TABLE, projection, clause(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
    }

    /** A changed name or folder moves the file, as on a device. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Cursor rows = db.query(TABLE, new String[] {MediaStore.MediaColumns._ID, COLLECTION,
                MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.RELATIVE_PATH, DATA},
                clause(uri, selection), args(uri, selectionArgs), null, null, null);
        int count = 0;
        try {
            while (rows.moveToNext()) {
                ContentValues row = new ContentValues(values);
                String name = values.containsKey(MediaStore.MediaColumns.DISPLAY_NAME)
                        ? values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME) : rows.getString(2);
                String path = values.containsKey(MediaStore.MediaColumns.RELATIVE_PATH)
                        ? normalize(values.getAsString(MediaStore.MediaColumns.RELATIVE_PATH), rows.getString(1)) : rows.getString(3);
                File from = new File(rows.getString(4));
                File to = new File(new File(volume, path), name);
                row.put(MediaStore.MediaColumns.RELATIVE_PATH, path); // stored ending in "/", as Android does
                if (!to.equals(from)) {
                    to = uniqueFile(to.getParentFile(), name);
                    to.getParentFile().mkdirs();
                    if (!from.renameTo(to)) {
                        throw new IllegalStateException("Failed to move " + from + " to " + to);
                    }
                    row.put(MediaStore.MediaColumns.DISPLAY_NAME, to.getName());
                    row.put(DATA, to.getAbsolutePath());
                }
                count += db.update(TABLE, row, MediaStore.MediaColumns._ID + " = ?", new String[] {rows.getString(0)});
            }
        } finally {
            rows.close();
        }
        return count;
    }

    /** Removes the rows and their files. */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Cursor rows = db.query(TABLE, new String[] {MediaStore.MediaColumns._ID, DATA}, clause(uri, selection), args(uri, selectionArgs), null, null, null);
        int count = 0;
        try {
            while (rows.moveToNext()) {
                new File(rows.getString(1)).delete();
                count += db.delete(TABLE, MediaStore.MediaColumns._ID + " = ?", new String[] {rows.getString(0)});
            }
        } finally {
            rows.close();
        }
        return count;
    }

    /** Modes as MediaProvider reads them: "w" does not truncate; "t" truncates, "a" appends. */
    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        String data = null;
        if (itemId(uri) >= 0) {
            Cursor row = query(uri, new String[] {DATA}, null, null, null);
            try {
                if (row.moveToFirst()) {
                    data = row.getString(0);
                }
            } finally {
                row.close();
            }
        }
        if (data == null) {
            throw new FileNotFoundException("No item at " + uri);
        }
        int flags;
        if (mode.startsWith("rw")) {
            flags = ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_CREATE;
        } else if (mode.startsWith("w")) {
            flags = ParcelFileDescriptor.MODE_WRITE_ONLY | ParcelFileDescriptor.MODE_CREATE;
        } else {
            flags = ParcelFileDescriptor.MODE_READ_ONLY;
        }
        if (mode.indexOf('t') >= 0) {
            flags |= ParcelFileDescriptor.MODE_TRUNCATE;
        }
        if (mode.indexOf('a') >= 0) {
            flags |= ParcelFileDescriptor.MODE_APPEND;
        }
        return ParcelFileDescriptor.open(new File(data), flags);
    }

    @Override
    public String getType(Uri uri) {
        if (itemId(uri) < 0) {
            return null;
        }
        Cursor row = query(uri, new String[] {MediaStore.MediaColumns.MIME_TYPE}, null, null, null);
        try {
            return row.moveToFirst() ? row.getString(0) : null;
        } finally {
            row.close();
        }
    }

    /** "audio", "video", "images", "file" or "downloads": the path segment after the volume. */
    private static String collectionOf(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 2) {
            throw new IllegalArgumentException("Unknown URI: " + uri);
        }
        return segments.get(1);
    }

    private static long itemId(Uri uri) {
        String last = uri.getLastPathSegment();
        return last != null && last.matches("\\d+") ? Long.parseLong(last) : -1;
    }

    private static Uri collectionUri(Uri uri) {
        if (itemId(uri) < 0) {
            return uri;
        }
        String path = uri.getPath();
        return uri.buildUpon().path(path.substring(0, path.lastIndexOf('/'))).build();
    }

    /** The caller's selection narrowed to the URI's collection and item. */
    private static String clause(Uri uri, String selection) {
        StringBuilder clause = new StringBuilder();
        if (!"file".equals(collectionOf(uri))) {
            clause.append(COLLECTION).append(" = ?");
        }
        if (itemId(uri) >= 0) {
            clause.append(clause.length() > 0 ? " AND " : "").append(MediaStore.MediaColumns._ID).append(" = ?");
        }
        if (selection != null && !selection.trim().isEmpty()) {
            clause.append(clause.length() > 0 ? " AND " : "").append('(').append(selection).append(')');
        }
        return clause.length() > 0 ? clause.toString() : null;
    }

    /** The values for clause's placeholders, in its order. */
    private static String[] args(Uri uri, String[] selectionArgs) {
        List<String> args = new ArrayList<>();
        if (!"file".equals(collectionOf(uri))) {
            args.add(collectionOf(uri));
        }
        if (itemId(uri) >= 0) {
            args.add(String.valueOf(itemId(uri)));
        }
        if (selectionArgs != null) {
            args.addAll(Arrays.asList(selectionArgs));
        }
        return args.toArray(new String[0]);
    }

    /** Relative paths end in "/"; without one an item goes to its collection's standard folder. */
    private static String normalize(String path, String collection) {
        if (path == null || path.isEmpty()) {
            if ("audio".equals(collection)) {
                path = Environment.DIRECTORY_MUSIC;
            } else if ("video".equals(collection)) {
                path = Environment.DIRECTORY_MOVIES;
            } else if ("images".equals(collection)) {
                path = Environment.DIRECTORY_PICTURES;
            } else {
                path = Environment.DIRECTORY_DOWNLOADS;
            }
        }
        return path.endsWith("/") ? path : path + "/";
    }

    /** name, or "base (n).ext" when a file of that name is already in dir. */
    static File uniqueFile(File dir, String name) {
        File file = new File(dir, name);
        int dot = name.lastIndexOf('.');
        String base = dot > 0 ? name.substring(0, dot) : name;
        String ext = dot > 0 ? name.substring(dot) : "";
        for (int n = 1; file.exists(); n++) {
            file = new File(dir, base + " (" + n + ")" + ext);
        }
        return file;
    }
}
