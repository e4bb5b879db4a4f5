/*
 * Footer row of the search-word list, bound to the owning SearchFragment rather than to a data
 * item. Tapping the delete-all text clears stored search words through AppSearchWordDB and then
 * asks the fragment to refresh its recent words. Tapping the close control asks the fragment to
 * reset its auto-keyword layout. onBindView must run before any tap, since both actions go through
 * the bound fragment.
 */
package com.peltatec.androidapp.adapter.recyclerview.viewholder;

import android.Manifest;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.peltatec.androidapp.BuildConfig;
import com.peltatec.androidapp.R;
import com.peltatec.androidapp.activity.AppApplication;
import com.peltatec.androidapp.db.AppSearchWordDB;
import com.peltatec.androidapp.fragment.SearchFragment;
import com.elrotec.android.util.LogUtil;

public class SearchFooterViewHolder extends BaseViewHolder<SearchFragment> implements View.OnClickListener {
    /**
     * Null until onBindView; a tap before binding throws in onClick and is logged there.
     */
    private SearchFragment item;

    private View itemView;

    private TextView textAllSearchWordDelete;

    private TextView autoKeywordCloseImageButton;       // 최근 검색어 닫기 이미지

    public static SearchFooterViewHolder newInstance(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_search_footer, parent, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new SearchFooterViewHolder(view);
    }

    public SearchFooterViewHolder(View view) {
        super(view);

        this.itemView = view;

        textAllSearchWordDelete = (TextView) view.findViewById(R.id.text_all_search_word_delete);
        // Forced visible at construction, whatever the layout declares.
        textAllSearchWordDelete.setVisibility(View.VISIBLE);

        textAllSearchWordDelete.setOnClickListener(this);

        autoKeywordCloseImageButton = (TextView) itemView.findViewById(R.id.search_activity_auto_keyword_close_imagebutton);
        autoKeywordCloseImageButton.setOnClickListener(this);
    }

    @Override
    public void onBindView(SearchFragment item) {
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.text_all_search_word_delete) {
                try {
                    // Words are deleted only when read-storage permission is already granted; no
                    // permission is requested here. Database errors are logged only when logging
                    // is on.
                    if (ContextCompat.checkSelfPermission(item.getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        AppSearchWordDB.getInstance(item.getActivity(), AppApplication.isScopedStorageMode()).dAllSearchWordT();
                    }
                } catch (Exception e) {
                    if(BuildConfig.LOGING) {
                        LogUtil.e(e);
                    }
                }

                // Runs even when the permission was missing or the delete failed, so the list
                // reloads either way.
                item.updateLastSearchWord();
            } else if (v.getId() == R.id.search_activity_auto_keyword_close_imagebutton) {
                item.initAutoKeywordLayout();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
}
