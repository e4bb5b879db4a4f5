/*
 * Builds a flat row list for a RecyclerView: one top search row holding a CastReplyListTopData,
 * then one row per CastObject. The row type of each entry picks the holder type in getItemViewType
 * and onCreateViewHolder, and onBindViewHolder casts the holder to match. Each change to the cast
 * list goes through reflashList, which rebuilds the rows from scratch and redraws everything. For
 * example, 3 casts give 4 rows, and position 2 shows the cast at index 1.
 */
package com.peltatec.androidapp.adapter.recyclerview;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.free.cast.listen.one.object.CastObject;
import com.peltatec.androidapp.adapter.recyclerview.viewholder.BaseViewHolder;
import com.peltatec.androidapp.adapter.recyclerview.viewholder.CastListSearchViewHolder;
import com.peltatec.androidapp.adapter.recyclerview.viewholder.CastListViewHolder;
import com.peltatec.androidapp.object.CastReplyListTopData;
import com.peltatec.androidapp.object.RowTypeData;
import com.elrotec.android.util.LogUtil;

import java.util.ArrayList;

public class CastListRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    public static final int VIEW_HOLDER_TYPE_TOP_SEARCH = 0;
    public static final int VIEW_HOLDER_TYPE_CAST_LIST = 1;

    private Context context;
    private ArrayList<CastObject> castObjectArrayList;
    /**
     * Passed unchanged to every cast row's bind. Setting it does not redraw.
     */
    private ArrayList<CastObject> lastCastList;

    /**
     * Built by initSetting. Position 0 is always the top search row, even when the cast list is
     * null or empty.
     */
    private ArrayList<RowTypeData> rowTypeList;
    private String ordering;
    private boolean isMainActivity = false;
    private int menuIndex = 0;

    public CastListRecyclerViewAdapter(Context context, ArrayList<CastObject> castObjectArrayList, String ordering, boolean isMainActivity) {
        this.context = context;
        this.castObjectArrayList = castObjectArrayList;
        this.ordering = ordering;
        this.isMainActivity = isMainActivity;
        this.menuIndex = menuIndex;
        initSetting();
    }

    /**
     * Any view type other than the two known ones falls back to a cast list holder.
     */
    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder = null;
        switch (viewType) {
            case VIEW_HOLDER_TYPE_CAST_LIST:
                viewHolder = CastListViewHolder.newInstance(parent);
                break;
            case VIEW_HOLDER_TYPE_TOP_SEARCH:
                viewHolder = CastListSearchViewHolder.newInstance(parent);
                break;
            default:
                viewHolder = CastListViewHolder.newInstance(parent);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {

        try {
            // Exceptions are logged and swallowed, so a row that fails to bind keeps whatever the
            // holder showed before.
            if (rowTypeList != null && rowTypeList.size() > 0) {
                // Cast rows also receive the adapter, lastCastList, the current ordering, the
                // activity flag and the whole cast list. A setOrdering change therefore reaches
                // them on their next bind.
                if( rowTypeList.get(position).getRowType() == VIEW_HOLDER_TYPE_TOP_SEARCH ) {
                    holder.onBindView(rowTypeList.get(position).getObject());
                } else {
                    ((CastListViewHolder)holder).onBindView(this, rowTypeList.get(position).getObject(), lastCastList, ordering, isMainActivity, this.castObjectArrayList);
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    public int getItemCount() {
        return rowTypeList.size();
    }

    /**
     * Falls back to the cast list type when the rows are empty or the lookup throws, matching the
     * default in onCreateViewHolder.
     */
    @Override
    public int getItemViewType(int position) {
        try {
            if(rowTypeList != null && rowTypeList.size() > 0) {
                return rowTypeList.get(position).getRowType();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return VIEW_HOLDER_TYPE_CAST_LIST;
    }

    private void initSetting() {
        this.rowTypeList = new ArrayList<>();
        setRowData();
    }

    private void setRowData(){
        RowTypeData rowData = new RowTypeData();
        rowData.setRowType(VIEW_HOLDER_TYPE_TOP_SEARCH);
        // The count and ordering are copied into the top row now. A later setOrdering or list
        // change shows there only after reflashList.
        rowData.setObject(new CastReplyListTopData(this.castObjectArrayList != null ? this.castObjectArrayList.size() : 0, this.ordering));

        this.rowTypeList.add(rowData);

        if(this.castObjectArrayList != null && this.castObjectArrayList.size() > 0){

            for(CastObject castObject : castObjectArrayList){
                RowTypeData reviewRow = new RowTypeData();
                reviewRow.setRowType(VIEW_HOLDER_TYPE_CAST_LIST);
                reviewRow.setObject(castObject);
                this.rowTypeList.add(reviewRow);
            }
        }
    }

    public ArrayList<RowTypeData> getRowTypeList() {
        return rowTypeList;
    }

    /**
     * Replaces the rows without notifying, and the next reflashList discards them.
     */
    public void setRowTypeList(ArrayList<RowTypeData> rowTypeList) {
        this.rowTypeList = rowTypeList;
    }

    public ArrayList<CastObject> getCastObjectArrayList() {
        return castObjectArrayList;
    }

    public void setCastObjectArrayList(ArrayList<CastObject> castObjectArrayList) {
        this.castObjectArrayList = castObjectArrayList;
        reflashList();
    }

    /**
     * When a list is already held, appends into that same object, which may be the list the caller
     * passed to the constructor. Otherwise adopts the given reference. Either way, the rows are
     * rebuilt.
     */
    public void addCastObjectArrayList(ArrayList<CastObject> castObjectArrayList) {
        if (this.castObjectArrayList == null) {
            this.castObjectArrayList = castObjectArrayList;
        } else {
            this.castObjectArrayList.addAll(castObjectArrayList);
        }
        reflashList();
    }

    public String getOrdering() {
        return ordering;
    }

    public void setOrdering(String ordering) {
        this.ordering = ordering;
    }

    public ArrayList<CastObject> getLastCastList() {
        return lastCastList;
    }

    public void setLastCastList(ArrayList<CastObject> lastCastList) {
        this.lastCastList = lastCastList;
    }

    /**
     * Replaces rowTypeList with a fresh list rather than clearing it, so a list obtained earlier
     * from getRowTypeList stops being the one shown.
     */
    public void reflashList() {
        initSetting();
        notifyDataSetChanged();
    }
}
