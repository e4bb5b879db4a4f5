/*
 * Shows one row per CouponObject, handing each holder this adapter and its item. The adapter keeps
 * the caller's list by reference and reads it directly for both the count and the binds.
 */
package com.peltatec.androidapp.adapter.recyclerview;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.peltatec.androidapp.adapter.recyclerview.viewholder.CouponListViewHolder;
import com.peltatec.androidapp.object.CouponObject;

import java.util.ArrayList;

public class CouponListRecyclerViewAdapter extends RecyclerView.Adapter<CouponListViewHolder> {

    private ArrayList<CouponObject> list = new ArrayList<>();
    private boolean isDeleteMode = false;

    /**
     * Stores the reference, not a copy. The initial empty list is replaced here.
     */
    public CouponListRecyclerViewAdapter(ArrayList<CouponObject> list) {
        this.list = list;
    }

    @NonNull
    @Override
    public CouponListViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return CouponListViewHolder.newInstance(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull CouponListViewHolder holder, int position) {

        // Passing the adapter lets the holder reach the list and trigger redraws itself.
        holder.onBindView(this, this.list.get(position));
    }

    @Override
    public int getItemCount() {
        return this.list.size();
    }

    public ArrayList<CouponObject> getList() {
        return list;
    }

    /**
     * Copies into the held list, then redraws. Passing the list from getList keeps it as it is
     * and only redraws.
     */
    public void setList(ArrayList<CouponObject> list) {
        if (list != this.list) {
            this.list.clear();
            this.list.addAll(list);
        }
        notifyDataSetChanged();
    }
}
