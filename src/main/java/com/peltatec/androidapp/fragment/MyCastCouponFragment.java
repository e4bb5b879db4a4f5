/*
 * Fetches the coupon list from the server on every resume and shows it in a RecyclerView, or an
 * empty message when there are none. netReqCouponList checks the network state, optionally shows a
 * loading dialog, and sends a Retrofit request keyed by AppApplication.getGoogleAID. Its RxJava
 * subscriber replaces the adapter contents. Each subscription is held in a CompositeDisposable
 * that onPause clears, so a pending request stops reaching the views once the fragment pauses. The
 * scroll listener only toggles the top button.
 */
package com.peltatec.androidapp.fragment;

import android.annotation.SuppressLint;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltatec.androidapp.BuildConfig;
import com.peltatec.androidapp.R;
import com.peltatec.androidapp.activity.AppApplication;
import com.peltatec.androidapp.activity.MainActivity;
import com.peltatec.androidapp.adapter.Listener.RecyclerViewPositionHelper;
import com.peltatec.androidapp.adapter.recyclerview.CouponListRecyclerViewAdapter;
import com.peltatec.androidapp.network.RetrofitNetworkManager;
import com.peltatec.androidapp.object.CouponListNet;
import com.peltatec.androidapp.otto.BusProvider;
import com.elrotec.android.ui.LoadingDialog;
import com.elrotec.android.util.AndroidUtil;
import com.elrotec.android.util.LogUtil;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subscribers.ResourceSubscriber;

import java.util.ArrayList;

/*
 * 마이캐스트 쿠폰 리스트 Fragment
 */
public class MyCastCouponFragment extends Fragment implements View.OnClickListener{
	public static final String TAG = "MyCastCouponFragment";

	private int mPosition;

	private RecyclerView recyclerview;
	private CouponListRecyclerViewAdapter couponListRecyclerViewAdapter;
	private TextView noneTextView;
	private ImageButton btnTop;
	private int page = 1;
	private boolean isListScrollReq = false;
	private boolean isShowPage = false;
	/**
	 * Holds the request subscriptions. clear() in onPause disposes them but keeps the container
	 * usable, so the next onResume can add a new one.
	 */
	private final CompositeDisposable compositeDisposable = new CompositeDisposable();

	public static MyCastCouponFragment newInstance(int position, boolean isShowPage) {
		MyCastCouponFragment fragment = new MyCastCouponFragment();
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

		// Registers with the Otto bus; onDestroy unregisters to keep the pair balanced.
		BusProvider.getInstance().register(this);
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_mycast_coupon, container, false);
		try {
			recyclerview = v.findViewById(R.id.recyclerview);
			couponListRecyclerViewAdapter = new CouponListRecyclerViewAdapter(new ArrayList<>());
			recyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
			recyclerview.setItemAnimator(new DefaultItemAnimator());
			recyclerview.setAdapter(couponListRecyclerViewAdapter);
			recyclerview.addOnScrollListener(recyclerOnScrollListener);

			noneTextView = v.findViewById(R.id.mycast_none_list_textview);
			noneTextView.setText("등록된 쿠폰이 없습니다.");

			btnTop = v.findViewById(R.id.btn_top);
			btnTop.setOnClickListener(this);

		}catch (Exception e){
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
			// Runs on each resume, so the list is refetched whenever the screen returns.
			netReqCouponList();
		}catch (Exception e){
			LogUtil.e(e);
		}
	}

	@Override
	public void onPause() {
		// Pending requests are disposed before the dialog is hidden, so a late callback can't
		// reopen or touch views after pause.
		compositeDisposable.clear();
		if(isShowPage){
			LoadingDialog.hide();
		}
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		try {
			if(v.equals(btnTop)){
				RecyclerView.LayoutManager layoutManager = recyclerview.getLayoutManager();
				layoutManager.scrollToPosition(0);
			}
		}catch (Exception e){
			if(BuildConfig.LOGING)LogUtil.e(e);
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
				final int visibleItemCount = recyclerView.getChildCount();
				final int totalItemCount = recyclerViewPositionHelper.getItemCount();
				final int firstVisibleItem = recyclerViewPositionHelper.findFirstVisibleItemPosition();

				// The top button appears once the first visible row index exceeds 3.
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

	private void netReqCouponList(){
		try {
			LogUtil.d("netReqCouponList()");
			NetworkInfo.State networkState = AndroidUtil.getNetworkState(getActivity());
			// An UNKNOWN state stops with a toast before any dialog or request, so nothing needs
			// hiding here.
			if(networkState == NetworkInfo.State.UNKNOWN){
				Toast.makeText(getActivity(), getString(R.string.network_unknown), Toast.LENGTH_LONG).show();
				return;
			}
			if(isShowPage){
				LoadingDialog.show(getActivity(), true);
			}
			// The base URL comes from a string resource. subscribeWith returns the subscriber
			// itself, which is a Disposable and can be added for onPause to clear.
			compositeDisposable.add(RetrofitNetworkManager.getInstance(getString(R.string.api_app_base)).requestGetCouponList(AppApplication.getGoogleAID(getActivity()))
					.subscribeWith(new ResourceSubscriber<CouponListNet>() {
						@Override
						public void onNext(CouponListNet obj) {
							LogUtil.d("obj = " + obj.toString());
							// A non-empty result replaces the adapter list through setList. An
							// empty one clears the existing list in place and redraws, showing the
							// empty message.
							if(obj.getCouponObjectArrayList().size() > 0){
								noneTextView.setVisibility(View.GONE);
								couponListRecyclerViewAdapter.setList(obj.getCouponObjectArrayList());
							}else{
								noneTextView.setVisibility(View.VISIBLE);
								couponListRecyclerViewAdapter.getList().clear();
								couponListRecyclerViewAdapter.notifyDataSetChanged();
							}
						}

						@Override
						public void onError(Throwable t) {
							if(BuildConfig.LOGING) LogUtil.e(t.toString());
							// Errors hide the dialog regardless of isShowPage, while onComplete
							// hides it only when it was shown.
							LoadingDialog.hide();
							Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_LONG).show();
						}

						@Override
						public void onComplete() {
							if(isShowPage){
								LoadingDialog.hide();
							}
						}
					})
			);
		}catch (Exception e){
			// Covers failures thrown while building the request rather than delivered to onError.
			// allHide is used here instead of hide.
			LogUtil.e(e);
			Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_LONG).show();
			LoadingDialog.allHide();
		}
	}

}
