/*
 * Shows one row per cast, giving each holder the adapter itself, its cast and a delete-mode flag
 * shared by every row. Switching delete mode rebinds all rows, while setList only replaces the
 * contents and leaves notifying to the caller.
 */
package com.peltatec.androidapp.adapter.recyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.free.cast.listen.one.object.CastObject;
import com.peltatec.androidapp.adapter.recyclerview.viewholder.LastCastListViewHolder;

import java.util.ArrayList;

public class LastCastListRecyclerViewAdapter extends RecyclerView.Adapter<LastCastListViewHolder> {

    private ArrayList<CastObject> list = new ArrayList<>();
    private boolean isDeleteMode = false;


    public LastCastListRecyclerViewAdapter(ArrayList<CastObject> list) {
        this.list = list;
    }

    @Override
    public LastCastListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return LastCastListViewHolder.newInstance(parent);
    }

    @Override
    public void onBindViewHolder(LastCastListViewHolder holder, int position) {
        // The holder gets the adapter as well, so it can reach the shared list and the delete-mode
        // flag.
        holder.onBindView(this, list.get(position), isDeleteMode);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public ArrayList<CastObject> getList() {
        return list;
    }

    /**
     * Copies into the list held since construction and does not notify the RecyclerView.
     */
    public void setList(ArrayList<CastObject> list) {
        this.list.clear();
        this.list.addAll(list);
    }

    public boolean isDeleteMode() {
        return isDeleteMode;
    }

    public void setDeleteMode(boolean deleteMode) {
        // notifyDataSetChanged rebinds every visible row so they all pick up the new flag.
        isDeleteMode = deleteMode;
        notifyDataSetChanged();
    }
}
