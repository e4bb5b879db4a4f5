/*
 * Lists recent search words for a SearchFragment, shows a placeholder row when there are none, and
 * always puts a footer row last. rowTypeList is built from the word list at construction and
 * rebuilt by setList, and each RecyclerView callback reads the row type from it. Footer rows bind
 * to the fragment and placeholder rows bind to null.
 */
package com.peltatec.androidapp.adapter.recyclerview;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.peltatec.androidapp.adapter.recyclerview.viewholder.BaseViewHolder;
import com.peltatec.androidapp.adapter.recyclerview.viewholder.LastSearchWordViewHolder;
import com.peltatec.androidapp.adapter.recyclerview.viewholder.SearchFooterViewHolder;
import com.peltatec.androidapp.adapter.recyclerview.viewholder.SearchNoDataViewHolder;
import com.peltatec.androidapp.fragment.SearchFragment;
import com.peltatec.androidapp.object.RowTypeData;
import com.peltatec.androidapp.object.SearchWordObject;
import com.elrotec.android.util.LogUtil;

import java.util.ArrayList;

public class LastKeywordRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {
    /**
     * These values are both the row tags kept in rowTypeList and the view types returned by
     * getItemViewType.
     */
    public static final int VIEW_HOLDER_TYPE_LIST = 0;
    public static final int VIEW_HOLDER_TYPE_FOOTER = 1;
    public static final int VIEW_HOLDER_TYPE_NO_DATA = 2;


    private ArrayList<SearchWordObject> list = new ArrayList<>();
    /**
     * For example 2 words give LIST, LIST, FOOTER (3 rows), and a null or empty list gives
     * NO_DATA, FOOTER (2 rows).
     */
    private ArrayList<RowTypeData> rowTypeList;

    private SearchFragment fragment;


    public LastKeywordRecyclerViewAdapter(SearchFragment fragment, ArrayList<SearchWordObject> list) {
        this.fragment = fragment;
        this.list = list;
        initSetting();
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        switch (viewType) {
            case VIEW_HOLDER_TYPE_LIST:
                return LastSearchWordViewHolder.newInstance(parent);
            case VIEW_HOLDER_TYPE_FOOTER:
                return SearchFooterViewHolder.newInstance(parent);
            // Any type not matched above, including the fallback from getItemViewType, gets the
            // placeholder holder.
            default:
                return SearchNoDataViewHolder.newInstance(parent);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        try {
            if (rowTypeList != null && rowTypeList.size() > 0) {
                if (rowTypeList.get(position).getRowType() == VIEW_HOLDER_TYPE_LIST) {
                    holder.onBindView(rowTypeList.get(position).getObject());

                } else if (rowTypeList.get(position).getRowType() == VIEW_HOLDER_TYPE_FOOTER) {
                    // The footer holder receives the fragment in place of a row object.
                    holder.onBindView(fragment);

                } else {
                    // Placeholder rows carry no object, so they are bound with null.
                    holder.onBindView(null);
                }
            }
        } catch (Exception e) {
            // A failing bind is logged and that row is left as it was.
            LogUtil.e(e);
        }
    }

    @Override
    public int getItemCount() {
        // rowTypeList is created by the constructor and rebuilt by setList.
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
        // Fallback for an empty row list or a failed lookup; after construction the list always
        // holds at least the footer row.
        return VIEW_HOLDER_TYPE_NO_DATA;
    }

    private void initSetting() {
        rowTypeList = new ArrayList<>();
        setRowData();
    }

    private void setRowData() {
        // An empty or null word list adds one placeholder row in place of the words.
        if (list == null || list.size() <= 0) {
            RowTypeData rowTypeData = new RowTypeData();
            rowTypeData.setRowType(VIEW_HOLDER_TYPE_NO_DATA);
            rowTypeList.add(rowTypeData);

        } else {
            for (SearchWordObject object : list) {
                RowTypeData rowTypeData = new RowTypeData();
                rowTypeData.setRowType(VIEW_HOLDER_TYPE_LIST);
                rowTypeData.setObject(object);
                rowTypeList.add(rowTypeData);
            }
        }

        // The footer is added after either branch, so there are always at least 2 rows.
        RowTypeData rowTypeData = new RowTypeData();
        rowTypeData.setRowType(VIEW_HOLDER_TYPE_FOOTER);
        rowTypeList.add(rowTypeData);
    }

    public ArrayList<SearchWordObject> getList() {
        return list;
    }

    public void setList(ArrayList<SearchWordObject> list) {
        // Clears and refills the list passed to the constructor. Given that same list, it is kept
        // as it is.
        if (list != this.list) {
            this.list.clear();
            this.list.addAll(list);
        }
        // The rows must be rebuilt before notifying so the RecyclerView reads the new count and
        // types.
        initSetting();
        notifyDataSetChanged();
    }
}
