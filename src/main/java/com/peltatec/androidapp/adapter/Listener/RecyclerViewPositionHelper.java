package com.peltatec.androidapp.adapter.Listener;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Position queries on a RecyclerView for paging in scroll listeners: the number of items and the
 * adapter position of the first row on screen.
 */
public class RecyclerViewPositionHelper {
    private final RecyclerView.LayoutManager layoutManager;

    private RecyclerViewPositionHelper(RecyclerView recyclerView) {
        this.layoutManager = recyclerView.getLayoutManager();
    }

    /**
     * @return the helper, or null for a null RecyclerView.
     */
    public static RecyclerViewPositionHelper createHelper(RecyclerView recyclerView) {
        return recyclerView == null ? null : new RecyclerViewPositionHelper(recyclerView);
    }

    /**
     * 전체 item 갯수 (adapter 기준). 0 without a layout manager.
     */
    public int getItemCount() {
        return layoutManager == null ? 0 : layoutManager.getItemCount();
    }

    /**
     * 화면에 일부라도 보이는 첫 번째 item 의 adapter position. RecyclerView.NO_POSITION when no row is
     * shown or the layout manager is not a LinearLayoutManager (all the app's lists use one).
     */
    public int findFirstVisibleItemPosition() {
        if (layoutManager instanceof LinearLayoutManager) {
            return ((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition();
        }
        return RecyclerView.NO_POSITION;
    }
}
