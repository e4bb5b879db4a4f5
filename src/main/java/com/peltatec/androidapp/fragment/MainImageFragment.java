/*
 * Shows one banner image as a page of a pager. newInstance packs the page position and a
 * Parcelable BannerObject into the arguments, onCreate unpacks them, and onCreateView loads the
 * image with Glide. A click listener is installed only when the image URL is non-empty. A click on
 * a link that starts with the app scheme is handled inside the app through its menuidx and tabidx
 * query values, and every other link goes to AppApplication.bannerClickAction.
 */
package com.peltatec.androidapp.fragment;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.peltatec.androidapp.R;
import com.peltatec.androidapp.activity.AppApplication;
import com.peltatec.androidapp.activity.MainActivity;
import com.peltatec.androidapp.object.BannerObject;
import com.elrotec.android.util.LogUtil;

public class MainImageFragment extends Fragment {
    public static final String TAG = "MainImageFragment";
    public static final String VIEW_PAGER_POSITION = "VIEW_PAGER_POSITION";
    private static final String INTENT_BANNEROBJECT = "INTENT_BANNEROBJECT";
    /**
     * Page index from the arguments; it is 0 when there are no arguments.
     */
    private int mPosition;
    private BannerObject bannerObject;

    private ImageView imgBanner;

    public static MainImageFragment newInstance(int position, BannerObject banner) {
        MainImageFragment f = new MainImageFragment();
        Bundle b = new Bundle();
        b.putInt(VIEW_PAGER_POSITION, position);
        // Passed as a Parcelable so the banner can be rebuilt from the arguments when the fragment
        // is re-created.
        b.putParcelable(INTENT_BANNEROBJECT, banner);
        f.setArguments(b);

        return f;
    }

    /*  *
     * Create
     * */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPosition = getArguments() != null ? getArguments().getInt(VIEW_PAGER_POSITION) : 0;

        // Null when the fragment has no arguments.
        bannerObject = getArguments() != null ? getArguments().getParcelable(INTENT_BANNEROBJECT) : null;
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_banner_image, container, false);

        imgBanner = (ImageView) view.findViewById(R.id.img_banner);
        // An empty image URL leaves the view without an image or click handling, so the banner
        // does nothing when tapped.
        if (!TextUtils.isEmpty(bannerObject.getBannerImageUrl())) {
            // Glide.with(getActivity()) ties the image load to the activity's lifecycle.
            Glide.with(getActivity()).load(bannerObject.getBannerImageUrl()).into(imgBanner);

            imgBanner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LogUtil.d("broadcast banner click");
                    try {
                        if (bannerObject != null) {
                            LogUtil.d("bannerObject.toString() = " + bannerObject.toString());

                            // 앱 스킴 링크는 앱 내 화면 전환으로 처리
                            if(TextUtils.isEmpty(bannerObject.getBannerLinkUrl()) == false &&
                                    bannerObject.getBannerLinkUrl().startsWith(getActivity().getString(R.string.app_scheme))) {
                                Uri uriLink = Uri.parse(bannerObject.getBannerLinkUrl());
                                // For a link whose query is menuidx=3&tabidx=5 this yields menuIdx
                                // "3" and tabIdx "5", which leads to checkMyPager(5) below; any
                                // other pair is ignored.
                                String menuIdx = uriLink.getQueryParameter("menuidx");
                                String tabIdx = uriLink.getQueryParameter("tabidx");

                                LogUtil.d("menuIdx = " + menuIdx + ", menuIdx = " + tabIdx);

                                // 메뉴 3, 탭 5 링크는 페이지 5로 전환
                                if(menuIdx.equals("3") && tabIdx.equals("5")) {
                                    ((MainActivity) getActivity()).checkMyPager(5);
                                }
                            }
                            else {
                                // Links that are empty or do not start with the app scheme land
                                // here.
                                AppApplication.bannerClickAction(getActivity(), bannerObject);
                            }
                        }
                    } catch (Exception e) {
                        // Any exception during the click is logged, and the click then does
                        // nothing further.
                        LogUtil.e(e);
                    }
                }
            });
        }

        return view;
    }
}
