/*
 * Shows one row per program, passing each holder its program, the list size and the menu index
 * fixed at construction.
 */
package com.peltatec.androidapp.adapter.recyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.free.cast.listen.one.object.ProgramObject;
import com.peltatec.androidapp.adapter.recyclerview.viewholder.ProgramViewHolder;

import java.util.ArrayList;

public class ProgramRecyclerViewAdapter extends RecyclerView.Adapter<ProgramViewHolder> {

    private ArrayList<ProgramObject> list = new ArrayList<>();
    private int menuIndex;


    public ProgramRecyclerViewAdapter(ArrayList<ProgramObject> list, int menuIndex) {
        this.list = list;
        this.menuIndex = menuIndex;
    }

    @Override
    public ProgramViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ProgramViewHolder.newInstance(parent);
    }

    @Override
    public void onBindViewHolder(ProgramViewHolder holder, int position) {
        // Each holder receives the full count, so with 10 programs every row gets 10 along with
        // the same menuIndex.
        holder.onBindView(list.get(position), list.size(), menuIndex);

    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public ArrayList<ProgramObject> getList() {
        return list;
    }

    /**
     * Copies into the held list only when a different list is given, so the same list is left
     * untouched; it does not notify the RecyclerView.
     */
    public void setList(ArrayList<ProgramObject> list) {
        if (this.list != list) {
            this.list.clear();
            this.list.addAll(list);
        }
    }
}
