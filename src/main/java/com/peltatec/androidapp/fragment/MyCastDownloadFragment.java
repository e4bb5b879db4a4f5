/*
 * Shows the user's downloaded casts in a RecyclerView, lets them pick one of three sort orders,
 * and deletes checked casts along with their files and database rows. Each onResume leaves delete
 * mode and runs MyCastDownloadListTask, which calls AppApplication.downloadFileMatching off the UI
 * thread; its onPostExecute then has onResumeCastList merge DownloadService's lists into the
 * adapter's list and sort it. onResumeCastList, the Otto subscriber refreshCastListBusEvent, the
 * select-all checkbox and MyCastDeleteAsyncTask all edit the list returned by the adapter's
 * getList() and then call notifyDataSetChanged. The sort state is whichever order TextView is
 * selected; it is saved to app preferences on click and restored in onCreateView, which must run
 * before onResume touches those views.
 */
package com.peltatec.androidapp.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.free.cast.listen.one.object.CastObject;
import com.peltatec.androidapp.BuildConfig;
import com.peltatec.androidapp.R;
import com.peltatec.androidapp.activity.AppApplication;
import com.peltatec.androidapp.adapter.recyclerview.DownloadCastListRecyclerViewAdapter;
import com.peltatec.androidapp.db.AppDownloadDB;
import com.peltatec.androidapp.otto.BusEvents;
import com.peltatec.androidapp.otto.BusProvider;
import com.peltatec.androidapp.service.DownloadService;
import com.peltatec.androidapp.service.ExoPlayerService;
import com.elrotec.android.ui.LoadingDialog;
import com.elrotec.android.util.CommonUtil;
import com.elrotec.android.util.LogUtil;
import com.elrotec.android.util.StringUtils;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Handles clicks for the sort labels, delete, cancel and top buttons, and check changes of the
 * select-all box; it is also an Otto subscriber from onCreate to onDestroy.
 */
public class MyCastDownloadFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public static final String TAG = "MyCastDownloadFragment";
    /**
     * Sort codes stored under the preference key SP_MYCAST_DOWNLOAD_ORDER_TYPE; onCreateView
     * compares them ignoring case and treats any other value as title order.
     */
    public static final String MYCAST_DOWNLOAD_LIST_ORDER_TYPE_SAVEDATE = "S";
    public static final String MYCAST_DOWNLOAD_LIST_ORDER_TYPE_TITLE = "T";
    public static final String MYCAST_DOWNLOAD_LIST_ORDER_TYPE_AIRDATE = "A";

    private int mPosition;
    private String mycastDownloadListOrderType = MYCAST_DOWNLOAD_LIST_ORDER_TYPE_SAVEDATE;// 다운로드 캐스트 목록 정렬 기즌
    private RelativeLayout topLayout;// 다운로드 케수정렬 기준 리스트 및 삭제레이아웃
    private TextView noneTextView;

    /**
     * Set from the fragment arguments in onCreate and never changed afterwards; it decides whether
     * the refresh task and onResumeCastList show the loading dialog.
     */
    private boolean isShowPage = false; // 마이케캐스트 프래그먼트 화면에 보여주고 있는지 여부
    public CheckBox checkboxAllDelete;// 삭제 전체 선택

    private TextView textDelete/*삭제*/, textDeleteCancle/*삭제 취소*/, textDeleteLine;
    private ImageButton btnTop;

    private TextView textUpdateOrder/*업데이트순*/, textAirDateOrder/*방송 날짜순*/, textTitleOrder/*가나다순*/;// 다운로드 케스트 정렬 기준
    private LinearLayout layoutOrder;

    private RecyclerView recyclerviewDownload;
    private DownloadCastListRecyclerViewAdapter downloadCastListRecyclerAdapter;

    /**
     * Puts position and isShowPage into the arguments Bundle, so onCreate reads them back,
     * including when the system recreates the fragment.
     */
    public static MyCastDownloadFragment newInstance(int position, boolean isShowPage) {
        MyCastDownloadFragment f = new MyCastDownloadFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putBoolean("isShowPage", isShowPage);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPosition = getArguments() != null ? getArguments().getInt("position") : 0;
        isShowPage = getArguments().getBoolean("isShowPage");

        // Paired with unregister in onDestroy, so refreshCastListBusEvent receives events for the
        // whole fragment lifetime, not only while the fragment is resumed.
        BusProvider.getInstance().register(this);
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mycast_download, container, false);
        // All view lookups share one try block, so an exception part way through leaves the later
        // fields null while the inflated view is still returned.
        try {
            topLayout = view.findViewById(R.id.mycast_view_top_layout);


            recyclerviewDownload = view.findViewById(R.id.recyclerview_download);
            // The adapter starts with an empty list; later code fills and reorders it through
            // getList() and then calls notifyDataSetChanged.
            downloadCastListRecyclerAdapter = new DownloadCastListRecyclerViewAdapter(new ArrayList<CastObject>());
            RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getActivity());

            recyclerviewDownload.setLayoutManager(layoutManager);
            recyclerviewDownload.setItemAnimator(new DefaultItemAnimator());
            recyclerviewDownload.setAdapter(downloadCastListRecyclerAdapter);
            // Shows or hides the scroll-to-top button as the list scrolls.
            recyclerviewDownload.addOnScrollListener(recyclerOnScrollListener);


            noneTextView = view.findViewById(R.id.mycast_none_list_textview);
            noneTextView.setText("다운로드 캐스트가 없습니다.");

            layoutOrder = view.findViewById(R.id.layout_order);

            textUpdateOrder = view.findViewById(R.id.text_update_order);
            textUpdateOrder.setOnClickListener(this);
            // All three sort labels start unselected; exactly one of them is selected below from
            // the saved preference.
            textUpdateOrder.setSelected(false);

            textAirDateOrder = view.findViewById(R.id.text_airdate_order);
            textAirDateOrder.setOnClickListener(this);
            textAirDateOrder.setSelected(false);

            textTitleOrder = view.findViewById(R.id.text_title_order);
            textTitleOrder.setOnClickListener(this);
            textTitleOrder.setSelected(false);


            mycastDownloadListOrderType = StringUtils.getAppPreferences(getActivity(),
                    "SP_MYCAST_DOWNLOAD_ORDER_TYPE");

            // A missing or empty saved value falls back to save-date order.
            if (TextUtils.isEmpty(mycastDownloadListOrderType)) {
                mycastDownloadListOrderType = MYCAST_DOWNLOAD_LIST_ORDER_TYPE_SAVEDATE;
            }

            // onResumeCastList reads the selected state of these labels to choose a comparator.
            // Example: a saved "a" matches AIRDATE ignoring case, while a saved "X" reaches the
            // else branch and selects title order.
            if (mycastDownloadListOrderType.equalsIgnoreCase(MYCAST_DOWNLOAD_LIST_ORDER_TYPE_SAVEDATE)) {
                textUpdateOrder.setSelected(true);
            } else if (mycastDownloadListOrderType.equalsIgnoreCase(MYCAST_DOWNLOAD_LIST_ORDER_TYPE_AIRDATE)) {
                textAirDateOrder.setSelected(true);
            } else {
                textTitleOrder.setSelected(true);
            }

            checkboxAllDelete = view.findViewById(R.id.checkbox_all_delete);
            // Check changes are copied to the delete mark of every cast in the adapter list.
            checkboxAllDelete.setOnCheckedChangeListener(this);

            textDelete = view.findViewById(R.id.text_delete);
            textDelete.setOnClickListener(this);
            textDeleteLine = view.findViewById(R.id.text_delete_line);

            textDeleteCancle = view.findViewById(R.id.text_delete_cancle);
            textDeleteCancle.setOnClickListener(this);

            btnTop = view.findViewById(R.id.btn_top);
            btnTop.setOnClickListener(this);
        } catch (Exception e) {
            if (BuildConfig.LOGING) LogUtil.e(e);
        }
        return view;
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy so no bus event reaches this fragment after it is
        // destroyed.
        BusProvider.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Because the class is static and holds the fragment only through a WeakReference, the
     * fragment does not stay reachable through the task while the background work runs.
     */
    public static class MyCastDownloadListTask extends AsyncTask<String, Void, Boolean> {
        public boolean result;
        private final WeakReference<MyCastDownloadFragment> fragmentWeakReference;

        /**
         * Copied at construction, so the task can still decide whether to hide the dialog after
         * the fragment has been collected.
         */
        private boolean isShowPage = false; // 마이케캐스트 프래그먼트 화면에 보여주고 있는지 여부

        private MyCastDownloadListTask(MyCastDownloadFragment fragment, boolean isShowPage) {
            fragmentWeakReference = new WeakReference<>(fragment);
            this.isShowPage = isShowPage;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MyCastDownloadFragment fragment = fragmentWeakReference.get();
            // Shows the dialog only when the page is visible and the fragment still exists.
            if (isShowPage && fragment != null) LoadingDialog.show(fragment.getActivity(), true);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            try {
                // Runs on a worker thread; any exception is logged and the list refresh in
                // onPostExecute still happens.
                AppApplication.downloadFileMatching();
            } catch (Exception e) {
                LogUtil.e(e);
            }
            return result;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            MyCastDownloadFragment fragment = fragmentWeakReference.get();
            // isAdded keeps the refresh from touching the views of a fragment that was detached
            // while the task ran.
            if (fragment != null && fragment.isAdded()) fragment.onResumeCastList();

            // Hidden whenever isShowPage is set, even if the fragment no longer exists.
            if (isShowPage) LoadingDialog.hide();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LogUtil.d("다운로드 캐스트 목록 갱신 시작");
        try {
            // Every resume starts in the list-visible, non-delete state; onResumeCastList later
            // switches to the empty message if DownloadService has no casts.
            noneTextView.setVisibility(View.GONE);
            topLayout.setVisibility(View.VISIBLE);
            updateUIDeleteMode(false);

            // A new task runs on each call; THREAD_POOL_EXECUTOR lets it run alongside other
            // AsyncTasks instead of queueing behind them on the default serial executor.
            MyCastDownloadListTask myCastDownloadListTask = new MyCastDownloadListTask(this, isShowPage);
            myCastDownloadListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Throwable th) {
            LogUtil.e(th);
        }
        // The task is only scheduled at this point; the list itself is refreshed later in
        // onPostExecute.
        LogUtil.d("다운로드 캐스트 목록 갱신 끝");
    }

    @Override
    public void onClick(View view) {
        try {
            if (view.equals(textUpdateOrder)) {
                // Clicking the order that is already active is ignored, so no reload runs.
                if (textUpdateOrder.isSelected()) return;

                textUpdateOrder.setSelected(true);
                textAirDateOrder.setSelected(false);
                textTitleOrder.setSelected(false);

                // Saves the choice before reloading so the next onCreateView restores it.
                StringUtils.setAppPreferences(getActivity(), "SP_MYCAST_DOWNLOAD_ORDER_TYPE", MYCAST_DOWNLOAD_LIST_ORDER_TYPE_SAVEDATE);

                // Calling onResume reruns the whole refresh: delete mode off, the file-matching
                // task, then a re-sort by the newly selected label.
                onResume();

            } else if (view.equals(textAirDateOrder)) {
                if (textAirDateOrder.isSelected()) return;

                textUpdateOrder.setSelected(false);
                textAirDateOrder.setSelected(true);
                textTitleOrder.setSelected(false);

                StringUtils.setAppPreferences(getActivity(), "SP_MYCAST_DOWNLOAD_ORDER_TYPE", MYCAST_DOWNLOAD_LIST_ORDER_TYPE_AIRDATE);

                onResume();

            } else if (view.equals(textTitleOrder)) {
                if (textTitleOrder.isSelected()) return;

                textUpdateOrder.setSelected(false);
                textAirDateOrder.setSelected(false);
                textTitleOrder.setSelected(true);

                StringUtils.setAppPreferences(getActivity(), "SP_MYCAST_DOWNLOAD_ORDER_TYPE", MYCAST_DOWNLOAD_LIST_ORDER_TYPE_TITLE);

                onResume();

            } else if (view.equals(textDelete)) {
                // 삭제
                if (checkboxAllDelete.getVisibility() == View.GONE) {
                    // A GONE select-all checkbox means delete mode is off, so the first press only
                    // enters delete mode and redraws the rows with the adapter's deleteMode set.
                    updateUIDeleteMode(true);

                    downloadCastListRecyclerAdapter.notifyDataSetChanged();

                } else {
                    // A second press in delete mode asks for confirmation before the checked casts
                    // are deleted.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_MinWidth);
                    builder.setMessage("선택한 캐스트를 삭제하시겠습니까?");

                    // '예' 버튼이 클릭되면
                    builder.setPositiveButton(
                            "예",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    // Without scoped storage the deletion runs in
                                    // MyCastDeleteAsyncTask; with it,
                                    // CommonUtil.deletDownloadFileScopedStorage receives this
                                    // fragment and the adapter and does the deletion.
                                    if (AppApplication.isScopedStorageMode() == false) {
                                        MyCastDeleteAsyncTask myCastDeleteAsyncTask = new MyCastDeleteAsyncTask();
                                        myCastDeleteAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    } else {
                                        CommonUtil.deletDownloadFileScopedStorage(MyCastDownloadFragment.this, downloadCastListRecyclerAdapter);
                                    }
                                }
                            }
                    );
                    // '아니오' 버튼이 클릭되면
                    builder.setNegativeButton(
                            "아니오", null
                    );
                    builder.show();
                }
            } else if (view.equals(textDeleteCancle)) {

                // Cancel clears every delete mark and leaves delete mode without deleting
                // anything.
                for (CastObject castObject : downloadCastListRecyclerAdapter.getList()) {
                    castObject.setDeleteCheck(false);
                }

                updateUIDeleteMode(false);
                downloadCastListRecyclerAdapter.notifyDataSetChanged();
            } else if (view.equals(btnTop)) {
                // Jumps straight to the first row without a smooth scroll.
                recyclerviewDownload.getLayoutManager().scrollToPosition(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean check) {
        // Copies the checkbox state to every cast. updateUIDeleteMode also triggers this with
        // setChecked(false), but CompoundButton calls the listener only when the state really
        // changes.
        if (check) {
            for (CastObject castObject : downloadCastListRecyclerAdapter.getList()) {
                castObject.setDeleteCheck(true);
            }
        } else {
            for (CastObject castObject : downloadCastListRecyclerAdapter.getList()) {
                castObject.setDeleteCheck(false);
            }
        }

        downloadCastListRecyclerAdapter.notifyDataSetChanged();
    }


    /**
     * Called on the UI thread from the list task's onPostExecute. Rebuilds the adapter list from
     * DownloadService.getAllDownloadCastArrayList(false), uses getFileDownCastArrayList(true) to
     * tell which casts count as completed, then sorts by the selected order and notifies the
     * adapter.
     */
    public void onResumeCastList() {
        try {
            LogUtil.d("onResumeCastList()");

            if (isShowPage) LoadingDialog.show(getActivity(), true);

            ArrayList<CastObject> listValues = downloadCastListRecyclerAdapter.getList();

            ArrayList<CastObject> downCastArrayList = DownloadService.getAllDownloadCastArrayList(false);
            ArrayList<CastObject> downCompleteCastArrayList = DownloadService.getFileDownCastArrayList(true);
            // Any cast in the service list means the list and its controls are shown.
            if (downCastArrayList.size() > 0) {
                topLayout.setVisibility(View.VISIBLE);
                noneTextView.setVisibility(View.GONE);

                // When rows are already present, the existing list is reconciled instead of
                // rebuilt, so the objects already in it and their delete marks are kept.
                if (listValues.size() > 0) {
                    // 새로운 캐스트도 담음
                    while (true) {
                        // Each syncDownloadCastList call adds or removes at most one cast, so this
                        // loop repeats until it reports that both lists hold the same ids.
                        if (syncDownloadCastList(downCastArrayList, listValues)) break;
                    }

                    // Copies the live download state onto the kept objects by castId. Casts added
                    // by the sync are the service objects themselves, so for them this copy
                    // changes nothing.
                    for (CastObject castObject : listValues) {
                        for (CastObject serviceCast : downCastArrayList) {
                            if (castObject.getCastId().equals(serviceCast.getCastId())) {
                                castObject.setDownloadPercent(serviceCast.getDownloadPercent());
                                castObject.setDownloaCompleted(serviceCast.isDownloaCompleted());
                                castObject.setClickDownload(serviceCast.isClickDownload());
                                castObject.setFileSize(serviceCast.getFileSize());
                                break;
                            }
                        }
                    }
                } else {
                    // On a first fill every service cast loses its delete mark. Any cast that is
                    // neither in the completed list nor flagged as completed has clickDownload and
                    // percent reset to 0, and these changes are made on the service's own objects.
                    listValues.clear();
                    if (downCompleteCastArrayList.size() > 0) {
                        for (CastObject castObject : downCastArrayList) {
                            castObject.setDeleteCheck(false);
                            boolean isCompleteCast = false;
                            for (CastObject downCompleteCast : downCompleteCastArrayList) {
                                // Here castIds are matched ignoring case, while the other id
                                // comparisons in this class use exact equals.
                                if (castObject.getCastId().equalsIgnoreCase(downCompleteCast.getCastId())) {
                                    isCompleteCast = true;
                                    break;
                                }
                            }

                            if (isCompleteCast || castObject.isDownloaCompleted()) {
                                continue;
                            } else {
                                castObject.setClickDownload(false);
                                castObject.setDownloadPercent(0);
                            }
                        }
                    } else {
                        // Without a completed list, only the object's own completed flag keeps it
                        // from being reset.
                        for (CastObject castObject : downCastArrayList) {
                            castObject.setDeleteCheck(false);
                            if (castObject.isDownloaCompleted()) {
                                continue;
                            } else {
                                castObject.setClickDownload(false);
                                castObject.setDownloadPercent(0);
                            }
                        }
                    }
                    // The adapter list now holds the same CastObject instances as the list from
                    // DownloadService, so a field changed on one is seen through the other.
                    listValues.addAll(downCastArrayList);
                }

                LogUtil.d("listValues = " + listValues.toString());
                // The comparator follows the selected label: save date newest first, air date
                // newest first, otherwise title.
                if (textUpdateOrder.isSelected()) {
                    Collections.sort(listValues, saveDateComparator);
                } else if (textAirDateOrder.isSelected()) {
                    Collections.sort(listValues, airdateComparator);
                } else {
                    Collections.sort(listValues, titleComparator);
                }

                // Hands the sorted list to the player service when a service instance exists.
                if (ExoPlayerService.getInstance() != null) {
                    ExoPlayerService.getInstance().setMyDownloadOrderCastList(listValues);
                }

                LogUtil.d("다운카운터 ****************listValues = " + listValues.toString());

                downloadCastListRecyclerAdapter.notifyDataSetChanged();
                recyclerviewDownload.postInvalidate();
            } else {
                // With no downloads at all, the adapter list is cleared only if it has rows, and
                // the empty message replaces the controls.
                if (listValues.size() > 0) {
                    listValues.clear();
                    downloadCastListRecyclerAdapter.notifyDataSetChanged();
                }

                topLayout.setVisibility(View.GONE);
                noneTextView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        } finally {
            // The finally block hides the dialog shown above even when an exception was logged.
            if (isShowPage) LoadingDialog.hide();
        }
    }

    /**
     * Otto delivers download progress and cancel events here. The cast with the matching id is
     * removed on cancel, or otherwise gets the event's percent, and every other cast visited gets
     * percent 0. Example: list [A,B,C] with a cancel for B sets A to 0, removes B and leaves C
     * untouched.
     */
    @Subscribe
    public void refreshCastListBusEvent(BusEvents.RefreshCastListBusEvent refreshCastListBusEvent) {
        try {
            boolean isCancle = refreshCastListBusEvent.getRetunValue().isCancle();
            CastObject eventCast = refreshCastListBusEvent.getRetunValue().getCastObject();

            ArrayList<CastObject> castList = downloadCastListRecyclerAdapter.getList();
            if (castList.size() > 0) {
                for (CastObject castObject : castList) {
                    if (castObject.getCastId().equals(eventCast.getCastId())) {
                        if (isCancle) {
                            // Removing inside a for-each works only because the loop breaks right
                            // away; a further iteration would throw
                            // ConcurrentModificationException.
                            castList.remove(castObject);
                            break;
                        } else {
                            castObject.setDownloadPercent(eventCast.getDownloadPercent());
                            LogUtil.d("다운카운터 캐스트상세 l = " + castObject.toString());
                        }
                    } else {
                        castObject.setDownloadPercent(0);
                    }
                }
                downloadCastListRecyclerAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Non-static, so it uses the fragment's adapter and views directly. The adapter list is
     * changed only in onPostExecute on the UI thread, never in doInBackground.
     */
    public class MyCastDeleteAsyncTask extends AsyncTask<String, Integer, Boolean> {
        private ArrayList<CastObject> castList;
        /**
         * Collects the casts deleted in doInBackground; onPostExecute removes them from the
         * adapter list.
         */
        private final ArrayList<CastObject> removedCasts = new ArrayList<>();

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Copies the adapter list on the UI thread, so the background loop does not iterate
            // the list the adapter is showing.
            castList = new ArrayList<>(downloadCastListRecyclerAdapter.getList());
            LoadingDialog.show(getActivity(), true);
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean isDelete = false;
            // Walks from the end over a copy of the list taken on the UI thread.
            for (int i = castList.size() - 1; i >= 0; i--) {
                if (castList.get(i).isDeleteCheck()) {
                    CastObject castObject = castList.get(i);

                    // Stops any running download for this cast before its file is deleted.
                    AppApplication.getDownloadService().setDownloaderStop(castObject);
                    //재생중인 파일인지 확인 하고 재생중지 시킴.
                    try {
                        // If the player is on a file whose current cast has this id, a custom
                        // action asks the media session to release it before the file is removed.
                        // Errors are logged and deletion continues.
                        if (ExoPlayerService.isFile && ExoPlayerService.getInstance().getBroadCastObject() != null
                                && ExoPlayerService.getInstance().getBroadCastObject().getCurrentCast().getCastId()
                                .equals(castObject.getCastId())) {
                            MediaControllerCompat.getMediaController(getActivity())
                                    .getTransportControls()
                                    .sendCustomAction("MEDIASESSIONCOMPAT_ACTION_MEDIA_RELEASE", null);
                        }
                    } catch (Throwable th) {
                        if (BuildConfig.LOGING) LogUtil.e(th);
                    }

                    File file = DownloadService.getCastFile(castObject);
                    if (file != null && file.exists()) {
                        file.delete();
                    }

                    // The cast leaves the adapter list (on the UI thread) even if the database
                    // step below fails. isDelete becomes true only when the database call does not throw.
                    removedCasts.add(castObject);
                    try {
                        // Passes "D" as the operation for this cast's database row, then removes
                        // the cast from the list returned by getAllDownloadCastArrayList(false).
                        AppDownloadDB.getInstance(getActivity(), AppApplication.isScopedStorageMode(), false).iDownCastT("D", castObject);
                        DownloadService.getAllDownloadCastArrayList(false).remove(castObject);
                        isDelete = true;
                    } catch (SQLiteException e) {
                        if (BuildConfig.LOGING) LogUtil.e(e);
                    } catch (Exception e) {
                        if (BuildConfig.LOGING) LogUtil.e(e);
                    }
                }
            }

            // After at least one database delete succeeds, downloading is started again if
            // getFileDownCastArrayList(false) still returns casts.
            if (isDelete) {
                ArrayList<CastObject> castObjectArrayList = DownloadService.getFileDownCastArrayList(false);
                if (castObjectArrayList != null && castObjectArrayList.size() > 0) {
                    AppApplication.getDownloadService().setDownloaderStart();
                }
            }

            return isDelete;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        @Override
        protected void onPostExecute(Boolean isDelete) {
            super.onPostExecute(isDelete);

            // Applies the deletions to the adapter list here, on the UI thread, whatever isDelete
            // says.
            downloadCastListRecyclerAdapter.getList().removeAll(removedCasts);
            LoadingDialog.hide();

            if (isDelete) {
                // With nothing left, onResume rebuilds the page, which leads to the empty message.
                // Otherwise unchecking select-all clears any remaining marks through
                // onCheckedChanged if it was checked.
                if (downloadCastListRecyclerAdapter.getItemCount() == 0) {
                    onResume();
                } else {
                    checkboxAllDelete.setChecked(false);

                    downloadCastListRecyclerAdapter.notifyDataSetChanged();
                }
            } else {
                // isDelete is false when no database delete succeeded, which includes the case
                // where no cast was checked; the dialog asks the user to select casts.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_MinWidth);
                builder.setMessage("삭제할 목록을 선택해 주세요.");
                builder.setPositiveButton("확인", null);
                builder.show();
            }
        }
    }

    /**
     * Switches between the sort bar and the delete controls and sets the adapter's deleteMode.
     * Leaving delete mode also unchecks select-all, which clears all delete marks through
     * onCheckedChanged if the box was checked.
     */
    private void updateUIDeleteMode(boolean showDeleteMode) {
        if (showDeleteMode) {
            layoutOrder.setVisibility(View.GONE);

            checkboxAllDelete.setVisibility(View.VISIBLE);

            textDelete.setBackgroundColor(Color.TRANSPARENT);

            textDeleteCancle.setVisibility(View.VISIBLE);
            textDeleteLine.setVisibility(View.VISIBLE);

            downloadCastListRecyclerAdapter.setDeleteMode(true);
        } else {
            layoutOrder.setVisibility(View.VISIBLE);

            checkboxAllDelete.setVisibility(View.GONE); // 전체 삭제 선택
            checkboxAllDelete.setChecked(false);        // 전체 삭제 선택 초기화

            textDelete.setBackgroundResource(R.drawable.border_my_cast_delete_layout_background);

            textDeleteCancle.setVisibility(View.GONE);
            textDeleteLine.setVisibility(View.GONE);

            downloadCastListRecyclerAdapter.setDeleteMode(false);
        }
    }

    RecyclerView.OnScrollListener recyclerOnScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int xm, int ym) {
            super.onScrolled(recyclerView, xm, ym);
            try {
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int firstCompletelyVisibleItem = layoutManager
                        .findFirstVisibleItemPosition();

                // findFirstVisibleItemPosition also counts a partly visible row. The top button
                // appears once that position is past 3: first visible index 4 shows it, index 3
                // hides it.
                if (firstCompletelyVisibleItem > 3) {
                    btnTop.setVisibility(View.VISIBLE);

                } else {
                    btnTop.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    };

    /**
     * The arguments are passed to the default-locale Collator in reversed order, so air dates sort
     * in descending text order.
     */
    public static final Comparator<CastObject> airdateComparator = new Comparator<CastObject>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(CastObject castObject, CastObject castObject2) {
            return collator.compare(castObject2.getAirDate(), castObject.getAirDate());
        }
    };

    /**
     * Descending by save date. A null save date is replaced by a fixed default string that is
     * stored on the object, so sorting itself changes the casts it compares.
     */
    public static final Comparator<CastObject> saveDateComparator = new Comparator<CastObject>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(CastObject castObject, CastObject castObject2) {
            if (castObject.getSaveDate() == null)
                castObject.setSaveDate("20140721000000");

            if (castObject2.getSaveDate() == null)
                castObject2.setSaveDate("20140721000000");

            return collator.compare(castObject2.getSaveDate(), castObject.getSaveDate());
        }
    };

    /**
     * Ascending by program title with the default-locale Collator. Titles that are exactly equal
     * fall back to air date, descending: for equal titles, the cast whose air date the Collator
     * ranks higher comes first.
     */
    public static final Comparator<CastObject> titleComparator = new Comparator<CastObject>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(CastObject castObject, CastObject castObject2) {
            // Collation order on program title (가나다순).
            int i = collator.compare(castObject.getProgramTitle(), castObject2.getProgramTitle());
            // The tie-break uses String.equals, so titles the Collator ranks equal but that differ
            // in characters return the Collator result.
            if (castObject.getProgramTitle().equals(castObject2.getProgramTitle()))
                return collator.compare(castObject2.getAirDate(), castObject.getAirDate());

            return i;
        }
    };

    // Adds one missing cast or removes one stale cast per call; returns true once both lists match.
    private boolean syncDownloadCastList(ArrayList<CastObject> dataCastList, ArrayList<CastObject> addedCastList) {
        boolean isData = false;
        // When the service list is larger, the first service cast whose id is missing from the
        // adapter list is added. Example: data {A,B,C} with list {A,D}: call 1 adds B, call 2
        // removes D because the sizes are equal, call 3 adds C, and call 4 finds every id and
        // returns true.
        if (dataCastList.size() > addedCastList.size()) {
            for (CastObject castObject : dataCastList) {
                isData = false;
                for (CastObject addedCast : addedCastList) {
                    if (castObject.getCastId().equals(addedCast.getCastId())) {
                        isData = true;
                        break;
                    }
                }
                if (!isData) {
                    addedCastList.add(castObject);
                    break;
                }
            }
        } else {
            // Otherwise the first listed cast whose id is not in the service list is removed; the
            // break right after the removal stops the for-each before it can throw.
            for (CastObject addedCast : addedCastList) {
                isData = false;
                for (CastObject castObject : dataCastList) {
                    if (castObject.getCastId().equals(addedCast.getCastId())) {
                        isData = true;
                        break;
                    }
                }
                if (!isData) {
                    addedCastList.remove(addedCast);
                    break;
                }
            }
        }
        // isData holds the last id check, so it is true only when the loop finished without
        // finding a missing or stale cast.
        return isData;
    }
}
