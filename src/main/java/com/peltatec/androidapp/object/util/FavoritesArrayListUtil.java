/*
 * Keeps the user's favorite programs as one Java-serialized list in a file, newest first and
 * capped at MAX_SIZE entries. Every change is a read-modify-write: loadData reads the file, the
 * caller edits the returned list, and save or saveAll writes the whole list back. The static
 * lastLoadFailed flag is set by each loadData call and read right afterwards by saveData and
 * removeData, so that a corrupt or unreadable file is not overwritten with an empty list.
 * checkListFavoritesState uses the loaded list to flag entries of an on-screen list and refreshes
 * its adapter on the UI thread.
 */
package com.peltatec.androidapp.object.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.free.cast.listen.one.object.FavoritesArrayList;
import com.free.cast.listen.one.object.ProgramObject;
import com.elrotec.android.util.DateUtil;
import com.elrotec.android.util.LogUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

public class FavoritesArrayListUtil {
    /**
     * Applied twice: saveData refuses new entries at this size, and maxControl trims any longer
     * list after loading.
     */
    private static int MAX_SIZE = 100;

    private static File dir;
    private static String filePath;
    /**
     * Set only by loadData; true when the read failed for a reason other than the file not
     * existing.
     */
    private static boolean lastLoadFailed;

    /**
     * Returns true only when the program was written to the file; shows a toast for each outcome.
     */
    public static boolean saveData(Context context, ProgramObject programObject) {

        FavoritesArrayList arrayListTmp = loadData(context);
        // Saving after a failed read would replace every stored favorite with a list holding just
        // this program, so the save is abandoned.
        if (lastLoadFailed) {
            Toast.makeText(context, "구독목록에 저장에 실패하였습니다.", Toast.LENGTH_LONG).show();
            return false;
        }

        // The size check runs before the duplicate removal below, so with 100 stored entries even
        // re-saving a program already in the list is refused.
        if (arrayListTmp.size() >= MAX_SIZE) {
            Toast.makeText(context, "더 이상 등록할 수 없습니다.", Toast.LENGTH_LONG).show();
            return false;
        } else {

            // 동일한 아이디 삭제
            for (int i = 0; i < arrayListTmp.size(); i++) {
                // Ids are compared after trimming, so "42 " and "42" count as the same program.
                if (arrayListTmp.get(i).getProgramId().trim().equals(programObject.getProgramId().trim())) {
                    LogUtil.d("중복되는 ID 삭제 :" + i);
                    arrayListTmp.remove(i);
                    break;
                }
            }

            // 현재 시간 추가
            programObject.setFavoritesDate(DateUtil.getDateTimeMills());

            // 삽입처리
            arrayListTmp.add(0, programObject);
            if (!save(context, arrayListTmp)) {
                return false;
            }

            Toast.makeText(context, "구독목록에 저장되었습니다.", Toast.LENGTH_LONG).show();
            return true;
        }
    }

    /**
     * 전체 리스트를 통째로 저장
     * @param context
     */
    public static void saveAll(Context context, FavoritesArrayList arrayList) {

        LogUtil.d("최종 파일에 저장되는 사이즈 : " + arrayList.size());
        ObjectOutputStream objectOutputStream = null;

        try {
            objectOutputStream = new ObjectOutputStream(new FileOutputStream(initDirectoryAndFilePath(context)));
            objectOutputStream.writeObject(arrayList);
            objectOutputStream.flush();
        } catch (Exception e) {
            Toast.makeText(context, "구독목록에 저장에 실패하였습니다.", Toast.LENGTH_LONG).show();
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

    /**
     * A read failure aborts before writing, for the same reason as in saveData.
     */
    public static void removeData(Context context, String programId) {

        FavoritesArrayList arrayListTmp = loadData(context);
        if (lastLoadFailed) {
            Toast.makeText(context, "구독 취소에 실패하였습니다.", Toast.LENGTH_SHORT).show();
            return;
        }
        LogUtil.d("삭제하려고 가지고 온 사이즈 : " + arrayListTmp.size() + "삭제할 ID = " + programId);

        // 동일한 아이디 삭제
        for (int i = 0; i < arrayListTmp.size(); i++) {
            if (arrayListTmp.get(i).getProgramId().trim().equals(programId.trim())) {
                LogUtil.d("해당 아이디 삭제 :" + i);
                arrayListTmp.remove(i);
                break;
            }
        }

        LogUtil.d("삭제 후 사이즈 : " + arrayListTmp.size());
        save(context, arrayListTmp);

        Toast.makeText(context, "구독이 취소되었습니다.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Returns true only after writeObject and flush both succeed; a failure while closing is
     * logged but does not change the result.
     */
    private static boolean save(Context context, FavoritesArrayList arrayList) {

        LogUtil.d("최종 파일에 저장되는 사이즈 : " + arrayList.size());
        ObjectOutputStream objectOutputStream = null;
        boolean saved = false;

        try {
            objectOutputStream = new ObjectOutputStream(new FileOutputStream(initDirectoryAndFilePath(context)));
            objectOutputStream.writeObject(arrayList);
            objectOutputStream.flush();
            saved = true;
        } catch (Exception e) {
            Toast.makeText(context, "구독목록에 저장에 실패하였습니다.", Toast.LENGTH_LONG).show();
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
        return saved;
    }

    public static FavoritesArrayList loadData(Context context) {
        FavoritesArrayList arrayList = null;
        ObjectInputStream objectInputStream = null;
        FileInputStream fileInputStream = null;
        // Reset first so the flag describes only this call.
        lastLoadFailed = false;
        try {
            fileInputStream = new FileInputStream(initDirectoryAndFilePath(context));
            objectInputStream = new ListFileObjectInputStream(fileInputStream, FavoritesArrayList.class, ProgramObject.class);
            arrayList = (FavoritesArrayList) objectInputStream.readObject();
        } catch (Exception e) {
            // A missing file is the normal state before the first save, so only other errors, such
            // as a corrupt file or a class mismatch, mark the load as failed.
            lastLoadFailed = !(e instanceof FileNotFoundException);
            LogUtil.e(e);
        } finally {
            if (arrayList == null) {
                arrayList = new FavoritesArrayList();
            }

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

        // 맥스 제어
        maxControl(arrayList);

        LogUtil.d("구독목록 가져온 사이즈 : " + arrayList.size());
        return arrayList;
    }

    private static void maxControl(FavoritesArrayList arrayList) {
        // Removes from the tail, so the newest entries are kept; with 103 entries, indices 102,
        // 101 and 100 are removed, leaving 100.
        for (int i = arrayList.size() - 1; i > (MAX_SIZE - 1); i--) {
            arrayList.remove(i);
        }
    }

    private static String initDirectoryAndFilePath(Context context) {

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

        // Unlike the download list's path, the cached path is rebuilt whenever the chosen
        // directory changes, for example when external storage is mounted or unmounted.
        if (filePath == null || !dir.equals(new File(filePath).getParentFile())) {
            filePath = dir + "/favorites.data";
        }

        LogUtil.d("filePath = " + filePath);

        return filePath;
    }

    /**
     * Marks each item in list as a favorite or not by matching its id against the stored
     * favorites, then asks the adapter to redraw; any exception is swallowed, leaving the flags
     * partly updated.
     */
    public static void checkListFavoritesState(Context context, final ArrayAdapter<ProgramObject> adapter, ArrayList<ProgramObject> list) {

        try {
            FavoritesArrayList arrayListTmp = FavoritesArrayListUtil.loadData(context);

            for (int i = 0; i < list.size(); i++) {

                ProgramObject item1 = list.get(i);
                // Every item is reset first, so programs no longer in the favorites lose their
                // mark.
                item1.setFavorites(false);
                for (int j = 0; j < arrayListTmp.size(); j++) {

                    ProgramObject item2 = arrayListTmp.get(j);
                    // Matching here ignores case but does not trim, unlike the trimmed,
                    // case-sensitive comparison used when saving and removing.
                    if (item1.getProgramId().equalsIgnoreCase(item2.getProgramId())) {
                        item1.setFavorites(true);
                        break;
                    }
                }
            }

            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.notifyDataSetChanged();
                }
            });
        } catch (Exception e) {
        }
    }
}
