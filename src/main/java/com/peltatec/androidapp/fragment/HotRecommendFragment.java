/*
 * Shows a scrolling list of hot episode programs, with an optional banner chosen at random from
 * the main API data and a button that jumps back to the top. On each resume the fragment marks
 * itself visible and asks the host MainActivity to request the hot episode list. setList takes a
 * ProgramObjects, marks each recommended program as a favorite by matching its id against the
 * favorites database, and passes the list to the adapter. Scroll events show or hide the top
 * button. onActivityCreated and refreshAllList cast the host to MainActivity, so the fragment must
 * live in that activity.
 */
package com.peltatec.androidapp.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.free.cast.listen.one.object.ProgramObject;
import com.peltatec.androidapp.BuildConfig;
import com.peltatec.androidapp.R;
import com.peltatec.androidapp.activity.AppApplication;
import com.peltatec.androidapp.activity.MainActivity;
import com.peltatec.androidapp.adapter.recyclerview.Hot100ProgramRecyclerViewAdapter;
import com.peltatec.androidapp.db.AppFavoritesDB;
import com.peltatec.androidapp.object.BannerObject;
import com.peltatec.androidapp.object.ProgramObjects;
import com.elrotec.android.util.LogUtil;

import java.util.ArrayList;
import java.util.Random;

public class HotRecommendFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "HotRecommendFragment";

    /**
     * Index given to newInstance and read back from the arguments in onCreate; it is 0 when there
     * are no arguments.
     */
    private int mPosition;

    private RecyclerView recyclerviewRecommend;
    private Hot100ProgramRecyclerViewAdapter recommendProgramRecyclerAdapter;

    private ImageButton btnTop;

    // 현재 화면
    private boolean isShowPage = false;

    /**
     * Stores the position in the arguments bundle so the framework can restore it when it
     * re-creates the fragment.
     */
    public static HotRecommendFragment newInstance(int position) {
        HotRecommendFragment f = new HotRecommendFragment();
        Bundle b = new Bundle();
        b.putInt("position", position);
        f.setArguments(b);

        return f;
    }

    /* *
     * Create
     * */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields across configuration changes, but onCreateView
        // still runs again and builds a new adapter and views.
        setRetainInstance(true);

        mPosition = getArguments() != null ? getArguments().getInt("position") : 0;
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hot_recommend, container, false);
        // Stays null unless the main API object has a non-empty Banner2 list; in that case the
        // adapter is built without a banner.
        BannerObject bannerObject = null;
        try {
            if (AppApplication.getMainApiObject() != null) {
                if (AppApplication.getMainApiObject().getSubListBanner2() != null) {
                    if(AppApplication.getMainApiObject().getSubListBanner2().size() > 0) {
                        // Hot 리스트 화면 상단에 Banner2 중 하나를 무작위로 노출
                        Random random = new Random();
                        // nextInt(size) returns 0 to size-1, so a list of 3 banners gives index 0,
                        // 1 or 2; the size check above avoids calling nextInt(0), which throws.
                        int index = random.nextInt(AppApplication.getMainApiObject().getSubListBanner2().size());
                        bannerObject = AppApplication.getMainApiObject().getSubListBanner2().get(index);
                    }
                }
            }
            // 프로그램
            recyclerviewRecommend = (RecyclerView) view.findViewById(R.id.recyclerview_recommend);
            // The adapter starts with an empty list; rows only appear once setList hands it the
            // recommend list.
            recommendProgramRecyclerAdapter = new Hot100ProgramRecyclerViewAdapter(new ArrayList<ProgramObject>(), bannerObject);
            recyclerviewRecommend.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerviewRecommend.setItemAnimator(new DefaultItemAnimator());
            recyclerviewRecommend.setAdapter(recommendProgramRecyclerAdapter);

            btnTop = (ImageButton) view.findViewById(R.id.btn_top);
            btnTop.setOnClickListener(this);

            // Registered after btnTop is assigned, because onScrolled changes btnTop's visibility.
            recyclerviewRecommend.addOnScrollListener(recyclerOnScrollListener);
        } catch (Exception e) {
            // Setup failures are logged only when BuildConfig.LOGING is set; the inflated view is
            // still returned, possibly without an adapter or listeners.
            if (BuildConfig.LOGING)
                LogUtil.e(e);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Registers this fragment with the host activity, which gives the activity a reference it
        // can use to call setList.
        if (getActivity() != null)
            ((MainActivity) getActivity()).setHotRecommendFragment(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set before the refresh so the request is told the page is currently shown.
        isShowPage = true;
        refreshAllList();
    }

    @Override
    public void onPause() {
        super.onPause();
        isShowPage = false;
    }

    /*
      Hot 에피소드 리스트 요청 ===============================================================================
     */
    private void refreshAllList() {
        // A null or non-MainActivity host is caught here and always logged, unlike the other
        // handlers, which check BuildConfig.LOGING.
        try {
            ((MainActivity) getActivity()).netReqHotEpisodeList(isShowPage);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /*
      프로그램 리스트 설정
     */
    public void setList(ProgramObjects programObjects) {
        // A null argument is ignored and the adapter keeps whatever list it already shows.
        if (programObjects != null) {
            ArrayList<ProgramObject> favoritesList = null;

            try {
                // 즐겨찾기 리스트 불러오기
                if(ContextCompat.checkSelfPermission(getActivity(),
                        Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    // Favorites are read only when READ_EXTERNAL_STORAGE is granted; otherwise an
                    // empty list marks every program as not a favorite. If the read throws,
                    // favoritesList stays null and the adapter is not updated.
                    favoritesList = AppFavoritesDB.getInstance(getActivity(), AppApplication.isScopedStorageMode(), false).sFavoritesProgramT();
                }
                else {
                    favoritesList = new ArrayList<ProgramObject>();
                }
            } catch (Exception e) {
                if (BuildConfig.LOGING)
                    LogUtil.e(e);
            }

            // 즐겨찾기 여부 설정
            if (favoritesList != null && programObjects.getRecommendList().size() > 0) {
                // Each program is first reset to false so flags from an earlier call do not
                // linger; ids are compared ignoring case, and each program is checked against the
                // whole favorites list.
                for (ProgramObject program : programObjects.getRecommendList()) {
                    program.setFavorites(false);
                    for (ProgramObject favorites : favoritesList) {
                        if (program.getProgramId().equalsIgnoreCase(favorites.getProgramId())) {
                            program.setFavorites(true);
                        }
                    }
                }
                // Runs only with a non-null favorites list and at least one recommended program;
                // an empty recommend list leaves the adapter unchanged.
                recommendProgramRecyclerAdapter.setList(programObjects.getRecommendList());
            }
        }
    }

    /*
      OnClick
     */
    @Override
    public void onClick(View v) {
        try {
            if (v.equals(btnTop)) {
                // Jumps straight to row 0 without a smooth scroll; the scroll listener then hides
                // the button again.
                recyclerviewRecommend.getLayoutManager().scrollToPosition(0);
            }
        } catch (Exception e) {
            if (BuildConfig.LOGING)
                LogUtil.e(e);
        }
    }

    /**
     * Created as a field initializer, so it exists before onCreateView adds it to the
     * RecyclerView.
     */
    RecyclerView.OnScrollListener recyclerOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            try {
                // 탑 노출 여부 처리
                if (recyclerView.equals(recyclerviewRecommend)) {
                    // The cast relies on the LinearLayoutManager set in onCreateView. A first
                    // visible position of 4 shows the button, while 3 or lower hides it; an empty
                    // list gives -1, which also hides it.
                    int firstVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                    if (firstVisibleItem > 3)
                        btnTop.setVisibility(View.VISIBLE);
                    else
                        btnTop.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                if (BuildConfig.LOGING)
                    LogUtil.e(e);
            }
        }
    };
}
