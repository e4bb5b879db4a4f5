/*
 * Hosts the main tabbed screen: a seven-page pager whose fragments are built lazily, a header tab
 * strip and icons, a navigation drawer, a rolling top banner, an ad container and a mini player
 * bar. Playback runs through a media browser connection to ExoPlayerService. The controller is
 * created in the connection callback, and the controller callback and Otto bus subscribers push
 * play state, progress and loading changes into the player bar. Most navigation passes through
 * checkReflushCheck, checkMyPager or checkQuickGenrePagerDetail, which test network state or
 * storage permission before switching pages and then call into the cached fragment fields.
 * Instance state goes through SavedInstanceFragment instead of the system bundle, and the bus
 * registration, banner timer, media connection and Rx subscriptions opened in onCreate are
 * released in onDestroy.
 */
package com.peltatec.androidapp.activity;

import android.Manifest;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.database.sqlite.SQLiteException;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.integration.app.info.TerminateAlertDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.free.cast.listen.one.object.CastObject;
import com.free.cast.listen.one.object.ProgramObject;
import com.peltatec.androidapp.BuildConfig;
import com.peltatec.androidapp.R;
import com.peltatec.androidapp.adapter.MainBannerFragmentAdapter;
import com.peltatec.androidapp.db.AppLastDB;
import com.peltatec.androidapp.fragment.GenreFragment;
import com.peltatec.androidapp.fragment.HomeFragment;
import com.peltatec.androidapp.fragment.Hot100Fragment;
import com.peltatec.androidapp.fragment.HotRecommendFragment;
import com.peltatec.androidapp.fragment.MyCastFragment;
import com.peltatec.androidapp.fragment.NewFragment;
import com.peltatec.androidapp.fragment.SavedInstanceFragment;
import com.peltatec.androidapp.fragment.SearchFragment;
import com.peltatec.androidapp.network.RetrofitNetworkManager;
import com.peltatec.androidapp.object.GenreObject;
import com.peltatec.androidapp.object.ProgramObjects;
import com.peltatec.androidapp.otto.BusEvents;
import com.peltatec.androidapp.otto.BusProvider;
import com.peltatec.androidapp.service.ExoPlayerService;
import com.peltatec.androidapp.storage.ScopedStorageUtil;
import com.peltatec.androidapp.view.PlayerBarView;
import com.peltatec.androidapp.view.SwipeViewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.mocoplex.adlib.AdlibManager;
import com.elrotec.android.ui.LoadingDialog;
import com.elrotec.android.util.AndroidUtil;
import com.elrotec.android.util.CommonUtil;
import com.elrotec.android.util.LogUtil;
import com.elrotec.android.util.StringUtils;
import com.squareup.otto.Subscribe;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subscribers.ResourceSubscriber;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own click listener, app bar offset listener and player bar listener, so
 * onClick, onOffsetChanged and the onClick* player methods below all receive events from views set
 * up in onCreate.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, AppBarLayout.OnOffsetChangedListener, PlayerBarView.OnBarPlayerViewListener {
    public static final String TAG = "MainActivity";
    /**
     * Boolean extra read only in onCreate; when true the My page opens on its download view. It is
     * tested before INTENT_EXTRA_KEY_MY_CAST_LAST_MOVE, so when both extras are present the second
     * is ignored.
     */
    public static final String INTENT_EXTRA_KEY_OFF_LINE_MODE = "INTENT_EXTRA_KEY_OFF_LINE_MODE";
    /**
     * Boolean extra read in onCreate and onNewIntent; when true the My page opens on its recently
     * played view through checkMyPager.
     */
    public static final String INTENT_EXTRA_KEY_MY_CAST_LAST_MOVE = "INTENT_EXTRA_KEY_MY_CAST_LAST_MOVE";
    /**
    * 0:홈
    * 1:100
    * 2:추천
    * 3:New
    * 4:장르
    * 5:검색
    * 6:마이
    */
    public static final int MENU_HOME_INDEX = 0;
    /**
     * These page indexes drive getItem, onPageSelected, onBackPressed and netReqHotEpisodeList.
     * getCount returns 7 to match indexes 0 to 6, so adding a page means changing all of them
     * together.
     */
    public static final int MENU_HOT100_INDEX = 1;
    public static final int MENU_HOT_RECOMMEND_INDEX = 2;
    public static final int MENU_NEW_INDEX = 3;
    public static final int MENU_GENRE_INDEX = 4;
    public static final int MENU_SEARCH_INDEX = 5;
    public static final int MENU_MYCAST_INDEX = 6;

    /**
     * Cache filled by the first successful netReqHotEpisodeList response; once it is non-null,
     * later calls hand it to fragments without a new request.
     */
    private ProgramObjects programObjects;

    public static final String SAVEINSTANCESTATE_MAINAPIOBJECT_DATA = "SAVEINSTANCESTATE_MAINAPIOBJECT_DATA";


    private DrawerLayout drawer;
    private ImageView imgQuick;
    private ImageView imgTitle;
    private ImageView imgSearchMove;
    private ImageView imgMyMove;
    private TextView txtTabMenu1;
    private TextView txtTabMenu2;
    private TextView txtTabMenu3;
    private TextView txtTabMenu4;
    private TextView txtTabMenu5;
    private ImageView imgNviNewNotice;
    private AppBarLayout appbar;
    private CollapsingToolbarLayout collapsing;
    /**
     * Current page index here decides banner visibility, back key handling and which fragment gets
     * hot list data.
     */
    private SwipeViewPager viewPager;
    /**
     * Top banner pager; its adapter and rolling timer are set up once in setTopBanner, and it is
     * visible only while a page other than home is selected and banners exist.
     */
    private ViewPager viewPagerBanner;
    private MainFragmentAdapter mainFragmentAdapter;
    /**
     * Stays null until setTopBanner first finds banners; that null check is what keeps the adapter
     * and the timer from being rebuilt on later calls.
     */
    private MainBannerFragmentAdapter mainFA;

    /**
     * Glide.with(this) ties image requests made through this manager to this activity's lifecycle,
     * so they pause and clear with it.
     */
    public RequestManager mGlideRequestManager;

    /**
     * Runs the banner rolling task on its own background thread; replaced in setTopBanner and
     * cancelled in onDestroy.
     */
    private Timer autoScrollTimer;
    /**
     * Filled by setGenreData with exactly eight entries; onCreate reads indexes 0 to 7 for the
     * drawer labels, so it must be filled before the drawer is set up.
     */
    private ArrayList<GenreObject> genreObjectArrayList;

    // 광고
    private AdlibManager _amanager;

    /**
     * Receives play state, progress and loading updates from the controller callback and the bus
     * subscribers.
     */
    private PlayerBarView playerBarView;

    /**
     * Created and connected once in onCreate; disconnected and nulled in onDestroy.
     */
    private MediaBrowserCompat mediaBrowserCompat;
    /**
     * Null until the browser connects, so code that uses it before then throws and relies on its
     * catch blocks.
     */
    private MediaControllerCompat mediaControllerCompat;


    /**
     * 비트맵 아바타가 콜랩스 툴바에서 나타나야 하는지 여부를 나타 내기 위해 사용되는 부울 변수
     */
    private boolean mIsAvatarShown = true;

    /**
     * 앱바의 최대 스크롤 범위
     */
    private int mMaxScrollSize;
    /**
     * Percent of the app bar scroll range at which onOffsetChanged flips mIsAvatarShown.
     */
    private static final int PERCENTAGE_TO_ANIMATE_AVATAR = 20;

    /**
     * Holds the network subscriptions started here; onDestroy disposes it so responses that arrive
     * later are dropped. getCompositeDisposable exposes it to other code.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    // 액티비티 실행되기 전 부터 MainApiObj 데이터가 있었는지.
    private boolean activityCreateBeforeMainApiObject = false;

    private static final int ERROR_DIALOG_REQUEST_CODE = 1;

    /**
     * One cached instance per page. getItem creates each one on first request and returns the same
     * object afterward; they stay null until the pager asks, which is why the code below
     * null-checks them or retries.
     */
    private HomeFragment homeFragment;
    private Hot100Fragment hot100Fragment;
    private HotRecommendFragment hotRecommendFragment;
    private NewFragment newFragment;
    private GenreFragment genreFragment;
    private SearchFragment searchFragment;
    private MyCastFragment myCastFragment;

    /**
     * Calls AppApplication.getGoogleAID on every start, before super.onStart().
     */
    @Override
    protected void onStart() {
        AppApplication.getGoogleAID(this);
        super.onStart();
    }


    /**
     * Builds the controller only on the first connection, registers mediaControllerCompatCallback
     * on it, then sets it as this activity's media controller so the framework routes media keys
     * to it.
     */
    private MediaBrowserCompat.ConnectionCallback connectionCallback = new MediaBrowserCompat.ConnectionCallback() {

        @Override
        public void onConnected() {
            super.onConnected();
            try {
                if(mediaControllerCompat == null) {
                    // If the constructor throws RemoteException, the controller stays null and
                    // play/pause clicks fall into their catch block.
                    mediaControllerCompat = new MediaControllerCompat(MainActivity.this, mediaBrowserCompat.getSessionToken());
                    mediaControllerCompat.registerCallback(mediaControllerCompatCallback);

                    MediaControllerCompat.setMediaController(MainActivity.this, mediaControllerCompat);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Fixed seven-page adapter. BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT lets only the visible page
     * reach RESUMED; pages kept off screen stop at STARTED.
     */
    private class MainFragmentAdapter extends FragmentPagerAdapter {

        private MainFragmentAdapter(FragmentManager fm) {
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int index) {
            switch (index) {
                case MENU_HOME_INDEX:
                    if(homeFragment == null) {
                        homeFragment = HomeFragment.newInstance(index);
                    }
                    return homeFragment;
                case MENU_HOT100_INDEX:
                    if(hot100Fragment == null) {
                        hot100Fragment = Hot100Fragment.newInstance(index);
                    }
                    return hot100Fragment;
                case MENU_HOT_RECOMMEND_INDEX:
                    if(hotRecommendFragment == null) {
                        hotRecommendFragment = HotRecommendFragment.newInstance(index);
                    }
                    return hotRecommendFragment;
                case MENU_NEW_INDEX:
                    if(newFragment == null) {
                        newFragment = NewFragment.newInstance(index);
                    }
                    return newFragment;
                case MENU_GENRE_INDEX:
                    if(genreFragment == null) {
                        genreFragment = GenreFragment.newInstance(index);
                    }
                    return genreFragment;
                case MENU_SEARCH_INDEX:
                    if(searchFragment == null) {
                        searchFragment = SearchFragment.newInstance(index);
                    }
                    return searchFragment;
                case MENU_MYCAST_INDEX:
                    if(myCastFragment == null) {
                        myCastFragment = MyCastFragment.newInstance(index);
                    }
                    return myCastFragment;
                default:
                    return null;
            }
        }

        @Override
        public int getCount() {
            // Must equal the number of MENU_* indexes; getItem has no page for anything from 7 up.
            return 7;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
        }
    }

    /**
     * Keeps the header tabs, the two icons, the swipe flags and the banner in step with the page
     * shown, whether the page changed by swipe, tab click or code.
     */
    private ViewPager.OnPageChangeListener onPageChangerListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {

            // 배너 설정
            if (position != 0 && AppApplication.getMainApiObject() != null && AppApplication.getMainApiObject().getSwipeBanners() != null
                    && AppApplication.getMainApiObject().getSwipeBanners().size() > 0 ) {
                showHideViewPagerBanner(true, false);
            } else {
                showHideViewPagerBanner(false, false);
            }

            // Every tab and icon is reset first so that only the new page's control stays
            // highlighted; the switch below marks just one.
            txtTabMenu1.setSelected(false);
            txtTabMenu1.setTypeface(null, Typeface.NORMAL);
            txtTabMenu2.setSelected(false);
            txtTabMenu2.setTypeface(null, Typeface.NORMAL);
            txtTabMenu3.setSelected(false);
            txtTabMenu3.setTypeface(null, Typeface.NORMAL);
            txtTabMenu4.setSelected(false);
            txtTabMenu4.setTypeface(null, Typeface.NORMAL);
            txtTabMenu5.setSelected(false);
            txtTabMenu5.setTypeface(null, Typeface.NORMAL);
            imgSearchMove.setImageResource(R.drawable.ico_search_n);
            imgMyMove.setImageResource(R.drawable.ico_my);

            // Both swipe directions are turned back on for every page, and then only the genre,
            // search and My cases override them.
            viewPager.setLeftswipeEnabled(true);
            viewPager.setRightswipeEnabled(true);

            switch (position) {
                case MainActivity.MENU_HOME_INDEX:
                    txtTabMenu1.setSelected(true);
                    txtTabMenu1.setTypeface(null, Typeface.BOLD);
                    break;

                case MainActivity.MENU_HOT100_INDEX:
                    txtTabMenu2.setSelected(true);
                    txtTabMenu2.setTypeface(null, Typeface.BOLD);
                    break;

                case MainActivity.MENU_HOT_RECOMMEND_INDEX:
                    txtTabMenu3.setSelected(true);
                    txtTabMenu3.setTypeface(null, Typeface.BOLD);
                    break;

                case MainActivity.MENU_NEW_INDEX:
                    txtTabMenu4.setSelected(true);
                    txtTabMenu4.setTypeface(null, Typeface.BOLD);
                    break;

                // Genre passes false only to setRightswipeEnabled, while search and My pass false
                // to both setters below.
                case MainActivity.MENU_GENRE_INDEX:
                    txtTabMenu5.setSelected(true);
                    txtTabMenu5.setTypeface(null, Typeface.BOLD);
                    viewPager.setLeftswipeEnabled(true);
                    viewPager.setRightswipeEnabled(false);
                    break;

                // Search and My have no text tab; their highlight is the icon swap to the "_on"
                // drawable.
                case MainActivity.MENU_SEARCH_INDEX:
                    imgSearchMove.setImageResource(R.drawable.ico_search_n_on);
                    viewPager.setLeftswipeEnabled(false);
                    viewPager.setRightswipeEnabled(false);
                    break;

                case MainActivity.MENU_MYCAST_INDEX:
                    imgMyMove.setImageResource(R.drawable.ico_my_on);
                    viewPager.setLeftswipeEnabled(false);
                    viewPager.setRightswipeEnabled(false);

                    break;

            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

            if(searchFragment != null) {
                searchFragment.setCurrentView(0);
            }
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // 미디어 브라우저 연결
        if(mediaBrowserCompat == null) {
            // Built before super.onCreate, passing the launch extras as root hints. connect() is
            // asynchronous; the controller appears later in connectionCallback. The null guard
            // prevents a second connection.
            mediaBrowserCompat = new MediaBrowserCompat(this,
                    new ComponentName(this, ExoPlayerService.class),
                    connectionCallback,
                    getIntent().getExtras());

            mediaBrowserCompat.connect();
        }

        // super.onCreate gets the bundle popped from SavedInstanceFragment, not
        // savedInstanceState. onSaveInstanceState empties the system bundle, so this is where
        // restored state comes from; on a fresh start there is none to pop.
        super.onCreate(SavedInstanceFragment.getInstance(getFragmentManager()).popData());

        if(BuildConfig.LOGING)  LogUtil.d(TAG + " onCreate()");

        // 광고처리
        _amanager = new AdlibManager(getString(R.string.adlib_key));

        // The ad manager is created and started before setContentView, and its handler and
        // container are attached after the layout exists.
        _amanager.onCreate(this);
        // 광고처리 끝.

        mGlideRequestManager = Glide.with(this);

        // Must run before the drawer setup below, which reads genreObjectArrayList indexes 0 to 7.
        setGenreData();

        // Records whether the main API object already existed before the layout was built; other
        // code reads it through isActivityCreateBeforeMainApiObject.
        if(AppApplication.getMainApiObject() != null)
            activityCreateBeforeMainApiObject = true;

        setContentView(R.layout.activity_main);

        // 광고 show
        setAdsContainer(R.id.ads);

        // 아틀립 Admanager 핸들러
        _amanager.setAdsHandler(new Handler() {

            @Override
            public void handleMessage(Message msg) {
                try {

                    // Any exception in this handler, such as msg.obj not being a String, is
                    // swallowed so ad callbacks can never crash the activity.
                    switch (msg.what) {
                        case -2: // 모든 광고 실패
                            LogUtil.d("ADLIBr MainActivity [Banner] All Failed.") ;
                            break;
                        case -1: // 광고 수신 실패
                            LogUtil.d("ADLIBr MainActivity [Banner] onFailedToReceiveAd " + (String)msg.obj) ;
                            break;
                        case 1: // 광고 수신
                            LogUtil.d("ADLIBr MainActivity [Banner] onReceiveAd " + (String)msg.obj) ;
                            break;
                    }
                } catch(Exception ex) {
                }
            }
        });


        imgQuick = (ImageView) findViewById(R.id.img_quick);
        imgQuick.setOnClickListener(this);

        imgTitle = (ImageView) findViewById(R.id.img_title);
        imgTitle.setOnClickListener(this);

        imgSearchMove = (ImageView) findViewById(R.id.img_search_move);
        imgSearchMove.setOnClickListener(this);

        imgMyMove = (ImageView) findViewById(R.id.img_my_move);
        imgMyMove.setOnClickListener(this);

        txtTabMenu1 = (TextView) findViewById(R.id.txt_tab_menu1);
        txtTabMenu1.setOnClickListener(this);
        // Tab 1 is highlighted by hand because onPageSelected does not fire for the initial page
        // 0.
        txtTabMenu1.setSelected(true);
        txtTabMenu1.setTypeface(null, Typeface.BOLD);
        txtTabMenu2 = (TextView) findViewById(R.id.txt_tab_menu2);
        txtTabMenu2.setOnClickListener(this);
        txtTabMenu3 = (TextView) findViewById(R.id.txt_tab_menu3);
        txtTabMenu3.setOnClickListener(this);
        txtTabMenu4 = (TextView) findViewById(R.id.txt_tab_menu4);
        txtTabMenu4.setOnClickListener(this);
        txtTabMenu5 = (TextView) findViewById(R.id.txt_tab_menu5);
        txtTabMenu5.setOnClickListener(this);

        appbar = (AppBarLayout) findViewById(R.id.appbar);
        appbar.addOnOffsetChangedListener(this);
        collapsing = (CollapsingToolbarLayout) findViewById(R.id.collapsing);

        viewPager = (SwipeViewPager) findViewById(R.id.viewpager);
        // ViewPager keeps this many pages on each side of the current one, so with seven pages
        // every fragment is instantiated after the first layout and none is destroyed while tabs
        // change.
        viewPager.setOffscreenPageLimit(7);
        viewPager.addOnPageChangeListener(onPageChangerListener);
        viewPager.setLeftswipeEnabled(true);
        viewPager.setRightswipeEnabled(true);

        mainFragmentAdapter = new MainFragmentAdapter(getSupportFragmentManager());
        viewPager.setAdapter(mainFragmentAdapter);

        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // All four listener callbacks are empty, so this registration changes no behaviour.
        drawer.addDrawerListener(myDrawerListener);

        NavigationView navigationView = (NavigationView) findViewById(R.id.navigation_view);
        navigationView.findViewById(R.id.img_home).setOnClickListener(this);
        navigationView.findViewById(R.id.img_nvi_close).setOnClickListener(this);

        RelativeLayout 	layoutNviSubscriptionMove = (RelativeLayout) navigationView.findViewById(R.id.layout_nvi_subscription_move);
        layoutNviSubscriptionMove.setOnClickListener(this);
        RelativeLayout 	layoutNviRecentMove = (RelativeLayout) navigationView.findViewById(R.id.layout_nvi_recent_move);
        layoutNviRecentMove.setOnClickListener(this);
        RelativeLayout 	layoutNviDownMove = (RelativeLayout) navigationView.findViewById(R.id.layout_nvi_down_move);
        layoutNviDownMove.setOnClickListener(this);
        TextView txtNviCategoryAll = (TextView) navigationView.findViewById(R.id.txt_nvi_category_all);
        // Each of the eight drawer genre labels takes the name and tag of one GenreObject, by
        // position in setGenreData's order (0 is the "all" label, 7 the hobby label). onClick
        // reads the tag back and passes it to checkQuickGenrePagerDetail.
        txtNviCategoryAll.setText(genreObjectArrayList.get(0).getGenreName());
        txtNviCategoryAll.setTag(genreObjectArrayList.get(0));
        txtNviCategoryAll.setOnClickListener(this);
        TextView txtNviCategoryNews = (TextView) navigationView.findViewById(R.id.txt_nvi_category_news);
        txtNviCategoryNews.setText(genreObjectArrayList.get(1).getGenreName());
        txtNviCategoryNews.setTag(genreObjectArrayList.get(1));
        txtNviCategoryNews.setOnClickListener(this);
        TextView txtNviCategoryEconomic = (TextView) navigationView.findViewById(R.id.txt_nvi_category_economic);
        txtNviCategoryEconomic.setText(genreObjectArrayList.get(2).getGenreName());
        txtNviCategoryEconomic.setTag(genreObjectArrayList.get(2));
        txtNviCategoryEconomic.setOnClickListener(this);
        TextView txtNviCategoryCulture = (TextView) navigationView.findViewById(R.id.txt_nvi_category_culture);
        txtNviCategoryCulture.setText(genreObjectArrayList.get(3).getGenreName());
        txtNviCategoryCulture.setTag(genreObjectArrayList.get(3));
        txtNviCategoryCulture.setOnClickListener(this);
        TextView txtNviCategoryMusic = (TextView) navigationView.findViewById(R.id.txt_nvi_category_music);
        txtNviCategoryMusic.setText(genreObjectArrayList.get(4).getGenreName());
        txtNviCategoryMusic.setTag(genreObjectArrayList.get(4));
        txtNviCategoryMusic.setOnClickListener(this);
        TextView txtNviCategoryTalk = (TextView) navigationView.findViewById(R.id.txt_nvi_category_talk);
        txtNviCategoryTalk.setText(genreObjectArrayList.get(5).getGenreName());
        txtNviCategoryTalk.setTag(genreObjectArrayList.get(5));
        txtNviCategoryTalk.setOnClickListener(this);
        TextView txtNviCategoryLanguage = (TextView) navigationView.findViewById(R.id.txt_nvi_category_language);
        txtNviCategoryLanguage.setText(genreObjectArrayList.get(6).getGenreName());
        txtNviCategoryLanguage.setTag(genreObjectArrayList.get(6));
        txtNviCategoryLanguage.setOnClickListener(this);
        TextView txtNviCategoryHobby = (TextView) navigationView.findViewById(R.id.txt_nvi_category_hobby);
        txtNviCategoryHobby.setText(genreObjectArrayList.get(7).getGenreName());
        txtNviCategoryHobby.setTag(genreObjectArrayList.get(7));
        txtNviCategoryHobby.setOnClickListener(this);
        navigationView.findViewById(R.id.txt_nvi_category_more).setOnClickListener(this);

        navigationView.findViewById(R.id.layout_nvi_notice).setOnClickListener(this);
        imgNviNewNotice = (ImageView) navigationView.findViewById(R.id.img_nvi_new_notice);


        // The new-notice dot is set only here from the count at creation and is not refreshed
        // while the activity lives.
        if(AppApplication.getMainApiObject() != null && AppApplication.getMainApiObject().getNewNoticeCount() > 0) {
            imgNviNewNotice.setVisibility(View.VISIBLE);
        } else {
            imgNviNewNotice.setVisibility(View.GONE);
        }
        navigationView.findViewById(R.id.txt_nvi_setup).setOnClickListener(this);

        // Ripple press backgrounds for API 21 and up: index 0 (borderless) goes to the icons and
        // drawer rows, index 1 (bounded) to the five text tabs.
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            // View Press 효과
            TypedArray attrs = MainActivity.this.obtainStyledAttributes(new int[] {R.attr.selectableItemBackgroundBorderless, R.attr.selectableItemBackground});

            // One getDrawable call per view gives each view its own Drawable instance, so press
            // state on one view does not show on another.
            Drawable myItemBackgroundQuick = attrs.getDrawable(0);
            Drawable myItemBackgroundSearch = attrs.getDrawable(0);
            Drawable myItemBackgroundMy = attrs.getDrawable(0);
            Drawable myItemBackgroundTitle = attrs.getDrawable(0);
            Drawable myItemBackgroundTab1 = attrs.getDrawable(1);
            Drawable myItemBackgroundTab2 = attrs.getDrawable(1);
            Drawable myItemBackgroundTab3 = attrs.getDrawable(1);
            Drawable myItemBackgroundTab4 = attrs.getDrawable(1);
            Drawable myItemBackgroundTab5 = attrs.getDrawable(1);
            Drawable myItemBackgroundGnb1 = attrs.getDrawable(0);
            Drawable myItemBackgroundGnb2 = attrs.getDrawable(0);
            Drawable myItemBackgroundGnb3 = attrs.getDrawable(0);
            imgQuick.setBackground(myItemBackgroundQuick);
            imgSearchMove.setBackground(myItemBackgroundSearch);
            imgMyMove.setBackground(myItemBackgroundMy);
            imgTitle.setBackground(myItemBackgroundTitle);
            txtTabMenu1.setBackground(myItemBackgroundTab1);
            txtTabMenu2.setBackground(myItemBackgroundTab2);
            txtTabMenu3.setBackground(myItemBackgroundTab3);
            txtTabMenu4.setBackground(myItemBackgroundTab4);
            txtTabMenu5.setBackground(myItemBackgroundTab5);
            layoutNviSubscriptionMove.setBackground(myItemBackgroundGnb1);
            layoutNviRecentMove.setBackground(myItemBackgroundGnb2);
            layoutNviDownMove.setBackground(myItemBackgroundGnb3);

            // The TypedArray must be recycled after the last read and not used afterward.
            attrs.recycle();
        }

        // 플레이어 바
        playerBarView = (PlayerBarView) findViewById(R.id.view_bar_player);
        playerBarView.setOnBarPlayerViewListener(this);


        viewPagerBanner = (ViewPager) findViewById(R.id.viewpager_banner);

        // From here until onDestroy the @Subscribe methods receive bus events, including while the
        // activity is stopped.
        BusProvider.getInstance().register(this);

        // Launch routing: the offline-mode extra is checked first and, when true, opens the My
        // download view; otherwise the last-played extra may open the recent view. With neither
        // extra the pager stays on its default page 0.
        if(getIntent() != null) {
            if(getIntent().hasExtra(INTENT_EXTRA_KEY_OFF_LINE_MODE)) {
                if(getIntent().getExtras().getBoolean(INTENT_EXTRA_KEY_OFF_LINE_MODE)) {
                    checkMyPager(MyCastFragment.MYCAST_TAB_DOWNLOAD);
                }


            } else if(getIntent().hasExtra(INTENT_EXTRA_KEY_MY_CAST_LAST_MOVE)) {
                if(getIntent().getExtras().getBoolean(INTENT_EXTRA_KEY_MY_CAST_LAST_MOVE)) {
                    checkMyPager(MyCastFragment.MYCAST_TAB_LAST);
                }
            }
        } else {
            viewPager.setCurrentItem(MENU_HOME_INDEX);
        }

        // Runs after the pager and banner views are found, because it reads the current page and
        // sets the banner adapter.
        setTopBanner();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        LogUtil.intent(intent);

        if (intent != null) {
            if (intent.hasExtra(INTENT_EXTRA_KEY_MY_CAST_LAST_MOVE)) {
                if (intent.getExtras().getBoolean(INTENT_EXTRA_KEY_MY_CAST_LAST_MOVE)) {
                    checkMyPager(MyCastFragment.MYCAST_TAB_LAST);
                }
            }
        }

        setTopBanner();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // super fills outState first; a clone is then pushed into SavedInstanceFragment and the
        // original cleared, so the system keeps an empty bundle and onCreate or
        // onRestoreInstanceState pops the real data.
        super.onSaveInstanceState(outState);

        // 데이터를 SavedInstanceFragment 에 저장하고 Bundle 데이터는 제거
        SavedInstanceFragment.getInstance(getFragmentManager()).pushData((Bundle) outState.clone());
        outState.clear();
    }


    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        LogUtil.d(TAG + " onRestoreInstanceState");

        try {
            if(AppApplication.getMainApiObject() == null) {
                goIntroActivity();
            }

            if(SavedInstanceFragment.getInstance(getFragmentManager()).popData() != null)
                super.onRestoreInstanceState(SavedInstanceFragment.getInstance(getFragmentManager()).popData());

        } catch(Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        LogUtil.d("requestCode = " + requestCode + ", resultCode = " + resultCode + ", intent = " + intent);

        LogUtil.intent(intent);

        // 5000 : 문서 트리 권한 요청
        if(requestCode == 5000 && resultCode == RESULT_OK) {
            if(intent != null) {
                Uri uri = intent.getData();
                LogUtil.d("REQUEST_CODE_ROOT_DOCUMENT_TREE_PERMISSION uri = " + uri);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    getContentResolver().takePersistableUriPermission(uri,
                            Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    StringUtils.setAppPreferences(this, "SP_DOCUMENTFILE_URI", uri.toString());
                    BusProvider.getInstance().post(new BusEvents.MyCastSetupFragmentDisplayBackupBusEvent());
                }
            }

        } else if(requestCode == 5002) { // 5002 : 파일 삭제 허용 다이얼로그
            // The file is deleted only on RESULT_OK, but downloadDelFileUri is cleared after every
            // 5002 result, so a cancelled request leaves no pending URI behind.
            if(resultCode == RESULT_OK) {
                if(CommonUtil.downloadDelFileUri != null) {
                    try {
                        // Delete file
                        ScopedStorageUtil.getInstance(this).deleteMediaStoreFile(CommonUtil.downloadDelFileUri);
                    } catch(Exception e) {
                        LogUtil.e(e);
                    }
                }
            }
            CommonUtil.downloadDelFileUri = null;
        }
    }

    @Override
    public void onResume() {
        // The ad manager is resumed before super.onResume, and TerminateAlertDialog.initFinishKey
        // runs on every resume.
        _amanager.onResume(this);

        super.onResume();

        TerminateAlertDialog.initFinishKey();
        LogUtil.d();
    }

    @Override
    protected void onPause() {
        // Pauses the ad manager before super.onPause.
        _amanager.onPause(this);

        super.onPause();
        LogUtil.d();
    }

    @Override
    protected void onDestroy() {

        // The controller callback is removed only if the controller was ever created. The browser
        // is disconnected whether or not it finished connecting.
        if(mediaControllerCompat != null) {
            mediaControllerCompat.unregisterCallback(mediaControllerCompatCallback);

            mediaControllerCompat = null;
        }
        if(mediaBrowserCompat != null) {
            mediaBrowserCompat.disconnect();
            mediaBrowserCompat = null;
        }

        // Unregistering here matches the registration in onCreate; after it, bus posts no longer
        // reach this instance.
        BusProvider.getInstance().unregister(this);

        if(autoScrollTimer != null) {
            // Cancelling stops further TimerTask runs; without it the task would keep posting
            // banner events after the activity is gone.
            autoScrollTimer.cancel();
            autoScrollTimer = null;
        }

        
        // The ad manager is released before super.onDestroy, matching the order used in onResume
        // and onPause.
        _amanager.onDestroy(this);

        super.onDestroy();

        if(!compositeDisposable.isDisposed()) {
            // Disposing cancels in-flight requests so their onNext cannot touch fragments after
            // destroy. A disposed container also disposes anything added to it later.
            compositeDisposable.dispose();
        }

        LogUtil.d();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onBackPressed() {
        LogUtil.d(TAG + " onBackPressed()");
        // 네트워크 연결되지 않은 경우
        if (AndroidUtil.getNetworkState(this) == NetworkInfo.State.UNKNOWN) {
            // While the player is playing, the home-screen intent leaves this activity and
            // playback running in the background; when it is stopped or missing, the app exits.
            if (ExoPlayerService.getInstance() != null && (ExoPlayerService.getInstance().getMediaPlayer() != null)) {
                if ((ExoPlayerService.getInstance().getMediaPlayer().isPlaying())) { // 플레이어 서비스 - MediaPlayer 재생 중인 경우
                    LogUtil.d("홈화면으로 이동.");
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    startActivity(intent);

                } else { // 플레이어 서비스 - MediaPlayer 재생 중지된 경우
                    AppApplication.exit();
                }
            } else { // 플레이어 서비스 - MediaPlayer 가 객체가 NULL 경우
                AppApplication.exit();
            }

        } else {
            // View 가 Home 이 아닌경우 각 탭의 back 처리 또는 Home 화면으로 이동처리.
            if(viewPager.getCurrentItem() != MENU_HOME_INDEX) {
                if(viewPager.getCurrentItem() == MENU_GENRE_INDEX) {
                    if(genreFragment != null) {
                        genreFragment.backKeyEvent();
                    }

                } else if(viewPager.getCurrentItem() == MENU_SEARCH_INDEX) {
                    if(searchFragment != null) {
                        searchFragment.backKeyEvent();
                    }

                } else if(viewPager.getCurrentItem() == MENU_MYCAST_INDEX) {
                    if(myCastFragment != null) {
                        myCastFragment.backKeyEvent();
                    }

                } else {
                    viewPager.setCurrentItem(MainActivity.MENU_HOME_INDEX);
                }
            } else {
                // On the home page a playing player sends the user to the home screen; otherwise
                // the terminate dialog is shown with the ad manager. Any Throwable raised while
                // querying the player ends in AppApplication.exit().
                try {
                    if ((ExoPlayerService.getInstance().getMediaPlayer() != null)) {
                        if ((ExoPlayerService.getInstance().getMediaPlayer().isPlaying())) { // 플레이어 서비스 - MediaPlayer 재생 중인 경우
                            LogUtil.d("홈화면으로 이동.");
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_MAIN);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            startActivity(intent);

                        } else { // 플레이어 서비스 - MediaPlayer 재생 중지된 경우
                            LogUtil.d("종료 팝업 출력.");
                            TerminateAlertDialog.showTerminateAlert(this, _amanager);
                        }
                    } else { // 플레이어 서비스 - MediaPlayer 가 객체가 NULL 경우
                        LogUtil.d("종료 팝업 출력.");
                        TerminateAlertDialog.showTerminateAlert(this, _amanager);
                    }
                } catch (Throwable t) {
                    AppApplication.exit();
                }
            }
        }
    }

    /**
     * 앱바 스크롤 비율에 따라 아바타 표시 여부를 갱신한다.
     */
    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset)
    {
        try {
            if (mMaxScrollSize == 0)
                mMaxScrollSize = appBarLayout.getTotalScrollRange();

            if(verticalOffset > 0) {
                int percentage = (Math.abs(verticalOffset)) * 100 / mMaxScrollSize;

                if (percentage >= PERCENTAGE_TO_ANIMATE_AVATAR && mIsAvatarShown) {
                    mIsAvatarShown = false;
                }

                if (percentage <= PERCENTAGE_TO_ANIMATE_AVATAR && !mIsAvatarShown) {
                    mIsAvatarShown = true;
                }
            }
        } catch(Exception e) {
            LogUtil.e(e);
        }
    }

    DrawerLayout.DrawerListener myDrawerListener = new DrawerLayout.DrawerListener() {

        @Override
        public void onDrawerStateChanged(int arg0) {

        }

        @Override
        public void onDrawerSlide(View arg0, float arg1) {

        }

        @Override
        public void onDrawerOpened(View arg0) {

        }

        @Override
        public void onDrawerClosed(View arg0) {

        }
    };


    @Override
    public void onClick(View v)
    {
        try {
            // The title image behaves the same as tab 1 and goes to home.
            if(v.equals(txtTabMenu1) || v.equals(imgTitle)) {
                checkReflushCheck(MainActivity.MENU_HOME_INDEX);

            } else if(v.equals(txtTabMenu2)) {
                checkReflushCheck(MainActivity.MENU_HOT100_INDEX);

            } else if(v.equals(txtTabMenu3)) {
                checkReflushCheck(MainActivity.MENU_HOT_RECOMMEND_INDEX);

            } else if (v.equals(txtTabMenu4)) {
                checkReflushCheck(MainActivity.MENU_NEW_INDEX);

            } else if (v.equals(txtTabMenu5)) {
                checkReflushCheck(MainActivity.MENU_GENRE_INDEX);

            } else if(v.equals(imgQuick)) {
                drawer.openDrawer(Gravity.LEFT);

            } else if(v.equals(imgSearchMove)) {
                checkReflushCheck(MainActivity.MENU_SEARCH_INDEX);

            } else if(v.equals(imgMyMove)) {
                // The My icon always opens the favorites view.
                checkMyPager(MyCastFragment.MYCAST_TAB_FAVORITES);

            } else if(v.getId() == R.id.img_home) { // 네비게이션 - 홈버튼
                // 위와 같은 기능처리 (홈 탭으로)
                checkReflushCheck(MainActivity.MENU_HOME_INDEX);
                // The drawer closes right after the switch request; when offline the switch waits
                // in a dialog, but the drawer still closes.
                drawer.closeDrawers();

            } else if (v.getId() == R.id.img_nvi_close) { // 네비게이션 - 닫기 버튼
                drawer.closeDrawers();

            } else if (v.getId() == R.id.layout_nvi_subscription_move) { // 네비게이션 - 구독중(예약/재생목록) 영역 클릭
                checkMyPager(MyCastFragment.MYCAST_TAB_FAVORITES);
                drawer.closeDrawers();

            } else if (v.getId() == R.id.layout_nvi_recent_move) { // 네비게이션 - 최근들은방송 영역 클릭
                checkMyPager(MyCastFragment.MYCAST_TAB_LAST);
                drawer.closeDrawers();

            } else if (v.getId() == R.id.layout_nvi_down_move) { // 네비게이션 - 다운로드 영역 클릭
                checkMyPager(MyCastFragment.MYCAST_TAB_DOWNLOAD);
                drawer.closeDrawers();

            } else if (v.getId() == R.id.txt_nvi_category_all || v.getId() == R.id.txt_nvi_category_news || v.getId() == R.id.txt_nvi_category_economic
                    || v.getId() == R.id.txt_nvi_category_culture || v.getId() == R.id.txt_nvi_category_music || v.getId() == R.id.txt_nvi_category_talk
                    || v.getId() == R.id.txt_nvi_category_language || v.getId() == R.id.txt_nvi_category_hobby) { // 네비게이션 - 장르 영역 클릭
                // The tag is the GenreObject attached to this label in onCreate.
                checkQuickGenrePagerDetail((GenreObject) v.getTag());
                drawer.closeDrawers();

            } else if (v.getId() == R.id.txt_nvi_category_more) { // 네비게이션 - 장르 [더보기] 버튼 클릭
                // A null genre makes checkQuickGenrePagerDetail call setQuickGenre instead of
                // opening one genre.
                checkQuickGenrePagerDetail(null);
                drawer.closeDrawers();

            } else if(v.getId() == R.id.layout_nvi_notice) { // 네비게이션 - 공지사항 영역 클릭
                Intent intent = new Intent(this, NoticeActivity.class);
                // FLAG_ACTIVITY_SINGLE_TOP reuses a NoticeActivity already at the top of the stack
                // instead of stacking another.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                drawer.closeDrawers();

            } else if (v.getId() == R.id.txt_nvi_setup) { // 네비게이션 - 설정 영역 클릭
                checkMyPager(MyCastFragment.MYCAST_TAB_SETUP);
                drawer.closeDrawers();

            }
        } catch(Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    public void onClickDetailMove(CastObject castObject) {
        // 자세히 보기
        if (castObject != null) {
            ProgramObject programObject = new ProgramObject();
            programObject.setProgramId(castObject.getProgramId());
            programObject.setProgramName(castObject.getProgramTitle());

            Intent intent = new Intent(this, CastActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.putExtra("INTENT_EXTRA_KEY_PROGRAM_OBJECT", programObject);

            startActivity(intent);
        }
    }

    @Override
    public void onClickBroadCastMove(CastObject castObject) {
        LogUtil.d("onClickBroadCastMove()");
        // 바로가기
        if (AndroidUtil.getNetworkState(this) != NetworkInfo.State.UNKNOWN) {
            if(castObject != null) {
                CommonUtil.clickListCastPlay(this, castObject, "DESC", true);
            }
        } else {
            android.widget.Toast.makeText(this, "네트워크가 연결되지 않았습니다.\n네트워크 연결 후 다시 시도해주세요.",
                    android.widget.Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onClickPlayerPlayPause(CastObject finalCast) {
        try {
            LogUtil.d("onClickPlayerPlayPause mediaControllerCompat.getPlaybackState().getState() = " + mediaControllerCompat.getPlaybackState().getState());

            LogUtil.d("onClickPlayerPlayPause castObject = " + finalCast.toString());
            if(mediaControllerCompat.getPlaybackState().getState() == PlaybackStateCompat.STATE_PLAYING) {
                mediaControllerCompat.getTransportControls().pause();

            } else if(mediaControllerCompat.getPlaybackState().getState() == PlaybackStateCompat.STATE_PAUSED) {
                mediaControllerCompat.getTransportControls().play();

            } else if(mediaControllerCompat.getPlaybackState().getState() == PlaybackStateCompat.STATE_STOPPED ||
                    mediaControllerCompat.getPlaybackState().getState() == PlaybackStateCompat.STATE_NONE) {
                LogUtil.d("onClickPlayerPlayPause()");

                // Starting a new cast needs a network; resuming from PAUSED above does not.
                if(AndroidUtil.getNetworkState(this) != NetworkInfo.State.UNKNOWN) {
                    if (finalCast != null) {
                        // With a saved position above 0 the user chooses: the positive button
                        // keeps the position, the negative one resets it to 0. All three start
                        // paths send the cast under "MEDIAPLAYERSERVICE_DATA_CASEOBJECT" with the
                        // custom action, then add a recently played row only if
                        // READ_EXTERNAL_STORAGE is granted.
                        if (finalCast.getSeekToTime() > 0) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_MinWidth);
                            builder.setMessage("마지막 재생 위치부터 이어듣기가 가능합니다.\n이어듣기 하시겠습니까?");
                            builder.setPositiveButton("이어듣기", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("MEDIAPLAYERSERVICE_DATA_CASEOBJECT", finalCast);
                                        // The playback request is sent before the database write,
                                        // so a SQLite failure is only logged and does not block
                                        // playback.
                                        mediaControllerCompat.getTransportControls().sendCustomAction("MEDIASESSIONCOMPAT_ACTION_GET_CASEOBJECT", bundle);

                                        try {
                                            if (ContextCompat.checkSelfPermission(MainActivity.this,
                                                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                                // iLastCastT : 최근 들은 방송 테이블에 INSERT 형태로 데이터를 넣는 처리.
                                                AppLastDB.getInstance(MainActivity.this, AppApplication.isScopedStorageMode()).iLastCastT("I", finalCast);
                                            }
                                        } catch (SQLiteException e) {
                                            LogUtil.e(e);
                                        } catch (Exception e) {
                                            LogUtil.e(e);
                                        }

                                    } catch (Exception e) {
                                        LogUtil.e(e);
                                    }
                                }
                            });

                            builder.setNegativeButton("처음부터 듣기", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    try {
                                        // This changes the passed CastObject itself, so every
                                        // holder of that reference sees the seek time as 0
                                        // afterward.
                                        finalCast.setSeekToTime(0);

                                        Bundle bundle = new Bundle();
                                        bundle.putSerializable("MEDIAPLAYERSERVICE_DATA_CASEOBJECT", finalCast);
                                        mediaControllerCompat.getTransportControls().sendCustomAction("MEDIASESSIONCOMPAT_ACTION_GET_CASEOBJECT", bundle);

                                        try {
                                            if (ContextCompat.checkSelfPermission(MainActivity.this,
                                                    Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                                // iLastCastT : 최근 들은 방송 테이블에 INSERT 형태로 데이터를 넣는 처리.
                                                AppLastDB.getInstance(MainActivity.this, AppApplication.isScopedStorageMode()).iLastCastT("I", finalCast);
                                            }
                                        } catch (SQLiteException e) {
                                            LogUtil.e(e);
                                        } catch (Exception e) {
                                            LogUtil.e(e);
                                        }

                                    } catch (Exception e) {
                                        LogUtil.e(e);
                                    }
                                }
                            });

                            builder.show();

                        } else {
                            try {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("MEDIAPLAYERSERVICE_DATA_CASEOBJECT", finalCast);
                                mediaControllerCompat.getTransportControls().sendCustomAction("MEDIASESSIONCOMPAT_ACTION_GET_CASEOBJECT", bundle);

                                try {
                                    if (ContextCompat.checkSelfPermission(MainActivity.this,
                                            Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                        // iLastCastT : 최근 들은 방송 테이블에 INSERT 형태로 데이터를 넣는 처리.
                                        AppLastDB.getInstance(MainActivity.this, AppApplication.isScopedStorageMode()).iLastCastT("I", finalCast);
                                    }
                                } catch (SQLiteException e) {
                                    LogUtil.e(e);
                                } catch (Exception e) {
                                    LogUtil.e(e);
                                }

                            } catch (Exception e) {
                                LogUtil.e(e);
                            }
                        }
                    }

                } else {
                    android.widget.Toast.makeText(this, "네트워크가 연결되지 않았습니다.\n네트워크 연결 후 다시 시도해주세요.",
                            android.widget.Toast.LENGTH_SHORT).show();
                }
            }
        } catch(Throwable t) {
            LogUtil.e(t);
        }
    }

    @Override
    public void onClickLastMyMove() {
        // 최근들은방송 으로 이동
        checkMyPager(MyCastFragment.MYCAST_TAB_LAST);
    }

    @Subscribe
    public void commonFinishBusEvent(BusEvents.CommonFinishBusEvent commonFinishBusEvent) {
        if(!TextUtils.isEmpty(commonFinishBusEvent.getActivityName())) {
            if(commonFinishBusEvent.getActivityName().equalsIgnoreCase(this.getClass().getSimpleName())) {
                ActivityCompat.finishAffinity(this);
            }
        } else {
            ActivityCompat.finishAffinity(this);
        }
    }

    @Subscribe // 상단 자동 롤링배너
    public void timeTopBannerRollingBusEvent(BusEvents.TimeTopBannerRollingBusEvent timeTopBannerRollingBusEvent) {
        if(viewPagerBanner != null) {
            int bannerCurrentItem = viewPagerBanner.getCurrentItem();
            viewPagerBanner.setCurrentItem(bannerCurrentItem + 1);
        }
    }

    @Subscribe // MainActivity에서 MediaPlayer 이벤트 처리
    public void mediaPlayerServiceCompletion(BusEvents.MediaPlayerServiceCompletionBusEvent mediaPlayerServiceCompletionBusEvent) {
        try {
            playerBarView.setBtnPlayPause(false);
        } catch(Exception e) {
            LogUtil.e(e);
        }
    }

    @Subscribe // MainActivity에서 MediaPlayer 이벤트 처리
    public void MediaPlayerServiceErrorBusEvent(BusEvents.MediaPlayerServiceErrorBusEvent mediaPlayerServiceErrorBusEvent) {
        try {
            playerBarView.setBtnPlayPause(false);
        } catch(Exception e) {
            LogUtil.e(e);
        }
    }

    @Subscribe // MainActivity에서 MediaPlayer 이벤트 처리
    public void MediaPlayerServiceSetCastTitleBusEvent(BusEvents.MediaPlayerServiceSetCastTitleBusEvent mediaPlayerServiceSetCastTitleBusEvent) {
        try {
            // 플레이어 세팅
            playerBarView.setData();
        } catch(Exception e) {
            LogUtil.e(e);
        }
    }

    @Subscribe // MainActivity에서 MediaPlayer 이벤트 처리 (실시간 seekBar 적용을 위함)
    public void mediaPlayerServiceSeekAndTimeBusEvent(BusEvents.MediaPlayerServiceSeekAndTimeBusEvent mediaPlayerServiceSeekAndTimeBusEvent) {
        try {
            LogUtil.d("mediaPlayerServiceSeekAndTimeBusEvent event.getRetunValue().getPosition() = " + mediaPlayerServiceSeekAndTimeBusEvent.getRetunValue().getPosition());
            playerBarView.setPlayerProgressBar(mediaPlayerServiceSeekAndTimeBusEvent.getRetunValue().getPosition(), mediaPlayerServiceSeekAndTimeBusEvent.getRetunValue().getDuration());
        } catch(Exception e) {
            LogUtil.e(e);
        }
    }

    @Subscribe // 로딩바 표시
    public void mediaPlayerLoadingDialogShowBusEvent(BusEvents.MediaPlayerLoadingDialogShowBusEvent mediaPlayerLoadingDialogShowBusEvent) {
        try {
            if (mediaPlayerLoadingDialogShowBusEvent.getRetunValue().isShow()) {
                playerBarView.showLoadingProgressBar();
            } else {
                playerBarView.hideLoadingProgressBar();
            }
        } catch(Exception e) {
            LogUtil.e(e);
        }
    }

    private void onClickBroadCastActivity() {
        // Always sets "INTENT_EXTRA_KEY_COME_MAINACTIVITY" to true. The download flag is true only
        // when the service reports "Y" in any case, and it is left out when the service instance
        // is null.
        Intent intent = new Intent(this, ExoBroadCastActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("INTENT_EXTRA_KEY_COME_MAINACTIVITY", true);

        if(ExoPlayerService.getInstance() != null)
            intent.putExtra("INTENT_EXTRA_KEY_COME_MYDOWNLOAD", ExoPlayerService.getInstance().getComeMyDownload().equalsIgnoreCase("Y"));

        startActivity(intent);
    }

    public void setTopBanner() {
        // Runs from onCreate and onNewIntent. With no banners the banner is simply hidden; with
        // banners it follows the same rule as onPageSelected, hidden on home and shown elsewhere.
        if(AppApplication.getMainApiObject() != null && AppApplication.getMainApiObject().getSwipeBanners() != null
                && AppApplication.getMainApiObject().getSwipeBanners().size() > 0) {

            if(viewPager.getCurrentItem() != MainActivity.MENU_HOME_INDEX) {
                showHideViewPagerBanner(true, false);
            } else {
                showHideViewPagerBanner(false, false);
            }

            // 메인 상단 자동롤링 배너 시작
            if(mainFA == null) {
                mainFA = new MainBannerFragmentAdapter(getSupportFragmentManager(), AppApplication.getMainApiObject().getSwipeBanners());
                viewPagerBanner.setAdapter(mainFA);

                // 무한 swipe
                if(mainFA.getRealCount() > 1) {
                    viewPagerBanner.setCurrentItem(MainBannerFragmentAdapter.MAX_PAGE / 2);
                }


                TimerTask timeTasker = new TimerTask() {
                    // Runs on the timer thread: it checks visibility and a count above 2, then
                    // moves to the UI thread to post. With 3 banners the banner rolls; with 2 it
                    // can be swiped but never rolls on its own.
                    public void run() {
                        if(viewPagerBanner != null) {
                            if (viewPagerBanner.getVisibility() == View.VISIBLE) {
                                if (AppApplication.getMainApiObject().getSwipeBanners().size() > 2) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Stuff that updates the UI
                                            if(AppApplication.isIsAutoScroll()) {
                                                BusProvider.getInstance().post(new BusEvents.TimeTopBannerRollingBusEvent());
                                            }
                                        }
                                    });
                                }
                            }
                        }
                    }

                };

                // Any earlier timer is cancelled first, so only one rolling schedule ever runs.
                if(autoScrollTimer != null) {
                    autoScrollTimer.cancel();
                    autoScrollTimer = null;
                }
                autoScrollTimer = new Timer();
                // A 5000 ms delay and period: the first roll comes 5 s after setup, then one every
                // 5 s.
                autoScrollTimer.schedule(timeTasker, 5000, 5000);
                // 메인 상단 자동롤링 배너 끝
            }
        } else {
            showHideViewPagerBanner(false, false);
        }
    }



    // 네트워크 상태 확인 후 탭 이동
    public void checkReflushCheck(int index) {
        // Offline, a dialog offers "새로고침". The retry checks again and switches if the network is
        // back; otherwise it calls this method again, which shows a new dialog. "닫기" only
        // dismisses. Online, it switches at once.
        try {
            LogUtil.d("checkReflushCheck tabIndex = " + index);
            // 네트워크 연결되지 않은 경우
            if(AndroidUtil.getNetworkState(this) == NetworkInfo.State.UNKNOWN) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this,
                        R.style.Theme_AppCompat_Light_Dialog_MinWidth);
                builder.setMessage("네트워크가 연결되지 않았습니다.\n연결 상태를 확인해 주세요.");
                builder.setPositiveButton("새로고침",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                try {
                                    // 네트워크 연결된 경우
                                    if (AndroidUtil.getNetworkState(MainActivity.this) != NetworkInfo.State.UNKNOWN) {
                                        viewPager.setCurrentItem(index);

                                    } else {
                                        checkReflushCheck(index);
                                    }
                                } catch (Throwable t) {
                                    LogUtil.e(t);
                                }
                            }
                        });
                builder.setNegativeButton("닫기", null);
                builder.show();

            } else {
                viewPager.setCurrentItem(index);
            }

        } catch (Throwable t) {
            LogUtil.e(t);
        }
    }

    // 저장소 권한 확인 후 마이 탭으로 이동
    public void checkMyPager(final int myPageType) {
        // With the permission already granted the page moves at once; otherwise the move happens
        // only in onPermissionGranted, and denial leaves the current page as it is.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            moveViewPagerMyType(myPageType);

        } else {
            // Storage 권한
            TedPermission.with(this)
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        moveViewPagerMyType(myPageType);
                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                    }
                })
                .setDeniedTitle(R.string.app_name)
                .setDeniedCloseButtonText(R.string.label_permission_cancel)
                .setGotoSettingButtonText(R.string.label_permission_confirm)
                .setDeniedMessage(R.string.string_permissions_storage_text)
                .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .check();
        }
    }

    /**
     * Retry counter for moveViewPagerMyType, reset to 0 on success or when it gives up. It is one
     * field, so overlapping calls share one retry budget.
     */
    private int loopCnt = 0;
    private void moveViewPagerMyType(final int myPageType) {

        try {
            // The page is selected before the fragment is checked, so the pager can create it if
            // the first attempt finds it null.
            viewPager.setCurrentItem(MENU_MYCAST_INDEX);
            LogUtil.d("moveViewPagerMyType()");
            // 프래그먼트가 아직 생성되지 않은 경우 200ms 후 재시도 (최대 4회)
            if (myCastFragment != null) {
                loopCnt = 0;
                // 인터넷 사용 불가
                if (AndroidUtil.getNetworkState(this) == NetworkInfo.State.UNKNOWN) {
                    if (myPageType == MyCastFragment.MYCAST_TAB_SETUP) {
                        myCastFragment.moveSetupView();
                    } else {
                        // 로컬 다운로드
                        myCastFragment.moveDownloadView();
                    }
                } else {
                    if (myPageType == MyCastFragment.MYCAST_TAB_DOWNLOAD) {
                        myCastFragment.moveDownloadView();
                    } else if (myPageType == MyCastFragment.MYCAST_TAB_LAST) {
                        // 최근들은방송
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                myCastFragment.moveLastView();
                            }
                        }, 200);
                    } else if (myPageType == MyCastFragment.MYCAST_TAB_COUPON) {
                        myCastFragment.moveCouponView();
                    } else if (myPageType == MyCastFragment.MYCAST_TAB_SETUP) {
                        myCastFragment.moveSetupView();
                    } else {
                        myCastFragment.moveFavoritesView();
                    }
                }
            } else {
                // Trace: the first call with no fragment moves loopCnt from 0 to 1 and retries
                // after 200 ms; this repeats up to 4. A call that finds 4 resets it and gives up,
                // so there are 4 retries, about 800 ms in all.
                if (loopCnt <= 3) {
                    loopCnt++;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            moveViewPagerMyType(myPageType);
                        }
                    }, 200);
                } else {
                    loopCnt = 0;
                }
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    // 퀵메뉴 포지션 처리
    public void checkQuickGenrePagerDetail(final GenreObject genreObject) {
        // Same offline dialog and retry loop as checkReflushCheck, but it always targets the genre
        // page. A null genre calls setQuickGenre, any other calls setQuickGenreDetail; while
        // genreFragment is null only the page changes.
        LogUtil.d("checkQuickGenrePagerDetail()");

        // 네트워크 연결되지 않은 경우
        if(AndroidUtil.getNetworkState(this) == NetworkInfo.State.UNKNOWN) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this,
                    R.style.Theme_AppCompat_Light_Dialog_MinWidth);
            builder.setMessage("네트워크가 연결되지 않았습니다.\n연결 상태를 확인해 주세요.");
            builder.setPositiveButton("새로고침",
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            try {
                                // 네트워크 연결된 경우
                                if (AndroidUtil.getNetworkState(MainActivity.this) != NetworkInfo.State.UNKNOWN) {
                                    viewPager.setCurrentItem(MENU_GENRE_INDEX);
                                    if(genreFragment != null) {
                                        if(genreObject != null) {
                                            genreFragment.setQuickGenreDetail(genreObject);
                                        } else {
                                            genreFragment.setQuickGenre();
                                        }
                                    }
                                } else {
                                    checkQuickGenrePagerDetail(genreObject);
                                }
                            } catch (Throwable t) {
                                LogUtil.e(t);
                            }
                        }
                    });
            builder.setNegativeButton("닫기", null);
            builder.show();

        } else {
            viewPager.setCurrentItem(MENU_GENRE_INDEX);
            if(genreFragment != null) {
                if(genreObject != null) {
                    genreFragment.setQuickGenreDetail(genreObject);
                } else {
                    genreFragment.setQuickGenre();
                }
            }
        }
    }

    public void moveViewPageEpisode() {
        // Opens the New page and after 200 ms calls moveListPage(true); moveViewPageNew does the
        // same with false. Neither checks the network.
        if(viewPager != null) {
            viewPager.setCurrentItem(MENU_NEW_INDEX);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(newFragment != null) {
                        newFragment.moveListPage(true);
                    }
                }
            }, 200);
        }

    }

    public void moveViewPageHOT100() {
        if(viewPager != null) {
            // performClick goes through onClick and checkReflushCheck, so unlike the New page
            // helpers this move is network-checked. The viewPager check only guards calls made
            // before onCreate.
            txtTabMenu2.performClick();
        }
    }

    public void moveViewPageHOTRecommend() {
        if(viewPager != null) {
            txtTabMenu3.performClick();
        }
    }

    public void moveViewPageNew() {
        if(viewPager != null) {
            viewPager.setCurrentItem(MENU_NEW_INDEX);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(newFragment != null) {
                        newFragment.moveListPage(false);
                    }
                }
            }, 200);
        }
    }

    public void showHideViewPagerBanner(boolean isShow, boolean isExpand) {
        // isShow expands the app bar, shows the banner and gives the collapsing toolbar a
        // wrap_content height. Hiding collapses the bar, sets the banner to GONE and gives the
        // toolbar height 0, so it takes no space. isExpand is passed as setExpanded's animate
        // flag; every call in this class passes false. Before onCreate sets appbar this does
        // nothing.
        if(appbar != null) {
            AppBarLayout.LayoutParams params = null;
            if(isShow) {
                appbar.setExpanded(true, isExpand);
                viewPagerBanner.setVisibility(View.VISIBLE);
                // A new LayoutParams object replaces the collapsing toolbar's params entirely on
                // each call.
                params = new AppBarLayout.LayoutParams(AppBarLayout.LayoutParams.MATCH_PARENT, AppBarLayout.LayoutParams.WRAP_CONTENT);
                collapsing.setLayoutParams(params);
            } else {
                appbar.setExpanded(false, isExpand);
                viewPagerBanner.setVisibility(View.GONE);
                params = new AppBarLayout.LayoutParams(AppBarLayout.LayoutParams.MATCH_PARENT, 0);
                collapsing.setLayoutParams(params);
            }
        }
    }

    public void netReqHotEpisodeList(final boolean isShowPage) {
        // The first call fetches the hot cast list and caches it; later calls reuse the cache
        // without a request. Either way the list goes only to the fragment of the current page
        // (Hot100, recommend or New), and other pages get nothing. isShowPage controls the loading
        // dialog.
        try {
            LogUtil.d("netReqHotEpisodeList()");
            if(programObjects == null) {
                // 네트워크 연결된 경우
                if(AndroidUtil.getNetworkState(this) != NetworkInfo.State.UNKNOWN) {
                    // Offline, with no cache, only a network_unknown toast is shown and
                    // programObjects stays null.
                    if(isShowPage) {
                        LoadingDialog.show(MainActivity.this, true);
                    }

                    // Adding the subscription to compositeDisposable lets onDestroy cancel it.
                    this.compositeDisposable.add(RetrofitNetworkManager.getInstance(getString(R.string.api_app_base))
                            .requestGetHotCastList()
                            .subscribeWith(new ResourceSubscriber<ProgramObjects>() {
                                @Override
                                public void onNext(final ProgramObjects obj) {
                                    try {
                                        LogUtil.d("obj = " + obj.toString());

                                        programObjects = obj;

                                        if (viewPager != null) {
                                            // If the user moved to another page before the
                                            // response arrived, the data is only cached; a
                                            // fragment shown later gets it on its next call to
                                            // this method.
                                            switch (viewPager.getCurrentItem()) {
                                                case MENU_HOT100_INDEX:
                                                    hot100Fragment.setList(programObjects);
                                                    break;

                                                case MENU_HOT_RECOMMEND_INDEX:
                                                    hotRecommendFragment.setList(programObjects);
                                                    break;

                                                case MENU_NEW_INDEX:
                                                    newFragment.setEpisodeList(programObjects);
                                                    break;
                                            }
                                        }
                                    } catch (Exception e) {
                                        LogUtil.e(e);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    if (BuildConfig.LOGING) LogUtil.e(e.toString());
                                    if(isShowPage) {
                                        LoadingDialog.hide();
                                    }
                                    Toast.makeText(MainActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                                }

                                @Override
                                public void onComplete() {
                                    if(isShowPage) {
                                        LoadingDialog.hide();
                                    }
                                }
                            })
                    );

                } else {
                    Toast.makeText(this, getString(R.string.network_unknown), Toast.LENGTH_LONG).show();
                }
            } else {
                // Cache hit: the same page dispatch runs synchronously, with no loading dialog.
                if(viewPager != null) {
                    switch (viewPager.getCurrentItem()) {
                        case MENU_HOT100_INDEX:
                            hot100Fragment.setList(programObjects);
                            break;

                        case MENU_HOT_RECOMMEND_INDEX:
                            hotRecommendFragment.setList(programObjects);
                            break;

                        case MENU_NEW_INDEX:
                            newFragment.setEpisodeList(programObjects);
                            break;
                    }
                }
            }


        } catch (Exception e) {
            // A synchronous failure while setting up the request shows the error toast and closes
            // every loading dialog with allHide when one was shown.
            LogUtil.e(e);
            Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_LONG).show();

            if(isShowPage) {
                LoadingDialog.allHide();
            }
        }
    }
    
    private void setGenreData() {
    	// Builds exactly eight genres in a fixed order. The string ids are not ascending (0, 2,
    	// 40, 5, 1, 25, 10, 29); what ties each genre to its drawer label in onCreate is its
    	// position in the list, not its id. Each call replaces the list.
    	genreObjectArrayList = new ArrayList<>();
    	
	    GenreObject genreObjectAll = new GenreObject(); // 0;
	    genreObjectAll.setGenreId("0");
	    genreObjectAll.setGenreName("전체");
	    genreObjectArrayList.add(genreObjectAll);
	    
	    GenreObject genreObjectNews = new GenreObject(); // 2;
	    genreObjectNews.setGenreId("2");
	    genreObjectNews.setGenreName("뉴스/정치");
	    genreObjectArrayList.add(genreObjectNews);
	    
	    GenreObject genreObjectEconomic = new GenreObject(); //40;
	    genreObjectEconomic.setGenreId("40");
	    genreObjectEconomic.setGenreName("경제/금융");
	    genreObjectArrayList.add(genreObjectEconomic);
	    
	    GenreObject genreObjectCulture = new GenreObject(); // 5;
	    genreObjectCulture.setGenreId("5");
	    genreObjectCulture.setGenreName("문화/예술");
	    genreObjectArrayList.add(genreObjectCulture);
	    
	    GenreObject genreObjectMusic = new GenreObject(); // 1;
	    genreObjectMusic.setGenreId("1");
	    genreObjectMusic.setGenreName("음악");
	    genreObjectArrayList.add(genreObjectMusic);
	    
	    GenreObject genreObjectTalk = new GenreObject(); // 25;
	    genreObjectTalk.setGenreId("25");
	    genreObjectTalk.setGenreName("토크");
	    genreObjectArrayList.add(genreObjectTalk);
	    
	    GenreObject genreObjectLanguage = new GenreObject(); // 10;
	    genreObjectLanguage.setGenreId("10");
	    genreObjectLanguage.setGenreName("어학");
	    genreObjectArrayList.add(genreObjectLanguage);
	    
	    GenreObject genreObjectHobby = new GenreObject(); // 29;
	    genreObjectHobby.setGenreId("29");
	    genreObjectHobby.setGenreName("취미");
	    genreObjectArrayList.add(genreObjectHobby);
    }

    public void goIntroActivity() {
        // CLEAR_TOP closes activities above an existing intro screen, and finish() always ends
        // this activity as well.
        Intent intent = new Intent(this, IntroActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    public void setAdsContainer(int id) {
        // onCreate calls this once with R.id.ads, after setContentView.
        _amanager.setAdsContainer(id);
    }

    /**
     * A setter replaces the cached instance that getItem returns and that every fragment call in
     * this class uses; getItem only creates a new fragment while the field is null.
     */
    public Hot100Fragment getHot100Fragment() {
        return hot100Fragment;
    }

    public void setHot100Fragment(Hot100Fragment hot100Fragment) {
        this.hot100Fragment = hot100Fragment;
    }

    public HomeFragment getHomeFragment() {
        return homeFragment;
    }

    public void setHomeFragment(HomeFragment homeFragment) {
        this.homeFragment = homeFragment;
    }

    public HotRecommendFragment getHotRecommendFragment() {
        return hotRecommendFragment;
    }

    public void setHotRecommendFragment(HotRecommendFragment hotRecommendFragment) {
        this.hotRecommendFragment = hotRecommendFragment;
    }

    public NewFragment getNewFragment() {
        return newFragment;
    }

    public void setNewFragment(NewFragment newFragment) {
        this.newFragment = newFragment;
    }

    public GenreFragment getGenreFragment() {
        return genreFragment;
    }

    public void setGenreFragment(GenreFragment genreFragment) {
        this.genreFragment = genreFragment;
    }

    public SearchFragment getSearchFragment() {
        return searchFragment;
    }

    public void setSearchFragment(SearchFragment searchFragment) {
        this.searchFragment = searchFragment;
    }

    public MyCastFragment getMyCastFragment() {
        return myCastFragment;
    }

    public void setMyCastFragment(MyCastFragment myCastFragment) {
        this.myCastFragment = myCastFragment;
    }

    public CompositeDisposable getCompositeDisposable() {
        return compositeDisposable;
    }

    /**
     * True when the main API object already existed as onCreate ran; the setter lets other code
     * change it later.
     */
    public boolean isActivityCreateBeforeMainApiObject() {
        return activityCreateBeforeMainApiObject;
    }

    public void setActivityCreateBeforeMainApiObject(boolean activityCreateBeforeMainApiObject) {
        this.activityCreateBeforeMainApiObject = activityCreateBeforeMainApiObject;
    }

    /**
     * Registered in onConnected and unregistered in onDestroy. A null state is ignored; only
     * STATE_PLAYING sets the button to playing, and every other state, buffering included, shows
     * it as not playing.
     */
    private MediaControllerCompat.Callback mediaControllerCompatCallback = new MediaControllerCompat.Callback() {

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            super.onPlaybackStateChanged(state);

            if(state == null) {
                return;
            }

            LogUtil.d("mediaControllerCompatCallback state = " + state);

            if (state.getState() != PlaybackStateCompat.STATE_PLAYING) {
                playerBarView.setBtnPlayPause(false);
            } else {
                playerBarView.setBtnPlayPause(true);
            }
        }
    };
}
