/*
 * Binds one favorite program to a list row and handles taps on it. The owning adapter builds the
 * row with newInstance and then calls the three-argument onBindView, which stores the adapter, the
 * item and the delete-mode flag that onClick reads later. In delete mode a tap flips the item's
 * delete check. Otherwise a tap either opens the program's player screen or, for a program whose
 * broadcast has ended, asks whether to drop it from favorites. On confirmation it deletes the
 * program from the favorites database, removes it from the adapter's list and posts an event if
 * the list is now empty.
 */
package com.peltatec.androidapp.adapter.recyclerview.viewholder;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.free.cast.listen.one.object.ProgramObject;
import com.peltatec.androidapp.BuildConfig;
import com.peltatec.androidapp.R;
import com.peltatec.androidapp.activity.AppApplication;
import com.peltatec.androidapp.activity.CastActivity;
import com.peltatec.androidapp.adapter.recyclerview.FavoritesProgramRecyclerViewAdapter;
import com.peltatec.androidapp.db.AppFavoritesDB;
import com.peltatec.androidapp.net.log.NetClickLog;
import com.peltatec.androidapp.otto.BusEvents;
import com.peltatec.androidapp.otto.BusProvider;
import com.elrotec.android.util.LogUtil;

public class FavoritesProgramViewHolder extends BaseViewHolder<ProgramObject> implements View.OnClickListener {

    /**
     * Inflates without attaching to the parent, so RecyclerView can add the row itself, then
     * replaces the layout params so the row fills the width and wraps its content height.
     */
    public static FavoritesProgramViewHolder newInstance(ViewGroup parent){
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_program_list_2018, parent, false);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new FavoritesProgramViewHolder(itemView);
    }

    /**
     * Adapter that last bound this holder; onClick uses it to refresh or remove this row and to
     * reach the adapter's backing list.
     */
    private FavoritesProgramRecyclerViewAdapter apdater;

    private View itemView;

    private ImageView checkImageView;
    private ImageView thumbImageView;
    private TextView titleTextView;
    private TextView subTitleTextView;
    private TextView regDateTextView;
    private ImageView upIconImageView;
    private ImageView deleteImageView;
    private RelativeLayout layoutSpace;

    /**
     * Item last bound to this row; onClick reads it and toggles its delete check.
     */
    private ProgramObject item;

    /**
     * Copied from the adapter on each bind; it decides whether a row tap toggles the delete check
     * or opens the program.
     */
    private boolean isDeleteMode = false;

    public FavoritesProgramViewHolder(View view) {
        super(view);
        this.itemView = view;
        checkImageView = view.findViewById(R.id.row_checkbox_imageivew);
        checkImageView.setOnClickListener(this);
        thumbImageView = view.findViewById(R.id.row_program_thumb_imageview);
        titleTextView = view.findViewById(R.id.row_program_title_textview);
        subTitleTextView = view.findViewById(R.id.row_program_sub_title_textview);
        regDateTextView = view.findViewById(R.id.row_program_regdate_textview);
        upIconImageView = view.findViewById(R.id.row_program_up_icon_imageview);
        deleteImageView = view.findViewById(R.id.row_program_bookmark_check_imagebutton);
        layoutSpace = view.findViewById(R.id.layout_space);
        view.setOnClickListener(this);
    }

    /**
     * The fields are assigned before the null check so a later click sees this bind's state. With
     * a null item the views keep whatever an earlier bind set, and onClick stops early.
     */
    public void onBindView(FavoritesProgramRecyclerViewAdapter apdater, ProgramObject item, boolean isDeleteMode) {
        this.apdater = apdater;
        this.item = item;
        this.isDeleteMode = isDeleteMode;
        if( item == null )
            return;
        try{
            // Each branch sets visibility and selection explicitly because holders are recycled,
            // so a checked box from an earlier item is not carried over.
            if( isDeleteMode ) {
                checkImageView.setVisibility(View.VISIBLE);
                if( item.isDeleteCheck() )
                    checkImageView.setSelected(true);
                else
                    checkImageView.setSelected(false);
            } else
                checkImageView.setVisibility(View.GONE);
            titleTextView.setText(item.getProgramName());
            titleTextView.setTextColor(Color.parseColor("#050505"));
            subTitleTextView.setText(item.getGenreName());
            subTitleTextView.setTextColor(Color.parseColor("#717171"));

            // With no update date the line is hidden rather than left showing the previous item's
            // text.
            if( item.getProgramUpdateDate() != null ){
                regDateTextView.setVisibility(View.VISIBLE);
                regDateTextView.setText(getRegDateDefaultHtmlFormat(item.getProgramUpdateDate()));
            } else
                regDateTextView.setVisibility(View.GONE);
            if( item.getNewIcon() != null ){
                // Only "Y", in any letter case, shows the new-content icon.
                upIconImageView.setVisibility(item.getNewIcon().equalsIgnoreCase("Y") ? View.VISIBLE : View.GONE);
            } else
                upIconImageView.setVisibility(View.GONE);

            // Shows the default thumbnail while loading and first draws a preview at 10% of the
            // full image size.
            Glide.with(itemView.getContext())
                    .load(item.getProgramThumb())
                    .placeholder(R.drawable.row_music_thumbnail_default)
                    .thumbnail(0.1f)
                    .into(thumbImageView);
            // Adds bottom spacing only under the last row of a list longer than five. With 8 items
            // the row at position 7 shows it; with 5 items no row does.
            if( apdater.getItemCount() > 5 &&
                    (getAdapterPosition() == apdater.getItemCount() - 1) )
                layoutSpace.setVisibility(View.VISIBLE);
            else
                layoutSpace.setVisibility(View.GONE);

        }catch (Exception e){
            // Any bind error is swallowed so one bad item cannot stop the list from rendering; it
            // is logged only when the LOGING build flag is set.
            if( BuildConfig.LOGING )
                LogUtil.e(e.toString());
        }
    }

    /**
     * Left empty, because binding needs the adapter and the delete-mode flag; callers must use the
     * three-argument version.
     */
    @Override
    public void onBindView(ProgramObject item) {

    }

    @Override
    public void onClick(View view) {
        try{
            if( BuildConfig.LOGING )
                LogUtil.d("onClick item = " + item.toString());
            if( item == null )
                return;
            switch (view.getId()){
                // The checkbox updates its own selected state directly, so this tap needs no
                // adapter refresh.
                case R.id.row_checkbox_imageivew:
                    item.setDeleteCheck(!item.isDeleteCheck());
                    view.setSelected(item.isDeleteCheck());
                    break;
                default:
                    // In delete mode a row tap toggles the same flag as the checkbox, then asks
                    // the adapter to rebind this row so onBindView redraws the checkbox from the
                    // item.
                    if( isDeleteMode ){
                        item.setDeleteCheck(!item.isDeleteCheck());
                        apdater.notifyItemChanged(getAdapterPosition());
                    } else{
                        // 방송 종료된 아이템 클릭 시 팝업을 보여줍니다.
                        if( item.getOnAirTime() != null && item.getOnAirTime().equalsIgnoreCase("N") ){
                            AlertDialog.Builder builder = new AlertDialog.Builder(itemView.getContext(),
                                    R.style.Theme_AppCompat_Light_Dialog_MinWidth);
                            builder.setMessage("해당 방송은 서비스가 종료되었습니다.\n" +
                                    "구독목록에서 삭제하시겠습니까?");
                            // Back presses and outside taps cannot close the dialog; the user has
                            // to pick one of the two buttons.
                            builder.setCancelable(false);
                            builder.setPositiveButton("확인",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            try {
                                                // Database errors are only logged, and the row
                                                // then stays in the list.
                                                AppFavoritesDB.getInstance(itemView.getContext(), AppApplication.isScopedStorageMode(), false).iFavoritesProgramT("D", item);
                                            } catch (SQLiteException e) {
                                                if (BuildConfig.LOGING)
                                                    LogUtil.e(e);
                                                return;
                                            } catch (Exception e) {
                                                if (BuildConfig.LOGING)
                                                    LogUtil.e(e);
                                                return;
                                            }
                                            // Runs only after the database delete succeeded, so
                                            // the list and the database stay in step. The item
                                            // leaves the list before the notify call, so the
                                            // adapter's count already reflects the removal.
                                            apdater.getList().remove(item);
                                            apdater.notifyItemRemoved(getAdapterPosition());
                                            // Once the last favorite is gone, this bus event lets
                                            // the listening screen show its empty-list text.
                                            if( apdater.getItemCount() == 0 )
                                                BusProvider.getInstance().post(new BusEvents.VisibleNoneListTextViewBusEvent());
                                        }
                                    });
                            builder.setNegativeButton("취소",
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            builder.show();
                        } else {
                            // CLEAR_TOP with SINGLE_TOP reuses a player screen already in the
                            // task, which then gets the program through onNewIntent instead of a
                            // new copy being stacked.
                            Intent intent = new Intent(itemView.getContext(),
                                    CastActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            intent.putExtra("INTENT_EXTRA_KEY_PROGRAM_OBJECT", item);
                            itemView.getContext().startActivity(intent);
                        }
                        // Runs for both branches, so the click on an ended program is recorded as
                        // soon as the dialog opens, whatever the user then chooses.
                        NetClickLog.netProgramClickLog(item.getProgramId());
                    }
                    break;
            }
        }catch (Exception e){
            if( BuildConfig.LOGING )
                LogUtil.e(e);
        }
    }

    /**
     * Builds the update-date line as a grey label followed by the date in orange. The date is
     * inserted into the markup as is before Html.fromHtml turns it into styled text.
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
