/*
 * Plays casts as a media browser service. An ExoPlayer instance plays either a downloaded file or
 * the cast's stream URL, and a MediaSessionCompat carries state and metadata to the notification
 * and media buttons. Requests arrive from session callbacks, custom actions, notification intents
 * and media keys. They flow through netReqBroadCast (server fetch or local download list), then
 * initMediaSessionMetadata (thumbnail and metadata), then createMediaPlayer (media source and
 * start). The session's playback state also serves as the service's own state machine, since
 * button debouncing, play/reload decisions and foreground handling all branch on it. Positions are
 * saved on pause, stop, release and end, and an Otto bus reports progress, errors and dialog
 * changes to the UI.
 */
package com.peltatec.androidapp.service;

import android.Manifest;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.media.MediaBrowserServiceCompat;
import androidx.media.session.MediaButtonReceiver;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.free.cast.listen.one.object.CastObject;
import com.peltatec.androidapp.BuildConfig;
import com.peltatec.androidapp.R;
import com.peltatec.androidapp.activity.AppApplication;
import com.peltatec.androidapp.activity.ToCastActivity;
import com.peltatec.androidapp.db.AppBookmarkDB;
import com.peltatec.androidapp.db.AppLastDB;
import com.peltatec.androidapp.fragment.MyCastDownloadFragment;
import com.peltatec.androidapp.net.log.NetClickLog;
import com.peltatec.androidapp.network.NetworkExistFile;
import com.peltatec.androidapp.network.RetrofitNetworkManager;
import com.peltatec.androidapp.object.BroadCastObject;
import com.peltatec.androidapp.otto.BusEvents;
import com.peltatec.androidapp.otto.BusProvider;
import com.peltatec.androidapp.otto.vo.BusEventRetunValueMediaLoadingDialogShow;
import com.peltatec.androidapp.otto.vo.BusEventRetunValueMediaSeekAndTime;
import com.peltatec.androidapp.storage.ScopedStorageUtil;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.LoadControl;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.RenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.extractor.ExtractorsFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.elrotec.android.util.AndroidUtil;
import com.elrotec.android.util.LogUtil;
import com.elrotec.android.util.StringUtils;
import com.squareup.otto.Subscribe;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subscribers.ResourceSubscriber;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Listens to its own player through Player.EventListener and to audio focus changes. A single
 * instance is reachable statically through getInstance between onCreate and onDestroy.
 */
public class ExoPlayerService extends MediaBrowserServiceCompat implements AudioManager.OnAudioFocusChangeListener, Player.EventListener {
	private static final String TAG = ExoPlayerService.class.getSimpleName();

	/**
	 * Set at the end of onCreate and cleared in onDestroy, so getInstance returns null outside
	 * that window.
	 */
	private static ExoPlayerService mediaPlayerService;
	/**
	 * Created on the thread that constructs the service and drives the 500 ms progress loop in
	 * updatePlayTimeAndEndTimeAndSeeckBar.
	 */
	private Handler timeHandler = new Handler();

	/**
	 * Holds the current cast plus its previous and next neighbours. Prev/next navigation, position
	 * saving and error events all read its current cast.
	 */
	private BroadCastObject broadCastObject;

	private MediaSessionCompat mediaSessionCompat;
	/**
	 * True once startForegroundService has been issued for the PLAYING state. It is cleared when
	 * the state returns to NONE, so the next PLAYING update issues the start again.
	 */
	private boolean isServiceInStartedState = false;

	/**
	 * Set to false by playMediaPlayer and by pauses that came from focus loss. An audio focus gain
	 * resumes playback only while this is false.
	 */
	private boolean isUserPause = true;

	private AudioManager audioManager;
	/**
	 * One builder is reused for every state change; setMediaPlaybackState overwrites both its
	 * actions and its state each time.
	 */
	private PlaybackStateCompat.Builder playbackstateBuilder;

	private MediaNotificationManager mediaNotificationManager;
	/**
	 * Last notification built by showPlayingNotification. It is reused when the player has already
	 * been released to null.
	 */
	private Notification notification;

	private NoisyReceiver noisyReceiver;

	private SimpleExoPlayer exoPlayer;
	private RenderersFactory renderersFactory;
	private BandwidthMeter bandwidthMeter;
	private com.google.android.exoplayer2.trackselection.ExoTrackSelection.Factory trackSelectionFactory;
	private TrackSelector trackSelector;
	private LoadControl loadControl;
	private MediaSource mediaSource;
	private DataSource.Factory dataSourceFactory;
	private ExtractorsFactory extractorsFactory;

	/**
	 * Reset to 0 on stop, release and end of playback, and sent as the third value of every
	 * progress event.
	 */
	private int buffering;
	private static final int ONE_SECOND_MILLISECONDS = 1000;
	/**
	 * Read when playback ends: while true, the end counts as a finished cast whatever the
	 * remaining time.
	 */
	public static boolean isSeekBarFromUser = false;
	/**
	 * Start position in ms handed from createMediaPlayer to playMediaPlayer, which applies it once
	 * after prepare and then resets it to 0.
	 */
	private int seekTo;

	public static final String MEDIAPLAYER_PLAYBACK_SPEED_X0_5 = "0.5";
	public static final String MEDIAPLAYER_PLAYBACK_SPEED_X0_8 = "0.8";
	public static final String MEDIAPLAYER_PLAYBACK_SPEED_X1_0 = "1.0";
	public static final String MEDIAPLAYER_PLAYBACK_SPEED_X1_2 = "1.2";
	public static final String MEDIAPLAYER_PLAYBACK_SPEED_X1_5 = "1.5";
	public static final String MEDIAPLAYER_PLAYBACK_SPEED_X2_0 = "2.0";

	/**
	 * Whether the current media source is a local file. createMediaPlayer derives it from the
	 * download-completed flag together with a found file URI.
	 */
	public static boolean isFile;

	private final int NOTIFICATION_ID = 66927120;
	/**
	 * Select-time codes. -1 means stop after the current cast ends, and 1 means use
	 * terminateReservationUserTime. Other positive values are durations in ms, e.g. 10 * 60 * 1000
	 * = 600,000 for ten minutes.
	 */
	public static final int TERMINATE_RESERVATION_CURRENT = -1;
	public static final int TERMINATE_RESERVATION_USER = 1;
	/**
	 * Last value passed to startReservationTerminateTimer, including -1 and 0. End-of-playback
	 * handling reads it statically.
	 */
	private static int reservationSelectTime;
	public static final int TERMINATE_RESERVATION_10_MINUTE = 10 * 60 * 1000;
	public static final int TERMINATE_RESERVATION_30_MINUTE = 30 * 60 * 1000;
	public static final int TERMINATE_RESERVATION_1_HOUR = 60 * 60 * 1000;
	public static final int TERMINATE_RESERVATION_2_HOUR = 2 * 60 * 60 * 1000;
	public static final int TERMINATE_RESERVATION_3_HOUR = 3 * 60 * 60 * 1000;

	/**
	 * User-chosen shutdown delay in ms, used only when the select time equals
	 * TERMINATE_RESERVATION_USER.
	 */
	private int terminateReservationUserTime = 0;

	/**
	 * Static, so it is shared across service instances. initWifiLock creates and acquires it once,
	 * and releaseWifiLock releases it and nulls it, so at most one acquire is outstanding.
	 */
	private static WifiManager.WifiLock wifiLock;

	// MediaPlayer 네트워크 에러 카운트
	private int networkErrorCnt = 0;

	private Handler networkTimeOutHandler = new Handler();
	private int networkTimeOutErrorCnt = 0;

	/**
	 * When false, the next createMediaPlayer skips the downloaded-file toast and sets this back to
	 * true. Prev/next cast switches clear it so a switch does not repeat the toast.
	 */
	private boolean isDownloadMediaplayerToastShow = true;

	//동기화 중
	private boolean isSyncDownloadList = false;
	/**
	 * Completed downloads in the user's chosen order. In download mode, prev/next move through
	 * this list by matching cast IDs.
	 */
	private ArrayList<CastObject> myDownloadOrderCastList;
	/**
	 * Collects the Retrofit subscriptions so onDestroy can dispose them and stop pending responses
	 * from arriving.
	 */
	private CompositeDisposable compositeDisposable = new CompositeDisposable();

	/**
	 * Set when a pre-Lollipop device is asked to stream an https URL. onErrorMediaPlayerAction
	 * consumes it to open ToCastActivity.
	 */
	private boolean isNoHttpMediaPlayerVersion = false;

	/**
	 * Debounce flag set by checkMediaplayerButtonTwoClick and cleared by a delayed runnable.
	 */
	private boolean isMediaplayerButtonTwoClick = false;
	//MediaPlayer button Activity 연타 delayinfo
	public static final int CLICK_BUTTUN_DELAY_TIME_200 = 200;
	/**
	 * Debounce windows in ms: 200 for play/pause, and 1000 for seeks and cast switches.
	 */
	public static final int CLICK_BUTTUN_DELAY_TIME_1000 = 1000;

	// Intent Extra NOTIFICATION
	public static final String INTENT_EXTRA_NOTIFICATION = "INTENT_EXTRA_NOTIFICATION";

	// Notification Action
	public static final String ACTION_NOTIFICATION_BUTTON = "ACTION_NOTIFICATION_BUTTON";

	/**
	 * Custom action names handled by onCustomAction, where they are compared case-insensitively.
	 */
	public static final String MEDIASESSIONCOMPAT_ACTION_GET_CASEOBJECT = "MEDIASESSIONCOMPAT_ACTION_GET_CASEOBJECT";
	public static final String MEDIASESSIONCOMPAT_ACTION_SEEK30_PREV = "MEDIASESSIONCOMPAT_ACTION_SEEK30_PREV";
	public static final String MEDIASESSIONCOMPAT_ACTION_SEEK10_PREV = "MEDIASESSIONCOMPAT_ACTION_SEEK10_PREV";
	public static final String MEDIASESSIONCOMPAT_ACTION_SEEK30_NEXT = "MEDIASESSIONCOMPAT_ACTION_SEEK30_NEXT";
	public static final String MEDIASESSIONCOMPAT_ACTION_SEEK10_NEXT = "MEDIASESSIONCOMPAT_ACTION_SEEK10_NEXT";

	public static final String MEDIASESSIONCOMPAT_ACTION_PLAYBACK_SPEED = "MEDIASESSIONCOMPAT_ACTION_PLAYBACK_SPEED";
	public static final String MEDIASESSIONCOMPAT_ACTION_RESERVATION_TERMINATE_TIME = "MEDIASESSIONCOMPAT_ACTION_RESERVATION_TERMINATE_TIME";
	public static final String MEDIASESSIONCOMPAT_ACTION_BOOKMORK_SAVE = "MEDIASESSIONCOMPAT_ACTION_BOOKMORK_SAVE";

	public static final String MEDIASESSIONCOMPAT_ACTION_INSTANTLY_MEDIA_START = "MEDIASESSIONCOMPAT_ACTION_INSTANTLY_MEDIA_START";

	public static final String MEDIASESSIONCOMPAT_ACTION_MEDIA_RELEASE = "MEDIASESSIONCOMPAT_ACTION_MEDIA_RELEASE";
	public static final String MEDIASESSIONCOMPAT_ACTION_MEDIA_PAUSE = "MEDIASESSIONCOMPAT_ACTION_MEDIA_PAUSE";

	// Custom Action의 세부 데이터(원하는 데이터 얻을때만 사용)
	public static final String MEDIAPLAYERSERVICE_DATA_CASEOBJECT = "MEDIAPLAYERSERVICE_DATA_CASEOBJECT";
	/**
	 * Bundle keys for the extras read in onCustomAction.
	 */
	public static final String MEDIAPLAYERSERVICE_DATA_BROADCASEOBJECT = "MEDIAPLAYERSERVICE_DATA_BROADCASEOBJECT";
	public static final String MEDIAPLAYERSERVICE_DATA_RESERVATION_TERMINATE_TYPE = "MEDIAPLAYERSERVICE_DATA_RESERVATION_TERMINATE_TYPE";
	public static final String MEDIAPLAYERSERVICE_DATA_RESERVATION_TERMINATE_TIME = "MEDIAPLAYERSERVICE_DATA_RESERVATION_TERMINATE_TIME";
	public static final String MEDIAPLAYERSERVICE_DATA_ISUSEPAUSE = "MEDIAPLAYERSERVICE_DATA_ISUSEPAUSE";


	/**
	 * Toggles on each 500 ms progress tick, so the notification is rebuilt on every second tick,
	 * about once a second.
	 */
	private boolean isTimerShowNotificationCall = false;

	/**
	 * Snapshot of all downloads taken in createMediaPlayer to copy download flags onto the
	 * requested cast.
	 */
	private ArrayList<CastObject> downloadCastArrayList;

	/**
	 * Cached thumbnail for oldPThumbnailUrl. It is reused when the next cast carries the same
	 * thumbnail URL, which avoids a new image load.
	 */
	private Bitmap castBitmap = null;
	private String oldPThumbnailUrl = null;
	/**
	 * Used only by the cached-thumbnail branch of initMediaSessionMetadata; the Glide branch
	 * builds its own local builder.
	 */
	private MediaMetadataCompat.Builder metadataBuilder;

	public static ExoPlayerService getInstance() {
		return mediaPlayerService;
	}

	public ExoPlayerService() {
		super();
	}

	/**
	 * Builds the player first, then the session, which sets the NONE state. It then registers the
	 * becoming-noisy receiver and the bus subscriber, and publishes the static instance last.
	 */
	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.d("==================ExoPlayerService.onCreate()=========================");
		// Create a new MediaPlayer and setup its preferences
		initMediaPlayer();
		initMediaSession();

		initNoisyReceiver();

		BusProvider.getInstance().register(this);
		mediaPlayerService = this;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.d("==================ExoPlayerService.onStartCommand()=========================");

		// Passes media button intents to the session, which delivers their key events to
		// mediaSessionCallback; the notification codes below are then read from the same intent.
		MediaButtonReceiver.handleIntent(mediaSessionCompat, intent);

		// Notification buttons send an int code. 0 exits the app, 1 goes to the previous cast, 2
		// and 4 seek 10 s back or forward, 3 toggles play/pause, 5 goes to the next cast, and 8
		// and 9 seek 30 s back or forward. A missing extra reads as -1 and, like any other code,
		// does nothing. An exception here stops the service.
		try {
			// notification -> MediaSession - Service
			int action = intent.getIntExtra(ACTION_NOTIFICATION_BUTTON, -1);
			if (action == 0) {
				AppApplication.exit();
			} else if (action == 1) {
				onPrevCast(null);
			} else if (action == 2) {
				onSeek10Prev();
			} else if (action == 3) {
				onPlayPause();
			} else if (action == 4) {
				onSeek10Next();
			} else if (action == 5) {
				onNextCast(null);
			} else if (action == 8) {
				onSeek30Prev();
			} else if (action == 9) {
				onSeek30Next();
			}
		} catch (Exception e) {
			stopSelf();
			LogUtil.e(e);
		}

		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		super.onTaskRemoved(rootIntent);
		LogUtil.d(TAG + " onTaskRemoved()");
	}

	@Override
	public void onDestroy() {
		LogUtil.d("==================ExoPlayerService.onDestroy()=========================");
		// Releases in dependency order: focus, player, session, noisy receiver, bus, static
		// instance, then subscriptions. The player release is posted to the main looper, so it
		// runs after this method returns. All steps share one try, so an exception skips every
		// later step.
		try {
			if (audioManager != null) {
				audioManager.abandonAudioFocus(this);
			}
			releaseMediaPlayer();
			mediaSessionCompat.release();

			if (noisyReceiver != null) {
				unregisterReceiver(noisyReceiver);
				noisyReceiver = null;
			}

			BusProvider.getInstance().unregister(this);
			mediaPlayerService = null;

			if (!compositeDisposable.isDisposed()) {
				compositeDisposable.dispose();
			}

			oldPThumbnailUrl = null;
			if (castBitmap != null) {
				castBitmap = null;
			}
		} catch (IllegalArgumentException e) {
			LogUtil.e(e);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	@Nullable
	@Override
	public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, Bundle rootHints) {
		// Every client gets a root named after the app with no extras. onLoadChildren sends null,
		// so browsing yields no items and clients use the session token only for control.
		return new BrowserRoot(getString(R.string.app_name), null);
	}

	@Override
	public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
		result.sendResult(null);
	}


	@Subscribe
	public void commonFinishBusEvent(BusEvents.CommonFinishBusEvent event) {
		// A finish event without an activity name stops the service; events naming an activity are
		// ignored.
		if(TextUtils.isEmpty(event.getActivityName())){
			stopSelf();
		}
	}

	/**
	 * Also called from createMediaPlayer once exoPlayer has been released to null. It must
	 * therefore leave exoPlayer, dataSourceFactory and extractorsFactory ready to build a
	 * ProgressiveMediaSource.
	 */
	private void initMediaPlayer() {
		LogUtil.d(TAG + " initMediaPlayer ");

		renderersFactory = new DefaultRenderersFactory(getApplicationContext());
		bandwidthMeter = new DefaultBandwidthMeter();
		trackSelectionFactory = new AdaptiveTrackSelection.Factory();
		trackSelector = new DefaultTrackSelector(trackSelectionFactory);
		loadControl = new DefaultLoadControl();

		exoPlayer = new SimpleExoPlayer.Builder(this)
				.setBandwidthMeter(bandwidthMeter)
				.setTrackSelector(trackSelector)
				.setLoadControl(loadControl)
				.build();
		exoPlayer.addListener(this);
		setPlaybackSpeed(); // a new player takes the stored speed

		DefaultHttpDataSourceFactory defaultHttpDataSourceFactory = null;
		// HTTP loads use a fixed browser-style User-Agent and 8,000 ms connect and read timeouts,
		// and they may follow redirects between http and https.
		defaultHttpDataSourceFactory = new DefaultHttpDataSourceFactory("Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/62.0.3202.94 Safari/537.36", null, 8000, 8 * 1000, true);
		// Wraps the HTTP factory so one factory serves both local file URIs and stream URLs.
		dataSourceFactory = new DefaultDataSourceFactory(getApplicationContext(), null, defaultHttpDataSourceFactory);
		extractorsFactory = new DefaultExtractorsFactory();
	}

	/**
	 * The callback and flags route media buttons and transport controls to mediaSessionCallback,
	 * and the token is then published to browser clients. The initial NONE state matters, because
	 * playMediaPlayer treats NONE and STOPPED as a request to reload the current cast.
	 */
	private void initMediaSession() {
		ComponentName mediaButtonReceiver = new ComponentName(getApplicationContext(), MediaButtonReceiver.class);
		mediaSessionCompat = new MediaSessionCompat(getApplicationContext(), ExoPlayerService.class.getSimpleName(), mediaButtonReceiver, null);
		mediaSessionCompat.setCallback(mediaSessionCallback);
		mediaSessionCompat.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);

		Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
		intent.setClass(this, MediaButtonReceiver.class);
		// Broadcast to MediaButtonReceiver, registered with the session so the system can deliver
		// media button presses for it.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, intent, 0);
		mediaSessionCompat.setMediaButtonReceiver(pendingIntent);
		setSessionToken(mediaSessionCompat.getSessionToken());

		setMediaPlaybackState(PlaybackStateCompat.STATE_NONE);

		mediaNotificationManager = new MediaNotificationManager(this);
	}

	private void initNoisyReceiver() {
		// The null check keeps a second call from registering a duplicate receiver.
		if (noisyReceiver == null) {
			noisyReceiver = new NoisyReceiver();
			IntentFilter filter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
			registerReceiver(noisyReceiver, filter);
		}
	}

	private BroadcastReceiver networkConnectReceiver = new BroadcastReceiver() {
		// Releases the player whenever a connectivity broadcast reports that no connectivity is
		// left.
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
			if (noConnectivity) {
				LogUtil.d("mediaPlayer.networkConnentReceiver");
				releaseMediaPlayer();
			}
		}
	};

	private void initnetworkConnectReceiver() {
		IntentFilter filter = new IntentFilter(ConnectivityManager.EXTRA_NO_CONNECTIVITY);
		registerReceiver(networkConnectReceiver, filter);
	}

	/*
	 *서버에 접속하여 캐스트 정보 가져오기 (이어듣기시 seekTo 사용)
	 * */
	public void netReqBroadCast(CastObject castObject) {
		// Starts the cast from position 0.
		LogUtil.d("mediaPlayer.netReqBroadCast() seekTo");
		netReqBroadCast(castObject, 0);
	}

	/*
	 *서버에 접속하여 캐스트 정보 가져오기 (이어듣기시 seekTo 사용)
	 * */
	public void netReqBroadCast(final CastObject castObject, final int seekTo) {
		// Takes one of three paths. In download mode (preference "Y") the given cast plays locally
		// without a request, and the ordered download list is built if it is still empty. With a
		// known network state, the server's cast details are fetched. Otherwise a toast reports
		// that there is no network. Any throwable is logged and re-enables the downloaded-file
		// toast.
		try {

			LogUtil.d("mediaPlayer.netReqBroadCast()");

			if (getComeMyDownload().equalsIgnoreCase("Y")) {
				// 다운로드 중간 저장 없음

				broadCastObject = new BroadCastObject();
				broadCastObject.setCurrentCast(castObject);

				// Stops the old cast, which saves its position, before metadata loading starts the
				// new one.
				stopMediaPlayer();

				initMediaSessionMetadata(broadCastObject.getCurrentCast(), seekTo);
				// 다운로드 순차 목록
				if (myDownloadOrderCastList == null || myDownloadOrderCastList.size() == 0) {
					startSyncDownloadListOrder();
				}
			} else if (AndroidUtil.getNetworkState(this) != NetworkInfo.State.UNKNOWN) {
				//네트워크 연결 불가능한 상태가 아닐때
				initWifiLock();
				// Shows the loading dialog while the request is pending; the give-up paths hide it
				// again.
				BusProvider.getInstance().post(new BusEvents.MediaPlayerLoadingDialogShowBusEvent(new BusEventRetunValueMediaLoadingDialogShow(true, false)));

				compositeDisposable.add(RetrofitNetworkManager.getInstance(getString(R.string.api_app_base)).requestGetBroadCast(castObject.getCastId()).subscribeWith(new ResourceSubscriber<BroadCastObject>() {
					@Override
					public void onNext(BroadCastObject obj) {
						LogUtil.d("obj = " + obj.toString());
						LogUtil.d("mediaPlayer.obj = " + obj);

						// A response without a current cast is routed into the same retry logic as
						// a network failure.
						if (obj.getCurrentCast() != null) {
							broadCastObject = obj;
							// Success resets the shared retry counter so the next cast gets its
							// own full set of retries.
							networkErrorCnt = 0;
							initMediaSessionMetadata(broadCastObject.getCurrentCast(), seekTo);
						} else {
							onError(new Throwable("obj.getCurrentCast null"));
						}
					}

					@Override
					public void onError(Throwable e) {
						if (BuildConfig.LOGING) {
							LogUtil.e(e.toString());
						}

						// Retries the same request while the counter is 0, 1 or 2. At 3 it gives
						// up and resets to 0, so four requests are made in all.
						if (networkErrorCnt < 3) {
							networkErrorCnt++;
							netReqBroadCast(castObject, seekTo);
						} else {
							networkErrorCnt = 0;

							try {
								// After the retries fail, a cast marked as downloaded still plays
								// from its local file without server details. Otherwise the user
								// gets a toast, the dialog closes and the Wi-Fi lock is released.
								if (castObject.isDownloaCompleted()) {
									// 캐스트 다운로드 중간 저장 있음.
									// 네트워크  오류 발생시 파일이 있는 경우 다운로드 중간저장 파일 재생

									broadCastObject = new BroadCastObject();
									broadCastObject.setCurrentCast(castObject);
									initMediaSessionMetadata(broadCastObject.getCurrentCast(), seekTo);
								} else {
									Toast.makeText(ExoPlayerService.this, "현재 캐스트 정보를 가져오는 중 오류가 발생했습니다.\n다운 파일을 삭제하거나 네트워크 환경이 원활한 상태에서 다시 이용해 주세요.", Toast.LENGTH_SHORT).show();
									BusProvider.getInstance().post(new BusEvents.MediaPlayerLoadingDialogShowBusEvent(new BusEventRetunValueMediaLoadingDialogShow(false, false)));
									isDownloadMediaplayerToastShow = true;
									releaseWifiLock();
								}
							} catch (Exception ex) {
								LogUtil.e("netReqBroadCast() ex = " + ex);
								releaseWifiLock();
								Toast.makeText(ExoPlayerService.this, "현재 캐스트 정보를 가져오는 중 오류가 발생했습니다.\n다운 파일을 삭제하거나 네트워크 환경이 원활한 상태에서 다시 이용해 주세요.", Toast.LENGTH_SHORT).show();
								BusProvider.getInstance().post(new BusEvents.MediaPlayerLoadingDialogShowBusEvent(new BusEventRetunValueMediaLoadingDialogShow(false, false)));
								isDownloadMediaplayerToastShow = true;
							}

						}
					}

					@Override
					public void onComplete() {
					}
				}));
			} else {
				Toast.makeText(ExoPlayerService.this, "네트워크가 연결되지 않았습니다.\n네트워크 연결 후 다시 시도해주세요.", Toast.LENGTH_SHORT).show();
				isDownloadMediaplayerToastShow = true;
			}
		} catch (Throwable e) {
			isDownloadMediaplayerToastShow = true;
			LogUtil.e(e);
		}
	}

	/*
	 *캐스트 정보 얻은후 즉시 실행 시키기
	 * */
	public void instantlyStartMediaPlayer(BroadCastObject paramBroadCastObject) {
		// Plays a BroadCastObject the caller has already fetched, resuming from the cast's saved
		// seek time. It does not stop current playback first; createMediaPlayer resets the player
		// itself.
		broadCastObject = paramBroadCastObject;
		initMediaSessionMetadata(broadCastObject.getCurrentCast(), broadCastObject.getCurrentCast().getSeekToTime());
	}


	/*
	 * 진열 및 설정
	 * */
	private void showPlayingNotification() {
		// Builds the notification with a progress percentage, then sets foreground status from the
		// session state. PLAYING starts the service as a foreground service once and attaches the
		// notification. NONE leaves the foreground, calls stopSelf and cancels the notification.
		// Other states only update it. With a null player, the last built notification is reused.
		if (exoPlayer != null) {
			long position = exoPlayer.getCurrentPosition();
			long duration = exoPlayer.getDuration();
			int progress = 0;

			if (position > 0) {
				// Progress is a percentage, e.g. position 45,000 of 180,000 ms gives 25. A
				// position of 0 or less leaves it at 0.
				progress = (int) ((position * 100) / duration);
			}

			notification = mediaNotificationManager.getNotification(mediaSessionCompat, progress);
			// A null notification ends the method before any foreground change or notify call.
			if (notification == null) {
				return;
			}
		}


		switch (mediaSessionCompat.getController().getPlaybackState().getState()) {
			case PlaybackStateCompat.STATE_PLAYING:
				if (!isServiceInStartedState) {
					// Starting the service with itself keeps it running beyond its bound clients.
					// The flag stops repeated PLAYING updates from issuing the start again.
					ContextCompat.startForegroundService(this, new Intent(this, ExoPlayerService.class));
					isServiceInStartedState = true;
				}
				startForeground(NOTIFICATION_ID, notification);
				break;
			case PlaybackStateCompat.STATE_NONE:
				stopForeground(true);
				isServiceInStartedState = false;
				stopSelf();
				break;
			default:
				break;
		}

		if (mediaSessionCompat.getController().getPlaybackState().getState() == PlaybackStateCompat.STATE_NONE) {
			NotificationManagerCompat.from(this).cancel(NOTIFICATION_ID);
		} else {
			NotificationManagerCompat.from(this).notify(NOTIFICATION_ID, notification);
		}
	}

	/**
	 * 미디어플레이어 상태 저장
	 *
	 * @param state : PlaybackStateCompat.STATE_PLAYING etc.
	 */
	private void setMediaPlaybackState(int state) {
		// The advertised actions switch between PAUSE while playing and PLAY otherwise, both with
		// PLAY_PAUSE. Position is reported as unknown and speed as 0, so the UI gets progress from
		// bus events rather than from the session.
		if (playbackstateBuilder == null) {
			playbackstateBuilder = new PlaybackStateCompat.Builder();
		}

		if (state == PlaybackStateCompat.STATE_PLAYING) {
			playbackstateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PAUSE);
		} else {
			playbackstateBuilder.setActions(PlaybackStateCompat.ACTION_PLAY_PAUSE | PlaybackStateCompat.ACTION_PLAY);
		}
		playbackstateBuilder.setState(state, PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN, 0);
		mediaSessionCompat.setPlaybackState(playbackstateBuilder.build());
	}

	/**
	 * mediaSessionCompat MediaMetadata 정보 저장
	 *
	 * @param castObject MediaMetadata 설정 할 CastObject
	 */
	private void initMediaSessionMetadata(CastObject castObject, int seekTo) {

		// Loads the thumbnail only when a URL exists and either differs from the cached URL or no
		// bitmap is cached; replaying the same cast, for example, reuses castBitmap. Both branches
		// end in createMediaPlayer, so every playback start passes through here.
		if (castObject.getpThumbnail() != null && (
				oldPThumbnailUrl == null ||
				!oldPThumbnailUrl.equals(castObject.getpThumbnail()) ||
				castBitmap == null)) {
			LogUtil.d("initMediaSessionMetadata 미디어 썸네일 서버에서 가져옴~~~~~");

			//썸네일이 바꼈거나 null인 경우.
			if (castBitmap != null) {
				castBitmap = null;
			}

			try {
				// The load is asynchronous at 104 x 104 px. createMediaPlayer is called only from
				// onResourceReady, so playback starts after the thumbnail has arrived or failed.
				Glide.with(getApplicationContext())
						.asBitmap()
						.load(castObject.getpThumbnail())
						.into(new CustomTarget<Bitmap>(104, 104) {
							@Override
							public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
								Bitmap bigicon = resource;
								// A null resource is replaced by the default thumbnail.
								// onLoadFailed calls this method with that default, so a failed
								// image load still starts playback.
								if (bigicon == null) {
									bigicon = ((BitmapDrawable) getResources().getDrawable(R.drawable.row_music_thumbnail_default)).getBitmap();
								}
								castBitmap = bigicon;

								MediaMetadataCompat.Builder metadataBuilder = new MediaMetadataCompat.Builder();
								metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, castBitmap);

								metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, castObject.getProgramTitle());
								metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, castObject.getTitle());

								metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, castObject.getProgramTitle());
								metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, castObject.getTitle());
								metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, getString(R.string.app_name));
								metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, 1);
								metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, 1);
								mediaSessionCompat.setMetadata(metadataBuilder.build());

								//현재 pThumbnailUrl을 old로 저장해둠.
								oldPThumbnailUrl = castObject.getpThumbnail();

								createMediaPlayer(castObject, seekTo);
							}

							@Override public void onLoadCleared(@Nullable Drawable placeholder) {
							}

							@Override
							public void onLoadFailed(@Nullable Drawable errorDrawable) {
								onResourceReady(((BitmapDrawable) getResources().getDrawable(R.drawable.row_music_thumbnail_default)).getBitmap(), null);
							}
						});
			} catch (OutOfMemoryError e) {
				// An OutOfMemoryError while starting the load is only logged, and
				// createMediaPlayer is not reached for this request.
				LogUtil.e(e);
			}
		} else {
			//variable metadataBuilder가 null인경우 metadata정보가 없는 상황이므로 set metadata.
			//variable metadataBuilder가 not null이면 기존에 저장해둔 metadata가 있으므로 castBitmap null 여부에 따라 set metadata 한다.
			if (metadataBuilder == null) {
				// The builder is kept across casts, but this branch writes the same keys every
				// time, so each cast overwrites all of them.
				metadataBuilder = new MediaMetadataCompat.Builder();
			}

			// A missing URL falls back to the default thumbnail; otherwise the URL matched the
			// cache and castBitmap is reused.
			if (castObject.getpThumbnail() == null) {
				LogUtil.d("initMediaSessionMetadata 썸네일 주소가 null :: 기본 썸네일 사용");
				castBitmap = ((BitmapDrawable) getResources().getDrawable(R.drawable.row_music_thumbnail_default)).getBitmap();
				metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, castBitmap);
			} else {
				LogUtil.d("initMediaSessionMetadata castBitmap 사용");
				metadataBuilder.putBitmap(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON, castBitmap);
			}

			metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_TITLE, castObject.getProgramTitle());
			metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_SUBTITLE, castObject.getTitle());

			metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_TITLE, castObject.getProgramTitle());
			metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ARTIST, castObject.getTitle());
			metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_ALBUM, getString(R.string.app_name));
			metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_TRACK_NUMBER, 1);
			metadataBuilder.putLong(MediaMetadataCompat.METADATA_KEY_NUM_TRACKS, 1);
			mediaSessionCompat.setMetadata(metadataBuilder.build());

			createMediaPlayer(castObject, seekTo);
		}
	}

	/**안드로이드 오디오 포커스*/
	private boolean successfullyRetrievedAudioFocus() {
		// Requests lasting focus on the music stream with this service as the listener.
		// playMediaPlayer refuses to start when the request is not granted.
		if (audioManager == null) {
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}

		int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		return result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	private void createMediaPlayer(final CastObject castObject, final int seekTo) {
		try {
			// Runs in order: announce the title, merge download flags, find a local file, build
			// the source, record the start position, mark CONNECTING, prepare, play and save. Any
			// exception releases the player and posts an error event for the current cast.
			BusProvider.getInstance().post(new BusEvents.MediaPlayerServiceSetCastTitleBusEvent(castObject));

			// Android M Permission check
			if ((ContextCompat.checkSelfPermission(ExoPlayerService.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
				downloadCastArrayList = DownloadService.getAllDownloadCastArrayList(false);
			} else {
				downloadCastArrayList = new ArrayList<>();
			}
			// Copies the download state of each entry with the same cast ID onto the requested
			// cast, so the completion check below reflects what is stored on the device.
			for (int i = 0; i < downloadCastArrayList.size(); i++) {
				CastObject cast = downloadCastArrayList.get(i);
				if (castObject.getCastId().equals(cast.getCastId())) {
					castObject.setClickDownload(cast.isClickDownload());
					castObject.setDownloaCompleted(cast.isDownloaCompleted());
				}
			}

			Uri fileUri = null;
			// 캐스트 파일 가져오기 로컬로 있다면 온디바이스에있는지 확인함.
			// 캐스트 파일이 존재 여부 체크
			if(!AppApplication.isScopedStorageMode() ){
				File file = DownloadService.getCastFile(castObject);
				if (file != null && file.exists()) {
					fileUri = Uri.parse(file.getAbsolutePath());
				}
			} else {
				String fileName = DownloadService.getCastFileName(castObject);
				// 컨텐츠 타입이 "V"이면 2, 그 외에는 1
				int type = castObject.getContentType().equalsIgnoreCase("V") ? ScopedStorageUtil.MEDIASTOREFILETYPE_VIDEO : ScopedStorageUtil.MEDIASTOREFILETYPE_AUDIO;

				fileUri = ScopedStorageUtil.getInstance(this).getMediaStoreFileUri(type, fileName);

				//그래도 없는경우에 안드로이드10 이하버전이면 기존 파일이 있을 수 있음.
				if(fileUri == null && AppApplication.isExternalStorageLegacy()){
					File file = DownloadService.getCastFile(castObject);
					if (file != null && file.exists()) {
						fileUri = Uri.parse(file.getAbsolutePath());
					}
				}
			}

			// 캐스트 파일 존재한다면 또한 다운로드 완료 버튼이면 파일 재생.
			if (castObject.isDownloaCompleted() && fileUri != null) {
				isFile = true;
			} else {
				isFile = false;
			}

			try {
				// A released player is rebuilt. A live one is stopped with a reset, so the old
				// source and position are dropped before the new prepare.
				if(exoPlayer == null){
					initMediaPlayer();
				}else{
					exoPlayer.stop(true);
				}

				// 캐스트 정보를 가져오고 난후 재생 시작
				if (isFile) {
					ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory);
					mediaSource = factory.createMediaSource(fileUri);
					LogUtil.d("mediaPlayer fileUri = " + fileUri.toString());
				} else {
					//안드로이드 4.4 이하에서는 https 접속 불가능
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
						// Only records the https case for onErrorMediaPlayerAction; the stream is
						// still attempted.
						if (castObject.getMp3Url().startsWith("https")) {
							isNoHttpMediaPlayerVersion = true;
						}
					}

					ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory);
					mediaSource = factory.createMediaSource(Uri.parse(castObject.getMp3Url()));
				}
			} catch (IllegalStateException e) {
				// If stopping throws IllegalStateException, the player is released and rebuilt,
				// and the source is recreated from the new factories.
				exoPlayer.stop(false);
				exoPlayer.release();
				initMediaPlayer();

				// 캐스트 정보를 가져오고 난후 재생 시작
				if (isFile) {
					ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory);
					mediaSource = factory.createMediaSource(fileUri);
				} else {
					ProgressiveMediaSource.Factory factory = new ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory);
					mediaSource = factory.createMediaSource(Uri.parse(castObject.getMp3Url()));
				}
			}

			ExoPlayerService.this.seekTo = seekTo;

			// CONNECTING must come before playMediaPlayer, because a STOPPED or NONE state would
			// make it reload metadata instead of playing. checkMediaplayerButtonTwoClick also
			// ignores buttons while connecting.
			setMediaPlaybackState(PlaybackStateCompat.STATE_CONNECTING);
			// 파일 재생시 토스트 출력, 하지만 파일 재생 오류시도 여기 넘어옴.
			if (isFile && isDownloadMediaplayerToastShow) {
				BusProvider.getInstance().post(new BusEvents.MediaPlayerServiceDownloadPlayToastBusEvent());
			} else if (!isDownloadMediaplayerToastShow) {
				isDownloadMediaplayerToastShow = true;
			}

			LogUtil.d("exoPlayer.prepare 호출");
			exoPlayer.prepare(mediaSource);

			playMediaPlayer();

			// Saves the start position as the last played cast; the true flag allows saving a
			// position of 0.
			savePlayTime(true);
		} catch (Exception e) {
			releaseMediaPlayer();

			BusProvider.getInstance().post(new BusEvents.MediaPlayerServiceErrorBusEvent(broadCastObject.getCurrentCast()));

			isDownloadMediaplayerToastShow = true;
		}
	}

	/**
	 * Acts according to the session state. In STOPPED or NONE no media is prepared, so the current
	 * cast is reloaded at its saved position, or the player is released if there is no cast.
	 * Otherwise it takes audio focus and applies any start position, then holds the Wi-Fi lock,
	 * activates the session and starts playback.
	 */
	private void playMediaPlayer() {
		try {
			LogUtil.d("playMediaPlayer seekTo = " + seekTo);

			if(mediaSessionCompat.getController().getPlaybackState().getState() == PlaybackStateCompat.STATE_STOPPED ||
			   mediaSessionCompat.getController().getPlaybackState().getState() == PlaybackStateCompat.STATE_NONE){
				if(broadCastObject.getCurrentCast() != null){
					initMediaSessionMetadata(broadCastObject.getCurrentCast(), broadCastObject.getCurrentCast().getSeekToTime());
				}else{
					LogUtil.d("playMediaPlayer mediaPlayer.releaseMediaPlayer()");
					releaseMediaPlayer();
				}
			}else if (exoPlayer != null) {
				if (!successfullyRetrievedAudioFocus()) {
					return;
				}

				// FAST_FORWARDING makes checkMediaplayerButtonTwoClick ignore buttons until
				// PLAYING is set below. Clearing seekTo stops a later resume from jumping back to
				// the same start position.
				if (seekTo > 0) {
					setMediaPlaybackState(PlaybackStateCompat.STATE_FAST_FORWARDING);
					exoPlayer.seekTo(seekTo);
					seekTo = 0;
				}

				initWifiLock();
				mediaSessionCompat.setActive(true);
				isUserPause = false;

				// PLAYING must be set before showPlayingNotification so the service enters the
				// foreground.
				setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);
				showPlayingNotification();
				exoPlayer.setPlayWhenReady(true);
			}
		} catch (Exception e) {
			LogUtil.e(e);
			releaseMediaPlayer();
		}


	}

	/**
	 * Acts only while playing or buffering. isUserPause decides whether a later audio focus gain may resume
	 * playback.
	 */
	private void pauseMediaPlayer(boolean paramIsUserPause) {
		try {
			// Acts only while playing or buffering with playback requested, so a repeated pause
			// neither overwrites isUserPause nor saves again. PAUSED leaves the foreground state
			// alone and only refreshes the notification.
			if (exoPlayer != null && isPlayingOrBuffering()) {
				isUserPause = paramIsUserPause;
				LogUtil.d("onAudioFocusChange isUserPause = " + paramIsUserPause);
				savePlayTime(true);

				exoPlayer.setPlayWhenReady(false);
				setMediaPlaybackState(PlaybackStateCompat.STATE_PAUSED);
				showPlayingNotification();

				// Wi-Fi is not held while paused; playMediaPlayer acquires it again.
				releaseWifiLock();
			}
		} catch (Exception e) {
			LogUtil.e(e);
			releaseMediaPlayer();
		}
	}


	private boolean isPlayingOrBuffering() {
		// Buffering counts only while playback is requested, so a paused player that is still
		// buffering is not paused again, and play/pause starts it.
		return exoPlayer.isPlaying() || (exoPlayer.getPlayWhenReady() && exoPlayer.getPlaybackState() == Player.STATE_BUFFERING);
	}

	private void stopMediaPlayer() {
		// Stops without releasing, so the player can be prepared again. The STOPPED state makes
		// the next playMediaPlayer reload the current cast. The loading dialog is hidden first
		// because a stop can interrupt a pending load.
		try {
			LogUtil.d("stopMediaPlayer()");

			BusProvider.getInstance().post(new BusEvents.MediaPlayerLoadingDialogShowBusEvent(new BusEventRetunValueMediaLoadingDialogShow(false,false)));

			buffering = 0;

			if (exoPlayer != null) {
				try {
					savePlayTime(true);
					exoPlayer.stop();

					setMediaPlaybackState(PlaybackStateCompat.STATE_STOPPED);
					showPlayingNotification();

					releaseWifiLock();

				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
			releaseMediaPlayer();
		}
	}

	/**미디어 플레이어 자원 해체*/
	public void releaseMediaPlayer() {
		// The release itself runs on the main thread through a posted runnable. The position is
		// saved only when nonzero, so a release does not overwrite a resume point with 0. Setting
		// NONE makes showPlayingNotification leave the foreground, cancel the notification and
		// call stopSelf.
		try {
			LogUtil.d("mediaPlayer.releaseMediaPlayer()");

			BusProvider.getInstance().post(new BusEvents.MediaPlayerLoadingDialogShowBusEvent(new BusEventRetunValueMediaLoadingDialogShow(false,false)));

			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override public void run() {
					savePlayTime(false);

					buffering = 0;
					if (exoPlayer != null) {
						if (exoPlayer.isPlaying()) {
							try {
								exoPlayer.stop(false);
							} catch (Exception e) {
								LogUtil.e(e);
							}
						}
						exoPlayer.release();
						exoPlayer = null;
						setMediaPlaybackState(PlaybackStateCompat.STATE_NONE);
						showPlayingNotification();
					}

					releaseWifiLock();
				}
			});
		} catch (Exception e) {
			LogUtil.e(e);
			exoPlayer = null;
		}
	}


	public BroadCastObject getBroadCastObject() {
		return broadCastObject;
	}


	public void setBroadCastObject(BroadCastObject broadCastObject) {
		this.broadCastObject = broadCastObject;
	}

	public SimpleExoPlayer getMediaPlayer() {
		return exoPlayer;
	}


	/*
	 * 음악 플레이어 설정
	 * */
	public void setExoPlayer(SimpleExoPlayer paramExoPlayer) {
		exoPlayer = paramExoPlayer;
	}


	/**
	 * 미디어 플레이어 설정 데이터<br>
	 * 이어듣기 옵션: 다음 재생 수행, 다음 재생 수행 안함, 동일 목록 처음부터 다시 재생, 동일 목록 끝까지 반복 재생 (default: ENDLESS)<br>
	 * sp key; SharedPreferences_key_Cast_Play_Mode
	 */
	public static String getPlayMode(Context context) {
		// End-of-playback handling recognises ONE_END, ENDLESS, ENDLESS_DESC and ONE_REPLAY. An
		// empty preference reads as ENDLESS.
		String value = StringUtils.getAppPreferences(context, "SharedPreferences_key_Cast_Play_Mode");
		return TextUtils.isEmpty(value) ? "ENDLESS":value;
	}

	/*
	 * 다운로드 캐스트 정렬 목록
	 * */
	public ArrayList<CastObject> getMyDownloadOrderCastList() {
		return myDownloadOrderCastList;
	}

	/*
	 * 다운로드 캐스트 정렬 목록
	 * */
	public void setMyDownloadOrderCastList(ArrayList<CastObject> paramArrayList) {
		// Keeps the given order but drops incomplete downloads, so download-mode navigation only
		// reaches finished files.
		LogUtil.d("setMyDownloadOrderCastList = " + paramArrayList.toString());

		myDownloadOrderCastList = new ArrayList<>();

		for (CastObject castObject : paramArrayList) {
			if (castObject.isDownloaCompleted()) {
				// 다운로드 완료된 캐스트만  추가
				myDownloadOrderCastList.add(castObject);
			}
		}
	}

	public String getComeMyDownload() {
		// Download-mode switch stored as "Y" or "N"; an empty preference reads as "N", which is
		// network mode.
		String value = StringUtils.getAppPreferences(this, "SP_COME_MYCAST_DOWNLOAD_YN");
		return TextUtils.isEmpty(value) == true ? "N":value;
	}

	public void setComeMyDownload(boolean comeMyDownload) {
		StringUtils.setAppPreferences(this, "SP_COME_MYCAST_DOWNLOAD_YN", comeMyDownload == true ? "Y":"N");
	}


	/*
	 * 사용자가 설정한 예약종료 시간
	 * */
	public int getTerminateReservationUserTime() {
		return terminateReservationUserTime;
	}

	/*
	 * 사용자가 설정한 예약종료 시간
	 * */
	public void setTerminateReservationUserTime(int paramTerminateReservationTime) {
		terminateReservationUserTime = paramTerminateReservationTime;
	}


	/*
	 * mediaPlayer 시간 체크
	 * */
	private final Runnable updatePlayTimeAndEndTimeAndSeeckBarAction = new Runnable() {
		public void run() {
			updatePlayTimeAndEndTimeAndSeeckBar();
		}
	};

	/**
	 * 시크바 컨트롤<br>
	 * 재생 타임 변경시 텍스트 변경
	 */
	private void updatePlayTimeAndEndTimeAndSeeckBar() {
		// Clears any queued tick first, so two starts (for example two READY events) do not run
		// two loops. The loop reschedules every 500 ms only while the player is playing and the
		// session is PLAYING, PAUSED or STOPPED. Once playback stops the chain ends until the next
		// READY with playback requested.
		timeHandler.removeCallbacks(updatePlayTimeAndEndTimeAndSeeckBarAction);

		long duration = 0;
		long currentPosition = 0;
		if (exoPlayer != null && exoPlayer.isPlaying()) {
			duration = (exoPlayer == null) ? 0:exoPlayer.getDuration();
			currentPosition = (exoPlayer == null) ? 0:exoPlayer.getCurrentPosition();

			if (!isTimerShowNotificationCall) {
				//한번건너 한번 호출
				isTimerShowNotificationCall = true;
				showPlayingNotification();
			} else {
				isTimerShowNotificationCall = false;
			}

			if (mediaSessionCompat.getController().getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING ||
				mediaSessionCompat.getController().getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED ||
				mediaSessionCompat.getController().getPlaybackState().getState() == PlaybackStateCompat.STATE_STOPPED) {
				// Sends position and duration in ms as ints, with the buffering value third.
				BusProvider.getInstance().post(new BusEvents.MediaPlayerServiceSeekAndTimeBusEvent(new BusEventRetunValueMediaSeekAndTime((int) currentPosition, (int) duration, buffering)));
				timeHandler.postDelayed(updatePlayTimeAndEndTimeAndSeeckBarAction, 500);
			}
		}
	}


	/**
	 * 미디어 플레이어 중지시 캐스트 진행 시간 저장
	 */
	private void savePlayTime(boolean isSeekToCheckPlay) {
		// With the flag true any position is saved, including 0; with it false only a nonzero
		// position is. The position goes into the current cast and, with storage permission, into
		// the last-played database. SQLite and other database failures are logged without
		// affecting playback.
		try {
			if (exoPlayer != null && broadCastObject != null) {
				int seekTo = (int) exoPlayer.getCurrentPosition();

				if (isSeekToCheckPlay || seekTo != 0) {
					LogUtil.d("mediaPlayer.savePlayTime() : mediaPlayer.getCurrentPosition() = " + exoPlayer.getCurrentPosition());
					broadCastObject.getCurrentCast().setSeekToTime(seekTo);

					// 마지막 재생 캐스트 저장
					try {
						// Android M Permission check
						if ((ContextCompat.checkSelfPermission(ExoPlayerService.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
							AppLastDB.getInstance(AppApplication.getAppContext(),AppApplication.isScopedStorageMode()).iLastCastT("I", broadCastObject.getCurrentCast());
						}
					} catch (SQLiteException se) {
						LogUtil.e(se);
					} catch (Exception e) {
						LogUtil.e(e);
					}

					LogUtil.d("재생 시간 저장 완료..");
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * 이전 캐스트 재생
	 */
	private void onPrevCast(String toastMsg) {
		// In download mode, "previous" is the entry after the current one in
		// myDownloadOrderCastList. With the current cast at index 2 of 5 it plays index 3; at
		// index 4, or when not found, it throws into the toast path. In network mode it logs the
		// click, stops, and fetches the server's previous cast. A non-empty toastMsg replaces the
		// default toast text.
		try {
			if(checkMediaplayerButtonTwoClick(CLICK_BUTTUN_DELAY_TIME_1000)){
				if (getComeMyDownload().equalsIgnoreCase("Y")) {
					// 다운로드 이전
					if (isSyncDownloadList == false) {
						if (broadCastObject == null || broadCastObject.getCurrentCast() == null) {
							throw new NullPointerException();
						}

						int saveIndex = -1;
						if (myDownloadOrderCastList != null && myDownloadOrderCastList.size() > 0) {
							for (int i = 0; i < myDownloadOrderCastList.size(); i++) {
								if (myDownloadOrderCastList.get(i).getCastId().equals(broadCastObject.getCurrentCast().getCastId())) {
									saveIndex = i;
									break;
								}
							}

							LogUtil.d(TAG + "다운로드목록정보에서 가져옴 saveIndex = " + saveIndex);
							LogUtil.d(TAG + "다운로드목록정보에서 가져옴 myDownloadOrderCastList = " + myDownloadOrderCastList.toString());
						}

						// Neighbours are cleared because in download mode the local list, not the
						// server, decides navigation.
						broadCastObject.setNextCast(null);
						broadCastObject.setPrevCast(null);

						if (saveIndex > -1 && saveIndex < myDownloadOrderCastList.size() - 1) {
							saveIndex++;
							if (saveIndex < myDownloadOrderCastList.size()) {
								broadCastObject.setCurrentCast(myDownloadOrderCastList.get(saveIndex));
							}
							// Suppresses the downloaded-file toast for this switch.
							isDownloadMediaplayerToastShow = false;
							stopMediaPlayer();
							initMediaSessionMetadata(broadCastObject.getCurrentCast(), 0);
						} else {
							throw new NullPointerException();
						}
					} else {
						// 동기화 중
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								isMediaplayerButtonTwoClick = false;
								onPrevCast(toastMsg);
							}
						}, 200);
					}
				} else {
					// 네트워크 이전
					if (broadCastObject != null && broadCastObject.getPrevCast() != null) {
						NetClickLog.netCastClickLog(broadCastObject.getPrevCast().getCastId());
						stopMediaPlayer();
						netReqBroadCast(broadCastObject.getPrevCast());
						isDownloadMediaplayerToastShow = false;
					} else {
						throw new NullPointerException();
					}
				}
			}
		} catch (Throwable e) {
			LogUtil.e(e);
			String msg = "이전 캐스트가 없습니다.";
			if (!TextUtils.isEmpty(toastMsg)) {
				msg = toastMsg;
			}
			Toast.makeText(AppApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 30sec 이전 재생
	 */
	private void onSeek30Prev() {
		// Pauses, which saves the position, then seeks 30 s back clamped at 0 and plays. For
		// example, 5,000 ms gives -25,000, which becomes 0. REWINDING blocks other buttons until
		// playMediaPlayer sets PLAYING.
		try {
			if(checkMediaplayerButtonTwoClick(CLICK_BUTTUN_DELAY_TIME_1000)){
				if (exoPlayer == null) {
					throw new NullPointerException();
				}
				pauseMediaPlayer(true);

				int seekto = (int) exoPlayer.getCurrentPosition() - (30 * 1000);
				if (seekto < 0) {
					seekto = 0;
				}

				setMediaPlaybackState(PlaybackStateCompat.STATE_REWINDING);
				exoPlayer.seekTo(seekto);

				playMediaPlayer();
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * 10sec 이전 재생
	 */
	private void onSeek10Prev() {
		// Same steps with 10,000 ms: at 25,000 ms it seeks to 15,000, and at 4,000 ms it clamps to
		// 0.
		try {
			if(checkMediaplayerButtonTwoClick(CLICK_BUTTUN_DELAY_TIME_1000)){
				if (exoPlayer == null) {
					throw new NullPointerException();
				}
				pauseMediaPlayer(true);

				int seekto = (int) exoPlayer.getCurrentPosition() - (10 * 1000);
				if (seekto < 0) {
					seekto = 0;
				}

				setMediaPlaybackState(PlaybackStateCompat.STATE_REWINDING);
				exoPlayer.seekTo(seekto);

				playMediaPlayer();
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}

	/**음악 재생 or 중지*/
	private void onPlayPause() {
		// Uses the short 200 ms debounce. A null player counts as a failure and releases.
		try {
			if(checkMediaplayerButtonTwoClick(CLICK_BUTTUN_DELAY_TIME_200)){
				if (exoPlayer == null) {
					throw new NullPointerException();
				}

				if (isPlayingOrBuffering()) {
					pauseMediaPlayer(true);
				} else {
					playMediaPlayer();
				}
			}
		} catch (Throwable e) {
			LogUtil.e(e);
			releaseMediaPlayer();
		}
	}

	/**
	 * 10sec 다음 재생
	 */
	private void onSeek10Next() {
		// A forward seek past the end lands one second before it. At 175,000 of 180,000 ms,
		// 185,000 exceeds the duration and becomes 179,000.
		try {
			if(checkMediaplayerButtonTwoClick(CLICK_BUTTUN_DELAY_TIME_1000)){
				if (exoPlayer == null) {
					throw new NullPointerException();
				}
				pauseMediaPlayer(true);

				int seekto = (int) exoPlayer.getCurrentPosition() + (10 * 1000);
				if (seekto > exoPlayer.getDuration()) {
					seekto = (int) exoPlayer.getDuration() - 1000;
				}

				setMediaPlaybackState(PlaybackStateCompat.STATE_FAST_FORWARDING);
				exoPlayer.seekTo(seekto);

				playMediaPlayer();
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(e);
		}
	}

	/**
	 * 30sec 다음 재생
	 */
	private void onSeek30Next() {
		// Same clamp with 30,000 ms: 160,000 gives 190,000, which exceeds 180,000 and becomes
		// 179,000, while 100,000 simply becomes 130,000.
		try {
			if(checkMediaplayerButtonTwoClick(CLICK_BUTTUN_DELAY_TIME_1000)){
				if (exoPlayer == null) {
					throw new NullPointerException();
				}
				pauseMediaPlayer(true);

				int seekto = (int) exoPlayer.getCurrentPosition() + (30 * 1000);
				if (seekto > exoPlayer.getDuration()) {
					seekto = (int) exoPlayer.getDuration() - 1000;
				}

				setMediaPlaybackState(PlaybackStateCompat.STATE_FAST_FORWARDING);
				exoPlayer.seekTo(seekto);

				playMediaPlayer();
			}
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.e(e);
		}
	}

	/**
	 * 다음 캐스트 재생
	 */
	private void onNextCast(String toastMsg) {
		// Mirrors onPrevCast. In download mode "next" is the entry before the current one, so
		// index 2 plays index 1. Index 0, or a cast not in the list, throws into the toast path.
		try {
			if(checkMediaplayerButtonTwoClick(CLICK_BUTTUN_DELAY_TIME_1000)) {
				if (getComeMyDownload().equalsIgnoreCase("Y")) {
					// 다운로드 다음
					if (isSyncDownloadList == false) {
						if (broadCastObject == null || broadCastObject.getCurrentCast() == null) {
							throw new NullPointerException();
						}

						int saveIndex = -1;
						if (myDownloadOrderCastList != null && myDownloadOrderCastList.size() > 0) {
							for (int i = 0; i < myDownloadOrderCastList.size(); i++) {
								if (myDownloadOrderCastList.get(i).getCastId().equals(broadCastObject.getCurrentCast().getCastId())) {
									saveIndex = i;
									break;
								}
							}

							LogUtil.d(TAG + "다운로드목록정보에서 가져옴 saveIndex = " + saveIndex);
						}

						broadCastObject.setNextCast(null);
						broadCastObject.setPrevCast(null);

						if (saveIndex > 0) {
							saveIndex--;
							if (saveIndex >= 0) {
								broadCastObject.setCurrentCast(myDownloadOrderCastList.get(saveIndex));
							}
							isDownloadMediaplayerToastShow = false;
							stopMediaPlayer();
							initMediaSessionMetadata(broadCastObject.getCurrentCast(), 0);
						} else {
							throw new NullPointerException();
						}
					} else {
						// 동기화 중
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								isMediaplayerButtonTwoClick = false;
								onNextCast(toastMsg);
							}
						}, 200);
					}
				} else {
					// 네트워크 다음
					if (broadCastObject != null && broadCastObject.getNextCast() != null) {
						NetClickLog.netCastClickLog(broadCastObject.getNextCast().getCastId());
						stopMediaPlayer();
						netReqBroadCast(broadCastObject.getNextCast());
						isDownloadMediaplayerToastShow = false;
					} else {
						throw new NullPointerException();
					}
				}
			}
		} catch (Throwable e) {
			LogUtil.e(e);

			String msg = "다음 캐스트가 없습니다.";
			if (!TextUtils.isEmpty(toastMsg)) {
				msg = toastMsg;
			}
			Toast.makeText(AppApplication.getAppContext(), msg, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 현재 재생 위치 북마크 저장
	 */
	private void onSaveBookmark(Context context) {
		// Writes the current position into the cast and then into the bookmark database. The
		// confirmation toast appears only after a successful insert; database errors return
		// silently.
		try {
			if (exoPlayer != null) {
				int seekTo = (int) exoPlayer.getCurrentPosition();
				LogUtil.d("mediaPlayer.savePlayTime() : mediaPlayer.getCurrentPosition() = " + exoPlayer.getCurrentPosition());
				broadCastObject.getCurrentCast().setSeekToTime(seekTo);

				try {
					AppBookmarkDB.getInstance(AppApplication.getAppContext(), AppApplication.isScopedStorageMode(),false).iBookmarkCastT("I", broadCastObject.getCurrentCast());
				} catch (SQLiteException se) {
					LogUtil.e(se);
					return;
				} catch (Exception e) {
					LogUtil.e(e);
					return;
				}

				Toast.makeText(context, "해당 재생정보가 저장되었으며, MyCast>북마크한 캐스트에서 저장된 구간부터 이용하실 수 있습니다.", Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**저장된 설정으로 배속 설정 하기*/
	public void setPlaybackSpeedUseClick(){
		// Wraps setPlaybackSpeed so that a non-numeric stored value is logged instead of reaching
		// the session callback.
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && exoPlayer != null) {
				setPlaybackSpeed();
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**저장된 설정으로 배속 설정 하기*/
	public void setPlaybackSpeed(){
		// 재생 배속 설정 (Android M Version : 0.5x ~ 2x)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && exoPlayer != null) {
			// The stored string is parsed as a float, default "1.0". A non-numeric value throws
			// NumberFormatException, which setPlaybackSpeedUseClick catches and initMediaPlayer's
			// call does not.
			String userPlaybackSpeed = StringUtils.getAppPreferences(this, "SharedPreferences_key_MediaPlayer_Playback_speed");

			userPlaybackSpeed = TextUtils.isEmpty(userPlaybackSpeed) ? "1.0":userPlaybackSpeed;

			PlaybackParameters playbackParameters = new PlaybackParameters(Float.valueOf(userPlaybackSpeed));
			// Applies to the current player only; initMediaPlayer calls this again for every new
			// player.
			exoPlayer.setPlaybackParameters(playbackParameters);

			// Tells the UI to refresh its speed display.
			BusProvider.getInstance().post(new BusEvents.MediaPlayerServicePlayBackSpeedBusEvent());
		}
	}

	/**
	 * 와이파이 lock
	 */
	private void initWifiLock() {
		// Only the first call creates and acquires the lock, and later calls while it is held do
		// nothing. That keeps the reference count at one, so a single releaseWifiLock frees it.
		try {
			if (wifiLock == null) {
				WifiManager wm = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
				if (wm != null) {
					wifiLock = wm.createWifiLock("wifilock");
					wifiLock.setReferenceCounted(true);
					wifiLock.acquire();
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Safe to call repeatedly, because the null check skips a release once the lock has been
	 * dropped.
	 */
	private void releaseWifiLock() {
		try {
			if (wifiLock != null) {
				wifiLock.release();
				wifiLock = null;
			}
		} catch (Exception e) {
			LogUtil.e(TAG + Log.getStackTraceString(e));
		}
	}

	/*
	 * 사용자 설정 예약종료 타이머 시작
	 * */
	public void startReservationTerminateTimer(int paramReservationSelectTime) {
		// Replaces any running timer before acting. A positive value starts a Timer that ticks
		// every 1,000 ms from now, subtracts a second, posts the remaining time and exits the app
		// once below 0. For example, 600,000 reaches -1,000 on the 601st tick, about 600 s later.
		// 0 and -1 start no timer; -1 is stored and handled at end of playback.
		LogUtil.i("reservationSelectTime = " + paramReservationSelectTime);
		stopReservationTerminateTimer();

		reservationSelectTime = paramReservationSelectTime;

		if (paramReservationSelectTime > 0) {
			if (paramReservationSelectTime == TERMINATE_RESERVATION_USER) {
				reservationTerminateTime = terminateReservationUserTime;
			} else {
				reservationTerminateTime = paramReservationSelectTime;
			}

			reservationTerminateTimer = new Timer();
			reservationTerminateTimer.schedule(new TimerTask() {
				@Override
				public void run() {
					try {
						// Runs on the Timer's background thread, so the bus post and the exit
						// happen off the main thread.
						reservationTerminateTime -= ONE_SECOND_MILLISECONDS;

						LogUtil.i("reservationTerminateTime = " + reservationTerminateTime);
						BusProvider.getInstance().post(new BusEvents.ReservationTerminateTimeBusEvent(reservationTerminateTime));

						if (reservationTerminateTime < 0) {
							stopReservationTerminateTimer();
							AppApplication.exit();
						}
					} catch (Exception e) {
						LogUtil.e(e);
					}
				}
			}, 0, ONE_SECOND_MILLISECONDS);
		}
	}

	public static int getReservationSelectTime() {
		return reservationSelectTime;
	}

	/*
	 * 사용자 설정 예약종료 시간 설정
	 * */
	private int reservationTerminateTime;
	private Timer reservationTerminateTimer;
	private Timer timer;

	/**
	 * Posts 0 to the UI only when a timer was actually running.
	 */
	public void stopReservationTerminateTimer() {
		if (reservationTerminateTimer != null) {
			try {
				reservationTerminateTimer.cancel();
				reservationTerminateTimer = null;
			} catch (Exception e) {
				LogUtil.e(e);
			}

			BusProvider.getInstance().post(new BusEvents.ReservationTerminateTimeBusEvent(0));
		}
	}

	/**
	 * MediaPlayer 다음 캐스트 재생 버튼 및 이전 캐스트 재생 버튼 연타 체크 메소드
	 */
	private boolean checkMediaplayerButtonTwoClick(final int delayTime) {
		// Returns true and opens a delayTime window during which later calls return false. It also
		// returns false while the session is CONNECTING, FAST_FORWARDING or REWINDING, so buttons
		// are ignored during a load or seek. Two next presses 300 ms apart: the second falls
		// inside the 1,000 ms window and is dropped.
		if (!isMediaplayerButtonTwoClick &&
			mediaSessionCompat.getController().getPlaybackState().getState() != PlaybackStateCompat.STATE_CONNECTING &&
			mediaSessionCompat.getController().getPlaybackState().getState() != PlaybackStateCompat.STATE_FAST_FORWARDING &&
			mediaSessionCompat.getController().getPlaybackState().getState() != PlaybackStateCompat.STATE_REWINDING) {
			isMediaplayerButtonTwoClick = true;
			// The Handler binds to the calling thread's looper, so this needs a thread that has
			// one.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					isMediaplayerButtonTwoClick = false;
				}
			}, delayTime);
		} else {
			return false;
		}
		return true;
	}

	@Override
	public void onTimelineChanged(Timeline timeline, int reason) {
		LogUtil.d("Exoplayer onTimelineChanged : timeline : " + timeline + ", reason : " + reason);
	}

	@Override
	public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
		LogUtil.d("Exoplayer onTracksChanged : trackGroups : " + trackGroups.toString() + ", trackSelections : " + trackSelections.toString());
	}

	@Override
	public void onLoadingChanged(boolean isLoading) {
		LogUtil.d("Exoplayer onLoadingChanged : isLoading : " + isLoading);
	}

	@Override
	public void onPlayerError(ExoPlaybackException error) {
		// An HTTP error response triggers a network check of the stream URL. If the URL exists,
		// the common error handling runs; otherwise the player is released and a file-not-found
		// event is posted. Other HTTP source errors, missing cast data and no network throw into
		// the catch, which also runs onErrorMediaPlayerAction. Renderer and unexpected errors go
		// there directly.
		LogUtil.d("Exoplayer onPlayerError : error : " + error.toString());
		try {
			if (error.type == ExoPlaybackException.TYPE_SOURCE) {
				IOException e = error.getSourceException();

				if (e instanceof HttpDataSource.HttpDataSourceException) {
					HttpDataSource.HttpDataSourceException httpDataSourceException = (HttpDataSource.HttpDataSourceException) e;
					DataSpec dataSpec = httpDataSourceException.dataSpec;

					if (e instanceof HttpDataSource.InvalidResponseCodeException) {
						// 서버로부터 오류 응답 코드를 받는경우에는 다시한번 file 존재여부를 확인한다.
						if (broadCastObject != null && broadCastObject.getCurrentCast() != null) {
							if (AndroidUtil.getNetworkState(this) == NetworkInfo.State.UNKNOWN) {
								throw new NullPointerException("onError broadCastObject is null"); // 네트워크에 연결되어있지않은경우엔 파일이 없다고 보면 됨.
							}
							NetworkExistFile.getInstance(new NetworkExistFile.NetworkExistListener() {
								@Override
								public void onIsExistFile(boolean isSuccess, int responseCode) {
									LogUtil.d("onIsExistFile : " + isSuccess);
									if (isSuccess) {
										onErrorMediaPlayerAction();
									} else {
										LogUtil.d("파일 존재하지않음.");
										releaseMediaPlayer();

										BusProvider.getInstance().post(new BusEvents.MediaPlayerServiceFileNotFoundErrorToastBusEvent());
									}
								}
							}).startExistFile(broadCastObject.getCurrentCast().getMp3Url());
						} else {
							throw new NullPointerException("onError broadCastObject is null"); // 현재 객체가 없는경우엔 파일이 없다고 보면됨.
						}
					} else {
						throw new NullPointerException("onError broadCastObject is null");
					}
				}
			} else if (error.type == ExoPlaybackException.TYPE_RENDERER) {
				Exception e = error.getRendererException();
				LogUtil.e("TYPE_RENDERER: " + e.getMessage());
				onErrorMediaPlayerAction();

			} else if (error.type == ExoPlaybackException.TYPE_UNEXPECTED) {
				RuntimeException e = error.getUnexpectedException();
				LogUtil.e("TYPE_UNEXPECTED: " + e.getMessage());
				onErrorMediaPlayerAction();
			}

		} catch (Exception e) {
			onErrorMediaPlayerAction();
			LogUtil.e(e);
		}
	}

	@Override
	public void onPositionDiscontinuity(int reason) {
		LogUtil.d("Exoplayer onPositionDiscontinuity : reason : " + reason);
	}

	@Override
	public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
		LogUtil.d("Exoplayer onPlaybackParametersChanged : playbackParameters : " + playbackParameters.toString());
	}

	@Override
	public void onIsPlayingChanged(boolean isPlaying) {
		LogUtil.d("Exoplayer Exoplayer onIsPlayingChanged : isPlaying : " + isPlaying);
	}

	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
		// Maps player states to session states. BUFFERING shows the loading dialog. READY hides it
		// and marks the session PLAYING, starting the progress loop only when playback is
		// requested.
		LogUtil.d("Exoplayer onIsPlayingChanged : playWhenReady : " + playWhenReady + ", playbackState = " + playbackState);

		switch (playbackState) {
			case Player.STATE_IDLE: { //플레이어가 파일을 가져오지 못함 일반적으론 오류가 그 원인.
				break;
			}
			case Player.STATE_BUFFERING: { //기본 Prepare 상태에 사용됨
				setMediaPlaybackState(PlaybackStateCompat.STATE_BUFFERING);
				BusProvider.getInstance().post(new BusEvents.MediaPlayerLoadingDialogShowBusEvent(new BusEventRetunValueMediaLoadingDialogShow(true,true)));
				break;
			}
			case Player.STATE_READY: { //플레이어가 준비완료. 재생 시작
				BusProvider.getInstance().post(new BusEvents.MediaPlayerLoadingDialogShowBusEvent(new BusEventRetunValueMediaLoadingDialogShow(false,true)));
				setMediaPlaybackState(PlaybackStateCompat.STATE_PLAYING);

				if(playWhenReady){
					updatePlayTimeAndEndTimeAndSeeckBar();
				}
				break;
			}
			case Player.STATE_ENDED: { //재생이 끝난 경우.
				try {
					buffering = 0;

					// Read before stopMediaPlayer, which saves this end position.
					int duration = (int) exoPlayer.getDuration();
					int currentPosition = (int) exoPlayer.getCurrentPosition();

					stopMediaPlayer();

					// The end counts as a finished cast when the user moved the seek bar or at
					// most 10,000 ms were left. So 175,000 of 180,000 ms is finished, while
					// stopping at 100,000 of 180,000 reloads from 100,500 in the else branch.
					if (isSeekBarFromUser || duration - currentPosition <= 10000) {
						isUserPause = true;
						// Resets the saved position to 0 and stores it as last played, so
						// reopening this cast starts from the beginning.
						broadCastObject.getCurrentCast().setSeekToTime(0);
						exoPlayer.seekTo(0); // the next/previous cast's stop saves the position again
						// 마지막 재생 캐스트 저장
						try {
							// Android M Permission check
							if ((ContextCompat.checkSelfPermission(ExoPlayerService.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
								AppLastDB.getInstance(AppApplication.getAppContext(),AppApplication.isScopedStorageMode()).iLastCastT("I", broadCastObject.getCurrentCast());
							}
						} catch (SQLiteException se) {
							LogUtil.e(se);
						}

						String playMode = getPlayMode(this);
						// 예약 종료가 현재 캐스트까지로 설정된 경우
						boolean isCurrentCast = getReservationSelectTime() == ExoPlayerService.TERMINATE_RESERVATION_CURRENT;

						// Stop-after-current and ONE_END only show a toast, and the app exits 500
						// ms later only for stop-after-current. ENDLESS moves to the next cast,
						// ENDLESS_DESC to the previous one, and ONE_REPLAY restarts the same cast;
						// other modes add nothing.
						if (isCurrentCast || playMode.equalsIgnoreCase("ONE_END")) {
							// 재생이 완료되었습니다. 토스트 후 예약 종료
							Toast.makeText(ExoPlayerService.this, "현재 캐스트 재생이 완료되었습니다.", Toast.LENGTH_SHORT).show();
							final boolean finalIsCurrentCast = isCurrentCast;
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									if (finalIsCurrentCast) {
										AppApplication.exit();
									}
								}
							}, 500);
						} else if (playMode.equalsIgnoreCase("ENDLESS")) {
							// 다음 재생 수행
							onNextCast("캐스트 재생이 완료되었으며, 다음 캐스트가 없습니다.");
						} else if (playMode.equalsIgnoreCase("ENDLESS_DESC")) {
							// 이전 재생 수행
							onPrevCast("캐스트 재생이 완료되었으며, 이전 캐스트가 없습니다.");
						} else if (playMode.equalsIgnoreCase("ONE_REPLAY")) {
							// 처음 부터 재생
							initMediaSessionMetadata(broadCastObject.getCurrentCast(), 0);
						}
						// Completion is posted for each finished cast, after the follow-up action
						// has started.
						BusProvider.getInstance().post(new BusEvents.MediaPlayerServiceCompletionBusEvent());
					} else {
						// 끝까지 재생되지 않고 종료된 경우 종료 위치부터 다시 재생
						initMediaSessionMetadata(broadCastObject.getCurrentCast(), currentPosition + 500);
					}
				} catch (SQLiteException se) {
					LogUtil.e(se);
				} catch (Exception e) {
					// Any other failure releases the player; the SQLite catch above only logs.
					releaseMediaPlayer();
					LogUtil.e(e);
				}
				break;
			}

		}
	}

	//MediaPlayer 에러 발생시 동작하는 명령
	private void onErrorMediaPlayerAction(){
		// Posted to the main thread because it is reached from player callbacks and from the
		// network existence check. After the release, a pre-Lollipop device that failed on an
		// https stream is sent to ToCastActivity with the cast. An error event for the current
		// cast is then posted.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override public void run() {
				try {
					releaseMediaPlayer();

					//안드로이드 4.4 이하에서는 https 접속 불가능
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
						if (isNoHttpMediaPlayerVersion) {
							isNoHttpMediaPlayerVersion = false;

							Intent intent = new Intent(ExoPlayerService.this, ToCastActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("INTENT_DOWNLOAD_CAST_OBJECT", broadCastObject.getCurrentCast());
							startActivity(intent);
						}
					}

					BusProvider.getInstance().post(new BusEvents.MediaPlayerServiceErrorBusEvent(broadCastObject.getCurrentCast()));
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
		});
	}




	//안드로이드 오디오 포커스는 언제 들어오는가?
	//1. 전화가 걸려오는 경우 "AUDIOFOCUS_LOSS_TRANSIENT"
	//2. 전화가 끊길경우 "AUDIOFOCUS_GAIN"

	//3. 바로가기 버튼 및 푸시가 나가는 경우 "AUDIOFOCUS_LOSS_TRANSIENT"
	//4. 바로가기 버튼 및 푸시가 나가서 결과적으로 끊긴 경우 "AUDIOFOCUS_GAIN 또한 AUDIOFOCUS_LOSS_TRANSIENT" => (카카오톡 예외로 추가됨.)

	//당연한 얘기겠지만 "AUDIOFOCUS_GAIN_TRANSIENT"가 빠르게 오더라도 "AUDIOFOCUS_LOSS_TRANSIENT" 오디오는 pause를 해제하지않음.
	/**안드로이드 오디오 포커스*/
	@Override
	public void onAudioFocusChange(int focusChange) {
		// A focus gain resumes only when the player exists and is not playing, the last pause was
		// not the user's, and the session is PAUSED. Every loss type, including can-duck, pauses
		// with isUserPause false so a later gain resumes.
		switch (focusChange) {
			case AudioManager.AUDIOFOCUS_GAIN:
				// resume playback
				if (exoPlayer != null && !exoPlayer.isPlaying() && !isUserPause) {
					LogUtil.d("onAudioFocusChange AUDIOFOCUS_GAIN mediaPlayer.isPlaying() = " + exoPlayer.isPlaying() + ", isUserPause = " + isUserPause);
					if(mediaSessionCompat != null && mediaSessionCompat.getController().getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED){
						playMediaPlayer();
					}
				}
				break;
			case AudioManager.AUDIOFOCUS_LOSS:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				// 포커스를 잃은 경우 재생 일시 정지
				LogUtil.d("onAudioFocusChange AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK mediaPlayer.isPlaying() = " + (exoPlayer != null && exoPlayer.isPlaying()) + ", isUserPause = " + isUserPause + ", focusChange = " + focusChange);
				if (exoPlayer != null && exoPlayer.isPlaying()) {
					pauseMediaPlayer(false);
				}
				break;
		}
	}

	/*
	 * MediaSessionCompat callback.
	 * notification, widget, lockscreen, device control buttons 등에서 호출됨.
	 *
	 * */
	private MediaSessionCompat.Callback mediaSessionCallback = new MediaSessionCompat.Callback() {

		// A play during CONNECTING drops the pending load and fetches the current cast again from
		// its saved position. Otherwise playMediaPlayer chooses between resuming and reloading.
		@Override
		public void onPlay() {
			super.onPlay();
			if(mediaSessionCompat.getController().getPlaybackState().getState() == PlaybackStateCompat.STATE_CONNECTING){
				LogUtil.d("onPlay() mediaPlayer.releaseMediaPlayer()");
				releaseMediaPlayer();
				if(broadCastObject != null && broadCastObject.getCurrentCast() != null){
					netReqBroadCast(broadCastObject.getCurrentCast(), broadCastObject.getCurrentCast().getSeekToTime());
				}
			}else{
				playMediaPlayer();
			}
		}

		@Override
		public void onPause() {
			super.onPause();
			pauseMediaPlayer(true);
		}

		@Override
		public void onStop() {
			super.onStop();
			stopMediaPlayer();
		}

		@Override
		public void onSkipToPrevious() {
			super.onSkipToPrevious();
			onPrevCast(null);
		}

		@Override
		public void onSkipToNext() {
			super.onSkipToNext();
			onNextCast(null);
		}

		@Override
		public void onSeekTo(long pos) {
			// With a player, it seeks and plays, and FAST_FORWARDING blocks buttons until PLAYING.
			// Without a player, the current cast is loaded starting at pos.
			super.onSeekTo(pos);
			LogUtil.d(TAG + " onSeekTo pos = " + pos);

			try {
				if (exoPlayer != null) {
					setMediaPlaybackState(PlaybackStateCompat.STATE_FAST_FORWARDING);
					exoPlayer.seekTo((int) pos);

					playMediaPlayer();
				}else {
					if (broadCastObject != null && broadCastObject.getCurrentCast() != null) {
						initMediaSessionMetadata(broadCastObject.getCurrentCast(), (int) pos);
					}
				}
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}

		@Override public void onPlayFromMediaId(String mediaId, Bundle extras) {
			super.onPlayFromMediaId(mediaId, extras);

		}

		@Override
		public void onCustomAction(String action, Bundle extras) {
			// Maps each action string to one service method. The extras carry the cast, pause
			// flag, select time or an already fetched BroadCastObject, and unknown actions are
			// ignored.
			super.onCustomAction(action, extras);

			if (action.equalsIgnoreCase(MEDIASESSIONCOMPAT_ACTION_GET_CASEOBJECT)) {
				CastObject castObject = (CastObject) extras.get(MEDIAPLAYERSERVICE_DATA_CASEOBJECT);
				netReqBroadCast(castObject, castObject.getSeekToTime());
			} else if (action.equalsIgnoreCase(MEDIASESSIONCOMPAT_ACTION_SEEK30_PREV)) {
				onSeek30Prev();
			} else if (action.equalsIgnoreCase(MEDIASESSIONCOMPAT_ACTION_SEEK10_PREV)) {
				onSeek10Prev();
			} else if (action.equalsIgnoreCase(MEDIASESSIONCOMPAT_ACTION_SEEK30_NEXT)) {
				onSeek30Next();
			} else if (action.equalsIgnoreCase(MEDIASESSIONCOMPAT_ACTION_SEEK10_NEXT)) {
				onSeek10Next();
			} else if (action.equalsIgnoreCase(MEDIASESSIONCOMPAT_ACTION_BOOKMORK_SAVE)) {
				onSaveBookmark(getApplicationContext());
			} else if (action.equalsIgnoreCase(MEDIASESSIONCOMPAT_ACTION_MEDIA_RELEASE)) {
				releaseMediaPlayer();
			} else if (action.equalsIgnoreCase(MEDIASESSIONCOMPAT_ACTION_MEDIA_PAUSE)) {
				// The caller decides whether this pause blocks resuming on a later audio focus
				// gain.
				boolean isUserPause = extras.getBoolean(MEDIAPLAYERSERVICE_DATA_ISUSEPAUSE);

				pauseMediaPlayer(isUserPause);
			} else if (action.equalsIgnoreCase(MEDIASESSIONCOMPAT_ACTION_PLAYBACK_SPEED)) {
				setPlaybackSpeedUseClick();
			} else if (action.equalsIgnoreCase(MEDIASESSIONCOMPAT_ACTION_RESERVATION_TERMINATE_TIME)) {
				int reservationSelectTime = (int) extras.get(MEDIAPLAYERSERVICE_DATA_RESERVATION_TERMINATE_TIME);

				LogUtil.d("onCustomAction action = " + action + "reservationSelectTime = " + reservationSelectTime);
				startReservationTerminateTimer(reservationSelectTime);
			} else if (action.equalsIgnoreCase(MEDIASESSIONCOMPAT_ACTION_INSTANTLY_MEDIA_START)) {
				BroadCastObject broadCastObject = (BroadCastObject) extras.get(MEDIAPLAYERSERVICE_DATA_BROADCASEOBJECT);

				LogUtil.d("onCustomAction action = " + action + "broadCastObject = " + broadCastObject.toString());
				instantlyStartMediaPlayer(broadCastObject);
			}
		}


		@Override
		public boolean onMediaButtonEvent(Intent intent) {
			// Handles only the first key-down of a press, ignoring releases and auto-repeats.
			// Fast-forward, skip and step keys switch casts rather than seek. Other keys return
			// false.
			KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
			if (event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() != 0) {
				// 처음 눌린 이벤트만 처리
				return false;
			}

			LogUtil.d(TAG + " Processing media button: " + event);

			int keycode = event.getKeyCode();
			// 재생 / 일시정지
			if (keycode == KeyEvent.KEYCODE_MEDIA_PLAY ||
					keycode == KeyEvent.KEYCODE_MEDIA_PAUSE ||
					keycode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
				onPlayPause();

				return true;
			}

			// 정지
			if (keycode == KeyEvent.KEYCODE_MEDIA_STOP) {
				// Calls this callback's onStop, which stops without releasing.
				onStop();
				return true;
			}

			// 다음 / 이전 캐스트
			if (keycode == KeyEvent.KEYCODE_MEDIA_NEXT ||
					keycode == KeyEvent.KEYCODE_MEDIA_FAST_FORWARD ||
					keycode == KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD ||
					keycode == KeyEvent.KEYCODE_MEDIA_STEP_FORWARD) {
				onNextCast(null);
				return true;
			} else if (keycode == KeyEvent.KEYCODE_MEDIA_PREVIOUS ||
					keycode == KeyEvent.KEYCODE_MEDIA_REWIND ||
					keycode == KeyEvent.KEYCODE_MEDIA_SKIP_BACKWARD ||
					keycode == KeyEvent.KEYCODE_MEDIA_STEP_BACKWARD) {
				onPrevCast(null);
				return true;
			}

			return false;
		}
	};

	private class NoisyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d(TAG + "NoisyReceiver onReceive 이벤트 호출 ************************************************");
			pauseMediaPlayer(true);
		}
	}

	/**
	 * 최종 리다이렉트 URL 구하기
	 */
	public static URL getFinalURL(URL url) {
		// Follows 301, 302 and 303 redirects one hop at a time with automatic following turned
		// off, until a non-redirect response. A Location starting with "/" is joined to the
		// current protocol and host: path /a.mp3 on http host h gives protocol http, host h, path
		// /a.mp3. On any exception the URL reached so far is returned.
		String PC_USERAGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/62.0.3202.94 Safari/537.36";

		HttpURLConnection con = null;
		try {
			con = (HttpURLConnection) url.openConnection();
			con.setInstanceFollowRedirects(false);
			con.setRequestProperty("User-Agent", PC_USERAGENT);
			con.connect();
			int resCode = con.getResponseCode();

			if (resCode == HttpURLConnection.HTTP_SEE_OTHER || resCode == HttpURLConnection.HTTP_MOVED_PERM || resCode == HttpURLConnection.HTTP_MOVED_TEMP) {
				String Location = con.getHeaderField("Location");

				if (Location.startsWith("/")) {
					Location = url.getProtocol() + "://" + url.getHost() + Location;
				}

				return getFinalURL(new URL(Location));
			}
		} catch (Exception e) {
			LogUtil.e(e);
		} finally {
			if (con != null) {
				// Each hop's connection is closed before returning, including the hops that
				// redirect.
				con.disconnect();
			}
		}

		return url;
	}

	public void startSyncDownloadListOrder() {
		// Runs on the shared thread pool so it can overlap other AsyncTasks.
		new SynchronizationDownloadListOrder().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null,null,null);
	}

	/**
	 * Builds myDownloadOrderCastList off the main thread, while isSyncDownloadList makes prev/next
	 * requests wait.
	 */
	class SynchronizationDownloadListOrder extends AsyncTask<String, String, ArrayList<CastObject>> {
		private String mycastDownloadListOrderType = "S"; // 저장순(S)|방송일순(A)|그 외 제목순 (default: 저장순(S))

		@Override
		protected void onPreExecute() {
			// Read on the main thread before the background work starts. "S" sorts by save date,
			// "A" by air date, and any other value by title.
			mycastDownloadListOrderType = StringUtils.getAppPreferences(getApplicationContext(), "SP_MYCAST_DOWNLOAD_ORDER_TYPE");
			if (TextUtils.isEmpty(mycastDownloadListOrderType)) {
				mycastDownloadListOrderType = "S";
			}

			isSyncDownloadList = true;
		}

		@Override
		protected ArrayList<CastObject> doInBackground(String... params) {
			try {
				ArrayList<CastObject> castAllDownloadList = DownloadService.getAllDownloadCastArrayList(false);
				// An empty download list, or a failure, returns null and leaves any existing
				// ordered list untouched.
				if (castAllDownloadList.size() > 0) {
					ArrayList<CastObject> myDownloadOrderCastList = new ArrayList<>();
					for (CastObject object : castAllDownloadList) {
						if (object.isDownloaCompleted()) {
							// 다운로드 완료된 캐스트만  추가
							myDownloadOrderCastList.add(object);
						}
					}

					if (mycastDownloadListOrderType.equalsIgnoreCase("S")) {
						Collections.sort(myDownloadOrderCastList, MyCastDownloadFragment.saveDateComparator);
					} else if (mycastDownloadListOrderType.equalsIgnoreCase("A")) {
						Collections.sort(myDownloadOrderCastList, MyCastDownloadFragment.airdateComparator);
					} else {
						Collections.sort(myDownloadOrderCastList, MyCastDownloadFragment.titleComparator);
					}

					return myDownloadOrderCastList;
				}
			} catch (Throwable e) {
				LogUtil.e(e);
			}
			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<CastObject> myDownloadOrderCastList) {
			if (myDownloadOrderCastList != null) {
				ExoPlayerService.this.myDownloadOrderCastList = myDownloadOrderCastList;
			}

			// Cleared even when nothing was built, so waiting prev/next retries stop waiting and
			// then run against whatever list exists.
			isSyncDownloadList = false;
		}
	}
}
