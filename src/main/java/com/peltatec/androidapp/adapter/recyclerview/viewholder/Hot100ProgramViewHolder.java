/*
 * Binds one entry of a ranked program chart to a list row and opens the program's player screen
 * when the row is tapped. The adapter creates rows with newInstance and binds them with the
 * two-argument onBindView, passing the list size for the last-row spacer. A bind fills in the
 * rank, title, genre, update date, new-content and favorite markers, and a rank-change indicator
 * chosen by the item's status code. onClick starts the player screen with the bound item and
 * records the click through NetClickLog.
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

public class Hot100ProgramViewHolder extends BaseViewHolder<ProgramObject> implements View.OnClickListener {

    /**
     * Inflates without attaching to the parent, so RecyclerView can add the row, then forces full
     * width and wrapped height.
     */
    public static Hot100ProgramViewHolder newInstance(ViewGroup parent){
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_hot100_program_list_2018, parent, false);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Hot100ProgramViewHolder(itemView);
    }

    private View itemView;

    private TextView lankTextView;
    private ImageView thumbImageView;
    public TextView titleTextView;
    private TextView subTitleTextView;
    private TextView regDateTextView;
    private ImageView upIconImageView;
    private ImageView statusImageView;
    private TextView fluctuationTextView;
    private ImageView favoritesImageView;
    private RelativeLayout layoutRanking;
    public RelativeLayout layoutSpace;

    /**
     * Item last bound to this row; onClick passes it to the player screen.
     */
    private ProgramObject item;

    public Hot100ProgramViewHolder(View view) {
        super(view);
        this.itemView = view;
        lankTextView = view.findViewById(R.id.row_hot100_lank_textview);
        thumbImageView = view.findViewById(R.id.row_hot100_thumb_imageview);
        titleTextView = view.findViewById(R.id.row_hot100_title_textview);
        subTitleTextView = view.findViewById(R.id.row_hot100_sub_title_textview);
        regDateTextView = view.findViewById(R.id.row_hot100_regdate_textview);
        upIconImageView = view.findViewById(R.id.row_hot100_up_icon_imageview);
        statusImageView = view.findViewById(R.id.row_hot100_status_imageview);
        fluctuationTextView = view.findViewById(R.id.row_hot100_fluctuation_textview);
        favoritesImageView = view.findViewById(R.id.row_hot100_bookmark_check_imagebutton);
        layoutRanking = view.findViewById(R.id.layout_ranking);
        layoutSpace = view.findViewById(R.id.layout_space);
        view.setOnClickListener(this);
    }

    /**
     * The item is stored before the null check; with a null item the views keep whatever an
     * earlier bind set.
     */
    public void onBindView(ProgramObject item, int listsize){
        this.item = item;
        if( item == null )
            return;
        try{
            lankTextView.setText(String.valueOf(item.getRanking()));
            lankTextView.setTextColor(Color.parseColor("#7341f6"));
            titleTextView.setText(item.getProgramName());
            titleTextView.setTextColor(Color.parseColor("#050505"));
            subTitleTextView.setText(item.getGenreName());
            subTitleTextView.setTextColor(Color.parseColor("#717171"));
            regDateTextView.setText(getRegDateDefaultHtmlFormat(item.getProgramUpdateDate()));
            // Only "Y", in any letter case, shows the icon. A null flag hides it.
            upIconImageView.setVisibility("Y".equalsIgnoreCase(item.getNewIcon()) ? View.VISIBLE : View.GONE);

            Glide.with(itemView.getContext())
                    .load(item.getProgramThumb())
                    .placeholder(R.drawable.row_music_thumbnail_default)
                    .thumbnail(0.1f)
                    .into(thumbImageView);

            // All three status views are made visible first because holders are recycled. A row
            // last bound with "K" has its change text hidden, and without this reset a later "U"
            // item bound to it would show no change value.
            String status = item.getStatus();
            layoutRanking.setVisibility(View.VISIBLE);
            statusImageView.setVisibility(View.VISIBLE);
            fluctuationTextView.setVisibility(View.VISIBLE);
            // A null status hides the whole ranking block. "U" and "D" show an up or down icon
            // with the change amount in orange or grey. "K" and "N" show only an icon. The codes
            // are compared ignoring letter case.
            if( status == null ){
                layoutRanking.setVisibility(View.GONE);
            } else if( status.equalsIgnoreCase("U") ){
                statusImageView.setImageResource(R.drawable.icn_ranking_up);
                fluctuationTextView.setTextColor(Color.parseColor("#fe6427"));
                fluctuationTextView.setText(item.getFluctuation());
            } else if( status.equalsIgnoreCase("D") ){
                fluctuationTextView.setTextColor(Color.parseColor("#66646e"));
                statusImageView.setImageResource(R.drawable.icn_ranking_down);
                fluctuationTextView.setText(item.getFluctuation());
            } else if( status.equalsIgnoreCase("K") ){
                fluctuationTextView.setVisibility(View.GONE);
                statusImageView.setImageResource(R.drawable.icn_ranking_maintain);
            } else if( status.equalsIgnoreCase("N") ){
                fluctuationTextView.setVisibility(View.GONE);
                statusImageView.setImageResource(R.drawable.icn_new);
            }

            // The favorite marker shows only for items already in favorites.
            if( item.isFavorites() ){
                favoritesImageView.setVisibility(View.VISIBLE);
            } else
                favoritesImageView.setVisibility(View.GONE);
            // Spacing is added only under the last row of a list longer than five; with 100 items
            // only position 99 gets it.
            if( listsize > 5 &&
                    (getAdapterPosition() == listsize - 1) )
                layoutSpace.setVisibility(View.VISIBLE);
            else
                layoutSpace.setVisibility(View.GONE);

        }catch (Exception e){
            // Errors are logged whatever the LOGING flag says and then swallowed, so one bad entry
            // does not stop the list from rendering.
            LogUtil.e(e.toString());
        }
    }

    /**
     * Left empty; callers must use the two-argument version so the spacer check gets the list
     * size.
     */
    @Override
    public void onBindView(ProgramObject item) {

    }

    @Override
    public void onClick(View view) {
        try{
            if( BuildConfig.LOGING )
                LogUtil.d("onClick item = " + item.toString());
            if( item == null ) {
                return;
            }
            if( BuildConfig.LOGING )
                LogUtil.d("selected id = " + item.getProgramId());
            Intent intent = new Intent(itemView.getContext(),
                    CastActivity.class);
            // Reuses a player screen already in the task, which then gets the item through
            // onNewIntent, instead of stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("INTENT_EXTRA_KEY_PROGRAM_OBJECT", item);
            itemView.getContext().startActivity(intent);
            // Runs after the screen is started, so if startActivity throws, the catch below skips
            // the click log.
            NetClickLog.netProgramClickLog(item.getProgramId());
        }catch (Exception e){
            LogUtil.e(e);
        }
    }

    /**
     * Builds the update-date line as a grey label followed by the date in orange; the date is
     * inserted into the markup as is.
     */
    private Spanned getRegDateDefaultHtmlFormat(String regDate){
        StringBuffer html = new StringBuffer()
                .append("<font color=#717171>")
                .append("최근등록일: ")
                .append("</font>")
                .append("<font color=#f76205>")
                .append(regDate)
                .append("</font>");
        return Html.fromHtml(html.toString());
    }
}
