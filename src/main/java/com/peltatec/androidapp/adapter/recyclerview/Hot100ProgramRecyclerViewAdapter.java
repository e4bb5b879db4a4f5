/*
 * Turns a list of programs, with an optional banner in front, into RecyclerView rows. The
 * constructor and every refresh rebuild rowTypeList, a flat list of RowTypeData entries that each
 * carry a row type and an object. getItemCount, getItemViewType and onBindViewHolder all read that
 * list, so it has to be rebuilt before the RecyclerView is notified. Banner rows bind their object
 * through the base holder, and program rows get the program together with the total row count.
 */
package com.peltatec.androidapp.adapter.recyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.free.cast.listen.one.object.ProgramObject;
import com.peltatec.androidapp.adapter.recyclerview.viewholder.BannerTopViewHolder;
import com.peltatec.androidapp.adapter.recyclerview.viewholder.BaseViewHolder;
import com.peltatec.androidapp.adapter.recyclerview.viewholder.Hot100ProgramViewHolder;
import com.peltatec.androidapp.object.BannerObject;
import com.peltatec.androidapp.object.RowTypeData;
import com.elrotec.android.util.LogUtil;

import java.util.ArrayList;

public class Hot100ProgramRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    private static final int VIEW_HOLDER_TYPE_TOP_BANNER = 0;
    private static final int VIEW_HOLDER_TYPE_LIST = 1;

    /**
     * The constructor replaces this empty list with the caller's list, which may be null, so the
     * adapter and the caller share one list object.
     */
    private ArrayList<ProgramObject> list = new ArrayList<>();
    /**
     * One entry per displayed row, with the banner first when present; for example a banner plus 3
     * programs gives 4 rows typed 0, 1, 1, 1.
     */
    private ArrayList<RowTypeData> rowTypeList;
    private BannerObject bannerObject;

    public Hot100ProgramRecyclerViewAdapter(ArrayList<ProgramObject> list, BannerObject bannerObject) {
        this.list = list;
        this.bannerObject = bannerObject;
        initSetting();
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every type other than the banner type gets a program holder, including the fallback type
        // from getItemViewType.
        if (viewType != VIEW_HOLDER_TYPE_TOP_BANNER) return Hot100ProgramViewHolder.newInstance(parent);

        return BannerTopViewHolder.newInstance(parent);
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        try {
            if (rowTypeList != null && rowTypeList.size() > 0) {
                // An exception here, such as a failed cast or a bad index, is logged and the row
                // is left unbound.
                if (rowTypeList.get(position).getRowType() == VIEW_HOLDER_TYPE_TOP_BANNER) {
                    holder.onBindView(rowTypeList.get(position).getObject());
                } else {
                    ((Hot100ProgramViewHolder) holder).onBindView((ProgramObject) rowTypeList.get(position).getObject(), rowTypeList.size());
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    public int getItemCount() {
        // initSetting runs in the constructor, so rowTypeList is set before the RecyclerView first
        // asks for a count.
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
        // Used when the row list is empty or the lookup throws.
        return VIEW_HOLDER_TYPE_LIST;
    }

    private void initSetting() {
        // A new list is built on each call instead of adding to the old one, so a refresh never
        // duplicates rows.
        rowTypeList = new ArrayList<>();
        setRowData();
    }

    private void setRowData() {
        if (bannerObject != null) {
            RowTypeData rowTypeData = new RowTypeData();
            rowTypeData.setRowType(VIEW_HOLDER_TYPE_TOP_BANNER);
            rowTypeData.setObject(bannerObject);
            rowTypeList.add(rowTypeData);
        }

        // A null or empty program list leaves only the banner row, or no rows at all when there is
        // no banner.
        if (list != null && list.size() > 0) {
            for (ProgramObject object : list) {
                RowTypeData rowTypeData = new RowTypeData();
                rowTypeData.setRowType(VIEW_HOLDER_TYPE_LIST);
                rowTypeData.setObject(object);
                rowTypeList.add(rowTypeData);
            }
        }
    }

    public ArrayList<ProgramObject> getList() {
        return list;
    }

    public void setList(ArrayList<ProgramObject> list) {
        // Clears and refills the list held since construction, so the caller's original list is
        // changed too. Given that same list, it is kept as it is.
        if (list != this.list) {
            this.list.clear();
            this.list.addAll(list);
        }
        reflashList();
    }

    public void addList(ArrayList<ProgramObject> list) {
        // When no list is held yet, the caller's list is adopted, so later additions change that
        // caller's list.
        if (this.list == null) {
            this.list = list;
        } else {
            this.list.addAll(list);
        }
        reflashList();
    }

    public void reflashList() {
        // The rows must be rebuilt before notifying, because the notify makes the RecyclerView
        // read the count and the rows again.
        initSetting();
        notifyDataSetChanged();
    }
}
