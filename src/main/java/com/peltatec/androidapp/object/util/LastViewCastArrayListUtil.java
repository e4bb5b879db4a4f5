/*
 * Keeps a newest-first list of recently viewed casts, capped at MAX_SIZE, stored as one serialized
 * object in a file. loadData reads the file and falls back to an empty list on any failure, so
 * callers always get a usable list. saveData, removeData and removeDataAll each reload the whole
 * file, change the list in memory and write it back through save. No lock guards this, so two
 * overlapping callers can each load and the later save wins. initDirectoryAndFilePath picks
 * external storage when it is mounted and the app cache directory otherwise, and caches the result
 * in the static filePath.
 */
package com.peltatec.androidapp.object.util;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

import com.free.cast.listen.one.object.CastObject;
import com.free.cast.listen.one.object.LastViewCastArrayList;
import com.elrotec.android.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class LastViewCastArrayListUtil {

    /**
     * Cached path of the data file, shared by every load and save; it is rebuilt when the chosen
     * directory changes.
     */
    private static String filePath;
    private static File dir;
    /**
     * Upper bound on stored entries; maxControl trims anything past this count.
     */
    private static int MAX_SIZE = 10000;

    public static LastViewCastArrayList loadData(Context context) {

        LastViewCastArrayList result = null;
        ObjectInputStream ois = null;
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(initDirectoryAndFilePath(context));
            ois = new ListFileObjectInputStream(fis, LastViewCastArrayList.class, CastObject.class);
            // Any exception, including a missing file on first run, goes to the catch block and
            // yields an empty list instead of propagating.
            result = (LastViewCastArrayList) ois.readObject();

        } catch (Exception e) {
            LogUtil.e(e);
            result = new LastViewCastArrayList();
        } finally {
            // Covers the case where readObject succeeded but returned null, so the method never
            // returns null.
            if (result == null) {
                result = new LastViewCastArrayList();
            }
            try {
                // Closing the object stream also closes the file stream beneath it, so fis is
                // closed directly only when ois was never built.
                if (ois != null) {
                    ois.close();
                } else if (fis != null) {
                    fis.close();
                }
            } catch (Exception e) {
            }
        }
        // Trims lists longer than MAX_SIZE, such as one written when the cap was higher, before
        // any caller sees them.
        maxControl(result);
        LogUtil.d("최근 본 캐스 가져온 사이즈 : " + result.size());
        return result;
    }

    public static void saveData(Context context, CastObject mCastObject) {
        LastViewCastArrayList list = loadData(context);

        for (int i = 0; i < list.size(); i++) {
            // Ids are compared after trimming, so "A1 " and "A1" count as the same cast; only the
            // first match is removed.
            if (list.get(i).getCastId().trim().equals(mCastObject.getCastId().trim())) {
                LogUtil.d("캐스트  중복되는 ID 삭제 :" + i);
                list.remove(i);
                break;
            }
        }
        // Putting the entry at index 0 keeps the newest view first, so a cast viewed again moves
        // to the top instead of appearing twice.
        list.add(0, mCastObject);
        // Trimming after the insert drops the oldest entry: 10000 stored plus one new gives 10001,
        // and index 10000 is removed.
        maxControl(list);
        save(context, list);
    }

    public static void removeData(Context context, String castId) {
        LastViewCastArrayList list = loadData(context);

        LogUtil.d("삭제하려고 가지고 온 사이즈 : " + list.size() + "삭제할 ID = " + castId);

        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getCastId().trim().equals(castId.trim())) {
                LogUtil.d("해당 아이디 삭제 :" + i);
                list.remove(i);
                break;
            }
        }

        LogUtil.d("삭제 후 사이즈 : " + list.size());
        // No maxControl here, because loadData already trimmed and removal only shrinks the list.
        save(context, list);
    }

    public static void removeDataAll(Context context) {
        LastViewCastArrayList list = loadData(context);
        list.clear();
        save(context, list);
    }

    public static void save(Context context, LastViewCastArrayList list) {

        ObjectOutputStream out = null;

        LogUtil.d("최종 파일에 저장되는 사이즈 : " + list.size());

        try {
            // FileOutputStream replaces the file's contents, so the written list becomes the whole
            // stored history.
            out = new ObjectOutputStream(new FileOutputStream(initDirectoryAndFilePath(context)));
            out.writeObject(list);
            out.flush();
        } catch (Exception e) {
            // A failed write leaves the previous file state, and the user is told through a long
            // toast.
            Toast.makeText(context, "책갈피 저장에 실패하였습니다.", Toast.LENGTH_LONG).show();
            LogUtil.d("------------- " + e.toString());
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                LogUtil.d("------------- " + e.toString());
            }
        }
    }

    private static void maxControl(LastViewCastArrayList list) {
        // Walks from the last index down to MAX_SIZE so each removal takes the current tail and
        // leaves lower indices unchanged; with 10002 entries, indices 10001 and 10000 go.
        for (int i = list.size() - 1; i > MAX_SIZE - 1; i--) {
            list.remove(i);
        }
    }

    private static String initDirectoryAndFilePath(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // SD 카드가 있으면
            dir = new File(Environment.getExternalStorageDirectory(), "freecast_one"); // SD 카드에 디렉토리를 만든다.
        } else                // 없으면
        {
            dir = context.getCacheDir(); // 내부 디렉토리를 사용한다.
        }

        // mkdirs runs on every call when the directory is absent, so a deleted folder is rebuilt
        // before the next read or write.
        LogUtil.d("dir.exists() = " + dir.exists());

        if (!dir.exists()) {  // 디렉토리가 없으면
            boolean isMkDir = dir.mkdirs(); // 디렉토리를 생성한다.
            LogUtil.d("isMkDir = " + isMkDir);
        }

        // Rebuilds the path when none is cached or the cached one lies outside the directory just
        // chosen, for example after external storage is unmounted.
        if (filePath == null || !filePath.startsWith(dir + "/")) {
            filePath = dir + "/" + "lastViewCast.data"; // 파일 경로 지정
        }

        LogUtil.d("filePath = " + filePath);

        return filePath;
    }
}
