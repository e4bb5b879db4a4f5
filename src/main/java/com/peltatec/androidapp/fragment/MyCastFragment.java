/*
 * Hosts the "my cast" screen: six tab buttons swap child fragments into R.id.layout_body through
 * the child fragment manager, and each child is created only on its first click. The favorites,
 * recent, bookmark and coupon tabs first check the network; when the state is UNKNOWN they
 * highlight the download button and open a retry dialog instead. Every resume checks the storage
 * permission, then may show a one-time DB sync dialog and a backup guide limited to once per 24
 * hours. The dialogs call back into onAfterAction and onMoveMySetup. The buttons' selected flags
 * are the only record of the current tab.
 */
package com.peltatec.androidapp.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.app.integration.app.info.AppInfoEnum;
import com.peltatec.androidapp.BuildConfig;
import com.peltatec.androidapp.R;
import com.peltatec.androidapp.activity.AppApplication;
import com.peltatec.androidapp.activity.MainActivity;
import com.peltatec.androidapp.service.DownloadService;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.elrotec.android.util.AndroidUtil;
import com.elrotec.android.util.FileUtil;
import com.elrotec.android.util.LogUtil;
import com.elrotec.android.util.StringUtils;

import java.io.File;
import java.util.ArrayList;

/**
 *  마이케스트
 */
public class MyCastFragment extends Fragment implements View.OnClickListener
														, DBSyncFragmentDialog.OnDBSyncListener
														, BackupGuide01FragmentDialog.OnBackGuidListener {

	/***************************************************************************************************************************
	 *
	 *	Constants
	 *
	 ***************************************************************************************************************************/
	public static final String TAG = "MyCastFragment";

	/**
	 * Tab indices passed to each child's newInstance and to checkReflushCheck. That method tells
	 * apart only LAST, BOOKMARK and COUPON; any other value, such as 0 or 4, retries the favorites
	 * tab.
	 */
	public static final int MYCAST_TAB_FAVORITES = 0;
	public static final int MYCAST_TAB_DOWNLOAD = 1;
	public static final int MYCAST_TAB_LAST = 2;
	public static final int MYCAST_TAB_BOOKMARK = 3;
	public static final int MYCAST_TAB_SETUP = 4;
	public static final int MYCAST_TAB_COUPON = 5;

	/***************************************************************************************************************************
	 *
	 *	Members
	 *
	 ***************************************************************************************************************************/
	private int mPosition;
	/**
	 * Each child is built on its first click and reused afterwards; setRetainInstance(true) keeps
	 * these references across configuration changes.
	 */
	private MyCastFavoritesFragment myCastFavoritesFragment;
	private MyCastDownloadFragment myCastDownloadFragment;
	private MyCastLastFragment myCastLastFragment;
	private MyCastBookmarkFragment myCastBookmarkFragment;
	private MyCastSetupFragment myCastSetupFragment;
	private MyCastCouponFragment myCastCouponFragment;

	/**
	 * onAfterAction and startCheckPermission read the selected state of these buttons to find out
	 * which tab is showing.
	 */
	private Button favoritesButton;
	private Button downloadButton;
	private Button lastButton;
	private Button bookmarkButton;
	private Button setupButton;
	private Button couponButton;

	/**
	 * True from onResume until onPause. It is handed to a child only when that child is first
	 * created, so later changes never reach an existing child.
	 */
	private boolean isShowPage = false;


	/***************************************************************************************************************************
	 *
	 *	new Instance
	 *
	 ***************************************************************************************************************************/
	public static MyCastFragment newInstance(int intParam) {
		// The position is kept in the arguments Bundle so it survives recreation by the system;
		// onCreate reads it back.
		MyCastFragment f = new MyCastFragment();
		Bundle args = new Bundle();
		args.putInt("position", intParam);
		f.setArguments(args);
		return f;
	}

	/***************************************************************************************************************************
	 *
	 *	Override / Implements
	 *
	 ***************************************************************************************************************************/
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRetainInstance(true);
		// With no arguments the position falls back to 0, the favorites index.
		mPosition = (getArguments() != null) ? getArguments().getInt("position") : 0;
	}

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// attachToRoot is false because the fragment manager attaches the returned view itself.
		View view = inflater.inflate(R.layout.fragment_mycast, container, false);

		if(BuildConfig.LOGING) {	LogUtil.d(TAG + " onCreateView()");}

		try {
			favoritesButton = view.findViewById(R.id.mycast_favorites_button);
			favoritesButton.setOnClickListener(this);

			downloadButton = view.findViewById(R.id.mycast_download_button);
			downloadButton.setOnClickListener(this);

			lastButton = view.findViewById(R.id.mycast_last_button);
			lastButton.setOnClickListener(this);

			bookmarkButton = view.findViewById(R.id.mycast_bookmark_button);
			bookmarkButton.setOnClickListener(this);

			setupButton = view.findViewById(R.id.mycast_setup_button);
			setupButton.setOnClickListener(this);

			couponButton = view.findViewById(R.id.mycast_coupon_button);
			couponButton.setOnClickListener(this);

			// 선택된 버튼 지정
			favoritesButton.setSelected(true);

			// Lets the root view take focus even in touch mode.
			view.setFocusableInTouchMode(true);
			view.requestFocus();
		} catch ( Exception e ) {
			LogUtil.e(e);
		}

		return view;
	}

	@Override
	public void onActivityCreated( @Nullable Bundle savedInstanceState ) {
		super.onActivityCreated(savedInstanceState);

		// The cast assumes the host is MainActivity; any other host throws ClassCastException
		// here.
		if(getActivity() != null) {
			((MainActivity) getActivity()).setMyCastFragment(this);
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		isShowPage = true;

		// Runs on every resume, so the sync and backup checks repeat each time the page comes
		// back.
		startCheckPermission();
	}

	@Override
	public void onPause() {
		super.onPause();

		isShowPage = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {

		try {
			// All six flags are cleared first, then exactly one branch sets a flag again, which
			// keeps a single tab selected. A view that matches none of the buttons leaves none
			// selected.
			favoritesButton.setSelected(false);
			downloadButton.setSelected(false);
			lastButton.setSelected(false);
			bookmarkButton.setSelected(false);
			setupButton.setSelected(false);
			couponButton.setSelected(false);

			LogUtil.d(TAG + " onClick()");

			if(v.equals(favoritesButton)) {

				// 현재 네트워크 상태
				final NetworkInfo.State state = AndroidUtil.getNetworkState(getActivity());
				// UNKNOWN counts as offline. Only the download button is highlighted; the body is
				// not replaced, so the previous child keeps showing until the dialog's retry
				// succeeds.
				if (state == NetworkInfo.State.UNKNOWN) {

					downloadButton.setSelected(true);
					checkReflushCheck(MYCAST_TAB_FAVORITES);

				} else {

					favoritesButton.setSelected(true);

					// 선호 목록
					if (myCastFavoritesFragment == null) {
						// isShowPage is captured at creation only.
						myCastFavoritesFragment = MyCastFavoritesFragment.newInstance(MYCAST_TAB_FAVORITES, isShowPage);
					}
					replaceFragment(myCastFavoritesFragment);
				}

			} else if(v.equals(downloadButton)) {

				downloadButton.setSelected(true);

				// 다운로드 목록
				if(myCastDownloadFragment == null) {
					myCastDownloadFragment = MyCastDownloadFragment.newInstance(MYCAST_TAB_DOWNLOAD, isShowPage);
				}
				replaceFragment(myCastDownloadFragment);

			} else if(v.equals(lastButton)) {

				// 현재 네트워크 상태
				final NetworkInfo.State state = AndroidUtil.getNetworkState(getActivity());
				if (state == NetworkInfo.State.UNKNOWN) {

					downloadButton.setSelected(true);
					checkReflushCheck(MYCAST_TAB_LAST);

				} else {

					lastButton.setSelected(true);

					// 최근 목록
					if (myCastLastFragment == null) {
						myCastLastFragment = MyCastLastFragment.newInstance(MYCAST_TAB_LAST, isShowPage);
					}
					replaceFragment(myCastLastFragment);
				}

			} else if(v.equals(bookmarkButton)) {

				// 현재 네트워크 상태
				final NetworkInfo.State state = AndroidUtil.getNetworkState(getActivity());
				if (state == NetworkInfo.State.UNKNOWN) {

					downloadButton.setSelected(true);
					checkReflushCheck(MYCAST_TAB_BOOKMARK);

				} else {
					bookmarkButton.setSelected(true);

					// 북마크 목록
					if (myCastBookmarkFragment == null) {
						myCastBookmarkFragment = MyCastBookmarkFragment.newInstance(MYCAST_TAB_BOOKMARK, isShowPage);
					}
					replaceFragment(myCastBookmarkFragment);
				}

			} else if(v.equals(couponButton)) {

				// 현재 네트워크 상태
				final NetworkInfo.State state = AndroidUtil.getNetworkState(getActivity());
				if (state == NetworkInfo.State.UNKNOWN) {

					downloadButton.setSelected(true);
					checkReflushCheck(MYCAST_TAB_COUPON);

				} else {
					couponButton.setSelected(true);

					// 쿠폰 목록
					if (myCastCouponFragment == null) {
						myCastCouponFragment = MyCastCouponFragment.newInstance(MYCAST_TAB_COUPON, isShowPage);
					}
					replaceFragment(myCastCouponFragment);
				}

			} else if(v.equals(setupButton)) {
				setupButton.setSelected(true);

				// 설정
				if (myCastSetupFragment == null) {
					// The setup tab takes no isShowPage flag and skips the network check.
					myCastSetupFragment = MyCastSetupFragment.newInstance(MYCAST_TAB_SETUP);
				}
				replaceFragment(myCastSetupFragment);
			}

		} catch ( Exception e ) {

			e.printStackTrace();
		}
	}

	@Override
	public void onAfterAction(boolean reflushList) {
		// Dialog callback. It first re-runs the backup guide check, then, if asked, refreshes the
		// visible tab. DownloadService's list is fetched with true before either tab reloads.
		showBackupPop();

		if(reflushList) {
			DownloadService.getAllDownloadCastArrayList(true);

			// Only the favorites and download tabs are refreshed; any other selected tab is left
			// as is.
			if(favoritesButton.isSelected()) {
				// 현재 네트워크 상태
				final NetworkInfo.State state = AndroidUtil.getNetworkState(getActivity());
				// Same offline fallback as onClick: the selection moves to the download button and
				// the retry dialog opens for favorites.
				if (state == NetworkInfo.State.UNKNOWN) {

					favoritesButton.setSelected(false);
					downloadButton.setSelected(true);
					checkReflushCheck(MYCAST_TAB_FAVORITES);

				} else {

					if(myCastFavoritesFragment != null) {
						myCastFavoritesFragment.setFavoritesListNetwork(true);		// 서버에서 목록을 읽어 온다.
					}
				}

			} else if(downloadButton.isSelected()) {

				if(myCastDownloadFragment != null) {
					myCastDownloadFragment.onResumeCastList();
				}
			}
		}
	}

	@Override
	public void onMoveMySetup() {
		// Goes through performClick, so it takes the same path as a user tap.
		setupButton.performClick();
	}

	/***************************************************************************************************************************
	 *
	 *	Method
	 *
	 ***************************************************************************************************************************/

	private void replaceFragment(Fragment fragment) {
		FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

		// 현재 프래그먼트가 추가되어 있지 않으면  추가
 		if(!fragment.isAdded()) {
			try {
				transaction.replace(R.id.layout_body, fragment);
				transaction.addToBackStack(null);
				// commit throws IllegalStateException once the host has saved its state. That
				// exception is swallowed here, leaving the button selected while the body is
				// unchanged.
				transaction.commit();
			} catch ( Exception e ) {
				// 커밋 실패는 무시
			}
		} else {
			transaction.show(fragment);
		}
	}


	/**
	 * Retry dialog for an offline tab. On "새로고침" it re-checks the network. If the network is back,
	 * it clicks the requested tab; for example, tabIndex 3 clicks bookmarkButton. If still
	 * offline, it switches to the download tab and reopens itself, which loops until the user
	 * closes it or the network returns.
	 */
	private void checkReflushCheck( final int tabIndex ) {
		try {

			LogUtil.d(TAG + " checkReflushCheck()");

			// getActivity() is null once detached; the Throwable catch below logs whatever that
			// causes.
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_MinWidth);
			builder.setMessage("네트워크가 연결되지 않았습니다.\n연결 상태를 확인해 주세요.");
			builder.setPositiveButton("새로고침", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						// 네트워크 체크
						if(AndroidUtil.getNetworkState(getActivity()) != NetworkInfo.State.UNKNOWN) {
							if ( tabIndex == MYCAST_TAB_LAST )  {
								lastButton.performClick();
							} else if ( tabIndex == MYCAST_TAB_BOOKMARK ) {
								bookmarkButton.performClick();
							} else if ( tabIndex == MYCAST_TAB_COUPON ) {
								couponButton.performClick();
							} else {
								favoritesButton.performClick();
							}

						} else {

							downloadButton.performClick();
							checkReflushCheck(tabIndex);
						}
					} catch ( Throwable e ) {
						LogUtil.e(e);
					}
				}
			});
			// Closing only dismisses the dialog, and the download button stays selected.
			builder.setNegativeButton("닫기", null);

			builder.show();

		} catch ( Throwable e ) {
			LogUtil.e(e);
		}
	}

	/**
	 * These public entry points use performClick, so callers get the same network checks and lazy
	 * creation as taps.
	 */
	public void moveFavoritesView() {
		favoritesButton.performClick();
	}

	public void moveDownloadView() {
		downloadButton.performClick();
	}

	public void moveLastView() {
		lastButton.performClick();
	}

	public void moveCouponView() {
		couponButton.performClick();
	}

	public void moveSetupView() {
		setupButton.performClick();
	}

	// 저장소 권한 확인 후 DB 동기화 및 선택된 탭 다시 동작 시키기
	private void startCheckPermission() {
		// Does nothing while the fragment is detached.
		if(getActivity() != null) {

			if (ContextCompat.checkSelfPermission(getActivity(), android.Manifest.permission.READ_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {

				// If the permission is granted from the prompt, only dbSyncAction runs and no tab
				// is re-clicked. If it is denied, MainActivity.checkReflushCheck(0) is called.
				TedPermission.with(getActivity())
						.setPermissionListener(new PermissionListener() {
							@Override
							public void onPermissionGranted() {
								try {
									dbSyncAction();
								} catch ( Exception e ) {
									LogUtil.e(e);
								}
							}

							@Override
							public void onPermissionDenied(ArrayList<String> deniedPermissions) {
								((MainActivity) getActivity()).checkReflushCheck(0);
							}
						})
						.setDeniedTitle(R.string.app_name)
						.setDeniedCloseButtonText(R.string.label_permission_cancel)
						.setGotoSettingButtonText(R.string.label_permission_confirm)
						.setDeniedMessage(R.string.string_permissions_storage_text)
						.setPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
						.check();


			} else {
				// Permission already held: sync first, then re-click the download or setup tab if
				// it is current so that tab reloads its content after resume. Other tabs are not
				// re-clicked.
				dbSyncAction();

				if (downloadButton.isSelected()) {
					downloadButton.performClick();
				}
				if (setupButton.isSelected()) {
					setupButton.performClick();
				}
			}
		}
	}

	/**
	 * Handles the back key. The app leaves only when offline and AppInfoEnum holds no app info;
	 * otherwise MainActivity.checkReflushCheck(0) handles it.
	 */
	public void backKeyEvent() {

		// 네트워크가 없고 앱 정보가 없는 경우에만 종료 처리한다.
		if ( AndroidUtil.getNetworkState(getActivity()) == NetworkInfo.State.UNKNOWN && AppInfoEnum.INSTANCE.getAppInfoObject() == null ) {
			try {
				// getMediaController returns null when no controller is set. The resulting
				// exception is caught below, and the app exits.
				MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(getActivity());

				// While playing, it opens the home screen instead of exiting, so playback keeps
				// running in the background.
				if (mediaController.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {

					// 홈버튼과 같은 동작을 시키기 위해 아래처럼 이벤트를 붙여준다.
					Intent startMain = new Intent();
					startMain.setAction(Intent.ACTION_MAIN);

					startMain.addCategory(Intent.CATEGORY_HOME);
					startActivity(startMain);
				} else {
					AppApplication.exit();
				}

			} catch ( Exception e ) {
				LogUtil.e(e);
				AppApplication.exit();
			}
		} else {
			((MainActivity) getActivity()).checkReflushCheck(0);
		}
	}

	// DB 최초 동기화 처리 함수
	private void dbSyncAction() {

		// Runs only in scoped storage mode with legacy external storage, and only while the sync
		// preference is still empty. Once it holds a value, this block is skipped on every later
		// resume.
		if (AppApplication.isScopedStorageMode() && AppApplication.isExternalStorageLegacy()
				&& TextUtils.isEmpty(StringUtils.getAppPreferences(getActivity(), "SP_KEY_SCOPED_STORAGE_DB_SYNC_YN"))) {

			boolean dbFileFlag = false;
			try {
				// 내부 저장소 기본 경로
				String basePath = Environment.getExternalStorageDirectory() + "/freecast_one" + File.separator;

				// 파일 존재 확인
				String favoriteDBFile = basePath + ".freecastFavorites.db";
				String downloadDBFile = basePath + ".freecastDownload.db";
				String bookmarkDBFile = basePath + ".freecastBookmark.db";

				// 처리 할 DB 파일이 하나라도 존재하면 동기화 팝업 보여줌
				if ( FileUtil.exists(favoriteDBFile) || FileUtil.exists(downloadDBFile)|| FileUtil.exists(bookmarkDBFile) ) {
					dbFileFlag = true;
				}

			} catch ( Exception e ) {
				LogUtil.e(e);
			}

			if ( dbFileFlag ) {

				// DB 동기화 안내 팝업 호출하기
				DBSyncFragmentDialog dbSyncFragmentDialog = DBSyncFragmentDialog.getInstance();
				dbSyncFragmentDialog.setOnDBSyncListener(this);
				dbSyncFragmentDialog.show(getActivity().getSupportFragmentManager(), DBSyncFragmentDialog.TAG);

				// Returning here skips showBackupPop; onAfterAction runs it after the dialog
				// reports back.
				return;

			} else {
				// Storing "N" marks the check as done, so the files are not scanned on the next
				// resume.
				StringUtils.setAppPreferences(getActivity(), "SP_KEY_SCOPED_STORAGE_DB_SYNC_YN", "N");
			}
		}

		showBackupPop();
	}

	private void showBackupPop() {
		if (AppApplication.isScopedStorageMode()) {

			String backupNoViewYn = StringUtils.getAppPreferences(getActivity(), "SP_KEY_BACKUP_NO_VIEW_YN");
			// The guide appears only when the no-view preference is empty or "N"; any other stored
			// value suppresses it.
			if (TextUtils.isEmpty(backupNoViewYn)
					|| backupNoViewYn.equalsIgnoreCase("N")) {

				String backupViewTime = StringUtils.getAppPreferences(getActivity(), "SP_KEY_BACKUP_GUIDE_VIEW_TIME");

				long passTimeSec = 0;
				if (!TextUtils.isEmpty(backupViewTime)) {
					// The stored value is read as epoch milliseconds, despite the "Sec" in the
					// name.
					passTimeSec = Long.valueOf(backupViewTime);
				}

				// Both values are milliseconds, so passTime is an elapsed time in milliseconds.
				long nowTimesSec = System.currentTimeMillis();
				long passTime = nowTimesSec - passTimeSec;

				LogUtil.d("backupViewTime = " + backupViewTime + ", passTime = " + passTime);

				// Example: passTime 90,061,000 ms gives second 1, minute 1 and hour 25, and 25 is
				// at least 24, so the guide is shown.
				int second = (int) (passTime / 1000L) % 60;  // 초
				int minute = (int) ((passTime / (60 * 1000L)) % 60); // 분
				// Hours are not reduced modulo anything, so they keep growing past 24.
				int hour   = (int) (passTime / (60 * 60 * 1000L));   // 시간

				LogUtil.d("지난 시간 = " + hour + " 분 = " + minute + " 초 = " + second);

				// 24시간 후에 보여줌
				if (TextUtils.isEmpty(backupViewTime) || hour >= 24) {

					// 백업 안내 팝업 호출
					BackupGuide01FragmentDialog backupGuide01FragmentDialog = BackupGuide01FragmentDialog.getInstance();
					backupGuide01FragmentDialog.setOnBackGuidListener(this);
					backupGuide01FragmentDialog.show(getActivity().getSupportFragmentManager(), BackupGuide01FragmentDialog.TAG);
				}
			}
		}
	}
}
