package com.elrotec.android.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

/**
 * 파일 유틸.
 */
public class FileUtil {

    /**
     * 파일 존재 여부.
     */
    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }

    /**
     * 폴더와 그 안의 파일, 하위 폴더를 모두 삭제한다. A plain file is deleted as well.
     */
    public static void deleteFolder(File folder) {
        if (folder == null || !folder.exists()) {
            return;
        }
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFolder(child);
            }
        }
        if (!folder.delete()) {
            LogUtil.e("delete fail : " + folder.getAbsolutePath());
        }
    }

    /**
     * 외부 저장소의 사용 가능 용량 (byte). The app's own external folder is measured, which lies on
     * the shared external volume; 0 when there is no external storage.
     */
    public static long getAvailableExternalMemorySize(Context context) {
        try {
            File dir = context.getExternalFilesDir(null);
            if (dir == null) {
                dir = Environment.getExternalStorageDirectory();
            }
            StatFs stat = new StatFs(dir.getPath());
            return stat.getAvailableBytes();
        } catch (Exception e) {
            LogUtil.e(e);
            return 0;
        }
    }

    /**
     * byte 를 MB 로 변환 (소수점 이하 버림). 209,715,200 bytes gives 200.
     */
    public static long formatMegaByteSize(long size) {
        return size / (1024L * 1024L);
    }
}
