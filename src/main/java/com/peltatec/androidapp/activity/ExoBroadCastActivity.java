/*
 * Runs the playback screen for casts and acts as the user interface of a media session that
 * ExoPlayerService owns. onCreate binds both the normal and the fullscreen controls and connects a
 * MediaBrowserCompat. When the connection is made, the connection callback builds a
 * MediaControllerCompat and reads the intent extras to decide what to send the service, falling
 * back to the last cast saved in AppLastDB. The service reports titles, progress, buffering,
 * completion and errors back through Otto bus events, and the @Subscribe handlers apply each one
 * to both sets of controls. User actions go the other way as transport controls or named custom
 * actions, and touches on the video view drive a fullscreen overlay that hides itself on a timer.
 */
package com.peltatec.androidapp.activity;

import android.Manifest;
import android.animation.Animator;
import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.app.integration.app.info.AppInfoEnum;
import com.bumptech.glide.Glide;
import com.free.cast.listen.one.object.CastObject;
import com.free.cast.listen.one.object.ProgramObject;
import com.peltatec.androidapp.R;
import com.peltatec.androidapp.db.AppLastDB;
import com.peltatec.androidapp.object.BannerObject;
import com.peltatec.androidapp.object.BroadCastObject;
import com.peltatec.androidapp.otto.BusEvents;
import com.peltatec.androidapp.otto.BusProvider;
import com.peltatec.androidapp.otto.vo.BusEventRetunValueMediaSeekAndTime;
import com.peltatec.androidapp.service.DownloadService;
import com.peltatec.androidapp.service.ExoPlayerService;
import com.peltatec.androidapp.view.MediaPlayerService2ReservationTerminateDialog;
import com.peltatec.androidapp.view.PlaybackSpeedSetupDialog;
import com.google.android.exoplayer2.ui.PlayerView;
import com.mocoplex.adlib.AdlibActivity;
import com.elrotec.android.util.AndroidUtil;
import com.elrotec.android.util.DateUtil;
import com.elrotec.android.util.LogUtil;
import com.elrotec.android.util.StringUtils;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.util.ArrayList;
import java.util.Random;

/**
 * 캐스트 재생 Activity Class
 */
public class ExoBroadCastActivity extends AdlibActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
            MediaPlayerService2ReservationTerminateDialog.OnDialogReservationTerminateListener, PlaybackSpeedSetupDialog.OnDialogPlaybackSpeedSetupOkListener ,View.OnTouchListener,GestureDetector.OnGestureListener,GestureDetector.OnDoubleTapListener {

	/**
	 * Used as a prefix in the onResume and onDestroy log lines.
	 */
	private static final String TAG = ExoBroadCastActivity.class.getSimpleName();

    /** 재생 모드. */
    public static final String ENDLESS = "ENDLESS";

    /**
     * Play mode in which, on completion, the loading title is shown only if the service's
     * broadcast has a previous cast; it is third in the cycle that onClickModeImageButton steps
     * through.
     */
    public static final String ENDLESS_DESC = "ENDLESS_DESC";

    /**
     * Play mode that onClickModeImageButton also uses in place of an empty saved mode, so the
     * first tap with nothing saved moves to ENDLESS.
     */
    public static final String ONE_END = "ONE_END";

    /**
     * Last mode in the cycle; the next tap after it returns to ONE_END.
     */
    public static final String ONE_REPLAY = "ONE_REPLAY";

    /** INTENT EXTRA KEY - 메인액디비티에서 들어왔는지 여부. */
    public static final String INTENT_EXTRA_KEY_COME_MAINACTIVITY = "INTENT_EXTRA_KEY_COME_MAINACTIVITY";

    /**
     * Read in onCreate and again in onNewIntent. It is passed to the service, and when true every
     * cast title shown on screen gets the "[다운목록] " prefix.
     */
    public static final String INTENT_EXTRA_KEY_COME_MYDOWNLOAD = "INTENT_EXTRA_KEY_COME_MYDOWNLOAD";

    /** INTENT EXTRA KEY - 캐스트 데이터. */
    public static final String INTENT_EXTRA_KEY_CAST_OBJECT = "INTENT_EXTRA_KEY_CAST_OBJECT";

    /** INTENT EXTRA KEY - 방송 데이터. */
    public static final String INTENT_EXTRA_KEY_BROADCAST_OBJECT = "INTENT_EXTRA_KEY_BROADCAST_OBJECT";

    /**
     * When true, or when the notification flag is set, onConnected starts nothing and only
     * rebuilds the screen from what the service already holds.
     */
    public static final String INTENT_EXTRA_KEY_CONTINUE = "INTENT_EXTRA_KEY_CONTINUE";

    /**
     * The ordering string received from the caller is kept in castActivityOrdering and passed back
     * to CastActivity on back press or on a program title tap.
     */
    public static final String INTENT_EXTRA_KEY_CAST_ACTIVITY_LIST_ORDERING = "INTENT_EXTRA_KEY_CAST_ACTIVITY_LIST_ORDERING";

    /** 종료예약 Dialog. */
    private MediaPlayerService2ReservationTerminateDialog reservationTerminateDialog;

    /** 배너 랜덤 선택. */
    private Random random;

    /** 프로그램 제목. */
    private LinearLayout layoutProgramTitle;

    /** 프로그램 제목. */
    private TextView programTitleTextView;

    /** 캐스트 제목. */
    private TextView castTitleTextView;

    /** 현재시간 TextView. */
    private TextView currentTimeTextView;

    /** 종료시간 TextView. */
    private TextView totalTimeTextView;

    /** 시크바. */
    private SeekBar seekBar;

    /** 종료예약 Button. */
    private ImageButton reservationTerminateImageButton;

    /** 이전 ImageButton. */
    private ImageButton prevImageButton;

    /** 재생 ImageButton. */
    private ImageButton playImageButton;

    /** 다음 ImageButton. */
    private ImageButton nextImageButton;

    /** 재생모드 ImageButton. */
    private ImageButton modeImageButton;

    /** 로딩 표시 ProgressBar. */
    private ProgressBar mediaplayerProgressbar;

    /** 10초전  10초후 30초전 30초후 버튼 추가 */
    private ImageButton seekTenSecBeforeImageButton, seekTenSecAfterImageButton, seekThirtySecBeforeImageButton, seekThirtySecAfterImageButton;

    /** 북마크 */
    private ImageButton bookmarkImageButton;

    /**
     * Tapping it does the same as the back key, through onClickGoPlayListImageButton.
     */
    private ImageButton golistImageButton;

    /** 배너. */
    private ImageView bannerImageView;

    /**
     * Alternative bookmark button that is shown only below API 23, where bookmarkImageButton is
     * hidden; onClick sends the same bookmark action for both.
     */
    private ImageButton btnBookmark;

    /**
     * Shown only on API 23 and above; onResume and the speed bus event set its label from the
     * saved speed preference.
     */
    private Button btnPlaybackSpeed;

    /**
     * Hidden on entering fullscreen and shown again in setNoFullScreenMode, together with
     * layoutBottom.
     */
    private LinearLayout layoutTop;

    private LinearLayout layoutBottom;

    /**
     * The video surface. It is bound to the service's player only when a cast with content type
     * "V" arrives, and its touches either enter fullscreen or go to the gesture detector.
     */
    private PlayerView playerView;

    /**
     * Overlay title that slides in from the top while fullscreen controls are shown.
     */
    private TextView fullscreenCastTitleTextView;

    /** 전체화면 이전 */
    private ImageButton fullscreenPrevImageButton;

    /** 전체화면 재생 */
    private ImageButton fullscreenPlayImageButton;

    /** 전체화면 다음 */
    private ImageButton fullscreenNextImageButton;

    /**
     * Shown and hidden together with mediaplayerProgressbar, but only while isFullScreen is true.
     */
    private ProgressBar fullScreenMediaplayerProgressbar;

    /**
     * Container for the fullscreen seek bar and time labels; it slides in from the bottom.
     */
    private LinearLayout fullscreenLayoutSeekbar;

    private TextView fullScreenCurrentTimeTextView;

    private TextView fullScreenTotalTimeTextView;

    /**
     * Gets the same listener and the same updates as seekBar, so both bars always hold the same
     * max and progress.
     */
    private SeekBar fullScreenSeekBar;

    /**
     * Tapping it leaves fullscreen. onCreate sets its right margin according to the hardware keys
     * the device reports.
     */
    private RelativeLayout fullscreenColseLayout;

    private Button fullscreenColseBtn;

    /**
     * Hint shown for 5000 ms when a video cast starts outside fullscreen, then hidden by
     * videoTouchGuideRunnable.
     */
    private TextView fullscreenTouchGuide;

    /** 풀스크린 모드. */
    private boolean isFullScreen = false;

	/**
     * on start
     */
    @Override
    protected void onStart() {
    	// Nothing is set up here; the browser connection is started in onCreate instead.
    	LogUtil.d("onStart");
        super.onStart();
    }

    /**
     * onCreate
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
	protected void onCreate(Bundle savedInstanceState) {

        // The browser is created and connected before super.onCreate, and only if none exists.
        // connect() returns at once and the controller is built later in onConnected, so until
        // then every handler that touches mediaControllerCompat fails inside its own try and only
        // logs.
        if (mediaBrowserCompat == null) {
            mediaBrowserCompat = new MediaBrowserCompat(this, new ComponentName(this, ExoPlayerService.class),
                        connectionCallback, getIntent().getExtras());
            mediaBrowserCompat.connect();
        }

        super.onCreate(savedInstanceState);

        LogUtil.d("onCreate savedInstanceState = " + savedInstanceState);

        // All view setup shares one try block: an exception in any step logs and leaves the views
        // after it unbound and without listeners.
        try {
            AndroidUtil.setStatusBarColor(this, getResources().getColor(R.color.color_player_status_bar));
            setContentView(R.layout.activity_exobroard_cast);

            this.random = new Random();

            // Decides in onBackPressed whether CastActivity is reopened before this screen closes.
            this.isComeMainActivity = getIntent().getBooleanExtra(INTENT_EXTRA_KEY_COME_MAINACTIVITY, false);

            this.isComeMyDownload = getIntent().getBooleanExtra(INTENT_EXTRA_KEY_COME_MYDOWNLOAD, false);

            // The service is told where playback came from, using the same flag that drives the
            // title prefix here.
            ExoPlayerService.getInstance().setComeMyDownload(this.isComeMyDownload);

            this.layoutProgramTitle = (LinearLayout) findViewById(R.id.layout_program_title);
            this.programTitleTextView = (TextView) findViewById(R.id.broadcast_programe_title_textview);
            // Screen width minus 114 dp in pixels. For example, if getDpToPix returns 342 for 114
            // dp on a 1080 px wide screen, the title is capped at 738 px.
            int maxWidth = AndroidUtil.getScreenWidth(this) - AndroidUtil.getDpToPix(this, 114);
            programTitleTextView.setMaxWidth(maxWidth);
            this.castTitleTextView = (TextView) findViewById(R.id.broadcast_cast_title_textview);
            // A TextView with marquee ellipsizing scrolls only while it is selected; for any other
            // ellipsizing this call has no visible effect.
            this.castTitleTextView.setSelected(true);
            this.currentTimeTextView = (TextView) findViewById(R.id.broadcast_current_time_textview);
            this.totalTimeTextView = (TextView) findViewById(R.id.broadcast_total_time_textview);
            this.seekBar = (SeekBar) findViewById(R.id.broadcast_seekbar);
            this.reservationTerminateImageButton = (ImageButton) findViewById(R.id.broadcast_terminate_reservation_imagebutton);
            this.prevImageButton = (ImageButton) findViewById(R.id.broadcast_prev_imagebutton);
            this.playImageButton = (ImageButton) findViewById(R.id.broadcast_play_imagebutton);
            this.nextImageButton = (ImageButton) findViewById(R.id.broadcast_next_imagebutton);
            this.modeImageButton = (ImageButton) findViewById(R.id.broadcast_play_mode_imagebutton);
            this.mediaplayerProgressbar = (ProgressBar) findViewById(R.id.mediaplayer_progressbar);
            this.seekTenSecBeforeImageButton = (ImageButton) findViewById(R.id.broadcast_10sec_before_imagebutton);
            this.seekTenSecAfterImageButton = (ImageButton) findViewById(R.id.broadcast_10sec_after_imagebutton);
            this.seekThirtySecBeforeImageButton = (ImageButton) findViewById(R.id.broadcast_30sec_before_imagebutton);
            this.seekThirtySecAfterImageButton = (ImageButton) findViewById(R.id.broadcast_30sec_after_imagebutton);
            this.bookmarkImageButton = (ImageButton) findViewById(R.id.broadcast_bookmark_imagebutton);
            this.bannerImageView = (ImageView) findViewById(R.id.broadcast_activity_banner_imageview);
            this.golistImageButton = (ImageButton) findViewById(R.id.broadcast_golist_imagebutton);
            this.btnBookmark = (ImageButton) findViewById(R.id.btn_bookmark);
            this.btnPlaybackSpeed = (Button) findViewById(R.id.btn_playback_speed);
            this.layoutTop = (LinearLayout) findViewById(R.id.layout_top);
            this.layoutBottom = (LinearLayout) findViewById(R.id.layout_bottom);
            this.playerView = findViewById(R.id.video_view);
            this.fullscreenCastTitleTextView = (TextView) findViewById(R.id.fullscreen_broadcast_cast_title_textview);
            this.fullscreenCastTitleTextView.setSelected(true);
            this.fullscreenPrevImageButton = (ImageButton) findViewById(R.id.fullscreen_broadcast_prev_imagebutton);
            this.fullscreenPlayImageButton = (ImageButton) findViewById(R.id.fullscreen_broadcast_play_imagebutton);
            this.fullscreenNextImageButton = (ImageButton) findViewById(R.id.fullscreen_broadcast_next_imagebutton);
            this.fullScreenMediaplayerProgressbar = (ProgressBar) findViewById(R.id.fullscreen_mediaplayer_progressbar);
            this.fullscreenLayoutSeekbar = (LinearLayout) findViewById(R.id.fullscreen_layout_seekbar);
            this.fullScreenCurrentTimeTextView = (TextView) findViewById(R.id.fullscreen_broadcast_current_time_textview);
            this.fullScreenTotalTimeTextView = (TextView) findViewById(R.id.fullscreen_broadcast_total_time_textview);
            this.fullScreenSeekBar = (SeekBar) findViewById(R.id.fullscreen_broadcast_seekbar);
            this.fullscreenColseLayout = (RelativeLayout) findViewById(R.id.fullscreen_colse_layout);
            this.fullscreenColseBtn = (Button) findViewById(R.id.fullscreen_colse_btn);

            // Neither a permanent menu key nor a hardware back key is taken as the sign that the
            // close area needs 50 dp of right margin; otherwise the margin is reset to 0.
            boolean hasMenuKey = ViewConfiguration.get(this).hasPermanentMenuKey();
            boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            LogUtil.d("hasMenuKey = " + hasMenuKey + ", hasBackKey = " + hasBackKey);
            // The cast requires the close layout's parent to be a LinearLayout; a
            // ClassCastException here would end the setup in the catch below.
            LinearLayout.LayoutParams fullscreenColseLayoutParam = (LinearLayout.LayoutParams) this.fullscreenColseLayout.getLayoutParams();
            if (hasMenuKey == false && hasBackKey == false) {
                int marrginPx = AndroidUtil.getDpToPix(this, 50);
                fullscreenColseLayoutParam.rightMargin = marrginPx;
            } else {
                fullscreenColseLayoutParam.rightMargin = 0;
            }
            this.fullscreenColseLayout.setLayoutParams(fullscreenColseLayoutParam);
            this.fullscreenTouchGuide = (TextView) findViewById(R.id.fullscreen_touch_guide);

            // The detector reports single and double taps back to this activity, and onTouch feeds
            // it only while the screen is in fullscreen.
            this.gestureDetector = new GestureDetector(this,this);
            this.gestureDetector.setOnDoubleTapListener(this);

            this.layoutProgramTitle.setOnClickListener(this);
            this.seekBar.setOnSeekBarChangeListener(this);
            this.reservationTerminateImageButton.setOnClickListener(this);
            this.prevImageButton.setOnClickListener(this);
            this.playImageButton.setOnClickListener(this);
            this.nextImageButton.setOnClickListener(this);
            this.modeImageButton.setOnClickListener(this);
            this.seekTenSecBeforeImageButton.setOnClickListener(this);
            this.seekTenSecAfterImageButton.setOnClickListener(this);
            this.seekThirtySecBeforeImageButton.setOnClickListener(this);
            this.seekThirtySecAfterImageButton.setOnClickListener(this);
            this.bannerImageView.setOnClickListener(this);
            this.golistImageButton.setOnClickListener(this);
            this.bookmarkImageButton.setOnClickListener(this);
            this.btnBookmark.setOnClickListener(this);
            this.btnPlaybackSpeed.setOnClickListener(this);
            this.playerView.setOnTouchListener(this);
            this.fullscreenPrevImageButton.setOnClickListener(this);
            this.fullscreenPlayImageButton.setOnClickListener(this);
            this.fullscreenNextImageButton.setOnClickListener(this);
            this.fullscreenColseLayout.setOnClickListener(this);
            this.fullscreenColseBtn.setOnClickListener(this);
            this.fullScreenSeekBar.setOnSeekBarChangeListener(this);

            // Both bars start at 0 of 100 and both time labels at zero until the first seek and
            // time event carries a real duration.
            initSeekbarTextMediaPlayer();

            // Created once and reused. Its selection comes back through
            // onClickReservationTerminateSetupTime.
            this.reservationTerminateDialog = new MediaPlayerService2ReservationTerminateDialog(this);
            this.reservationTerminateDialog.setOnListener(this);

            // The speed dialog's window is sized to the screen width minus 190 dp and to the
            // height of its content; its OK comes back through OnDialogPlaybackSpeedSetupOk.
            this.playbackSpeedSetupDialog = new PlaybackSpeedSetupDialog(this);
            this.playbackSpeedSetupDialog.setOnListener(this);
            WindowManager.LayoutParams reservationTerminateDialogLayoutParams = this.playbackSpeedSetupDialog.getWindow().getAttributes();
            reservationTerminateDialogLayoutParams.width = AndroidUtil.getScreenWidth(ExoBroadCastActivity.this) - AndroidUtil.getDpToPix(ExoBroadCastActivity.this, 190);
            reservationTerminateDialogLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            this.playbackSpeedSetupDialog.getWindow().setAttributes(reservationTerminateDialogLayoutParams);

            // Below API 23 the speed button and the normal bookmark button are hidden and
            // btnBookmark is shown in their place; from API 23 up it is the other way round.
            if(android.os.Build.VERSION.SDK_INT < 23) {
                this.btnPlaybackSpeed.setVisibility(View.GONE);
                this.bookmarkImageButton.setVisibility(View.GONE);
                this.btnBookmark.setVisibility(View.VISIBLE);
            } else {
                this.btnPlaybackSpeed.setVisibility(View.VISIBLE);
                this.bookmarkImageButton.setVisibility(View.VISIBLE);
                this.btnBookmark.setVisibility(View.GONE);
            }

            // The @Subscribe methods below receive events only between this call and the
            // unregister in onDestroy.
            BusProvider.getInstance().register(this);

            // Returning false lets the seek bar handle the touch as usual. Returning true consumes
            // it, so the thumb cannot be dragged, while the session is connecting, fast forwarding
            // or rewinding, and also whenever reading the state throws, for example before the
            // controller exists.
            this.seekBar.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        int mediaPlayerState = mediaControllerCompat.getPlaybackState().getState();
                        if (mediaPlayerState != PlaybackStateCompat.STATE_CONNECTING && mediaPlayerState != PlaybackStateCompat.STATE_FAST_FORWARDING && mediaPlayerState != PlaybackStateCompat.STATE_REWINDING) {
                            return false;
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }

                    return true;
                }
            });

            // Same rule as for seekBar, applied to the fullscreen bar.
            this.fullScreenSeekBar.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    try {
                        int mediaPlayerState = mediaControllerCompat.getPlaybackState().getState();
                        if (mediaPlayerState != PlaybackStateCompat.STATE_CONNECTING && mediaPlayerState != PlaybackStateCompat.STATE_FAST_FORWARDING && mediaPlayerState != PlaybackStateCompat.STATE_REWINDING) {
                            return false;
                        }
                    } catch (Exception e) {
                        LogUtil.e(e);
                    }

                    return true;
                }
            });

            // The ad key string resource and the container view id are handed to the AdlibActivity
            // base class.
            setAdlibKey(getString(R.string.adlib_key));
            setAdsContainer(R.id.ads);

        } catch (Exception e) {
            LogUtil.e(e);
        }
    }



    /**
     * Created in onCreate, then disconnected and set to null in onDestroy.
     */
    private MediaBrowserCompat mediaBrowserCompat;

    /**
     * Null until onConnected builds it. Play, pause, skip, seek and every custom action go through
     * its transport controls.
     */
    private MediaControllerCompat mediaControllerCompat;

    /**
     * Set only in onConnected, from the intent that started this activity.
     */
    private String castActivityOrdering;

    /** 미디어 브라우져 컴팩트 구독 정보. */
    private MediaBrowserCompat.ConnectionCallback connectionCallback = new MediaBrowserCompat.ConnectionCallback() {

        /**
         * onConnected
         */
        @Override
        public void onConnected() {
            // The null check means the controller is built and the intent is handled only once,
            // even if the browser connects again.
            super.onConnected();
            try {
                if(mediaControllerCompat == null) {
                    mediaControllerCompat = new MediaControllerCompat(ExoBroadCastActivity.this, mediaBrowserCompat.getSessionToken());
                    mediaControllerCompat.registerCallback(mediaControllerCompatCallback);
                    // Registers the controller with the activity so that the activity's media and
                    // volume keys are routed to this session.
                    MediaControllerCompat.setMediaController(ExoBroadCastActivity.this, mediaControllerCompat);


                    // The icon is set from the state the session already has, because the callback
                    // registered above reports only later changes.
                    if (mediaControllerCompat.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
                        playImageButton.setBackgroundResource(R.drawable.selector_broadcast_pause_btn);
                        fullscreenPlayImageButton.setBackgroundResource(R.drawable.selector_broadcast_pause_btn);
                    } else {
                        playImageButton.setBackgroundResource(R.drawable.selector_broadcast_play_btn);
                        fullscreenPlayImageButton.setBackgroundResource(R.drawable.selector_broadcast_play_btn);
                    }

                    // Branches in this order: a download notification, then a notification or
                    // continue flag, then a cast passed in the intent, then the service's current
                    // cast, and finally the last cast stored in AppLastDB.
                    boolean isDownloadNotificationExtra = getIntent().getBooleanExtra("INTENT_EXTRA_DOWNLOAD_NOTIFICATION", false);
                    boolean isNotificationExtra = getIntent().getBooleanExtra("INTENT_EXTRA_NOTIFICATION", false);
                    boolean isContinue = getIntent().getBooleanExtra(ExoBroadCastActivity.INTENT_EXTRA_KEY_CONTINUE, false);

                    castActivityOrdering = getIntent().getStringExtra(INTENT_EXTRA_KEY_CAST_ACTIVITY_LIST_ORDERING);

                    LogUtil.d("isDownloadNotificationExtra = " + isDownloadNotificationExtra);
                    LogUtil.d("isNotificationExtra = " + isNotificationExtra);
                    LogUtil.d("isContinue = " + isContinue);
                    if (isDownloadNotificationExtra) {
                        // Download notification: the cast is sent to the service with the
                        // GET_CASEOBJECT action and the titles show loading text until the service
                        // posts the real title.
                        CastObject extraDownloadIntentCast = (CastObject) getIntent().getSerializableExtra("INTENT_EXTRA_DOWNLOAD_NOTIFICATION_CAST");
                        LogUtil.d("extraDownloadIntentCast.getSeekToTime() = " + extraDownloadIntentCast.getSeekToTime());
                        Bundle b = new Bundle();
                        b.putSerializable("MEDIAPLAYERSERVICE_DATA_CASEOBJECT", extraDownloadIntentCast);
                        mediaControllerCompat.getTransportControls().sendCustomAction("MEDIASESSIONCOMPAT_ACTION_GET_CASEOBJECT", b);

                        castTitleTextView.setText("캐스트 로딩 중입니다.");
                        fullscreenCastTitleTextView.setText("캐스트 로딩 중입니다.");
                        programTitleTextView.setText(extraDownloadIntentCast.getProgramTitle());

                        // The cast is recorded in AppLastDB only when READ_EXTERNAL_STORAGE is
                        // granted. Database failures are only logged, since playback has already
                        // been requested.
                        try {
                            if (ContextCompat.checkSelfPermission(ExoBroadCastActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                AppLastDB.getInstance(ExoBroadCastActivity.this, AppApplication.isScopedStorageMode()).iLastCastT("I", extraDownloadIntentCast);
                            }
                        } catch (SQLiteException e) {
                            LogUtil.e(e);
                        } catch (Exception e) {
                            LogUtil.e(e);
                        }
                    } else if (isNotificationExtra || isContinue) {
                        LogUtil.d("NOTIFICATION MediaPlayerService.INTENT_EXTRA_NOTIFICATION || isContinue");
                        try {
                            if (ExoPlayerService.getInstance().getBroadCastObject() != null) {
                                BusProvider.getInstance().post(new BusEvents.MediaPlayerServiceSetCastTitleBusEvent(ExoPlayerService.getInstance().getBroadCastObject().getCurrentCast()));
                                // The loading bar is shown only while the session is connecting or
                                // buffering.
                                if (mediaControllerCompat.getPlaybackState().getState() == PlaybackStateCompat.STATE_CONNECTING || mediaControllerCompat.getPlaybackState().getState() == PlaybackStateCompat.STATE_BUFFERING) {
                                    showLoadingProgressBar();
                                }
                                if (ExoPlayerService.getInstance() != null && ExoPlayerService.getInstance().getMediaPlayer() != null) {
                                    if (mediaControllerCompat != null && (mediaControllerCompat.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING || mediaControllerCompat.getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED || mediaControllerCompat.getPlaybackState().getState() == PlaybackStateCompat.STATE_STOPPED)) {
                                        // ExoPlayer positions and durations are in milliseconds
                                        // and are narrowed to int for the seek bars. Buffering is
                                        // sent as 0, so the secondary progress starts empty.
                                        BusEventRetunValueMediaSeekAndTime busEventRetunValueMediaSeekAndTime = new BusEventRetunValueMediaSeekAndTime((int) ExoPlayerService.getInstance().getMediaPlayer().getCurrentPosition(), (int) ExoPlayerService.getInstance().getMediaPlayer().getDuration(), 0);
                                        BusProvider.getInstance().post(new BusEvents.MediaPlayerServiceSeekAndTimeBusEvent(busEventRetunValueMediaSeekAndTime));
                                    }
                                }
                            }
                        } catch (Exception e) {
                            LogUtil.e(e);
                        }
                    } else {
                        //CastActivity 에서 선택한 카스트 정보
                        CastObject extraIntentCast = (CastObject) getIntent().getSerializableExtra(INTENT_EXTRA_KEY_CAST_OBJECT);

                        if (extraIntentCast != null) {
                            LogUtil.d("extraIntentCast = " + extraIntentCast.toString());
                            BroadCastObject extraIntentBroadCast = (BroadCastObject) getIntent().getSerializableExtra(INTENT_EXTRA_KEY_BROADCAST_OBJECT);
                            if (extraIntentBroadCast != null) {
                                Bundle b = new Bundle();
                                b.putSerializable("MEDIAPLAYERSERVICE_DATA_BROADCASEOBJECT", extraIntentBroadCast);
                                mediaControllerCompat.getTransportControls().sendCustomAction("MEDIASESSIONCOMPAT_ACTION_INSTANTLY_MEDIA_START", b);
                            } else {
                                Bundle b = new Bundle();
                                b.putSerializable("MEDIAPLAYERSERVICE_DATA_CASEOBJECT", extraIntentCast);
                                mediaControllerCompat.getTransportControls().sendCustomAction("MEDIASESSIONCOMPAT_ACTION_GET_CASEOBJECT", b);
                            }

                            castTitleTextView.setText("캐스트 로딩 중입니다.");
                            fullscreenCastTitleTextView.setText("캐스트 로딩 중입니다.");
                            programTitleTextView.setText(extraIntentCast.getProgramTitle());

                            try {
                                if (ContextCompat.checkSelfPermission(ExoBroadCastActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                    AppLastDB.getInstance(ExoBroadCastActivity.this, AppApplication.isScopedStorageMode()).iLastCastT("I", extraIntentCast);
                                }
                            } catch (SQLiteException e) {
                                LogUtil.e(e);
                            } catch (Exception e) {
                                LogUtil.e(e);
                            }
                        } else { //최종방송시간이 있는지 찾아서 듣는다.
                            // No cast passed: if the service already has a current cast, only its
                            // title is reposted; otherwise the last stored cast is read from
                            // AppLastDB, which again needs the storage permission.
                            try {
                                if (ExoPlayerService.getInstance() != null && ExoPlayerService.getInstance().getBroadCastObject() != null && ExoPlayerService.getInstance().getBroadCastObject().getCurrentCast() != null) {

                                    try {
                                        BusProvider.getInstance().post(new BusEvents.MediaPlayerServiceSetCastTitleBusEvent(ExoPlayerService.getInstance().getBroadCastObject().getCurrentCast()));
                                    } catch (Exception e) {
                                        LogUtil.e(e);
                                    }
                                } else {
                                    CastObject cast = null;
                                    if (ContextCompat.checkSelfPermission(ExoBroadCastActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                        cast = AppLastDB.getInstance(ExoBroadCastActivity.this, AppApplication.isScopedStorageMode()).sOneLastCastT();
                                    }
                                    if (cast != null) {
                                        // A positive saved position asks the user whether to
                                        // resume or start over; starting over sets seekToTime to 0
                                        // before the cast is sent. A position of 0 or less sends
                                        // the cast at once.
                                        if (cast.getSeekToTime() > 0) {
                                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(ExoBroadCastActivity.this, R.style.Theme_AppCompat_Light_Dialog_MinWidth);
                                            alertDialog.setMessage("마지막 재생 위치부터 이어듣기가 가능합니다.\n이어듣기 하시겠습니까?");
                                            final CastObject finalCast = cast;
                                            alertDialog.setPositiveButton("이어듣기", new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        Bundle b = null;
                                                        b = new Bundle();
                                                        b.putSerializable("MEDIAPLAYERSERVICE_DATA_CASEOBJECT", finalCast);
                                                        mediaControllerCompat.getTransportControls().sendCustomAction("MEDIASESSIONCOMPAT_ACTION_GET_CASEOBJECT", b);
                                                        try {
                                                            if (ContextCompat.checkSelfPermission(ExoBroadCastActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                                                AppLastDB.getInstance(ExoBroadCastActivity.this, AppApplication.isScopedStorageMode()).iLastCastT("I", finalCast);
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
                                          alertDialog.setNegativeButton("처음부터 듣기", new DialogInterface.OnClickListener() {

                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    try {
                                                        finalCast.setSeekToTime(0);
                                                        Bundle b = null;
                                                        b = new Bundle();
                                                        b.putSerializable("MEDIAPLAYERSERVICE_DATA_CASEOBJECT", finalCast);
                                                        mediaControllerCompat.getTransportControls().sendCustomAction("MEDIASESSIONCOMPAT_ACTION_GET_CASEOBJECT", b);
                                                        try {
                                                            if (ContextCompat.checkSelfPermission(ExoBroadCastActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                                                AppLastDB.getInstance(ExoBroadCastActivity.this, AppApplication.isScopedStorageMode()).iLastCastT("I", finalCast);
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
                                            // show() does not block, so the loading titles below
                                            // are set at once. If the dialog is cancelled without
                                            // either button, no action is sent to the service.
                                            alertDialog.show();
                                        } else {
                                            try {
                                                Bundle b = null;
                                                b = new Bundle();
                                                b.putSerializable("MEDIAPLAYERSERVICE_DATA_CASEOBJECT", cast);
                                                mediaControllerCompat.getTransportControls().sendCustomAction("MEDIASESSIONCOMPAT_ACTION_GET_CASEOBJECT", b);
                                                try {
                                                    if (ContextCompat.checkSelfPermission(ExoBroadCastActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                                        AppLastDB.getInstance(ExoBroadCastActivity.this, AppApplication.isScopedStorageMode()).iLastCastT("I", cast);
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
                                        castTitleTextView.setText("캐스트 로딩 중입니다.");
                                        fullscreenCastTitleTextView.setText("캐스트 로딩 중입니다.");
                                        programTitleTextView.setText(cast.getProgramTitle());
                                    } else {
                                        // A missing cast is turned into an exception so that the
                                        // generic catch below shows the "no cast playing" text.
                                        throw new NullPointerException();
                                    }
                                }
                            } catch (SQLiteException e) {
                                LogUtil.e(e);
                            } catch (Exception e) {
                                LogUtil.e(e);
                                castTitleTextView.setText("재생중인 캐스트가 없습니다.");
                                fullscreenCastTitleTextView.setText("재생중인 캐스트가 없습니다.");
                            }
                        }
                    }
                }
            } catch(RemoteException e) {
                e.printStackTrace();
            } catch (Exception e) {
                LogUtil.e(e);
                onBackPressed();
            }
        }
    };

    /** 재생 상태 변경 콜백. */
    private MediaControllerCompat.Callback mediaControllerCompatCallback = new MediaControllerCompat.Callback() {

        // Every state other than playing shows the play icon. Playing shows the pause icon and
        // refreshes both titles from the service's current cast, with the download prefix when
        // isComeMyDownload is set.
        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            super.onPlaybackStateChanged(state);
            if (state == null) {
                return;
            }
            LogUtil.d("mediaControllerCompatCallback state = " + state);
            if (state.getState() != PlaybackStateCompat.STATE_PLAYING) {
                playImageButton.setBackgroundResource(R.drawable.selector_broadcast_play_btn);
                fullscreenPlayImageButton.setBackgroundResource(R.drawable.selector_broadcast_play_btn);
            } else {
                playImageButton.setBackgroundResource(R.drawable.selector_broadcast_pause_btn);
                fullscreenPlayImageButton.setBackgroundResource(R.drawable.selector_broadcast_pause_btn);
                if (ExoPlayerService.getInstance() != null && ExoPlayerService.getInstance().getBroadCastObject() != null && ExoPlayerService.getInstance().getBroadCastObject().getCurrentCast() != null) {
                    castTitleTextView.setText((isComeMyDownload ? "[다운목록] " : "") + ExoPlayerService.getInstance().getBroadCastObject().getCurrentCast().getTitle());
                    fullscreenCastTitleTextView.setText((isComeMyDownload ? "[다운목록] " : "") + ExoPlayerService.getInstance().getBroadCastObject().getCurrentCast().getTitle());
                }
            }
        }
    };

    /**
     * when onStop
     */
	@Override
	protected void onStop() {
		super.onStop();
	}

    /**
     * when resume play
     */
    @Override
    public void onResume() {
    	// Also reached from resumeBroadCastActivityBusEvent, so everything here must tolerate
    	// being run again while the screen is already resumed.
    	LogUtil.d(TAG + " onResume()");
        super.onResume();
        try {
	        // A new random banner is loaded only when the app info object exists and its inspect
	        // flag equals "N", ignoring case.
	        if(AppInfoEnum.INSTANCE.getAppInfoObject() != null) {
				if(AppInfoEnum.INSTANCE.getAppInfoObject().getInspectYn().equalsIgnoreCase("N")) {
					changeBannerImageView();
				}
			}

            // Refreshes the mode icon without a toast, since the mode may have changed while this
            // screen was away.
            setPlayModeButton(ExoPlayerService.getPlayMode(this), false);

			// A reservation time of 0 means no shutdown is scheduled, the same rule used by
			// updateReservationTerminateImageButton.
			if(ExoPlayerService.getReservationSelectTime() != 0) {
				this.reservationTerminateImageButton.setImageResource(R.drawable.player_btn_alram_n);
			} else {
				this.reservationTerminateImageButton.setImageResource(R.drawable.selector_broadcast_terminate_reservation_btn);
			}

            // The handler ignores its event argument, so it can be called directly with null to
            // refresh the speed label from preferences.
            MediaPlayerServicePlayBackSpeedBusEvent(null);
        } catch(Exception e) {
        	LogUtil.e(e);
        }
    }

    /**
     * on pause
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * on destroy
     */
    @Override
    protected void onDestroy() {
    	LogUtil.d(TAG + " onDestroy()");

        try {
            // The controller callback is removed only when a controller exists, that is, after
            // onConnected ran. The browser is always disconnected.
            if (mediaControllerCompat != null) {
                mediaControllerCompat.unregisterCallback(mediaControllerCompatCallback);
                mediaControllerCompat = null;
            }
            if (mediaBrowserCompat != null) {
                mediaBrowserCompat.disconnect();
                mediaBrowserCompat = null;
            }
            // After this the bus no longer calls into this activity's views.
            BusProvider.getInstance().unregister(this);
            // Detaches the view from the service's player so that the view no longer holds a
            // reference to it.
            playerView.setPlayer(null);
		} catch (Exception e) {
			LogUtil.e(e);
		}
        super.onDestroy();
    }

    /**
     * onNewIntent
     */
    @Override
    protected void onNewIntent(Intent intent) {
        // Only the two source flags are updated. setIntent is not called, so getIntent() still
        // returns the intent that created the activity.
        LogUtil.d("onNewIntent");
		LogUtil.intent(intent);
        if (intent != null) {
            this.isComeMainActivity = intent.getBooleanExtra(INTENT_EXTRA_KEY_COME_MAINACTIVITY, false);
            this.isComeMyDownload = intent.getBooleanExtra(INTENT_EXTRA_KEY_COME_MYDOWNLOAD, false);
            ExoPlayerService.getInstance().setComeMyDownload(this.isComeMyDownload);
        }
		super.onNewIntent(intent);
    }

    private boolean isComeMainActivity = false;

    private boolean isComeMyDownload = false;

	/**
	 * In fullscreen, back only leaves fullscreen. Otherwise, unless the screen was opened from the
	 * main activity and as long as the service has a current cast, CastActivity is started for
	 * that cast's program with the saved ordering; the screen then closes through the base class.
	 */
	@Override
	public void onBackPressed() {
        LogUtil.d("onBackPressed()");
        System.out.println("onBackPressed()");
        if(isFullScreen){
            setNoFullScreenMode();
        }else{
            if (isComeMainActivity == false) {
                if (ExoPlayerService.getInstance() != null && ExoPlayerService.getInstance().getBroadCastObject() != null && ExoPlayerService.getInstance().getBroadCastObject().getCurrentCast() != null) {
                    CastObject cast = ExoPlayerService.getInstance().getBroadCastObject().getCurrentCast();
                    ProgramObject programObject = new ProgramObject();
                    programObject.setProgramId(cast.getProgramId());
                    programObject.setProgramName(cast.getProgramTitle());
                    Intent intent = new Intent(this, CastActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses a CastActivity that already sits in the
                    // task and delivers this intent to it instead of stacking a new copy.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("INTENT_EXTRA_KEY_PROGRAM_OBJECT", programObject);
                    intent.putExtra(INTENT_EXTRA_KEY_CAST_ACTIVITY_LIST_ORDERING, castActivityOrdering);
                    startActivity(intent);
                }
            }
            super.onBackPressed();
        }
	}

	/**
	 * An empty or null activity name closes every subscriber that handles this event; otherwise
	 * only the activity whose simple class name matches, ignoring case, closes.
	 */
	@Subscribe
	public void commonFinishBusEvent(BusEvents.CommonFinishBusEvent commonFinishBusEvent) {
		if (!TextUtils.isEmpty(commonFinishBusEvent.getActivityName())) {
			if (commonFinishBusEvent.getActivityName().equalsIgnoreCase(getClass().getSimpleName())) {
			    finish();
			}
		} else {
		    finish();
		}
	}

	@Subscribe
	public void resumeBroadCastActivityBusEvent(BusEvents.ResumeBroadCastActivityBusEvent resumeBroadCastActivityBusEvent) {
	    // Runs the whole of onResume, including the base class's onResume.
	    onResume();
	}

	private boolean isMediaPlayerBuffering = false;

	@Subscribe
	public void mediaPlayerLoadingDialogShowBusEvent(BusEvents.MediaPlayerLoadingDialogShowBusEvent loadingDialogShowBusEvent) {
		try {
		    // The buffering flag is stored first, then the show flag alone decides whether the
		    // loading bar appears or disappears.
		    isMediaPlayerBuffering = loadingDialogShowBusEvent.getRetunValue().isBuffering();
		    if (loadingDialogShowBusEvent.getRetunValue().isShow()) {
		        showLoadingProgressBar();
		    } else {
		        hideLoadingProgressBar();
		    }
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

    /**
     * Both time labels are always updated, even during a drag. The bars are moved only while the
     * user is not dragging, which the service's static isSeekBarFromUser flag signals.
     */
    @Subscribe
    public void mediaPlayerServiceSeekAndTimeBusEvent(BusEvents.MediaPlayerServiceSeekAndTimeBusEvent mediaPlayerServiceSeekAndTimeBusEvent) {
    	try {
            LogUtil.d("mediaPlayerServiceSeekAndTimeBusEvent event.getRetunValue().getPosition() = " + mediaPlayerServiceSeekAndTimeBusEvent.getRetunValue().getPosition());
            currentTimeTextView.setText(DateUtil.getTimeFormatString(mediaPlayerServiceSeekAndTimeBusEvent.getRetunValue().getPosition()));
            totalTimeTextView.setText(DateUtil.getTimeFormatString(mediaPlayerServiceSeekAndTimeBusEvent.getRetunValue().getDuration()));
            fullScreenCurrentTimeTextView.setText(DateUtil.getTimeFormatString(mediaPlayerServiceSeekAndTimeBusEvent.getRetunValue().getPosition()));
            fullScreenTotalTimeTextView.setText(DateUtil.getTimeFormatString(mediaPlayerServiceSeekAndTimeBusEvent.getRetunValue().getDuration()));
            if (ExoPlayerService.isSeekBarFromUser == false) {
                seekBar.setMax(mediaPlayerServiceSeekAndTimeBusEvent.getRetunValue().getDuration());
                // Buffering is treated as a percentage of the duration: 40 with a duration of
                // 600000 ms gives a secondary progress of 240000. The product uses int arithmetic,
                // so it is exact only while buffering times duration fits in an int.
                seekBar.setSecondaryProgress((mediaPlayerServiceSeekAndTimeBusEvent.getRetunValue().getBuffering() * mediaPlayerServiceSeekAndTimeBusEvent.getRetunValue().getDuration()) / 100);
                seekBar.setProgress(mediaPlayerServiceSeekAndTimeBusEvent.getRetunValue().getPosition());
                fullScreenSeekBar.setMax(mediaPlayerServiceSeekAndTimeBusEvent.getRetunValue().getDuration());
                fullScreenSeekBar.setSecondaryProgress((mediaPlayerServiceSeekAndTimeBusEvent.getRetunValue().getBuffering() * mediaPlayerServiceSeekAndTimeBusEvent.getRetunValue().getDuration()) / 100);
                fullScreenSeekBar.setProgress(mediaPlayerServiceSeekAndTimeBusEvent.getRetunValue().getPosition());
            } else {
                // While the user drags, the buffered band is cleared and the thumb is left where
                // the finger put it.
                seekBar.setSecondaryProgress(0);
                fullScreenSeekBar.setSecondaryProgress(0);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Completion resets the bars and times, shows the play icon and refreshes the reservation
     * icon. Loading text replaces the title only in ENDLESS with a next cast, or in ENDLESS_DESC
     * with a previous cast.
     */
    @Subscribe
    public void mediaPlayerServiceCompletion(BusEvents.MediaPlayerServiceCompletionBusEvent mediaPlayerServiceCompletionBusEvent) {
    	try {
			final String playMode = ExoPlayerService.getPlayMode(this);
			LogUtil.d("onMediaPlayerServiceCompletion playMode = " + playMode);
			hideLoadingProgressBar();
			initSeekbarTextMediaPlayer();
            playImageButton.setBackgroundResource(R.drawable.selector_broadcast_play_btn);
            fullscreenPlayImageButton.setBackgroundResource(R.drawable.selector_broadcast_play_btn);
            updateReservationTerminateImageButton();

        	if (playMode.equalsIgnoreCase(ENDLESS)) {
				try {
					if (ExoPlayerService.getInstance().getBroadCastObject() != null && ExoPlayerService.getInstance().getBroadCastObject().getNextCast() != null) {
                        castTitleTextView.setText("캐스트 로딩 중입니다.");
                        fullscreenCastTitleTextView.setText("캐스트 로딩 중입니다.");
            		}
				} catch (Exception e) {
					LogUtil.e(e);
				}
            } else if (playMode.equalsIgnoreCase(ENDLESS_DESC)) {
				try {
					if (ExoPlayerService.getInstance().getBroadCastObject() != null && ExoPlayerService.getInstance().getBroadCastObject().getPrevCast() != null) {
                        castTitleTextView.setText("캐스트 로딩 중입니다.");
                        fullscreenCastTitleTextView.setText("캐스트 로딩 중입니다.");
            		}
				} catch (Exception e) {
					LogUtil.e(e);
				}
            }
		} catch (Throwable e) {
			LogUtil.e(e);
		}
    }

    /**
     * After a playback error, a downloaded file that exists for the failing cast is handed to
     * another app with ACTION_VIEW and this screen closes, even if no app can open it. Without
     * such a file only a toast is shown and the screen stays open.
     */
    @Subscribe
    public void MediaPlayerServiceErrorBusEvent(BusEvents.MediaPlayerServiceErrorBusEvent mediaPlayerServiceErrorBusEvent) {
        try {
            hideLoadingProgressBar();
            playImageButton.setBackgroundResource(R.drawable.selector_broadcast_play_btn);
            fullscreenPlayImageButton.setBackgroundResource(R.drawable.selector_broadcast_play_btn);
    		initSeekbarTextMediaPlayer();
            File castFile = DownloadService.getCastFile(mediaPlayerServiceErrorBusEvent.getRetunValue());
            if (castFile != null && castFile.exists()) {
                // The extension is the text after the last dot anywhere in the path, in lower
                // case, so "/a/b/cast.MP3" gives "mp3". A path without any dot yields the whole
                // path, for which no MIME type is found.
                String fileExtend = castFile.getAbsolutePath().split("[.]")[castFile.getAbsolutePath().split("[.]").length - 1].toLowerCase();
                String mimeTypeData = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtend);

                Intent intent = new Intent(Intent.ACTION_VIEW);
                // NEW_TASK with MULTIPLE_TASK opens the viewer in its own task, apart from this
                // activity, which finishes right after.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                intent.setDataAndType(Uri.fromFile(castFile), mimeTypeData);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(this, "현재 캐스트 재생 중 오류가 발생했습니다.\n다운 파일을 삭제하거나 네트워크 환경이 원활한 상태에서 다시 이용해 주세요.",  Toast.LENGTH_SHORT).show();
                }
                finish();
            } else {
                Toast.makeText(this, "현재 캐스트 재생 중 오류가 발생했습니다.\n다운 파일을 삭제하거나 네트워크 환경이 원활한 상태에서 다시 이용해 주세요.",  Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * The program and cast titles are set, then the player, banner and touch guide are hidden
     * before the content type decides which of them comes back. A null content type throws after
     * that hiding, so the error is only logged.
     */
    @Subscribe
    public void MediaPlayerServiceSetCastTitleBusEvent(final BusEvents.MediaPlayerServiceSetCastTitleBusEvent mediaPlayerServiceSetCastTitleBusEvent) {
        try {
            programTitleTextView.setText(mediaPlayerServiceSetCastTitleBusEvent.getRetunValue().getProgramTitle());
            castTitleTextView.setText((this.isComeMyDownload ? "[다운목록] " : "") + mediaPlayerServiceSetCastTitleBusEvent.getRetunValue().getTitle());
            fullscreenCastTitleTextView.setText((this.isComeMyDownload ? "[다운목록] " : "") + mediaPlayerServiceSetCastTitleBusEvent.getRetunValue().getTitle());
            playerView.setVisibility(View.GONE);
            bannerImageView.setVisibility(View.GONE);
            fullscreenTouchGuide.setVisibility(View.GONE);

            // Video ("V", ignoring case): the player binding runs later on the UI thread through
            // the view's queue, then the view is shown and the screen kept on. Any other type
            // shows the banner, leaves fullscreen and lets the screen turn off.
            if(mediaPlayerServiceSetCastTitleBusEvent.getRetunValue().getContentType().equalsIgnoreCase("V")){
                playerView.post(new Runnable() {
                    @Override
                    public void run() {
                        initializePlayer();
                        playerView.setVisibility(View.VISIBLE);
                        if (!isFullScreen) {
                            fullscreenTouchGuide.setVisibility(View.VISIBLE);
                            // Removing the pending hide before posting a new one restarts the 5000
                            // ms timer, so a title event that arrives soon after another does not
                            // hide the guide early.
                            videoTouchGuideHandler.removeCallbacks(videoTouchGuideRunnable);
                            videoTouchGuideHandler.postDelayed(videoTouchGuideRunnable, 5000);
                        }
                        ExoBroadCastActivity.this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                });
            }else{
                bannerImageView.setVisibility(View.VISIBLE);
                setNoFullScreenMode();
                ExoBroadCastActivity.this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            }

        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * The event argument is not used. The label comes from the saved preference, or "1.0" when
     * none is saved, so "1.5" shows as "1.5X".
     */
    @Subscribe
    public void MediaPlayerServicePlayBackSpeedBusEvent(BusEvents.MediaPlayerServicePlayBackSpeedBusEvent mediaPlayerServiceSetCastTitleBusEvent) {
        try {
            String checkedItemTextViewString = StringUtils.getAppPreferences(this, "SharedPreferences_key_MediaPlayer_Playback_speed");
            if(TextUtils.isEmpty(checkedItemTextViewString))
                checkedItemTextViewString = "1.0";

            this.btnPlaybackSpeed.setText(checkedItemTextViewString + "X");
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * The remaining time is written into the dialog only while it is open; otherwise the event is
     * ignored.
     */
    @Subscribe
    public void ReservationTerminateTimeBusEvent(final BusEvents.ReservationTerminateTimeBusEvent reservationTerminateTimeBusEvent) {
    	LogUtil.d("ReservationTerminateTimeBusEvent event.getRetunValue() = " + reservationTerminateTimeBusEvent.getRetunValue());
    	if (reservationTerminateDialog.isShowing()) {
			reservationTerminateDialog.setTimeTextView(reservationTerminateTimeBusEvent.getRetunValue());
    	}
    }

    /**
     * Shows a short toast saying that the downloaded copy of the cast is being played.
     */
    @Subscribe
    public void MediaPlayerServiceDownloadPlayToastBusEvent(BusEvents.MediaPlayerServiceDownloadPlayToastBusEvent mediaPlayerServiceDownloadPlayToastBusEvent) {
        try {
            Toast.makeText(this, "다운로드 받은 캐스트를 재생합니다.",  Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Shows the file-not-found message as a long toast.
     */
    @Subscribe
    public void MediaPlayerServiceFileNotFoundErrorToastBusEvent(BusEvents.MediaPlayerServiceFileNotFoundErrorToastBusEvent mediaPlayerServiceFileNotFoundErrorToastBusEvent) {
        try {
            Toast.makeText(this, getString(R.string.message_file_not_found), Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * The view shares the service's player instead of creating one of its own; without a service
     * instance the call does nothing.
     */
    private void initializePlayer() {
        if (ExoPlayerService.getInstance() != null) {
            LogUtil.d("initializePlayer()");
            playerView.setPlayer(ExoPlayerService.getInstance().getMediaPlayer());
        }
    }

	/**
	 * seekbar, 시간 텍스트 초기화
	 */
    private void initSeekbarTextMediaPlayer(){
    	LogUtil.d("initSeekbarTextMediaPlayer()");
        currentTimeTextView.setText(DateUtil.getTimeFormatString(0L));
        totalTimeTextView.setText(DateUtil.getTimeFormatString(0L));
        seekBar.setProgress(0);
        seekBar.setSecondaryProgress(0);
        seekBar.setMax(100);

        fullScreenCurrentTimeTextView.setText(DateUtil.getTimeFormatString(0L));
        fullScreenTotalTimeTextView.setText(DateUtil.getTimeFormatString(0L));
        fullScreenSeekBar.setProgress(0);
        fullScreenSeekBar.setSecondaryProgress(0);
        fullScreenSeekBar.setMax(100);
    }

    /**
     * 서비스의 종료예약 설정시간이 0이면 종료예약설정이 안되어 있는 것임.
     * @return - 종료예약으로 인해 서비스가 끝나는지 여부.
     */
    private boolean updateReservationTerminateImageButton()
    {
        // Same test as in onResume: a reservation time of 0 means nothing is scheduled.
        boolean isReservationTerminate = false;
        isReservationTerminate = ExoPlayerService.getReservationSelectTime() != 0;
        if(isReservationTerminate)
        {
            this.reservationTerminateImageButton.setImageResource(R.drawable.player_btn_alram_n);
        }
        else
        {
            this.reservationTerminateImageButton.setImageResource(R.drawable.selector_broadcast_terminate_reservation_btn);
        }
        return isReservationTerminate;
    }

    /**
     * 재생목록 가기에 대한 액션 처리
     */
    private void onClickGoPlayListImageButton()
    {
    	try {
            onBackPressed();
		} catch (Exception e) {
			LogUtil.e(e);
		}
    }

    /**
     * 종료예약버튼 클릭처리
     * 종료예약 dialog가 떠있지 않으면 보여준다.
     */
    private void onClickReservationTerminate() {
        // The dialog's buttons are updated after show() so that it marks the service's current
        // reservation time, with 0 meaning none.
        try {
            if (!this.reservationTerminateDialog.isShowing()) {
                this.reservationTerminateDialog.show();
                this.reservationTerminateDialog.updateUIBtn(ExoPlayerService.getReservationSelectTime());
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * 플레이버튼에 대한 액션 처리.
     */
	public void onClickPlayImageButton() {
		// Any state other than playing, including paused, stopped, buffering or none, sends play,
		// so a tap during buffering never pauses.
		try {
			if (mediaControllerCompat.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
				mediaControllerCompat.getTransportControls().pause();
			} else {
				mediaControllerCompat.getTransportControls().play();
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
    }

    /**
     * 이전 버튼에 대한 액션 처리.
     */
	public void onClickPrevImageButton() {
		try {
			mediaControllerCompat.getTransportControls().skipToPrevious();
		} catch (Exception e) {
			LogUtil.e(e);
		}
    }

    /**
     * 다음 버튼에 대한 액션 처리.
     */
	public void onClickNextImageButton() {
		try {
			mediaControllerCompat.getTransportControls().skipToNext();
		} catch (Exception e) {
			LogUtil.e(e);
		}
    }

	/**
	 * 재생 모드버튼에 대한 액션 처리.
	 */
	public void onClickModeImageButton() {
		// The cycle runs ONE_END, ENDLESS, ENDLESS_DESC, ONE_REPLAY and back to ONE_END, with an
		// empty saved value treated as ONE_END. A value outside the four is saved back unchanged.
		try {
			String playMode = ExoPlayerService.getPlayMode(this);
			if (TextUtils.isEmpty(playMode)) {
			    playMode = ONE_END;
			}
			if (playMode.equalsIgnoreCase(ONE_END)) {
			    playMode = ENDLESS;
			} else if (playMode.equalsIgnoreCase(ENDLESS)) {
			    playMode = ENDLESS_DESC;
			} else if (playMode.equalsIgnoreCase(ENDLESS_DESC)) {
			    playMode = ONE_REPLAY;
			} else if (playMode.equalsIgnoreCase(ONE_REPLAY)) {
			    playMode = ONE_END;
			}
			// The mode is saved to the preference key before the icon changes, so later reads of
			// the play mode see the new value.
			StringUtils.setAppPreferences(getApplicationContext(), "SharedPreferences_key_Cast_Play_Mode", playMode);
			setPlayModeButton(playMode, true);
		} catch (Throwable e) {
		    LogUtil.e(e);
		}
	}

	/**
	 * Modes are matched ignoring case. An unknown mode leaves the icon as it was and, when a toast
	 * is requested, shows an empty toast.
	 */
	private void setPlayModeButton(String playMode, boolean showToast) {
		String toastMessage = "";
		if (playMode.equalsIgnoreCase(ENDLESS)) {
		    this.modeImageButton.setBackgroundResource(R.drawable.selector_broadcast_playmode_endless_btn);
		    toastMessage = "최신 방송순 연속재생 합니다.";
		} else if (playMode.equalsIgnoreCase(ENDLESS_DESC)) {
		    this.modeImageButton.setBackgroundResource(R.drawable.selector_broadcast_playmode_endless_desc_btn);
		    toastMessage = "이전 방송순 연속재생 합니다.";
		} else if (playMode.equalsIgnoreCase(ONE_END)) {
		    this.modeImageButton.setBackgroundResource(R.drawable.selector_broadcast_playmode_one_end_btn);
		    toastMessage = "현재 캐스트만 재생 합니다.";
		} else if (playMode.equalsIgnoreCase(ONE_REPLAY)) {
		    this.modeImageButton.setBackgroundResource(R.drawable.selector_broadcast_playmode_one_replay_btn);
		    toastMessage = "현재 캐스트를 반복 재생합니다.";
		}

		if (showToast) {
		    Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT).show();
		}
	}

    /**
     * 10초전버튼에 대한 액션 처리.
     */
	private void onClickSeekTenSecBeforeImageButton() {
		// No data is sent with the seek actions; the action name alone tells the service which
		// jump to make.
		try {
			mediaControllerCompat.getTransportControls().sendCustomAction("MEDIASESSIONCOMPAT_ACTION_SEEK10_PREV", null);
		} catch (Exception e) {
			LogUtil.e(e);
		}
    }

    /**
     * 10초후버튼에 대한 액션 처리.
     */
	private void onClickSeekTenSecAfterImageButton() {
		try {
		    mediaControllerCompat.getTransportControls().sendCustomAction("MEDIASESSIONCOMPAT_ACTION_SEEK10_NEXT", null);
		} catch (Exception e) {
			LogUtil.e(e);
		}
    }

    /**
     * 30초전버튼에 대한 액션 처리.
     */
	private void onClickSeekThirtySecBeforeImageButton() {
		try {
		    mediaControllerCompat.getTransportControls().sendCustomAction("MEDIASESSIONCOMPAT_ACTION_SEEK30_PREV", null);
		} catch (Exception e) {
			LogUtil.e(e);
		}

    }

    /**
     * 30초후버튼에 대한 액션 처리.
     */
	private void onClickSeekThirtySecAfterImageButton() {
		try {
		    mediaControllerCompat.getTransportControls().sendCustomAction("MEDIASESSIONCOMPAT_ACTION_SEEK30_NEXT", null);
		} catch (Exception e) {
			LogUtil.e(e);
		}
    }

	/**
	 * 배너 클릭 액션 처리.
	 */
	private void onClickBannerImageView() {
		// Only logs. Once changeBannerImageView has set its own listener on the banner, banner
		// taps no longer reach onClick and this method.
		try {
		    LogUtil.d("banner click");
		} catch (Exception e) {
		    LogUtil.e(e);
		}
	}

    /**
     * 북마크에 대한 액션 처리.
     */
    private void onClickBookmarkImageButton() {
        try {
            // Sent without data; the bookmark is made from what the service is currently playing.
            mediaControllerCompat.getTransportControls().sendCustomAction("MEDIASESSIONCOMPAT_ACTION_BOOKMORK_SAVE", null);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Created in onCreate, sized there to the screen width minus 190 dp, and reused for every tap.
     */
    private PlaybackSpeedSetupDialog playbackSpeedSetupDialog;

    private void onClickPlaybackSpeed() {
        LogUtil.d();
        try {
            // The check stops a second show() while the dialog is already open.
            if (!this.playbackSpeedSetupDialog.isShowing()) {
                this.playbackSpeedSetupDialog.show();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * The action carries no value, and the speed label here is refreshed only by the speed bus
     * event or by onResume.
     */
    @Override
    public void OnDialogPlaybackSpeedSetupOk() {
        try {
            mediaControllerCompat.getTransportControls().sendCustomAction("MEDIASESSIONCOMPAT_ACTION_PLAYBACK_SPEED", null);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Picks a banner at random, loads its image URL with Glide and replaces the banner's click
     * listener so that taps open that banner's action.
     */
    private void changeBannerImageView() {
		try {
			ArrayList<BannerObject> playBanners = AppApplication.getMainApiObject().getPlayBanners();
			LogUtil.d("broadcast banners = " + (playBanners == null ? null : playBanners.size()));
			if(playBanners != null)
			{
			    // nextInt(size) gives an index from 0 to size − 1, so three banners give 0, 1 or
			    // 2. An empty list makes nextInt throw, which is logged and leaves the banner
			    // unchanged.
			    int index = this.random.nextInt(playBanners.size());
			    LogUtil.d("broadcast banner random index = " + index);
			    final BannerObject banner = playBanners.get(index);
	            Glide.with(this).load(banner.getBannerImageUrl()).into(this.bannerImageView);
	            this.bannerImageView.setOnClickListener(new View.OnClickListener() {

				    @Override
				    public void onClick(View view) {
					    LogUtil.d("broadcast banner click");
					    AppApplication.bannerClickAction(ExoBroadCastActivity.this, banner);
				    }
			    });
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
    }

    /**
     * The icon changes at once, without waiting for the service. A time of 0 shows the plain icon
     * and still sends 0 to the service.
     */
    @Override
    public void onClickReservationTerminateSetupTime(int time) {
        try {
            if (time != 0) {
                this.reservationTerminateImageButton.setImageResource(R.drawable.player_btn_alram_n);
            } else {
                this.reservationTerminateImageButton.setImageResource(R.drawable.selector_broadcast_terminate_reservation_btn);
            }
            Bundle b = new Bundle();
            // The int is boxed to Integer to fit putSerializable.
            b.putSerializable("MEDIAPLAYERSERVICE_DATA_RESERVATION_TERMINATE_TIME", time);
            mediaControllerCompat.getTransportControls().sendCustomAction("MEDIASESSIONCOMPAT_ACTION_RESERVATION_TERMINATE_TIME", b);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * 로딩 프로그레스바를 보여준다.
     */
    private void showLoadingProgressBar() {
       // The visibility check makes repeated calls harmless. The play button is hidden while the
       // bar shows, and the fullscreen bar appears only if the screen is in fullscreen at this
       // moment.
       if(mediaplayerProgressbar.getVisibility() != View.VISIBLE)
       {
    	   mediaplayerProgressbar.setVisibility(View.VISIBLE);
    	   playImageButton.setVisibility(View.GONE);
           if(isFullScreen){
               fullScreenMediaplayerProgressbar.setVisibility(View.VISIBLE);
           }
       }
    }

    /**
     * 로딩 프로그레스바를 숨긴다.
     */
    private void hideLoadingProgressBar()
    {
        // Acts only when the normal bar is visible, restoring the play button in its place.
        if(mediaplayerProgressbar.getVisibility() == View.VISIBLE)
        {
     	    mediaplayerProgressbar.setVisibility(View.GONE);
     	    playImageButton.setVisibility(View.VISIBLE);

            if(isFullScreen){
                fullScreenMediaplayerProgressbar.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        LogUtil.d("v = " + v);
        // Views are compared by identity. Each normal control and its fullscreen copy lead to the
        // same handler.
        if (v.equals(this.golistImageButton)) {
        	onClickGoPlayListImageButton();
        } else if (v.equals(this.reservationTerminateImageButton)) {
            onClickReservationTerminate();
        } else if (v.equals(this.prevImageButton) || v.equals(this.fullscreenPrevImageButton)) {
            onClickPrevImageButton();
        } else if (v.equals(this.playImageButton) || v.equals(this.fullscreenPlayImageButton)) {
            onClickPlayImageButton();
        } else if (v.equals(this.nextImageButton) || v.equals(this.fullscreenNextImageButton)) {
            onClickNextImageButton();
        } else if (v.equals(this.modeImageButton)) {
            onClickModeImageButton();
        } else if (v.equals(this.seekTenSecBeforeImageButton)) {
            onClickSeekTenSecBeforeImageButton();
        } else if (v.equals(this.seekTenSecAfterImageButton)) {
            onClickSeekTenSecAfterImageButton();
        } else if (v.equals(this.seekThirtySecBeforeImageButton)) {
            onClickSeekThirtySecBeforeImageButton();
        } else if (v.equals(this.seekThirtySecAfterImageButton)) {
            onClickSeekThirtySecAfterImageButton();
        } else if (v.equals(this.bannerImageView)) {
            onClickBannerImageView();
        } else if (v.equals(this.bookmarkImageButton) || v.equals(this.btnBookmark)) {
            onClickBookmarkImageButton();
        } else if (v.equals(this.btnPlaybackSpeed)) {
            onClickPlaybackSpeed();
        } else if (v.equals(this.layoutProgramTitle)) {
            // The program title opens CastActivity for the current cast's program and closes this
            // screen; with no current cast the tap does nothing.
            if (ExoPlayerService.getInstance() != null && ExoPlayerService.getInstance().getBroadCastObject() != null && ExoPlayerService.getInstance().getBroadCastObject().getCurrentCast() != null) {
                CastObject cast = ExoPlayerService.getInstance().getBroadCastObject().getCurrentCast();
                ProgramObject programObject = new ProgramObject();
                programObject.setProgramId(cast.getProgramId());
                programObject.setProgramName(cast.getProgramTitle());
                Intent intent = new Intent(ExoBroadCastActivity.this, CastActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                intent.putExtra("INTENT_EXTRA_KEY_PROGRAM_OBJECT", programObject);
                intent.putExtra(INTENT_EXTRA_KEY_CAST_ACTIVITY_LIST_ORDERING, castActivityOrdering);
                startActivity(intent);
                finish();
            }
        } else if (v.equals(this.fullscreenColseBtn) || v.equals(this.fullscreenColseLayout)) {
            setNoFullScreenMode();
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user count. Setting progress from code, as the seek and time handler
        // does, has fromUser false and changes nothing here.
        if (fromUser) {
            LogUtil.d("seekBar onProgressChanged() progress = " + progress + ", fromUser = " + fromUser);
            // The static flag makes the seek and time handler stop moving both bars until
            // onStopTrackingTouch clears it.
            ExoPlayerService.isSeekBarFromUser = true;
            this.seekBarUserProcess = progress;
            currentTimeTextView.setText(DateUtil.getTimeFormatString(this.seekBarUserProcess));
            fullScreenCurrentTimeTextView.setText(DateUtil.getTimeFormatString(this.seekBarUserProcess));
        }
    }

    /**
     * Target position in milliseconds from the last drag, sent with seekTo when the drag ends and
     * then reset to 0.
     */
    private int seekBarUserProcess;

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    	try {
            LogUtil.d("seekBar onStartTrackingTouch() seekBar.getProgress() = " + seekBar.getProgress());
        	Bundle b = new Bundle();
            // The pause is sent with the ISUSEPAUSE flag set to true, so the service receives a
            // pause that the user caused.
            b.putBoolean("MEDIAPLAYERSERVICE_DATA_ISUSEPAUSE", true);
			mediaControllerCompat.getTransportControls().sendCustomAction("MEDIASESSIONCOMPAT_ACTION_MEDIA_PAUSE", b);
		} catch (Exception e) {
			LogUtil.e(e);
		}
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        LogUtil.d("seekBar onStopTrackingTouch()");
        // A touch that never changed progress left the flag false, so no seek is sent.
        if (ExoPlayerService.isSeekBarFromUser == true) {
            try {
                ExoPlayerService.isSeekBarFromUser = false;
                mediaControllerCompat.getTransportControls().seekTo(this.seekBarUserProcess);
            } catch (Throwable e) {
                LogUtil.e(e);
            }
            this.seekBarUserProcess = 0;
            LogUtil.d("user seekbar move process = " + this.seekBarUserProcess);
        }
    }

    private GestureDetector gestureDetector;

    /**
     * True while the 3000 ms hide task is pending, so that it is removed at most once.
     */
    private boolean isFullScreenHandlerAction = false;

    private Handler fullscreenHandler = new Handler();
    private Runnable fullscreenTobBottomHideRunnable = new FullScreenTopBottomHideRunnabel();

    /**
     * 전체화면 Top Bottom 숨기기 쓰레드.
     */
    class FullScreenTopBottomHideRunnabel implements Runnable {
        /**
         * Runs 3000 ms after entering fullscreen and hides the overlay controls unless a tap or
         * leaving fullscreen cancelled it first.
         */
        @Override
        public void run() {
            isFullScreenHandlerAction = false;
            setWindowFullScreenFlag(false);
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Outside fullscreen, only ACTION_DOWN enters fullscreen. In fullscreen, every event goes
        // to the gesture detector. Returning true consumes the whole gesture on the video view.
        if(v.getId() == R.id.video_view){
            if (!isFullScreen) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    setFullscreenMode();
                }
            } else {
                this.gestureDetector.onTouchEvent(event);
            }
            return true;
        }

        return super.onTouchEvent(event);
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        // onSingleTapConfirmed fires only after the double-tap timeout, so a double tap never
        // toggles the overlay.
        setWindowFullScreenFlag(!this.isFullScreenTopBottomShow);
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent motionEvent) {
        // Only logs which half was tapped: on a 1920 px wide view, x below 960 counts as left.
        int halfPlyaerWidth = this.playerView.getWidth()/2;
        if(motionEvent.getX() < halfPlyaerWidth)
        {
            LogUtil.d("투터치 왼쪽 클릭~~~");
        }
        else
        {
            LogUtil.d("투터치 오른쪽 클릭~~~");
        }
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return false;
    }

    /**
     * These detector callbacks do nothing. Their return values are not used because onTouch
     * returns true itself.
     */
    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    /**
     * Holds the delayed task that hides the touch guide; the title handler removes it before
     * posting it again.
     */
    private Handler videoTouchGuideHandler = new Handler();

    private Runnable videoTouchGuideRunnable = new VideoTouchGuideRunnable();

    class VideoTouchGuideRunnable implements Runnable{
        @Override
        public void run() {
            fullscreenTouchGuide.setVisibility(View.GONE);
        }
    }

    private void setFullscreenMode(){

        // Order matters: the flag is set before the bars are hidden, because
        // showLoadingProgressBar and hideLoadingProgressBar read it to decide whether the
        // fullscreen bar follows.
        isFullScreen = true;
        layoutTop.setVisibility(View.GONE);
        layoutBottom.setVisibility(View.GONE);
        fullscreenTouchGuide.setVisibility(View.GONE);

        // The landscape request comes before the overlay is shown, and the overlay is then
        // scheduled to hide after 3000 ms.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        setWindowFullScreenFlag(true);
        isFullScreenHandlerAction = true;
        fullscreenHandler.postDelayed(this.fullscreenTobBottomHideRunnable, 3000);

        // The player view's existing params object is changed in place to fill its parent's
        // height.
        ViewGroup.LayoutParams layoutParams = playerView.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
    }

    private void setNoFullScreenMode(){
        isFullScreen = false;
        // A pending hide task is cancelled so that it cannot re-hide the bars after leaving
        // fullscreen.
        if(isFullScreenHandlerAction){
            fullscreenHandler.removeCallbacks(fullscreenTobBottomHideRunnable);
            isFullScreenHandlerAction = false;
        }
        layoutTop.setVisibility(View.VISIBLE);
        layoutBottom.setVisibility(View.VISIBLE);
        // The overlay slides out, and its buttons and the fullscreen loading bar are hidden at
        // once.
        fadeOutTopView(fullscreenCastTitleTextView);
        fadeOutBottomView(fullscreenLayoutSeekbar);
        fullscreenPrevImageButton.setVisibility(View.GONE);
        fullscreenPlayImageButton.setVisibility(View.GONE);
        fullscreenNextImageButton.setVisibility(View.GONE);
        fullScreenMediaplayerProgressbar.setVisibility(View.GONE);

        // Only LAYOUT_STABLE is kept, which brings back the status and navigation bars before the
        // return to portrait.
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Whether the fullscreen overlay is shown; a single tap flips it through
     * setWindowFullScreenFlag.
     */
    private boolean isFullScreenTopBottomShow = false;

    /**
     * 전체 화면 플래그 설정.
     * @param show - 보이냐 안보이냐.
     */
    private void setWindowFullScreenFlag(boolean show) {
        this.isFullScreenTopBottomShow = show;
        LogUtil.d("setWindowFullScreenFlag isFullScreenTopBottomShow = " + show);
        // Any show or hide cancels the pending auto-hide, so a manual tap wins over the timer.
        // Showing by tap posts no new timer, so the overlay stays until the next tap.
        if(this.isFullScreenHandlerAction == true){
            fullscreenHandler.removeCallbacks(fullscreenTobBottomHideRunnable);
            isFullScreenHandlerAction = false;
        }

        int uiOptions = 0;
        if (show) {
            // Showing keeps the system bars visible while laying content out beneath them, on
            // KitKat and later also beneath the navigation bar.
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            }
            fadeInTopView(fullscreenCastTitleTextView);
            fadeInBottomView(fullscreenLayoutSeekbar);
            fullscreenPrevImageButton.setVisibility(View.VISIBLE);
            fullscreenPlayImageButton.setVisibility(View.VISIBLE);
            fullscreenNextImageButton.setVisibility(View.VISIBLE);

        } else {
            // Hiding adds FULLSCREEN and, on KitKat and later, HIDE_NAVIGATION with
            // IMMERSIVE_STICKY, so a swipe brings the bars back only for a short time.
            uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            }

            fadeOutTopView(fullscreenCastTitleTextView);
            fadeOutBottomView(fullscreenLayoutSeekbar);
            fullscreenPrevImageButton.setVisibility(View.GONE);
            fullscreenPlayImageButton.setVisibility(View.GONE);
            fullscreenNextImageButton.setVisibility(View.GONE);
        }
        getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

    /**
     * Made visible and transparent first, then animated to no offset and full opacity.
     */
    private void fadeInTopView(View view) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0f);
        view.animate()
                .translationYBy(-view.getHeight())
                .translationY(0)
                .alpha(1f)
                .setListener(null);
    }

    /**
     * Slides the view up by its own height while fading it. The listener sets it GONE only when
     * the animation ends, so it stays touchable until then.
     */
    private void fadeOutTopView(final View view) {
        view.animate()
                .translationYBy(0)
                .translationY(-view.getHeight())
                .alpha(0f)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
    }

    /**
     * Same as fadeInTopView, with the view entering from below instead of from above.
     */
    private void fadeInBottomView(View view) {
        view.setVisibility(View.VISIBLE);
        view.setAlpha(0f);
        view.animate()
                .translationYBy(view.getHeight())
                .translationY(0)
                .alpha(1f)
                .setListener(null);
    }

    /**
     * Slides the view down by its own height and fades it, then sets it GONE when the animation
     * ends.
     */
    private void fadeOutBottomView(final View view) {
        view.animate()
                .translationYBy(0)
                .translationY(view.getHeight())
                .alpha(0f)
                .setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        view.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
    }


}
