/*
 * Builds ranked program rows for a RecyclerView: an optional banner row first, then one row per
 * ProgramObject. While building, it writes a 1-based rank into each program. The row type picks
 * BannerTopViewHolder or Episode100ProgramViewHolder. Every list change goes through reflashList,
 * which rebuilds the rows and redraws all of them.
 */
package com.peltatec.androidapp.adapter.recyclerview;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.free.cast.listen.one.object.ProgramObject;
import com.peltatec.androidapp.adapter.recyclerview.viewholder.BannerTopViewHolder;
import com.peltatec.androidapp.adapter.recyclerview.viewholder.BaseViewHolder;
import com.peltatec.androidapp.adapter.recyclerview.viewholder.Episode100ProgramViewHolder;
import com.peltatec.androidapp.object.BannerObject;
import com.peltatec.androidapp.object.RowTypeData;
import com.elrotec.android.util.LogUtil;

import java.util.ArrayList;

public class Episode100ProgramRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {

    private static final int VIEW_HOLDER_TYPE_TOP_BANNER = 0;
    private static final int VIEW_HOLDER_TYPE_LIST = 1;

    private ArrayList<ProgramObject> list = new ArrayList<>();
    private BannerObject bannerObject;
    /**
     * Row 0 is the banner only when bannerObject is non-null. Otherwise, program rows start at
     * position 0.
     */
    private ArrayList<RowTypeData> rowTypeList;

    public Episode100ProgramRecyclerViewAdapter(ArrayList<ProgramObject> list, BannerObject bannerObject) {
        this.list = list;
        this.bannerObject = bannerObject;
        initSetting();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        BaseViewHolder baseViewHolder = null;
        switch (viewType) {
            case VIEW_HOLDER_TYPE_TOP_BANNER:
                baseViewHolder = BannerTopViewHolder.newInstance(parent);
                break;
            default:
                // Any type other than the banner type gets a program holder.
                baseViewHolder = Episode100ProgramViewHolder.newInstance(parent);
        }
        return baseViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {

        try {
            if (rowTypeList != null && rowTypeList.size() > 0) {
                if( rowTypeList.get(position).getRowType() == VIEW_HOLDER_TYPE_TOP_BANNER ) {
                    // Program rows also receive the adapter and the total row count, which
                    // includes the banner row when there is one.
                    holder.onBindView(rowTypeList.get(position).getObject());
                } else {
                    ((Episode100ProgramViewHolder)holder).onBindView(this, (ProgramObject) rowTypeList.get(position).getObject(), rowTypeList.size());
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so a failing row keeps its previous content.
            LogUtil.e(e);
        }
    }

    @Override
    public int getItemCount() {
        return this.rowTypeList.size();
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
        // Returned for an empty row list or a failed lookup, matching the default holder.
        return VIEW_HOLDER_TYPE_LIST;
    }

    private void initSetting() {
        this.rowTypeList = new ArrayList<>();
        setRowData();
    }

    /**
     * Example: a banner plus 3 programs gives 4 rows, with ranks "1", "2" and "3" set on the
     * programs. getItemCount returns 4.
     */
    private void setRowData() {

        if (bannerObject != null) {
            RowTypeData rowData = new RowTypeData();
            rowData.setRowType(VIEW_HOLDER_TYPE_TOP_BANNER);
            rowData.setObject(bannerObject);
            this.rowTypeList.add(rowData);
        }

        if(this.list != null && this.list.size() > 0){

            // The rank counts only programs and starts at 1 whether or not a banner row is
            // present.
            int index = 1;
            for(ProgramObject programObject : list){
                RowTypeData rowTypeData = new RowTypeData();
                rowTypeData.setRowType(VIEW_HOLDER_TYPE_LIST);
                // This writes into the ProgramObject itself, so each rebuild overwrites any rank
                // set elsewhere. After addList appends 2 programs to 3, they become "4" and "5".
                programObject.setRanking(String.valueOf(index));
                rowTypeData.setObject(programObject);
                this.rowTypeList.add(rowTypeData);
                index++;
            }
        }
    }

    public ArrayList<ProgramObject> getList() {
        return list;
    }

    /**
     * Copies into the held list and rebuilds. Passing the list from getList keeps it as it
     * is.
     */
    public void setList(ArrayList<ProgramObject> list) {
        if (list != this.list) {
            this.list.clear();
            this.list.addAll(list);
        }
        reflashList();
    }

    /**
     * If no list is held, the given reference is adopted. Otherwise, the items are appended to the
     * held list, which is the one passed to the constructor. The rows are rebuilt either way.
     */
    public void addList(ArrayList<ProgramObject> list) {

        if (this.list == null) {
            this.list = list;
        } else {
            this.list.addAll(list);
        }
        reflashList();
    }

    /**
     * rowTypeList is recreated, not cleared, so it always matches the current banner and list.
     */
    public void reflashList() {
        initSetting();
        notifyDataSetChanged();
    }
}
