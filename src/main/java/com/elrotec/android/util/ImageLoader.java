package com.elrotec.android.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

/**
 * URL 이미지를 ImageView 에 표시한다. The default image shows while loading and when the URL is empty
 * or fails.
 */
public class ImageLoader {
    private final Context context;
    private int defaultImage;

    public ImageLoader(Context context) {
        this.context = context;
    }

    /**
     * 기본 이미지 (drawable 리소스 ID).
     */
    public void setDefaultImage(int defaultImage) {
        this.defaultImage = defaultImage;
    }

    public void displayImage(String url, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .placeholder(defaultImage)
                .error(defaultImage)
                .fallback(defaultImage)
                .into(imageView);
    }
}
