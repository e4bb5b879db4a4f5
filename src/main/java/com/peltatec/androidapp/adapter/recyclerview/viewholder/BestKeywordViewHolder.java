/*
 * Shows one keyword string in a full-width list row. When the row is tapped, it posts a
 * BestKeywordOnItemClickBusEvent carrying that keyword on the bus from BusProvider. onBindView
 * keeps the keyword in a field and onClick reads that field, so a tap posts the string bound last.
 */
package com.peltatec.androidapp.adapter.recyclerview.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.peltatec.androidapp.BuildConfig;
import com.peltatec.androidapp.R;
import com.peltatec.androidapp.otto.BusEvents;
import com.peltatec.androidapp.otto.BusProvider;
import com.elrotec.android.util.LogUtil;

public class BestKeywordViewHolder extends BaseViewHolder<String> implements View.OnClickListener {
    private View itemView;
    private TextView textView;

    private String item;

    public static BestKeywordViewHolder newInstance(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_best_keyword_list, parent, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new BestKeywordViewHolder(view);
    }

    public BestKeywordViewHolder(View view) {
        super(view);
        this.itemView = view;
        textView = (TextView) view.findViewById(R.id.row_keyword_textview);
        // The whole row, not just the text, is the click target.
        view.setOnClickListener(this);
    }

    @Override
    public void onBindView(String rowData) {
        this.item = rowData;
        // A null keyword leaves the text from the previous bind on screen, but the stored item is
        // null, so a tap posts no event.
        if (item != null) {
            try {
                textView.setText(item);
            } catch (Exception e) {
                if (BuildConfig.LOGING)
                    LogUtil.e(e.toString());
            }
        }
    }

    @Override
    public void onClick(View view) {
        try {
            if (BuildConfig.LOGING)
                LogUtil.d("onClick item = " + item.toString());
            if (item != null)
                BusProvider.getInstance().post(new BusEvents.BestKeywordOnItemClickBusEvent(item));
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
}
