/*
 * Binds one row of the download list: air date, program name, an HTML-parsed episode title,
 * download state, file size, download percentage, a content-type icon and a checkbox shown in edit
 * mode. onBindView stores the adapter, the CastObject and the edit-mode flag in fields, and
 * onClick reads them later. The download button's tag string, set during binding, decides what a
 * tap on it does: start the download, cancel it, or offer playback. A tap elsewhere on the row
 * toggles the delete check in edit mode; otherwise it starts a ready download or plays the cast.
 * The holder passes itself to CommonUtil popup helpers, next to its public castDownloadStart and
 * completionDownloadPlay methods.
 */
package com.peltatec.androidapp.adapter.recyclerview.viewholder;

import android.graphics.Color;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.free.cast.listen.one.object.CastObject;
import com.peltatec.androidapp.BuildConfig;
import com.peltatec.androidapp.R;
import com.peltatec.androidapp.activity.AppApplication;
import com.peltatec.androidapp.adapter.recyclerview.DownloadCastListRecyclerViewAdapter;
import com.peltatec.androidapp.service.ExoPlayerService;
import com.elrotec.android.util.AndroidUtil;
import com.elrotec.android.util.CommonUtil;
import com.elrotec.android.util.DateUtil;
import com.elrotec.android.util.LogUtil;

/**
 * Typed on CastObject, but the single-argument onBindView is empty, so the adapter must call the
 * three-argument overload to fill the row.
 */
public class DownloadCastListViewHolder extends BaseViewHolder<CastObject> implements View.OnClickListener {
    private ImageView checkImageView;
    private TextView programeNameTextView; //프로그램명
    private TextView titleTextView;//회차
    private TextView dateTextView; //방송일
    private ImageView contentTypeImageView; //Music Or TV
    private ImageView downloadImageView; //다운로드, 취소
    private TextView fileSizeTextView; //파일 사이즈
    private LinearLayout layoutDowloadPercent; //다운로드 진행률 영역
    private TextView downloadPercentTextView; //다운로드 진행률

    private RelativeLayout layoutSpace;

    private CastObject item;
    /**
     * Copied from the adapter on each bind; it decides whether the checkbox shows and whether a
     * row tap toggles deletion or plays.
     */
    private boolean isDeleteMode = false; //편집 모드 여부.

    /**
     * Set on each bind; used for the item count in the spacer rule, for notifyItemChanged after a
     * toggle, and as an argument when a download starts.
     */
    private DownloadCastListRecyclerViewAdapter adapter; //adapter 접근용.

    /**
     * Inflates the row without attaching it, then replaces its layout params so the row fills the
     * list width and wraps its content height.
     */
    public static DownloadCastListViewHolder newInstance(ViewGroup parent) {

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.row_my_cast_list_2018, parent, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new DownloadCastListViewHolder(view);
    }

    /**
     * Kept so the click handlers can reach the row's Context.
     */
    private View itemView;

    /**
     * Looks up each child view once. The checkbox, the download button and the whole row share
     * this holder as click listener, and onClick tells them apart by view id.
     */
    public DownloadCastListViewHolder(View view) {
        super(view);
        this.itemView = view;
        checkImageView = (ImageView) itemView.findViewById(R.id.row_cast_checkbox_imageivew);
        checkImageView.setOnClickListener(this);
        dateTextView = (TextView) itemView.findViewById(R.id.row_cast_date_textview);
        programeNameTextView = (TextView) itemView.findViewById(R.id.row_cast_name_textview);
        titleTextView = (TextView) itemView.findViewById(R.id.row_cast_title_textview);
        contentTypeImageView = (ImageView) itemView.findViewById(R.id.row_cast_content_type_imageview);
        downloadImageView = (ImageView) itemView.findViewById(R.id.row_cast_download_imageview);
        downloadImageView.setOnClickListener(this);
        fileSizeTextView = (TextView) itemView.findViewById(R.id.row_cast_filesize_textview);

        layoutDowloadPercent = itemView.findViewById(R.id.layout_download_percent);
        downloadPercentTextView = itemView.findViewById(R.id.row_download_percent);

        layoutSpace = (RelativeLayout) itemView.findViewById(R.id.layout_space);
        itemView.setOnClickListener(this);

    }

    /**
     * The fields are stored before the null check, so a null item also reaches onClick as null.
     * Any exception stops binding partway and is logged only when BuildConfig.LOGING is set.
     */
    public void onBindView(DownloadCastListRecyclerViewAdapter adapter, CastObject castObject, boolean isDeleteMode) {
        this.adapter = adapter;
        this.item = castObject;
        this.isDeleteMode = isDeleteMode;
        if(item != null) {

            try {
                dateTextView.setText(DateUtil.getDateAndDayOfWeek(castObject.getAirDate()));

                programeNameTextView.setText(castObject.getProgramTitle());
                // The two-argument Html.fromHtml exists only from API 24 (N); older devices use
                // the deprecated one-argument form.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    titleTextView.setText(Html.fromHtml(this.item.getTitle()));
                } else {
                    titleTextView.setText(Html.fromHtml(this.item.getTitle(),Html.FROM_HTML_MODE_LEGACY));
                }
                // Both branches give the program name the same colour; only the title changes,
                // grey for a finished download and near-black otherwise.
                if(castObject.isDownloaCompleted()){
                    programeNameTextView.setTextColor(Color.parseColor("#5858a8"));
                    titleTextView.setTextColor(Color.parseColor("#575757"));
                }else{
                    programeNameTextView.setTextColor(Color.parseColor("#5858a8"));
                    titleTextView.setTextColor(Color.parseColor("#050505"));
                }

                //편집모드 일때만 checkbox가 나온다.
                if (isDeleteMode) {
                    // The checkbox's selected state mirrors the item's deleteCheck flag, so a
                    // recycled row shows the right mark.
                    checkImageView.setVisibility(View.VISIBLE);
                    if (castObject.isDeleteCheck()) {
                        checkImageView.setSelected(true);
                    } else {
                        checkImageView.setSelected(false);
                    }
                } else {
                    checkImageView.setVisibility(View.GONE);
                }

                fileSizeTextView.setVisibility(View.VISIBLE);
                // This placeholder label stays unless the completion branch below replaces it with
                // the real file size.
                fileSizeTextView.setText("다운미완료");

                if (layoutDowloadPercent != null) {
                    // The progress area is hidden first and shown only for 1 to 99 percent. At 0
                    // or 100 it stays hidden, though the button still shows cancel.
                    layoutDowloadPercent.setVisibility(View.GONE);
                    if (item.isClickDownload()) {   //현재 클릭된 다운로드 중인 아이템

                        if (item.getDownloadPercent() > 0 && item.getDownloadPercent() < 100) {

                            layoutDowloadPercent.setVisibility(View.VISIBLE);
                            downloadPercentTextView.setText("(" + item.getDownloadPercent() + "%)");
                        }
                        downloadImageView.setImageResource(R.drawable.btn_down_cancel);
                        // onClick compares this exact tag string to choose its action, so the
                        // values here and there must match.
                        downloadImageView.setTag("DOWNLOAD_STATUS_RUN");

                    } else if (!item.isDownloaCompleted()) { //다운로드 준비
                        downloadImageView.setImageResource(R.drawable.btn_down_on);
                        downloadImageView.setTag("DOWNLOAD_STATUS_READY");
                    }
                }

                // This runs after the running/ready choice, so a completed item always ends with
                // the completed image and tag, even if isClickDownload is also true.
                if(item.isDownloaCompleted()){ //다운로드 완료
                    downloadImageView.setImageResource(R.drawable.btn_down_off);
                    downloadImageView.setTag("DOWNLOAD_STATUS_COMPLETED");

                    fileSizeTextView.setText(castObject.getFileSize());
                }



                // The "on" icon marks the cast that ExoPlayerService is currently playing, matched
                // by cast id. Type "A" (any case) maps to the sound icon and every other type to
                // the video icon. A null type hides the icon.
                if (castObject.getContentType() != null) {

                    contentTypeImageView.setVisibility(View.VISIBLE);

                    if (ExoPlayerService.getInstance().getBroadCastObject() != null
                            && ExoPlayerService.getInstance().getBroadCastObject().getCurrentCast().getCastId().equals(castObject.getCastId())) {
                        if (castObject.getContentType().equalsIgnoreCase("A")) {
                            contentTypeImageView.setImageResource(R.drawable.btn_sound_on);
                        } else {
                            contentTypeImageView.setImageResource(R.drawable.btn_video_on);
                        }
                    } else {
                        if (castObject.getContentType().equalsIgnoreCase("A")) {
                            contentTypeImageView.setImageResource(R.drawable.btn_sound_off);
                        } else {
                            contentTypeImageView.setImageResource(R.drawable.btn_video_off);
                        }
                    }
                } else {
                    contentTypeImageView.setVisibility(View.GONE);
                }


                // The spacer below the row shows only on the last row of a list with more than 5
                // items. With 8 items, position 7 shows it and positions 0 to 6 hide it.
                if(adapter.getItemCount() > 5){
                    if (getAdapterPosition() == adapter.getItemCount() - 1) {
                        layoutSpace.setVisibility(View.VISIBLE);
                    } else {
                        layoutSpace.setVisibility(View.GONE);
                    }
                } else {
                    layoutSpace.setVisibility(View.GONE);
                }
        } catch (Exception e) {
                if (BuildConfig.LOGING) {
                    LogUtil.e(e.toString());
                }
            }

        }
    }


    @Override
    public void onClick(View v) {
        try {
            if (BuildConfig.LOGING) {
                LogUtil.d("onClick item = " + item.toString());
            }
            if(item != null) {

                switch (v.getId()) {
                    case R.id.row_cast_checkbox_imageivew:
                        // Flips the deletion flag and updates the checkbox directly, without
                        // rebinding the row.
                        item.setDeleteCheck(item.isDeleteCheck() ? false : true);
                        v.setSelected(item.isDeleteCheck());

                        break;

                    case R.id.row_cast_download_imageview:


                        LogUtil.d("DownloadCastListViewHolder()");
                        // For a ready item, the download starts at once only when the network
                        // state is known and showWifiDownPopup returns false. On true, the helper,
                        // which was given this holder, takes over.
                        if (downloadImageView.getTag().equals("DOWNLOAD_STATUS_READY")) {
                            if (AndroidUtil.getNetworkState(itemView.getContext()) != NetworkInfo.State.UNKNOWN) { //접속중
                                if(!CommonUtil.showWifiDownPopup( itemView.getContext(), this )) {
                                    castDownloadStart();
                                }
                            } else { // 네트워크 끈킴.
                                Toast toast = Toast.makeText(itemView.getContext(),
                                        "네트워크가 연결되지 않았습니다.\n네트워크 연결 후 다시 시도해주세요.", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }

                        } else if (downloadImageView.getTag().equals("DOWNLOAD_STATUS_RUN")) { //다운로드 취소
                            // A running download is handed to the app's download service to stop.
                            AppApplication.getDownloadService().receiverDownLoadExit(item);
                        } else { //다운로드 완료, 파일 플레이하게.
                            // The completed tag, and any other tag value, leads to the play popup
                            // for the downloaded file.
                            CommonUtil.showCompletionDownloadPlayPopup(itemView.getContext(), this, item);
                        }
                        break;

                    default:
                        // In edit mode the row is rebound through notifyItemChanged, so the
                        // checkbox redraws from the new flag.
                        if (isDeleteMode) {
                            item.setDeleteCheck(item.isDeleteCheck() ? false : true);
                            adapter.notifyItemChanged(getAdapterPosition());
                        } else {
                            if (!item.isDownloaCompleted()
                                    && downloadImageView.getTag().equals("DOWNLOAD_STATUS_READY")) { //다운로드 실행
                                // Clicking the button programmatically sends a ready item through
                                // the same network and Wi-Fi checks as a direct tap.
                                downloadImageView.performClick(); // 다운로드 실행
                            } else {
                                CommonUtil.clickListCastPlay(itemView.getContext(), item, null, true, true);
                            }
                        }
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Intentionally empty; binding needs the adapter and edit-mode flag, which only the overload
     * receives.
     */
    @Override
    public void onBindView(CastObject item) {

    }

    /**
     * 다운로드 시작.
     */
    public void castDownloadStart() {
        try {
            // Passes the bound item, the adapter and this row's current position, so the helper
            // can refresh the row.
            CommonUtil.castDownloadStart(itemView.getContext(), item , adapter, getAdapterPosition());
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }


    /**
     * Plays the given cast, which need not be the bound item, with the same flags as a row tap;
     * null is ignored.
     */
    public void completionDownloadPlay(CastObject item){
        if(item != null){
            CommonUtil.clickListCastPlay(itemView.getContext(), item, null, true, true);
        }
    }

}
