package com.peltatec.androidapp.adapter.recyclerview.util.itemmove;

/**
 * A ViewHolder can implement this interface to have visual feedback to drags.
 */
public interface ItemTouchHelperViewHolder {

    /**
     * onItemClear undoes the feedback set here once the drag ends.
     */
    void onItemSelected();
    void onItemClear();
}
