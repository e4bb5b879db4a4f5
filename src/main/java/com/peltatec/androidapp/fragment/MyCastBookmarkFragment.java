/*
 * Shows bookmarked casts from AppBookmarkDB in a paged list and offers a delete mode for removing
 * several at once. setBookmarkList fills the adapter's own list in place. Page 1 clears and
 * reloads it, and later pages are appended when onScrolled sees the end of the list. Each row's
 * download state is copied from DownloadService's download list. The visibility of
 * checkboxAllDelete doubles as the delete-mode flag: the delete text first enters that mode, then
 * asks for confirmation and runs MyCastDeleteAsyncTask. Bus events delivered to
 * refreshCastListBusEvent update download progress on the rows.
 */
package com.peltatec.androidapp.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.free.cast.listen.one.object.CastObject;
import com.peltatec.androidapp.BuildConfig;
import com.peltatec.androidapp.R;
import com.peltatec.androidapp.activity.AppApplication;
import com.peltatec.androidapp.adapter.Listener.RecyclerViewPositionHelper;
import com.peltatec.androidapp.adapter.recyclerview.BookmarkCastListRecyclerViewAdapter;
import com.peltatec.androidapp.db.AppBookmarkDB;
import com.peltatec.androidapp.otto.BusEvents;
import com.peltatec.androidapp.otto.BusProvider;
import com.peltatec.androidapp.service.DownloadService;
import com.elrotec.android.ui.LoadingDialog;
import com.elrotec.android.util.LogUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/*
 * 마이캐스트 북마크 리스트 Fragment
 */
public class MyCastBookmarkFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	public static final String TAG = "MyCastBookmarkFragment";

	/**
	 * Read from the "position" argument in onCreate, defaulting to 0 when no arguments exist.
	 */
	private int mPosition;

	private RelativeLayout topLayout;
	private RecyclerView recyclerviewBookmark;
	private BookmarkCastListRecyclerViewAdapter bookmarkCastListRecyclerAdapter;
	private TextView noneTextView;
	private ImageButton btnTop;
	private CheckBox checkboxAllDelete;
	private TextView textDelete;
	private TextView textDeleteLine;
	private TextView textDeleteCancle;
	/**
	 * Last page requested from the DB. onScrolled pre-increments it, and an empty result steps it
	 * back.
	 */
	private int page = 1;
	/**
	 * Set while setBookmarkList processes a non-empty page and cleared in its finally block;
	 * onScrolled skips paging while it is true.
	 */
	private boolean isListScrollReq = false;
	/**
	 * When true, setBookmarkList shows the loading dialog before reading the DB.
	 */
	private boolean isShowPage = false;

	public static MyCastBookmarkFragment newInstance(int position, boolean isShowPage) {
		MyCastBookmarkFragment fragment = new MyCastBookmarkFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		args.putBoolean("isShowPage", isShowPage);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mPosition = getArguments() != null ? getArguments().getInt("position") : 0;
		isShowPage = getArguments().getBoolean("isShowPage");

		// Registers with the Otto bus so refreshCastListBusEvent receives events; onDestroy
		// unregisters, so both calls must stay paired to this lifecycle.
		BusProvider.getInstance().register(this);
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


		View v = inflater.inflate(R.layout.fragment_mycast_bookmark, container, false);
		try {

			topLayout = (RelativeLayout)v.findViewById(R.id.mycast_view_top_layout);

			recyclerviewBookmark = v.findViewById(R.id.recyclerview_bookmark);
			// The adapter starts empty. Its list object is the one setBookmarkList and the delete
			// task later mutate through getList().
			bookmarkCastListRecyclerAdapter = new BookmarkCastListRecyclerViewAdapter(new ArrayList<>());
			recyclerviewBookmark.setLayoutManager(new LinearLayoutManager(getActivity()));
			recyclerviewBookmark.setItemAnimator(new DefaultItemAnimator());
			recyclerviewBookmark.setAdapter(bookmarkCastListRecyclerAdapter);
			// Drives both paging and the top button, using the same layout manager set above.
			recyclerviewBookmark.addOnScrollListener(recyclerOnScrollListener);

			noneTextView = v.findViewById(R.id.mycast_none_list_textview);
			noneTextView.setText("북마크 한 캐스트가 없습니다.");

			checkboxAllDelete = v.findViewById(R.id.checkbox_all_delete);
			checkboxAllDelete.setOnCheckedChangeListener(this);

			textDelete = v.findViewById(R.id.text_delete);
			textDelete.setOnClickListener(this);

			textDeleteLine = v.findViewById(R.id.text_delete_line);

			textDeleteCancle = v.findViewById(R.id.text_delete_cancle);
			textDeleteCancle.setOnClickListener(this);

			btnTop = v.findViewById(R.id.btn_top);
			btnTop.setOnClickListener(this);

		}catch (Exception e){
			// A failed lookup is only logged and the view is still returned, so fields used later
			// can be left unset.
			LogUtil.e(e);
		}

		return v;
	}

	@Override
	public void onDestroy() {
		BusProvider.getInstance().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			// Runs on every return to the screen and always leaves delete mode. The list is cleared
			// and reloaded from the first page.
			setBookmarkList(1, true);
		}catch (Exception e){
			LogUtil.e(e);
		}
	}

	@Override
	public void onClick(View v) {
		try {
			// The delete text works in two steps. With the checkbox hidden it only enters delete
			// mode; once visible, the same click asks to delete the checked rows.
			if (v.equals(textDelete)) {
				if(checkboxAllDelete.getVisibility() == View.GONE){
					updateUIDeleteMode(true);
					bookmarkCastListRecyclerAdapter.notifyDataSetChanged();

				}else{

					//체크된 아이템을 삭제한다. 라고 팝업
					AlertDialog.Builder alert_confirm = new AlertDialog.Builder(getActivity(),androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_MinWidth);
					alert_confirm.setMessage("선택한 캐스트를 삭제하시겠습니까?");
					alert_confirm.setPositiveButton("예",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									MyCastDeleteAsyncTask myCastDeleteAsyncTask = new MyCastDeleteAsyncTask();
									// The task collects checked rows in onPreExecute.
									// THREAD_POOL_EXECUTOR lets it run in parallel instead of
									// behind other AsyncTasks on the default serial executor.
									myCastDeleteAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								}
							});
					alert_confirm.setNegativeButton("아니오", null);
					alert_confirm.show();
				}

			}else if (v.equals(textDeleteCancle)) {
				// Marks are cleared before leaving delete mode, so the next delete round starts
				// with nothing checked.
				for(CastObject castObject : bookmarkCastListRecyclerAdapter.getList()){
					castObject.setDeleteCheck(false);
				}
				updateUIDeleteMode(false);
				bookmarkCastListRecyclerAdapter.notifyDataSetChanged();

			}else if(v.equals(btnTop)){
				RecyclerView.LayoutManager layoutManager = recyclerviewBookmark.getLayoutManager();
				layoutManager.scrollToPosition(0);
			}
		}catch (Exception e){
			if(BuildConfig.LOGING)LogUtil.e(e);
		}
	}

	/** Deletecheck 일괄로 바꾸기 착착!*/
	@Override
	public void  onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Touches every row in the current list, including rows not on screen, then redraws once.
		// updateUIDeleteMode(false) calls setChecked(false), which lands here when the box was
		// checked and clears all marks.
		if(isChecked){
			for(CastObject castObject : bookmarkCastListRecyclerAdapter.getList()){
				castObject.setDeleteCheck(true);
			}
		}else{
			for(CastObject castObject : bookmarkCastListRecyclerAdapter.getList()){
				castObject.setDeleteCheck(false);
			}
		}
		bookmarkCastListRecyclerAdapter.notifyDataSetChanged();
	}

	/**
	 * 북마크 캐스트 목록을 페이지 단위로 DB에서 읽어 뷰를 갱신
	 */
	public void setBookmarkList(int nowpage, boolean isRefreshDeleteMode){
		LogUtil.d("북마크 캐스트 목록 뷰 갱신 시작, page = " + nowpage);
		if(isShowPage){
			LoadingDialog.show(getActivity(), true);
		}
		noneTextView.setVisibility(View.GONE);
		topLayout.setVisibility(View.VISIBLE);

		if(isRefreshDeleteMode){
			updateUIDeleteMode(false);
		}

		// Page 1 resets the counter and empties the list, so the check below always passes and a
		// fresh first page is read.
		if(nowpage == 1){
			page = 1;
			bookmarkCastListRecyclerAdapter.getList().clear();
		}

		ArrayList<CastObject> castListArrayList = bookmarkCastListRecyclerAdapter.getList();
		// Reads from the DB only when the list is empty or a later page is asked for.
		if( castListArrayList.size() < 1 || nowpage > 1) {

			try {
				ArrayList<CastObject> arrayList = AppBookmarkDB.getInstance(getActivity(), AppApplication.isScopedStorageMode(), false).sBookmarkCastTPage(nowpage);
				if (arrayList.size() > 0) {
					isListScrollReq = true;

					ArrayList<CastObject> filedownloadCastArrayList = null;
					// Download state is read only with storage permission. Without it the list
					// stays empty and every row shows as not downloaded.
					if(ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
						filedownloadCastArrayList = DownloadService.getAllDownloadCastArrayList(false);
					}else{
						filedownloadCastArrayList = new ArrayList<>();
					}

					if(BuildConfig.LOGING) LogUtil.d("최근 본 캐스트 목록에 다운로드 버턴의 활성 / 비활성 처리를 해야함.");

					// Each row is reset first, then takes both download flags from the first
					// download entry with the same castId. For example, bookmark "A" matching a
					// downloaded "A" marked completed shows as completed.
					for (CastObject castObject : arrayList) {
						castObject.setDeleteCheck(false); //delete mode용
						castObject.setClickDownload(false);
						castObject.setDownloaCompleted(false);
						if(filedownloadCastArrayList.size() > 0){
							for(CastObject fileCastObject : filedownloadCastArrayList){
								if(castObject.getCastId().equals(fileCastObject.getCastId())){
									castObject.setClickDownload(fileCastObject.isClickDownload());
									castObject.setDownloaCompleted(fileCastObject.isDownloaCompleted());
									break;
								}
							}
						}

						castListArrayList.add(castObject);
					}

					bookmarkCastListRecyclerAdapter.notifyDataSetChanged();

					// Only the first page jumps to the top, so appended pages keep the user's
					// scroll position.
					if(nowpage == 1){
						RecyclerView.LayoutManager layoutManager = recyclerviewBookmark.getLayoutManager();
						layoutManager.scrollToPosition(0);
					}
				} else {
					if (nowpage > 1) {
						// Undoes the ++page from onScrolled. If page 3 comes back empty, page
						// returns to 2 and the next end-of-list scroll asks for 3 again.
						page--;
					}
					// An empty result with nothing already listed hides the top bar, shows the
					// empty message and leaves delete mode.
					if (castListArrayList.size() < 1) {
						topLayout.setVisibility(View.GONE);
						noneTextView.setVisibility(View.VISIBLE);
						updateUIDeleteMode(false);
					}
				}
				if(BuildConfig.LOGING) LogUtil.d("최근본 캐스트 목록 뷰 갱신 끝");
			} catch (SQLiteException se) {
				if (BuildConfig.LOGING) LogUtil.e(se);
			} catch (Exception e) {
				if (BuildConfig.LOGING) LogUtil.e(e);
			} finally {
				isListScrollReq = false;
			}
		}

		// Runs on every path, even when isShowPage is false and no dialog was shown.
		LoadingDialog.hide();
	}

	@Subscribe
	public void refreshCastListBusEvent(BusEvents.RefreshCastListBusEvent event){
		try {
			boolean isCancle = event.getRetunValue().isCancle();
			CastObject downPercentCastObjct = event.getRetunValue().getCastObject();
			if(BuildConfig.LOGING) LogUtil.d("다운카운터 캐스트상세 refreshCastListBusEvent downPercentCastObjct= " + downPercentCastObjct.toString());

			ArrayList<CastObject> castListArrayList = bookmarkCastListRecyclerAdapter.getList();
			if(castListArrayList.size() > 0) {
				for (CastObject castObject : castListArrayList){
					if(castObject.getCastId().equals(downPercentCastObjct.getCastId())){
						if(isCancle){//취소됨
							castObject.setDownloaCompleted(false);
							castObject.setClickDownload(false);
							castObject.setDownloadPercent(0);
						}else{
							castObject.setDownloadPercent(downPercentCastObjct.getDownloadPercent());
						}
					}else{
						castObject.setDownloadPercent(0);
					}
				}
			}

			bookmarkCastListRecyclerAdapter.notifyDataSetChanged();
			recyclerviewBookmark.postInvalidate();



		}catch (Exception e){
			if(BuildConfig.LOGING) LogUtil.e(e);
		}
	}

	/**
	 * 삭제모드 UI 업데이트
	 * @param isDeleteMode
	 */
	private void updateUIDeleteMode(boolean isDeleteMode){

		// The adapter's delete mode is switched along with the controls, so rows can show their
		// own checkboxes.
		if(isDeleteMode){
			checkboxAllDelete.setVisibility(View.VISIBLE);
			textDelete.setBackgroundColor(Color.TRANSPARENT);
			textDeleteCancle.setVisibility(View.VISIBLE);
			textDeleteLine.setVisibility(View.VISIBLE);
			bookmarkCastListRecyclerAdapter.setDeleteMode(true);
		}else{
			checkboxAllDelete.setVisibility(View.GONE);
			// Unchecking here clears every row's mark through onCheckedChanged when the box had
			// been checked.
			checkboxAllDelete.setChecked(false);
			textDelete.setBackgroundResource(R.drawable.border_my_cast_delete_layout_background);
			textDeleteCancle.setVisibility(View.GONE);
			textDeleteLine.setVisibility(View.GONE);
			bookmarkCastListRecyclerAdapter.setDeleteMode(false);
		}
	}

	/**
	 * 마이캐스트 북마크 캐스트 기록 삭제 AsyncTask
	 */
	public class MyCastDeleteAsyncTask extends AsyncTask<String, Integer, Boolean>{

		/**
		 * Filled on the UI thread in onPreExecute from rows marked at that moment, then read only
		 * by doInBackground.
		 */
		private final ArrayList<CastObject> checkedList = new ArrayList<>();
		/**
		 * Holds the same CastObject instances taken from the adapter list, so removeAll in
		 * onPostExecute finds them.
		 */
		private final ArrayList<CastObject> deletedList = new ArrayList<>();

		public MyCastDeleteAsyncTask(){
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LoadingDialog.show(getActivity(), true);
			for(CastObject castObject : bookmarkCastListRecyclerAdapter.getList()){
				if(castObject.isDeleteCheck()){
					checkedList.add(castObject);
				}
			}
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// Becomes true once any DB delete succeeds. It stays false when nothing was checked or
			// every call threw, which leads to the "select items" dialog.
			boolean isFinish = false;
			// Iterate from the end over the rows checked when the task started.
			for(int i = checkedList.size()-1; i >= 0; i--){
				{
					try {
						// Passes "D" with the row to iBookmarkCastT. A failure is logged, and the
						// loop continues with the remaining rows.
						AppBookmarkDB.getInstance(getActivity(), AppApplication.isScopedStorageMode(), false).iBookmarkCastT("D", checkedList.get(i));
						isFinish = true;
						// Only rows whose DB call succeeded leave the list, in onPostExecute.
						deletedList.add(checkedList.get(i));
					} catch (SQLiteException se) {
						if(BuildConfig.LOGING) LogUtil.e(se);
					} catch (Exception e) {
						if(BuildConfig.LOGING) LogUtil.e(e);
					}
				}
			}
			return isFinish;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected void onPostExecute(Boolean aBoolean) {
			super.onPostExecute(aBoolean);
			LoadingDialog.hide();
			bookmarkCastListRecyclerAdapter.getList().removeAll(deletedList);
			bookmarkCastListRecyclerAdapter.notifyDataSetChanged();

			if(aBoolean){
				// Reloads from page 1 without leaving delete mode (false), then unchecks the
				// select-all box.
				setBookmarkList(1, false);
				checkboxAllDelete.setChecked(false);
			}else{
				//삭제할항목을 선택하세요.
				AlertDialog.Builder alert_confirm = new AlertDialog.Builder(getActivity(),androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_MinWidth);
				alert_confirm.setMessage("삭제할 목록을 선택해 주세요.");
				alert_confirm.setPositiveButton("확인", null);
				alert_confirm.show();
			}

		}
	}

	RecyclerView.OnScrollListener recyclerOnScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
		}

		@Override
		public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			super.onScrolled(recyclerView, dx, dy);
			try {
				RecyclerViewPositionHelper recyclerViewPositionHelper = RecyclerViewPositionHelper.createHelper(recyclerView);
				// Child count approximates how many rows are on screen.
				final int visibleItemCount = recyclerView.getChildCount();
				final int totalItemCount = recyclerViewPositionHelper.getItemCount();
				final int firstVisibleItem = recyclerViewPositionHelper.findFirstVisibleItemPosition();

				// 목록 끝에 도달하면 다음 페이지를 불러온다
				if(firstVisibleItem >= totalItemCount - visibleItemCount){
					// An empty list or a load in progress skips paging. ++page advances the
					// counter before the read.
					if (totalItemCount != 0 && !isListScrollReq) {
						if(BuildConfig.LOGING) LogUtil.d("firstVisibleItem = "+firstVisibleItem+", visibleItemCount = "+visibleItemCount+", totalItemCount = "+totalItemCount + ", page = "+page);
						setBookmarkList(++page, false);
					}
				}
				// The top button appears from the fifth row onward (index 4).
				if(firstVisibleItem > 3){
					btnTop.setVisibility(View.VISIBLE);
				}else{
					btnTop.setVisibility(View.GONE);
				}
			}catch(Exception e){
				if(BuildConfig.LOGING) LogUtil.e(e);
			}
		}
	};

}
