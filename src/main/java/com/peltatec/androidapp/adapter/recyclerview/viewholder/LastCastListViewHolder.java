/*
 * Binds a CastObject to one row of a recent-cast list and handles taps on the row's checkbox, its
 * download button and the row itself. The three-argument onBindView stores the adapter, item and
 * delete-mode flag that the click handlers later read. It also writes a status string into the
 * download button's tag, and onClick uses that tag to choose between starting a download,
 * cancelling it, or offering play for a finished one. A tap on the row either toggles the delete
 * mark in delete mode or opens ExoBroadCastActivity for the cast, optionally resuming from a saved
 * position. Every playback path then passes the cast id to NetClickLog.netCastClickLog.
 */
package com.peltatec.androidapp.adapter.recyclerview.viewholder;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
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

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.free.cast.listen.one.object.CastObject;
import com.peltatec.androidapp.BuildConfig;
import com.peltatec.androidapp.R;
import com.peltatec.androidapp.activity.AppApplication;
import com.peltatec.androidapp.activity.ExoBroadCastActivity;
import com.peltatec.androidapp.adapter.recyclerview.LastCastListRecyclerViewAdapter;
import com.peltatec.androidapp.net.log.NetClickLog;
import com.peltatec.androidapp.service.ExoPlayerService;
import com.elrotec.android.util.AndroidUtil;
import com.elrotec.android.util.CommonUtil;
import com.elrotec.android.util.DateUtil;
import com.elrotec.android.util.LogUtil;

public class LastCastListViewHolder extends BaseViewHolder<CastObject> implements View.OnClickListener {
    private View itemView;
    /**
     * Replaced on every bind; onClick reads it to decide whether a row tap toggles the delete mark
     * or starts playback.
     */
    private boolean isDeleteMode = false;
    private CastObject item;
    private LastCastListRecyclerViewAdapter adapter;

    private ImageView checkImageView;
    private TextView dateTextView;
    private TextView programeNameTextView;
    private TextView titleTextView;
    private ImageView contentTypeImageView;             // 음성, 영상 구분 사운드 나 비디오
    private ImageView downloadImageView;
    private LinearLayout layoutDowloadPercent;
    private TextView downloadPercentTextView;
    private RelativeLayout layoutSpace;                 // 리스트 마지막 항목 밑의 공백

    /**
     * The row is inflated without attaching to parent (false), so RecyclerView attaches it.
     * Full-width, wrap-content params are then set on it explicitly.
     */
    public static LastCastListViewHolder newInstance(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_my_cast_list_2018, parent, false);

        itemView.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));

        return new LastCastListViewHolder(itemView);
    }

    /**
     * The row, the checkbox and the download button all share this one listener, and onClick tells
     * them apart by view id.
     */
    public LastCastListViewHolder(View v) {
        super(v);
        this.itemView = v;

        checkImageView = (ImageView) itemView.findViewById(R.id.row_cast_checkbox_imageivew);
        checkImageView.setOnClickListener(this);
        dateTextView = (TextView) itemView.findViewById(R.id.row_cast_date_textview);
        programeNameTextView = (TextView) itemView.findViewById(R.id.row_cast_name_textview);
        titleTextView = (TextView) itemView.findViewById(R.id.row_cast_title_textview);
        contentTypeImageView = (ImageView) itemView.findViewById(R.id.row_cast_content_type_imageview);
        downloadImageView = (ImageView) itemView.findViewById(R.id.row_cast_download_imageview);
        downloadImageView.setOnClickListener(this);
        layoutDowloadPercent = (LinearLayout) itemView.findViewById(R.id.layout_download_percent);
        downloadPercentTextView = (TextView) itemView.findViewById(R.id.row_download_percent);
        layoutSpace = (RelativeLayout) itemView.findViewById(R.id.layout_space);
        v.setOnClickListener(this);
    }

    /**
     * This override is empty, so the adapter has to call the three-argument version or adapter and
     * item stay unset for onClick.
     */
    @Override
    public void onBindView(CastObject item) {

    }

    public void onBindView(LastCastListRecyclerViewAdapter adapter, CastObject item, boolean isDeleteMode) {
        this.adapter = adapter;
        this.item = item;
        this.isDeleteMode = isDeleteMode;

        // With a null item nothing is rewritten, so a recycled row keeps showing the previous
        // binding's values.
        if (null != item) {
            // An exception from any getter stops the bind at that step, leaving the later views as
            // they were; it is logged only when BuildConfig.LOGING is set.
            try {
                //1. date
                dateTextView.setText(DateUtil.getDateAndDayOfWeek(this.item.getAirDate()));

                // 2. programe name.
                programeNameTextView.setText(this.item.getProgramTitle());

                // 3. title ( 제목부분 )
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    /** below API level 24 */
                    titleTextView.setText(Html.fromHtml(this.item.getTitle()));
                } else {
                    /** API level 24 or higher */
                    titleTextView.setText(Html.fromHtml(this.item.getTitle(), Html.FROM_HTML_MODE_LEGACY));
                }

                // 4. deleteMode ( 편집버튼 )
                if (isDeleteMode) {
                    // In delete mode the checkbox's selected state mirrors the item's delete mark;
                    // outside delete mode the checkbox takes no space.
                    checkImageView.setVisibility(View.VISIBLE);
                    if (this.item.isDeleteCheck()) {
                        checkImageView.setSelected(true);
                    } else {
                        checkImageView.setSelected(false);
                    }
                } else {
                    checkImageView.setVisibility(View.GONE);
                }

                // 5. download 진행 상태.
                if (null != layoutDowloadPercent) {
                    // Hidden first so that a recycled row does not keep an old percentage. The
                    // text shows only strictly between 0 and 100, e.g. 37 shows "(37%)" while 0 or
                    // 100 shows nothing.
                    layoutDowloadPercent.setVisibility(View.GONE);
                    if (this.item.isClickDownload()) { // 다운로드 설정됨.
                        if (this.item.getDownloadPercent() > 0 && this.item.getDownloadPercent() < 100) {
                            layoutDowloadPercent.setVisibility(View.VISIBLE);
                            downloadPercentTextView.setText("(" + this.item.getDownloadPercent() + "%)");
                        }
                        // The tag written here is what onClick compares against to pick the
                        // download action.
                        downloadImageView.setImageResource(R.drawable.btn_down_cancel);     //다운로드 중임.
                        downloadImageView.setTag("DOWNLOAD_STATUS_RUN");
                    } else {
                        if (!this.item.isDownloaCompleted()) {
                            downloadImageView.setImageResource(R.drawable.btn_down_on);     //다운로드 가능.
                            downloadImageView.setTag("DOWNLOAD_STATUS_READY");
                        }
                    }
                }

                // 다운로드 완료된 경우.
                if (this.item.isDownloaCompleted()) {
                    downloadImageView.setImageResource(R.drawable.btn_down_off);         //다운로드 완료인 경우
                    downloadImageView.setTag("DOWNLOAD_STATUS_COMPLETED");
                }

                // 6. Cast 재생 타입 (음성, 영상 구분)
                if (null != item.getContentType()) {
                    contentTypeImageView.setVisibility(View.VISIBLE);
                    // 현재 재생중이면 특수 아이콘으로 바꿔준다.
                    /** 만약 현재 재생중인 cast라면 */
                    if ((ExoPlayerService.getInstance().getBroadCastObject() != null) &&
                            (ExoPlayerService.getInstance().getBroadCastObject().getCurrentCast() != null) &&
                            ExoPlayerService.getInstance().getBroadCastObject().getCurrentCast().getCastId().equals(item.getCastId())) {
                        // A case-insensitive "A" selects the sound icon; any other non-null type
                        // gets the video icon.
                        if (item.getContentType().equalsIgnoreCase("A")) {
                            contentTypeImageView.setImageResource(R.drawable.btn_sound_on);
                        } else {
                            contentTypeImageView.setImageResource(R.drawable.btn_video_on);
                        }
                    } else {
                        if (item.getContentType().equalsIgnoreCase("A")) {
                            contentTypeImageView.setImageResource(R.drawable.btn_sound_off);
                        } else {
                            contentTypeImageView.setImageResource(R.drawable.btn_video_off);
                        }
                    }
                } else {
                    contentTypeImageView.setVisibility(View.GONE);
                }

                // 7. 5개가 넘는 경우에는 마지막에 space를 주기위한 것.
                if (adapter.getItemCount() > 5 && adapter.getItemCount() - 1 == getAdapterPosition()) {
                    layoutSpace.setVisibility(View.VISIBLE);
                } else {
                    layoutSpace.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                if (BuildConfig.LOGING) LogUtil.e(e.toString());
            }
        }
    }


    @Override
    public void onClick(View v) {
        try {
            if (BuildConfig.LOGING) LogUtil.d("onClick item = " + item.toString());
            if(null != item) {
                // The checkbox toggles the mark in place and sets its own selected state, without
                // asking the adapter to rebind.
                if (v.getId() == R.id.row_cast_checkbox_imageivew) {
                    item.setDeleteCheck(item.isDeleteCheck() == true ? false : true);
                    v.setSelected(item.isDeleteCheck());
                }
                // 다운로드 버튼 클릭한 경우.
                else if(v.getId() == R.id.row_cast_download_imageview) {
                    LogUtil.d("LastCastListViewHolder()");
                    // 다운로드 설정이 되지 않은 경우, 다운로드 설정 해야함.
                    if(downloadImageView.getTag().equals("DOWNLOAD_STATUS_READY")) {
                        // 네트워크에 연결되었는지 확인한다.
                        if (AndroidUtil.getNetworkState(itemView.getContext()) != NetworkInfo.State.UNKNOWN) {
                            // wifi 다운로드 팝업이 뜨지 않으면 바로 다운로드한다.
                            boolean isOpenDialog = CommonUtil.showWifiDownPopup(itemView.getContext(), this);
                            // When showWifiDownPopup reports that it opened a dialog, the download
                            // is not started here.
                            if (!isOpenDialog) {
                                castDownloadStart();
                            }
                        } else {
                            Toast toast = Toast.makeText(itemView.getContext(), "네트워크가 연결되지 않았습니다.\n네트워크 연결 후 다시 시도해주세요.", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                    // 다운로드가 진행중인 경우. 중지한다.
                    else if(downloadImageView.getTag().equals("DOWNLOAD_STATUS_RUN")) {
                        // While a download runs, the button cancels it through the application's
                        // download service.
                        AppApplication.getDownloadService().receiverDownLoadExit(item);
                    }
                    // 다운로드가 완료인 경우 재생/삭제 설정 팝업을 추가한다.
                    else {
                        CommonUtil.showCompletionDownloadPlayPopup(itemView.getContext(), this, item);
                    }
                }
                // cast background
                else {
                    // 편집모드 인경우 check한다.
                    if (isDeleteMode) {
                        // Unlike the checkbox path, this asks the adapter to rebind the row so the
                        // checkbox reflects the new mark.
                        item.setDeleteCheck(item.isDeleteCheck() == true ? false : true);
                        adapter.notifyItemChanged(getAdapterPosition());
                    } else {
                        clickListCastPlay(item);
                    }
                }
            }
        } catch (Exception e) {
            if (BuildConfig.LOGING) LogUtil.e(e);
        }
    }

    /**
     * Public so code outside this holder can start the download. It passes the bound adapter and
     * the current adapter position along with the item.
     */
    public void castDownloadStart() {
        try {
            CommonUtil.castDownloadStart(itemView.getContext(), item, adapter, getAdapterPosition());
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * 캐스트 재생 메소드
     */
    private void clickListCastPlay(final CastObject castObject) {
        // 지금 현재 재생되는 파일과 클릭한 파일을 이어 듣기 목록에서 가장 첫번째가 같다면,
        if ((ExoPlayerService.getInstance().getBroadCastObject() != null) &&
                (ExoPlayerService.getInstance().getBroadCastObject().getCurrentCast() != null) &&
                ExoPlayerService.getInstance().getBroadCastObject().getCurrentCast().getCastId().equals(castObject.getCastId()) &&
                getAdapterPosition() == 0) {
            // This branch runs only when the tapped cast is the service's current cast and sits at
            // position 0. It reopens the player with the CONTINUE flag and no cast object, then
            // resumes if playback is not running.
            Intent intent = new Intent(itemView.getContext(), ExoBroadCastActivity.class);
            // CLEAR_TOP with SINGLE_TOP brings an existing ExoBroadCastActivity in the task
            // forward instead of stacking another copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("INTENT_EXTRA_KEY_CONTINUE", true);
            intent.putExtra("INTENT_EXTRA_KEY_COME_MAINACTIVITY", true);
            itemView.getContext().startActivity(intent);

            try {
                // The context is cast to Activity to reach its media controller. Any failure here,
                // such as a missing controller, is logged and ignored.
                if (MediaControllerCompat.getMediaController((Activity) itemView.getContext()).getPlaybackState().
                        getState() != PlaybackStateCompat.STATE_PLAYING) {
                    MediaControllerCompat.getMediaController((Activity) itemView.getContext()).getTransportControls().play();
                }
            } catch (Exception e) {
                if (BuildConfig.LOGING) LogUtil.e(e);
            }
        } else {
            // For any other cast, or the current cast at a later position, running playback is
            // stopped before the new cast is opened.
            if (BuildConfig.LOGING) LogUtil.d("재생 중인 캐스트와 일치 하는게 없다...");
            try {
                if (MediaControllerCompat.getMediaController((Activity) itemView.getContext()).getPlaybackState().
                        getState() == PlaybackStateCompat.STATE_PLAYING) {
                    MediaControllerCompat.getMediaController((Activity) itemView.getContext()).getTransportControls().stop();
                }
            } catch (Throwable throwable) {
                if (BuildConfig.LOGING) LogUtil.e(throwable);
            }

            // 캐스트 별로 저장해둔 시간부터 플레이
            int seekToTime = castObject.getSeekToTime();

            if (BuildConfig.LOGING) LogUtil.d("seekToTime = " + seekToTime);

            // A positive saved time asks whether to resume; zero or a negative value opens the
            // player directly with the cast as is.
            if (seekToTime > 0) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(itemView.getContext(), R.style.Theme_AppCompat_Light_Dialog_MinWidth);
                builder.setMessage("마지막 재생 위치부터 이어듣기가 가능합니다.\n이어듣기 하시겠습니까?");
                // Resuming sends castObject unchanged, so its saved seek time goes to the player.
                builder.setPositiveButton("이어듣기", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(itemView.getContext(), ExoBroadCastActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("INTENT_EXTRA_KEY_CAST_OBJECT",  castObject);
                        intent.putExtra("INTENT_EXTRA_KEY_COME_MAINACTIVITY", true);
                        itemView.getContext().startActivity(intent);
                    }
                });
                builder.setNegativeButton("처음부터 듣기", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This resets the seek time on the holder's bound item, not on castObject;
                        // after a row tap the two are the same object.
                        item.setSeekToTime(0);
                        Intent intent = new Intent(itemView.getContext(), ExoBroadCastActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.putExtra("INTENT_EXTRA_KEY_CAST_OBJECT",  castObject);
                        intent.putExtra("INTENT_EXTRA_KEY_COME_MAINACTIVITY", true);
                        itemView.getContext().startActivity(intent);
                    }
                });
                // The dialog only starts the activity from its buttons, so dismissing it opens
                // nothing.
                builder.show();
            } else {
                Intent intent = new Intent(itemView.getContext(), ExoBroadCastActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("INTENT_EXTRA_KEY_CAST_OBJECT",  castObject);
                intent.putExtra("INTENT_EXTRA_KEY_COME_MAINACTIVITY", true);
                itemView.getContext().startActivity(intent);
            }
        }

        // Runs after every branch, including right after the resume dialog is shown, whatever the
        // user later picks.
        NetClickLog.netCastClickLog(castObject.getCastId());
    }

    /**
     * Public entry to the same playback logic, for a cast object supplied by the caller. The
     * position-0 and current-cast checks still use this row.
     */
    public void completionDownloadPlay(CastObject castObject) {
        clickListCastPlay(castObject);
    }
}
