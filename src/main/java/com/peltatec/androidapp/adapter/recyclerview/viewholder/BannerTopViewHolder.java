/*
 * Binds a banner image into a full-width list row and passes taps on that image to
 * AppApplication.bannerClickAction. newInstance inflates the row and forces MATCH_PARENT width
 * with WRAP_CONTENT height. onBindView loads the image URL with Glide and stores the banner object
 * as the image's tag. onClick reads that tag back, so a tap acts only when a non-null banner has
 * been bound.
 */
package com.peltatec.androidapp.adapter.recyclerview.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.peltatec.androidapp.R;
import com.peltatec.androidapp.activity.AppApplication;
import com.peltatec.androidapp.object.BannerObject;
import com.elrotec.android.util.LogUtil;

public class BannerTopViewHolder extends BaseViewHolder<BannerObject> implements View.OnClickListener {
    private View itemView;
    private ImageView imgBanner;

    private BannerObject item;

    public static BannerTopViewHolder newInstance(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_holder_banner_top, parent, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new BannerTopViewHolder(view);
    }

    public BannerTopViewHolder(View view) {
        super(view);
        this.itemView = view;
       imgBanner = (ImageView) view.findViewById(R.id.img_banner);
       imgBanner.setOnClickListener(this);
    }

    @Override
    public void onBindView(BannerObject rowData) {
        this.item = rowData;
        try {
            // A null banner hides the whole row rather than leaving an empty slot. A non-null one
            // sets it visible again, which matters when a recycled view was hidden by an earlier
            // bind.
            if (item != null) {
                itemView.setVisibility(View.VISIBLE);
                Glide.with(itemView).load(item.getBannerImageUrl()).into(imgBanner);
                imgBanner.setTag(item);
            } else {
                itemView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    public void onClick(View view) {
        try {
            // Only the image has this listener, and the tag set in onBindView supplies the banner
            // to act on.
            if (view.equals(imgBanner)) {
                BannerObject bannerObject = (BannerObject) view.getTag();
                if (bannerObject != null)
                    AppApplication.bannerClickAction(itemView.getContext(), bannerObject);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }
}
