/*
 * Builds the home screen from a main API object: each resume reuses the object cached in
 * AppApplication or fetches it with Retrofit and caches it, then hands it to setDisplay, which
 * fills a rolling top banner pager, four HomeCastView sections and a set of image banners. The
 * pager is advanced by a Timer task every 5 seconds that, on the UI thread, posts a rolling event
 * on the Otto bus; this fragment receives that event itself and moves the pager forward one item.
 * Bus registration happens in onCreate and is undone, together with the timer, in onDestroy, while
 * the ad manager follows onCreateView, onResume, onPause and onDestroyView. Banner clicks go to
 * AppApplication.bannerClickAction with the BannerObject stored as the clicked view's tag.
 */
package com.peltatec.androidapp.fragment;

import android.annotation.SuppressLint;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.peltatec.androidapp.BuildConfig;
import com.peltatec.androidapp.R;
import com.peltatec.androidapp.activity.AppApplication;
import com.peltatec.androidapp.activity.MainActivity;
import com.peltatec.androidapp.adapter.MainBannerFragmentAdapter;
import com.peltatec.androidapp.network.RetrofitNetworkManager;
import com.peltatec.androidapp.object.BannerObject;
import com.peltatec.androidapp.object.MainApiObject;
import com.peltatec.androidapp.otto.BusEvents;
import com.peltatec.androidapp.otto.BusProvider;
import com.peltatec.androidapp.view.HomeCastView;
import com.mocoplex.adlib.AdlibAdViewContainer;
import com.mocoplex.adlib.AdlibManager;
import com.elrotec.android.ui.LoadingDialog;
import com.elrotec.android.util.AndroidUtil;
import com.elrotec.android.util.LogUtil;
import com.squareup.otto.Subscribe;

import io.reactivex.subscribers.ResourceSubscriber;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 메인 화면 Fragment.
 */
public class HomeFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    public static final String TAG = "HomeFragment";
    private int mPosition; // 데이터 전달의 예제로 이 Fragment가 보여질 position을 mPosition 변수로 관리한다.    

    /**
     * Null means the pager has no adapter yet; setDisplay builds the pager, timer and indicators
     * only while this is null, and onDestroyView clears it so a recreated view gets a fresh
     * adapter.
     */
    private MainBannerFragmentAdapter mainHomeFA;
    /**
     * Replaced every time setDisplay builds the adapter and cancelled in onDestroy, so at most one
     * rolling timer is kept by this field.
     */
    private Timer homeAutoScrollTimer;
    private AdlibManager _amanager;

    private RelativeLayout layoutViewpagerBanner; // Home 상단 View Pager area

    private ViewPager viewPagerBannerHome; // Home 상단 View Pager
    /**
     * One dot per main banner, created only when there is more than one banner; onPageSelected
     * switches which dot is lit.
     */
    private ImageView[] pageIndicator; // Home 상단 View Pager 하단 현재 위치 Indicator
    private LinearLayout layoutPage; // Home 상단 ImageView Pager Indicator 배출
    
    private HomeCastView viewEpisode;
    private HomeCastView viewHot100;
    private HomeCastView viewHotRecommend;
    private HomeCastView viewNew;

    private LinearLayout layoutBannerList; // HomeCastView 하단 배너 리스트
    
    private ImageView imgBanner1;
    private ImageView imgBanner2;

    public static HomeFragment newInstance(int position) {
        HomeFragment f = new HomeFragment();
        Bundle b = new Bundle();
        b.putInt("position", position);
        f.setArguments(b);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the instance survives, its fields (the timer, the adapter, the bus registration)
        // outlive the view, which is why onDestroyView has to clear mainHomeFA.
        setRetainInstance(true); // Fragment가 새로 생성될때 이전의 상태를 그대로 유지시켜주는 기능, 즉, Rotation시 onDestroy)가 호출되지 않음

        mPosition = getArguments() != null ? getArguments().getInt("position") : 0; // 새로운 Fragment를 생성할 때 보여질 position의 데이터를 전달하는 예제

        ((MainActivity)getActivity()).showHideViewPagerBanner(false, false);

        // Needed for the @Subscribe rolling handler below to receive events; paired with
        // unregister in onDestroy.
        BusProvider.getInstance().register(this);
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);
        try {

            // A new ad manager is made for each view and released in onDestroyView; onResume and
            // onPause below call it without a null check, so they depend on this step having run.
            _amanager = new AdlibManager(getString(R.string.adlib_key));
            _amanager.onCreate(getActivity());

            AdlibAdViewContainer ads = rootView.findViewById(R.id.ads);
            _amanager.bindAdsContainer(ads);

            // The handler only logs ad results: what 1 is a received ad, -1 a failed one and -2
            // the all-failed case, as the log texts show.
            _amanager.setAdsHandler(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    try {
                        switch (msg.what) {
                            case 1:
                                LogUtil.d("ADLIBr HomeFragment [Banner] onReceiveAd " + (String)msg.obj);
                                break;
                            case -1:
                                LogUtil.d("ADLIBr HomeFragment [Banner] onFailedToReceiveAd " + (String)msg.obj);
                                break;
                            case -2:
                                LogUtil.d("ADLIBr HomeFragment [Banner] All Failed.");
                                break;
                        }
                    } catch (Exception ex) {
                    }
                }
            });
            
            layoutViewpagerBanner = (RelativeLayout) rootView.findViewById(R.id.layout_viewpager_banner);

            viewPagerBannerHome = (ViewPager) rootView.findViewById(R.id.viewpager_banner_home);
            // Registering this fragment lets onPageSelected keep the indicator dots in step with
            // the pager.
            viewPagerBannerHome.addOnPageChangeListener(this);
            layoutPage = (LinearLayout) rootView.findViewById(R.id.layout_page);
            
            viewEpisode = (HomeCastView) rootView.findViewById(R.id.view_episode);
            viewHot100 = (HomeCastView) rootView.findViewById(R.id.view_hot100);
            viewHotRecommend = (HomeCastView) rootView.findViewById(R.id.view_hot_recommend);
            viewNew = (HomeCastView) rootView.findViewById(R.id.view_new);
            
            layoutBannerList = (LinearLayout) rootView.findViewById(R.id.layout_banner_list);
            
            imgBanner1 = (ImageView) rootView.findViewById(R.id.img_banner1);
            imgBanner2 = (ImageView) rootView.findViewById(R.id.img_banner2);
            
        } catch (Exception e) {
            // A failure here is only logged, and only when LOGING is on; fields after the failing
            // line stay null.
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
            ((MainActivity) getActivity()).setHomeFragment(this);
        }
    }

    @Override
    public void onDestroy() {

        BusProvider.getInstance().unregister(this);
        
        if(homeAutoScrollTimer != null) {
            homeAutoScrollTimer.cancel();
            homeAutoScrollTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Releases this view's ad manager and drops the adapter so the next onCreateView and
        // setDisplay build a new pager.
        _amanager.onDestroy(getActivity());
        mainHomeFA = null;
        super.onDestroyView();
    }
    
    @Override
    public void onResume() {
        _amanager.onResume(getActivity());
        super.onResume();
        // Runs on every resume, so the screen is redrawn from the cache or the network each time
        // the fragment comes back.
        getMainData();
    }

    @Override
    public void onPause() {
        _amanager.onPause(getActivity());
        super.onPause();
    }

    // Implement Click listener
    @Override
    public void onClick(View v) {
        // Only the two fixed banner images use this listener; extra banners added by setDisplay
        // carry their own listener.
        if(v.equals(imgBanner1) || v.equals(imgBanner2)) {
            BannerObject bannerObject = (BannerObject) v.getTag();
            AppApplication.bannerClickAction(getActivity(), bannerObject);
        }
    }

    // Implement Page listener
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {

        if(pageIndicator != null && pageIndicator.length > 0 && mainHomeFA != null) {
            for(int i=0; i < pageIndicator.length; i++) {
                // The pager position is virtual, so it is folded onto the real banner count: with
                // 3 banners, position 5 gives 5 % 3 = 2 and the third dot is lit.
                if(i ==  position % mainHomeFA.getRealCount()) {
                    pageIndicator[i].setImageResource(R.drawable.image_home_main_banner_indicator_on);
                } else {
                    pageIndicator[i].setImageResource(R.drawable.image_home_main_banner_indicator_off);
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
    
    // View Pager 5초 자동 회전
    @Subscribe
    public void TimeHomeTopBannerRollingBusEvent(BusEvents.TimeHomeTopBannerRollingBusEvent event) {

        // Each event moves exactly one page forward; nothing here wraps back to 0, so continuous
        // rolling relies on the adapter's page count.
        if(viewPagerBannerHome != null) {
            int nCntPos = viewPagerBannerHome.getCurrentItem();
            viewPagerBannerHome.setCurrentItem(nCntPos+1);
        }
    }

    private void getMainData() {

        // The network is hit only while the cached object is null; once a response has been
        // stored, later resumes redraw from the cache.
        if(AppApplication.getMainApiObject() != null) {
            setDisplay(AppApplication.getMainApiObject());
        } else {
            // 서버 데이터 요청 호출
            netReqMain();
        }
    }

    /**
     * 서버 데이터 요청
     */
    public void netReqMain() {
        LogUtil.d("netReqMain()");
        // With an UNKNOWN network state it returns before the loading dialog is shown, leaving the
        // screen as it was.
        if (AndroidUtil.getNetworkState(getActivity()) == NetworkInfo.State.UNKNOWN) {
            return;
        }

        // The dialog is closed in onError or onComplete of the subscriber below.
        LoadingDialog.show(getActivity(), true);

        ((MainActivity) getActivity()).getCompositeDisposable().add(
                RetrofitNetworkManager.getInstance(getString(R.string.api_app_base)).requestGetMain()
                        .subscribeWith(new ResourceSubscriber<MainApiObject>() {
                            @Override
                            public void onNext(MainApiObject response) {

                                LogUtil.d("object = " + response.toString());

                                // Stored before drawing so later resumes, and other screens that
                                // read the cached object, reuse this response.
                                AppApplication.setMainApiObject(response);

                                setDisplay(response);
                                ((MainActivity)getActivity()).setTopBanner();
                            }

                            @Override
                            public void onError(Throwable e) {
                                if(BuildConfig.LOGING) {
                                    LogUtil.e(e.toString());
                                }

                                LoadingDialog.hide();

                                // Passing null hides the pager, the four sections and the banners,
                                // since every block in setDisplay requires a non-null object.
                                setDisplay(null);
                            }

                            @Override
                            public void onComplete() {
                                LoadingDialog.hide();
                            }
                        }));
    }

    private void setDisplay(MainApiObject mainApiObject) {

        // The pager area is shown only for a non-empty main banner list and when MainActivity's
        // isActivityCreateBeforeMainApiObject() returns true; otherwise the whole area is set to
        // GONE.
        if(mainApiObject != null && mainApiObject.getMainBanner() != null && mainApiObject.getMainBanner().size() > 0 && ((MainActivity)getActivity()).isActivityCreateBeforeMainApiObject()) {

            layoutViewpagerBanner.setVisibility(View.VISIBLE);

            // The pager is set up once per adapter; later calls with new data while the adapter
            // exists leave the pager, timer and dots untouched.
            if(mainHomeFA == null) {
                try {
                    mainHomeFA = new MainBannerFragmentAdapter(getActivity().getSupportFragmentManager(), mainApiObject.getMainBanner());
                    
                    // 배너가 2개 이상이면 가운데 위치부터 시작
                    viewPagerBannerHome.setAdapter(mainHomeFA);

                    // With two or more banners the pager starts at MAX_PAGE / 2, the middle of the
                    // adapter's positions, so there are pages on both sides; a single banner stays
                    // at item 0.
                    if(mainHomeFA.getRealCount() > 1) {
                        viewPagerBannerHome.setCurrentItem(MainBannerFragmentAdapter.MAX_PAGE /2);
                    }
                    
                    // Runs on the timer thread, so it only checks conditions there and switches to
                    // the UI thread before posting; the auto-scroll flag is read at each tick,
                    // letting rolling pause and resume without cancelling the timer.
                    TimerTask setAutoScrollTask = new TimerTask() {
                        @Override
                        public void run() {
                            if(viewPagerBannerHome != null
                                    && viewPagerBannerHome.getVisibility() == View.VISIBLE
                                    && mainApiObject.getMainBanner().size() > 1
                                    && getActivity() != null) {
                                getActivity().runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {

                                        // ROlling 허용되었을때에만 롤링되로록
                                        if(AppApplication.isIsAutoScroll()) {
                                            BusProvider.getInstance().post(new BusEvents.TimeHomeTopBannerRollingBusEvent());
                                        }
                                    }
                                });
                            }
                        }
                    };
                    
                    // Cancels any earlier timer so two tasks never post rolling events at the same
                    // time from this field.
                    if(homeAutoScrollTimer != null) {
                        homeAutoScrollTimer.cancel();
                        homeAutoScrollTimer = null;
                    }

                    homeAutoScrollTimer = new Timer();
                    homeAutoScrollTimer.schedule(setAutoScrollTask,  5000, 5000); // 5초 후에, 5초 간격으로 실행

                    // Old dots are removed first so rebuilding does not stack a second row of
                    // indicators.
                    layoutPage.removeAllViews(); // 기존 하단 indicatorView를 제거한다.

                    // A single banner gets no indicator dots.
                    if(mainApiObject.getMainBanner().size() > 1) {

                        pageIndicator = new ImageView[mainApiObject.getMainBanner().size()];

                        for (int i = 0; i < mainApiObject.getMainBanner().size(); i++) {

                            pageIndicator[i] = new ImageView(getActivity());

                            // 6dp x 6dp 크기
                            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AndroidUtil.getDpToPix(getActivity(), 6), AndroidUtil.getDpToPix(getActivity(), 6));
                            // 좌우 Margin
                            layoutParams.setMargins(AndroidUtil.getDpToPix(getActivity(), 2.5), 0, AndroidUtil.getDpToPix(getActivity(), 2.5), 0);

                            // The first dot starts lit; onPageSelected repaints the dots as pages
                            // change.
                            if (i == 0) {
                                pageIndicator[i].setImageResource(R.drawable.image_home_main_banner_indicator_on);
                            } else {
                                pageIndicator[i].setImageResource(R.drawable.image_home_main_banner_indicator_off);
                            }

                            pageIndicator[i].setScaleType(ImageView.ScaleType.FIT_XY);

                            layoutPage.addView(pageIndicator[i], layoutParams);
                        }
                    }
                } catch (Exception e) {
                    // Any failure while building the pager sends the user back to the intro screen
                    // through MainActivity.
                    LogUtil.e(e);
                    ((MainActivity)getActivity()).goIntroActivity();
                }
            }
        } else {
            layoutViewpagerBanner.setVisibility(View.GONE);
        }
        
        // Each of the four sections is shown with its fixed title only when its list is non-empty,
        // and hidden otherwise.
        if(mainApiObject != null && mainApiObject.getEpisodeList() != null && mainApiObject.getEpisodeList().size() > 0) {
            viewEpisode.setVisibility(View.VISIBLE);
            viewEpisode.setData("NEW에피소드100", mainApiObject.getEpisodeList());
        } else {
            viewEpisode.setVisibility(View.GONE);
        }
        
        if(mainApiObject != null && mainApiObject.getHot100List() != null && mainApiObject.getHot100List().size() > 0) {
            viewHot100.setVisibility(View.VISIBLE);
            viewHot100.setData("HOT100", mainApiObject.getHot100List());
        } else {
            viewHot100.setVisibility(View.GONE);
        }
        
        if(mainApiObject != null && mainApiObject.getHotRecommendList() != null && mainApiObject.getHotRecommendList().size() > 0) {
            viewHotRecommend.setVisibility(View.VISIBLE);
            viewHotRecommend.setData("추천", mainApiObject.getHotRecommendList());
        } else {
            viewHotRecommend.setVisibility(View.GONE);
        }
        
        if(mainApiObject != null && mainApiObject.getNewAirList() != null && mainApiObject.getNewAirList().size() > 0) {
            viewNew.setVisibility(View.VISIBLE);
            viewNew.setData("신규방송", mainApiObject.getNewAirList());
        } else {
            viewNew.setVisibility(View.GONE);
        }
        
        // Everything is hidden first so banners from an earlier call do not remain visible when
        // the new data has fewer or none.
        imgBanner1.setVisibility(View.GONE);
        imgBanner2.setVisibility(View.GONE);
        layoutBannerList.setVisibility(View.GONE);
        
        if(mainApiObject != null && mainApiObject.getIntroBanners() != null && mainApiObject.getIntroBanners().size() > 0) {
            
            // The extra list is used only past two banners: with 4 banners, index 0 goes to
            // imgBanner1, index 1 to imgBanner2 and indexes 2 and 3 become new rows in
            // layoutBannerList; old rows are cleared only on this path.
            if(mainApiObject.getIntroBanners().size() > 2) {
                layoutBannerList.setVisibility(View.VISIBLE);
                layoutBannerList.removeAllViews();
            }

            for(int i=0; i < mainApiObject.getIntroBanners().size(); i++) {

                if(i == 0) {

                    imgBanner1.setVisibility(View.VISIBLE);

                    Glide.with(getActivity()).load(mainApiObject.getIntroBanners().get(i).getBannerImageUrl())
                            .into(imgBanner1);

                    imgBanner1.setTag(mainApiObject.getIntroBanners().get(i));
                    imgBanner1.setOnClickListener(this);
                } else if(i == 1) {

                    imgBanner2.setVisibility(View.VISIBLE);
                    imgBanner2.setTag(mainApiObject.getIntroBanners().get(i));

                    Glide.with(getActivity()).load(mainApiObject.getIntroBanners().get(i).getBannerImageUrl())
                            .into(imgBanner2);
                    imgBanner2.setOnClickListener(this);
                } else {

                    // Extra banners fill the width with 10dp top and bottom margins and keep their
                    // BannerObject as the tag for the click handler.
                    ImageView imgBanner = new ImageView(getActivity());
                    LinearLayout.LayoutParams layoutParamImgBanner = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    layoutParamImgBanner.setMargins(0, AndroidUtil.getDpToPix(getActivity(), 10), 0, AndroidUtil.getDpToPix(getActivity(), 10));
                    imgBanner.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    imgBanner.setTag(mainApiObject.getIntroBanners().get(i));

                    Glide.with(getActivity()).load(mainApiObject.getIntroBanners().get(i).getBannerImageUrl())
                            .into(imgBanner);
                    
                    imgBanner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            try {
                                // A failure while handling the click is logged instead of being
                                // thrown.
                                BannerObject bannerObject = (BannerObject) view.getTag();
                                AppApplication.bannerClickAction(getActivity(), bannerObject);
                            } catch (Exception e) {
                                LogUtil.e(e);
                            }
                        }
                    });
                    layoutBannerList.addView(imgBanner, layoutParamImgBanner);
                }
            }

        }
    }
}
