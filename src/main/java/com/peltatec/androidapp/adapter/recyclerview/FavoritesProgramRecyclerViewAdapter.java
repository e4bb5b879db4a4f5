/*
 * Shows one row per favorite ProgramObject, handing each holder this adapter, its item and a
 * shared delete-mode flag. Only setDeleteMode redraws; setList leaves the redraw to the caller.
 */
package com.peltatec.androidapp.adapter.recyclerview;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.free.cast.listen.one.object.ProgramObject;
import com.peltatec.androidapp.adapter.recyclerview.viewholder.FavoritesProgramViewHolder;

import java.util.ArrayList;

public class FavoritesProgramRecyclerViewAdapter extends RecyclerView.Adapter<FavoritesProgramViewHolder> {

    private ArrayList<ProgramObject> list = new ArrayList<>();
    private boolean isDeleteMode = false;

    /**
     * Keeps the caller's list by reference, so the count and binds read it directly and show its
     * edits after any notify.
     */
    public FavoritesProgramRecyclerViewAdapter(ArrayList<ProgramObject> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public FavoritesProgramViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return FavoritesProgramViewHolder.newInstance(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull FavoritesProgramViewHolder holder, int position) {

        // The flag is read at bind time, so each holder reflects the mode current at its last
        // bind.
        holder.onBindView(this, this.list.get(position), isDeleteMode);
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    public ArrayList<ProgramObject> getList() {
        return list;
    }

    /**
     * Copies into the held list without notifying the adapter. Passing the list from getList
     * keeps it as it is.
     */
    public void setList(ArrayList<ProgramObject> list) {
        if (list != this.list) {
            this.list.clear();
            this.list.addAll(list);
        }
    }

    /**
     * Redraws all rows since holders that are already bound learn the new flag only when rebound.
     */
    public void setDeleteMode(boolean deleteMode) {
        isDeleteMode = deleteMode;
        notifyDataSetChanged();
    }
}
