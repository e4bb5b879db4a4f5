/*
 * Shows a fixed no-data layout in search results; the bound string is only stored, never shown,
 * and the empty click handler is never registered on a view.
 */
package com.peltatec.androidapp.adapter.recyclerview.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.peltatec.androidapp.R;

public class SearchNoDataViewHolder extends BaseViewHolder<String> implements View.OnClickListener{
    private String item;

    private View itemView;


    /**
     * Inflates without attaching and forces full width and content height on the row.
     */
    public static SearchNoDataViewHolder newInstance(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_search_no_data, parent, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new SearchNoDataViewHolder(view);
    }

    public SearchNoDataViewHolder(View view) {
        super(view);

        this.itemView = view;
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onBindView(String item) {
        this.item = item;

    }
}
