/*
 * Renders one episode row in a RecyclerView list and turns taps on it into playback or download
 * actions. The bind call copies the episode onto the row's views and stores the adapter, ordering,
 * screen flag and episode list in fields, which the click handler reads later. During binding the
 * download button's tag is set to one of the three status strings, and onClick switches on that
 * tag, so binding must run before a click is handled. Playback and download work is delegated to
 * CommonUtil, the download service and ExoPlayerService.
 */
package com.peltatec.androidapp.adapter.recyclerview.viewholder;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.free.cast.listen.one.object.CastObject;
import com.peltatec.androidapp.BuildConfig;
import com.peltatec.androidapp.R;
import com.peltatec.androidapp.activity.AppApplication;
import com.peltatec.androidapp.activity.CastActivity;
import com.peltatec.androidapp.adapter.recyclerview.CastListRecyclerViewAdapter;
import com.peltatec.androidapp.service.ExoPlayerService;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.elrotec.android.util.AndroidUtil;
import com.elrotec.android.util.CommonUtil;
import com.elrotec.android.util.DateUtil;
import com.elrotec.android.util.LogUtil;

import java.util.ArrayList;

public class CastListViewHolder extends BaseViewHolder<CastObject> implements View.OnClickListener {
    private View itemView;
    private TextView dateTextView;
    private TextView titleTextView;
    private ImageView contentTypeImageView;
    private ImageView downloadImageView;
    private CastListRecyclerViewAdapter adapter;
    private CastObject item;
    private ImageView imgTodayUp;
    private LinearLayout layoutDowloadPercent;
    private TextView downloadPercentTextView;
    private RelativeLayout layoutSpace;

    /**
     * Kept from the last bind so that clicks and later callbacks can pass them unchanged to
     * CommonUtil.clickListCastPlay.
     */
    private String ordering;
    private boolean isMainActivity = false;
    private ArrayList<CastObject> castObjectArrayList;

    /**
     * Tag values for downloadImageView. onClick compares the tag with READY and RUN, and treats
     * any other tag as completed.
     */
    public final static String DOWNLOAD_STATUS_READY = "DOWNLOAD_STATUS_READY";
    public final static String DOWNLOAD_STATUS_RUN = "DOWNLOAD_STATUS_RUN";
    public final static String DOWNLOAD_STATUS_COMPLETED = "DOWNLOAD_STATUS_COMPLETED";

    public static CastListViewHolder newInstance(ViewGroup parent) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_cast_list_2018, parent, false);
        itemView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new CastListViewHolder(itemView);
    }

    public CastListViewHolder(View view) {
        super(view);
        itemView = view;
        dateTextView = view.findViewById(R.id.row_program_cast_date_textview);

        titleTextView = view.findViewById(R.id.row_program_cast_title_textview);

        contentTypeImageView = view.findViewById(R.id.row_program_cast_content_type_imageview);

        downloadImageView = view.findViewById(R.id.row_program_cast_download_imageview);
        // The row and the download icon share this listener, and onClick tells them apart by view
        // id.
        downloadImageView.setOnClickListener(this);

        layoutDowloadPercent = view.findViewById(R.id.layout_dowload_percent);
        downloadPercentTextView = view.findViewById(R.id.row_download_percent);

        layoutSpace = view.findViewById(R.id.layout_space);
        imgTodayUp = view.findViewById(R.id.img_today_up);

        itemView.setOnClickListener(this);
    }

    @Override
    public void onBindView(CastObject item) {

    }

    /**
     * Binds one row. The object parameter is cast to CastObject, so any other type throws
     * ClassCastException, which is printed. The fields are overwritten even when the object is
     * null, but then no view is touched. Every view value is set again on each call because
     * RecyclerView reuses the holder for different episodes.
     */
    public void onBindView(CastListRecyclerViewAdapter adapter, Object object
            , ArrayList<CastObject> castObjectAreadyPlayArrayList, String ordering, boolean isMainActivity, ArrayList<CastObject> castObjectArrayList) {
        this.adapter = adapter;
        item = (CastObject) object;
        this.ordering = ordering;
        this.isMainActivity = isMainActivity;
        this.castObjectArrayList = castObjectArrayList;

        if (item != null) {
            try {
                dateTextView.setText(DateUtil.getDateAndDayOfWeek(item.getAirDate()));

                // The today icon shows only when the new-cast flag equals "Y", ignoring case; an
                // empty flag or any other value hides it.
                if (imgTodayUp != null) {
                    if (!TextUtils.isEmpty(item.getNewcasticon())) {
                        if (item.getNewcasticon().equalsIgnoreCase("Y")) {
                            imgTodayUp.setVisibility(View.VISIBLE);
                        } else {
                            imgTodayUp.setVisibility(View.GONE);
                        }
                    } else {
                        imgTodayUp.setVisibility(View.GONE);
                    }
                }

                // Html.fromHtml(String) is deprecated from API 24, so newer devices use the
                // legacy-mode overload; both render the title's markup as styled text.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    titleTextView.setText(Html.fromHtml(item.getTitle()));
                } else {
                    titleTextView.setText(Html.fromHtml(item.getTitle(), Html.FROM_HTML_MODE_LEGACY));
                }
                // The default colour is set before the search so that a recycled row does not keep
                // the played colour of an earlier episode; the scan stops at the first matching
                // cast id.
                titleTextView.setTextColor(Color.parseColor("#111111"));
                if (castObjectAreadyPlayArrayList != null) {
                    for (CastObject playedCastObject : castObjectAreadyPlayArrayList) {
                        if (playedCastObject.getCastId().equals(item.getCastId())) {
                            titleTextView.setTextColor(Color.parseColor("#6a7dcb"));
                            break;
                        }
                    }
                }

                // The percent box is hidden first. A started download shows the cancel icon with
                // RUN, and shows its percent only while it is strictly between 0 and 100: 42 shows
                // "(42%)", while 0 and 100 stay hidden.
                if (layoutDowloadPercent != null) {
                    layoutDowloadPercent.setVisibility(View.GONE);
                    if (item.isClickDownload()) {
                        if (item.getDownloadPercent() > 0 && item.getDownloadPercent() < 100) {
                            layoutDowloadPercent.setVisibility(View.VISIBLE);
                            downloadPercentTextView.setText("(" + item.getDownloadPercent() + "%)");
                        }
                        downloadImageView.setImageResource(R.drawable.btn_down_cancel);
                        downloadImageView.setTag(DOWNLOAD_STATUS_RUN);
                    } else if (!item.isDownloaCompleted()) {
                        downloadImageView.setImageResource(R.drawable.btn_down_on);
                        downloadImageView.setTag(DOWNLOAD_STATUS_READY);
                    }
                }

                // This check runs after the block above, so a completed download overrides RUN and
                // ends with the off icon and the COMPLETED tag.
                if (item.isDownloaCompleted()) {
                    downloadImageView.setImageResource(R.drawable.btn_down_off);
                    downloadImageView.setTag(DOWNLOAD_STATUS_COMPLETED);
                }

                // A content type of "A" picks the sound icons and any other non-null type picks
                // the video icons; the "on" variant is used only when the player service's current
                // cast has this row's cast id.
                if (item.getContentType() != null) {
                    contentTypeImageView.setVisibility(View.VISIBLE);
                    if (ExoPlayerService.getInstance().getBroadCastObject() != null && ExoPlayerService.getInstance().getBroadCastObject().getCurrentCast() != null && ExoPlayerService.getInstance().getBroadCastObject().getCurrentCast().getCastId().equals(item.getCastId())) {
                        if (item.getContentType().equalsIgnoreCase("A"))
                            contentTypeImageView.setImageResource(R.drawable.selector_row_sound_btn_on);
                        else
                            contentTypeImageView.setImageResource(R.drawable.selector_row_video_btn_on);
                    } else {
                        if (item.getContentType().equalsIgnoreCase("A"))
                            contentTypeImageView.setImageResource(R.drawable.selector_row_sound_btn_off);
                        else
                            contentTypeImageView.setImageResource(R.drawable.selector_row_video_btn_off);
                    }
                } else {
                    contentTypeImageView.setVisibility(View.GONE);
                }

                // The spacer shows only under the last row of a list with more than five items.
                // With 8 items, position 7 shows it and positions 0 to 6 hide it; a 5-item list
                // never shows it.
                if (adapter.getItemCount() > 5) {
                    if (getAdapterPosition() == adapter.getItemCount() - 1) {
                        layoutSpace.setVisibility(View.VISIBLE);
                    } else {
                        layoutSpace.setVisibility(View.GONE);
                    }
                } else {
                    layoutSpace.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        try {
            if (BuildConfig.LOGING)
                LogUtil.d("onClick item = " + item.toString());

            if (item == null) return;

            if (v.getId() == R.id.row_program_cast_download_imageview) {
                // READY path: if storage permission is held and the network state is known, the
                // download starts at once unless CommonUtil.showWifiDownPopup, which receives this
                // holder, returns true.
                if (downloadImageView.getTag().equals(DOWNLOAD_STATUS_READY)) {
                    LogUtil.d("CastListViewHolder()");
                    // 권한 체크
                    if (ContextCompat.checkSelfPermission(itemView.getContext(),
                            Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        // 권한 있음
                        NetworkInfo.State state = AndroidUtil.getNetworkState(itemView.getContext());
                        if (state != NetworkInfo.State.UNKNOWN) {
                            if (!CommonUtil.showWifiDownPopup(itemView.getContext(), this)) {
                                castDownloadStart();
                            }
                        } else {
                            Toast toast = Toast.makeText(itemView.getContext(), "네트워크가 연결되지 않았습니다.\n네트워크 연결 후 다시 시도해주세요.", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    } else {
                        // 권한 없음
                        PermissionListener permissionlistener = new PermissionListener() {
                            // The download does not start here; permissionRefreshView is called
                            // only when the row's context is a CastActivity.
                            @Override
                            public void onPermissionGranted() {
                                if (itemView.getContext() instanceof CastActivity) {
                                    ((CastActivity) itemView.getContext()).permissionRefreshView();
                                }
                            }

                            @Override
                            public void onPermissionDenied(ArrayList<String> deniedPermissions) {

                            }
                        };

                        // Without the permission, a TedPermission request is shown with the app
                        // name as the denial title and buttons to cancel or open settings.
                        TedPermission.with(itemView.getContext())
                                .setPermissionListener(permissionlistener)
                                .setDeniedTitle(R.string.app_name)
                                .setDeniedCloseButtonText(R.string.label_permission_cancel)
                                .setGotoSettingButtonText(R.string.label_permission_confirm)
                                .setDeniedMessage(R.string.string_permissions_storage_text)
                                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .check();
                    }
                } else if (downloadImageView.getTag().equals(DOWNLOAD_STATUS_RUN)) {
                    // RUN path: a tap on the cancel icon hands the episode to the download
                    // service's receiverDownLoadExit.
                    AppApplication.getDownloadService().receiverDownLoadExit(item);
                } else {
                    // 다운로드 완료 상태
                    CommonUtil.showCompletionDownloadPlayPopup(itemView.getContext(), this, item);
                }
            } else {
                // A tap on the row outside the icon starts playback with the values stored at bind
                // time.
                CommonUtil.clickListCastPlay(itemView.getContext(), item, ordering, isMainActivity, castObjectArrayList);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Passes the adapter and this row's current adapter position to CommonUtil along with the
     * episode; failures are logged rather than thrown.
     */
    public void castDownloadStart() {
        try {
            CommonUtil.castDownloadStart(itemView.getContext(), item, adapter, getAdapterPosition());
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Plays the given episode with the ordering, screen flag and list captured at bind time; a
     * null episode does nothing.
     */
    public void completionDownloadPlay(CastObject castObject) {
        if (castObject != null) {
            CommonUtil.clickListCastPlay(itemView.getContext(), castObject, ordering, isMainActivity, castObjectArrayList);
        }
    }
}
