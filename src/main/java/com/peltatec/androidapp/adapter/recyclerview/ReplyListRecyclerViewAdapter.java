/*
 * Shows replies under one header row that carries the reply count and the ordering. initSetting
 * rebuilds rowTypeList from the reply list and the ordering, and reflashList pairs that rebuild
 * with notifyDataSetChanged; setList and addList both go through it. The header holder is created
 * once and cached so that setWriteNickName can reach it later.
 */
package com.peltatec.androidapp.adapter.recyclerview;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.peltatec.androidapp.adapter.recyclerview.viewholder.BaseViewHolder;
import com.peltatec.androidapp.adapter.recyclerview.viewholder.ReplyListTopViewHolder;
import com.peltatec.androidapp.adapter.recyclerview.viewholder.ReplyListViewHolder;
import com.peltatec.androidapp.object.CastReplyListTopData;
import com.peltatec.androidapp.object.ReplyObject;
import com.peltatec.androidapp.object.RowTypeData;
import com.elrotec.android.util.LogUtil;

import java.util.ArrayList;

public class ReplyListRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    public static final int VIEW_HOLDER_TYPE_TOP_NICKNAME = 0;
    public static final int VIEW_HOLDER_TYPE_REPLY_LIST = 1;

    private Context context;
    /**
     * For example 3 replies give a header with count 3 followed by 3 reply rows, and a null list
     * gives only a header with count 0.
     */
    private ArrayList<RowTypeData> rowTypeList;
    private ArrayList<ReplyObject> list;
    private String ordering;
    /**
     * Cached so setWriteNickName can forward to the header after it has been created.
     */
    private ReplyListTopViewHolder replyListTopViewHolder;

    public ReplyListRecyclerViewAdapter(Context context, ArrayList<ReplyObject> list, String ordering) {
        this.context = context;
        this.list = list;
        this.ordering = ordering;

        initSetting();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_HOLDER_TYPE_TOP_NICKNAME:
                // The same header instance is returned each time this type is requested.
                if (replyListTopViewHolder == null) {
                    replyListTopViewHolder = ReplyListTopViewHolder.newInstance(parent);
                }
                return replyListTopViewHolder;
            case VIEW_HOLDER_TYPE_REPLY_LIST:
            default:
                return ReplyListViewHolder.newInstance(parent);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        try {
            if (rowTypeList != null && rowTypeList.size() > 0) {
                if (rowTypeList.get(position).getRowType() == VIEW_HOLDER_TYPE_TOP_NICKNAME) {
                    // The header row's object is a CastReplyListTopData built in setRowData.
                    holder.onBindView(rowTypeList.get(position).getObject());
                } else {
                    ((ReplyListViewHolder) holder).onBindView(this, (ReplyObject) rowTypeList.get(position).getObject());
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

    @Override
    public int getItemViewType(int position) {
        try {
            if (rowTypeList != null && rowTypeList.size() > 0) {
                return rowTypeList.get(position).getRowType();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
        // Fallback for an empty row list or a failed lookup.
        return VIEW_HOLDER_TYPE_REPLY_LIST;
    }

    private void initSetting() {
        rowTypeList = new ArrayList<>();
        setRowData();
    }

    private void setRowData() {
        // The header is always added first, so the item count is never below 1 after a rebuild.
        RowTypeData rowTypeData = new RowTypeData();
        rowTypeData.setRowType(VIEW_HOLDER_TYPE_TOP_NICKNAME);
        // A null reply list is counted as 0.
        rowTypeData.setObject(new CastReplyListTopData(list != null ? list.size() : 0, ordering));
        rowTypeList.add(rowTypeData);

        if (list != null && list.size() > 0) {
            for (ReplyObject object : list) {
                RowTypeData data = new RowTypeData();
                data.setRowType(VIEW_HOLDER_TYPE_REPLY_LIST);
                data.setObject(object);
                rowTypeList.add(data);
            }
        }
    }

    public ArrayList<RowTypeData> getRowTypeList() {
        return rowTypeList;
    }

    /**
     * Replaces the rows directly without notifying; the next reflashList rebuilds them from the
     * reply list again.
     */
    public void setRowTypeList(ArrayList<RowTypeData> rowTypeList) {
        this.rowTypeList = rowTypeList;
    }

    public ArrayList<ReplyObject> getList() {
        return list;
    }

    public void setList(ArrayList<ReplyObject> list) {
        // Adopts the caller's list by reference before rebuilding.
        this.list = list;
        reflashList();
    }

    public void addList(ArrayList<ReplyObject> list) {
        if (this.list == null) {
            this.list = list;
        } else {
            this.list.addAll(list);
        }
        reflashList();
    }

    public String getOrdering() {
        return ordering;
    }

    /**
     * Does not rebuild, so the header only shows the new ordering after the next reflashList.
     */
    public void setOrdering(String ordering) {
        this.ordering = ordering;
    }

    public void reflashList() {
        initSetting();
        notifyDataSetChanged();
    }

    public void setWriteNickName(ReplyObject object) {
        // Has no effect until the header row has been created at least once.
        if (replyListTopViewHolder != null) {
            replyListTopViewHolder.setWriteNickName(object);
        }
    }
}
