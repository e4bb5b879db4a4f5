/*
 * Queues casts for download and fetches them one at a time on a Downloader thread, resuming with
 * an HTTP Range request and writing either into a MediaStore item (scoped storage mode) or into a
 * file under the external "RadioPod/download" folder. Clients bind to the service, call
 * addDownloadList, and the worker takes the first unfinished cast from the static waiting list
 * fileDownCastArrayList. It reports progress and completion on that cast's entry in the static
 * allDownloadCastArrayList, loaded from AppDownloadDB, through a foreground notification and as
 * RefreshCastListBusEvent posts. When isActive is false the worker waits on lockObject until
 * setDownloaderStart or the IOException handler wakes it. Stopping interrupts the worker, and a
 * 200 ms handler message starts a new one for the casts still waiting.
 */
package com.peltatec.androidapp.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.Gravity;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.free.cast.listen.one.object.CastObject;
import com.peltatec.androidapp.BuildConfig;
import com.peltatec.androidapp.R;
import com.peltatec.androidapp.activity.AppApplication;
import com.peltatec.androidapp.db.AppDownloadDB;
import com.peltatec.androidapp.network.RetrofitNetworkManager;
import com.peltatec.androidapp.object.BroadCastObject;
import com.peltatec.androidapp.otto.BusEvents;
import com.peltatec.androidapp.otto.BusProvider;
import com.peltatec.androidapp.otto.vo.BusEventRetunValueRefreshCastList;
import com.peltatec.androidapp.storage.ScopedStorageUtil;
import com.elrotec.android.util.DateUtil;
import com.elrotec.android.util.ExternalStorageUtils;
import com.elrotec.android.util.LogUtil;
import com.elrotec.android.util.StringUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Bound service; onBind hands out DownloadServiceBinder, and every queue operation goes through
 * the instance returned by its getDownloadService.
 */
public class DownloadService extends Service {

	public static final String 	SERVICE_NAME 	= "com.peltatec.androidapp.downloadservice";

	/**
	 * Returned from each onBind; a client casts it to DownloadServiceBinder to reach this
	 * instance.
	 */
	private final IBinder		downloadServiceBinder = new DownloadServiceBinder();

	public static final String INTENT_EXTRA_DOWNLOAD_NOTIFICATION = "INTENT_EXTRA_DOWNLOAD_NOTIFICATION";
	public static final String INTENT_EXTRA_DOWNLOAD_NOTIFICATION_CAST = "INTENT_EXTRA_DOWNLOAD_NOTIFICATION_CAST";
	/**
	 * Int extra read by onStartCommand; the value 0 cancels the cast carried in
	 * INTENT_EXTRA_DOWNLOAD_NOTIFICATION_CAST, and a missing extra reads as -1 and does nothing.
	 */
	public static final String ACTION_NOTIFICATION_CLICK = "ACTION_NOTIFICATION_CLICK";

	/**
	 * Set only by makeDownloadDirectory in legacy mode with mounted storage; in scoped mode it
	 * stays null.
	 */
	private File 		downloadFolder;
	/**
	 * The worker thread; null until the first setDownloaderStart and again after setDownloaderStop
	 * drops it.
	 */
	private Downloader	downloader;
	private NotificationManager mNM;
	/**
	 * The progress notification built by setDownloadingNotification; the copy loops change its
	 * contentView in place and post it again under the same id.
	 */
	private static Notification downloadNotification;
	private DownloadNotificationManager 		downloadNotificationManager;

	/**
	 * Waiting queue shared by binder callers, the worker and main-thread runnables; a cast leaves
	 * it when it completes, fails or is cancelled.
	 */
	private static ArrayList<CastObject> fileDownCastArrayList;
	/**
	 * Every known download, completed or not, first loaded from the DB; the worker writes progress
	 * and completion into the entry matching the current cast's id.
	 */
	private static ArrayList<CastObject> allDownloadCastArrayList;
	/**
	 * Size limit for allDownloadCastArrayList; addDownloadList removes the oldest DB record once
	 * the list is larger, so 10001 entries drop one.
	 */
	public static int DOWNLOAD_MAX_SIZE = 10000;
	/**
	 * Cast the worker is fetching; null between casts, and setDownloaderStop(CastObject) compares
	 * its id to tell the running cast from a waiting one.
	 */
	private CastObject currentCastObject;

	/**
	 * Last result of makeDownloadDirectory; false until a legacy-mode bind finds mounted storage.
	 */
	private static boolean isExternalStorage;

	/**
	 * Parameter types for the reflective startForeground, stopForeground and setForeground calls
	 * in the compat wrappers; the argument arrays below are reused on each call.
	 */
	private static final Class<?>[] mStartForegroundSignature = new Class[] {
		int.class, Notification.class};
	private static final Class<?>[] mStopForegroundSignature = new Class[] {
		boolean.class};
	private static final Class<?>[] mSetForegroundSignature = new Class[] {
		boolean.class};

	private Method mSetForeground;
	private Method mStartForeground;
	private Method mStopForeground;
	private Object[] mSetForegroundArgs = new Object[1];
	private Object[] mStartForegroundArgs = new Object[2];
	private Object[] mStopForegroundArgs = new Object[1];


	@Override
	public void onCreate() {
		// Built before any download starts, since setDownloadingNotification and
		// setCompletionNotification take their notifications from it.
		downloadNotificationManager = new DownloadNotificationManager(DownloadService.this);
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		LogUtil.d("************************************************");
		LogUtil.i("intent = "+intent);
		super.onStart(intent, startId);
	}

	@Override
	public IBinder onBind(Intent intent) {
		LogUtil.d("************************************************");
		LogUtil.i("intent = "+intent);

		// Runs on each bind; a failure is only logged, so the binder is still returned and
		// downloads can go ahead without the folder.
		try {
			makeDownloadDirectory();
		} catch (Exception e) {
			LogUtil.e(e);
		}

		return downloadServiceBinder;
	}
	public class DownloadServiceBinder extends Binder {
		public DownloadService getDownloadService() 
        {
            // Gives the bound client direct access to the service's public queue methods.
            return DownloadService.this;
		}
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LogUtil.d("==================DownloadService.onStartCommand()=========================");

		// A null intent also throws here (getIntExtra on null), and any exception stops the
		// service.
		try{
			// 다운로드 알림 취소했을때 다운로드 중지한다.
			int action = intent.getIntExtra(ACTION_NOTIFICATION_CLICK,-1);
			// Only 0 is handled: the notification's cancel action removes the cast's file, list
			// entries and DB row and stops its download.
			if(action == 0) {
				CastObject cast = (CastObject) intent.getSerializableExtra(INTENT_EXTRA_DOWNLOAD_NOTIFICATION_CAST);
				receiverDownLoadExit(cast);
			}
		}catch(Exception e){
			stopSelf();
			LogUtil.e(e);
		}

		return super.onStartCommand(intent, flags, startId);
	}


	@Override
	public void onDestroy() {
		LogUtil.e("************************************************");

		// Interrupting and clearing isAlive both end the run loop, one for a busy worker and one
		// for a worker returning from wait().
		if(downloader!=null) {
			downloader.interrupt();
			downloader.isAlive = false;
		}
		removeNotification();
		super.onDestroy();
	}


	/**
	 * 다운로드 중지시 알림 제거 
	 */
	public void removeNotification(){

		// Leaves the foreground state and cancels both the progress id and the completion id used
		// by the notification methods.
		try{
			//notification을 보여주는 포그라운드 서비스 취소 
			stopForeground(true);
			NotificationManagerCompat.from(DownloadService.this).cancel(66431005);
			NotificationManagerCompat.from(DownloadService.this).cancel(66923406);
		}catch(Exception e){
			LogUtil.e(e);
		}
	}

	
	/**
	 * Skips the update when the worker is paused or interrupted, so a stopped download shows no
	 * fresh progress. Posting and then calling startForeground with the same id keeps one entry
	 * that the copy loops keep updating; a null notification from the manager leaves everything as
	 * it was.
	 */
	public void setDownloadingNotification(CastObject eCast, int progress) {
		LogUtil.d("eTitle = "+eCast.getTitle()+", progress = "+progress);
		try{
			if(!downloader.isActive || downloader.isInterrupted()){
				return;
			}
			downloadNotification = downloadNotificationManager.getDownloadingNotification(eCast, progress);

			if (downloadNotification == null)
				return;

			NotificationManagerCompat.from(DownloadService.this).notify(66431005, downloadNotification);
			startForeground(66431005, downloadNotification);

		}catch(Exception e){
			LogUtil.e(e);
		}
	}

	/**
	 * 다운로드 완료 알림
	 */
	public void setCompletionNotification(CastObject cast) {
		LogUtil.d("eTitle = "+cast.getTitle());
		// Foreground is dropped and the progress id cancelled before the completion is posted
		// under a different id, so the completion stays after the service leaves the foreground.
		try{
			//foreground 알림 삭제 
			stopForeground(true);

			NotificationManagerCompat.from(DownloadService.this).cancel(66431005);
			Notification completionNotification = downloadNotificationManager.getDownloadCompletionNotification(cast);

			if (completionNotification == null)
				return;
			NotificationManagerCompat.from(DownloadService.this).notify(66923406, completionNotification);

		}catch(Exception e){
			LogUtil.e(e);
		}
	}

	
	/**
	 * DB 전체 다운로드 캐스트 받아오기
	 */
	public static ArrayList<CastObject> getAllDownloadCastArrayList(boolean getDataFromDB) {

		// Queries the DB on the first call or when asked; otherwise it returns the same cached
		// instance, with any in-memory edits such as percent and completion.
		if (allDownloadCastArrayList == null || getDataFromDB) {
			allDownloadCastArrayList = AppDownloadDB.getInstance(AppApplication.getAppContext(), AppApplication.isScopedStorageMode(),false).sAllDownCastT();

            LogUtil.d("allDownloadCastArrayList = "+allDownloadCastArrayList.toString());

		}
		return allDownloadCastArrayList;
	}

	/**
	 * 다운로드 대기중캐스트 받아오기
	 */
	public static ArrayList<CastObject> getFileDownCastArrayList(boolean getDataFromDB) {
		// The argument is ignored: the queue lives only in memory and starts empty in each
		// process.
		if (fileDownCastArrayList == null) {
			fileDownCastArrayList = new ArrayList<>();
		}
		return fileDownCastArrayList;
	}


	/**
	 * 다운로드 폴더 생성
	 */
	private void makeDownloadDirectory(){
		// Only legacy mode makes folders: the parent "RadioPod/download" and then the named
		// subfolder that getCastFolder and getCastFile point into; if storage is not mounted,
		// isExternalStorage becomes false and nothing is created.
		try {
			//scoped storage RadioPod/download 디렉토리는 사용하지 않으므로 안만든다.
			if(!AppApplication.isScopedStorageMode()) {
				//외장메모리 폴더 생성
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

					File downFile = new File(Environment.getExternalStorageDirectory(), "RadioPod/download");

					if (!downFile.exists()) {
						downFile.mkdirs();
					}

					downloadFolder = new File(Environment.getExternalStorageDirectory(), "RadioPod/download/라디오팟 다운로드");

					if (!downloadFolder.exists()) {
						downloadFolder.mkdirs();
					}

					isExternalStorage = true;
				} else {
					isExternalStorage = false;
				}

				LogUtil.i("isExternalStorage = " + (isExternalStorage));
				LogUtil.i("downloadFolder = " + downloadFolder);
			}

		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}
	
	/**
	 * Queues the cast unless one with the same id is waiting, records it in the all-downloads list
	 * and DB if it is new, starts or wakes the worker, and trims the DB once the list passes
	 * DOWNLOAD_MAX_SIZE. Errors are logged, not thrown.
	 */
	public void addDownloadList(Context context, CastObject cast) {

		try {
			AppApplication.downloadFileMatching();
			fileDownCastArrayList = DownloadService.getFileDownCastArrayList(false  );
			LogUtil.d("DownloadService cast = " + cast.toString());
			LogUtil.d("DownloadService fileDownCastArrayList.toString() = " + fileDownCastArrayList.toString());

			// 리스트에 동일한 방송이 있는지 확인
			boolean isDupl = false;
			// Duplicates are matched by cast id, not by object; a duplicate is not queued again,
			// but the worker is still started or woken below.
			for(CastObject el : fileDownCastArrayList){
				if(el.getCastId().equals(cast.getCastId())){
					isDupl = true;
					break;
				}
			}

			// 다운로드 리스트에 없던 방송이면 리스트에 담는다.
			if(!isDupl) {
				try {
					fileDownCastArrayList.add(cast);

					// 전체 다운로드 리스트에 방송 데이타가 있는지 확인
					boolean isDBDataCast = false;
					// An existing entry only takes the new click-download flag; it is a different
					// object from the queued cast, which is why later updates find it by id.
					for(CastObject castObject : DownloadService.allDownloadCastArrayList) {
						if(castObject.getCastId().equals(cast.getCastId())) {
							isDBDataCast = true;
							castObject.setClickDownload(cast.isClickDownload());
							break;
						}
					}

					// DB에 데이타가 없을 경우 저장한다.
					if(isDBDataCast == false) {
						synchronized (DownloadService.class) {
							// Inserted at index 0 so the list keeps its newest-first order, under
							// the same class lock the progress updates take.
							allDownloadCastArrayList.add(0, cast);
						}
						AppDownloadDB.getInstance(DownloadService.this, AppApplication.isScopedStorageMode(), false).iDownCastT("I", cast);
					}
				} catch (SQLiteException se) {
					if (BuildConfig.LOGING)
						LogUtil.e(se);
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}

			LogUtil.i("downloader = " + downloader);

			// Runs after the queue changes so a paused worker picks up the new cast.
			setDownloaderStart();

			// Worked case: with DOWNLOAD_MAX_SIZE 10000, the insert that makes 10001 entries
			// fetches the oldest DB record and removes its file, DB row and list entries.
			if(allDownloadCastArrayList.size() > DOWNLOAD_MAX_SIZE) {
				//FIFO, First In First Out, 선입선출 방식으로 DB에서 가장 먼저 저장된 레코드 하나 가져오기
				CastObject deleteOneCast = AppDownloadDB.getInstance(DownloadService.this, AppApplication.isScopedStorageMode(), false).sOldDataDownCastT();
				if(deleteOneCast!=null){
					// The file goes first, while the record still names it; the list removals that
					// follow rely on CastObject equality, not on cast id.
					deleteCastFile(deleteOneCast);
					//1. DB에서 삭제
					AppDownloadDB.getInstance(getApplicationContext(), AppApplication.isScopedStorageMode(),false).iDownCastT("D", deleteOneCast);
					//2. 다운로드 대기 리스트에서 삭제
					fileDownCastArrayList.remove(deleteOneCast);
					//3. 다운로드 전체(완료+미완료) 리스트에서 삭제
					allDownloadCastArrayList.remove(deleteOneCast);
				}
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}

	/**
	 * A new Downloader starts itself in its constructor. A paused one is woken by setting isActive
	 * before notify under lockObject, so its wait loop sees the flag; a running one is left alone.
	 */
	public void setDownloaderStart() {
		try {
			if (downloader == null) {
				downloader = new Downloader();
			} else if(!downloader.isActive) {
				downloader.isActive = true;
				synchronized (downloader.lockObject) {
					downloader.lockObject.notify();
				}
			}
		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}

	public void setDownloaderStop() {
		// Interrupts the worker and drops it. The current cast leaves the queue, the notifications
		// are cleared, and a delayed handler message starts a fresh worker if casts are still
		// waiting.
		try {
			if (downloader != null) {
				downloader.interrupt();
				downloader = null;
			}

			if(currentCastObject!=null){
				fileDownCastArrayList.remove(currentCastObject);
			}

			//foreground 삭제, notification 삭제
			stopForeground(true);
			NotificationManagerCompat.from(DownloadService.this).cancel(66431005);
			NotificationManagerCompat.from(DownloadService.this).cancel(66923406);

			// 남은 대기 캐스트 다운로드 재시작
			handler.sendEmptyMessageDelayed(0, 200);

		} catch (Throwable e) {
			LogUtil.e(e);
		}
	}
	
	/**
	 * A null cast is ignored. A cast that is only waiting is removed from the queue by id, while
	 * the running cast stops the whole worker through setDownloaderStop().
	 */
	public void setDownloaderStop(CastObject deleteCast) {
		if(deleteCast!=null){
			try {
				// 1. 현재 다운로드 중인 캐스트가 아니면 대기 리스트에서만 삭제
				if(currentCastObject==null || !deleteCast.getCastId().equals(currentCastObject.getCastId())){
					for(int i=0;i<fileDownCastArrayList.size();i++){
						if(fileDownCastArrayList.get(i).getCastId().equals(deleteCast.getCastId())){
							fileDownCastArrayList.remove(i);
							break;
						}
					}
					return;
				}else{
					// 2. 현재 다운로드 중인 캐스트면 다운로드 중지
					setDownloaderStop();
				}
			} catch (Throwable e) {
				LogUtil.e(e);
			}
		}
	}

	/**
	 * Pausing takes effect at the top of the run loop: the current copy keeps going without
	 * notification updates, and the worker waits before picking the next cast.
	 */
	public void setActive(boolean isActive) {
		downloader.isActive = isActive;
	}

	/**
	 * Fills a missing program id with a synchronous request on the worker thread; if the request
	 * or its body fails, the error is logged and the id stays null.
	 */
	private void checkProgramId(CastObject cast)
	{
		if(cast.getProgramId() == null)
		{
			try
			{
				// check programId
				RetrofitNetworkManager retrofitNetworkManager = RetrofitNetworkManager.getInstance(getString(R.string.api_app_base));
				BroadCastObject resBroadCastObject = retrofitNetworkManager.requestGetBroadCastSync(cast.getCastId()).execute().body();

				LogUtil.d("resBroadCastObject.getCurrentCast().getProgramId() = "+resBroadCastObject.getCurrentCast().getProgramId());
				cast.setProgramId(resBroadCastObject.getCurrentCast().getProgramId());

			}catch(Throwable e) {
				LogUtil.e(e);
			}
		}
	}

	/**
	 * Bound to the looper of the thread that builds the service, so handleMessage runs there
	 * rather than on the worker.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			switch(msg.what )
			{
				case 0:
					// 다운로드 스레드가 중단되는 중이면 잠시 뒤 다시 확인한다.
					if( downloader == null || downloader.isInterrupted() == false)
					{
						ArrayList<CastObject> fileDownCastArrayList = getFileDownCastArrayList(false);
						if( fileDownCastArrayList != null && fileDownCastArrayList.size() > 0 ) {
							AppApplication.getDownloadService().setDownloaderStart();
						}
					}
					else
					{
						handler.sendEmptyMessageDelayed(0, 200);
					}
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Worker that downloads each waiting cast in turn; lockObject, isAlive and isActive are set
	 * from other threads to pause, wake and end it.
	 */
	private class Downloader extends Thread {

		/**
		 * Monitor for the pause wait; setDownloaderStart and the IOException handler notify it
		 * after setting isActive.
		 */
		private Object lockObject = new Object();
		/**
		 * Cleared only by onDestroy; ends the loop even when no interrupt is pending.
		 */
		private boolean isAlive = true;
		/**
		 * false pauses the worker at the top of the loop; it is cleared when the queue is empty
		 * and after any failure.
		 */
		private boolean isActive = true;


		public Downloader() {
			start();
		}

		@Override
		public void run() {
			while (isAlive && !isInterrupted()) {

				try{
					synchronized (lockObject) {
						LogUtil.i("DownloadService run. synchronized synchronized (lockObject) isActivie = " + isActive);

						// wait() sits in a loop so that a wakeup without isActive set sends the
						// worker back to waiting.
						while (!isActive) {
							lockObject.wait();
						}
					}

					// 다운로드 받을 캐스트를 선택한다.
					currentCastObject = null;
					// Picks the first cast not marked completed or whose legacy-path file is
					// missing; the scan is in queue order, so the earliest queued cast goes first.
					if(fileDownCastArrayList != null && fileDownCastArrayList.size()>0){
						for(CastObject eCast:fileDownCastArrayList){
							if(!eCast.isDownloaCompleted() || !getCastFile(eCast).exists()) {
								currentCastObject = eCast;
								break;
							}
						}
					}

					// 다운로드 대기 배열이 없으면
					if (currentCastObject == null) {
						// Nothing to fetch: the worker pauses, and continue takes it back to the
						// wait at the top.
						isActive = false;
						LogUtil.i("run. 다운로드 받을 캐스트가 없다. isActive = " + isActive);
						continue;
					}

					LogUtil.i("DownloadService currentCastObject = " + currentCastObject.toString());

					// check programId
					checkProgramId(currentCastObject);

					String mp3Url = currentCastObject.getMp3Url();

					// Scoped storage: bytes go into a MediaStore item named by getCastFileName,
					// resuming from the item's current size.
					if (AppApplication.isScopedStorageMode()) {
						// 레거시 저장모드로 실행된 경우 기존 다운로드 폴더의 파일을 확인한다.
						boolean isExternalFileExists = false;
						File externalCastFile = null;
						// A file in the old download folder exists only when the app runs with
						// legacy external storage, and is copied instead of downloaded.
						if (AppApplication.isExternalStorageLegacy()) {
							externalCastFile = getCastFile(currentCastObject);
							isExternalFileExists = externalCastFile.exists();
						}

						String castFileName = getCastFileName(currentCastObject);
						int mediaType = ScopedStorageUtil.MEDIASTOREFILETYPE_AUDIO;
						if (currentCastObject.getContentType().equalsIgnoreCase("V"))
							mediaType = ScopedStorageUtil.MEDIASTOREFILETYPE_VIDEO;
						// An existing item's size is the resume offset; for example, an item
						// holding 2,000,000 bytes leads to a request for "bytes=2000000-".
						Uri uri = ScopedStorageUtil.getInstance(DownloadService.this).getMediaStoreFileUri(mediaType, castFileName);
						long fileSize = 0;
						if (uri != null)
							fileSize = ScopedStorageUtil.getInstance(DownloadService.this).getFileSize(mediaType, castFileName);
						LogUtil.d("fileSize = " + fileSize);
						LogUtil.d("isExternalFileExists = " + isExternalFileExists);

						// remains = 0 이면 받을 데이타가 없으므로 바로 완료 처리
						long remains = 0;
						long lenghtOfFile = 0;
						InputStream input = null;

						try {
							// Copying a legacy file starts from scratch: any partial MediaStore
							// item is deleted and remains is the whole file length.
							if (isExternalFileExists) {
								// 기존 폴더의 파일을 미디어스토어로 복사한다.
								if (uri != null) {
									try {
										ScopedStorageUtil.getInstance(DownloadService.this).deleteMediaStoreFile(uri);
									} catch (Exception e) {
										LogUtil.e(e);
									}
									uri = null;
								}
								remains = externalCastFile.length();
								LogUtil.d("remains = " + remains);
								lenghtOfFile = remains;
								LogUtil.d("lenghtOfFile = " + lenghtOfFile);
								input = new FileInputStream(externalCastFile);
							} else {
								// A null connection means the URL could not be opened; the thrown
								// exception reaches the general failure handler.
								HttpURLConnection con = getHttpURLConnection(mp3Url, fileSize);
								if (con == null)
									throw new NullPointerException("HttpURLConnection null 발생");

								con.connect();
								int response = con.getResponseCode();
								LogUtil.d("downloadFile getResponseCode: " + response);

								// Handles one 301 or 302 by hand (HttpURLConnection does not
								// follow redirects that switch protocol); getResponseCode opens
								// the new connection, and a second redirect is not followed.
								if (response == HttpURLConnection.HTTP_MOVED_TEMP || response == HttpURLConnection.HTTP_MOVED_PERM) {
									String newLocation = con.getHeaderField("Location");
									con.disconnect();
									con = getHttpURLConnection(newLocation, fileSize);
									LogUtil.d("Redirection downloadFile getResponseCode: " + con.getResponseCode());
								}
								LogUtil.d("con = " + con);

								LogUtil.d("con.getContentLength() = " + con.getContentLength());
								LogUtil.d("contentLengthStr = " + con.getHeaderField("content-length"));
								String contentLengthStr = con.getHeaderField("content-length");
								// A response without content-length (chunked) has an unknown
								// length, kept as -1: it is read to its end and shows 0 %.
								remains = contentLengthStr == null ? -1 : Long.valueOf(contentLengthStr);
								LogUtil.d("remains = " + remains);

								// A full body instead of the requested range replaces the existing
								// MediaStore item rather than being appended to it.
								if (con.getResponseCode() == HttpURLConnection.HTTP_OK && fileSize > 0) {
									try {
										ScopedStorageUtil.getInstance(DownloadService.this).deleteMediaStoreFile(uri);
									} catch (Exception e) {
										LogUtil.e(e);
									}
									uri = null;
									fileSize = 0;
								}
								// With remains -1 this sum is unused, since progress is then fixed
								// at 0.
								lenghtOfFile = remains + fileSize;
								LogUtil.d("lenghtOfFile = " + lenghtOfFile);

								input = con.getInputStream();
							}
						} catch (FileNotFoundException fe) {
							// Thrown by getInputStream for a missing server resource, or by
							// FileInputStream if the legacy file vanished after the exists check.
							LogUtil.e(fe);
							// A missing server resource is a failed download, not an empty one.
							if (!isExternalFileExists)
								throw fe;
							remains = 0;
						}

						// remains is 0 when the server reports a content-length of 0 or a legacy
						// file turned out to be missing.
						if (remains != 0) {

							// 미디어스토어에 파일을 만들고 OutputStream 으로 저장한다.
							ParcelFileDescriptor descriptor = null;
							FileOutputStream os = null;
							try {

								// Builds downloadNotification at 0 % before the loop, which later
								// changes that object's contentView.
								setDownloadingNotification(currentCastObject, 0);

								String mimeType = "audio/*";
								Uri mediaDataUri = ScopedStorageUtil.EXTERNALCONTENTURI_AUDIO;

								ContentValues cv = new ContentValues();
								// Any content type other than "A" is stored as video under Movies,
								// audio under Music.
								if (!currentCastObject.getContentType().equalsIgnoreCase("A")) { // video
									mimeType = "video/*";
									mediaDataUri = ScopedStorageUtil.EXTERNALCONTENTURI_VIDEO;
									cv.put(MediaStore.Video.Media.RELATIVE_PATH, Environment.DIRECTORY_MOVIES + File.separator + "RadioPod_Movie");
								} else {
									cv.put(MediaStore.Audio.Media.RELATIVE_PATH, Environment.DIRECTORY_MUSIC + File.separator + "RadioPod_Music");
								}

								cv.put(MediaStore.Video.Media.DISPLAY_NAME, castFileName);
								cv.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
								// IS_PENDING 1 keeps the item hidden from other apps until it is
								// set back to 0 after the last write.
								cv.put(MediaStore.Video.Media.IS_PENDING, Integer.valueOf(1));
								ContentResolver resolver = getContentResolver();

								// A new item is inserted; a kept partial item is updated so its
								// data can be appended to.
								if (uri == null)
									uri = resolver.insert(mediaDataUri, cv);
								else
									resolver.update(uri, cv, null, null);

								// Mode "wa" opens for appending, so resumed bytes follow the bytes
								// already stored.
								descriptor = resolver.openFileDescriptor(uri, "wa");

								if (descriptor != null) {
									long prevNotificationTime = System.currentTimeMillis();
									long prevManageNotificationTime = System.currentTimeMillis();
									os = new FileOutputStream(descriptor.getFileDescriptor());
									byte data[] = new byte[1024];
									int count = 0;
									while ((count = input.read(data)) != -1) {
										fileSize += count;

										os.write(data, 0, count);

										// Progress counts the resumed bytes as well as the new
										// ones. For example, resuming at 2,000,000 bytes with a
										// content-length of 3,000,000 gives lenghtOfFile
										// 5,000,000, and after 500,000 more bytes fileSize is
										// 2,500,000, so progress is 50. The multiply happens in
										// long before the divide, so it cannot overflow int.
										// lenghtOfFile is above zero here unless the length is
										// unknown (remains -1).
										int progress = remains < 0 ? 0 : (int) (fileSize * 100 / lenghtOfFile);

										// 노티피케이션바에 다운로드  표시
										if (System.currentTimeMillis() - prevNotificationTime > 1000 && isActive && !isInterrupted()) {
											prevNotificationTime = System.currentTimeMillis();
											downloadNotification.contentView.setProgressBar(R.id.notification_downloading_progressbar, 100, progress, false);
											downloadNotification.contentView.setTextViewText(R.id.notification_downloading_rate_textview, progress + "%");
											NotificationManagerCompat.from(DownloadService.this).notify(66431005, downloadNotification);
										}

										// 목록 진행률 갱신 간격 ( 1.5 초 )
										if (System.currentTimeMillis() - prevManageNotificationTime > 1500 || progress == 100) {
											prevManageNotificationTime = System.currentTimeMillis();
											setListDownloadPercent(progress);
										}

										// isInterrupted() leaves the flag set, so the run loop
										// ends after the throw. Throwing is what actually leaves
										// the copy loop and the current cast.
										if (isInterrupted()) {
											try {
												os.close();
												descriptor.close();
												input.close();
												cv.clear();
												cv.put(MediaStore.Audio.Media.IS_PENDING, Integer.valueOf(0));
												resolver.update(uri, cv, null, null);
											} catch (Exception e) {
												LogUtil.e(e);
											}
											throw new InterruptedException("service interrupted!!");
										}
									}

									// Normal end: streams closed and IS_PENDING reset so the item
									// becomes visible.
									os.close();
									descriptor.close();
									input.close();
									cv.clear();
									cv.put(MediaStore.Audio.Media.IS_PENDING, Integer.valueOf(0));
									resolver.update(uri, cv, null, null);
								}
							} catch (InterruptedException e) {
								throw e;
							} catch (Exception e) {
								LogUtil.e(e);
								closeQuietly(os);
								closeQuietly(descriptor);
								closeQuietly(input);
								throw e;
							}

							// Size is read back from MediaStore; for example, 5,242,880 bytes
							// becomes 5.0 MB and is stored as "5.0 MB".
							long savedFileSize = ScopedStorageUtil.getInstance(DownloadService.this).getFileSize(mediaType, castFileName);
							float savedFileSizeMB = savedFileSize / 1024f / 1024f;

							setCompletionNotification(currentCastObject);
							// The queued object is marked completed, sized and counted, then
							// written to the DB with "I"; DB errors are only logged, so completion
							// goes ahead.
							currentCastObject.setDownloaCompleted(true);
							currentCastObject.setFileSize(String.format("%.1f", savedFileSizeMB) + " MB");
							currentCastObject.setDownloadCompletedCount(currentCastObject.getDownloadCompletedCount() + 1);

							try {
								LogUtil.e("여기타냐11111111111111 currentCastObject = "+currentCastObject.toString());
								AppDownloadDB.getInstance(AppApplication.getAppContext(), AppApplication.isScopedStorageMode(), false).iDownCastT("I", currentCastObject);
							} catch (SQLiteException e) {
								LogUtil.e(e);
							} catch (Exception e) {
								LogUtil.e(e);
							}

							// Leaving the queue keeps the selection scan from picking this cast
							// again.
							fileDownCastArrayList.remove(currentCastObject);

							setListDownloadCompleted(savedFileSizeMB);

							if (ExoPlayerService.getInstance() != null) {
								ExoPlayerService.getInstance().startSyncDownloadListOrder();
							}

							// 미디어스토어로 옮긴 기존 폴더 파일은 삭제
							if(isExternalFileExists) {
								if (externalCastFile != null && externalCastFile.exists())
									externalCastFile.delete();
							}

							// Announces the finished cast and clears currentCastObject before the
							// next loop.
							if (currentCastObject != null) {
								try {
									BusProvider.getInstance().post(new BusEvents.RefreshCastListBusEvent(new BusEventRetunValueRefreshCastList(false, currentCastObject)));
								} catch (Throwable t) {
									LogUtil.e(t);
								}
								currentCastObject = null;
							}
						} else {
							// 받을 데이타가 없으면 이미 받은 크기로 완료 처리한다.
							setCompletionNotification(currentCastObject);
							currentCastObject.setDownloaCompleted(true);
							currentCastObject.setFileSize(String.format("%.1f", (fileSize) / 1024f / 1024f) + " MB");
							currentCastObject.setDownloadCompletedCount(currentCastObject.getDownloadCompletedCount() + 1);

							// db에 다운받은 정보 넣기
							try {
								LogUtil.e("여기타냐11111111111111 currentCastObject = "+currentCastObject.toString());
								AppDownloadDB.getInstance(AppApplication.getAppContext(), AppApplication.isScopedStorageMode(), false).iDownCastT("I", currentCastObject);
							} catch (SQLiteException e) {
								LogUtil.e(e);
							} catch (Exception e) {
								LogUtil.e(e);
							}

							// 다운로드가 완료되었으면 다운로드 리스트에서 삭제
							fileDownCastArrayList.remove(currentCastObject);

							setListDownloadCompleted(fileSize / 1024f / 1024f);

							if (ExoPlayerService.getInstance() != null) {
								ExoPlayerService.getInstance().startSyncDownloadListOrder();
							}

							if (currentCastObject != null) {
								try {
									BusProvider.getInstance().post(new BusEvents.RefreshCastListBusEvent(new BusEventRetunValueRefreshCastList(false, currentCastObject)));
								} catch (Throwable t) {
									LogUtil.e(t);
								}
								currentCastObject = null;
							}
						}
					} else {
						// 기존 파일은 지우고 새로 만든다.
						File castFolder = getCastFolder();
						if (!castFolder.exists()) {
							castFolder.mkdirs();
						}

						File castFile = getCastFile(currentCastObject);
						if (castFile != null) {
							if (castFile.exists()) {
								castFile.delete();
							}
							castFile.createNewFile();
						}
						LogUtil.i("DownloadService castFile = " + castFile);

						// Opened in "rw" and placed at its end so writes follow any existing
						// bytes.
						RandomAccessFile file = new RandomAccessFile(castFile.getAbsolutePath(), "rw");
						long fileSize = file.length();
						file.seek(fileSize);

						LogUtil.d("download Url = " + mp3Url);
						HttpURLConnection con = getHttpURLConnection(mp3Url, fileSize);
						if (con == null)
							throw new NullPointerException("HttpURLConnection null 발생");

						con.connect();
						int response = con.getResponseCode();
						LogUtil.d("downloadFile getResponseCode: " + response);

						if (response == HttpURLConnection.HTTP_MOVED_TEMP || response == HttpURLConnection.HTTP_MOVED_PERM) {
							String newLocation = con.getHeaderField("Location");
							con.disconnect();
							con = getHttpURLConnection(newLocation, fileSize);
							LogUtil.d("Redirection downloadFile getResponseCode: " + con.getResponseCode());
						}
						LogUtil.d("con = " + con);

						LogUtil.d("con.getContentLength() = " + con.getContentLength());
						LogUtil.d("contentLengthStr = " + con.getHeaderField("content-length"));
						String contentLengthStr = con.getHeaderField("content-length");
						// A missing content-length header gives -1; a value that is not a number
						// throws and reaches the general failure handler.
						long remains = contentLengthStr == null ? -1 : Long.valueOf(contentLengthStr);
						LogUtil.d("remains = " + remains);

						long lenghtOfFile = remains + fileSize;

						InputStream input = null;
						try {
						input = con.getInputStream();
						// A zero length raises IOException. That handler deletes the cast, its DB
						// row and its list entries. An unknown length (-1) is read to its end.
						if (remains == 0)
							throw new IOException();

						// Posts the foreground notification whose contentView the loop below
						// updates.
						setDownloadingNotification(currentCastObject, 0);

						byte data[] = new byte[1024];
						long prevNotificationTime = System.currentTimeMillis();
						long prevManageNotificationTime = System.currentTimeMillis();
						int count = 0;
						while ((count = input.read(data)) != -1) {
							// 이어받기 위치부터 파일에 쓴다.
                    fileSize += count;
                    file.write(data, 0, count);

                    int progress = remains < 0 ? 0 : (int) (fileSize * 100 / lenghtOfFile);

							// 노티피케이션바에 다운로드  표시
							if (System.currentTimeMillis() - prevNotificationTime > 1000 && isActive && !isInterrupted()) {
								prevNotificationTime = System.currentTimeMillis();
								downloadNotification.contentView.setProgressBar(R.id.notification_downloading_progressbar, 100, progress, false);
								downloadNotification.contentView.setTextViewText(R.id.notification_downloading_rate_textview, progress + "%");
								NotificationManagerCompat.from(DownloadService.this).notify(66431005, downloadNotification);
							}

							// 목록 진행률 갱신 간격 ( 1.5 초 )
							if (System.currentTimeMillis() - prevManageNotificationTime > 1500 || progress == 100) {
								prevManageNotificationTime = System.currentTimeMillis();
								setListDownloadPercent(progress);
							}

							// A set interrupt flag closes the file and stream and leaves through
							// InterruptedException; the flag stays set, so the run loop ends too.
							if (isInterrupted()) {
								try {
									file.close();
									input.close();
								} catch (Exception e) {
									LogUtil.e(e);
								}

								throw new InterruptedException("service interrupted!!");
							}
						}

						file.close();
						input.close();
						} catch (IOException e) {
							closeQuietly(input);
							closeQuietly(file);
							throw e;
						}

						// 다운로드 완료 Notification 띄우기
						setCompletionNotification(currentCastObject);
						currentCastObject.setDownloaCompleted(true);
						// Size comes from the finished file, e.g. 10,485,760 bytes gives "10.0
						// MB".
						currentCastObject.setFileSize(String.format("%.1f", castFile.length() / 1024f / 1024f) + " MB");
						currentCastObject.setDownloadCompletedCount(currentCastObject.getDownloadCompletedCount() + 1);

						// db에 다운받은 정보 넣기
						try {
							// The worker continues even if this write fails; a SQLiteException is
							// dropped silently.
							AppDownloadDB.getInstance(AppApplication.getAppContext(), AppApplication.isScopedStorageMode(), false).iDownCastT("I", currentCastObject);
						} catch (SQLiteException e) {
							// DB 저장 오류는 무시한다.
						} catch (Exception e) {
							LogUtil.e(e);
						}

						// 다운로드가 완료되었으면 다운로드 리스트에서 삭제
						fileDownCastArrayList.remove(currentCastObject);

						// Completes the matching list entry using the same MB size as the cast
						// record.
						setListDownloadCompleted(castFile.length() / 1024f / 1024f);

						// 캐스트목록/연속듣기 화면에 다운로드 완료한 방송을 표시해준다.
						if (ExoPlayerService.getInstance() != null) {
							ExoPlayerService.getInstance().startSyncDownloadListOrder();
						}

						if (currentCastObject != null) {
							try {
								BusProvider.getInstance().post(new BusEvents.RefreshCastListBusEvent(new BusEventRetunValueRefreshCastList(false, currentCastObject)));
							} catch (Throwable t) {
								LogUtil.e(t);
							}

							// 미디어 스캔 요청
							try {
								// Asks the media scanner to index the new file so media apps can
								// find it.
								new SingleMediaScanner(getApplicationContext(), castFile);
							} catch (Throwable t) {
								LogUtil.e(t);
								t.printStackTrace();
							}
							currentCastObject = null;
						}
					}

				} catch (final IOException ioe) {
					ioe.printStackTrace();

					if (currentCastObject != null) {
						isActive = false;

						try {
							// run on ui thread
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									deleteCastFile(currentCastObject);
									Toast.makeText(getApplicationContext(), "캐스트를 다운로드 할 수 없습니다.", Toast.LENGTH_SHORT).show();
									AppDownloadDB.getInstance(getApplicationContext(), AppApplication.isScopedStorageMode(), false).iDownCastT("D", currentCastObject);
									fileDownCastArrayList.remove(currentCastObject);
									allDownloadCastArrayList.remove(currentCastObject);
									BusProvider.getInstance().post(new BusEvents.RefreshCastListBusEvent(new BusEventRetunValueRefreshCastList(true, currentCastObject)));
									currentCastObject = null;

									// 타임아웃이 아니면 다음 캐스트 다운로드를 이어간다.
									if (downloader != null && !(ioe instanceof InterruptedIOException)) {
										downloader.isActive = true;
										synchronized (downloader.lockObject) {
											downloader.lockObject.notify();
										}
									}
								}
							});
						} catch (SQLiteException se) {
							LogUtil.e(se);
						} catch (Exception e) {
							LogUtil.e(e);
						}
					}

				} catch (Throwable e) {
					LogUtil.e(e);
					e.printStackTrace();

					isActive = false;

					if (currentCastObject != null) {
						deleteCastFile(currentCastObject);
					}

					if (!(e instanceof InterruptedException)) {

						try {
							// For the running cast this interrupts this thread and drops it from
							// the queue; the delayed handler message then starts a new worker for
							// the remaining casts.
							setDownloaderStop(currentCastObject);
							// run on ui thread
							new Handler(Looper.getMainLooper()).post(new Runnable() {
								@Override
								public void run() {
									Toast toast = Toast.makeText(getApplicationContext(), "다운로드 중 오류가 발생하여 다운로드가 중단되었습니다.\nMyCast > 다운로드 리스트에서 재 다운로드 하시기 바랍니다.", Toast.LENGTH_SHORT);
									toast.setGravity(Gravity.CENTER, 0, 0);
									toast.show();
								}
							});
						} catch (Throwable e1) {
						}
					}
				}
			}
		}

	}

	/**
	 * Returns an unconnected connection asking for bytes from start onward, e.g. start 2,000,000
	 * gives "Range: bytes=2000000-", with 30 s connect and read timeouts. A malformed or null URL
	 * gives null.
	 */
	private HttpURLConnection getHttpURLConnection(String downloadUrl, long start) {
		HttpURLConnection con = null;

		try {
			URL url = new URL(downloadUrl);

			if(downloadUrl.startsWith("https:")){
				LogUtil.d("DownloadService https 로 다운로드 ");
				con = (HttpsURLConnection) url.openConnection();
			}else{
				LogUtil.d("DownloadService http 로 다운로드 ");
				con = (HttpURLConnection) url.openConnection();
			}
			// 이어받기 위치부터 요청
			con.setRequestProperty("Range", "bytes=" + String.valueOf(start) + "-");

			con.setConnectTimeout(30*1000);
			con.setReadTimeout(30*1000);

		}catch(Exception ignore){
			LogUtil.e(ignore);
			con = null;
		}

		return con;
	}

	/**
	 * The current cast's entry in the download list, or null when the list holds none. Callers
	 * hold the DownloadService.class lock while they use it.
	 */
	private CastObject getListEntryOfCurrentCast() {
		if (allDownloadCastArrayList != null) {
			for (CastObject eCast : allDownloadCastArrayList) {
				// Matches by cast id because the list entry can be a different object from the
				// queued cast, for instance one loaded from the DB.
				if (eCast.getCastId().equals(currentCastObject.getCastId())) {
					return eCast;
				}
			}
		}
		return null;
	}

	/**
	 * Sets the current cast's percent and that of its entry in the download list, and posts a list
	 * refresh. Nothing happens when the list holds no entry for the cast.
	 */
	private void setListDownloadPercent(int progress) {
		synchronized (DownloadService.class) {
			CastObject eCast = getListEntryOfCurrentCast();
			if (eCast != null) {
				currentCastObject.setDownloadPercent(progress);
				eCast.setDownloadPercent(progress);
				BusProvider.getInstance().post(new BusEvents.RefreshCastListBusEvent(new BusEventRetunValueRefreshCastList(false, currentCastObject)));
			}
		}
	}

	/**
	 * Marks the current cast's entry in the download list completed, with its size in MB (e.g.
	 * "5.0 MB"), the current cast's completion count and the save time.
	 */
	private void setListDownloadCompleted(float fileSizeMB) {
		synchronized (DownloadService.class) {
			CastObject eCast = getListEntryOfCurrentCast();
			if (eCast != null) {
				eCast.setDownloaCompleted(true);
				eCast.setFileSize(String.format("%.1f", fileSizeMB) + " MB");
				// The count is taken from the current cast, which the worker has already
				// incremented for this download.
				eCast.setDownloadCompletedCount(currentCastObject.getDownloadCompletedCount());
				eCast.setSaveDate(DateUtil.getDateTimeMills());
			}
		}
	}

	/**
	 * Accepts null and logs a failed close, so cleanup can go on to close the next stream.
	 */
	private static void closeQuietly(Closeable closeable) {
		if (closeable == null)
			return;
		try {
			closeable.close();
		} catch (IOException e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Apache socket factory whose sockets come from a TLS context initialised with nulls, which
	 * selects the platform's default key managers, trust managers and random source.
	 */
	public class SFSSLSocketFactory extends SSLSocketFactory{

		SSLContext sslContext = SSLContext.getInstance("TLS");

		public SFSSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
			super(truststore);

			sslContext.init(null, null, null);
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException, UnknownHostException {
			SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
			// Checks the certificate against the requested host and throws on a mismatch before
			// the socket is returned.
			getHostnameVerifier().verify(host, sslSocket);
			return sslSocket;
		}

		@Override
		public Socket createSocket() throws IOException {
			return sslContext.getSocketFactory().createSocket();
		}
	}

	/**
	 * Connects in its constructor, scans the one file once connected and disconnects when the scan
	 * completes; the null MIME type lets the scanner infer it from the extension.
	 */
	public class SingleMediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {

		private MediaScannerConnection msc;
		private File mFile;

		public SingleMediaScanner(Context context, File f)
		{
			mFile = f;
			msc = new MediaScannerConnection(context, this);
			msc.connect();
		}

		@Override
		public void onMediaScannerConnected() {
			msc.scanFile(mFile.getAbsolutePath(), null);
		}

		@Override
		public void onScanCompleted(String path, Uri uri) {
			msc.disconnect();
		}

	}

	/**
	 * Calls the given method reflectively on this service; failures are logged and not rethrown.
	 */
	void invokeMethod(Method method, Object[] args) {
		try {
			method.invoke(this, args);
		} catch (InvocationTargetException e) {
			// Should not happen.
			LogUtil.e("Unable to invoke method" + e.toString());
		} catch (IllegalAccessException e) {
			// Should not happen.
			LogUtil.e("Unable to invoke method" + e.toString());
		}
	}

	/**
	 * This is a wrapper around the new startForeground method, using the older
	 * APIs if it is not available.
	 */
	void startForegroundCompat(int id, Notification notification) {
		LogUtil.i("id = "+id+", notification = "+notification);
		LogUtil.i("mStartForeground = "+mStartForeground);

		// If we have the new startForeground API, then use it.
		if (mStartForeground != null) {
			mStartForegroundArgs[0] = Integer.valueOf(id);
			mStartForegroundArgs[1] = notification;
			invokeMethod(mStartForeground, mStartForegroundArgs);
			return;
		}

		// Fall back on the old API.
		mSetForegroundArgs[0] = Boolean.TRUE;
		invokeMethod(mSetForeground, mSetForegroundArgs);
		mNM.notify(id, notification);
	}
	/**
	 * This is a wrapper around the new stopForeground method, using the older
	 * APIs if it is not available.
	 */
	public void stopForegroundCompat(int id) {
		// If we have the new stopForeground API, then use it.
		if (mStopForeground != null) {
			mStopForegroundArgs[0] = Boolean.TRUE;
			invokeMethod(mStopForeground, mStopForegroundArgs);
			return;
		}

		// Fall back on the old API.  Note to cancel BEFORE changing the
		// foreground state, since we could be killed at that point.
		mNM.cancel(id);
		mSetForegroundArgs[0] = Boolean.FALSE;
		invokeMethod(mSetForeground, mSetForegroundArgs);
	}


	/**
	 * Reflects only the last makeDownloadDirectory run; scoped mode never changes it.
	 */
	public static boolean isExternalStorage() {
		return isExternalStorage;
	}
	
	
	/**
	 * SD카드 사용가능 유무 확인
	 * SD카드의 여유공간이 사용가능합니다.(파일 최대 용량을 200 메가로 가정)
	 */
	public static boolean checkSdcardSpace() {
		LogUtil.i("ExternalStorageUtils.getAvailableSize()  = "+ ExternalStorageUtils.getAvailableSize());
		long availableSize = ExternalStorageUtils.getAvailableSize();

		// 1024 * 1024 * 200 is 209,715,200 bytes; for example, 150 MB free returns false and 250
		// MB returns true.
		return (availableSize < 1024 * 1024 * 200) ? false : true;
	}
	
	
	/**
	 * SD카드안에 다운로드된 캐스트 파일 받아오기
	 */

	@SuppressLint("DefaultLocale")
	public static File getCastFile(CastObject cast) {
		try {
			// Name is the cleaned title plus "_" and cast id, prefixed by the air date without
			// hyphens. The extension is the lowercased text after the URL's last dot, cut at "?",
			// so "show.MP3?t=1" gives "mp3". Any failure, such as a null title or URL, returns
			// null.
			String castFileName = StringUtils.getClearDoubleSpace(StringUtils.getClearSpecialCharacter(cast.getTitle()));
			castFileName = castFileName+"_"+cast.getCastId();

			String arr [] = cast.getMp3Url().split("[.]");
			String type = arr[arr.length - 1].toLowerCase();

			if(type.contains("?")) {
				LogUtil.d("파일포멧에 파라미터가 붙어 있다.");
				type = type.split("\\?")[0];
			}

			String file = "RadioPod/download/라디오팟 다운로드" + File.separator + cast.getAirDate().replaceAll("-", "")+"_"+castFileName+"."+type;
			LogUtil.d("cast file name = "+file);

			return new File(Environment.getExternalStorageDirectory(), file);

		} catch (Throwable e) {
			LogUtil.e(e);
			e.printStackTrace();
			return null;
		}
	}

	public static String getCastFileName(CastObject cast) {
		try {
			// Builds the same name as getCastFile without the folder; it serves as the MediaStore
			// display name, so the two must stay in step for legacy copies and deletes to find the
			// same cast.
			String castFileName = StringUtils.getClearDoubleSpace(StringUtils.getClearSpecialCharacter(cast.getTitle()));
			castFileName = castFileName+"_"+cast.getCastId();

			String arr [] = cast.getMp3Url().split("[.]");
			String type = arr[arr.length - 1].toLowerCase();

			if(type.contains("?")) {
				LogUtil.d("파일포멧에 파라미터가 붙어 있다.");
				type = type.split("\\?")[0];
			}

			String file = cast.getAirDate().replaceAll("-", "")+"_"+castFileName+"."+type;
			LogUtil.d("cast file name = "+file);
			return file;

		} catch (Throwable e) {
			LogUtil.e(e);
			e.printStackTrace();
			return null;
		}
	}


	public static int getFileCnt(){
		int cnt = 0;
		try{
			// A missing folder makes listFiles return null; the resulting exception is swallowed
			// and the count stays 0.
			File folder = getCastFolder();
			File[] listFiles = folder.listFiles();
			cnt = listFiles.length;
		}catch(Exception e){
		}
		return cnt;
	}

	public static File getCastFolder() {
		try {
			// Same folder that makeDownloadDirectory creates and getCastFile points into.
			return new File(Environment.getExternalStorageDirectory(), 	"RadioPod/download/라디오팟 다운로드" );
		} catch (Throwable e) {
			LogUtil.e(e);
			return null;
		}
	}


    /**
     * With read-storage permission, removes the cast's file first, then its entries in both lists
     * and its DB row. In every case it stops the cast's download through the bound instance and
     * posts a refresh with true; the finally block shows the cancel toast even after a failure.
     */
    public void receiverDownLoadExit(CastObject deleteCast) {

		try {
			DownloadService downloadService = AppApplication.getDownloadService();

			// 다운로드 완료 목록 받아오기
			if (ContextCompat.checkSelfPermission(DownloadService.this, "android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED) {
				ArrayList<CastObject> allCastArrayList = DownloadService.getAllDownloadCastArrayList(false);

				// 다운로드 중지된 것은 파일이 남아서는 안되므로 파일 먼저 삭제함.
				deleteCastFile(deleteCast);
				try {
					for (int i = 0; i < allCastArrayList.size(); i++) {
						if (allCastArrayList.get(i).getCastId().equals(deleteCast.getCastId())) {
							allCastArrayList.remove(i);
							try {
								DownloadService.getFileDownCastArrayList(false).remove(deleteCast);
							} catch (Exception e) {
								LogUtil.e(e);
							}
							break;
						}
					}

					AppDownloadDB.getInstance(DownloadService.this, AppApplication.isScopedStorageMode(),false).iDownCastT("D", deleteCast);


				} catch (SQLiteException se) {
					se.printStackTrace();
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}

			// 다운로드는 중지해야 한다.
			downloadService.setDownloaderStop(deleteCast);

			BusProvider.getInstance().post(new BusEvents.RefreshCastListBusEvent(new BusEventRetunValueRefreshCastList(true, deleteCast)));
		}catch(Throwable t) {
			LogUtil.e(t);
		}finally{
			Toast.makeText(AppApplication.getAppContext(), "다운로드가 취소되었습니다.", Toast.LENGTH_SHORT).show();
		}
    }

	/**
	 * Scoped mode deletes the MediaStore item by type and display name, legacy mode the file at
	 * getCastFile's path; a null cast deletes no legacy file, and errors are only logged.
	 */
	private void deleteCastFile(CastObject deleteCast) {
		try {
			if(deleteCast!=null){
				LogUtil.d("deleteCastFile cast = " + deleteCast.toString());
			}

			// 미디어스토어 저장모드
			// 레거시 모드 일때는 파일 직접 삭제
			if (AppApplication.isScopedStorageMode()) {
				int mediaType = ScopedStorageUtil.MEDIASTOREFILETYPE_AUDIO;
				if (deleteCast != null && deleteCast.getContentType().equalsIgnoreCase("V"))
					mediaType = ScopedStorageUtil.MEDIASTOREFILETYPE_VIDEO;

				ScopedStorageUtil.getInstance(DownloadService.this).deleteMediaStoreFile(mediaType, getCastFileName(deleteCast));
			} else {
				File deleteFile = getCastFile(deleteCast);
				if (deleteFile != null) {
					if (deleteFile.exists())
						deleteFile.delete();
				}
			}
		}catch(Exception e){
			LogUtil.e(e);
		}
	}

}
