package com.peltatec.androidapp.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.peltatec.androidapp.fragment.MainImageFragment;
import com.peltatec.androidapp.object.BannerObject;
import com.elrotec.android.util.RecycleUtils;

import java.util.ArrayList;

/**
 * Pager adapter that repeats the banners endlessly by reporting a huge page count and mapping each
 * page back to a real banner.
 */
public class MainBannerFragmentAdapter extends FragmentPagerAdapter {
    public static int MAX_PAGE = Integer.MAX_VALUE; //무한 스크롤을 위한 최고 페이지 값
    //여기에 프래그먼트가 저장된다.
    private SparseArray<Fragment> registeredFragments = new SparseArray<Fragment>();
    private int pageCount; //페이지의 개수

    private ArrayList<BannerObject> bannerLists; // 보여질 배너 목록

    public MainBannerFragmentAdapter(FragmentManager fragmentManager, ArrayList<BannerObject> bannerLists) {
        super(fragmentManager);
        this.bannerLists = bannerLists;
        // Fixed at construction, so later changes to bannerLists do not change the count. The list
        // must not be null.
        pageCount = bannerLists.size();// 어레이 리스트의 사이즈를 담아 페이저 인디케이터에서 사용할 수 있게끔
    }

    @Override
    public Fragment getItem(int position) {
        // Maps a virtual page to a real banner: with 3 banners, page 7 shows banner 1.
        return MainImageFragment.newInstance(position % pageCount, bannerLists.get(position % pageCount));
    }

    /**
     * With 0 or 1 banners the real count is returned, so there is no wrap. getItem is never
     * reached with pageCount 0, which keeps its modulo from dividing by zero.
     */
    @Override
    public int getCount() {
        //this.pageCount가 1보다 큰 경우, 즉 페이지가 두개 이상인 경우,
        //위에서 선언한 무한 루프를 위한 MAX_PAGE를 반환한다.
        return this.pageCount < 2 ? this.pageCount : MAX_PAGE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        //parent class의 instantiateItem 메소드를 실행하고, 그 객체를 Fragment 타입으로 형 변환한다.
        //이렇게 하는 이유는 아래에 있는 registeredFragments에 해당 포지션의 프래그먼트를 저장하기 위함이다.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        // Keyed by virtual position, the same key destroyItem uses.
        registeredFragments.put(position, fragment);
        return fragment;
    }

    /**
     * The fragment must still be registered for this position, so the lookup has to come before
     * the remove.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        //프래그먼트의 뷰를 정리하고 저장 목록에서 제거한다.
        RecycleUtils.recursiveRecycle(registeredFragments.get(position).getView());
        registeredFragments.remove(position);
        super.destroyItem(container, position, object);
    }

    //실제 페이지 개수를 반환한다.
    public int getRealCount() {
        return this.pageCount;
    }
}
