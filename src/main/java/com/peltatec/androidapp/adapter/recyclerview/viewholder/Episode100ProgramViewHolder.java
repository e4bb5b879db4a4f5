/*
 * Binds one row of a ranked program list: rank, Glide thumbnail, program name, HTML episode title,
 * latest registration date, rank-movement icon and count, a download button and a trailing spacer.
 * The bound item is a ProgramObject, but the download and playback helpers take a CastObject, so
 * each click builds a new CastObject from the item's fields. The download button's tag, set during
 * binding, decides whether a tap starts a download (after storage-permission and network checks),
 * cancels one, or offers playback. Any other tap plays the episode. onBindView stores the item and
 * adapter in fields, and onClick and castDownloadStart read them later.
 */
package com.peltatec.androidapp.adapter.recyclerview.viewholder;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.free.cast.listen.one.object.CastObject;
import com.free.cast.listen.one.object.ProgramObject;
import com.peltatec.androidapp.BuildConfig;
import com.peltatec.androidapp.R;
import com.peltatec.androidapp.activity.AppApplication;
import com.peltatec.androidapp.adapter.recyclerview.Episode100ProgramRecyclerViewAdapter;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.elrotec.android.util.AndroidUtil;
import com.elrotec.android.util.CommonUtil;
import com.elrotec.android.util.LogUtil;

import java.util.ArrayList;

/**
 * The single-argument onBindView is empty, so callers must use the overload that takes the adapter
 * and list size.
 */
public class Episode100ProgramViewHolder extends BaseViewHolder<ProgramObject> implements View.OnClickListener {
    private TextView lankTextView; //순위
    private ImageView thumbImageView; //이미지
    private TextView textPName; //프로그램명
    private TextView textTitle;  //회차
    private TextView textAirdate; //최근등록
    private ImageView statusImageView; //오르, 내려감
    private TextView fluctuationTextView; //오르, 내려감
    private ImageView imgCastDownload; //다운로드

    private RelativeLayout layoutSpace;

    /**
     * Set on each bind; the click handlers copy its fields into new CastObjects.
     */
    private ProgramObject item;

    private View itemView;

    /**
     * Inflates the row unattached and resets its params to full width and wrapped height.
     */
    public static Episode100ProgramViewHolder newInstance(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_episode100_program_list_2018, parent, false);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Episode100ProgramViewHolder(view);
    }

    /**
     * Caches the child views. The download button and the whole row share this holder as listener;
     * any id other than the download button falls to the play branch in onClick.
     */
    public Episode100ProgramViewHolder(View view) {

        super(view);
        this.itemView = view;
        lankTextView = (TextView) itemView.findViewById(R.id.row_hot100_lank_textview);
        thumbImageView = (ImageView) itemView.findViewById(R.id.row_hot100_thumb_imageview);

        textPName = (TextView) itemView.findViewById(R.id.text_p_name);
        textTitle = (TextView) itemView.findViewById(R.id.text_title);
        textAirdate = (TextView) itemView.findViewById(R.id.text_airdate);

        statusImageView = (ImageView) itemView.findViewById(R.id.row_hot100_status_imageview);

        fluctuationTextView = (TextView) itemView.findViewById(R.id.row_hot100_fluctuation_textview);
        imgCastDownload = (ImageView) itemView.findViewById(R.id.img_cast_download);
        imgCastDownload.setOnClickListener(this);

        layoutSpace = (RelativeLayout) itemView.findViewById(R.id.layout_space);

        itemView.setOnClickListener(this);

    }

    /**
     * Used only as an argument to CommonUtil.castDownloadStart, together with this row's position.
     */
    private Episode100ProgramRecyclerViewAdapter adapter;
    /**
     * The size argument, not the adapter, sets the spacer rule. The two try blocks keep a failure
     * in the name or title part from stopping the thumbnail, status and download binding.
     */
    public void onBindView(Episode100ProgramRecyclerViewAdapter adapter, ProgramObject programObject, int size) {
        this.adapter = adapter;
        this.item = programObject;
        if( item != null ) {
            try {
                // 순위
                lankTextView.setText(programObject.getRanking());
                // Rank text always uses the same colour, whatever the position.
                lankTextView.setTextColor(Color.parseColor("#7341f6"));

                // 프로그램명
                textPName.setText(programObject.getProgramName());

                // 회차

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    // noinspection deprecation
                    textTitle.setText(Html.fromHtml(this.item.getTitle()));
                } else {
                    // noinspection ResourceType
                    textTitle.setText(Html.fromHtml(this.item.getTitle(),Html.FROM_HTML_MODE_LEGACY));
                }
            } catch (Exception e) {
                LogUtil.e(e.toString());
            }
            try {
                // 최근등록일
                textAirdate.setText(getRegDateDefaultHtmlFormat(programObject.getAirdate()));

                // 썸네일
                Glide.with(itemView.getContext())
                        .load(programObject.getProgramThumb())
                        .placeholder(R.drawable.row_music_thumbnail_default)
                        .thumbnail(0.1f).into(thumbImageView);

                // Both views start visible, then the code decides. "U" shows the up icon with an
                // orange count, "D" the down icon with a grey count, "K" the maintained icon and
                // "N" the new icon, both without the count. Null hides both. Any other code keeps
                // both visible with whatever image and text the recycled view last had.
                String status = programObject.getStatus();
                statusImageView.setVisibility(View.VISIBLE);
                fluctuationTextView.setVisibility(View.VISIBLE);
                if (status == null) {
                    fluctuationTextView.setVisibility(View.GONE);
                    statusImageView.setVisibility(View.GONE);
                } else if (status.equalsIgnoreCase("U")) {

                    statusImageView.setImageResource(R.drawable.icn_ranking_up);
                    fluctuationTextView.setTextColor(Color.parseColor("#fe6427"));
                    fluctuationTextView.setText(programObject.getFluctuation());
                } else if (status.equalsIgnoreCase("D")) {
                    fluctuationTextView.setTextColor(Color.parseColor("#66646e"));
                    statusImageView.setImageResource(R.drawable.icn_ranking_down);
                    fluctuationTextView.setText(programObject.getFluctuation());
                } else if (status.equalsIgnoreCase("K")) {
                    fluctuationTextView.setVisibility(View.GONE);
                    statusImageView.setImageResource(R.drawable.icn_ranking_maintain);
                } else if (status.equalsIgnoreCase("N")) {
                    fluctuationTextView.setVisibility(View.GONE);
                    statusImageView.setImageResource(R.drawable.icn_new);
                }


                // This uses the same tag scheme as the download list. The completed check below
                // runs last, so it overrides the running/ready choice.
                if( this.item.isClickDownload() ){
                    imgCastDownload.setImageResource( R.drawable.btn_down_cancel );
                    imgCastDownload.setTag("DOWNLOAD_STATUS_RUN");
                } else if (!this.item.isDownloaCompleted()) {
                    imgCastDownload.setImageResource(R.drawable.btn_down_on);
                    imgCastDownload.setTag("DOWNLOAD_STATUS_READY");
                }

                if( this.item.isDownloaCompleted() ) {
                    imgCastDownload.setImageResource(R.drawable.btn_down_off);
                    imgCastDownload.setTag("DOWNLOAD_STATUS_COMPLETED");
                }

                // With size 8, only position 7 shows the spacer; lists of 5 or fewer never show
                // it.
                if(size > 5){
                    if (getAdapterPosition() == size - 1) {
                        layoutSpace.setVisibility(View.VISIBLE);
                    } else {
                        layoutSpace.setVisibility(View.GONE);
                    }
                } else {
                    layoutSpace.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                LogUtil.e(e.toString());
            }
        }
    }

    @Override
    public void onClick(View view) {
        try {
            switch (view.getId()) {

                case R.id.img_cast_download:
                    if ( item != null ) {

                        // The copy takes ids, title, URL, date, type and program fields only; the
                        // download flags are not carried over here.
                        CastObject castObject = new CastObject();
                        castObject.setCastId(item.getCastId());
                        castObject.setTitle(item.getTitle());
                        castObject.setMp3Url(item.getMp3Url());
                        castObject.setAirDate(item.getAirdate());
                        castObject.setContentType(item.getContentType());
                        castObject.setProgramId(item.getProgramId());
                        castObject.setProgramTitle(item.getProgramName());

                        if (imgCastDownload.getTag().equals("DOWNLOAD_STATUS_READY")) { // 다운로드 준비
                            LogUtil.d("Episode100ProgramViewHolder()");
                            // The download continues only when READ_EXTERNAL_STORAGE is already
                            // granted; then the network state and the Wi-Fi popup decide whether
                            // castDownloadStart runs now.
                            if (ContextCompat.checkSelfPermission(itemView.getContext(), Manifest.permission.READ_EXTERNAL_STORAGE)
                                    == PackageManager.PERMISSION_GRANTED) { //권한 체크해서 얻을 수 있는 상태


                                if (AndroidUtil.getNetworkState(itemView.getContext()) != NetworkInfo.State.UNKNOWN) { //접속중


                                    if (!CommonUtil.showWifiDownPopup(itemView.getContext(), this)) {
                                        castDownloadStart();
                                    }
                                } else { // 네트워크 끈킴.
                                    Toast toast = Toast.makeText(itemView.getContext(),
                                            "네트워크가 연결되지 않았습니다.\n네트워크 연결 후 다시 시도해주세요.", Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }


                            } else { //권한 체크해서 얻을 수 없는 상태

                                // Without the permission, TedPermission asks for
                                // WRITE_EXTERNAL_STORAGE and shows the given texts if it is
                                // denied. Both callbacks are empty, so this tap does nothing more
                                // after the request.
                                TedPermission.with(itemView.getContext())
                                        .setPermissionListener(new PermissionListener() {
                                            @Override
                                            public void onPermissionGranted() {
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
                            }

                        } else if (imgCastDownload.getTag().equals("DOWNLOAD_STATUS_RUN")) { //다운로드 중,  다운로드 취소
                            // The download service gets the freshly built copy, not a stored
                            // CastObject.
                            AppApplication.getDownloadService().receiverDownLoadExit(castObject);
                        } else { //다운로드 완료, 파일 플레이하게.
                            // The completed tag, and any other tag value, offers playback of the
                            // downloaded file through the copy.
                            CommonUtil.showCompletionDownloadPlayPopup(itemView.getContext(), this, castObject);
                        }
                    }
                    break;

                default : // 플레이 리스너.
                    if ( item != null ) {

                        CastObject castObject = new CastObject();
                        castObject.setCastId(item.getCastId());
                        castObject.setTitle(item.getTitle());
                        castObject.setMp3Url(item.getMp3Url());
                        castObject.setAirDate(item.getAirdate());
                        castObject.setContentType(item.getContentType());
                        castObject.setProgramId(item.getProgramId());
                        castObject.setProgramTitle(item.getProgramName());

                        // Playback uses the four-argument clickListCastPlay, unlike the download
                        // list, which passes an extra true.
                        CommonUtil.clickListCastPlay(itemView.getContext(), castObject, null, true);
                    }
            }
        } catch (Exception e) {
            // Failures in either click path are logged only when BuildConfig.LOGING is set.
            if (BuildConfig.LOGING) {
                LogUtil.e(e);
            }
        }
    }

    /**
     * Intentionally empty; the adapter binds through the three-argument overload.
     */
    @Override
    public void onBindView(ProgramObject item) {

    }

    public void castDownloadStart() {
        try {

            // Marking the program item first means a later rebind of this row shows the cancel
            // button and the running tag.
            item.setClickDownload(true);
            CastObject castObject = new CastObject();
            castObject.setCastId(item.getCastId());
            castObject.setAirDate(item.getAirdate());
            castObject.setTitle(item.getTitle());
            castObject.setMp3Url(item.getMp3Url());
            castObject.setContentType(item.getContentType());
            castObject.setProgramId(item.getProgramId());
            castObject.setProgramTitle(item.getProgramName());
            castObject.setClickDownload(true);

            // The copy is marked as downloading too, and the adapter and current position let the
            // helper refresh this row.
            CommonUtil.castDownloadStart(itemView.getContext(), castObject,adapter, getAdapterPosition() );
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Plays the given cast, which need not match the bound item; null is ignored.
     */
    public void completionDownloadPlay(CastObject item) {
        if (item != null) {
            CommonUtil.clickListCastPlay(itemView.getContext(), item, null, true);
        }
    }

    /**
     * Builds "최근등록일: " in grey followed by the date in orange, and parses it with the one-argument
     * Html.fromHtml on every API level. A null value is appended as the text "null".
     */
    private Spanned getRegDateDefaultHtmlFormat(String value){
        StringBuffer strBuff = new StringBuffer();
        strBuff.append("<font color=#717171>");
        strBuff.append("최근등록일: ");
        strBuff.append("</font>");
        strBuff.append("<font color=#f76205>");
        strBuff.append(value);
        strBuff.append("</font>");
        return Html.fromHtml(strBuff.toString());
    }

}
