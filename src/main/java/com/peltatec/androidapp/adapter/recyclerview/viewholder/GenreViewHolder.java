/*
 * Binds one genre to a list row and turns a tap on that row into a bus event. The adapter builds
 * the row with newInstance and binds it with the two-argument onBindView, passing the list size so
 * the last row can add bottom spacing. onClick then posts the bound genre so a bus subscriber can
 * open that genre's detail.
 */
package com.peltatec.androidapp.adapter.recyclerview.viewholder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.peltatec.androidapp.BuildConfig;
import com.peltatec.androidapp.R;
import com.peltatec.androidapp.object.GenreObject;
import com.peltatec.androidapp.otto.BusEvents;
import com.peltatec.androidapp.otto.BusProvider;
import com.elrotec.android.util.LogUtil;

public class GenreViewHolder extends BaseViewHolder<GenreObject> implements View.OnClickListener {

    public static GenreViewHolder newInstance(ViewGroup parent){
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_genre_list_2018, parent, false);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new GenreViewHolder(itemView);
    }

    private View itemView;

    private LinearLayout bgLayout;

    private ImageView thumbImageView;
    private TextView titleTextView;
    private ImageView upImageView;
    private RelativeLayout layoutSpace;

    private GenreObject item;

    public GenreViewHolder(View view) {
        super(view);
        this.itemView = view;
        bgLayout = view.findViewById(R.id.row_genre_bg_layout);
        thumbImageView = view.findViewById(R.id.row_genre_thumb_imageview);
        titleTextView = view.findViewById(R.id.row_genre_title_textview);
        upImageView = view.findViewById(R.id.row_genre_up_icon_imageview);
        layoutSpace = view.findViewById(R.id.layout_space);
        view.setOnClickListener(this);
    }

    /**
     * The item is stored before the null check so that onClick stops early when nothing is bound.
     */
    public void onBindView(GenreObject item, int itemCount) {
        this.item = item;
        if( item == null )
            return;
        try{
            titleTextView.setText(item.getGenreName());
            // The constant comes first, so a null flag hides the icon instead of throwing. The
            // icon image is set on every bind because views are recycled.
            if( "Y".equalsIgnoreCase(item.getNewIcon()) ){
                upImageView.setVisibility(View.VISIBLE);
                upImageView.setImageResource(R.drawable.icn_up);
            } else
                upImageView.setVisibility(View.GONE);

            Glide.with(itemView.getContext())
                    .load(item.getGenreImageUrl())
                    .placeholder(R.drawable.row_music_thumbnail_default)
                    .thumbnail(0.1f)
                    .into(thumbImageView);

            // The spacer appears only under the last row of a list longer than five; with 6 items
            // only position 5 shows it.
            if( itemCount > 5 &&
                    (getAdapterPosition() == itemCount - 1) )
                layoutSpace.setVisibility(View.VISIBLE);
            else
                layoutSpace.setVisibility(View.GONE);

        }catch (Exception e){
            // Bind errors are logged whatever the LOGING build flag says and are then ignored.
            LogUtil.e(e.toString());
        }
    }

    /**
     * Left empty, because binding needs the item count; callers use the two-argument version.
     */
    @Override
    public void onBindView(GenreObject item) {

    }

    @Override
    public void onClick(View view) {
        try{
            if( BuildConfig.LOGING )
                LogUtil.d("onClick item = " + item.toString());
            if( item == null )
                return;
            // The holder does not navigate itself. Whatever subscribes to GenreDetailCallBusEvent
            // on the bus decides what to open.
            BusProvider.getInstance().post(new BusEvents.GenreDetailCallBusEvent(item));
        }catch (Exception e){
            LogUtil.e(e);
        }
    }

}
