/*
 * Renders one bookmarked cast in a list row and handles its taps. Taps toggle delete selection,
 * start or cancel a download, play a finished download, or open the player at the bookmark or from
 * the start. The three-argument onBindView stores the adapter, the cast and the delete-mode flag,
 * and every click path relies on them. Download state is written as a string tag on the download
 * icon during binding and read back in onClick to choose the action. The current cast in
 * ExoPlayerService decides whether the content icon is shown lit.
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
import com.peltatec.androidapp.adapter.recyclerview.BookmarkCastListRecyclerViewAdapter;
import com.peltatec.androidapp.net.log.NetClickLog;
import com.peltatec.androidapp.service.ExoPlayerService;
import com.elrotec.android.util.AndroidUtil;
import com.elrotec.android.util.CommonUtil;
import com.elrotec.android.util.DateUtil;
import com.elrotec.android.util.LogUtil;

public class BookmarkCastListViewHolder extends BaseViewHolder<CastObject> implements View.OnClickListener {
    private View itemView;
    /**
     * Owning adapter, replaced on each bind. It supplies the item count for the bottom spacer,
     * receives change notifications in delete mode and is passed along when a download starts.
     */
    private BookmarkCastListRecyclerViewAdapter adapter;

    private ImageView checkImageView;
    private TextView dateTextView;
    private TextView programeNameTextView;
    private TextView titleTextView;
    private ImageView contentTypeImageView;
    private ImageView downloadImageView;
    private LinearLayout layoutDowloadPercent;
    private TextView downloadPercentTextView;

    private RelativeLayout layoutSpace;

    // 북마크 관련
    private LinearLayout layoutBookmark;
    private TextView textBookmarkTime;

    private CastObject item;

    /**
     * Set on each bind; when true, a tap on the row toggles the delete check instead of starting
     * playback.
     */
    private boolean isDeleteMode = false;

    public static BookmarkCastListViewHolder newInstance(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_my_cast_list_2018, parent, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new BookmarkCastListViewHolder(view);
    }

    public BookmarkCastListViewHolder(View view) {
        super(view);
        this.itemView = view;
        checkImageView = (ImageView) view.findViewById(R.id.row_cast_checkbox_imageivew);
        checkImageView.setOnClickListener(this);
        dateTextView = (TextView) view.findViewById(R.id.row_cast_date_textview);
        programeNameTextView = (TextView) view.findViewById(R.id.row_cast_name_textview);
        titleTextView = (TextView) view.findViewById(R.id.row_cast_title_textview);
        contentTypeImageView = (ImageView) view.findViewById(R.id.row_cast_content_type_imageview);
        downloadImageView = (ImageView) view.findViewById(R.id.row_cast_download_imageview);
        downloadImageView.setOnClickListener(this);
        layoutDowloadPercent = (LinearLayout) view.findViewById(R.id.layout_download_percent);
        downloadPercentTextView = (TextView) view.findViewById(R.id.row_download_percent);
        layoutSpace = (RelativeLayout) view.findViewById(R.id.layout_space);
        layoutBookmark = (LinearLayout) view.findViewById(R.id.layout_bookmark);
        textBookmarkTime = (TextView) view.findViewById(R.id.text_bookmark_time);
        view.setOnClickListener(this);
    }

    /**
     * Does nothing; rows are filled only through the three-argument overload below.
     */
    @Override
    public void onBindView(CastObject castObject) {

    }

    /**
     * Stores the adapter, cast and mode for later clicks, then sets every part of the row. A null
     * cast leaves the views as the previous bind left them. Any exception is caught and logged
     * only when BuildConfig.LOGING is set.
     */
    public void onBindView(BookmarkCastListRecyclerViewAdapter adapter, CastObject rowData, boolean isDeleteMode) {
        this.adapter = adapter;
        this.item = rowData;
        this.isDeleteMode = isDeleteMode;
        if (item != null) {
            try {
                dateTextView.setText(DateUtil.getDateAndDayOfWeek(item.getAirDate()));
                programeNameTextView.setText(item.getProgramTitle());
                // Below Android N (API 24) the one-argument Html.fromHtml is used, because the
                // form that takes a flags argument does not exist there.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N)
                    titleTextView.setText(Html.fromHtml(item.getTitle()));
                else
                    titleTextView.setText(Html.fromHtml(item.getTitle(), Html.FROM_HTML_MODE_LEGACY));
                // 삭제관련
                if (isDeleteMode) {
                    checkImageView.setVisibility(View.VISIBLE);
                    // The checkbox's selected state follows the cast's delete flag, so a recycled
                    // row does not keep another cast's check.
                    if (item.isDeleteCheck()) {
                        checkImageView.setSelected(true);
                    } else {
                        checkImageView.setSelected(false);
                    }
                } else {
                    // Outside delete mode the checkbox is removed from the layout entirely.
                    checkImageView.setVisibility(View.GONE);
                }
                // 다운로드 관련
                if (layoutDowloadPercent != null) {
                    // The percent label starts hidden and shows only for a running download
                    // strictly between 0 and 100 percent. For example, 37 shows "(37%)", while 0
                    // or 100 keeps it hidden.
                    layoutDowloadPercent.setVisibility(View.GONE);
                    if (item.isClickDownload()) { // 다운로드 진행중
                        if (item.getDownloadPercent() > 0 && item.getDownloadPercent() < 100) {
                            layoutDowloadPercent.setVisibility(View.VISIBLE);
                            downloadPercentTextView.setText("(" + item.getDownloadPercent() + "%)");
                        }
                        // While downloading, the icon becomes a cancel button, and its
                        // DOWNLOAD_STATUS_RUN tag makes the next tap cancel.
                        downloadImageView.setImageResource(R.drawable.btn_down_cancel);
                        downloadImageView.setTag("DOWNLOAD_STATUS_RUN");
                    } else {
                        // An idle, unfinished download gets the download button with the
                        // DOWNLOAD_STATUS_READY tag, which makes onClick start a download.
                        if (item.isDownloaCompleted() == false) {
                            downloadImageView.setImageResource(R.drawable.btn_down_on);
                            downloadImageView.setTag("DOWNLOAD_STATUS_READY");
                        }
                    }
                }
                // 다운로드 완료
                if (item.isDownloaCompleted()) {
                    // This check comes after the download block, so for a completed cast it sets
                    // the finished icon and the DOWNLOAD_STATUS_COMPLETED tag. onClick treats that
                    // tag as play-the-download.
                    downloadImageView.setImageResource(R.drawable.btn_down_off);
                    downloadImageView.setTag("DOWNLOAD_STATUS_COMPLETED");
                }
                // 컨텐츠 타입 이미지 처리
                if (item.getContentType() != null) {
                    contentTypeImageView.setVisibility(View.VISIBLE);
                    // The icon is lit only when the player service holds a broadcast whose current
                    // cast has this cast's id. Content type "A", compared ignoring case, selects
                    // the sound icon; any other value selects the video icon.
                    if (ExoPlayerService.getInstance().getBroadCastObject() != null) {
                        CastObject castObject = ExoPlayerService.getInstance().getBroadCastObject().getCurrentCast();
                        if (castObject.getCastId().equals(item.getCastId())) { // 현재 재생이 이 캐스트
                            if (item.getContentType().equalsIgnoreCase("A")) {
                                contentTypeImageView.setImageResource(R.drawable.btn_sound_on);
                            } else {
                                contentTypeImageView.setImageResource(R.drawable.btn_video_on);
                            }
                        } else { // 그냥 리스트에 후보군
                            if (item.getContentType().equalsIgnoreCase("A")) {
                                contentTypeImageView.setImageResource(R.drawable.btn_sound_off);
                            } else {
                                contentTypeImageView.setImageResource(R.drawable.btn_video_off);
                            }
                        }
                    } else { // 그냥 리스트에 후보군
                        if (item.getContentType().equalsIgnoreCase("A")) {
                            contentTypeImageView.setImageResource(R.drawable.btn_sound_off);
                        } else {
                            contentTypeImageView.setImageResource(R.drawable.btn_video_off);
                        }
                    }
                } else { // 컨텐츠 타입니 없다면
                    // Without a content type the icon is hidden.
                    contentTypeImageView.setVisibility(View.GONE);
                }

                // The bookmark block is always shown, with the saved seek time formatted by
                // DateUtil.
                layoutBookmark.setVisibility(View.VISIBLE);
                textBookmarkTime.setText(DateUtil.getTimeFormatStringWithHours(item.getSeekToTime()));

                // Bottom space is added under the last row only when the list holds more than five
                // items. With 8 items the row at position 7 shows it; with 5 items no row does.
                if (adapter.getItemCount() > 5 && getAdapterPosition() == adapter.getItemCount()-1) {
                    layoutSpace.setVisibility(View.VISIBLE);
                } else {
                    layoutSpace.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                if (BuildConfig.LOGING)
                    LogUtil.e(e.toString());
            }
        }
    }

    @Override
    public void onClick(View v) {
        // One listener serves the checkbox, the download icon and the whole row, told apart by
        // view id. Any other id, including the row itself, falls to the last branch.
        try {
            if (BuildConfig.LOGING)
                LogUtil.d("onClick item = " + item.toString());
            if (item != null) {
                if (v.getId() == R.id.row_cast_checkbox_imageivew) { // 삭제모드일  경우만
                    // Flips the delete flag and updates the checkbox's selected state directly,
                    // without notifying the adapter.
                    item.setDeleteCheck(item.isDeleteCheck() ? false : true);
                    v.setSelected(item.isDeleteCheck());
                } else if (v.getId() == R.id.row_cast_download_imageview) { // 다운로드 클릭
                    // The tag set during binding picks the action. READY starts a download after
                    // network checks, RUN cancels it through the download service, and any other
                    // tag offers to play the downloaded file.
                    if (downloadImageView.getTag().equals("DOWNLOAD_STATUS_READY")) {
                        LogUtil.d("BookmarkCastListViewHolder()");
                        // 와이파이 연결 확인 및 다운로드 시작
                        // 1. 네트워크 연결여부 2. 와이파이 여부 확인 3. 다운로드 시작
                        NetworkInfo.State networkState = AndroidUtil.getNetworkState(itemView.getContext());
                        // Any state other than UNKNOWN continues. When showWifiDownPopup returns
                        // false the download starts here; otherwise nothing starts in this method,
                        // and the popup has been given this holder.
                        if (networkState != NetworkInfo.State.UNKNOWN) {
                            boolean f = CommonUtil.showWifiDownPopup(itemView.getContext(), this);
                            if (f == false) { // pass wifi popup
                                castDownloadStart();
                            }
                        } else {
                            // An UNKNOWN network state is treated as no connection, and a short
                            // centered toast asks the user to connect and retry.
                            Toast toast = Toast.makeText(itemView.getContext(), "네트워크가 연결되지 않았습니다.\n네트워크 연결 후 다시 시도해주세요.", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    } else if (downloadImageView.getTag().equals("DOWNLOAD_STATUS_RUN")) { // 다운로드 종료
                        // 다운로드 종료 처리
                        AppApplication.getDownloadService().receiverDownLoadExit(item);
                    } else { // 다운로드 완료 재생 처리
                        // 다운로드 완료 재생 처리
                        CommonUtil.showCompletionDownloadPlayPopup(itemView.getContext(), this, item);
                    }
                } else {
                    // In delete mode a row tap toggles the delete flag and has the adapter rebind
                    // this position, which refreshes the checkbox. Otherwise the tap plays the
                    // cast.
                    if (isDeleteMode) {
                        item.setDeleteCheck(item.isDeleteCheck() ? false : true);
                        adapter.notifyItemChanged(getAdapterPosition());
                    } else {
                        clickListCastPlay(item); // 리스트에서 선택해서 재생
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Hands the bound cast, the adapter and this row's adapter position to
     * CommonUtil.castDownloadStart; failures are logged, not thrown.
     */
    public void castDownloadStart() {
        try {
            CommonUtil.castDownloadStart(itemView.getContext(), item, adapter, getAdapterPosition());
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Stops any background playback, then opens ExoBroadCastActivity for the cast and sends a
     * click log. The context is cast to Activity for the media controller. A failure there is
     * caught as Throwable so the launch still happens. The click log is sent right after the
     * dialog is shown, before the user answers.
     */
    private void clickListCastPlay(CastObject castObject) {
        // 백그라운드 재생중일 경우 종료
        try {
            if (MediaControllerCompat.getMediaController((Activity) itemView.getContext()).getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
                MediaControllerCompat.getMediaController((Activity) itemView.getContext()).getTransportControls().stop();
            }
        } catch (Throwable t) {
            LogUtil.e(t);
        }

        // A saved position above zero brings up a dialog to resume from the bookmark or restart.
        // Every path puts the cast and the come-from-main flag in the intent, with CLEAR_TOP and
        // SINGLE_TOP so an existing player activity in the task is reused rather than stacked.
        if (castObject.getSeekToTime() > 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(itemView.getContext(), R.style.Theme_AppCompat_Light_Dialog_MinWidth);
            builder.setMessage("북마크한 위치부터 재생하시겠습니까?");
            builder.setPositiveButton("북마크 듣기", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent(itemView.getContext(), ExoBroadCastActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("INTENT_EXTRA_KEY_CAST_OBJECT", castObject);
                    intent.putExtra("INTENT_EXTRA_KEY_COME_MAINACTIVITY", true);
                    itemView.getContext().startActivity(intent);
                }
            });

            builder.setNegativeButton("처음부터 듣기", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    LogUtil.d("clickListCastPlay castObject = " + castObject.toString());
                    // The cast is changed in place, so anything else holding it, such as this
                    // row's item after a row tap, sees seek time 0 afterwards.
                    castObject.setSeekToTime(0);
                    Intent intent = new Intent(itemView.getContext(), ExoBroadCastActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("INTENT_EXTRA_KEY_CAST_OBJECT", castObject);
                    intent.putExtra("INTENT_EXTRA_KEY_COME_MAINACTIVITY", true);
                    itemView.getContext().startActivity(intent);
                }
            });
            builder.show();
        } else { // go to cast play
            Intent intent = new Intent(itemView.getContext(), ExoBroadCastActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("INTENT_EXTRA_KEY_CAST_OBJECT", castObject);
            intent.putExtra("INTENT_EXTRA_KEY_COME_MAINACTIVITY", true);
            itemView.getContext().startActivity(intent);
        }
        // 캐스트 클릭 로그 처리
        NetClickLog.netCastClickLog(castObject.getCastId());
    }

    /**
     * Public way into the private play path, with the same bookmark prompt, launch and click log
     * as a row tap.
     */
    public void completionDownloadPlay(CastObject castObject) {
        clickListCastPlay(castObject);
    }
}
