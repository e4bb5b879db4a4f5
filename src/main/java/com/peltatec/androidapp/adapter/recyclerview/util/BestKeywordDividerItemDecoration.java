/*
 * Draws a divider drawable below each visible row of a RecyclerView, spanning the list's width
 * inside its left and right padding. The drawable is loaded once in the constructor and reused for
 * every row on each draw pass.
 */
package com.peltatec.androidapp.adapter.recyclerview.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.peltatec.androidapp.R;

public class BestKeywordDividerItemDecoration extends RecyclerView.ItemDecoration {

    private Drawable mDivider;

    public BestKeywordDividerItemDecoration(Context context) {
        mDivider = context.getResources().getDrawable(R.drawable.best_keyword_line_divider);
    }

    /**
     * Runs after the rows are drawn, so each line is painted over item content. It starts below
     * the child's bottom margin; e.g. a child with bottom 120, margin 4 and a 2 px drawable gets
     * top 124 and bottom 126.
     */
    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int top = child.getBottom() + params.bottomMargin;
            int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
