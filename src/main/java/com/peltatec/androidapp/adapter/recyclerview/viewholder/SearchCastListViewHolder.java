/*
 * Binds one cast row in search results and routes its taps. Binding shows the air date with
 * weekday, an optional "today up" badge, the title, the program title and a download button. The
 * title is highlighted when the cast is in the listened list. The button's icon and string tag
 * come from the item's download flags. The content-type icon is sound or video, switched on when
 * the player service's current cast is this row. A tap on the download button branches on that
 * tag: start (after permission and Wi-Fi checks), cancel, or a play popup. A tap anywhere else
 * plays the cast. The public castDownloadStart and completionDownloadPlay methods let popups that
 * receive this holder resume the action later, using the adapter, item, ordering and main-activity
 * flag stored at the last bind.
 */
package com.peltatec.androidapp.adapter.recyclerview.viewholder;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.free.cast.listen.one.object.CastObject;
import com.peltatec.androidapp.BuildConfig;
import com.peltatec.androidapp.R;
import com.peltatec.androidapp.activity.AppApplication;
import com.peltatec.androidapp.adapter.recyclerview.SearchCastListRecyclerViewAdapter;
import com.peltatec.androidapp.otto.BusEvents;
import com.peltatec.androidapp.otto.BusProvider;
import com.peltatec.androidapp.service.ExoPlayerService;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.elrotec.android.util.CommonUtil;
import com.elrotec.android.util.DateUtil;
import com.elrotec.android.util.LogUtil;

import java.util.ArrayList;

public class SearchCastListViewHolder extends BaseViewHolder<CastObject> implements View.OnClickListener{
    /**
     * Like ordering, this is only stored at bind and passed unchanged to the play calls.
     */
    private boolean isMainActivity = false;

    private SearchCastListRecyclerViewAdapter adapter;
    private CastObject item;
    private String ordering;

    private View itemView;

    private TextView dateTextView;

    private TextView titleTextView;

    private ImageView contentTypeImageView;

    private ImageView downloadImageView;

    private TextView downloadPercentTextView;

    private RelativeLayout layoutSpace;

    private ImageView imgTodayUp;

    private TextView programTitleTextView;

    /**
     * Inflates without attaching and forces full width and content height on the row.
     */
    public static SearchCastListViewHolder newInstance(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_search_cast_list_2018, parent, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT));
        return new SearchCastListViewHolder(view);
    }

    /**
     * Both the whole row and the download icon send taps to onClick, which tells them apart by
     * view id. findViewById returns null for an id the layout lacks, which is why binding checks
     * imgTodayUp before use.
     */
    public SearchCastListViewHolder(View view) {
        super(view);

        this.itemView = view;

        this.dateTextView = (TextView) view.findViewById(R.id.row_program_cast_date_textview);
        this.titleTextView = (TextView) view.findViewById(R.id.row_program_cast_title_textview);
        this.contentTypeImageView = (ImageView) view.findViewById(R.id.row_program_cast_content_type_imageview);
        this.downloadImageView = (ImageView) view.findViewById(R.id.row_program_cast_download_imageview);
        this.downloadImageView.setOnClickListener(this);
        this.downloadPercentTextView = (TextView) view.findViewById(R.id.row_download_percent);
        this.layoutSpace = (RelativeLayout) view.findViewById(R.id.layout_space);

        this.imgTodayUp = view.findViewById(R.id.img_today_up);        // 오늘의 방송 UP

        this.programTitleTextView = (TextView) view.findViewById(R.id.row_program_title_textview);

        view.setOnClickListener(this);
    }

    /**
     * listenedList drives the title highlight, and listenedCount decides the bottom spacer. As in
     * the reply row, a null item is stored and leaves the views unchanged.
     */
    public void onBindView(SearchCastListRecyclerViewAdapter adapter, CastObject item, ArrayList<CastObject> listenedList, int listenedCount, String ordering, boolean isMainActivity) {
        this.adapter = adapter;

        this.item = item;
        this.ordering = ordering;
        this.isMainActivity = isMainActivity;

        if (this.item == null) {
            return;
        }

        try {
            this.dateTextView.setText(DateUtil.getDateAndDayOfWeek(item.getAirDate()));

            if(imgTodayUp != null) {
                // NEWCASTICON에 값에 따라서 처리하도록 함.
                if (!TextUtils.isEmpty(item.getNewcasticon()) && item.getNewcasticon().equalsIgnoreCase("Y")) {
                    imgTodayUp.setVisibility(View.VISIBLE);
                } else {
                    imgTodayUp.setVisibility(View.GONE);
                }
            }

            this.titleTextView.setText(item.getTitle());
            // The default color is set on every bind, so a recycled row does not keep the
            // highlight of a cast it showed earlier.
            this.titleTextView.setTextColor(Color.parseColor("#111111"));

            // Linear scan by castId that stops at the first match; a null list skips highlighting.
            if (listenedList != null) {
                for (CastObject playbackObject : listenedList) {
                    if (playbackObject.getCastId().equals(item.getCastId())) {
                        this.titleTextView.setTextColor(Color.parseColor("#6a7dcb"));
                        break;
                    }
                }
            }

            // The tags drive onClick, and the completed check runs last so it wins. Clicked and
            // completed gives COMPLETED; clicked and not completed gives RUN; neither gives READY;
            // completed alone gives COMPLETED. Every combination therefore sets a tag.
            if (this.item.isClickDownload()) {
                this.downloadImageView.setImageResource(R.drawable.btn_down_cancel);
                this.downloadImageView.setTag("DOWNLOAD_STATUS_RUN");
            } else if (!this.item.isDownloaCompleted()) {
                this.downloadImageView.setImageResource(R.drawable.btn_down_on);
                this.downloadImageView.setTag("DOWNLOAD_STATUS_READY");
            }

            if (this.item.isDownloaCompleted()) {
                this.downloadImageView.setImageResource(R.drawable.btn_down_off);
                this.downloadImageView.setTag("DOWNLOAD_STATUS_COMPLETED");
            }

            // Wrapped on its own, so a failure here does not skip the content-type icon and spacer
            // below.
            try {
                this.programTitleTextView.setText(item.getProgramTitle());
            } catch (Exception e) {
                if(BuildConfig.LOGING) {
                    LogUtil.e(e);
                }
            }


            // A content type of "A" (any case) uses the sound icons and any other non-null value
            // uses the video icons. The "on" variant is used only when the player's current cast
            // has this row's castId. A null type hides the icon.
            if (item.getContentType() != null) {
                this.contentTypeImageView.setVisibility(View.VISIBLE);

                // With no broadcast object in the player service, every row gets the "off" icon.
                if(ExoPlayerService.getInstance().getBroadCastObject() != null) {
                    if (ExoPlayerService.getInstance().getBroadCastObject().getCurrentCast().getCastId().equals(item.getCastId())) {
                        if (item.getContentType().equalsIgnoreCase("A")) {
                            this.contentTypeImageView.setImageResource(R.drawable.selector_row_sound_btn_on);
                        } else {
                            this.contentTypeImageView.setImageResource(R.drawable.selector_row_video_btn_on);
                        }
                    } else {
                        if (item.getContentType().equalsIgnoreCase("A")) {
                            this.contentTypeImageView.setImageResource(R.drawable.selector_row_sound_btn_off);
                        } else {
                            this.contentTypeImageView.setImageResource(R.drawable.selector_row_video_btn_off);
                        }
                    }
                } else {
                    if (item.getContentType().equalsIgnoreCase("A")) {
                        this.contentTypeImageView.setImageResource(R.drawable.selector_row_sound_btn_off);
                    } else {
                        this.contentTypeImageView.setImageResource(R.drawable.selector_row_video_btn_off);
                    }
                }
            } else {
                this.contentTypeImageView.setVisibility(View.GONE);
            }

            // Compared against listenedCount from the adapter, not the adapter's item count. For
            // example, with listenedCount 8 the spacer shows only at position 7, and with 5 or
            // fewer it never shows.
            if (listenedCount > 5 && getAdapterPosition() == listenedCount - 1) {
                layoutSpace.setVisibility(View.VISIBLE);
            } else {
                layoutSpace.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            if(BuildConfig.LOGING) {
                LogUtil.e(e.toString());
            }
        }
    }

    @Override
    public void onBindView(CastObject item) {

    }

    @Override
    public void onClick(View v) {
        try {
            if(BuildConfig.LOGING) {
                LogUtil.d("onClick item = " + item.toString());
            }

            // No branch runs until a non-null item has been bound.
            if (item == null) {
                return;
            }

           if (v.getId() == R.id.row_program_cast_download_imageview) {
                if (this.downloadImageView.getTag().equals("DOWNLOAD_STATUS_READY")) {
                    // Without the permission, the TedPermission dialog is shown and this tap does
                    // not start a download. A grant only posts a PermissionRefreshViewBusEvent on
                    // the shared bus; a denial does nothing.
                    if (ContextCompat.checkSelfPermission(itemView.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        TedPermission.with(itemView.getContext())
                                .setPermissionListener(new PermissionListener() {
                                    @Override
                                    public void onPermissionGranted() {
                                        BusProvider.getInstance().post(new BusEvents.PermissionRefreshViewBusEvent());
                                    }

                                    @Override
                                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                                    }
                                })
                                .setDeniedTitle(R.string.app_name)
                                .setDeniedCloseButtonText(R.string.label_permission_cancel)
                                .setGotoSettingButtonText(R.string.label_permission_confirm)
                                .setDeniedMessage(R.string.string_permissions_storage_text)
                                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .check();
                    } else {
                        // The download starts here only when showWifiDownPopup returns false. The
                        // holder is passed along, so the popup can call back into its public
                        // methods.
                        if(!CommonUtil.showWifiDownPopup(itemView.getContext(), SearchCastListViewHolder.this)) {
                            castDownloadStart();
                        }
                    }
                } else if (this.downloadImageView.getTag().equals("DOWNLOAD_STATUS_RUN")) {
                    // A running download is cancelled through the application's download service.
                    AppApplication.getDownloadService().receiverDownLoadExit(item);
                } else {
                    // Any tag other than READY or RUN (COMPLETED after binding) opens the
                    // completion popup with this holder and the item.
                    CommonUtil.showCompletionDownloadPlayPopup(itemView.getContext(), SearchCastListViewHolder.this, item);
                }
           } else {
               // Taps on the row itself, or any view other than the download icon, play the bound
               // cast.
               CommonUtil.clickListCastPlay(itemView.getContext(), item, ordering, isMainActivity);
           }
        } catch (Exception e) {
            if(BuildConfig.LOGING) {
                LogUtil.e(e);
            }
        }
    }

    /**
     * Passes the current adapter position with the adapter; errors are logged only when logging is
     * on.
     */
    public void castDownloadStart() {
        try {
            CommonUtil.castDownloadStart(itemView.getContext(), item, adapter, getAdapterPosition());
        } catch (Exception e) {
            if(BuildConfig.LOGING) {
                LogUtil.e(e);
            }
        }
    }

    /**
     * Plays the object it is given rather than the bound item, with the ordering and flag saved at
     * bind; null is ignored.
     */
    public void completionDownloadPlay(CastObject castObj) {
        if(castObj == null){
            return;
        }

        CommonUtil.clickListCastPlay(itemView.getContext(), castObj, ordering, isMainActivity);
    }
}
