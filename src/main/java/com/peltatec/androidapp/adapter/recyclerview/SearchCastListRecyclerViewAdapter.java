/*
 * Lists search-result casts, passing each holder the adapter, its cast, the recent-cast list, the
 * result count, the ordering and whether it runs in the main activity. The recent-cast list is set
 * separately and may still be null when rows are bound.
 */
package com.peltatec.androidapp.adapter.recyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.free.cast.listen.one.object.CastObject;
import com.peltatec.androidapp.adapter.recyclerview.viewholder.SearchCastListViewHolder;

import java.util.ArrayList;

public class SearchCastListRecyclerViewAdapter extends RecyclerView.Adapter<SearchCastListViewHolder> {

    private ArrayList<CastObject> list = new ArrayList<>();
    private String ordering;
    /**
     * Stays null until setLastCastList is called, and is passed to every holder as it stands.
     */
    private ArrayList<CastObject> lastCastList;
    private boolean isMainActivity = false;


    public SearchCastListRecyclerViewAdapter(ArrayList<CastObject> list, String ordering, boolean isMainActivity) {
        this.list = list;
        this.ordering = ordering;
        this.isMainActivity = isMainActivity;
    }

    @Override
    public SearchCastListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return SearchCastListViewHolder.newInstance(parent);
    }

    @Override
    public void onBindViewHolder(SearchCastListViewHolder holder, int position) {
        // Each holder receives the full result count; for example with 20 results every row gets
        // 20.
        holder.onBindView(this, list.get(position), lastCastList, list.size(), ordering, isMainActivity);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    public ArrayList<CastObject> getList() {
        return list;
    }

    public void setList(ArrayList<CastObject> list) {
        // Returns early when given the list already held, which keeps it from being cleared;
        // neither path notifies the RecyclerView.
        if (this.list == list) return;
        this.list.clear();
        this.list.addAll(list);
    }

    public ArrayList<CastObject> getLastCastList() {
        return lastCastList;
    }

    public void setLastCastList(ArrayList<CastObject> lastCastList) {
        // Only stores the reference; rows use it the next time they are bound.
        this.lastCastList = lastCastList;
    }
}
