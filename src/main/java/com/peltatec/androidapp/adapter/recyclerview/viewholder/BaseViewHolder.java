/*
 * Base list view holder whose subclasses render one item of type ITEM through onBindView.
 */
package com.peltatec.androidapp.adapter.recyclerview.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BaseViewHolder<ITEM> extends RecyclerView.ViewHolder {

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void onBindView(ITEM item);
}
