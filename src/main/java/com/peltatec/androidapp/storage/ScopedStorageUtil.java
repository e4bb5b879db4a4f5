/*
 * Stores and finds app files in shared storage in two ways: MediaStore rows matched by display
 * name plus a per-type folder (Pictures/FOLDER_DIR, Music/FOLDER_MUSIC_DIR,
 * Movies/FOLDER_MOVIE_DIR), and Storage Access Framework documents reached by walking a
 * slash-separated path from a tree Uri the caller holds. The MediaStore name lookup feeds the
 * delete, existence and size checks, while saving inserts a pending row, streams the data and then
 * clears the pending flag. The SAF helpers resolve one path segment at a time with findFile, and
 * the two DB copy methods combine delete, folder creation and a channel transfer. A single shared
 * instance keeps the Context and the query projection, and the request codes let the calling
 * activity's result handler tell the launched system screens apart.
 */
package com.peltatec.androidapp.storage;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.PendingIntent;
import android.app.RecoverableSecurityException;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.documentfile.provider.DocumentFile;

import com.elrotec.android.util.LogUtil;
import com.elrotec.android.util.StringUtils;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * MediaStore 및 Storage Access Framework(SAF) 사용 유틸리티
 *
 * 안드로이드 10(target SDK 29)부터는 공용 저장소 접근 시 절대 경로가 아닌
 * Content Provider를 통한 Uri로 접근해야 합니다. (Scoped storage)
 *
 * 공용 제공자(Media Files)
 * - MediaStore API 사용
 * - 액세스 범위(scope) : 공용디렉토리(이미지, 비디오, 오디오)
 *
 * 개별 문서 및 파일 액세스(Document Tree)
 * - Storage Access Framework(SAF) 사용
 * - 액세스 범위(scope) : 사용자가 허용한 문서 및 디렉토리
 *
 * 각 MEDIA_TYPE에 따른 저장 디렉토리
 *  Image : Pictures
 *  Audio : Music
 *  Video : Movies
 */
public class ScopedStorageUtil {
    public static final String TAG = "ScopedStorageUtil";

    /**
     * Folder name used under Pictures for images, under Downloads in the ContentValues of
     * createSAFFile, and as the child name searched for in the saved document tree.
     */
    public static final String FOLDER_DIR = "RadioPod";
    public static final String FOLDER_BACKUP_DIR = "RadioPod_Backup";
    public static final String FOLDER_MOVIE_DIR = "RadioPod_Movie";
    public static final String FOLDER_MUSIC_DIR = "RadioPod_Music";

    /**
     * Request codes handed to startActivityForResult or startIntentSenderForResult; the activity
     * compares them in its result callback to know which system screen answered.
     */
    public static final int REQUEST_CODE_ROOT_DOCUMENT_TREE_PERMISSION = 5000;
    public static final int REQUEST_CODE_CREATE_DOCUMENT = 5001;
    public static final int WRITE_PERMISSION_REQUEST = 5002;

    /**
     * Type selectors for the switch statements; any other value, MEDIASTOREFILETYPE_TEXT included,
     * matches no case, so the image collection is used with no folder set.
     */
    public static final int MEDIASTOREFILETYPE_IMG = 0;
    public static final int MEDIASTOREFILETYPE_AUDIO = 1;
    public static final int MEDIASTOREFILETYPE_VIDEO = 2;
    public static final int MEDIASTOREFILETYPE_TEXT = 3;

    /**
     * Wildcard MIME types written into new MediaStore rows; the text type is used when creating
     * SAF documents.
     */
    public static final String MIMETYPE_IMG = "image/*";
    public static final String MIMETYPE_AUDIO = "audio/*";
    public static final String MIMETYPE_VIDEO = "video/*";
    public static final String MIMETYPE_TEXT = "text/*";

    /**
     * Collection Uris on the primary external volume; an item Uri is one of these with the row's
     * _ID appended.
     */
    public static final Uri EXTERNALCONTENTURI_IMG = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
    public static final Uri EXTERNALCONTENTURI_AUDIO = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
    public static final Uri EXTERNALCONTENTURI_VIDEO = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;

    private int mediaStoreFileType = MEDIASTOREFILETYPE_IMG;

    private static final long DELETE_PERMISSION_REQUEST = 0x1033;

    private String[] projection;
    private String sortOrder;

    private Context context;

    /**
     * Every resolver call in the class goes through this context.
     */
    public ScopedStorageUtil(Context context) {
        this.context = context;

        // Each of these four columns is requested by getColumnIndexOrThrow in
        // getMediaStoreFileUri; removing one makes that lookup throw, which is caught there and
        // yields null.
        projection = new String[] {
                MediaStore.MediaColumns._ID,
                MediaStore.MediaColumns.DISPLAY_NAME,
                MediaStore.MediaColumns.DATE_TAKEN,
                MediaStore.MediaColumns.RELATIVE_PATH
        };
        sortOrder = MediaStore.MediaColumns.DATE_TAKEN + " DESC";
    }

    private static ScopedStorageUtil instance = null;

    /**
     * Lazily created shared instance: the first Context passed is kept, and later calls ignore
     * their argument and return the same object.
     */
    public static ScopedStorageUtil getInstance(Context context) {
        if (instance == null) {
            instance = new ScopedStorageUtil(context);
        }
        return instance;
    }

    /**
     * MediaStore 파일의 Uri를 가져옵니다. (ID 파라미터로 조회하지 않을 경우)
     * @param mediaStoreFileType 조회할 타입 (MEDIASTOREFILETYPE_IMG, MEDIASTOREFILETYPE_AUDIO, MEDIASTOREFILETYPE_VIDEO)
     * @param fileName 조회할 파일명
     * @return MediaStore 파일의 Uri
     */
    public Uri getMediaStoreFileUri(int mediaStoreFileType, String fileName) {
        // Picks the collection and folder for the type, queries for rows whose DISPLAY_NAME equals
        // fileName and whose RELATIVE_PATH equals that folder, then appends the first row's _ID to
        // the collection Uri. Returns null when nothing matches or any exception is thrown, and
        // every by-name method below depends on this result.
        LogUtil.d("getMediaStoreFileUri mediaStoreFileType = " + mediaStoreFileType + ", fileName = " + fileName);

        Uri fileUri = null;

        try {
            // Default kept for types that match no case below.
            Uri collection = EXTERNALCONTENTURI_IMG;
            String relativePath = null;

            switch (mediaStoreFileType) {
                case MEDIASTOREFILETYPE_IMG:
                    collection = EXTERNALCONTENTURI_IMG;
                    // The trailing separator is needed because MediaStore stores RELATIVE_PATH
                    // ending in a separator, even though saveMediaStoreFile writes it without one;
                    // "Pictures/" + FOLDER_DIR with no final slash would never be equal.
                    relativePath = Environment.DIRECTORY_PICTURES + File.separator + FOLDER_DIR + File.separator;
                    break;

                case MEDIASTOREFILETYPE_AUDIO:
                    collection = EXTERNALCONTENTURI_AUDIO;
                    relativePath = Environment.DIRECTORY_MUSIC + File.separator + FOLDER_MUSIC_DIR + File.separator;
                    break;

                case MEDIASTOREFILETYPE_VIDEO:
                    collection = EXTERNALCONTENTURI_VIDEO;
                    relativePath = Environment.DIRECTORY_MOVIES + File.separator + FOLDER_MOVIE_DIR + File.separator;
                    break;
            }

            ContentResolver resolver = this.context.getContentResolver();
            // Values are bound to the ? placeholders; String.valueOf turns a null fileName into
            // the text "null". No sort order is given, so when several rows match, the provider
            // decides which comes first.
            Cursor cursor = resolver.query(
                    collection,
                    projection,
                    MediaStore.MediaColumns.DISPLAY_NAME + " = ? AND " + MediaStore.MediaColumns.RELATIVE_PATH + " = ? ",
                    new String[] {
                            String.valueOf(fileName),
                            relativePath
                    },
                    null
            );
            LogUtil.d("getMediaStoreFileUri cursor.getCount() = " + cursor.getCount());

            if (cursor != null && cursor.moveToFirst()) {
                int idColumn            = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
                int dateTakenColumn     = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DATE_TAKEN);
                int displayNameColumn   = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME);
                int relativePathColumn  = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.RELATIVE_PATH);

                long id = cursor.getLong(idColumn);
                // DATE_TAKEN is in milliseconds since the epoch; the value is only logged.
                Date dateTaken = new Date(cursor.getLong(dateTakenColumn));
                String displayName = cursor.getString(displayNameColumn);
                String strRelativePath = cursor.getString(relativePathColumn);

                LogUtil.d("id = " + id + ", dateTaken =" + dateTaken + ", displayName = " + displayName + ", strRelativePath = " + strRelativePath);

                // For example, a row with _ID 42 in the image collection yields the collection Uri
                // with "/42" appended.
                fileUri = Uri.withAppendedPath(collection, String.valueOf(id));
            }
            if (cursor != null) {
                cursor.close();
            }

        } catch (Exception e) {
            LogUtil.e(e);
        }

        return fileUri;
    }

    /**
     * MediaStore(안드로이드 10 이상의 버전에서 이용하도록 설계된 쿼리문 형태)에 파일을 저장합니다.
     * @param mediaStoreFileType 저장할 타입 (MEDIASTOREFILETYPE_IMG, MEDIASTOREFILETYPE_AUDIO, MEDIASTOREFILETYPE_VIDEO)
     * @param fileName 저장할 파일명
     * @param inputStream 파일 데이터(reading)
     * @return whether the file was written; on a read or write error the item is deleted
     */
    @TargetApi(Build.VERSION_CODES.Q)
    public boolean saveMediaStoreFile(int mediaStoreFileType, String fileName, InputStream inputStream) {
        // Chooses the collection, folder and MIME type by type, inserts a pending row, copies
        // inputStream into it through a write descriptor, and on success clears the pending flag.
        // Any failure after the insert deletes the row and returns false.
        Uri collection = EXTERNALCONTENTURI_IMG;
        ContentValues values = new ContentValues();

        String mimeType = MIMETYPE_IMG;

        switch (mediaStoreFileType) {
            case MEDIASTOREFILETYPE_IMG:
                collection = EXTERNALCONTENTURI_IMG;
                // The folder is given without a trailing separator; MediaStore creates it when it
                // is missing.
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + File.separator + FOLDER_DIR);
                mimeType = MIMETYPE_IMG;
                break;

            case MEDIASTOREFILETYPE_AUDIO:
                collection = EXTERNALCONTENTURI_AUDIO;
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MUSIC + File.separator + FOLDER_MUSIC_DIR);
                mimeType = MIMETYPE_AUDIO;
                break;

            case MEDIASTOREFILETYPE_VIDEO:
                collection = EXTERNALCONTENTURI_VIDEO;
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + File.separator + FOLDER_MOVIE_DIR);
                mimeType = MIMETYPE_VIDEO;
                break;
        }

        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        // A pending item is visible only to the app that owns it, and other apps see it once the
        // flag is cleared.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1);

        // 파일 데이터를 다 쓸 때까지 pending 상태로 둡니다.
        ContentResolver resolver = context.getContentResolver();

        // This Uri is used for the write, for the delete on failure and for the final update that
        // clears the flag.
        Uri insertedUri = resolver.insert(collection, values);

        try {
            // Opens the new item for writing; the third argument is the cancellation signal, and
            // none is given.
            ParcelFileDescriptor pfd = resolver.openFileDescriptor(insertedUri, "w", null);
            if (pfd != null) {
                FileOutputStream outputStream = new FileOutputStream(pfd.getFileDescriptor());

                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
                // Copies in chunks of up to 1024 bytes straight into the descriptor until read
                // returns -1; for example, a 3000-byte input might be written as 1024, 1024 and
                // 952 bytes.
                int bufferSize = 1024;
                byte[] buffer = new byte[bufferSize];

                int len = 0;
                while ((len = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, len);
                }

                outputStream.close();
                pfd.close();
            }
            // On success the caller's stream is closed here, so it can't be reused afterwards.
            inputStream.close();

        } catch (FileNotFoundException e) {
            // Deleting the inserted row means no half-written pending item is left behind.
            LogUtil.e(e);
            resolver.delete(insertedUri, null, null);
            return false;
        } catch (Exception e) {
            LogUtil.e(e);
            resolver.delete(insertedUri, null, null);
            return false;
        }

        // Only a fully written item becomes visible under fileName.
        values.clear();
        values.put(MediaStore.MediaColumns.IS_PENDING, 0);
        // The row count returned by update is not checked; true reflects only that the copy
        // finished without an exception.
        resolver.update(insertedUri, values, null, null);
        return true;
    }

    /**
     * Reads the stream to its end into a growing in-memory buffer and returns every byte; the
     * stream is left open for the caller.
     */
    private byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        int bufferSize = 1024 * 4 - 2;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }

        return byteBuffer.toByteArray();
    }

    /**
     * MediaStore 파일 삭제 (파일명 이용)
     * @param mediaStoreFileType 삭제할 타입 (MEDIASTOREFILETYPE_IMG, MEDIASTOREFILETYPE_AUDIO, MEDIASTOREFILETYPE_VIDEO)
     * @param fileName 삭제할 파일명
     */
    public void deleteMediaStoreFile(int mediaStoreFileType, String fileName) throws RecoverableSecurityException {
        // Resolves the item through getMediaStoreFileUri and does nothing when no item matches. A
        // RecoverableSecurityException, thrown when the app doesn't own the item, is rethrown so
        // the caller can use its user action to ask the user for consent and then retry.
        LogUtil.d("deleteMediaStoreFile fileName = " + fileName);

        Uri itemUri = getMediaStoreFileUri(mediaStoreFileType, fileName);

        if (itemUri != null) {
            ContentResolver resolver = context.getContentResolver();

            try {
                int deleteNum = resolver.delete(itemUri, null, null);
                LogUtil.d("deleteMediaStoreFile result = " + deleteNum);

            } catch (RecoverableSecurityException e) {
                e.printStackTrace();

                throw e;
            }
        }
    }

    /**
     * MediaStore 파일 삭제 (Uri 이용)
     * @param itemUri MediaStore Uri
     */
    public int deleteMediaStoreFile(Uri itemUri) throws RecoverableSecurityException {
        // Returns the number of rows the provider deleted, or 0 when itemUri is null; a
        // RecoverableSecurityException is passed on to the caller as in the by-name overload.
        LogUtil.d("deleteMediaStoreFile uri = " + itemUri);

        int deleteNum = 0;

        if (itemUri != null) {
            ContentResolver resolver = context.getContentResolver();

            try {
                deleteNum = resolver.delete(itemUri, null, null);
                LogUtil.d("deleteMediaStoreFile result = " + deleteNum);

            } catch (RecoverableSecurityException e) {
                e.printStackTrace();

                throw e;
            }
        }

        return deleteNum;
    }

    /**
     * MediaStore의 파일(Uri) 쓰기 명시적인 동의를 받습니다.
     * : 안드로이드 11 이상의 버전, "Scoped storage"를 준수하며 미디어 파일의 소유자가 아닐 때, 한 번의 동의를 받습니다.
     * @param itemUri MediaStore Uri
     */
    public void requestWritePermission(Activity activity, Uri itemUri) {
        // On API 30 and above, builds a system consent request through
        // MediaStore.createWriteRequest and launches it; the user's answer reaches the activity's
        // onActivityResult under WRITE_PERMISSION_REQUEST. On older versions, or with a null Uri,
        // nothing is launched.
        LogUtil.d(" requestWritePermission uri = " + itemUri);

        if (Build.VERSION.SDK_INT >= 30) {
            if (itemUri != null) {
                ContentResolver resolver = context.getContentResolver();

                List<Uri> uriList = new ArrayList<>();
                uriList.add(itemUri);

                // The list holds only this one Uri, so the consent covers only this item.
                PendingIntent editPendingIntent = MediaStore.createWriteRequest(resolver, uriList);

                try {
                    activity.startIntentSenderForResult(editPendingIntent.getIntentSender(),
                            WRITE_PERMISSION_REQUEST, /*fillIntent=*/null, /*flagsMask=*/0,
                            /*flagsValues=*/0, /*extraFlags=*/0, /*options*/null);

                } catch (IntentSender.SendIntentException e) {
                    LogUtil.e(e);

                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        }
    }

    /**
     * Reports whether an item named fileName exists in the type's folder. Opening an output stream
     * in append mode, which leaves the content as it is, is the test, so true also requires write
     * access to the item, and any failure reports false.
     */
    public boolean isExistFile(int mediaStoreFileType, String fileName) {
        boolean result = false;

        try {
            // When the name lookup finds nothing, no stream is opened and false is returned.
            Uri itemUri = getMediaStoreFileUri(mediaStoreFileType, fileName);

            if (itemUri != null) {
                ContentResolver resolver = context.getContentResolver();
                OutputStream outputStream = resolver.openOutputStream(itemUri, "wa");

                if (outputStream != null) {
                    outputStream.close();
                    result = true;
                }
            }

            LogUtil.d("isExistFile result = " + result);

        } catch (Exception e) {
            LogUtil.e(e);
        }

        return result;
    }

    /**
     * MediaStore 파일 용량 조회
     * @param mediaStoreFileType 조회할 타입
     * @param fileName 조회할 파일명
     * @return 파일 크기, 없거나 오류시 0
     */
    public long getFileSize(int mediaStoreFileType, String fileName) {
        // Finds the item by name, opens a descriptor and reads its byte length from the file
        // channel. As in isExistFile, the "rw" mode means the item must also be writable;
        // otherwise the exception is logged and 0 returned.
        long result = 0;

        try {
            Uri itemUri = getMediaStoreFileUri(mediaStoreFileType, fileName);

            if (itemUri != null) {
                ContentResolver resolver = context.getContentResolver();
                ParcelFileDescriptor pfd = resolver.openFileDescriptor(itemUri, "rw");
                FileInputStream fis = new FileInputStream(pfd.getFileDescriptor());
                FileChannel channel = fis.getChannel();

                result = channel.size();

                fis.close();
                pfd.close();
            }

        } catch (Exception e) {
            LogUtil.e(e);
        }

        return result;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void copy(File source, File dest) throws IOException {
        // No copy options are passed, so the copy fails with FileAlreadyExistsException when dest
        // already exists, and file attributes are not carried over.
        Files.copy(source.toPath(), dest.toPath());
    }



    /************************************************************************************************************************/

    /**
     * Storage Access Framework 사용
     * - Intent.ACTION_OPEN_DOCUMENT_TREE를 통해 사용자가 선택한 디렉토리에 대한 접근 권한을 요청합니다.
     */
    public void permissionSAFDownloadFolder(Activity activity) {
        // On API 29 and above, opens the system folder picker; the tree Uri the user picks comes
        // back to the activity under REQUEST_CODE_ROOT_DOCUMENT_TREE_PERMISSION and is the rootUri
        // the SAF methods below expect. The flags only mark the grant as persistable; keeping it
        // across restarts needs takePersistableUriPermission in the result handler.
        if (Build.VERSION.SDK_INT >= 29) {
            Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

            activity.startActivityForResult(intent, REQUEST_CODE_ROOT_DOCUMENT_TREE_PERMISSION);
        }
    }

    /**
     * Storage Access Framework(SAF)에 파일을 저장합니다. (예제)
     *  Intent.ACTION_OPEN_DOCUMENT_TREE 얻어놨어야 함.
     * @param activity
     * @param fileName 저장할 파일명
     * @see Intent#ACTION_OPEN_DOCUMENT_TREE
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void createSAFFile(Activity activity, String fileName) {
        // Reads the tree Uri saved under the preference key "SP_DOCUMENTFILE_URI", finds its child
        // named FOLDER_DIR, creates a text document named fileName there and writes fixed sample
        // text into it. Nothing happens when the preference is empty, and any exception is logged.
        try {
            if (Build.VERSION.SDK_INT >= 19) {
                String mimeType = MIMETYPE_TEXT;

                ContentValues values = new ContentValues();

                values.put(MediaStore.MediaColumns.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + File.separator + FOLDER_DIR);
                values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);

                ContentResolver resolver = context.getContentResolver();

                String documentFileUri = StringUtils.getAppPreferences(context, "SP_DOCUMENTFILE_URI");

                // The stored string must be a tree Uri as returned by the folder picker, because
                // DocumentFile.fromTreeUri parses it inside getDocumentFileUri.
                if (TextUtils.isEmpty(documentFileUri) == false) {
                    Uri rootUri = Uri.parse(documentFileUri);
                    Uri dirUri = getDocumentFileUri(rootUri, FOLDER_DIR);
                    LogUtil.d("dirUri = " + dirUri);

                    Uri destUri = DocumentsContract.createDocument(resolver, dirUri, mimeType, fileName);
                    LogUtil.d("destUri = " + destUri);

                    // 파일 쓰기.
                    writeInFile(destUri, "test~~~~~~~~~~~~~~~~");
                }
            }

        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * 외부저장소 Uri에 문자열을 씁니다.
     * @param uri
     * @param content
     */
    private void writeInFile(@NonNull Uri uri, @NonNull String content) {
        // Writes content in the platform default charset; closing the writer also closes the
        // underlying output stream, and an IOException is only logged.
        try {
            ContentResolver resolver = context.getContentResolver();
            OutputStream outputStream = resolver.openOutputStream(uri);
            BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(outputStream));
            bw.write(content);
            bw.flush();
            bw.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * SAF DocumentFile Uri 조회
     * ex) rootUri 하위 디렉토리중 "Download" 인 디렉토리를 찾음
     * @param rootUri 대상을 찾을 조상 Uri (Tree)
     * @param name Document 명
     */
    public Uri getDocumentFileUri(Uri rootUri, String name) {
        // Lists only the direct children of the tree root and returns the first whose name matches
        // ignoring case, so "download" matches "Download"; null when none does. listFiles queries
        // every child, so the cost grows with the folder's size.
        Uri result = null;

        DocumentFile documentTree = DocumentFile.fromTreeUri(context, rootUri);
        DocumentFile[] children = documentTree.listFiles();

        for (DocumentFile info : children) {
            // getName can return null for a document, so it is checked before comparing.
            if (info.getName() != null && info.getName().equalsIgnoreCase(name)) {
                result = info.getUri();
                break;
            }
        }

        return result;
    }

    /**
     * Storage Access Framework(SAF) 해당 Uri 파일이 있는지 없는지 체크.
     * @param rootUri
     * @param parentDocFile SAF DocumentFile 객체
     * @param path Path
     * @return 파일의 Uri, 없으면 null
     */
    public Uri isSAFFileExists(Uri rootUri, DocumentFile parentDocFile, String path) {
        Uri result = null;

        try {
            // split drops trailing empty strings, so "a/b/" gives ["a", "b"], while a leading "/"
            // gives an empty first segment that no child name equals, which ends the walk with
            // null.
            String[] filePathArray = path.split("/");

            if (parentDocFile == null) {
                DocumentFile documentTree = DocumentFile.fromTreeUri(context, rootUri);

                for (int i=0; i<filePathArray.length; i++) {
                    // findFile compares names exactly, so unlike getDocumentFileUri this walk is
                    // case-sensitive; a missing segment returns null at once.
                    documentTree = documentTree.findFile(filePathArray[i]);

                    if (documentTree == null) {
                        return null;
                    }
                }

                result = documentTree.getUri();

            } else {
                // With a parent given, only the last segment is searched, directly under that
                // parent; for "db/app.db" that is parent.findFile("app.db").
                DocumentFile documentTree = parentDocFile.findFile(filePathArray[filePathArray.length - 1]);

                if (documentTree != null) {
                    result = documentTree.getUri();
                }
            }

        } catch (Exception e) {
            LogUtil.e(e);
        }

        return result;
    }

    /**
     * Storage Access Framework(SAF) 해당 디렉토리 Uri 객체 반환
     * @param rootUri
     * @param path 대상폴더의 위치
     * @return 객체 프로퍼티로 Uri 데이터 보유
     */
    public DocumentFile getSAFFolder(Uri rootUri, String path) {
        // Walks each segment from the tree root with findFile and returns the DocumentFile
        // reached, or null when a segment is missing or an exception is thrown.
        DocumentFile result = null;

        try {
            DocumentFile documentDir = DocumentFile.fromTreeUri(context, rootUri);

            String[] folders = path.split("/");
            for (int i=0; i<folders.length; i++) {
                documentDir = documentDir.findFile(folders[i]);

                if (documentDir == null) {
                    return null;
                }
            }

            result = documentDir;

        } catch (Exception e) {
            LogUtil.e(e);
            result = null;
        }

        return result;
    }

    /**
     * Storage Access Framework(SAF) 해당 디렉토리가 없으면 입력된 디렉토리 모두 생성.
     * ex) ex) /Download/Podcast/App_New
     * @param rootUri
     * @param path 폴더를 생성할 디렉토리
     * @return 객체 프로퍼티로 Uri 데이터 보유
     */
    public Uri createSAFFolders(Uri rootUri, String path) {
        // Walks the path from the tree root, reusing each segment that exists and creating each
        // one that doesn't, then returns the last one's Uri. For "Download/Podcast/App_New" with
        // only Download present, it reuses Download, creates Podcast and App_New, and returns the
        // App_New Uri.
        Uri result = null;

        try {
            DocumentFile documentDir = DocumentFile.fromTreeUri(context, rootUri);

            String[] folders = path.split("/");
            for (int i=0; i<folders.length; i++) {
                DocumentFile subDirectory = documentDir.findFile(folders[i]);
                LogUtil.d("createSAFFolders subDirectory = " + subDirectory);

                if (subDirectory == null) {
                    // createDirectory returns null when it fails; the next findFile or getUri call
                    // then throws, and the catch below turns that into a null result.
                    documentDir = documentDir.createDirectory(folders[i]);

                } else {
                    documentDir = subDirectory;
                }
            }

            LogUtil.d("createSAFFolders directory.getUri() = " + documentDir.getUri());

            result = documentDir.getUri();

        } catch (Exception e) {
            LogUtil.e(e);
            result = null;
        }

        return result;
    }

    /**
     * Storage Access Framework(SAF) 파일 삭제.
     * @param rootUri
     * @param parentDocFile SAF DocumentFile 객체
     * @param path 삭제할 파일 경로
     * @return 삭제 성공 또는 파일이 없으면 true
     */
    public boolean delSAFFile(Uri rootUri, DocumentFile parentDocFile, String path) {
        // Finds the file the same way as isSAFFileExists and deletes it. A missing file counts as
        // success and returns true; false means the provider refused the delete or an exception
        // was thrown.
        boolean result = false;

        try {
            String[] filePathArray = path.split("/");

            if (parentDocFile == null) {
                DocumentFile documentTree = DocumentFile.fromTreeUri(context, rootUri);

                for (int i=0; i<filePathArray.length; i++) {
                    documentTree = documentTree.findFile(filePathArray[i]);

                    if (documentTree == null) {
                        return true;
                    }
                }

                // DocumentFile.delete returns false when the provider does not remove the
                // document.
                result = documentTree.delete();

            } else {
                DocumentFile documentTree = parentDocFile.findFile(filePathArray[filePathArray.length - 1]);

                if (documentTree != null) {
                    result = documentTree.delete();

                } else {
                    result = true;
                }
            }

        } catch (Exception e) {
            LogUtil.e(e);
            result = false;
        }

        return result;
    }

    /**
     * Storage Access Framework(SAF) 폴더 삭제.
     * @param rootUri
     * @param parentDocFile SAF DocumentFile 객체 (있으면 이 객체를 삭제)
     * @param path 삭제할 디렉토리 경로
     * @return 삭제 성공 또는 폴더가 없으면 true
     */
    public boolean delSAFFolder(Uri rootUri, DocumentFile parentDocFile, String path) {
        // When parentDocFile is given, that document itself is deleted and path is ignored.
        // Otherwise the path is walked from the tree root, and a missing segment returns true
        // without deleting anything.
        boolean result = false;

        try {
            String[] filePathArray = path.split("/");
            DocumentFile documentTree = null;

            if (parentDocFile == null) {
                documentTree = DocumentFile.fromTreeUri(context, rootUri);

                for (int i=0; i<filePathArray.length; i++) {
                    documentTree = documentTree.findFile(filePathArray[i]);

                    if (documentTree == null) {
                        result = true;
                        break;
                    }
                }

            } else  {
                documentTree = parentDocFile;
            }

            if (documentTree != null) {
                result = documentTree.delete();
            }

        } catch (Exception e) {
            LogUtil.e(e);
            result = false;
        }

        return result;
    }

    /**
     * Storage Access Framework(SAF)에 DB 파일을 복사. (mkDir 기능 포함)
     * @param orgPath
     * @param rootUri
     * @param parentDocFile SAF DocumentFile 객체
     * @param targetPath
     * @return 복사 성공 여부
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean copyInternalStorageDBToSAFDB(String orgPath, Uri rootUri, DocumentFile parentDocFile, String targetPath) {
        // Copies the local file at orgPath into the tree: it deletes any old target, creates the
        // folders in targetPath, creates a new document and transfers the bytes. Returns false
        // when the local file doesn't exist or an IOException occurs during the copy.
        LogUtil.d("copyInternalStorageDBToSAF()");

        boolean result = false;

        File file = new File(orgPath);

        if (file.exists()) {
            // 파일 삭제
            boolean delResult = delSAFFile(rootUri, parentDocFile, targetPath);
            LogUtil.d("delResult = " + delResult);

            // targetPath must contain a "/": "Backup/app.db" splits into "Backup" and "app.db",
            // while a path without one makes lastIndexOf return -1, and substring then throws
            // outside the try block.
            String targetPathName = targetPath.substring(0, targetPath.lastIndexOf("/"));
            String targetFileName = targetPath.substring(targetPathName.length() + 1);

            // 폴더 생성
            Uri targetPathUri = getInstance(this.context).createSAFFolders(rootUri, targetPathName);

            ParcelFileDescriptor pfd = null;
            FileInputStream fis = null;
            FileChannel fic = null;
            FileOutputStream fos = null;
            FileChannel foc = null;

            try {
                // The document is created with a generic binary MIME type so the provider treats
                // the contents as opaque.
                Uri destFileUri = DocumentsContract.createDocument(context.getContentResolver(), targetPathUri, "application/octet-stream", targetFileName);
                LogUtil.d("destUri = " + destFileUri);

                pfd = context.getContentResolver().openFileDescriptor(destFileUri, "w");
                fis = new FileInputStream(file);
                fos = new FileOutputStream(pfd.getFileDescriptor());
                fic = fis.getChannel();
                foc = fos.getChannel();
                // Asks for fic.size() bytes starting at offset 0 in a single call; the returned
                // count isn't checked.
                fic.transferTo(0, fic.size(), foc);

                result = true;

            } catch (IOException e) {
                LogUtil.e(e);

            } finally {
                // Each close is guarded on its own so that a failing close doesn't skip the rest;
                // the descriptor is closed last because the output stream writes through it.
                if (foc != null) {
                    try {
                        foc.close();

                    } catch (IOException e) {
                        LogUtil.e(e);
                    }
                }

                if (fic != null) {
                    try {
                        fic.close();

                    } catch (IOException e) {
                        LogUtil.e(e);
                    }
                }

                if (fos != null) {
                    try {
                        fos.close();

                    } catch (IOException e) {
                        LogUtil.e(e);
                    }
                }

                if (fis != null) {
                    try {
                        fis.close();

                    } catch (IOException e) {
                        LogUtil.e(e);
                    }
                }

                if (pfd != null) {
                    try {
                        pfd.close();

                    } catch (IOException e) {
                        LogUtil.e(e);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Storage Access Framework(SAF)의 DB 파일을 내부 저장소로 복사. (mkDir 기능 포함)
     * @param rootUri
     * @param parentDocFile SAF DocumentFile 객체
     * @param orgPath
     * @param targetPath
     * @return 복사 성공 여부
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public boolean copySAFDBToInternalStorageDB(Uri rootUri, DocumentFile parentDocFile, String orgPath, String targetPath) {
        // Finds the source in the tree, makes sure the local parent directory exists, replaces any
        // local file at targetPath and transfers the bytes. Returns false when the source is
        // missing or any exception is thrown during the copy.
        LogUtil.d("copySAFDBToInternalStorageDB()");

        boolean result = false;

        // targetPath must contain a "/". Rebuilding it from its two halves gives the same string,
        // for example "/data/x/db/app.db" becomes "/data/x/db" + "/" + "app.db".
        String targetPathName = targetPath.substring(0, targetPath.lastIndexOf("/"));
        targetPath = targetPathName + "/" + targetPath.substring(targetPathName.length() + 1);

        // SAF 복사할 파일 존재 확인
        Uri orgPathUri = isSAFFileExists(rootUri, parentDocFile, orgPath);

        if (orgPathUri != null) {
            File targetPathFile = new File(targetPathName);

            // A failed mkdirs is only logged; the FileOutputStream below then throws, which is
            // caught and gives false.
            if (targetPathFile.exists() == false) {
                LogUtil.d("Target 디렉토리를 만듭니다.");

                boolean mkdirsResult = targetPathFile.mkdirs();

                if (mkdirsResult) {
                    LogUtil.d("Target 디렉토리 만들기 성공!");

                } else {
                    LogUtil.d("Target 디렉토리 만들기 실패!");
                }
            }

            File targetFile = new File(targetPath);

            // FileOutputStream would truncate an existing file anyway; deleting it means a new
            // file is created.
            if (targetFile.exists()) {
                targetFile.delete();
            }

            ParcelFileDescriptor pfd = null;
            FileInputStream fis = null;
            FileChannel fic = null;
            FileOutputStream fos = null;
            FileChannel foc = null;

            try {
                // As in getFileSize, the source is opened in "rw" mode even though it is only
                // read.
                pfd = context.getContentResolver().openFileDescriptor(orgPathUri, "rw");
                fis = new FileInputStream(pfd.getFileDescriptor());
                fos = new FileOutputStream(targetPath);
                fic = fis.getChannel();
                foc = fos.getChannel();
                fic.transferTo(0, fic.size(), foc);

                result = true;

            } catch (Exception e) {
                LogUtil.e(e);

            } finally {
                if (foc != null) {
                    try {
                        foc.close();

                    } catch (IOException e) {
                        LogUtil.e(e);
                    }
                }

                if (fic != null) {
                    try {
                        fic.close();

                    } catch (IOException e) {
                        LogUtil.e(e);
                    }
                }

                if (fos != null) {
                    try {
                        fos.close();

                    } catch (IOException e) {
                        LogUtil.e(e);
                    }
                }

                if (fis != null) {
                    try {
                        fis.close();

                    } catch (IOException e) {
                        LogUtil.e(e);
                    }
                }

                if (pfd != null) {
                    try {
                        pfd.close();

                    } catch (IOException e) {
                        LogUtil.e(e);
                    }
                }
            }
        }

        return result;
    }

    /**
     * Uri에서 읽은 데이터의 문자열을 반환합니다.
     * @param uri Document Uri
     * @return 읽은 String 데이터, 오류시 null을 반환
     */
    public String getStringData(Uri uri) {
        // Opens the Uri, reads it to its end in chunks into memory and decodes the bytes as text.
        // Returns null when uri is null or any step throws.
        String result = null;

        if (uri != null) {
            try {
                ParcelFileDescriptor pfd = context.getContentResolver().openFileDescriptor(uri, "rw");
                InputStream inputStream = new FileInputStream(pfd.getFileDescriptor());
                ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

                int bufferSize = 1024 * 4 - 2;
                byte[] buffer = new byte[bufferSize];

                int len = 0;

                while ((len = inputStream.read(buffer)) != -1) {
                    byteBuffer.write(buffer, 0, len);
                }

                // All bytes are decoded at once with the platform default charset, so a character
                // split between two reads stays whole.
                result = byteBuffer.toString();

            } catch (Exception e) {
                LogUtil.e(e);
            }
        }

        return  result;
    }
}
