/*
 * Shows a list of genres and, once a genre is picked, a paged list of that genre's programs,
 * switching between the two by toggling the visibility of two layouts. A genre pick arrives as an
 * Otto bus event, which requests the first page and swaps the layouts. Requests go through
 * Retrofit/RxJava subscribers added to the host MainActivity's CompositeDisposable. Scrolling to
 * the end of the detail list asks for the next page, guarded by isListScrollReq and numbered by
 * detailReqSeq. Each page is marked against the favorites database before it is appended. The bus
 * registration lasts from onCreate to onDestroy.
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.peltatec.androidapp.adapter.Listener.RecyclerViewPositionHelper;
import com.peltatec.androidapp.adapter.recyclerview.GenreRecyclerViewAdapter;
import com.peltatec.androidapp.adapter.recyclerview.ProgramRecyclerViewAdapter;
import com.peltatec.androidapp.db.AppFavoritesDB;
import com.peltatec.androidapp.network.RetrofitNetworkManager;
import com.peltatec.androidapp.object.BannerObject;
import com.peltatec.androidapp.object.GenreObject;
import com.peltatec.androidapp.object.GenreObjects;
import com.peltatec.androidapp.object.ProgramObjects;
import com.peltatec.androidapp.otto.BusEvents;
import com.peltatec.androidapp.otto.BusProvider;
import com.elrotec.android.ui.LoadingDialog;
import com.elrotec.android.util.AndroidUtil;
import com.elrotec.android.util.LogUtil;
import com.squareup.otto.Subscribe;

import io.reactivex.subscribers.ResourceSubscriber;

import java.util.ArrayList;
import java.util.Random;

/**
 * One onClick serves the two scroll-to-top buttons, the two sort tabs and the genre-name header.
 */
public class GenreFragment extends Fragment implements View.OnClickListener {
	public static final String TAG = GenreFragment.class.getSimpleName();

	/**
	 * Sort orders sent to the program-list request; the public netReqDetailList treats anything
	 * not equal to BEST, ignoring case, as NEW.
	 */
	public static final String GENRE_PROGRAM_LIST_ORDER_BY_NEW = "NEW";
	public static final String GENRE_PROGRAM_LIST_ORDER_BY_BEST = "BEST";

	private int mPosition;
	private LinearLayout layoutGenre;
	private LinearLayout layoutGenreDetail;
	private TextView genreTextView;
	private TextView orderByNewTextView;
	private TextView orderByBestTextView;
	private ImageButton btnTop;
	private ImageButton btnTopDetail;
	/**
	 * Genre of the detail list on screen; set by the public netReqDetailList and reused by the
	 * private overload for paging and re-sorting.
	 */
	private String genreId;

	/**
	 * True while a page request is outstanding; cleared in onComplete, onError or when the network
	 * is unknown, so repeated scroll events do not start duplicate page requests.
	 */
	private boolean isListScrollReq;
	/**
	 * True only between onResume and onPause; the loading dialog is shown and hidden only while
	 * this is set.
	 */
	private boolean isShowPage = false;
	/**
	 * Bumped on every detail request; the private overload keeps its own number and drops any
	 * response whose number is no longer current.
	 */
	private int detailReqSeq;

	private GenreRecyclerViewAdapter genreRecyclerAdapter;
	private ProgramRecyclerViewAdapter programRecyclerAdapter;
	private RecyclerView recyclerviewGenre;
	private RecyclerView recyclerviewGenreDetail;

	/**
	 * Latest page response; its current and total page strings drive paging in the scroll
	 * listener.
	 */
	private ProgramObjects programObjects = new ProgramObjects();

	/**
	 * Puts the position into the arguments bundle, which onCreate reads back, falling back to 0
	 * when there are no arguments.
	 */
	public static GenreFragment newInstance(int position) {

		GenreFragment genreFragment = new GenreFragment();

		Bundle data = new Bundle();
		data.putInt("position", position);
		genreFragment.setArguments(data);

		return genreFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps this instance and its fields, such as genreId and programObjects, across
		// configuration changes while onCreateView rebuilds the views.
		setRetainInstance(true);

		if (getArguments() != null)
			mPosition = getArguments().getInt("position");
		else
			mPosition = 0;

		// Registered for the whole fragment lifetime, so a genre event can arrive even while the
		// fragment is paused.
		BusProvider.getInstance().register(this);
	}

	@Override
	@SuppressLint("NewApi")
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_genre, container, false);

		try {
			layoutGenre = (LinearLayout) view.findViewById(R.id.layout_genre);

			// Picks one random banner for the genre adapter; with five banners, nextInt(5) gives
			// an index from 0 to 4, and obj stays null when the list is missing or empty.
			BannerObject obj = null;
			if (AppApplication.getMainApiObject() != null && AppApplication.getMainApiObject().getSubListBanner2() != null && AppApplication.getMainApiObject().getSubListBanner2().size() > 0) {
				Random rand = new Random();
				int pos = rand.nextInt(AppApplication.getMainApiObject().getSubListBanner2().size());
				obj = AppApplication.getMainApiObject().getSubListBanner2().get(pos);
			}

			recyclerviewGenre = view.findViewById(R.id.recyclerview_genre);
			// Both lists share one scroll listener, which branches on which RecyclerView scrolled.
			recyclerviewGenre.addOnScrollListener(recyclerOnScrollListener);
			genreRecyclerAdapter = new GenreRecyclerViewAdapter(new ArrayList<GenreObject>(), obj);
			recyclerviewGenre.setLayoutManager(new LinearLayoutManager(getActivity()));
			recyclerviewGenre.setItemAnimator(new DefaultItemAnimator());
			recyclerviewGenre.setAdapter(genreRecyclerAdapter);

			btnTop = (ImageButton) view.findViewById(R.id.btn_top);
			btnTop.setOnClickListener(this);

			layoutGenreDetail = (LinearLayout) view.findViewById(R.id.layout_genre_detail);

			view.findViewById(R.id.layout_detail_genre_name).setOnClickListener(this);
			genreTextView = (TextView) view.findViewById(R.id.genre_program_selected_genre_name_textview);
			orderByNewTextView = (TextView) view.findViewById(R.id.genre_program_order_new_textview);
			orderByNewTextView.setOnClickListener(this);
			orderByBestTextView = (TextView) view.findViewById(R.id.genre_program_order_best_textview);
			orderByBestTextView.setOnClickListener(this);
			recyclerviewGenreDetail = view.findViewById(R.id.recyclerview_genre_detail);
			recyclerviewGenreDetail.addOnScrollListener(recyclerOnScrollListener);
			programRecyclerAdapter = new ProgramRecyclerViewAdapter(new ArrayList<ProgramObject>(), 4);
			recyclerviewGenreDetail.setLayoutManager(new LinearLayoutManager(getActivity()));
			recyclerviewGenreDetail.setItemAnimator(new DefaultItemAnimator());
			recyclerviewGenreDetail.setAdapter(programRecyclerAdapter);

			btnTopDetail = (ImageButton) view.findViewById(R.id.btn_top_detail);
			btnTopDetail.setOnClickListener(this);

			// Starts with NEW selected, the same order the bus event uses when it opens a genre.
			setOrderByTextView(true);

			view.setFocusableInTouchMode(true);
			view.requestFocus();
		} catch (Exception e) {
			LogUtil.e(e);
		}

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// The cast assumes the host activity is MainActivity; the activity is handed this
		// instance.
		if (getActivity() != null) {
			((MainActivity) getActivity()).setGenreFragment(this);
		}
	}

	@Override
	public void onDestroy() {
		BusProvider.getInstance().unregister(this);

		// allHide here, unlike hide in onPause, dismisses every loading dialog still open.
		LoadingDialog.allHide();

		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();

		isShowPage = true;

		// With the detail list showing, only the favorite marks on loaded rows are refreshed, with
		// no network call; otherwise the genre list is fetched only when the adapter is still
		// empty.
		if (layoutGenreDetail.getVisibility() == View.VISIBLE) {
			updateGenreDetailList();
		} else {
			if (genreRecyclerAdapter.getList() == null || genreRecyclerAdapter.getList().size() <= 0) {
				netReqList();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		isShowPage = false;
		LoadingDialog.hide();
	}

	@Override
	public void onClick(View view) {
		try {
			if (view.equals(btnTop)) {
				recyclerviewGenre.getLayoutManager().scrollToPosition(0);
			} else if (view.equals(btnTopDetail)) {
				recyclerviewGenreDetail.getLayoutManager().scrollToPosition(0);
			} else if (view.equals(orderByNewTextView)) {
				// Tapping the tab that is already selected does nothing. The tab must be selected
				// before the request, because the private netReqDetailList reads the selection to
				// choose the order, and the reload starts again at page 1.
				if (!orderByNewTextView.isSelected()) {
					setOrderByTextView(true);
					netReqDetailList(1);
				}
			} else if (view.equals(orderByBestTextView)) {
				if (!orderByBestTextView.isSelected()) {
					setOrderByTextView(false);
					netReqDetailList(1);
				}
			} else if (view.getId() == R.id.layout_detail_genre_name) {
				// Tapping the genre-name header acts like the back key.
				backKeyEvent();
			}
		} catch (Exception e) {
			if (BuildConfig.LOGING)
				LogUtil.e(e);
		}
	}

	/**
	 * Opens the detail view for the genre carried by the event, ignoring a null payload; it
	 * requests page 1 sorted by NEW, then swaps the layouts.
	 */
	@Subscribe
	public void genreDetailCallBusEvent(BusEvents.GenreDetailCallBusEvent busEvent) {
		GenreObject object = busEvent.getRetunValue();
		if (object != null) {
			netReqDetailList(object.getGenreName(), object.getGenreId(), GENRE_PROGRAM_LIST_ORDER_BY_NEW, 1);

			layoutGenre.setVisibility(View.GONE);
			layoutGenreDetail.setVisibility(View.VISIBLE);
		}
	}

	private void netReqList() {
		try {
			LogUtil.d(TAG + " netReqList()");

			// Only the UNKNOWN network state blocks the request; every other state goes ahead.
			if (AndroidUtil.getNetworkState(getActivity()) != NetworkInfo.State.UNKNOWN) {
				if (isShowPage)
					LoadingDialog.show(getActivity(), true);

				((MainActivity) getActivity()).getCompositeDisposable().add(
						RetrofitNetworkManager.getInstance(getString(R.string.api_app_base)).requestGetGenre()
								.subscribeWith(new ResourceSubscriber<GenreObjects>() {
									@Override
									public void onNext(GenreObjects objects) {
										LogUtil.d("obj = " + objects.toString());

										// Replaces the whole genre list; the loading dialog is
										// hidden later, in onComplete or onError.
										genreRecyclerAdapter.setList(objects.getArrayList());
									}

									@Override
									public void onError(Throwable e) {
										if (BuildConfig.LOGING)
											LogUtil.e(e.toString());

										if (isShowPage)
											LoadingDialog.hide();

										Toast.makeText(getActivity(), getActivity().getString(R.string.network_error), Toast.LENGTH_LONG).show();
									}

									@Override
									public void onComplete() {
										if (isShowPage)
											LoadingDialog.hide();
									}
								})
				);
			} else {
				Toast.makeText(getActivity(), getActivity().getString(R.string.network_unknown), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			// Failures thrown while setting up the request show the network error, and allHide
			// closes any dialog shown above.
			LogUtil.e(e);
			Toast.makeText(getActivity(), getActivity().getString(R.string.network_error), Toast.LENGTH_LONG).show();
			LoadingDialog.allHide();
		}
	}

	RecyclerView.OnScrollListener recyclerOnScrollListener = new RecyclerView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
			super.onScrollStateChanged(recyclerView, newState);
		}

		@Override
		public void onScrolled(RecyclerView view, int dx, int dy) {
			super.onScrolled(view, dx, dy);
			try {
				if (view.equals(recyclerviewGenre)) {
					// The scroll-to-top button appears once the first visible row is index 4 or
					// later.
					if (((LinearLayoutManager) view.getLayoutManager()).findFirstVisibleItemPosition() > 3) {
						btnTop.setVisibility(View.VISIBLE);
					} else {
						btnTop.setVisibility(View.GONE);
					}
				} else if (view.equals(recyclerviewGenreDetail)) {
					if (programObjects != null) {
						final RecyclerViewPositionHelper helper = RecyclerViewPositionHelper.createHelper(view);
						final int visibleThreshold = 0;
						final int childCount = view.getChildCount();
						final int itemCount = helper.getItemCount(); // 전체 item 갯수
						// With a threshold of 0, this fires when the first visible index is at
						// least itemCount minus childCount, meaning the last row is on screen. For
						// example, 20 items and 6 children fire from index 14. An empty list never
						// pages, and the flag blocks repeats while a page is loading.
						if (helper.findFirstVisibleItemPosition() >= itemCount - childCount - visibleThreshold && itemCount != 0 && !isListScrollReq) {
							if (BuildConfig.LOGING)
								LogUtil.d("programObjects.getCurrentPage() = " + programObjects.getCurrentPage() + ", programObjects.getTotalCount() = " + programObjects.getTotalCount());

							// Page numbers arrive as strings; a non-numeric value throws
							// NumberFormatException, which the catch below logs, skipping paging
							// for that scroll event.
							int curPage = Integer.parseInt(programObjects.getCurrentPage());
							int totalPage = Integer.parseInt(programObjects.getTotalPage());

							// With current page "2" and total "5", page 3 is requested; at "5" of
							// "5" nothing happens.
							if (curPage < totalPage) {
								if (BuildConfig.LOGING)
									LogUtil.d("Loading next items");
								// Set before the request so further onScrolled calls in the same
								// fling do not queue another page.
								isListScrollReq = true;

								netReqDetailList(curPage + 1);
							}
						}
					}

					if (((LinearLayoutManager) view.getLayoutManager()).findFirstVisibleItemPosition() > 3) {
						btnTopDetail.setVisibility(View.VISIBLE);
					} else {
						btnTopDetail.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				if (BuildConfig.LOGING)
					LogUtil.e(e);
			}
		}
	};

	/**
	 * Sets the genre, header text and sort tab, then fetches the given page. Its subscriber does
	 * not check the sequence number, but incrementing detailReqSeq makes any pending response from
	 * the private overload discard itself.
	 */
	public void netReqDetailList(String genreName, String genreId, String orderBy, int curPage) {
		try {
			this.genreId = genreId;
			if (BuildConfig.LOGING)
				LogUtil.d("this.genreName = " + genreName);
			if (BuildConfig.LOGING)
				LogUtil.d("this.genreId = " + this.genreId);

			genreTextView.setText(genreName);
			if (orderBy.equalsIgnoreCase(GENRE_PROGRAM_LIST_ORDER_BY_BEST)) {
				setOrderByTextView(false);
			} else {
				setOrderByTextView(true);
			}

			LogUtil.d(TAG + " netReqDetailList()");

			if (AndroidUtil.getNetworkState(getActivity()) != NetworkInfo.State.UNKNOWN) {
				if (isShowPage)
					LoadingDialog.show(getActivity(), true);

				detailReqSeq++;
				((MainActivity) getActivity()).getCompositeDisposable().add(
						RetrofitNetworkManager.getInstance(getString(R.string.api_app_base)).requestGetGenreProgramList(this.genreId, orderBy, String.valueOf(curPage))
								.subscribeWith(new ResourceSubscriber<ProgramObjects>() {
									@Override
									public void onNext(ProgramObjects objects) {
										LogUtil.d("obj = " + objects.toString());

										// Page 1 clears the adapter and scrolls to the top, so a
										// new genre or sort replaces the rows, while later pages
										// append.
										programObjects = objects;

										if (Integer.parseInt(programObjects.getCurrentPage()) == 1) {
											programRecyclerAdapter.getList().clear();
											recyclerviewGenreDetail.getLayoutManager().scrollToPosition(0);
										}

										// 즐겨찾기 여부 표시
										ArrayList<ProgramObject> dbList = null;
										try {
											// Favorites are read only with READ_EXTERNAL_STORAGE
											// granted; otherwise the list is empty and every row
											// ends up unmarked. If the database throws, dbList
											// stays null and rows are only reset.
											if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
												dbList = AppFavoritesDB.getInstance(getActivity(), AppApplication.isScopedStorageMode(), false).sFavoritesProgramT();
											} else {
												dbList = new ArrayList<ProgramObject>();
											}
										} catch (Exception e) {
											if (BuildConfig.LOGING)
												LogUtil.e(e);
										}
										// Each row is first reset to false, so a row no longer in
										// favorites loses its mark, then set true if its id
										// matches any favorite id, ignoring case.
										for (int i = 0; i < programObjects.getArrayList().size(); i++) {
											programObjects.getArrayList().get(i).setFavorites(false);
											if (dbList != null) {
												for (int j = 0; j < dbList.size(); j++) {
													if (programObjects.getArrayList().get(i).getProgramId().equalsIgnoreCase(dbList.get(j).getProgramId())) {
														programObjects.getArrayList().get(i).setFavorites(true);
													}
												}
											}
										}
										// The whole adapter is redrawn after the page is appended.
										programRecyclerAdapter.getList().addAll(programObjects.getArrayList());
										programRecyclerAdapter.notifyDataSetChanged();
									}

									@Override
									public void onError(Throwable e) {
										// Clearing the flag on error lets the next end-of-list
										// scroll retry the same page.
										isListScrollReq = false;

										if (BuildConfig.LOGING)
											LogUtil.e(e.toString());

										if (isShowPage)
											LoadingDialog.hide();

										Toast.makeText(getActivity(), getActivity().getString(R.string.network_error), Toast.LENGTH_LONG).show();
									}

									@Override
									public void onComplete() {
										isListScrollReq = false;

										if (isShowPage)
											LoadingDialog.hide();
									}
								})
				);
			} else {
				Toast.makeText(getActivity(), getActivity().getString(R.string.network_unknown), Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			if (BuildConfig.LOGING)
				LogUtil.e(e);

			Toast.makeText(getActivity(), getActivity().getString(R.string.network_error), Toast.LENGTH_LONG).show();
			LoadingDialog.allHide();
		}
	}

	/**
	 * Uses the stored genreId and the selected sort tab; called for scroll paging and tab
	 * switches.
	 */
	private void netReqDetailList(int curPage) {
		LogUtil.d(TAG + " netReqDetailList()");

		if (AndroidUtil.getNetworkState(getActivity()) != NetworkInfo.State.UNKNOWN) {
			if (isShowPage)
				LoadingDialog.show(getActivity(), true);

			String orderBy = orderByNewTextView.isSelected() ? GENRE_PROGRAM_LIST_ORDER_BY_NEW : GENRE_PROGRAM_LIST_ORDER_BY_BEST;
			// Captures this request's number for the staleness check in onNext.
			final int reqSeq = ++detailReqSeq;

			((MainActivity) getActivity()).getCompositeDisposable().add(
					RetrofitNetworkManager.getInstance(getString(R.string.api_app_base)).requestGetGenreProgramList(genreId, orderBy, String.valueOf(curPage))
							.subscribeWith(new ResourceSubscriber<ProgramObjects>() {
								@Override
								public void onNext(ProgramObjects objects) {
									LogUtil.d("obj = " + objects.toString());

									// If BEST is tapped and then NEW, requests 3 and 4 are sent,
									// and the late response of request 3 is dropped here.
									if (reqSeq != detailReqSeq)
										return;

									programObjects = objects;

									if (Integer.parseInt(programObjects.getCurrentPage()) == 1) {
										programRecyclerAdapter.getList().clear();
										recyclerviewGenreDetail.getLayoutManager().scrollToPosition(0);
									}

									// 즐겨찾기 여부 표시
									ArrayList<ProgramObject> dbList = null;
									try {
										if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
											dbList = AppFavoritesDB.getInstance(getActivity(), AppApplication.isScopedStorageMode(), false).sFavoritesProgramT();
										} else {
											dbList = new ArrayList<ProgramObject>();
										}
									} catch (Exception e) {
										if (BuildConfig.LOGING)
											LogUtil.e(e);
									}
									for (int i = 0; i < programObjects.getArrayList().size(); i++) {
										programObjects.getArrayList().get(i).setFavorites(false);
										if (dbList != null) {
											for (int j = 0; j < dbList.size(); j++) {
												if (programObjects.getArrayList().get(i).getProgramId().equalsIgnoreCase(dbList.get(j).getProgramId())) {
													programObjects.getArrayList().get(i).setFavorites(true);
												}
											}
										}
									}
									programRecyclerAdapter.getList().addAll(programObjects.getArrayList());
									programRecyclerAdapter.notifyDataSetChanged();
								}

								@Override
								public void onError(Throwable e) {
									isListScrollReq = false;

									if (BuildConfig.LOGING)
										LogUtil.e(e.toString());

									if (isShowPage)
										LoadingDialog.hide();

									Toast.makeText(getActivity(), getActivity().getString(R.string.network_error), Toast.LENGTH_LONG).show();
								}

								@Override
								public void onComplete() {
									isListScrollReq = false;

									if (isShowPage)
										LoadingDialog.hide();
								}
							})
			);
		} else {
			// No subscriber exists on this path to clear the flag, so it is cleared here to allow
			// a later retry.
			isListScrollReq = false;
			Toast.makeText(getActivity(), getActivity().getString(R.string.network_unknown), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Keeps exactly one tab selected; the private netReqDetailList reads this selection as the
	 * current order.
	 */
	private void setOrderByTextView(boolean isNewOrderBy) {
		if (isNewOrderBy) {
			orderByNewTextView.setSelected(true);
			orderByBestTextView.setSelected(false);
		} else {
			orderByNewTextView.setSelected(false);
			orderByBestTextView.setSelected(true);
		}
	}

	/**
	 * Re-marks favorites on the rows already loaded, with the same permission and matching rules
	 * as page loading, without a network call; an empty list is skipped.
	 */
	public void updateGenreDetailList() {
		if (BuildConfig.LOGING)
			LogUtil.d("장르 데이터 셋팅.");

		if (programRecyclerAdapter.getList().size() > 0) {
			ArrayList<ProgramObject> dbList = null;
			try {
				if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
					dbList = AppFavoritesDB.getInstance(getActivity(), AppApplication.isScopedStorageMode(), false).sFavoritesProgramT();
				} else {
					dbList = new ArrayList<ProgramObject>();
				}
			} catch (Exception e) {
				if (BuildConfig.LOGING)
					LogUtil.e(e);
			}

			for (int i = 0; i < programRecyclerAdapter.getList().size(); i++) {
				programRecyclerAdapter.getList().get(i).setFavorites(false);
				if (dbList != null) {
					for (int j = 0; j < dbList.size(); j++) {
						if (programRecyclerAdapter.getList().get(i).getProgramId().equalsIgnoreCase(dbList.get(j).getProgramId())) {
							programRecyclerAdapter.getList().get(i).setFavorites(true);
						}
					}
				}
			}
			programRecyclerAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * From the detail view, returns to the genre list; from the genre list, passes control to
	 * MainActivity.checkReflushCheck.
	 */
	public void backKeyEvent() {
		if (layoutGenreDetail.getVisibility() == View.VISIBLE) {
			layoutGenre.setVisibility(View.VISIBLE);
			layoutGenreDetail.setVisibility(View.GONE);
		} else {
			((MainActivity) getActivity()).checkReflushCheck(0);
		}
	}

	/**
	 * Forces the genre list view; does nothing if it is already showing.
	 */
	public void setQuickGenre() {
		if (layoutGenreDetail.getVisibility() == View.VISIBLE) {
			layoutGenre.setVisibility(View.VISIBLE);
			layoutGenreDetail.setVisibility(View.GONE);
		}
	}

	/**
	 * Routes through the bus so that opening a genre from outside follows the same path as
	 * genreDetailCallBusEvent.
	 */
	public void setQuickGenreDetail(GenreObject object) {
		BusProvider.getInstance().post(new BusEvents.GenreDetailCallBusEvent(object));
	}

}
