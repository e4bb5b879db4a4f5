/*
 * Shows the HOT100 program list in a RecyclerView whose adapter starts empty, carrying one
 * sub-list banner picked at random from the cached main API object. Each resume asks MainActivity
 * to request the list, and the fragment registers itself with MainActivity so results can be
 * passed to the public setList. setList marks a program as a favorite when its id matches,
 * ignoring case, one stored in the favorites database, which is read only when external storage
 * read permission is granted. A scroll listener shows a top button once the first visible item is
 * past position 3, and the button jumps back to item 0.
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

/**
 * HOT100 화면 Fragment.
 */
public class Hot100Fragment extends Fragment implements View.OnClickListener {

    public static final String TAG = "Hot100Fragment";
    private int mPosition; // 데이터 전달의 예제로 이 Fragment가 보여질 position을 mPosition 변수로 관리한다.    
    /**
     * True between onResume and onPause; its value is passed along with each list request.
     */
    private boolean isShowPage = false;
    private RecyclerView recyclerviewHot100;
    private Hot100ProgramRecyclerViewAdapter hot100ProgramRecyclerAdapter;

    private ImageButton btnTop;

    public static Hot100Fragment newInstance(int position) {
        Hot100Fragment f = new Hot100Fragment();
        Bundle b = new Bundle();
        b.putInt("position", position); // 전달받은 position을 새로운 Fragment의 argument로 전달한다.
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);  // Fragment가 새로 생성될때 이전의 상태를 그대로 유지시켜주는 기능, 즉, Rotation시 onDestroy)가 호출되지 않음
        
        mPosition = getArguments() != null ? getArguments().getInt("position") : 0; // 새로운 Fragment를 생성할 때 보여질 position의 데이터를 전달하는 예제
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_hot100, container, false);
        try {
            
            // Stays null when no sub-list banners are cached, and the adapter then receives null.
            BannerObject bannerObject = null;
            
            if(AppApplication.getMainApiObject() != null 
                    && AppApplication.getMainApiObject().getSubListBanner1() != null
                    && AppApplication.getMainApiObject().getSubListBanner1().size() > 0) {

                // A new Random each time the view is built, so the banner can change per view:
                // with 3 banners, nextInt(3) returns 0, 1 or 2.
                Random ran = new Random();

                // 서브 리스트 배너 중 하나를 무작위로 선택
                int num = ran.nextInt(AppApplication.getMainApiObject().getSubListBanner1().size());
                
                bannerObject = AppApplication.getMainApiObject().getSubListBanner1().get(num);
            }
            
            recyclerviewHot100 = (RecyclerView) rootView.findViewById(R.id.recyclerview_hot100);
            // Starts with an empty list; rows appear only after setList passes the server data.
            hot100ProgramRecyclerAdapter = new Hot100ProgramRecyclerViewAdapter(new ArrayList<ProgramObject>(), bannerObject);
            recyclerviewHot100.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerviewHot100.setItemAnimator(new DefaultItemAnimator());
            recyclerviewHot100.setAdapter(hot100ProgramRecyclerAdapter);

            btnTop = (ImageButton) rootView.findViewById(R.id.btn_top);

            btnTop.setOnClickListener(this);
            // The listener is a field created with the instance, attached here to drive the top
            // button.
            recyclerviewHot100.addOnScrollListener(recyclerOnScrollListener);
        } catch (Exception e) {
            if(BuildConfig.LOGING) {
                LogUtil.e(e);
            }
        }

        return rootView;
    }
    
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // MainActivity에 현재 이 Fragment를 등록하여 다른 Fragment에서 이 Fragment의 메소드를 실행할 수 있게 한다.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setHot100Fragment(this);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set before the refresh so the request made in refreshAllList sees the page as showing.
        isShowPage = true;
        refreshAllList();
    }

    @Override
    public void onPause() {
        super.onPause();

        isShowPage = false;
    }

    // HOT100 List를 새로고침 한다.
    private void refreshAllList() {
        // 데이터를 새로고침한다.
        try {
            ((MainActivity) getActivity()).netReqHotEpisodeList(isShowPage);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    public void setList(ProgramObjects ps) {

        if(ps != null) {

            // Stays null if reading the favorites database throws, and then setList leaves the
            // list unchanged.
            ArrayList<ProgramObject> myFavoritesH100 = null;

            try {
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {

                    myFavoritesH100 = AppFavoritesDB.getInstance(getActivity(), AppApplication.isScopedStorageMode(), false).sFavoritesProgramT();
                } else {
                    // Without the permission, favorites are an empty list, so every program is
                    // marked not favorite but the list is still shown.
                    myFavoritesH100 = new ArrayList<>();
                }
            } catch (Exception e) {
                if(BuildConfig.LOGING) {
                    LogUtil.e(e);
                }
            }

            if(myFavoritesH100 != null) {

                // An empty server list does not replace what the adapter already shows.
                if (ps.getArrayList().size() > 0) {
                    for (ProgramObject programObject : ps.getArrayList()) {

                        LogUtil.d("HOT100 programObject = " + programObject);

                        // Reset to false before matching so a flag from earlier data does not
                        // persist; any matching favorite id, compared ignoring case, sets it back
                        // to true.
                        programObject.setFavorites(false);
                        for (ProgramObject programObjectMyFavoritesH100 : myFavoritesH100) {
                            if (programObject.getProgramId().equalsIgnoreCase(programObjectMyFavoritesH100.getProgramId())) {
                                programObject.setFavorites(true);
                            }
                        }
                    }

                    // 서버에서 받은 데이터 넣어 줌
                    hot100ProgramRecyclerAdapter.setList(ps.getArrayList());
                }
            }
        }
    }
    
    // Implement Click listener
    @Override
    public void onClick(View v) {
        try {
            if (v.equals(btnTop)) {
                // Jumps straight to the first row without a smooth scroll animation.
                recyclerviewHot100.getLayoutManager().scrollToPosition(0);
            }
        } catch (Exception e) {
            if(BuildConfig.LOGING) {
                LogUtil.e(e);
            }
        }
    }

    RecyclerView.OnScrollListener recyclerOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
            super.onScrollStateChanged(recyclerView, scrollState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            try {
                // 첫 번째로 보이는 아이템 위치가 3보다 크면 맨 위로 버튼을 보여준다.
                if (recyclerView.equals(recyclerviewHot100)) {
                    LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // The button appears once the first visible row is index 4 or more: at index 4
                    // it is shown, at index 3 it is hidden again.
                    if (layoutManager.findFirstVisibleItemPosition() > 3) {
                        btnTop.setVisibility(View.VISIBLE);
                    } else {
                        btnTop.setVisibility(View.GONE);
                    }
                }
            } catch (Exception e) {
                if(BuildConfig.LOGING) {
                    LogUtil.e(e);
                }
            }
        }
    };
}
