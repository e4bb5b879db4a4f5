package com.peltatec.androidapp.adapter.recyclerview.util.itemmove;

/**
 * Interface to notify an adapter that an item has moved. If the adapter implements
 * this interface, then it will have the ability to reorder.
 */
public interface ItemTouchHelperAdapter {

    /**
     * Both arguments are adapter positions: where the dragged item was and where it goes.
     */
    boolean onItemMove(int fromPosition, int toPosition);

    void onItemDismiss(int position);
}
