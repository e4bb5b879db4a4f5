/*
 * Builds genre rows for a RecyclerView: an optional banner row first, then one row per
 * GenreObject. The row type chooses BannerTopViewHolder or GenreViewHolder in onCreateViewHolder,
 * and onBindViewHolder casts the holder to match. Every list change goes through reflashList,
 * which rebuilds the rows and redraws all of them.
 */
package com.peltatec.androidapp.adapter.recyclerview;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.peltatec.androidapp.adapter.recyclerview.viewholder.BannerTopViewHolder;
import com.peltatec.androidapp.adapter.recyclerview.viewholder.BaseViewHolder;
import com.peltatec.androidapp.adapter.recyclerview.viewholder.GenreViewHolder;
import com.peltatec.androidapp.object.BannerObject;
import com.peltatec.androidapp.object.GenreObject;
import com.peltatec.androidapp.object.RowTypeData;
import com.elrotec.android.util.LogUtil;

import java.util.ArrayList;

public class GenreRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {


    private static final int VIEW_HOLDER_TYPE_TOP_BANNER = 0;
    private static final int VIEW_HOLDER_TYPE_LIST = 1;

    private ArrayList<GenreObject> list = new ArrayList<>();
    private BannerObject bannerObject;
    /**
     * Row 0 is the banner only when bannerObject is non-null. Otherwise, genre rows start at
     * position 0.
     */
    private ArrayList<RowTypeData> rowTypeList;

    /**
     * The list is stored by reference, and the initial empty list is replaced. Rows are built at
     * once, so the adapter is usable immediately.
     */
    public GenreRecyclerViewAdapter(ArrayList<GenreObject> list, BannerObject bannerObject) {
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
                // Any type other than the banner type gets a genre holder.
                baseViewHolder = GenreViewHolder.newInstance(parent);
        }
        return baseViewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {

        try {
            if (rowTypeList != null && rowTypeList.size() > 0) {
                if( rowTypeList.get(position).getRowType() == VIEW_HOLDER_TYPE_TOP_BANNER ) {
                    // Genre rows also receive the total row count, which includes the banner row.
                    // For example, a banner and 4 genres pass 5.
                    holder.onBindView(rowTypeList.get(position).getObject());
                } else {
                    ((GenreViewHolder)holder).onBindView((GenreObject) rowTypeList.get(position).getObject(), rowTypeList.size());
                }
            }
        } catch (Exception e) {
            // Exceptions are logged and swallowed, so a failing row keeps the content it had.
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
        // Used for an empty row list or a failed lookup, matching the default holder.
        return VIEW_HOLDER_TYPE_LIST;
    }

    private void initSetting() {
        this.rowTypeList = new ArrayList<>();
        setRowData();
    }

    /**
     * Rows keep the list order. A null or empty list leaves only the banner row, or no rows at all
     * when there is no banner.
     */
    private void setRowData() {

        if (bannerObject != null) {
            RowTypeData rowData = new RowTypeData();
            rowData.setRowType(VIEW_HOLDER_TYPE_TOP_BANNER);
            rowData.setObject(bannerObject);
            this.rowTypeList.add(rowData);
        }

        if(this.list != null && this.list.size() > 0){

            for(GenreObject genreObject : list){
                RowTypeData rowTypeData = new RowTypeData();
                rowTypeData.setRowType(VIEW_HOLDER_TYPE_LIST);
                rowTypeData.setObject(genreObject);
                this.rowTypeList.add(rowTypeData);
            }
        }
    }

    public ArrayList<GenreObject> getList() {
        return list;
    }

    /**
     * Copies into the held list and rebuilds. Passing the list from getList keeps it as it
     * is.
     */
    public void setList(ArrayList<GenreObject> list) {
        if (list != this.list) {
            this.list.clear();
            this.list.addAll(list);
        }
        reflashList();
    }

    /**
     * Adopts the given reference if no list is held. Otherwise, appends into the held list, which
     * is the one given to the constructor, and then rebuilds the rows.
     */
    public void addList(ArrayList<GenreObject> list) {

        if (this.list == null) {
            this.list = list;
        } else {
            this.list.addAll(list);
        }
        reflashList();
    }

    /**
     * rowTypeList is recreated rather than cleared, so stale rows never mix with new ones.
     */
    public void reflashList() {
        initSetting();
        notifyDataSetChanged();
    }
}
