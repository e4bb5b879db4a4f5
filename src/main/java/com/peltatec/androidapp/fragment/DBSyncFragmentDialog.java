/*
 * A confirmation dialog that offers to copy favorites, download and bookmark records from three
 * database files in a folder on external storage into the app's own databases. On confirm,
 * syncExternalStorageDB reads the rows of whichever files exist into three list fields. If all
 * three lists are empty, it stores "N" in the preference and closes. Otherwise it inserts every
 * row on an io thread, posts the percentage to the progress text on the main thread, then deletes
 * the folder and stores "Y". The listener gets true only when the copy completes, and false on
 * cancel, on nothing to copy, or on error.
 */
package com.peltatec.androidapp.fragment;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.free.cast.listen.one.object.CastObject;
import com.free.cast.listen.one.object.ProgramObject;
import com.peltatec.androidapp.R;
import com.peltatec.androidapp.db.AppBookmarkDB;
import com.peltatec.androidapp.db.AppDownloadDB;
import com.peltatec.androidapp.db.AppFavoritesDB;
import com.elrotec.android.util.FileUtil;
import com.elrotec.android.util.LogUtil;
import com.elrotec.android.util.StringUtils;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.Callable;

public class DBSyncFragmentDialog extends DialogFragment implements View.OnClickListener {
	// Log Tag
	public static final String TAG = "DBSyncFragmentDialog";

	/**
	 * Holds the sync subscription so onDestroyView can dispose it; a disposed CompositeDisposable
	 * also disposes anything added to it later, straight away.
	 */
	private CompositeDisposable compositeDisposable = new CompositeDisposable();

	private LinearLayout layoutSyncBefore;
	private LinearLayout layoutSync;
	private TextView txtSyncProcess;

	/**
	 * Filled on the main thread by syncExternalStorageDB and then read by the background callable;
	 * each sync replaces all three lists.
	 */
	private ArrayList<ProgramObject> favoritesProgramObjectArrayList;
	private ArrayList<CastObject> downloadCastObjectArrayList;
	private ArrayList<CastObject> bookmarkCastObjectArrayList;

	/**
	 * Optional; every call site checks it for null before calling onAfterAction.
	 */
	private OnDBSyncListener listener;
	public interface OnDBSyncListener {
		void onAfterAction(boolean isSync);
	}
	public void setOnDBSyncListener( OnDBSyncListener l ) {
		this.listener = l;
	}

	public static DBSyncFragmentDialog getInstance() {
		return new DBSyncFragmentDialog();
	}

	@Override
	public void onStart() {
		super.onStart();

		if ( this.getDialog() == null )
			return;

		// Returns early when no dialog exists, because there is no window to animate.
		this.getDialog().getWindow().setWindowAnimations( R.style.dialog_animation_fade );
	}

	@Override
	public void onCreate( Bundle savedInstanceState ) {
		super.onCreate( savedInstanceState );
	}

	@Nullable
	@Override
	public View onCreateView( @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState ) {
		View view = inflater.inflate( R.layout.dialog_fragment_db_sync, container );

		view.findViewById( R.id.btn_sync ).setOnClickListener( this );
		view.findViewById( R.id.btn_sync_cancle ).setOnClickListener( this );

		layoutSyncBefore = view.findViewById( R.id.layout_sync_before );
		layoutSync = view.findViewById( R.id.layout_sync );

		txtSyncProcess = view.findViewById( R.id.txt_sync_process );
		// The string resource is a format taking one integer percent, so the text starts at 0.
		txtSyncProcess.setText( String.format( Locale.US, getActivity().getString( R.string.message_dialog_db_sync ), 0 ) );

		// Stops dismissal by touching outside; the back key is handled separately in
		// onCreateDialog.
		this.setCancelable( false );

		getDialog().getWindow().requestFeature( Window.FEATURE_NO_TITLE );
		getDialog().getWindow().setBackgroundDrawable( new ColorDrawable( Color.parseColor( "#80000000" ) ) );

		return view;
	}

	@Override
	public Dialog onCreateDialog( Bundle savedInstanceState ) {
		// Back key is ignored while the dialog is shown
		return new Dialog( getActivity(), getTheme() ) {
			@Override
			public void onBackPressed() {
			}
		};
	}

	@Override
	public void onResume() {
		super.onResume();

		WindowManager wm = getDialog().getWindow().getWindowManager();
		Point outSize = new Point();
		wm.getDefaultDisplay().getSize( outSize );
		// Width is 90% of the display width, e.g. 1080 px gives 972, and the height wraps the
		// content; this is set on each resume, once the dialog window exists.
		double w = outSize.x * 0.9;
		int h = WindowManager.LayoutParams.WRAP_CONTENT;
		getDialog().getWindow().setLayout( (int) w, h );
	}

	@Override
	public void onDestroyView() {
		// Disposing here keeps onError and onComplete from calling the listener or dismiss after
		// the view is gone.
		try {
			if ( !compositeDisposable.isDisposed())
				compositeDisposable.dispose();
		} catch ( Exception e ) {
			LogUtil.e( e );
		}
		super.onDestroyView();
	}

	@Override
	public void onClick( View view ) {
		if ( view.getId() == R.id.btn_sync ) {
			syncExternalStorageDB();
		} else if ( view.getId() == R.id.btn_sync_cancle ) {
			// Cancel has the same outcome as finding nothing to copy: the preference is set to "N"
			// and the listener gets false.
			StringUtils.setAppPreferences( getActivity(), "SP_KEY_SCOPED_STORAGE_DB_SYNC_YN", "N" );
			if ( listener != null ) {
				listener.onAfterAction( false );
			}
			this.dismiss();
		}
	}

	private void syncExternalStorageDB() {
		try {
			// All three source files live in this folder, and the whole folder is deleted once
			// copying succeeds.
			String externalStoragePath = Environment.getExternalStorageDirectory() + "/freecast_one" + File.separator;
			final File favoritesDbFile = new File( externalStoragePath + ".freecastFavorites.db" );
			final File downloadDbFile = new File( externalStoragePath + ".freecastDownload.db" );
			final File bookmarkDbFile = new File( externalStoragePath + ".freecastBookmark.db" );

			// Each list starts empty so a missing file leaves it empty rather than null, which the
			// size checks below rely on.
			favoritesProgramObjectArrayList = new ArrayList<>();
			downloadCastObjectArrayList = new ArrayList<>();
			bookmarkCastObjectArrayList = new ArrayList<>();

			if ( favoritesDbFile.exists() ) {
				// Reads use getInstance with flags false, false, while the inserts below use true,
				// false.
				AppFavoritesDB appFavoritesDB = AppFavoritesDB.getInstance( getActivity(), false, false );
				favoritesProgramObjectArrayList = appFavoritesDB.sFavoritesProgramT();
			}
			if ( downloadDbFile.exists() ) {
				AppDownloadDB appDownloadDB = AppDownloadDB.getInstance( getActivity(), false, false );
				downloadCastObjectArrayList = appDownloadDB.sAllDownCastT();
			}
			if ( bookmarkDbFile.exists() ) {
				AppBookmarkDB appBookmarkDB = AppBookmarkDB.getInstance( getActivity(), false, false );
				bookmarkCastObjectArrayList = appBookmarkDB.sBookmarkCastT();
			}

			if ( favoritesProgramObjectArrayList.size() <= 0 && downloadCastObjectArrayList.size() <= 0 && bookmarkCastObjectArrayList.size() <= 0 ) {
				StringUtils.setAppPreferences( getActivity(), "SP_KEY_SCOPED_STORAGE_DB_SYNC_YN", "N" );;
				if ( listener != null ) {
					listener.onAfterAction( false );
				}
				this.dismiss();
			} else {
				// Switches to the progress layout before the background copy starts.
				layoutSync.setVisibility( View.VISIBLE );
				layoutSyncBefore.setVisibility( View.GONE );

				Observable.fromCallable( new Callable<Integer>() {
					@Override
					public Integer call() {
						try {
							// The total is a double so the division keeps its fraction; it is
							// above zero here because the empty case took the other branch. With 3
							// rows, the percents are 33, 66 and 100.
							double totalListSize = ( favoritesProgramObjectArrayList.size() + downloadCastObjectArrayList.size() + bookmarkCastObjectArrayList.size() );
							double currentListSize = 0;

							if ( favoritesProgramObjectArrayList.size() > 0 ) {
								for ( ProgramObject programObject : favoritesProgramObjectArrayList ) {
									// A fresh instance is fetched for every row, and each row is
									// inserted with mode "I".
									AppFavoritesDB favoritesDb = AppFavoritesDB.getInstance( getActivity(), true, false );
									favoritesDb.iFavoritesProgramT( "I", programObject );
									currentListSize++;
									final int processPercent = (int) ( currentListSize / totalListSize * 100 );
									// Each row posts its percent through a new main-thread
									// Handler; the getActivity null check skips the update once
									// the fragment is detached.
									Handler mHandler = new Handler( Looper.getMainLooper() );
									mHandler.post( new Runnable() {
										@Override
										public void run() {
											if ( getActivity() == null ) return;
											txtSyncProcess.setText( String.format( Locale.US, getActivity().getString( R.string.message_dialog_db_sync ), processPercent ) );
										}
									} );
								}
							}
							// currentListSize carries on from the favorites loop, so the percent
							// covers all three lists together.
							if ( downloadCastObjectArrayList.size() > 0 ) {
								for ( CastObject castObject : downloadCastObjectArrayList ) {
									AppDownloadDB downloadDB = AppDownloadDB.getInstance( getActivity(), true, false );
									downloadDB.iDownCastT( "I", castObject );
									currentListSize++;
									final int processPercent = (int) ( currentListSize / totalListSize * 100 );
									Handler mHandler = new Handler( Looper.getMainLooper() );
									mHandler.post( new Runnable() {
										@Override
										public void run() {
											if ( getActivity() == null ) return;
											txtSyncProcess.setText( String.format( Locale.US, getActivity().getString( R.string.message_dialog_db_sync ), processPercent ) );
										}
									} );
								}
							}
							// The last loop brings currentListSize up to the total, so the final
							// posted percent is 100.
							if ( bookmarkCastObjectArrayList.size() > 0 ) {
								for ( CastObject castObject : bookmarkCastObjectArrayList ) {
									AppBookmarkDB bookmarkDB = AppBookmarkDB.getInstance( getActivity(), true, false );
									bookmarkDB.iBookmarkCastT( "I", castObject );
									currentListSize++;
									final int processPercent = (int) ( currentListSize / totalListSize * 100 );
									Handler mHandler = new Handler( Looper.getMainLooper() );
									mHandler.post( new Runnable() {
										@Override
										public void run() {
											if ( getActivity() == null ) return;
											txtSyncProcess.setText( String.format( Locale.US, getActivity().getString( R.string.message_dialog_db_sync ), processPercent ) );
										}
									} );
								}
							}

							// Runs only after every insert returns; any exception before this
							// point leaves the folder and the preference unchanged.
							FileUtil.deleteFolder( new File( externalStoragePath ) );
							StringUtils.setAppPreferences( getActivity(), "SP_KEY_SCOPED_STORAGE_DB_SYNC_YN", "Y" );;
						} catch ( Exception e ) {
							LogUtil.e( e );
							// A caught exception goes to the global RxJava handler and is then
							// rethrown so the observer's onError runs.
							RxJavaPlugins.onError( e );
							throw new RuntimeException( e );
						}

						// The value has no meaning; onNext only logs it.
						return 0;
					}
				} ).subscribeOn( Schedulers.io() ).observeOn( AndroidSchedulers.mainThread() )
						.subscribe( new Observer<Integer>() {
							@Override
							public void onSubscribe( Disposable d ) {
								// Registers the subscription so that onDestroyView can dispose it.
								compositeDisposable.add( d );
							}

							@Override
							public void onNext( Integer obj ) {
								LogUtil.d( "onNext o :: " + obj );
							}

							@Override
							public void onError( Throwable e ) {
								// On failure the preference is left as it was, the listener gets
								// false, and the dialog closes.
								LogUtil.d( "onError e :: " + e.toString() );
								if ( listener != null ) {
									listener.onAfterAction( false );
								}
								dismiss();
							}

							@Override
							public void onComplete() {
								// Runs after the callable returned, so the folder has been deleted
								// and the preference set to "Y".
								LogUtil.d( "onComplete" );
								if ( listener != null ) {
									listener.onAfterAction( true );
								}
								dismiss();
							}
						} );
			}
		} catch ( Exception e ) {
			// Covers the reading phase; an error here is only logged, the dialog stays open and
			// the listener is not called.
			LogUtil.e( e );
		}
	}
}
