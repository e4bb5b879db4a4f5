/*
 * Shows two switchable program lists: an episode list that the hosting MainActivity fills, and a
 * new-program list that this fragment fetches once and keeps. onCreateView builds both adapters,
 * each seeded with a randomly chosen banner from the application's main API object.
 * onActivityCreated hands the fragment to MainActivity so it can call setEpisodeList back.
 * onResume and tab clicks go through refreshAllList, which asks MainActivity for episodes or calls
 * netReqNewList, depending on the selected tab. Download state from bus events and favorite flags
 * from the local database are written onto the ProgramObject items before the adapters redraw; the
 * Otto bus registration made in onCreate is removed in onDestroy.
 */
package com.peltatec.androidapp.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.free.cast.listen.one.object.CastObject;
import com.free.cast.listen.one.object.ProgramObject;
import com.peltatec.androidapp.BuildConfig;
import com.peltatec.androidapp.R;
import com.peltatec.androidapp.activity.AppApplication;
import com.peltatec.androidapp.activity.MainActivity;
import com.peltatec.androidapp.adapter.recyclerview.Episode100ProgramRecyclerViewAdapter;
import com.peltatec.androidapp.adapter.recyclerview.Hot100ProgramRecyclerViewAdapter;
import com.peltatec.androidapp.db.AppFavoritesDB;
import com.peltatec.androidapp.network.RetrofitNetworkManager;
import com.peltatec.androidapp.object.BannerObject;
import com.peltatec.androidapp.object.NewProgramObjects;
import com.peltatec.androidapp.object.ProgramObjects;
import com.peltatec.androidapp.otto.BusEvents;
import com.peltatec.androidapp.otto.BusProvider;
import com.peltatec.androidapp.service.DownloadService;
import com.elrotec.android.ui.LoadingDialog;
import com.elrotec.android.util.AndroidUtil;
import com.elrotec.android.util.LogUtil;
import com.squareup.otto.Subscribe;

import io.reactivex.subscribers.ResourceSubscriber;

import java.util.ArrayList;
import java.util.Random;

public class NewFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = NewFragment.class.getSimpleName();

    /**
     * Episode list adapter; setEpisodeList replaces its items and refreshCastListBusEvent changes
     * their download flags in place.
     */
    private Episode100ProgramRecyclerViewAdapter episode100ProgramRecyclerAdapter;
    /**
     * Adapter for the new-program list, filled from newProgramObjects either when the view is
     * built or when the request returns.
     */
    private Hot100ProgramRecyclerViewAdapter newProgramRecyclerAdapter;
    private int mPosition;
    private RecyclerView recyclerviewEpisode100, recyclerviewNew;
    private Button btnEpisode, btnNew;
    private ImageButton btnTop;
    /**
     * True between onResume and onPause; it decides whether the loading dialog is shown and
     * hidden, so a request started while the page is off screen shows no dialog.
     */
    private boolean isShowPage = false;

    /**
     * Cached result of the new-program request. Because the instance is retained, it survives view
     * recreation, so onCreateView can refill the list without a new request; while it is non-null,
     * netReqNewList does nothing.
     */
    private NewProgramObjects newProgramObjects;

    /**
     * Stores the position in the argument bundle so it is restored when the system recreates the
     * fragment.
     */
    public static NewFragment newInstance(int position) {
        NewFragment fragment = new NewFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    public NewFragment() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps its fields, such as newProgramObjects, across activity
        // recreation, and onCreate does not run again for it, so the bus registration below
        // happens once per instance.
        setRetainInstance(true);
        mPosition = getArguments() != null ? getArguments().getInt("position") : 0;

        // Paired with the unregister in onDestroy; Otto delivers events to the @Subscribe method
        // while the fragment is registered.
        BusProvider.getInstance().register(this);
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_new, container, false);

        // Any failure while wiring views is only logged, so a missing view leaves the later fields
        // unset instead of stopping view creation.
        try {
            btnEpisode = (Button) view.findViewById(R.id.btn_episode);
            btnEpisode.setOnClickListener(this);
            btnNew = (Button) view.findViewById(R.id.btn_new);
            btnNew.setOnClickListener(this);

            // 리스트 최상단 배너
            BannerObject bannerObject = null;
            // Picks one banner uniformly at random from the first sub-list banner list; a list of
            // 3 gives index 0, 1 or 2. With no main API object or an empty list, the adapter gets
            // a null banner.
            if(AppApplication.getMainApiObject() != null
                    && AppApplication.getMainApiObject().getSubListBanner1() != null
                    && AppApplication.getMainApiObject().getSubListBanner1().size() > 0) {
                Random random = new Random();
                int Index = random.nextInt(AppApplication.getMainApiObject().getSubListBanner1().size());
                bannerObject = AppApplication.getMainApiObject().getSubListBanner1().get(Index);
            }
            recyclerviewEpisode100 = (RecyclerView) view.findViewById(R.id.recyclerview_episode100);
            // Starts empty; setEpisodeList replaces the list once MainActivity delivers episode
            // data.
            episode100ProgramRecyclerAdapter = new Episode100ProgramRecyclerViewAdapter(new ArrayList<ProgramObject>(), bannerObject);
            recyclerviewEpisode100.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerviewEpisode100.setItemAnimator(new DefaultItemAnimator());
            recyclerviewEpisode100.setAdapter(episode100ProgramRecyclerAdapter);

            // 리스트 최상단 배너
            BannerObject bannerObject2 = null;
            // The same random choice, made from the second banner list, for the new-program
            // adapter.
            if(AppApplication.getMainApiObject() != null
                    && AppApplication.getMainApiObject().getSubListBanner2() != null
                    && AppApplication.getMainApiObject().getSubListBanner2().size() > 0) {
                Random random = new Random();
                int Index = random.nextInt(AppApplication.getMainApiObject().getSubListBanner2().size());
                bannerObject2 = AppApplication.getMainApiObject().getSubListBanner2().get(Index);
            }
            recyclerviewNew = (RecyclerView) view.findViewById(R.id.recyclerview_new);
            newProgramRecyclerAdapter = new Hot100ProgramRecyclerViewAdapter(new ArrayList<ProgramObject>(), bannerObject2);
            recyclerviewNew.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerviewNew.setItemAnimator(new DefaultItemAnimator());
            recyclerviewNew.setAdapter(newProgramRecyclerAdapter);
            // Refills the list from the cached result when a retained instance rebuilds its view,
            // since netReqNewList will not request again while the result is cached.
            if(newProgramObjects != null && newProgramObjects.getArrayList().size() > 0)
                newProgramRecyclerAdapter.addList(newProgramObjects.getArrayList());

            btnTop = (ImageButton) view.findViewById(R.id.btn_top);
            btnTop.setOnClickListener(this);

            // The episode tab starts selected, so the first refreshAllList from onResume asks for
            // episodes.
            btnEpisode.setSelected(true);
            btnNew.setSelected(false);

            // One listener serves both lists; it checks which RecyclerView scrolled.
            recyclerviewEpisode100.addOnScrollListener(recyclerOnScrollListener);
            recyclerviewNew.addOnScrollListener(recyclerOnScrollListener);
        } catch (Exception e) {
            if (BuildConfig.LOGING) LogUtil.e(e);
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Lets MainActivity push episode data through setEpisodeList; the cast assumes the host is
        // a MainActivity.
        if (getActivity() != null) {
            ((MainActivity) getActivity()).setNewFragment(this);
        }
    }

    @Override
    public void onDestroy() {
        BusProvider.getInstance().unregister(this);

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Set before refreshAllList so that the request it starts can show the loading dialog.
        isShowPage = true;

        refreshAllList();
    }

    @Override
    public void onPause() {
        super.onPause();

        isShowPage = false;
    }

    /**
     * Copies download progress or cancel events onto every episode item with the same cast id. A
     * cancel clears both flags. Otherwise the item is marked as clicked and is marked completed
     * only once the percent reaches 100, so 57 leaves it incomplete. The adapter redraws once
     * after the loop, and only when the list has items. The new-program list is not touched.
     */
    @Subscribe
    public void refreshCastListBusEvent(BusEvents.RefreshCastListBusEvent event) {
        try {
            // A null return value carries nothing to apply.
            if(event.getRetunValue() == null) return;

            ArrayList<ProgramObject> list = episode100ProgramRecyclerAdapter.getList();
            if(list.size() > 0) {
                for(ProgramObject p : list) {
                    if(p.getCastId().equals(event.getRetunValue().getCastObject().getCastId())) {
                        if(event.getRetunValue().isCancle()) {
                            p.setClickDownload(false);
                            p.setDownloaCompleted(false);
                        }
                        else {
                            p.setClickDownload(true);
                            if(event.getRetunValue().getCastObject().getDownloadPercent() >= 100)
                                p.setDownloaCompleted(true);
                        }
                    }
                }
                episode100ProgramRecyclerAdapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Shows the scroll-to-top button once the first visible item of the scrolled list is past
     * index 3: position 4 shows it and position 3 hides it. Both lists use the same rule on the
     * same button.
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
                if(recyclerView.equals(recyclerviewEpisode100)) {
                    if( ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition() > 3)
                        btnTop.setVisibility(View.VISIBLE);
                    else
                        btnTop.setVisibility(View.GONE);
                }
                else if(recyclerView.equals(recyclerviewNew)) {
                    if( ((LinearLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition() > 3)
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

    /**
     * Loads data for the selected tab. Episodes are requested through MainActivity, which is
     * passed isShowPage and hands the result back through setEpisodeList; new programs are
     * requested here.
     */
    private void refreshAllList() {
        try {
            if(btnEpisode.isSelected())
                ((MainActivity) getActivity()).netReqHotEpisodeList(isShowPage);
            else
                netReqNewList();
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * For each episode, copies the download flags of the first downloaded cast with the same cast
     * id, then replaces the adapter list. Null input leaves the list as it is.
     */
    public void setEpisodeList(ProgramObjects programObjects) {
        if (programObjects != null) {
            // 다운로드 여부 설정
            ArrayList<CastObject> downloadList = new ArrayList<>();

            // Without read-external-storage permission the download list stays empty, so no flags
            // are copied and the flags already on the episode objects are kept.
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                downloadList = DownloadService.getAllDownloadCastArrayList(false);
            }

            for(ProgramObject p : programObjects.getEpisodeList()) {
                for(CastObject c : downloadList) {
                    if(p.getCastId().equals(c.getCastId())) {
                        p.setClickDownload(c.isClickDownload());
                        p.setDownloaCompleted(c.isDownloaCompleted());
                        break;
                    }
                }
            }
            episode100ProgramRecyclerAdapter.setList(programObjects.getEpisodeList());
        }
    }

    /**
     * Requests the new-program list only while no result is cached, so repeated tab switches and
     * resumes do not fetch again. The subscription is added to MainActivity's composite
     * disposable, and the callbacks update this fragment's fields and adapter.
     */
    public void netReqNewList() {
        try {
            if(newProgramObjects != null)
                return;

            LogUtil.d(TAG +" netReqNewList()");

            // When the network state is UNKNOWN, a toast is shown and no request is made.
            if (AndroidUtil.getNetworkState(getActivity()) != NetworkInfo.State.UNKNOWN) {
                if(isShowPage)
                    LoadingDialog.show(getActivity(), true);

                ((MainActivity)getActivity()).getCompositeDisposable()
                        .add(RetrofitNetworkManager.getInstance(getString(R.string.api_app_base)).requestGetNewProgramList()
                        .subscribeWith(new ResourceSubscriber<NewProgramObjects>() {
                            @Override
                            public void onNext(NewProgramObjects objects) {
                                try {
                                    LogUtil.d("obj = " + objects.toString());

                                    // Stored before the favorites check; cleared again if reading
                                    // favorites fails, so a later call requests it once more.
                                    newProgramObjects = objects;

                                    // Favorites 여부 체크
                                    ArrayList<ProgramObject> favoritesList=null;
                                    try {
                                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                                            AppFavoritesDB appFavoritesDB = AppFavoritesDB.getInstance(getActivity(), AppApplication.isScopedStorageMode(), false);
                                            favoritesList = appFavoritesDB.sFavoritesProgramT();
                                        }
                                        else {
                                            favoritesList = new ArrayList<>();
                                        }
                                    } catch (Exception e) {
                                        newProgramObjects = null;
                                        if (BuildConfig.LOGING)
                                            LogUtil.e(e);
                                    }

                                    // Marks a program as a favorite if any stored favorite has the
                                    // same program id, compared without regard to case. Each
                                    // program is reset to false first, so old flags are cleared.
                                    // Only a non-empty result reaches the adapter, and only after
                                    // its flags are set.
                                    if(favoritesList != null && newProgramObjects.getArrayList().size() > 0) {
                                        for(ProgramObject p : newProgramObjects.getArrayList()) {
                                            p.setFavorites(false);
                                            for(ProgramObject f : favoritesList) {
                                                if (p.getProgramId().equalsIgnoreCase(f.getProgramId())) {
                                                    p.setFavorites(true);
                                                }
                                            }
                                        }

                                        newProgramRecyclerAdapter.addList(newProgramObjects.getArrayList());
                                    }
                                } catch (Exception e) {
                                    LogUtil.e(e);
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                if (BuildConfig.LOGING)
                                    LogUtil.e(t.toString());

                                // Hides the dialog only when the page is visible, the same
                                // condition under which it was shown.
                                if(isShowPage)
                                    LoadingDialog.hide();
                                Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onComplete() {
                                if(isShowPage)
                                    LoadingDialog.hide();
                            }
                        })
                    );

            } else {
                Toast.makeText(getActivity(), getString(R.string.network_unknown), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // A failure while building the request shows a network error and hides every loading
            // dialog.
            LogUtil.e(e);
            Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_LONG).show();
            if(isShowPage)
                LoadingDialog.allHide();
        }
    }

    /**
     * Switches tabs from outside the fragment; performClick goes through onClick, so asking for
     * the tab that is already selected does nothing.
     */
    public void moveListPage(boolean episode) {
        if(episode)
            btnEpisode.performClick();
        else
            btnNew.performClick();
    }

    /**
     * A tab click shows its own list, hides the other one, redraws the shown list, recomputes the
     * top button from that list's position and then refreshes its data. Clicking the selected tab
     * does nothing. The top button scrolls the selected list back to position 0.
     */
    @Override
    public void onClick(View v) {
        try {
            if(v.equals(btnEpisode)) {
                if(!btnEpisode.isSelected()) {
                    recyclerviewEpisode100.setVisibility(View.VISIBLE);
                    recyclerviewNew.setVisibility(View.GONE);

                    episode100ProgramRecyclerAdapter.notifyDataSetChanged();

                    btnEpisode.setSelected(true);
                    btnNew.setSelected(false);

                    // Uses the same threshold as the scroll listener, so the button follows the
                    // position of the list now shown rather than the hidden one.
                    if( ((LinearLayoutManager)recyclerviewEpisode100.getLayoutManager()).findFirstVisibleItemPosition() > 3)
                        btnTop.setVisibility(View.VISIBLE);
                    else
                        btnTop.setVisibility(View.GONE);

                    refreshAllList();
                }
            }
            else if(v.equals(btnNew)) {
                if(!btnNew.isSelected()) {
                    recyclerviewEpisode100.setVisibility(View.GONE);
                    recyclerviewNew.setVisibility(View.VISIBLE);

                    newProgramRecyclerAdapter.notifyDataSetChanged();

                    btnEpisode.setSelected(false);
                    btnNew.setSelected(true);

                    if( ((LinearLayoutManager)recyclerviewNew.getLayoutManager()).findFirstVisibleItemPosition() > 3)
                        btnTop.setVisibility(View.VISIBLE);
                    else
                        btnTop.setVisibility(View.GONE);

                    refreshAllList();
                }
            }
            else if(v.equals(btnTop)) {
                if(btnEpisode.isSelected())
                    recyclerviewEpisode100.getLayoutManager().scrollToPosition(0);
                else
                    recyclerviewNew.getLayoutManager().scrollToPosition(0);
            }
        } catch (Exception e) {
            if (BuildConfig.LOGING)
                LogUtil.e(e);
        }
    }

}
