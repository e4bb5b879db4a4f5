/*
 * Binds a list of keyword strings to a RecyclerView, one row per string, with each row's holder
 * made by BestKeywordViewHolder's own newInstance factory.
 */
package com.peltatec.androidapp.adapter.recyclerview;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.peltatec.androidapp.adapter.recyclerview.viewholder.BestKeywordViewHolder;

import java.util.ArrayList;

/**
 * 인기 검색어 목록. One row per keyword; a tap is handled by BestKeywordViewHolder.
 */
public class BestKeywordRecyclerViewAdapter extends RecyclerView.Adapter<BestKeywordViewHolder> {
    /**
     * Kept by reference, not copied; changes to the caller's list show only after the adapter is
     * notified.
     */
    private ArrayList<String> list;

    public BestKeywordRecyclerViewAdapter(ArrayList<String> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public BestKeywordViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return BestKeywordViewHolder.newInstance(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull BestKeywordViewHolder holder, int position) {
        holder.onBindView(list.get(position));
    }

    @Override
    public int getItemCount() {
        // A null list gives zero rows, so onBindViewHolder is never asked to read it.
        return list == null ? 0 : list.size();
    }
}
