package com.elrotec.android.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

/**
 * 뷰 정리 유틸.
 */
public class RecycleUtils {

    /**
     * 뷰와 그 하위 뷰의 배경, 이미지를 떼어내고 자식 뷰를 제거해 메모리를 돌려준다. Bitmaps are only
     * detached, not recycled, because the image loader may still share them. A null view is ignored.
     */
    public static void recursiveRecycle(View root) {
        if (root == null) {
            return;
        }
        root.setBackground(null);
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                recursiveRecycle(group.getChildAt(i));
            }
            // AdapterView does not support removeAllViews.
            if (!(root instanceof AdapterView)) {
                group.removeAllViews();
            }
        }
        if (root instanceof ImageView) {
            ((ImageView) root).setImageDrawable(null);
        }
    }
}
