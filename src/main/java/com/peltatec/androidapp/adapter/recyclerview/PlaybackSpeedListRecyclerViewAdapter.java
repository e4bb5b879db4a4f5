/*
 * Shows one row per playback-speed entry and hands each holder both its own entry and the whole
 * entry list. The list is held by reference and can be swapped without notifying the RecyclerView.
 */
package com.peltatec.androidapp.adapter.recyclerview;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.peltatec.androidapp.adapter.recyclerview.viewholder.BaseViewHolder;
import com.peltatec.androidapp.adapter.recyclerview.viewholder.PlaybackSpeedViewHolder;
import com.peltatec.androidapp.object.PlaybackSpeedData;
import com.elrotec.android.util.LogUtil;

import java.util.ArrayList;

public class PlaybackSpeedListRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    /**
     * Held by reference: the constructor and setDataArrayList both store the caller's list.
     */
    private ArrayList<PlaybackSpeedData> dataArrayList;
    private Context context;


    public PlaybackSpeedListRecyclerViewAdapter(Context context, ArrayList<PlaybackSpeedData> dataArrayList) {
        this.context = context;
        this.dataArrayList = dataArrayList;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Every row uses the same holder type, which is why the cast in onBindViewHolder holds.
        return PlaybackSpeedViewHolder.newInstance(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        try {
            if (dataArrayList != null && dataArrayList.size() > 0) {
                ((PlaybackSpeedViewHolder) holder).onBindView(dataArrayList.get(position), dataArrayList);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    public int getItemCount() {
        return dataArrayList.size();
    }

    public ArrayList<PlaybackSpeedData> getDataArrayList() {
        return dataArrayList;
    }

    /**
     * Only swaps the reference; the caller has to notify the adapter for rows to change.
     */
    public void setDataArrayList(ArrayList<PlaybackSpeedData> dataArrayList) {
        this.dataArrayList = dataArrayList;
    }
}
