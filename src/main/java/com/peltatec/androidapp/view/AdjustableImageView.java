/*
 * Measures an image view so that, when view-bounds adjustment is on and exactly one dimension is
 * fixed by the parent, the other dimension follows the drawable's aspect ratio. onMeasure reads
 * the flag stored by setAdjustViewBounds and the drawable's intrinsic size. It then asks
 * isInScrollingParent whether any ancestor delays pressed state: if one does, the computed size is
 * used as is, and otherwise it is capped by the spec size. With no drawable, with the flag off, or
 * when both or neither dimensions are exact, measuring falls back to the superclass.
 */
package com.peltatec.androidapp.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import androidx.appcompat.widget.AppCompatImageView;

// 최대크기까지 width와 height가 adjust되도록 한다.
public class AdjustableImageView extends AppCompatImageView {

    /**
     * Set only through setAdjustViewBounds and false until then; onMeasure reads it to choose the
     * ratio-based path.
     */
    boolean mAdjustViewBounds;

    public AdjustableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public AdjustableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public AdjustableImageView(Context context) {
        super(context);
    }

    @Override
    public void setAdjustViewBounds(boolean adjustViewBounds) {
        // Stored before delegating so onMeasure follows the same value the superclass was given.
        mAdjustViewBounds = adjustViewBounds;
        super.setAdjustViewBounds(adjustViewBounds);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable d = getDrawable();

        if (d == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }

        if (mAdjustViewBounds) {
            int dwidth = d.getIntrinsicWidth();
            int dheight = d.getIntrinsicHeight();

            int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);
            int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
            int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
            int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);

            // Height fixed, width free: the width scales by the drawable ratio, e.g. a 200x100
            // drawable with an exact height of 300 gives w = 200*300/100 = 600.
            if (heightMode == View.MeasureSpec.EXACTLY && widthMode != View.MeasureSpec.EXACTLY) {
                int w = (dwidth * heightSize) / dheight;
                if(isInScrollingParent()){
                    setMeasuredDimension(w, heightSize);
                }else{
                    // Outside a scrolling ancestor the width is capped by the width spec size, so
                    // with a width size of 400 the example above measures 400x300.
                    setMeasuredDimension(Math.min(w, widthSize), Math.min(heightSize, heightSize));
                }
            } else if (widthMode == View.MeasureSpec.EXACTLY && heightMode != View.MeasureSpec.EXACTLY) {
                // Width fixed, height free: a 200x100 drawable at an exact width of 400 gives h =
                // 100*400/200 = 200, capped by the height spec size unless a scrolling ancestor
                // was found.
                int h = (dheight * widthSize) / dwidth;
                if(isInScrollingParent()){
                    setMeasuredDimension(widthSize, h);
                }else{
                    setMeasuredDimension(Math.min(widthSize, widthSize), Math.min(h, heightSize));
                }
            } else {
                // Both dimensions exact, or neither, so there is no single side to derive from the
                // other.
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Walks up the parent chain and returns true at the first ViewGroup whose
     * shouldDelayChildPressedState is true, as scrolling containers report; it returns false at
     * the first parent that is not a ViewGroup, or at the root.
     */
    @SuppressLint("NewApi")
    private boolean isInScrollingParent() {
        ViewParent p = getParent();
        while (p != null && p instanceof ViewGroup) {
            ViewGroup vgParent = (ViewGroup) p;
            if (vgParent.shouldDelayChildPressedState()) {
                return true;
            }
            p = p.getParent();
        }
        return false;
    }

} // end class
