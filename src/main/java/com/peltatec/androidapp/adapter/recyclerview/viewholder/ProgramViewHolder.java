/*
 * Binds one program entry into a list row and opens the cast screen when the row is tapped. The
 * static factory inflates the row layout and wraps it in a holder. The constructor caches the
 * row's child views and registers the holder as the row's click listener. The three-argument bind
 * stores the entry and then fills the title, genre, update date, new badge, thumbnail, favorite
 * marker and trailing spacer. The click handler reads the stored entry, so it acts only once a
 * non-null entry has been bound.
 */
package com.peltatec.androidapp.adapter.recyclerview.viewholder;

import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.free.cast.listen.one.object.ProgramObject;
import com.peltatec.androidapp.BuildConfig;
import com.peltatec.androidapp.R;
import com.peltatec.androidapp.activity.CastActivity;
import com.peltatec.androidapp.net.log.NetClickLog;
import com.elrotec.android.util.LogUtil;

public class ProgramViewHolder extends BaseViewHolder<ProgramObject> implements View.OnClickListener {
    // global
    private View itemView;
    /**
     * Entry from the latest bind, kept so that onClick can hand it to the next screen.
     */
    private ProgramObject item;
    private int menuIndex;

    // inflated view
    private RelativeLayout layoutSpace;
    private RelativeLayout bgLayout;
    private ImageView thumbImageView;
    private TextView titleTextView;
    private TextView subTitleTextView;
    private TextView regDateTextView;
    private ImageView upIconImageView;
    private ImageView favoritesImageView;

    /**
     * Looks up each child view once per holder, so rebinding a recycled row does not search the
     * layout again.
     */
    public ProgramViewHolder(View view) {
        super(view);

        itemView = view;
        bgLayout = view.findViewById(R.id.row_program_bg_layout);
        thumbImageView = view.findViewById(R.id.row_program_thumb_imageview);
        titleTextView = view.findViewById(R.id.row_program_title_textview);
        subTitleTextView = view.findViewById(R.id.row_program_sub_title_textview);
        regDateTextView = view.findViewById(R.id.row_program_regdate_textview);
        upIconImageView = view.findViewById(R.id.row_program_up_icon_imageview);
        favoritesImageView = view.findViewById(R.id.row_program_bookmark_check_imagebutton);
        layoutSpace = view.findViewById(R.id.layout_space);

        view.setOnClickListener(this);
    }

    public static ProgramViewHolder newInstance(ViewGroup parent) {
        // The parent is passed only to resolve layout attributes; attachToRoot is false because
        // the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_program_list_2018, parent, false);
        // Replaces the inflated params with the RecyclerView type so the row fills the list width
        // and is as tall as its content.
        view.setLayoutParams(new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return new ProgramViewHolder(view);
    }

    @Override
    public void onBindView(ProgramObject itemObject) {

    }

    public void onBindView(ProgramObject itemObject, int listDataSize, int menuIndex) {
        item = itemObject;
        this.menuIndex = menuIndex;

        // Both fields are assigned before this check, so a null entry clears the stored item while
        // the views keep whatever the previous bind showed.
        if (itemObject == null) {
            return;
        }

        // An exception from any setter or from Glide stops the bind, leaving the row partly filled
        // instead of crashing the list.
        try {
            titleTextView.setText(itemObject.getProgramName());
            titleTextView.setTextColor(Color.parseColor("#050505"));

            subTitleTextView.setText(itemObject.getGenreName());
            subTitleTextView.setTextColor(Color.parseColor("#717171"));

            // The date view is set to GONE rather than INVISIBLE, so a missing date takes no space
            // in the row.
            if (itemObject.getProgramUpdateDate() != null) {
                regDateTextView.setVisibility(View.VISIBLE);
                regDateTextView.setText(getRegDateDefaultHtmlFormat(item.getProgramUpdateDate()));
            } else {
                regDateTextView.setVisibility(View.GONE);
            }

            if (itemObject.getNewIcon() != null) {
                // The comparison ignores case, so "Y" and "y" both show the badge and any other
                // value hides it.
                upIconImageView.setVisibility(item.getNewIcon().equalsIgnoreCase("Y") ? View.VISIBLE : View.GONE);
            } else {
                upIconImageView.setVisibility(View.GONE);
            }

            // The placeholder shows until loading finishes, and a request at a tenth of full size
            // may appear first.
            Glide.with(itemView.getContext())
                    .load(itemObject.getProgramThumb())
                    .placeholder(R.drawable.row_music_thumbnail_default)
                    .thumbnail(0.1f)
                    .into(thumbImageView);

            if (itemObject.isFavorites()) {
                favoritesImageView.setVisibility(View.VISIBLE);
            } else {
                favoritesImageView.setVisibility(View.GONE);
            }

            // extra bottom space below the last row of longer lists
            if (listDataSize > 5 && getAdapterPosition() == (listDataSize - 1)) {
                layoutSpace.setVisibility(View.VISIBLE);
            } else {
                layoutSpace.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            if (BuildConfig.LOGING)
                LogUtil.e(e.toString());
        }
    }

    @Override
    public void onClick(View view) {
        try {
            if (BuildConfig.LOGING)
                LogUtil.d("onClick item = " + item.toString());

            if(item != null) {
                Intent intent;

                intent = new Intent(itemView.getContext(), CastActivity.class);
                // If a CastActivity is already in the task, the activities above it are closed and
                // that instance receives the intent instead of a new copy being stacked.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("INTENT_EXTRA_KEY_PROGRAM_OBJECT", item);
                itemView.getContext().startActivity(intent);
                // The click is logged only after startActivity returns, so a failed launch skips
                // the log and goes to the catch.
                NetClickLog.netProgramClickLog(item.getProgramId());
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Returns a styled span with a fixed label in gray followed by the date in orange.
     */
    private Spanned getRegDateDefaultHtmlFormat(String regdate) {
        StringBuffer sb = new StringBuffer();
        sb.append("<font color=#717171>").append("\ucd5c\uadfc\ub4f1\ub85d\uc77c: ").append("</font>");
        sb.append("<font color=#f76205>").append(regdate).append("</font>");
        return Html.fromHtml(sb.toString());
    }

}
