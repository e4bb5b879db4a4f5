/*
 * Shows the paged cast list for the program held by the hosting CastActivity, loading pages
 * through Retrofit into a RecyclerView adapter. onCreateView builds an empty adapter and requests
 * page 1. A page-1 response replaces the list and the stored envelope; later pages only append
 * items and advance the current page. The scroll listener requests the next page near the bottom,
 * with isListScrollReq blocking overlapping loads. Ordering, search word and calendar filters live
 * in fields and go into every request. The host must be a CastActivity, because each step casts
 * getActivity() to it.
 */
package com.peltatec.androidapp.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.free.cast.listen.one.object.CastObject;
import com.peltatec.androidapp.BuildConfig;
import com.peltatec.androidapp.R;
import com.peltatec.androidapp.activity.AppApplication;
import com.peltatec.androidapp.activity.CastActivity;
import com.peltatec.androidapp.adapter.Listener.RecyclerViewPositionHelper;
import com.peltatec.androidapp.adapter.recyclerview.CastListRecyclerViewAdapter;
import com.peltatec.androidapp.db.AppLastDB;
import com.peltatec.androidapp.network.RetrofitNetworkManager;
import com.peltatec.androidapp.object.CastObjects;
import com.peltatec.androidapp.service.DownloadService;
import com.elrotec.android.ui.LoadingDialog;
import com.elrotec.android.util.AndroidUtil;
import com.elrotec.android.util.LogUtil;

import io.reactivex.subscribers.ResourceSubscriber;

import java.util.ArrayList;

public class CastFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = CastFragment.class.getSimpleName();

    private int mPosition;
    /**
     * Envelope from the last page-1 response, holding the total count, total pages and current
     * page; it is null until the first page arrives, and the scroll listener does nothing until
     * then.
     */
    private CastObjects castObjects;
    private CastListRecyclerViewAdapter adapter;
    private ImageButton btnTop;
    private RecyclerView recyclerView;
    /**
     * True while a scroll-triggered page load is in flight. Only the scroll listener sets it; an
     * unknown network state, onError and onComplete clear it.
     */
    private boolean isListScrollReq;
    /**
     * Either ORDER_BY_ASC or ORDER_BY_DESC; it is sent with every request and kept in sync with
     * the adapter by the public netReqList.
     */
    private String ordering;
    public static final String ORDER_BY_ASC = "ASC";
    public static final String ORDER_BY_DESC = "DESC";
    /**
     * The search word and the three calendar filters below persist across requests until they are
     * replaced; initSearch clears only the search word.
     */
    private String searchWord = "";
    private String weekno = "";
    private String sdate = "";
    private String edate = "";

    /***
     * Creates the fragment with its tab position stored in the arguments.
     */
    public static CastFragment newInstance(int position) {
        CastFragment fragment = new CastFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained instance keeps these fields across configuration changes, but onCreateView
        // still runs again, builds a new empty adapter and reloads page 1.
        setRetainInstance(true); // fragment 리소스 재사용
        mPosition = getArguments() != null ? getArguments().getInt("position") : 0;
        ordering = getActivity().getIntent().getStringExtra("INTENT_EXTRA_KEY_CAST_ACTIVITY_LIST_ORDERING");
        // A missing or empty intent extra falls back to descending order.
        if (TextUtils.isEmpty(ordering)) {
            ordering = ORDER_BY_DESC;
        }
        LogUtil.d("ordering = " + ordering);
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cast, container, false);
        recyclerView = view.findViewById(R.id.recycler_view);
        adapter = new CastListRecyclerViewAdapter(getActivity(), new ArrayList<>(), ordering, false); // 날짜 업데이트 off
        recyclerView.setLayoutManager((new LinearLayoutManager((getActivity()))));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        btnTop = view.findViewById(R.id.btn_top);
        recyclerView.addOnScrollListener(recyclerOnScrollListener);
        btnTop.setOnClickListener(this);
        // Passes the current ordering to the adapter and starts loading from page 1.
        netReqList(ordering);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Last-played casts are read from the local DB only when storage read permission is
            // granted; SQLite and other failures are logged only when LOGING is on.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                if (adapter != null) {
                    ArrayList<CastObject> lastCastList = AppLastDB.getInstance(getActivity(), AppApplication.isScopedStorageMode()).sLastCastT();
                    // An empty result leaves the adapter's previous last-cast list untouched.
                    if (lastCastList.size() > 0) {
                        adapter.setLastCastList(lastCastList);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } catch (SQLiteException e) {
            if (BuildConfig.LOGING) {
                LogUtil.e(e);
            }
        } catch (Exception e) {
            if (BuildConfig.LOGING) {
                LogUtil.e(e);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registers this fragment with the host activity so the activity can call its public
        // methods.
        if (getActivity() != null)
            ((CastActivity) getActivity()).setCastFragment(this);
    }

    @Override
    public void onClick(View v) {
        if (v.equals(btnTop)) {
            recyclerView.getLayoutManager().scrollToPosition(0);
        }
    }

    /***
     * 방송 목록 정렬 요청
     *
     * @param ordering
     */
    public void netReqList(String ordering) {
        // Stores the new ordering, updates the adapter, and always restarts at page 1, so the
        // current list is replaced rather than appended.
        this.ordering = ordering;
        adapter.setOrdering(this.ordering);
        netReqList(1);
    }

    private void netReqList(int reqPage) {
        LogUtil.d(TAG + " netReqList reqPage = " + reqPage);
        try {
            // 네트워크 상태가 unknown 일때 바로 리턴함.
            if (AndroidUtil.getNetworkState(getActivity()) == NetworkInfo.State.UNKNOWN) {
                Toast.makeText(getActivity(), getActivity().getString(R.string.network_unknown), Toast.LENGTH_LONG).show();
                isListScrollReq = false;
                return;
            }

            // The method returns without a request when there is no activity, no program object or
            // an empty program id; the loading dialog has not been shown yet at this point.
            if (getActivity() == null || ((CastActivity) getActivity()).getProgramObject() == null || TextUtils.isEmpty(((CastActivity) getActivity()).getProgramObject().getProgramId()))
                return;

            // The loading dialog shown here is hidden in onError or onComplete. The subscription
            // goes into the activity's CompositeDisposable, which ties its lifetime to that
            // container.
            LoadingDialog.show(getActivity(), true);
            ((CastActivity) getActivity()).getCompositeDisposable().add(RetrofitNetworkManager.getInstance(getString(R.string.api_app_base))
                    .requestGetCastList(((CastActivity) getActivity()).getProgramObject().getProgramId(), String.valueOf(reqPage), ordering, searchWord, weekno, sdate, edate)
                    .subscribeWith(new ResourceSubscriber<CastObjects>() {
                        @Override
                        public void onNext(CastObjects tmpCastObjects) {
                            try {
                                LogUtil.d("tmpCastObjects = " + tmpCastObjects.toString());

                                // 방송탭 상단 정보 셋팅.
                                ((CastActivity) getActivity()).getProgramObject().setProgramId(tmpCastObjects.getProgramId());
                                ((CastActivity) getActivity()).getProgramObject().setProgramName(tmpCastObjects.getProgramName());
                                ((CastActivity) getActivity()).getProgramObject().setProgramUpdateDate(tmpCastObjects.getProgramUpdateDate());
                                ((CastActivity) getActivity()).getProgramObject().setGenreName(tmpCastObjects.getGenreName());
                                ((CastActivity) getActivity()).getProgramObject().setNewIcon(tmpCastObjects.getProgramNewIcon());
                                ((CastActivity) getActivity()).getProgramObject().setProgramThumb(tmpCastObjects.getProgramThumbnail());

                                // Each cast item is stamped with the program id, title,
                                // introduction and thumbnail from the envelope.
                                for (CastObject tmpCastObject : tmpCastObjects.getArrayList()) {
                                    tmpCastObject.setProgramId(tmpCastObjects.getProgramId());
                                    tmpCastObject.setProgramTitle(tmpCastObjects.getProgramName());
                                    tmpCastObject.setProgramIntroduce(tmpCastObjects.getIntroduce());
                                    tmpCastObject.setpThumbnail(tmpCastObjects.getProgramThumbnail());
                                }

                                // 방송 목록 다운로드 상태 셋팅
                                ArrayList<CastObject> downloadCastList = new ArrayList<>();
                                // Without read permission the download list stays empty, so no
                                // item is matched against local downloads.
                                if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                    // 퍼미션이 없는 경우는 스킵.
                                    downloadCastList = DownloadService.getAllDownloadCastArrayList(false);
                                }
                                // The flags are cleared at the start of each inner iteration, and
                                // a matching download copies its flags then breaks. If the
                                // download list is empty, the inner loop never runs and the items
                                // keep the flags from the response.
                                for (CastObject castObject : tmpCastObjects.getArrayList()) {
                                    for (CastObject downloadObject : downloadCastList) {
                                        castObject.setClickDownload(false);
                                        castObject.setDownloaCompleted(false);

                                        if (castObject.getCastId().equals(downloadObject.getCastId())) {
                                            castObject.setClickDownload(downloadObject.isClickDownload());
                                            castObject.setDownloaCompleted(downloadObject.isDownloaCompleted());
                                            break;
                                        }
                                    }
                                }

                                // 방송 목록을 추가한다.
                                if (Integer.parseInt(tmpCastObjects.getCurrentPage()) == 1) {
                                    if (castObjects != null) {
                                        castObjects = null;
                                    }
                                    castObjects = tmpCastObjects;
                                    adapter.setCastObjectArrayList(castObjects.getArrayList());
                                } else {
                                    castObjects.setCurrentPage(tmpCastObjects.getCurrentPage());
                                    adapter.addCastObjectArrayList(tmpCastObjects.getArrayList());
                                }

                                // 방송탭 갯수 셋팅
                                ((CastActivity) getActivity()).setCastTabCount(castObjects.getTotalCount());
                                // 하트텍스트 셋팅.
                                ((CastActivity) getActivity()).setHeartText(castObjects.getGoodHIT());

                            } catch (Exception e) {
                                LogUtil.e(e);
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            if (BuildConfig.LOGING) {
                                LogUtil.e(e.toString());
                            }
                            // On failure the flag is cleared so scrolling can retry, the loader is
                            // hidden, and a network error toast is shown.
                            isListScrollReq = false;
                            LoadingDialog.hide();
                            Toast.makeText(getActivity(), R.string.network_error, Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onComplete() {
                            // Clearing the flag only on completion means a new page cannot be
                            // requested until the current response has been fully handled.
                            isListScrollReq = false;
                            LoadingDialog.hide();
                        }

                    }));
        } catch (Exception e) {
            // allHide is used here rather than hide, since the failure may occur before or after
            // LoadingDialog.show.
            LogUtil.e(e);
            LoadingDialog.allHide();
            Toast.makeText(getActivity(), getActivity().getString(R.string.network_error), Toast.LENGTH_LONG).show();
        }
    }

    RecyclerView.OnScrollListener recyclerOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

        }

        @Override
        public void onScrolled(final RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            try {
                if (castObjects == null) return;
                RecyclerViewPositionHelper helper = RecyclerViewPositionHelper.createHelper(recyclerView);
                final int visibleItemCount = recyclerView.getChildCount();
                final int totalItemCount = helper.getItemCount();
                final int firstVisibleItem = helper.findFirstVisibleItemPosition();

                // 스크롤 다 했을 때 다음 페이지 정보를 가져온다.
                if (firstVisibleItem >= (totalItemCount - visibleItemCount) && totalItemCount != 0) {
                    if (!isListScrollReq) {
                        LogUtil.d("castObjects.getCurrentPage() = " + castObjects.getCurrentPage() + ", castObjects.getTotalCount() = " + castObjects.getTotalCount());
                        // The next page is requested only while the current page is below the
                        // total; for example, with currPage 2 of 3 page 3 is requested, and at 3
                        // of 3 nothing is.
                        int currPage = Integer.parseInt(castObjects.getCurrentPage());
                        if (currPage < Integer.parseInt(castObjects.getTotalPage())) {
                            LogUtil.d("Loading next items");
                            isListScrollReq = true;
                            netReqList((currPage + 1));
                        }
                    }
                }

                // The scroll-to-top button appears once the first visible position is past 3, that
                // is from the fifth row onward.
                if (firstVisibleItem > 3) {
                    btnTop.setVisibility(View.VISIBLE);
                } else {
                    btnTop.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    };

    /***
     * 다시 onResume될때 다운로드 리스트 목록 상태 체크
     *
     * @param isDownloadCanceled 다운로드취소인지 체크 true : 취소.
     * @param castObject
     */
    public void onResumeCastList(boolean isDownloadCanceled, CastObject castObject) {
        try {
            // For the item whose castId matches, a cancel resets the completed flag, the clicked
            // flag and the percent, and otherwise the item copies the percent and is marked
            // completed at 100 or more. Every other item has its percent set to 0, so at most the
            // matching item shows progress. The adapter is refreshed even when the list is empty.
            ArrayList<CastObject> innerList = adapter.getCastObjectArrayList();
            if (innerList.size() > 0) {
                for (CastObject tmpCastObject : innerList) {
                    if (tmpCastObject.getCastId().equals(castObject.getCastId())) {
                        if (isDownloadCanceled) { // 다운로드 취소
                            tmpCastObject.setDownloaCompleted(false);
                            tmpCastObject.setClickDownload(false);
                            tmpCastObject.setDownloadPercent(0);
                        } else {
                            tmpCastObject.setDownloadPercent(castObject.getDownloadPercent());
                            if (tmpCastObject.getDownloadPercent() >= 100) {
                                tmpCastObject.setDownloaCompleted(true); // 완료
                            }
                            LogUtil.d("다운카운터 캐스트상세 l = " + tmpCastObject.toString());
                        }

                    } else {
                        tmpCastObject.setDownloadPercent(0); //다른 키 인식 못하게
                    }
                }
            }
            adapter.reflashList();
        } catch (Exception e) {
            LogUtil.e(e);
        }

    }

    /***
     * 초기화 작업 검색
     */
    public void initSearch() {
        // Only the search word is cleared and no request is made; the calendar filters and
        // ordering stay as they were.
        searchWord = "";
    }

    // 방송(다시듣기) 검색
    public void getSearchList(String searchWord) {
        try {
            // Reloads from page 1 with the new word combined with the current ordering and
            // calendar filters.
            this.searchWord = searchWord;
            netReqList(1);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    // 방송(다시듣기) 캘린더 검색
    public void getCalendarSearchList(String weekno, String sdate, String edate) {
        try {
            // The three calendar values replace the previous ones and are sent together with the
            // current search word on the page-1 reload.
            this.weekno = weekno;
            this.sdate = sdate;
            this.edate = edate;
            netReqList(1);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    public void scrollToprecyclerView() {
        // The null check covers calls made before onCreateView has created the RecyclerView.
        if (recyclerView != null) recyclerView.getLayoutManager().scrollToPosition(0);
    }

}
