/*
 * Shows the detail screen for one program. The screen has a header with thumbnail, title, genre
 * and introduction, a two-page pager for episodes and reviews, a bottom player bar, and subscribe,
 * alert, like and share buttons. The program arrives as an intent extra, or is fetched by id when
 * only an id is known, such as a deep-link pid or a downloaded program; both the direct and the
 * fetched path end with the same set of per-program requests. Playback goes through a
 * MediaBrowserCompat connection to ExoPlayerService, whose controller drives the player bar, while
 * Otto bus events update that bar or finish the screen. Rx requests are collected in one
 * CompositeDisposable that onDestroy disposes, and the public methods at the end forward to the
 * two fragments. A self-banner loop rotates server banners every ten seconds and falls back to the
 * ad library's view.
 */
package com.peltatec.androidapp.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.integration.app.info.AppInfoEnum;
import com.app.integration.app.info.AppInfoObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.free.cast.listen.one.object.CastObject;
import com.free.cast.listen.one.object.ProgramObject;
import com.peltatec.androidapp.BuildConfig;
import com.peltatec.androidapp.R;
import com.peltatec.androidapp.db.AppFavoritesDB;
import com.peltatec.androidapp.db.AppLastDB;
import com.peltatec.androidapp.db.AppRecommendProgramDB;
import com.peltatec.androidapp.fragment.CastFragment;
import com.peltatec.androidapp.fragment.ReplyFragment;
import com.peltatec.androidapp.fragment.SavedInstanceFragment;
import com.peltatec.androidapp.network.RetrofitNetworkManager;
import com.peltatec.androidapp.object.BannerObject;
import com.peltatec.androidapp.object.CastObjects;
import com.peltatec.androidapp.object.MainApiObject;
import com.peltatec.androidapp.object.ReplyObject;
import com.peltatec.androidapp.otto.BusEvents;
import com.peltatec.androidapp.otto.BusProvider;
import com.peltatec.androidapp.service.ExoPlayerService;
import com.peltatec.androidapp.view.PlayerBarView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.JsonObject;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.kakao.kakaolink.v2.KakaoLinkResponse;
import com.kakao.kakaolink.v2.KakaoLinkService;
import com.kakao.message.template.ButtonObject;
import com.kakao.message.template.ContentObject;
import com.kakao.message.template.FeedTemplate;
import com.kakao.message.template.LinkObject;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.util.helper.log.Logger;
import com.mocoplex.adlib.AdlibAdViewContainer;
import com.mocoplex.adlib.AdlibManager;
import com.elrotec.android.ui.LoadingDialog;
import com.elrotec.android.util.AndroidUtil;
import com.elrotec.android.util.CommonUtil;
import com.elrotec.android.util.DateUtil;
import com.elrotec.android.util.DisplayUtil;
import com.elrotec.android.util.LogUtil;
import com.elrotec.android.util.StringUtils;
import com.squareup.otto.Subscribe;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subscribers.ResourceSubscriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The activity is its own click handler for every header button, its own app bar offset listener
 * and the player bar's listener, so all those callbacks arrive here. The view fields below are
 * bound in onCreate. programObject, intentDataPid and the two fragment fields are state shared by
 * lifecycle methods, network callbacks and the forwarding methods near the end.
 */
public class CastActivity extends AppCompatActivity implements AppBarLayout.OnOffsetChangedListener, View.OnClickListener, PlayerBarView.OnBarPlayerViewListener {

    public static final String TAG = CastActivity.class.getSimpleName();

    /**
     * Threshold compared in onOffsetChanged, in percent of the app bar's total scroll range. With
     * a range of 500 px, an offset of -100 px gives exactly 20 percent, the boundary value.
     */
    private static final int PERCENTAGE_TO_ANIMATE_AVATAR = 20;

    /**
     * Key under which callers put the program to show. onClickDetailMove also uses it when it
     * relaunches this screen for another program.
     */
    public static final String INTENT_EXTRA_KEY_PROGRAM_OBJECT = "INTENT_EXTRA_KEY_PROGRAM_OBJECT";

    private AdlibManager adlibManager;
    private AdlibAdViewContainer adView;
    private TextView txtCastGenre, txtCastInfo, castCountTextView, replyCountTextView, titleTextView;
    private RelativeLayout layoutProgramCastinfo;
    private ImageButton imgBtnPrev, katokImageButton, bookmarkButton, btnAlarm, imgHeart;
    private TextView textBookmark, textHeart;
    private ImageView thumbImageView;
    private ProgramObject programObject;
    private ViewPager viewPager;
    private PlayerBarView playerBarView;
    private ImageView imgSelfBanner, imgDetailBanner;
    private LinearLayout layoutTopBg;
    /**
     * selfBannerIndex is the next position in the self-banner rotation and wraps to 0.
     * intentDataPid holds a program id taken from a deep link or a download extra; 0 means none.
     * mMaxScrollSize caches the app bar's scroll range and is read again while it is 0.
     */
    private int selfBannerIndex = 0, intentDataPid, mMaxScrollSize;
    private RequestManager mGlideRequestManager;
    private boolean mIsAvatarShown = true;
    /**
     * Ordering key for the episode list. permissionRefreshView passes it on, getOrderList replaces
     * it, and it stays null when the launching intent has no such extra.
     */
    private String intentCastListOrdering;
    /**
     * Holds the Rx subscriptions made here, plus any added through getCompositeDisposable, so
     * onDestroy can dispose them all at once.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();
    private MediaBrowserCompat mediaBrowserCompat;
    private MediaControllerCompat mediaControllerCompat;

    /**
     * Runs when the browser started in onCreate connects to ExoPlayerService. The null check stops
     * a second connection from building another controller and registering
     * mediaControllerCompatCallback twice. That callback keeps the player bar's play and pause
     * button in step with the session.
     */
    private MediaBrowserCompat.ConnectionCallback connectionCallback = new MediaBrowserCompat.ConnectionCallback() {

        @Override
        public void onConnected() {
            super.onConnected();

            try {
                if (mediaControllerCompat == null) {
                    // The session token exists only once the connection has succeeded, so the
                    // controller is built here rather than in onCreate; until then
                    // mediaControllerCompat is null.
                    mediaControllerCompat = new MediaControllerCompat(CastActivity.this, mediaBrowserCompat.getSessionToken());
                    mediaControllerCompat.registerCallback(mediaControllerCompatCallback);
                    // 컨트롤러 등록
                    MediaControllerCompat.setMediaController(CastActivity.this, mediaControllerCompat);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onStart() {
        // 구글. 광고 ID 요청 코드
        AppApplication.getGoogleAID(this);
        super.onStart();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Connecting is asynchronous, so mediaControllerCompat stays null until onConnected runs.
        // onClickPlayerPlayPause catches Throwable around its use of the controller, so a tap
        // before that point is only logged. The launching intent's extras go to the service as
        // root hints.
        if (mediaBrowserCompat == null) {
            mediaBrowserCompat = new MediaBrowserCompat(this,
                    new ComponentName(this, ExoPlayerService.class),
                    connectionCallback, getIntent().getExtras());
            mediaBrowserCompat.connect();
        }


        // savedInstanceState is not used here. super.onCreate gets what SavedInstanceFragment
        // holds, which onSaveInstanceState filled with a clone of its Bundle before clearing the
        // copy handed to the system.
        super.onCreate(SavedInstanceFragment.getInstance(getFragmentManager()).popData());

        // Everything from here on shares one try block. An exception at any step is logged and the
        // steps after it do not run, which can leave later view fields null.
        try {
            adlibManager = new AdlibManager(getString(R.string.adlib_key));
            adlibManager.onCreate(this);
            // This handler only logs. Whether the ad view or the self banner is visible is decided
            // by initSelfBanner. The empty catch keeps a failed cast of msg.obj from escaping
            // handleMessage.
            adlibManager.setAdsHandler(new Handler() {
                @Override
                public void handleMessage(Message msg) {

                    try {
                        switch (msg.what) {
                            case 1:
                                // ads 수신 성공.
                                LogUtil.d("ADLIBr CastActivity [Banner] onReceiveAd " + (String) msg.obj);
                                break;
                            case -1:
                                // ads 수신 실패.
                                LogUtil.d("ADLIBr CastActivity [Banner] onFailedToReceiveAd " + (String) msg.obj);
                                break;
                            case -2:
                                // 모든 ads 수신 실패
                                LogUtil.d("ADLIBr CastActivity [Banner] All Failed.");
                                break;
                            default:
                                break;
                        }
                    } catch (Exception e) {
                    }
                }
            });

            // Tied to this activity, so self-banner loads made through it follow the activity's
            // lifecycle. The header thumbnail loads use the application context instead.
            mGlideRequestManager = Glide.with(CastActivity.this);

            setContentView(R.layout.activity_cast_2018);
            // Forwards to adlibManager, so this call has to come after the manager is created
            // above.
            setAdsContainer(R.id.ads);
            adView = findViewById(R.id.ads);

            // CastList를 정렬하는 key값임.
            this.intentCastListOrdering = getIntent().getStringExtra("INTENT_EXTRA_KEY_CAST_ACTIVITY_LIST_ORDERING");

            // The normal key is tried first, then the key used when a download hands over its
            // program. If both are missing, programObject stays null and the header can only be
            // filled from a deep-link pid further down.
            programObject = (ProgramObject) getIntent().getSerializableExtra(INTENT_EXTRA_KEY_PROGRAM_OBJECT);
            if (programObject == null) {
                // 다운로드 받으면서 넘기는 ProgramObject Key.
                programObject = (ProgramObject) getIntent().getSerializableExtra("INTENT_DOWNLOAD_PROGRAM_OBJECT");
            }
            LogUtil.d("programObject = " + programObject);

            imgBtnPrev = findViewById(R.id.img_btn_prev);
            imgBtnPrev.setOnClickListener(this);

            txtCastGenre = (TextView) findViewById(R.id.txt_cast_genre);
            txtCastInfo = (TextView) findViewById(R.id.txt_cast_info);
            thumbImageView = (ImageView) findViewById(R.id.program_cast_thumb_imageview);
            katokImageButton = (ImageButton) findViewById(R.id.program_cast_katok_imagebutton);
            layoutProgramCastinfo = (RelativeLayout) findViewById(R.id.layout_program_cast_info);
            titleTextView = (TextView) findViewById(R.id.program_cast_title_textview);

            bookmarkButton = (ImageButton) findViewById(R.id.program_cast_bookmark_button);
            textBookmark = (TextView) findViewById(R.id.text_bookmark);
            btnAlarm = (ImageButton) findViewById(R.id.btn_alarm);

            castCountTextView = (TextView) findViewById(R.id.cast_activity_cast_tab_count_textview);
            replyCountTextView = (TextView) findViewById(R.id.cast_cativity_reply_count_textview);
            layoutTopBg = (LinearLayout) findViewById(R.id.layout_top_bg);

            imgHeart = (ImageButton) findViewById(R.id.img_heart);
            textHeart = (TextView) findViewById(R.id.text_heart);
            imgDetailBanner = findViewById(R.id.img_detail_banner);
            playerBarView = (PlayerBarView) findViewById(R.id.view_bar_player);
            playerBarView.setOnBarPlayerViewListener(this);

            bookmarkButton.setOnClickListener(this);
            castCountTextView.setOnClickListener(this);
            replyCountTextView.setOnClickListener(this);
            layoutProgramCastinfo.setOnClickListener(this);
            katokImageButton.setOnClickListener(this);
            btnAlarm.setOnClickListener(this);
            imgHeart.setOnClickListener(this);

            // The episode tab starts selected because the pager starts on page 0. After that,
            // onPageSelected and the tab click handlers keep this pair in step.
            castCountTextView.setSelected(true);
            replyCountTextView.setSelected(false);

            viewPager = (ViewPager) findViewById(R.id.viewpager);
            viewPager.addOnPageChangeListener(onPageChangerListener);
            // The adapter creates the two fragments on demand and stores them in castFragment and
            // replyFragment. The forwarding methods below null-check those fields before use.
            castFragmentAdapter = new CastFragmentAdapter(getSupportFragmentManager());
            viewPager.setAdapter(castFragmentAdapter);

            AppBarLayout appbarLayout = findViewById(R.id.appbar);
            appbarLayout.addOnOffsetChangedListener(this); // appBarLayout에 OnOffsetChangedListener을 달아준다.
            // If the range reads 0 here, onOffsetChanged reads it again on the first offset
            // change, so its percentage is computed against a real range.
            mMaxScrollSize = appbarLayout.getTotalScrollRange();

            // A deep link carries the program as query parameter pid. pid is parsed before statId
            // is read in the same try, so the push click log is sent only when pid parses. For
            // ?pid=123&statId=ab the id becomes 123 and netFCMClickLog runs with ab. For
            // ?statId=ab alone, parseInt(null) throws, pid stays 0 and no log is sent.
            Uri uri = getIntent().getData();
            try {
                if (uri != null) {
                    LogUtil.d("uri = " + uri.toString());
                    LogUtil.d("uri.getHost() = " + uri.getHost());
                    LogUtil.d("uri.getPath() = " + uri.getPath());
                    LogUtil.d("uri.getQuery() = " + uri.getQuery());
                    LogUtil.d("uri.getFragment() = " + uri.getFragment());

                    int pid = 0;
                    try {
                        pid = Integer.parseInt(uri.getQueryParameter("pid"));
                        String statId = uri.getQueryParameter("statId");
                        if (!TextUtils.isEmpty(statId)) {
                            netFCMClickLog(statId);
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }

                    LogUtil.d("pid = " + pid);

                    // Only a positive id replaces intentDataPid, so pid=0 or a negative value
                    // leaves any earlier id in place.
                    if (pid > 0) {
                        intentDataPid = pid;
                    }

                }
            } catch (Exception e) {
                LogUtil.e("getIntent().getData() e : " + e);
            }


            LogUtil.d("intentDataPid = " + intentDataPid);

            // The header is filled one of three ways. A program with an id and a thumbnail is
            // bound directly and its per-program requests start. A program with an id but no
            // thumbnail is fetched by that id. Without a usable id, a positive deep-link pid is
            // fetched into a new ProgramObject; otherwise a toast says the code was not valid.
            if (programObject != null && programObject.getProgramId() != null && programObject.getProgramId().trim().length() > 0) {
                LogUtil.d("programObject.getProgramThumb() = " + programObject.getProgramThumb());
                LogUtil.d("programObject.getProgramName() = " + programObject.getProgramName());
                LogUtil.d("programObject.getIntroduce() = " + programObject.getIntroduce());

                if (!TextUtils.isEmpty(programObject.getProgramThumb())) {

                    Glide.with(getApplicationContext())
                            .load(programObject.getProgramThumb())
                            .placeholder(R.drawable.row_music_thumbnail_default)
                            .thumbnail(0.1f)
                            .into(thumbImageView);

                    titleTextView.setText(programObject.getProgramName());
                    txtCastGenre.setText(programObject.getGenreName());
                    // The introduction arrives with a literal backslash followed by n instead of
                    // line breaks. Replacing each such pair with the platform line separator shows
                    // it as a real line break.
                    txtCastInfo.setText(programObject.getIntroduce().replace("\\n", System.getProperty("line.separator")));

                    // Each of these reads the program from programObject, so it must carry its id
                    // before they run. netReqProgramInfomation repeats the same sequence once a
                    // fetched program has been copied in.
                    setImgDetailBanner();
                    checkBookmark();
                    checkBtnHeart();
                    netReplyCount();
                    netRepCheckEpisode();

                    netReqBroadcastState(programObject.getProgramId());
                } else {
                    netReqProgramInfomation(programObject.getProgramId());
                }

            } else {
                LogUtil.d("intentDataPid 가 0 크면, 카톡에서 들어온 건다.. intentDataPid = " + intentDataPid);
                if (intentDataPid > 0) {
                    // An empty object is needed because netReqProgramInfomation's onNext copies
                    // the response into programObject field by field instead of replacing it.
                    programObject = new ProgramObject();

                    netReqProgramInfomation(String.valueOf(intentDataPid));

                } else {
                    Toast.makeText(CastActivity.this, "코드가 정확하지 않습니다. 다시 시도해 주세요.", Toast.LENGTH_LONG).show();
                }
            }

            imgSelfBanner = findViewById(R.id.img_self_banner);

            // CastObject 관련 처리 하는 프로세스
            downloadCast(getIntent());

            initSelfBanner();

            // Registered last, so bus events posted while the activity is still being set up are
            // not delivered here. onDestroy unregisters.
            BusProvider.getInstance().register(this);
        } catch (Exception e) {
            LogUtil.e(e);
        }

    }

    /**
     * The system receives an empty Bundle. A clone of the saved state goes to
     * SavedInstanceFragment and outState is then cleared, so restoring depends on onCreate and
     * onRestoreInstanceState taking the data back from that fragment.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save the values you need into "outState"
        SavedInstanceFragment.getInstance(getFragmentManager()).pushData((Bundle) outState.clone());
        outState.clear();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restore the state what you saved in onSaveInstanceState
        LogUtil.d(TAG + " onRestoreInstanceState");

        // Only non-null data reaches super.onRestoreInstanceState. A failure while restoring is
        // logged instead of stopping the activity.
        try {
            if (SavedInstanceFragment.getInstance(getFragmentManager()).popData() != null) {
                super.onRestoreInstanceState(SavedInstanceFragment.getInstance(getFragmentManager()).popData());
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Teardown runs in this order. The playback callback is unregistered before the controller is
     * dropped, then the browser disconnects and the bus and ad library release this activity. The
     * Rx subscriptions are disposed last, so no pending response reaches these views afterwards.
     */
    @Override
    protected void onDestroy() {
        LogUtil.d("CastActivity onDestroy()");
        if (mediaControllerCompat != null) {
            mediaControllerCompat.unregisterCallback(mediaControllerCompatCallback);
            mediaControllerCompat = null;
        }
        if (mediaBrowserCompat != null) {
            mediaBrowserCompat.disconnect();
            mediaBrowserCompat = null;
        }

        BusProvider.getInstance().unregister(this);
        adlibManager.onDestroy(this);
        super.onDestroy();

        if (!compositeDisposable.isDisposed()) {
            compositeDisposable.dispose();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Leaving this screen always brings MainActivity forward. CLEAR_TOP with SINGLE_TOP reuses a
     * running instance and closes whatever sits above it, then super finishes this activity. The
     * back arrow and the ended-broadcast dialog also come through here.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent(CastActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        // The ad library is told of resume and pause in step with the activity, before the
        // framework's own handling.
        adlibManager.onResume(this);
        super.onResume();
        LogUtil.d();
    }

    @Override
    protected void onPause() {
        adlibManager.onPause(this);
        super.onPause();
        LogUtil.d();
    }

    /**
     * Handles a new launch into the running instance. It resets the tabs to episodes, reads any
     * deep-link pid, and lets a download extra point at its program and start its download. It
     * then refetches the program when an id is known and restarts the self banner.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtil.d("onNewIntent()");

        try {
            ProgramObject dataObject = (ProgramObject) intent.getSerializableExtra("INTENT_DOWNLOAD_PROGRAM_OBJECT");
            this.intentCastListOrdering = intent.getStringExtra("INTENT_EXTRA_KEY_CAST_ACTIVITY_LIST_ORDERING");

            castCountTextView.setSelected(true);
            replyCountTextView.setSelected(false);

            if (viewPager != null) {
                if (viewPager.getCurrentItem() == 1) {
                    viewPager.setCurrentItem(0);
                }
            }

            Uri uri = intent.getData();
            try {
                if (uri != null) {
                    LogUtil.d("uri = " + uri.toString());
                    LogUtil.d("uri.getHost() = " + uri.getHost());
                    LogUtil.d("uri.getPath() = " + uri.getPath());
                    LogUtil.d("uri.getQuery() = " + uri.getQuery());
                    LogUtil.d("uri.getFragment() = " + uri.getFragment());

                    int pid = 0;
                    try {
                        pid = Integer.parseInt(uri.getQueryParameter("pid"));
                        String statId = uri.getQueryParameter("statId");
                        if (!TextUtils.isEmpty(statId)) {
                            netFCMClickLog(statId);
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }

                    if (pid > 0) {
                        intentDataPid = pid;
                    }

                }
            } catch (Exception e) {
                LogUtil.e("getIntent().getData() e : " + e);
            }

            // A download for a different program than the one shown, or with none shown, makes its
            // id the one to fetch. The id is parsed with Integer.valueOf, so a non-numeric id
            // lands in the outer catch. Showing 12 and downloading from 34 sets intentDataPid to
            // 34; for the same program, intentDataPid keeps whatever value it had.
            if (dataObject != null) {
                if (programObject == null || !programObject.getProgramId().equalsIgnoreCase(dataObject.getProgramId())) {
                    intentDataPid = Integer.valueOf(dataObject.getProgramId());
                }
                downloadCast(intent);
            }

            // intentDataPid is never reset to 0. Once any id has been set, each later new intent
            // fetches the program again into a fresh object.
            if (intentDataPid > 0) {
                programObject = new ProgramObject();
                netReqProgramInfomation(String.valueOf(intentDataPid));
            }

            initSelfBanner();
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Dispatches by view identity. Actions that need storage access check it first. When it is
     * missing, a TedPermission request is shown whose result only refreshes the screen, so the
     * tapped action itself runs on the next tap.
     */
    @Override
    public void onClick(View v) {
        try {
            if (v.equals(imgBtnPrev)) {
                onBackPressed();
            } else if (v.equals(bookmarkButton)) {
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                    onClickBookmark(true);
                } else {

                    // Both outcomes call permissionRefreshView, which rereads bookmark, heart and
                    // alert state and reloads the episode list. The bookmark toggle is not
                    // performed from here.
                    TedPermission.with(this)
                            .setPermissionListener(new PermissionListener() {

                                @Override
                                public void onPermissionGranted() {
                                    permissionRefreshView();
                                }

                                @Override
                                public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                                    permissionRefreshView();
                                }
                            })
                            .setDeniedTitle(R.string.app_name)
                            .setDeniedCloseButtonText(R.string.label_permission_cancel)
                            .setGotoSettingButtonText(R.string.label_permission_confirm)
                            .setDeniedMessage(R.string.string_permissions_storage_phone_text)
                            .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
                            .check();
                }
            } else if (v.equals(castCountTextView)) {
                onClickCastTabImageButton();
            } else if (v.equals(replyCountTextView)) {
                onClickReplyTabImageButton();
            } else if (v.equals(layoutProgramCastinfo)) {
                onClickInfoImageButton();
            } else if (v.equals(katokImageButton)) {
                onClickKatokImageButton();
            } else if (v.equals(imgDetailBanner)) {
                // The tag holds the BannerObject set in setImgDetailBanner.
                AppApplication.bannerClickAction(this, (BannerObject) v.getTag());
            } else if (v.equals(btnAlarm)) {

                // With alerts already on, the tap only sends the delete request. Turning alerts on
                // for an unsubscribed program first subscribes without its own toast
                // (isMoveActivity false) and passes one combined message to the alert request, so
                // the user sees a single toast.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    if (btnAlarm.isSelected()) {
                        onClickBtnAlarmOff(null);
                    } else {
                        String message = null;
                        if (!bookmarkButton.isSelected()) {
                            onClickBookmark(false);
                            message = "구독목록에 저장되었습니다.  업데이트 시, 알림이 전송됩니다.";
                        }

                        onClickBtnAlarmOn(message);
                    }
                } else {


                    TedPermission.with(this)
                            .setPermissionListener(new PermissionListener() {

                                @Override
                                public void onPermissionGranted() {
                                    permissionRefreshView();
                                }

                                @Override
                                public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                                    permissionRefreshView();
                                }
                            })
                            .setDeniedTitle(R.string.app_name)
                            .setDeniedCloseButtonText(R.string.label_permission_cancel)
                            .setGotoSettingButtonText(R.string.label_permission_confirm)
                            .setDeniedMessage(R.string.string_permissions_storage_text)
                            .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .check();

                }

            } else if (v.equals(imgHeart)) {

                // Unlike the other two permission requests, a denial here does nothing; only a
                // grant refreshes the screen.
                try {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                        clickActionHeart();
                    } else {


                        TedPermission.with(this)
                                .setPermissionListener(new PermissionListener() {

                                    @Override
                                    public void onPermissionGranted() {
                                        permissionRefreshView();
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
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }

    }


    /**
     * Converts the offset to a percentage of the range. With a range of 400 px, an offset of -100
     * gives 25 and clears mIsAvatarShown; -40 gives 10 and sets it. At exactly 20 both tests pass:
     * the first clears the flag and the second sets it again, so the flag ends up true.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        if (mMaxScrollSize == 0)
            mMaxScrollSize = appBarLayout.getTotalScrollRange();

        int currentScrollPercentage = (Math.abs(i)) * 100
                / mMaxScrollSize;

        if (currentScrollPercentage >= PERCENTAGE_TO_ANIMATE_AVATAR) {
            if (mIsAvatarShown) {
                mIsAvatarShown = false;
            }
        }

        if (currentScrollPercentage <= PERCENTAGE_TO_ANIMATE_AVATAR) {
            if (!mIsAvatarShown) {
                mIsAvatarShown = true;
            }
        }
    }


    /**
     * Fetches page 1 of the program's episode list in descending order with every filter empty,
     * and uses only the program fields of the response. The caller must have set programObject to
     * a non-null object, because onNext writes into it.
     */
    private void netReqProgramInfomation(String programId) {
        try {
            compositeDisposable.add(RetrofitNetworkManager.getInstance(getString(R.string.api_app_base))
                    .requestGetCastList(programId, "1", "DESC", "", "", "", "")

                    .subscribeWith(new ResourceSubscriber<CastObjects>() {
                        @Override
                        public void onNext(CastObjects obj) {

                            try {

                                LogUtil.d("obj = " + obj.toString());

                                // Fields are copied into the existing object rather than replacing
                                // it, so anything holding the reference from getProgramObject sees
                                // the new values.
                                programObject.setProgramId(obj.getProgramId());
                                programObject.setProgramName(obj.getProgramName());
                                programObject.setProgramUpdateDate(obj.getProgramUpdateDate());
                                programObject.setGenreName(obj.getGenreName());
                                programObject.setNewIcon(obj.getProgramNewIcon());
                                programObject.setProgramThumb(obj.getProgramThumbnail());
                                programObject.setIntroduce(obj.getIntroduce());

                                titleTextView.setText(programObject.getProgramName());
                                txtCastGenre.setText(programObject.getGenreName());
                                txtCastInfo.setText(programObject.getIntroduce().replace("\\n", System.getProperty("line.separator")));

                                if (!TextUtils.isEmpty(programObject.getProgramThumb())) {
                                    Glide.with(getApplicationContext())
                                            .load(programObject.getProgramThumb())
                                            .placeholder(R.drawable.row_music_thumbnail_default)
                                            .thumbnail(0.1f)
                                            .into(thumbImageView);

                                }

                                setImgDetailBanner();
                                checkBookmark();
                                checkBtnHeart();
                                netReplyCount();
                                netRepCheckEpisode();
                                netReqBroadcastState(obj.getProgramId());

                                // The fragments reload only when the pager has already created
                                // both. The episode list is requested in descending order here
                                // whatever intentCastListOrdering holds, and the review list is
                                // requested with argument 0.
                                if (castFragment != null && replyFragment != null) {
                                    castFragment.netReqList("DESC");
                                    replyFragment.netReqList(0);
                                }

                            } catch (Exception e) {
                                LogUtil.e(e);
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            if (BuildConfig.LOGING) {
                                LogUtil.e(t.toString());
                            }
                            // Both terminal callbacks hide the loading dialog, even though this
                            // method does not show one.
                            LoadingDialog.hide();
                        }

                        @Override
                        public void onComplete() {
                            LoadingDialog.hide();
                        }
                    }));

        } catch (Exception e) {
            LogUtil.e(e);
        }
    }


    /**
     * Loads the thumbnail into the header, then decodes it a second time as a bitmap to build a
     * faded header background.
     */
    private void setThumbImage(String thumbnail) {
        try {
            Glide.with(getApplicationContext())
                    .load(thumbnail)
                    .placeholder(R.drawable.row_music_thumbnail_default)
                    .thumbnail(0.1f)
                    .into(thumbImageView);

            Glide.with(getApplicationContext())
                    .asBitmap()
                    .load(thumbnail)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap bm, @Nullable Transition<? super Bitmap> transition) {
                            LogUtil.d("bm = " + bm + ", AndroidUtil.getScreenWidth(CastActivity.this) = " + AndroidUtil.getScreenWidth(CastActivity.this) + "(bm.getHeight() * AndroidUtil.getScreenWidth(CastActivity.this))/bm.getWidth() = " + (bm.getHeight() * AndroidUtil.getScreenWidth(CastActivity.this)) / bm.getWidth());
                            try {

                                // The bitmap is scaled to screen width with its aspect ratio kept,
                                // then a band is cut out starting a third of the way down, with
                                // height dpFromPixel(243). For a 600 by 400 bitmap on a 1080 px
                                // wide screen, the height is 400 * 1080 / 600 = 720 and the band
                                // starts at 240.
                                int height = (bm.getHeight() * AndroidUtil.getScreenWidth(CastActivity.this)) / bm.getWidth();
                                int startY = height / 3;
                                LogUtil.d("height = " + height + "startY = " + startY + "DisplayUtil.dpFromPixel(CastActivity.this, 243) = " + DisplayUtil.dpFromPixel(CastActivity.this, 324));
                                Bitmap resizeBm = Bitmap.createScaledBitmap(bm, AndroidUtil.getScreenWidth(CastActivity.this), height, true);
                                bm = Bitmap.createBitmap(resizeBm, 0, startY, resizeBm.getWidth(), DisplayUtil.dpFromPixel(CastActivity.this, 243));

                                Drawable draw = new BitmapDrawable(getResources(), bm);
                                // Alpha 50 out of 255 leaves the image at about a fifth of full
                                // opacity behind the header content.
                                draw.setAlpha(50);
                                // View.setBackground exists only from API 16; older versions fall
                                // back to the deprecated setBackgroundDrawable.
                                if (Build.VERSION.SDK_INT >= 16) {
                                    layoutTopBg.setBackground(draw);
                                } else {
                                    layoutTopBg.setBackgroundDrawable(draw);
                                }

                                Glide.with(CastActivity.this).clear(layoutTopBg);

                            } catch (OutOfMemoryError e) {
                                // Only OutOfMemoryError is caught here, so a decode that runs out
                                // of memory leaves the previous background in place instead of
                                // ending the app.
                                LogUtil.e(e);
                            }
                        }

                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });


        } catch (Exception e) {
            LogUtil.e(e);
        }
    }


    /**
     * Without the storage permission the list is empty, and the button shows "not subscribed". On
     * a DB error it stays null, and the button is left as it was.
     */
    private void checkBookmark() {

        ArrayList<ProgramObject> programList = null;
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                programList = AppFavoritesDB.getInstance(CastActivity.this, AppApplication.isScopedStorageMode(), false).sFavoritesProgramT();
            } else {

                programList = new ArrayList<>();
            }

        } catch (SQLiteException e) {
            LogUtil.e(e);
        } catch (Exception e) {
            LogUtil.e(e);
        }

        // A page reused for another program (onNewIntent) must not keep the last program's state.
        if (programList != null) {
            bookmarkButton.setSelected(false);
            textBookmark.setText("구독");
        }

        // 선택한 Program이 Favorites에 있으면, bookmarkButton setSelected true로 처리.
        if (programList != null && programList.size() > 0) {
            // Ids are compared after trimming on both sides, so a stored " 12" matches "12". The
            // first match selects the button and ends the loop.
            for (ProgramObject object : programList) {
                if (object.getProgramId().trim().equals(programObject.getProgramId().trim())) {
                    bookmarkButton.setSelected(true);
                    textBookmark.setText("구독중");
                    break;
                }
            }
        }
    }

    /**
     * Requests page 1 of the program's comments with an empty member index and uses only
     * TOTAL_COUNT for the review tab label; a TOTAL_COUNT of 7 shows as a count of 7.
     * setReplyCount writes the same label, and whichever runs last wins.
     */
    private void netReplyCount() {

        Map<String, Object> params = new HashMap<>();
        params.put("p_idx", getProgramObject().getProgramId());
        params.put("page", 1);
        params.put("member_idx", "");

        compositeDisposable.add(RetrofitNetworkManager.getInstance(getString(R.string.api_app_base))
                .requestPostCommentList(params)

                .subscribeWith(new ResourceSubscriber<JsonObject>() {
                    @Override
                    public void onNext(JsonObject obj) {

                        LogUtil.d("obj = " + obj.toString());

                        try {
                            JSONObject object = new JSONObject(obj.toString());
                            // A response without TOTAL_COUNT makes getString throw. The catch logs
                            // it and the label keeps its previous text.
                            LogUtil.d("object.getString(\"TOTAL_COUNT\") = " + object.getString("TOTAL_COUNT"));

                            String replyStr = "리뷰(" + object.getString("TOTAL_COUNT") + ")";
                            replyCountTextView.setText(replyStr);

                        } catch (Exception e) {
                            LogUtil.e(e);
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        if (BuildConfig.LOGING) {
                            LogUtil.e(t.toString());
                        }
                    }

                    @Override
                    public void onComplete() {
                    }
                }));
    }


    /**
     * Asks the server whether the program is still offered. Only a USEFLAG of N, in any case,
     * opens the ended-broadcast dialog; other values do nothing. A response without USEFLAG throws
     * inside the try and is only logged.
     */
    private void netReqBroadcastState(String programId) {

        try {
            compositeDisposable.add(RetrofitNetworkManager.getInstance(getString(R.string.api_app_base))
                    .requestGetBroadcastState(programId)

                    .subscribeWith(new ResourceSubscriber<JsonObject>() {
                        @Override
                        public void onNext(JsonObject obj) {

                            LogUtil.d("obj = " + obj.toString());

                            try {

                                JSONObject object = new JSONObject(obj.toString());

                                String useFlag = object.getString("USEFLAG");

                                if (!TextUtils.isEmpty(useFlag) && useFlag.equalsIgnoreCase("N")) {


                                    AlertDialog.Builder builder = new AlertDialog.Builder(CastActivity.this, R.style.Theme_AppCompat_Light_Dialog_MinWidth);

                                    // Paddings are converted from dp to pixels for the current
                                    // screen. At density 2.0, 24 dp becomes 48 px and 16 dp
                                    // becomes 32 px.
                                    float padding_24dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
                                    float padding_16dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());

                                    final TextView tvTitle = new TextView(CastActivity.this);
                                    // Title Color
                                    tvTitle.setBackgroundColor(Color.parseColor("#7D7BC9"));
                                    // Title Align, Padding
                                    tvTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                    tvTitle.setPadding((int) padding_24dp, (int) padding_16dp, (int) padding_24dp, (int) padding_16dp);
                                    // Title Text
                                    tvTitle.setText("\uc54c\ub9bc");
                                    // Title TextAppearance
                                    tvTitle.setTextColor(Color.WHITE);
                                    tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

                                    builder.setCustomTitle(tvTitle);
                                    // Not cancelable, so back presses and outside taps cannot
                                    // dismiss it. Its single button leaves through onBackPressed
                                    // to the main screen.
                                    builder.setCancelable(false);
                                    builder.setMessage("본 방송사의 사정으로 제공이 종료된 방송입니다.");
                                    builder.setPositiveButton(getString(R.string.string_privacy_ok), new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            onBackPressed();

                                        }
                                    });

                                    builder.show();

                                }
                            } catch (Exception e) {
                                LogUtil.e(e);
                            }

                        }

                        @Override
                        public void onError(Throwable t) {
                            if (BuildConfig.LOGING) {
                                LogUtil.e(t.toString());
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    }));

        } catch (Exception e) {
            LogUtil.e(e);
        }

    }


    /**
     * Toggles the favorites row for programObject with D or I. The button and label change only
     * when the DB call returns 0; any other result, or an exception, leaves the screen as it was.
     * isMoveActivity only decides whether the subscribe toast appears.
     */
    private void onClickBookmark(boolean isMoveActivity) {
        if (bookmarkButton.isSelected()) {
            try {
                if (AppFavoritesDB.getInstance(CastActivity.this, AppApplication.isScopedStorageMode(), false).iFavoritesProgramT("D", programObject) == 0) {


                    bookmarkButton.setSelected(false);
                    textBookmark.setText("구독");
                    // Unsubscribing also turns alerts off when they are on, passing one combined
                    // message so a single toast replaces both.
                    if (btnAlarm.isSelected()) {
                        onClickBtnAlarmOff("구독 및 알림 전송이 취소되었습니다.");
                    } else {
                        Toast.makeText(this, "구독이 취소되었습니다.", Toast.LENGTH_SHORT).show();
                    }
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }
        } else {
            try {
                if (AppFavoritesDB.getInstance(CastActivity.this, AppApplication.isScopedStorageMode(), false).iFavoritesProgramT("I", programObject) == 0) {
                    bookmarkButton.setSelected(true);
                    textBookmark.setText("구독중");

                    if (isMoveActivity) {
                        Toast.makeText(this, "구독목록에 저장되었습니다.", Toast.LENGTH_SHORT).show();

                    }

                    CommonUtil.maxFavoritesProgramTCheck(CastActivity.this);
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }


    }

    /**
     * A null toastMessage lets netReqEpisode pick its default insert text.
     */
    private void onClickBtnAlarmOn(String toastMessage) {
        try {
            netReqEpisode(getProgramObject().getProgramId(), "I", toastMessage);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    private void onClickBtnAlarmOff(String message) {
        try {
            netReqEpisode(getProgramObject().getProgramId(), "D", message);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Sends an insert (I) or delete (D) of the episode alert for this program and device.
     * onResponse runs for any HTTP status: isSuccessful is only logged, and the alert button
     * follows the requested type.
     */
    private void netReqEpisode(String programId, String type, String toastMessage) {

        try {
            // UNKNOWN counts as offline: a toast is shown and no loading dialog opens.
            if (AndroidUtil.getNetworkState(this) == NetworkInfo.State.UNKNOWN) {
                Toast.makeText(CastActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
                return;
            }

            LoadingDialog.show(this, true);

            RetrofitNetworkManager.getInstance(getString(R.string.api_app_base))
                    .requestGetEpisodeInsDel(programId, AppApplication.getGoogleAID(CastActivity.this), type)
                    .enqueue(new retrofit2.Callback<ResponseBody>() {


                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            LogUtil.d("netReqEpisode response.isSuccessful() = " + response.isSuccessful());

                            try {

                                String msg;
                                if (type.equalsIgnoreCase("I")) {
                                    btnAlarm.setSelected(true);
                                    msg = "업데이트 시, 알림이 전송됩니다.";
                                } else {
                                    btnAlarm.setSelected(false);
                                    msg = "알림 전송이 취소되었습니다.";
                                }

                                // A caller-supplied message replaces the default text for either
                                // type; null or empty keeps the default.
                                if (!TextUtils.isEmpty(toastMessage)) {
                                    msg = toastMessage;
                                }

                                Toast toast = Toast.makeText(CastActivity.this, msg, Toast.LENGTH_LONG);
                                toast.show();


                            } catch (Exception e) {
                                LogUtil.e(e);
                            } finally {
                                // Hidden in finally so the loading dialog closes even when
                                // updating the button or showing the toast throws.
                                LoadingDialog.hide();
                            }

                        }


                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            LoadingDialog.hide();
                        }
                    });

        } catch (Exception e) {
            LogUtil.e(e);
            LoadingDialog.allHide();
            Toast.makeText(CastActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    }


    private void netRepCheckEpisode() {

        // Polls every 200 ms until AppApplication.googleAID is non-empty, with no limit on
        // attempts, because the request below sends it as the device id.
        if (TextUtils.isEmpty(AppApplication.googleAID)) {
            // 광고 ID를 받을 때까지 다시 시도
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    netRepCheckEpisode();
                }
            }, 200);
        } else {

            Map<String, Object> params = new HashMap<>();
            params.put("p_idx", getProgramObject().getProgramId());
            params.put("device_id", AppApplication.getGoogleAID(CastActivity.this));

            compositeDisposable.add(RetrofitNetworkManager.getInstance(getString(R.string.api_app_base))
                    .requestPostEpisodeCheck(params)

                    .subscribeWith(new ResourceSubscriber<JsonObject>() {
                        @Override
                        public void onNext(JsonObject obj) {

                            LogUtil.d("obj = " + obj.toString());

                            try {
                                JSONObject jsonObject = new JSONObject(obj.toString());
                                LogUtil.d("jsonObject.getString(\"RESULT\") = " + jsonObject.getString("RESULT"));

                                // RESULT of Y, in any case, selects the alert button and any other
                                // value clears it. A missing RESULT throws inside the try and
                                // leaves the button as it was.
                                if (jsonObject.getString("RESULT").equalsIgnoreCase("Y")) {
                                    btnAlarm.setSelected(true);
                                } else {
                                    btnAlarm.setSelected(false);
                                }
                            } catch (Exception e) {
                                LogUtil.e(e);
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            if (BuildConfig.LOGING) {
                                LogUtil.e(t.toString());
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    }));
        }

    }

    /**
     * The count is parsed as an int before display, so "012" shows as 12. Null or non-numeric text
     * drops the count from the label.
     */
    public void setCastTabCount(String cnt) {
        try {
            castCountTextView.setText("에피소드(" + Integer.parseInt(cnt) + ")");
        } catch (Exception e) {
            LogUtil.e(e);
            castCountTextView.setText("에피소드");
        }
    }

    /**
     * Posting to the view runs the update on the UI thread, so this can be called from any thread.
     * Text that is not an int shows a count of 0.
     */
    public void setReplyCount(String cnt) {
        replyCountTextView.post(new Runnable() {

            public void run() {
                try {
                    replyCountTextView.setText("리뷰(" + Integer.parseInt(cnt) + ")");
                } catch (Exception e) {
                    replyCountTextView.setText("리뷰(0)");
                }
            }
        });

    }

    /**
     * Shows a rotating banner from the cached main response when its ad setting is SELF, in any
     * case, and it has a banner list. With main data but no such setting, the thrown
     * NullPointerException lands in the catch, which shows the ad view instead. Without main data
     * it fetches app info and then main data, and netReqMain calls back here.
     */
    private void initSelfBanner() {
        try {
            if (AppApplication.getMainApiObject() != null && !TextUtils.isEmpty(AppApplication.getMainApiObject().getAdSetting())
                    && AppApplication.getMainApiObject().getAdSetting().equalsIgnoreCase("SELF") && AppApplication.getMainApiObject().getAdBanners() != null) {
                ArrayList<BannerObject> bannerList = AppApplication.getMainApiObject().getAdBanners();
                // An empty list leaves both views as they are.
                if (bannerList.size() > 0) {
                    adView.setVisibility(View.GONE);
                    imgSelfBanner.setVisibility(View.VISIBLE);

                    // Takes the current banner and advances the index, wrapping at the end; with 3
                    // banners, successive calls show 0, 1, 2, 0. If the list has shrunk below the
                    // saved index, get throws and the catch falls back to the ad view.
                    final BannerObject banner = bannerList.get(selfBannerIndex);

                    if (selfBannerIndex + 1 < bannerList.size()) {
                        selfBannerIndex++;
                    } else {
                        selfBannerIndex = 0;
                    }
                    // Stops the rotation once the activity is finishing. A delayed call already
                    // queued comes back here and ends at this check.
                    if (isFinishing())
                        return;
                    imgSelfBanner.post(new Runnable() {
                        @Override
                        public void run() {

                            mGlideRequestManager.load(banner.getBannerImageUrl()).into(imgSelfBanner);
                            imgSelfBanner.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppApplication.bannerClickAction(CastActivity.this, banner);
                                }
                            });

                            // Schedules the next rotation ten seconds later, so each pass queues
                            // the one after it.
                            imgSelfBanner.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    initSelfBanner();
                                }
                            }, 10000);
                        }
                    });


                }
            } else {
                if (AppApplication.getMainApiObject() != null) {
                    throw new NullPointerException();
                } else {
                    netReqAppInfo();
                }
            }
        } catch (Exception e) {
            adView.setVisibility(View.VISIBLE);
            imgSelfBanner.setVisibility(View.GONE);

        }
    }

    /**
     * When offline (UNKNOWN), the ad view is shown at once. Otherwise app info is fetched for this
     * version code and package, and a result of 0 is stored in AppInfoEnum. Only onComplete goes
     * on to netReqMain, so an error ends the chain with the banner views unchanged.
     */
    private void netReqAppInfo() {
        if (AndroidUtil.getNetworkState(this) == NetworkInfo.State.UNKNOWN) {
            adView.setVisibility(View.VISIBLE);
            imgSelfBanner.setVisibility(View.GONE);
            return;
        }
        LoadingDialog.show(this, true);
        compositeDisposable.add(RetrofitNetworkManager.getInstance(getString(R.string.api_app_base))
                .requestGetAppInfo(AndroidUtil.getPackageVersionCode(this), getPackageName(), "GOOGLE")
                .subscribeWith(new ResourceSubscriber<AppInfoObject>() {
                    @Override
                    public void onNext(AppInfoObject obj) {

                        LogUtil.d("obj = " + obj.toString());

                        if (obj.getResult() == 0) {
                            AppInfoEnum.INSTANCE.setAppInfoObject(obj);

                            LogUtil.d("appInfo.toString = " + AppInfoEnum.INSTANCE.toString());
                        }

                    }

                    @Override
                    public void onError(Throwable t) {
                        if (BuildConfig.LOGING) {
                            LogUtil.e(t.toString());
                        }
                        LoadingDialog.hide();
                    }

                    @Override
                    public void onComplete() {
                        LoadingDialog.hide();

                        netReqMain();
                    }
                }));
    }

    /**
     * Stores the main response app-wide and re-enters initSelfBanner. Because the main object is
     * then set, initSelfBanner either rotates banners or falls back to the ad view without
     * fetching again, so the chain ends there.
     */
    public void netReqMain() {
        if (AndroidUtil.getNetworkState(this) == NetworkInfo.State.UNKNOWN) {
            adView.setVisibility(View.VISIBLE);
            imgSelfBanner.setVisibility(View.GONE);
            return;
        }
        LoadingDialog.show(this, true);


        compositeDisposable.add(RetrofitNetworkManager.getInstance(getString(R.string.api_app_base))
                .requestGetMain()

                .subscribeWith(new ResourceSubscriber<MainApiObject>() {
                    @Override
                    public void onNext(MainApiObject object) {

                        LogUtil.d("object = " + object.toString());

                        AppApplication.setMainApiObject(object);

                        initSelfBanner();

                    }

                    @Override
                    public void onError(Throwable t) {
                        if (BuildConfig.LOGING) {
                            LogUtil.e(t.toString());
                        }
                        LoadingDialog.hide();

                        adView.setVisibility(View.VISIBLE);
                        imgSelfBanner.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {
                        LoadingDialog.hide();
                    }
                }));
    }

    /**
     * Selects the episode tab's label and moves the pager only when it is on another page.
     * onPageSelected sets the same states after a swipe.
     */
    private void onClickCastTabImageButton() {
        LogUtil.d("onClickCastTabImageButton()");
        castCountTextView.setSelected(true);
        replyCountTextView.setSelected(false);
        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0);
        }
    }

    private void onClickReplyTabImageButton() {
        LogUtil.d("onClickReplyTabImageButton()");
        castCountTextView.setSelected(false);
        replyCountTextView.setSelected(true);
        if (viewPager.getCurrentItem() != 1) {
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * Shows the full introduction in a dialog, with the same backslash-n replacement as the
     * header. A null or empty introduction shows nothing.
     */
    private void onClickInfoImageButton() {
        try {
            LogUtil.d("programObject.getIntroduce() = " + programObject.getIntroduce());
            if (programObject.getIntroduce() != null && programObject.getIntroduce().length() > 0) {
                AlertDialog.Builder alert_confirm = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_MinWidth);
                alert_confirm.setMessage(programObject.getIntroduce().replace("\\n", System.getProperty("line.separator")));
                alert_confirm.setPositiveButton(android.R.string.ok, null);
                alert_confirm.show();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Shares the program as a KakaoLink feed message. Its button carries pid set to the program id
     * as execution parameter, the same pid query parameter that onCreate and onNewIntent read.
     */
    private void onClickKatokImageButton() {
        LogUtil.d("onClickKatokImageButton()");

        try {
            // The thumbnail URL goes through String.format with the current time in milliseconds.
            // A format placeholder in the URL receives that value, and a URL without a percent
            // sign is used unchanged.
            FeedTemplate params = FeedTemplate
                    .newBuilder(ContentObject.newBuilder("[" + getString(R.string.app_name) + "]",
                            String.format(programObject.getProgramThumb(), DateUtil.getDateTimeMills()),
                            LinkObject.newBuilder().setMobileWebUrl("https://developers.kakao.com").build())
                            .setDescrption(programObject.getProgramName())
                            .build())
                    .addButton(new ButtonObject(getString(R.string.kakao_app_button_name),
                            LinkObject.newBuilder().setMobileWebUrl("https://developers.kakao.com")
                                    .setAndroidExecutionParams("pid=" + programObject.getProgramId())
                                    .setIosExecutionParams("pid=" + programObject.getProgramId())
                                    .build()))
                    .build();

            KakaoLinkService.getInstance().sendDefault(CastActivity.this, params, new ResponseCallback<KakaoLinkResponse>() {
                @Override
                public void onFailure(ErrorResult errorResult) {
                    Logger.e(errorResult.toString());
                }

                @Override
                public void onSuccess(KakaoLinkResponse result) {
                }
            });

        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Reads the like state from the recommend DB only with storage permission. Without permission,
     * or on an exception, the button shows not liked. Tag 1 or 0 mirrors the icon and is what
     * clickActionHeart tests.
     */
    private void checkBtnHeart() {
        boolean result = false;
        try {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                result = AppRecommendProgramDB.getInstance(CastActivity.this, AppApplication.isScopedStorageMode(), false).isRecommendProgramT(programObject.getProgramId());
            }

        } catch (Exception e) {
            LogUtil.e(e);
        }

        if (result) {
            imgHeart.setImageResource(R.drawable.selector_ico_v_good_btn_on);
            imgHeart.setTag("1");
        } else {
            imgHeart.setImageResource(R.drawable.selector_ico_v_good_btn_off);
            imgHeart.setTag("0");
        }
    }

    /**
     * Rereads the stored state first so the toggle follows the DB rather than a stale tag. It then
     * flips the state, adjusts the count text and reports P for a like or M for an unlike to the
     * server.
     */
    private void clickActionHeart() {
        try {
            checkBtnHeart();

            if (((String) imgHeart.getTag()).equalsIgnoreCase("0")) {
                AppRecommendProgramDB.getInstance(CastActivity.this, AppApplication.isScopedStorageMode(), false).iRecommendProgramT("I", programObject.getProgramId());
                imgHeart.setImageResource(R.drawable.selector_ico_v_good_btn_on);
                imgHeart.setTag("1");

                // The count is read back from the label, so 5 becomes 6. An empty label stays 0
                // because the increment sits inside the non-empty branch. Text that is not a
                // number throws after the DB row and icon have changed, and the catch only prints
                // the trace.
                String heartCntString = (String) textHeart.getText();
                int heartCnt = 0;
                if (!TextUtils.isEmpty(heartCntString)) {
                    heartCnt = Integer.valueOf(heartCntString).intValue();
                    heartCnt++;
                }

                textHeart.setText(String.valueOf(heartCnt));

                // 좋아요 클릭 증가
                AppApplication.netCastGoodHIT(CastActivity.this, programObject.getProgramId(), "P");

            } else {
                AppRecommendProgramDB.getInstance(CastActivity.this, AppApplication.isScopedStorageMode(), false).iRecommendProgramT("D", programObject.getProgramId());
                imgHeart.setImageResource(R.drawable.selector_ico_v_good_btn_off);
                imgHeart.setTag("0");

                String heartCntString = (String) textHeart.getText();
                int heartCnt = 0;
                if (!TextUtils.isEmpty(heartCntString)) {
                    heartCnt = Integer.valueOf(heartCntString).intValue();
                    heartCnt--;
                }

                // Clamps at zero, so unliking from a label of 0 shows 0 rather than -1.
                if (heartCnt < 0) {
                    heartCnt = 0;
                }

                textHeart.setText(String.valueOf(heartCnt));

                // 좋아요 클릭 감소
                AppApplication.netCastGoodHIT(CastActivity.this, programObject.getProgramId(), "M");

            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * An event without an activity name finishes this activity regardless. With a name, it
     * finishes only when the name matches this class's simple name, ignoring case.
     */
    @Subscribe
    public void commonFinishBusEvent(BusEvents.CommonFinishBusEvent commonFinishBusEvent) {
        if (!TextUtils.isEmpty(commonFinishBusEvent.getActivityName())) {
            if (commonFinishBusEvent.getActivityName().equalsIgnoreCase(this.getClass().getSimpleName())) {
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * Ignores events without a return value, and forwards the cancel flag and cast object to the
     * episode list only when that fragment exists.
     */
    @Subscribe
    public void refreshCastListBusEvent(BusEvents.RefreshCastListBusEvent refreshCastListBusEvent) {
        if (refreshCastListBusEvent.getRetunValue() == null)
            return;

        if (castFragment != null) {
            castFragment.onResumeCastList(refreshCastListBusEvent.getRetunValue().isCancle(), refreshCastListBusEvent.getRetunValue().getCastObject());
        }
    }

    /**
     * Playback completion and playback errors both reset the bar to its play icon.
     */
    @Subscribe
    public void mediaPlayerServiceCompletion(BusEvents.MediaPlayerServiceCompletionBusEvent playerServiceCompletionBusEvent) {
        try {
            playerBarView.setBtnPlayPause(false);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Subscribe
    public void MediaPlayerServiceErrorBusEvent(BusEvents.MediaPlayerServiceErrorBusEvent serviceErrorBusEvent) {
        try {
            playerBarView.setBtnPlayPause(false);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Subscribe
    public void MediaPlayerServiceSetCastTitleBusEvent(BusEvents.MediaPlayerServiceSetCastTitleBusEvent serviceSetCastTitleBusEvent) {
        try {
            playerBarView.setData();
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Feeds the bar's progress with the position and duration carried by the event; a missing
     * return value throws and is logged.
     */
    @Subscribe
    public void mediaPlayerServiceSeekAndTimeBusEvent(BusEvents.MediaPlayerServiceSeekAndTimeBusEvent playerServiceSeekAndTimeBusEvent) {
        try {
            LogUtil.d("mediaPlayerServiceSeekAndTimeBusEvent event.getRetunValue().getPosition() = " + playerServiceSeekAndTimeBusEvent.getRetunValue().getPosition());

            playerBarView.setPlayerProgressBar(playerServiceSeekAndTimeBusEvent.getRetunValue().getPosition(), playerServiceSeekAndTimeBusEvent.getRetunValue().getDuration());
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * The event's show flag switches the bar's loading indicator on or off.
     */
    @Subscribe
    public void mediaPlayerLoadingDialogShowBusEvent(BusEvents.MediaPlayerLoadingDialogShowBusEvent playerLoadingDialogShowBusEvent) {
        try {
            if (playerLoadingDialogShowBusEvent.getRetunValue().isShow()) {
                playerBarView.showLoadingProgressBar();
            } else {
                playerBarView.hideLoadingProgressBar();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Picks one detail banner at random per call: nextInt(size) yields 0 to size-1, so 3 banners
     * give 0, 1 or 2. The BannerObject is kept in the view's tag for onClick. With no main data or
     * an empty list, the view is hidden.
     */
    private void setImgDetailBanner() {
        if (AppApplication.getMainApiObject() != null && AppApplication.getMainApiObject().getDetailViewBanner() != null && AppApplication.getMainApiObject().getDetailViewBanner().size() > 0) {
            Random generator = new Random();
            int idx = generator.nextInt(AppApplication.getMainApiObject().getDetailViewBanner().size());
            imgDetailBanner.setVisibility(View.VISIBLE);

            Glide.with(this)
                    .load(AppApplication.getMainApiObject().getDetailViewBanner().get(idx).getBannerImageUrl())
                    .into(imgDetailBanner);
            imgDetailBanner.setTag(AppApplication.getMainApiObject().getDetailViewBanner().get(idx));
            imgDetailBanner.setOnClickListener(this);
        } else {
            imgDetailBanner.setVisibility(View.GONE);
        }
    }

    public void setAdsContainer(int layoutId) {
        adlibManager.setAdsContainer(layoutId);
    }


    /**
     * Filled by the adapter's getItem or by the public setters. Every user null-checks them
     * because the pager may not have created a page yet.
     */
    private CastFragmentAdapter castFragmentAdapter;
    private CastFragment castFragment = null;
    private ReplyFragment replyFragment = null;

    /**
     * Exactly two pages: 0 for episodes and 1 for reviews. FragmentPagerAdapter calls getItem only
     * when no fragment exists yet for a position, so for fragments the FragmentManager restores,
     * these fields change only through setCastFragment and setReplyFragment.
     */
    private class CastFragmentAdapter extends FragmentPagerAdapter {

        private CastFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    // Returns the cached fragment, so repeated calls for a position give the same
                    // instance.
                    if (castFragment == null) {
                        castFragment = CastFragment.newInstance(position);
                    }
                    return castFragment;
                case 1:
                    if (replyFragment == null) {
                        replyFragment = ReplyFragment.newInstance(position);
                    }
                    return replyFragment;
                default:
                    return null;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }

        @Override
        public int getCount() {
            return 2;
        }
    }

    /**
     * The object may be filled in place by netReqProgramInfomation or replaced by onNewIntent, so
     * a reference kept across a new intent can point at the old program.
     */
    public ProgramObject getProgramObject() {
        return programObject;
    }

    /**
     * Subscriptions added through this getter are disposed together with the activity's own in
     * onDestroy.
     */
    public CompositeDisposable getCompositeDisposable() {
        return compositeDisposable;
    }

    /**
     * Opening the program already shown does nothing. Otherwise this instance finishes and a new
     * one starts with a ProgramObject holding only id and title. Lacking a thumbnail, it takes
     * onCreate's fetch-by-id path.
     */
    @Override
    public void onClickDetailMove(CastObject castObject) {
        if (castObject != null) {
            if (programObject != null && programObject.getProgramId().equals(castObject.getProgramId())) {
                return;
            } else {
                ProgramObject nextProgramObject = new ProgramObject();
                nextProgramObject.setProgramId(castObject.getProgramId());
                nextProgramObject.setProgramName(castObject.getProgramTitle());

                finish();


                Intent intent = new Intent(CastActivity.this, CastActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra(CastActivity.INTENT_EXTRA_KEY_PROGRAM_OBJECT, nextProgramObject);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onClickBroadCastMove(CastObject castObject) {
        // Starts playback of the tapped cast through CommonUtil with descending order. When
        // offline (UNKNOWN), it only shows a toast.
        if (AndroidUtil.getNetworkState(this) != NetworkInfo.State.UNKNOWN) {
            if (castObject != null) {
                CommonUtil.clickListCastPlay(CastActivity.this, castObject, "DESC", false);
            }
        } else {
            Toast toast = Toast.makeText(CastActivity.this, "네트워크가 연결되지 않았습니다.\n네트워크 연결 후 다시 시도해주세요.", Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Acts on the session's current state: PLAYING pauses, PAUSED resumes, and STOPPED or NONE
     * starts the given cast. Other states, such as buffering, do nothing. A null controller or
     * state throws into the Throwable catch.
     */
    @Override
    public void onClickPlayerPlayPause(CastObject castObject) {
        try {
            if (mediaControllerCompat.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
                mediaControllerCompat.getTransportControls().pause();
            } else if (mediaControllerCompat.getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED) {
                mediaControllerCompat.getTransportControls().play();
            } else if (mediaControllerCompat.getPlaybackState().getState() == PlaybackStateCompat.STATE_STOPPED ||
                    mediaControllerCompat.getPlaybackState().getState() == PlaybackStateCompat.STATE_NONE) {
                if (AndroidUtil.getNetworkState(CastActivity.this) != NetworkInfo.State.UNKNOWN) {
                    if (castObject != null) {
                        try {
                            final CastObject finalCast = castObject;

                            // A saved position above 0 lets the user choose: resume keeps
                            // seekToTime, start over sets it to 0. Both then send the cast the
                            // same way as the direct path below.
                            if (finalCast.getSeekToTime() > 0) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(CastActivity.this, R.style.Theme_AppCompat_Light_Dialog_MinWidth);
                                builder.setMessage("마지막 재생 위치부터 이어듣기가 가능합니다.\n이어듣기 하시겠습니까?");
                                builder.setPositiveButton("이어듣기", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        try {

                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("MEDIAPLAYERSERVICE_DATA_CASEOBJECT", finalCast);
                                            // The cast is handed to the session as a custom
                                            // action, so the action name and bundle key must match
                                            // what the session's custom-action handler reads.
                                            // Afterwards it is recorded as last played when
                                            // storage permission is granted.
                                            mediaControllerCompat.getTransportControls().sendCustomAction("MEDIASESSIONCOMPAT_ACTION_GET_CASEOBJECT", bundle);

                                            try {
                                                if (ContextCompat.checkSelfPermission(CastActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                                    AppLastDB.getInstance(CastActivity.this, AppApplication.isScopedStorageMode()).iLastCastT("I", finalCast);
                                                }
                                            } catch (SQLiteException e) {
                                                LogUtil.e(e);
                                            } catch (Exception e) {
                                                LogUtil.e(e);
                                            }

                                        } catch (Exception e) {
                                            LogUtil.e(e);
                                        }
                                    }
                                });
                                builder.setNegativeButton("처음부터 듣기", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        try {
                                            // Resets the position on the passed object itself, so
                                            // the caller's CastObject also reads 0 afterwards.
                                            finalCast.setSeekToTime(0);

                                            Bundle bundle = new Bundle();
                                            bundle.putSerializable("MEDIAPLAYERSERVICE_DATA_CASEOBJECT", finalCast);
                                            mediaControllerCompat.getTransportControls().sendCustomAction("MEDIASESSIONCOMPAT_ACTION_GET_CASEOBJECT", bundle);

                                            try {
                                                if (ContextCompat.checkSelfPermission(CastActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                                    AppLastDB.getInstance(CastActivity.this, AppApplication.isScopedStorageMode()).iLastCastT("I", finalCast);
                                                }
                                            } catch (SQLiteException e) {
                                                LogUtil.e(e);
                                            } catch (Exception e) {
                                                LogUtil.e(e);
                                            }

                                        } catch (Exception e) {
                                            LogUtil.e(e);
                                        }
                                    }
                                });
                                builder.show();
                            } else {

                                try {

                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("MEDIAPLAYERSERVICE_DATA_CASEOBJECT", finalCast);
                                    mediaControllerCompat.getTransportControls().sendCustomAction("MEDIASESSIONCOMPAT_ACTION_GET_CASEOBJECT", bundle);

                                    try {
                                        if (ContextCompat.checkSelfPermission(CastActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                            AppLastDB.getInstance(CastActivity.this, AppApplication.isScopedStorageMode()).iLastCastT("I", finalCast);
                                        }
                                    } catch (SQLiteException e) {
                                        LogUtil.e(e);
                                    } catch (Exception e) {
                                        LogUtil.e(e);
                                    }

                                } catch (Exception e) {
                                    LogUtil.e(e);
                                }
                            }
                        } catch (Exception e) {
                            LogUtil.e(e);
                        }
                    }
                } else {
                    Toast toast = Toast.makeText(CastActivity.this, "네트워크가 연결되지 않았습니다.\n네트워크 연결 후 다시 시도해주세요.", Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    /**
     * Returns to MainActivity, reusing its running instance, with
     * INTENT_EXTRA_KEY_MY_CAST_LAST_MOVE set to true, and closes this screen.
     */
    @Override
    public void onClickLastMyMove() {
        Intent intent = new Intent(CastActivity.this, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("INTENT_EXTRA_KEY_MY_CAST_LAST_MOVE", true);
        startActivity(intent);
        finish();
    }

    /**
     * Any state other than PLAYING, including buffering and paused, shows the play icon. A null
     * state is ignored.
     */
    private MediaControllerCompat.Callback mediaControllerCompatCallback = new MediaControllerCompat.Callback() {

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            super.onPlaybackStateChanged(state);

            if (state == null) {
                return;
            }

            LogUtil.d("mediaControllerCompatCallback state = " + state);
            if (state.getState() != PlaybackStateCompat.STATE_PLAYING) {
                playerBarView.setBtnPlayPause(false);
            } else {
                playerBarView.setBtnPlayPause(true);
            }
        }
    };

    public ReplyFragment getReplyFragment() {
        return replyFragment;
    }

    public CastFragment getCastFragment() {
        return castFragment;
    }

    public void setCastFragment(CastFragment castFragment) {
        this.castFragment = castFragment;
    }

    public void setReplyFragment(ReplyFragment replyFragment) {
        this.replyFragment = replyFragment;
    }

    private ViewPager.OnPageChangeListener onPageChangerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // Keeps the tab labels in step with swipes. Positions match the adapter's two pages.
        @Override
        public void onPageSelected(int position) {
            switch (position) {
                case 0:
                    castCountTextView.setSelected(true);
                    replyCountTextView.setSelected(false);
                    break;
                case 1:
                    castCountTextView.setSelected(false);
                    replyCountTextView.setSelected(true);
                    break;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * clickActionHeart later parses this text back as an integer.
     */
    public void setHeartText(int cnt) {
        textHeart.setText(String.valueOf(cnt));
    }

    /**
     * Rereads every permission-dependent state after a permission dialog closes, and reloads the
     * episode list with the saved ordering.
     */
    public void permissionRefreshView() {
        checkBookmark();
        checkBtnHeart();

        netRepCheckEpisode();

        if (castFragment != null) {
            castFragment.netReqList(intentCastListOrdering);
        }
    }

    /**
     * Stores the ordering before reloading, so a later permissionRefreshView keeps it.
     */
    public void getOrderList(String orderFlag) {
        try {
            this.intentCastListOrdering = orderFlag;
            if (castFragment != null) {
                castFragment.netReqList(intentCastListOrdering);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    public void initSearch() {
        try {
            if (castFragment != null) {
                castFragment.initSearch();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    public void getSearchList(String keyword) {
        try {
            if (castFragment != null) {
                castFragment.getSearchList(keyword);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    public void getCalendarSearchList(String startString, String endString, String keyword) {
        try {
            if (castFragment != null) {
                castFragment.getCalendarSearchList(startString, endString, keyword);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    public void scrollToprecyclerView() {
        try {
            if (castFragment != null) {
                castFragment.scrollToprecyclerView();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Unlike getOrderList, this does not store the reply ordering.
     */
    public void getOrderReplyList(String orderFlag) {

        try {
            if (replyFragment != null) {
                replyFragment.netReqList(orderFlag);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }

    }

    public void setWriteNickName(ReplyObject object) {
        if (object != null && replyFragment != null) {
            replyFragment.setWriteNickName(object);
        }
    }

    /**
     * Reports a push-notification click for statId using the application context. The request is
     * queued with enqueue outside compositeDisposable, so it is not cancelled with the activity,
     * and its outcome is only logged.
     */
    private void netFCMClickLog(String statId) {
        Context mContext = AppApplication.getAppContext();

        RetrofitNetworkManager.getInstance(mContext.getString(R.string.api_app_base))
                .requestGetFcmClickLog(statId)
                .enqueue(new retrofit2.Callback<ResponseBody>() {


                    @Override
                    public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                        LogUtil.d("requestGetFcmClickLog response.isSuccessful() = " + response.isSuccessful());

                    }


                    @Override
                    public void onFailure(Call<ResponseBody> call, Throwable t) {
                    }
                });

    }


    /**
     * Starts the download of a cast passed under INTENT_DOWNLOAD_CAST_OBJECT; without one, nothing
     * happens. When offline, it shows a centered toast.
     */
    private void downloadCast(Intent intent) {
        final CastObject castObject = (CastObject) intent.getSerializableExtra("INTENT_DOWNLOAD_CAST_OBJECT");
        if (castObject != null) {
            if (AndroidUtil.getNetworkState(CastActivity.this) != NetworkInfo.State.UNKNOWN) {
                final String WifiDown = StringUtils.getAppPreferences(CastActivity.this, "SharedPreferences_key_Wifi_Down_Pop_YN");
                // A missing preference counts as N, so no Wi-Fi prompt is shown.
                final String wifiDownPopupYN = TextUtils.isEmpty(WifiDown) ? "N" : WifiDown;

                // The prompt appears only when the Wi-Fi-only preference is Y and Wi-Fi is not
                // connected. Confirming sets the preference to N before starting the download;
                // cancel leaves both untouched.
                if (wifiDownPopupYN.equalsIgnoreCase("Y") && !((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnected()) {
                    AlertDialog.Builder alert_confirm = new AlertDialog.Builder(CastActivity.this, R.style.Theme_AppCompat_Light_Dialog_MinWidth);

                    float padding_24dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources().getDisplayMetrics());
                    float padding_16dp = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());

                    final TextView tvTitle = new TextView(CastActivity.this);
                    // Title Color
                    tvTitle.setBackgroundColor(Color.parseColor("#7D7BC9"));
                    // Title Align, Padding
                    tvTitle.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                    tvTitle.setPadding((int) padding_24dp, (int) padding_16dp, (int) padding_24dp, (int) padding_16dp);
                    // Title Text
                    tvTitle.setText("\uc54c\ub9bc");
                    // Title TextAppearance
                    tvTitle.setTextColor(Color.WHITE);
                    tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);

                    alert_confirm.setCustomTitle(tvTitle);
                    alert_confirm.setCancelable(false);
                    alert_confirm.setMessage("Wi-Fi 환경에서만 다운로드 받도록 설정이 되어 있습니다. 설정을 변경하고 다운 받으시겠습니까?\n(설정 변경시 별도 데이터 요금이 발생할 수 있습니다.)\n");
                    alert_confirm.setPositiveButton(getString(R.string.string_privacy_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            StringUtils.setAppPreferences(CastActivity.this, "SharedPreferences_key_Wifi_Down_Pop_YN", "N");
                            CommonUtil.castDownloadStart(CastActivity.this, castObject, null, 0);
                            dialog.dismiss();
                        }
                    });
                    alert_confirm.setNegativeButton(getString(R.string.label_permission_cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert_confirm.show();
                } else {
                    CommonUtil.castDownloadStart(CastActivity.this, castObject, null, 0);
                }
            } else {
                Toast toast = Toast.makeText(CastActivity.this, "네트워크가 연결되지 않았습니다.\n네트워크 연결 후 다시 시도해주세요.", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        }
    }

}
