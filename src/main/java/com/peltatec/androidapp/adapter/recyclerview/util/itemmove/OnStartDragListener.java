package com.peltatec.androidapp.adapter.recyclerview.util.itemmove;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Listener for manual initiation of a drag.
 */
public interface OnStartDragListener {

    /**
     * Called when a view is requesting a start of a drag.
     *
     * @param viewHolder The view holder for which the drag is initiated.
     */
    void onStartDrag(RecyclerView.ViewHolder viewHolder);

}
