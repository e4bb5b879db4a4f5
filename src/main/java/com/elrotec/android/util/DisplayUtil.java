package com.elrotec.android.util;

import android.content.Context;

/**
 * Display(Dp & Pixel) 변환을 위한 유틸.
 * 
 */
public class DisplayUtil {
	/**
	 * 기준이 되는 hdpi 밀도 비율.
	 */
	private final static float DEFAULT_HDIP_DENSITY_SCALE = 1.5f;
	
	/**
	 * 해상도 사이즈 픽셀을 입력시 Devie에 최적화된 DP를 되돌려준다.
	 * @param context Context
	 * @param a_iPixel 환산하고자하는 pixel
	 * @return pixel에 최적화 된 DP를 되돌려준다.
	 */
	public static int dpFromPixel(Context context, int a_iPixel) {
	    float scale = context.getResources().getDisplayMetrics().density;
	    // Treats the input as pixels laid out for hdpi (1.5) and scales it to this device. At
	    // density 3.0, 150 becomes 300. The cast truncates.
	    return (int) (a_iPixel / DEFAULT_HDIP_DENSITY_SCALE * scale);
	}
	
	/**
	 * 해상도 사이즈를 이용한 Devie에 최적화된 Pixel를 되돌려준다.
	 * @param context Context
	 * @param a_iDp 환산하고자하는 DP
	 * @return DP에 최적화된 픽셀을 되돌려준다.
	 */
	public static int pixelFromDP(Context context, int a_iDp) {
		float scale = context.getResources().getDisplayMetrics().density;
	    // This is the inverse of dpFromPixel: at density 3.0, 300 becomes 150.
	    return  (int) ((a_iDp / scale) * DEFAULT_HDIP_DENSITY_SCALE);
	}
}
