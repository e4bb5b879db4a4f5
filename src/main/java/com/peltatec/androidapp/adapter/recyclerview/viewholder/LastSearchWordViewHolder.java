/*
 * Shows one saved search keyword and its save date, with the date formatted by
 * DateUtil.transDateLastSearch. A tap posts the keyword on the app's event bus as a
 * BestKeywordOnItemClickBusEvent. onClick sends the item stored by the most recent onBindView, so
 * a click before any bind posts nothing.
 */
package com.peltatec.androidapp.adapter.recyclerview.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltatec.androidapp.BuildConfig;
import com.peltatec.androidapp.R;
import com.peltatec.androidapp.object.SearchWordObject;
import com.peltatec.androidapp.otto.BusEvents;
import com.peltatec.androidapp.otto.BusProvider;
import com.elrotec.android.util.DateUtil;
import com.elrotec.android.util.LogUtil;

public class LastSearchWordViewHolder extends BaseViewHolder<SearchWordObject> implements View.OnClickListener {
    private View itemView;

    private TextView keywordView;
    private TextView saveDateView;

    private SearchWordObject item;

    public static LastSearchWordViewHolder newInstance(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_last_keyword_list, parent, false);

        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        return new LastSearchWordViewHolder(itemView);
    }

    public LastSearchWordViewHolder(View v) {
        super(v);
        this.itemView = v;

        keywordView = (TextView) itemView.findViewById(R.id.row_keyword_textview);
        saveDateView = (TextView) itemView.findViewById(R.id.row_savedate_textview);
        // The background selector is applied in code to every row this holder creates.
        itemView.setBackgroundResource(R.drawable.selector_row_cast_bg2018);
        v.setOnClickListener(this);
    }

    @Override
    public void onBindView(SearchWordObject item) {
        this.item = item;

        // A null item leaves the texts from the previous binding on a recycled row.
        if (null != item) {
            try {
                // 1. keyword name.
                keywordView.setText(item.getSearchWord());

                // 2. savedate
                saveDateView.setText(DateUtil.transDateLastSearch(item.getSaveDate()));

            } catch (Exception e) {
                // A failure while formatting is logged only when BuildConfig.LOGING is set; the
                // keyword text may already have been updated.
                if (BuildConfig.LOGING) LogUtil.e(e.toString());
            }
        }
    }


    @Override
    public void onClick(View v) {
        try {
            if (BuildConfig.LOGING) LogUtil.d("onClick item = " + item.toString());
            if(null != item) {
                // 클릭한 검색 키워드를 버스 이벤트로 보낸다.
                BusProvider.getInstance().post(new BusEvents.BestKeywordOnItemClickBusEvent(item.getSearchWord()));
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }



}
