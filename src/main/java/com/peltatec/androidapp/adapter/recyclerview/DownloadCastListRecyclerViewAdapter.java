/*
 * Shows one row per downloaded CastObject, passing each holder this adapter, its item and a shared
 * delete-mode flag. Unlike the bookmark list, setList here also redraws.
 */
package com.peltatec.androidapp.adapter.recyclerview;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.free.cast.listen.one.object.CastObject;
import com.peltatec.androidapp.adapter.recyclerview.viewholder.DownloadCastListViewHolder;

import java.util.ArrayList;

public class DownloadCastListRecyclerViewAdapter extends RecyclerView.Adapter<DownloadCastListViewHolder> {

    private ArrayList<CastObject> list = new ArrayList<>();
    private boolean isDeleteMode = false;

    /**
     * Keeps the caller's list by reference, so the count and binds read it directly.
     */
    public DownloadCastListRecyclerViewAdapter(ArrayList<CastObject> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public DownloadCastListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return DownloadCastListViewHolder.newInstance(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull DownloadCastListViewHolder holder, int position) {

        // The flag is read at bind time, so each holder shows the mode in force when it was last
        // bound.
        holder.onBindView(this, this.list.get(position), isDeleteMode);
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    public ArrayList<CastObject> getList() {
        return list;
    }

    /**
     * Copies into the held list and notifies the adapter. Passing the list from getList
     * keeps it as it is.
     */
    public void setList(ArrayList<CastObject> list) {
        if (list != this.list) {
            this.list.clear();
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }

    public boolean isDeleteMode() {
        return isDeleteMode;
    }

    /**
     * Redraws every row because holders that are already bound learn the flag only when rebound.
     */
    public void setDeleteMode(boolean deleteMode) {
        isDeleteMode = deleteMode;
        notifyDataSetChanged();
    }
}
