/*
 * Persists the downloaded-cast list as one Java-serialized object in a single file and reads it
 * back. save writes the whole list over the file. loadData reads the file through
 * ListFileObjectInputStream and returns an empty list when anything goes wrong, so callers never
 * receive null. Both resolve the file through initDirectoryAndFilePath, which prefers an
 * external-storage folder and uses the app cache directory when external storage is not mounted.
 */
package com.peltatec.androidapp.object.util;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.free.cast.listen.one.object.CastObject;
import com.free.cast.listen.one.object.DownloadCastArrayList;
import com.elrotec.android.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class DownloadCastArrayListUtil {
    /**
     * Recomputed by every initDirectoryAndFilePath call; filePath is built from dir only on the
     * first call and is reused afterwards.
     */
    private static File dir;
    private static String filePath;

    public static void save(Context context, DownloadCastArrayList arrayList) {

        LogUtil.d("다운로드 캐스트 최종 파일에 저장되는 사이즈 : " + arrayList.size());
        ObjectOutputStream objectOutputStream = null;

        try {
            // FileOutputStream truncates any existing file, so the stored list is always replaced
            // whole and never appended to.
            objectOutputStream = new ObjectOutputStream(new FileOutputStream(initDirectoryAndFilePath(context)));
            objectOutputStream.writeObject(arrayList);
            objectOutputStream.flush();
        } catch (Exception e) {
            Toast.makeText(context, "다운로드 캐스트 저장에 실패하였습니다.", Toast.LENGTH_LONG).show();
            LogUtil.d("------------- " + e.toString());
        } finally {
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (Exception e) {
                    LogUtil.d("------------- " + e.toString());
                }
            }
        }
    }

    public static DownloadCastArrayList loadData(Context context) {
        DownloadCastArrayList arrayList = null;
        ObjectInputStream objectInputStream = null;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(initDirectoryAndFilePath(context));
            // The stream is constructed with the list class and its element class, CastObject,
            // which the file is expected to contain.
            objectInputStream = new ListFileObjectInputStream(fileInputStream, DownloadCastArrayList.class, CastObject.class);
            arrayList = (DownloadCastArrayList) objectInputStream.readObject();
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            // Any failure, such as a missing file or a cast error, leaves arrayList null, and an
            // empty list is returned in its place.
            if (arrayList == null) {
                arrayList = new DownloadCastArrayList();
            }

            // Closing the ObjectInputStream also closes the wrapped file stream, so the file
            // stream is closed directly only when the wrapper was never built.
            if (objectInputStream != null) {
                try {
                    objectInputStream.close();
                } catch (Exception e) {
                }
            } else if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e) {
                }
            }
        }

        LogUtil.d("다운로드 캐스트 파일 오브젝트 가져온 사이즈 : " + arrayList.size());
        return arrayList;
    }

    private static String initDirectoryAndFilePath(Context context) {

        // External storage is used only when it is mounted read-write; any other state, including
        // read-only, falls back to the cache directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = new File(Environment.getExternalStorageDirectory(), "freecast_one");
        } else {
            dir = context.getCacheDir();
        }
        LogUtil.d("dir.exists() = " + dir.exists());
        if (!dir.exists()) {
            boolean isMkDir = dir.mkdirs();
            LogUtil.d("isMkDir = " + isMkDir);
        }

        if (filePath == null) {
            filePath = dir + "/downloadcast.data";
        }

        LogUtil.d("filePath = " + filePath);

        return filePath;
    }
}
