package com.elrotec.android.util;

import android.os.Environment;
import android.os.StatFs;

/**
 * 메모리카드용 유틸.
 * 
 */
public class ExternalStorageUtils {

	/**
	 * SD 카드 사용 가능 사이즈 구하기.
	 * @return 메모리 카드의 사용할 수 있는 공간 용량
	 */
	public static long getAvailableSize() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		// Both values are cast to long before multiplying, so a large card cannot overflow int.
		return (long)stat.getAvailableBlocks() * (long)stat.getBlockSize();
	}
}
