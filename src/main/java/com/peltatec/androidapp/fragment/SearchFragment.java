/*
 * Runs a search screen with three panels: a best-keyword panel, a program result list and a cast
 * result list, with the current one held in currentView. Typing into the keyword box requests
 * autocomplete suggestions. Pressing Enter, tapping the search button, or picking a best or
 * suggested keyword all go through onKey. onKey checks the keyword, saves it to the search-word
 * DB, switches to the program tab and requests page 1 of both result lists. Scrolling near the end
 * of a list requests its next page, with isListScrollReq as the guard shared by both lists. Every
 * RxJava request is added to the host MainActivity's composite disposable, and Otto bus events
 * re-run the search or update download flags.
 */
package com.peltatec.androidapp.fragment;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteException;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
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
import com.peltatec.androidapp.adapter.AutoKeywordListAdapter;
import com.peltatec.androidapp.adapter.Listener.RecyclerViewPositionHelper;
import com.peltatec.androidapp.adapter.recyclerview.BestKeywordRecyclerViewAdapter;
import com.peltatec.androidapp.adapter.recyclerview.LastKeywordRecyclerViewAdapter;
import com.peltatec.androidapp.adapter.recyclerview.ProgramRecyclerViewAdapter;
import com.peltatec.androidapp.adapter.recyclerview.SearchCastListRecyclerViewAdapter;
import com.peltatec.androidapp.adapter.recyclerview.util.BestKeywordDividerItemDecoration;
import com.peltatec.androidapp.db.AppFavoritesDB;
import com.peltatec.androidapp.db.AppLastDB;
import com.peltatec.androidapp.db.AppSearchWordDB;
import com.peltatec.androidapp.network.RetrofitNetworkManager;
import com.peltatec.androidapp.object.CastObjects;
import com.peltatec.androidapp.object.ProgramObjects;
import com.peltatec.androidapp.otto.BusEvents;
import com.peltatec.androidapp.otto.BusProvider;
import com.peltatec.androidapp.service.DownloadService;
import com.google.gson.JsonObject;
import com.elrotec.android.ui.LoadingDialog;
import com.elrotec.android.util.AndroidUtil;
import com.elrotec.android.util.LogUtil;
import com.squareup.otto.Subscribe;

import io.reactivex.subscribers.ResourceSubscriber;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance is the click, key, item-click and touch listener for many child views, and each
 * handler picks its branch by comparing the view argument with the stored view fields.
 */
public class SearchFragment extends Fragment implements View.OnClickListener, View.OnKeyListener, AdapterView.OnItemClickListener, View.OnTouchListener {

	public static final String TAG = "SearchFragment";
	/**
	 * View-state codes stored in currentView; backKeyEvent steps back from CAST to PROGRAM to
	 * BEST.
	 */
	public static final int SEARCH_FRAGMENT_VIEW_BEST = 0;
	public static final int SEARCH_FRAGMENT_VIEW_PROGRAM = 1;
	public static final int SEARCH_FRAGMENT_VIEW_CAST = 2;
	/**
	 * Read from the "position" argument in onCreate, or 0 when the fragment has no arguments.
	 */
	private int mPosition;

	/**
	 * Selects which panel setCurrentView shows and which branch onResume, backKeyEvent and onClick
	 * take.
	 */
	private int currentView = SEARCH_FRAGMENT_VIEW_BEST;
	private EditText keywordEditText;
	private Button searchImageButton;
	private ImageView imgSearchKeywordDel;

	// Category HOME
	private LinearLayout layoutBest;
	private RecyclerView bestKeywordListView;

	// TAB
	private LinearLayout layoutTab;
	private TextView programSearchCountTextView;
	private TextView castSearchCountTextView;

	// Category - Program
	private RelativeLayout layoutProgram;
	private RecyclerView recyclerViewProgram;
	private ProgramRecyclerViewAdapter programRecyclerAdapter;
	/**
	 * Set true just before the scroll listener asks for a next page, and cleared on completion,
	 * error or a failed request; while it is true, scroll callbacks start no more page requests,
	 * for either list.
	 */
	private boolean isListScrollReq = false;
	/**
	 * Last program response; its current and total page strings decide whether scrolling loads
	 * another page.
	 */
	private ProgramObjects programObjects;
	private TextView textProgramNoData;

	// Category - CAST
	private RelativeLayout layoutCast;
	private RecyclerView recyclerViewCast;
	private SearchCastListRecyclerViewAdapter castListRecyclerAdapter;
	private TextView textCastNoData;

	/**
	 * Last cast response, used the same way as programObjects for paging the cast list.
	 */
	private CastObjects castObjects;
	/**
	 * Last submitted keyword, stored by both list requests and reused by onResume and by next-page
	 * requests.
	 */
	private String keyword;
	/**
	 * True between onResume and onPause; the loading dialog is shown and hidden only while this is
	 * true.
	 */
	private boolean isShowPage = false;
	private ImageButton btnTop;
	/**
	 * True while the focused box holds text; an autocomplete response is applied only if it is
	 * still true, so onKey clearing it drops answers that arrive after a search.
	 */
	private boolean isAutoWordActive;
	private LinearLayout autoKeywordLayout;
	/**
	 * Backs the suggestion adapter; onItemClick indexes into it, so it must match what the list
	 * view shows.
	 */
	private ArrayList<String> autoKeywordArrayList;
	private AutoKeywordListAdapter autoAdapter;
	private ListView autoKeywordListView;
	private TextView autoKeywordCloseImageButton;
	private TextView textRecommendWord, textLastWord;
	private RecyclerView lastKeywordRecyclerview;
	private LastKeywordRecyclerViewAdapter lastKeywordRecyclerViewAdapter;

	/**
	 * Null until the first best-keyword response; because the instance is retained, a rebuilt view
	 * can reuse it without a new request.
	 */
	private ArrayList<String> bestKeywordArrayList;

	/**
	 * Stores the position in the arguments Bundle, so it is restored when the system recreates the
	 * fragment.
	 */
	public static SearchFragment newInstance(int position) {
		SearchFragment fragment = new SearchFragment();
		Bundle args = new Bundle();
		args.putInt("position", position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Retaining the instance keeps fields such as bestKeywordArrayList across configuration
		// changes; the bus registration here is paired with the unregister in onDestroy.
		setRetainInstance(true);
		mPosition = getArguments() != null ? getArguments().getInt("position") : 0;
		BusProvider.getInstance().register(this);
	}

	@SuppressLint("NewApi")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_search, container, false);
		// All view setup is in one try; if any step throws, the error is logged and the partly
		// wired root view is still returned.
		try {
			keywordEditText = rootView.findViewById(R.id.search_keywork_edittext);
			keywordEditText.addTextChangedListener(new TextWatcher() {
				@Override
				public void afterTextChanged(Editable s) {
					// Text set while the box has no focus starts no autocomplete request, for
					// example setText("") from setCurrentView after onKey cleared the focus.
					if (!keywordEditText.isFocused()) {
						return;
					}
					// Any non-empty text, even only spaces, starts a request; netReqAutoList trims
					// it and resets the layout when nothing is left.
					if (s.toString().length() > 0) {
						isAutoWordActive = true;
						netReqAutoList();
					} else {
						isAutoWordActive = false;
						autoKeywordLayout.setVisibility(View.GONE);
					}
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
			});
			keywordEditText.setOnKeyListener(SearchFragment.this);
			keywordEditText.setOnTouchListener(SearchFragment.this);

			searchImageButton = rootView.findViewById(R.id.search_imagebutton);
			searchImageButton.setOnClickListener(SearchFragment.this);
			imgSearchKeywordDel = rootView.findViewById(R.id.img_search_keyword_del);
			imgSearchKeywordDel.setOnClickListener(SearchFragment.this);

			// Category - HOME
			layoutBest = rootView.findViewById(R.id.search_activity_best_keyword_layout);
			bestKeywordListView = rootView.findViewById(R.id.search_activity_best_keyword_recyclerview);
			// With a retained non-empty list the best-keyword adapter is built at once; otherwise
			// onResume fetches the list.
			if (bestKeywordArrayList != null && bestKeywordArrayList.size() > 0) {
				bestKeywordListView.addItemDecoration(new BestKeywordDividerItemDecoration(getActivity()));
				bestKeywordListView.setLayoutManager(new LinearLayoutManager(getActivity()));
				bestKeywordListView.setItemAnimator(new DefaultItemAnimator());
				bestKeywordListView.setAdapter(new BestKeywordRecyclerViewAdapter(bestKeywordArrayList));
			}

			// TAB
			layoutTab = rootView.findViewById(R.id.layout_tab);
			programSearchCountTextView = rootView.findViewById(R.id.search_activity_program_tab_count_textview);
			programSearchCountTextView.setOnClickListener(SearchFragment.this);
			castSearchCountTextView = rootView.findViewById(R.id.search_activity_cast_tab_count_textview);
			castSearchCountTextView.setOnClickListener(SearchFragment.this);

			// Category - Program
			layoutProgram = rootView.findViewById(R.id.layout_program);
			recyclerViewProgram = rootView.findViewById(R.id.recyclerview_program);
			// Both result lists share one scroll listener, which tells them apart by reference.
			recyclerViewProgram.addOnScrollListener(recyclerOnScrollListener);
			programRecyclerAdapter = new ProgramRecyclerViewAdapter(new ArrayList<ProgramObject>(), 5);
			recyclerViewProgram.setLayoutManager(new LinearLayoutManager(getActivity()));
			recyclerViewProgram.setItemAnimator(new DefaultItemAnimator());
			recyclerViewProgram.setAdapter(programRecyclerAdapter);
			textProgramNoData = rootView.findViewById(R.id.text_program_no_data);

			// Category - CAST
			layoutCast = rootView.findViewById(R.id.layout_cast);
			recyclerViewCast = rootView.findViewById(R.id.recyclerview_cast);
			recyclerViewCast.addOnScrollListener(recyclerOnScrollListener);
			castListRecyclerAdapter = new SearchCastListRecyclerViewAdapter(new ArrayList<CastObject>(), null, true);
			recyclerViewCast.setLayoutManager(new LinearLayoutManager(getActivity()));
			recyclerViewCast.setItemAnimator(new DefaultItemAnimator());
			recyclerViewCast.setAdapter(castListRecyclerAdapter);
			textCastNoData = rootView.findViewById(R.id.text_cast_no_data);

			btnTop = rootView.findViewById(R.id.btn_top);
			btnTop.setOnClickListener(SearchFragment.this);

			// AUTO KEYWORD
			autoKeywordLayout = rootView.findViewById(R.id.search_activity_auto_keyword_layout);

			textRecommendWord = rootView.findViewById(R.id.text_recommend_word);
			textRecommendWord.setOnClickListener(SearchFragment.this);
			textRecommendWord.setSelected(true);
			textLastWord = rootView.findViewById(R.id.text_last_word);
			textLastWord.setOnClickListener(SearchFragment.this);
			autoKeywordListView = rootView.findViewById(R.id.search_activity_auto_keyword_listview);
			autoKeywordListView.setOnItemClickListener(SearchFragment.this);
			// The footer holding the close button is inflated without a parent and added as an
			// extra row, so the list has one more position than autoKeywordArrayList has entries.
			View footerView = getLayoutInflater().inflate(R.layout.view_holder_search_footer, null, false);
			autoKeywordCloseImageButton = footerView.findViewById(R.id.search_activity_auto_keyword_close_imagebutton);
			autoKeywordCloseImageButton.setOnClickListener(SearchFragment.this);
			autoKeywordListView.addFooterView(footerView);

			lastKeywordRecyclerview = rootView.findViewById(R.id.search_activity_last_keyword_recyclerview);
			// Starts empty and is filled by updateLastSearchWord when the last-keyword tab is
			// picked.
			lastKeywordRecyclerViewAdapter = new LastKeywordRecyclerViewAdapter(SearchFragment.this, new ArrayList<>());
			lastKeywordRecyclerview.setLayoutManager(new LinearLayoutManager(getActivity()));
			lastKeywordRecyclerview.setItemAnimator(new DefaultItemAnimator());
			lastKeywordRecyclerview.setAdapter(lastKeywordRecyclerViewAdapter);

			programSearchCountTextView.setSelected(false);
			castSearchCountTextView.setSelected(false);
			// Hides the suggestion layout first, then setCurrentView shows the best panel and
			// clears the keyword box.
			initAutoKeywordLayout();
			setCurrentView(SEARCH_FRAGMENT_VIEW_BEST);
			// The root view takes focus and key events too, but onKey handles only Enter from the
			// keyword box, so every other key returns false and falls through to default handling.
			rootView.setFocusableInTouchMode(true);
			rootView.requestFocus();
			rootView.setOnKeyListener(SearchFragment.this);
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The cast assumes the host is MainActivity, which is handed a reference to this fragment.
		if (getActivity() != null) {
			((MainActivity) getActivity()).setSearchFragment(SearchFragment.this);
		}
	}

	@Override
	public void onDestroy() {
		// Matches the register in onCreate, so the bus no longer delivers events to this fragment
		// after it is destroyed.
		BusProvider.getInstance().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		isShowPage = true;
		layoutBest.requestFocus();
		// On the best panel, best keywords are fetched only when none are cached; on a result
		// panel both lists are reloaded from page 1 with the stored keyword, which clears any
		// extra pages loaded before.
		if (currentView == SEARCH_FRAGMENT_VIEW_BEST) {
			if (bestKeywordArrayList == null || bestKeywordArrayList.size() <= 0) {
				netReqBestkeyword();
			}
		} else {
			netResProgramList(keyword, 1);
			netResCastList(keyword, 1);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Hides the soft keyboard for the keyword box whenever the fragment leaves the foreground.
		InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(keywordEditText.getWindowToken(), 0);
		isShowPage = false;
	}

	/**
	 * Applies a download start or cancel for one cast to the shown cast list.
	 */
	@Subscribe
	public void refreshCastListBusEvent(BusEvents.RefreshCastListBusEvent event) {
		updateCastList(event.getRetunValue().isCancle(), event.getRetunValue().getCastObject());
	}

	/**
	 * Puts the tapped best keyword in the box and simulates Enter, so it gets the same length
	 * check, saving and search as typed text.
	 */
	@Subscribe
	public void BestKeywordOnItemClickBusEvent(BusEvents.BestKeywordOnItemClickBusEvent event) {
		autoKeywordLayout.setVisibility(View.GONE);
		layoutBest.setVisibility(View.GONE);
		keywordEditText.setText(event.getRetunValue());
		onKey(keywordEditText, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/**
	 * When a result panel is showing, re-submits the box text. The favorite and download flags
	 * depend on the storage permission, so they are recomputed.
	 */
	@Subscribe
	public void permissionRefreshViewBusEvent(BusEvents.PermissionRefreshViewBusEvent event) {
		if (currentView == SEARCH_FRAGMENT_VIEW_BEST) {
			return;
		}
		onKey(keywordEditText, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
	}

	/**
	 * Hides every panel, the top button and the suggestion layout and deselects both tabs, then
	 * shows only what the chosen type needs; a value other than the three constants leaves
	 * everything hidden.
	 */
	public void setCurrentView(int type) {
		currentView = type;
		layoutBest.setVisibility(View.GONE);
		layoutTab.setVisibility(View.GONE);
		layoutProgram.setVisibility(View.GONE);
		layoutCast.setVisibility(View.GONE);
		btnTop.setVisibility(View.GONE);
		programSearchCountTextView.setSelected(false);
		castSearchCountTextView.setSelected(false);
		initAutoKeywordLayout();
		switch (currentView) {
			case SEARCH_FRAGMENT_VIEW_BEST:
				// Clearing the text fires the watcher; if the box has focus, that sets
				// isAutoWordActive false and hides the suggestions.
				keywordEditText.setText("");
				layoutBest.setVisibility(View.VISIBLE);
				break;
			case SEARCH_FRAGMENT_VIEW_PROGRAM:
				layoutTab.setVisibility(View.VISIBLE);
				layoutProgram.setVisibility(View.VISIBLE);
				programSearchCountTextView.setSelected(true);
				// The top button appears only when the first visible row is past index 3: row 4
				// shows it, row 3 hides it. The scroll listener uses the same threshold.
				if(((LinearLayoutManager) recyclerViewProgram.getLayoutManager()).findFirstVisibleItemPosition() > 3) {
					btnTop.setVisibility(View.VISIBLE);
				} else {
					btnTop.setVisibility(View.GONE);
				}
				break;
			case SEARCH_FRAGMENT_VIEW_CAST:
				layoutTab.setVisibility(View.VISIBLE);
				layoutCast.setVisibility(View.VISIBLE);
				castSearchCountTextView.setSelected(true);
				if(((LinearLayoutManager) recyclerViewCast.getLayoutManager()).findFirstVisibleItemPosition() > 3) {
					btnTop.setVisibility(View.VISIBLE);
				} else {
					btnTop.setVisibility(View.GONE);
				}
				break;
		}
	}

	/**
	 * Fetches suggestions for the current text and, on a non-empty answer, replaces the list and
	 * adapter and shows the layout on the recommend tab. An empty answer leaves earlier
	 * suggestions in place when there are any, and otherwise resets the layout.
	 */
	private void netReqAutoList() {
		try {
			LogUtil.d(TAG + " netReqAutoList()");
			// Nothing is requested when the network state is UNKNOWN; other states go ahead.
			if (AndroidUtil.getNetworkState(getActivity()) != NetworkInfo.State.UNKNOWN) {
				String word = keywordEditText.getText().toString().trim();
				if (word.length() > 0) {
					((MainActivity) getActivity()).getCompositeDisposable().add(RetrofitNetworkManager.getInstance(getString(R.string.api_app_base)).requestGetAutoKeyword(keywordEditText.getText().toString()).subscribeWith(new ResourceSubscriber<JsonObject>() {
						@Override
						public void onNext(JsonObject obj) {
							LogUtil.d("obj = " + obj.toString());
							try {
								// Checked on arrival because a search submitted meanwhile sets the
								// flag false, and a stale list must not reopen over the results.
								if (isAutoWordActive) {
									JSONObject responseObject = new JSONObject(obj.toString());
									// Expects an "AUTOCOMP_DATA" array of objects that each carry
									// "AUTO_WORD"; a missing key throws a JSONException, which is
									// caught below and leaves the shown suggestions unchanged.
									JSONArray keywordArray = responseObject.getJSONArray("AUTOCOMP_DATA");
									ArrayList<String> autoKeywordArrayList = new ArrayList<>();
									for (int i = 0; i < keywordArray.length(); i++) {
										JSONObject dataObject = keywordArray.getJSONObject(i);
										String keywordString = dataObject.getString("AUTO_WORD");
										autoKeywordArrayList.add(keywordString);
									}
									if (autoKeywordArrayList.size() > 0) {
										if (SearchFragment.this.autoAdapter != null) {
											SearchFragment.this.autoAdapter.clear();
											SearchFragment.this.autoAdapter = null;
										}
										if (SearchFragment.this.autoKeywordArrayList != null) {
											SearchFragment.this.autoKeywordArrayList.clear();
											SearchFragment.this.autoKeywordArrayList = null;
										}
										// The response is copied into a new field list, so the
										// adapter never shares the local list built above.
										SearchFragment.this.autoKeywordArrayList = new ArrayList<>();
										SearchFragment.this.autoKeywordArrayList.addAll(autoKeywordArrayList);
										autoKeywordLayout.setVisibility(View.VISIBLE);
										// Runs the onClick branch for the recommend tab, which
										// shows the suggestion list and hides the last-keyword
										// list.
										textRecommendWord.performClick();
										autoAdapter = new AutoKeywordListAdapter(getActivity(), SearchFragment.this.autoKeywordArrayList);
										autoKeywordListView.setAdapter(autoAdapter);
										autoAdapter.notifyDataSetChanged();
										if (!isAutoWordActive) {
											autoKeywordLayout.setVisibility(View.GONE);
										}
									} else {
										if (SearchFragment.this.autoKeywordArrayList.size() == 0) {
											initAutoKeywordLayout();
										}
									}
								}
							} catch (Exception e) {
								LogUtil.e(e);
							}
						}

						@Override
						public void onError(Throwable t) {
							// Errors are only logged, and only when BuildConfig.LOGING is set; the
							// screen is left as it is.
							if (BuildConfig.LOGING) {
								LogUtil.e(t.toString());
							}
						}

						@Override
						public void onComplete() {
						}
					}));
				} else {
					// Text made only of spaces trims to empty, so the suggestion layout is reset
					// and no request is sent.
					initAutoKeywordLayout();
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Hides the suggestions, empties the backing list and drops the adapter reference;
	 * netReqAutoList builds a new adapter on the next non-empty answer.
	 */
	public void initAutoKeywordLayout() {
		autoKeywordLayout.setVisibility(View.GONE);
		if (autoKeywordArrayList != null) {
			autoKeywordArrayList.clear();
		}
		if (autoAdapter != null) {
			autoAdapter = null;
		}
	}

	/**
	 * Fetches the best keywords once and installs the same decoration, layout manager and adapter
	 * as the cached path in onCreateView.
	 */
	private void netReqBestkeyword() {
		try {
			LogUtil.d(TAG + " netReqBestkeyword()");
			if (AndroidUtil.getNetworkState(getActivity()) != NetworkInfo.State.UNKNOWN) {
				((MainActivity) getActivity()).getCompositeDisposable().add(RetrofitNetworkManager.getInstance(getString(R.string.api_app_base)).requestGetBestSearchWord().subscribeWith(new ResourceSubscriber<JsonObject>() {
					@Override
					public void onNext(JsonObject obj) {
						LogUtil.d("json = " + obj.toString());
						try {
							JSONObject jsonObj = new JSONObject(obj.toString());
							// A missing or null "BESTKEYWORD" leaves bestKeywordArrayList as it
							// was, so while it is still null or empty the next onResume on the
							// best panel asks again.
							if (!jsonObj.isNull("BESTKEYWORD")) {
								JSONArray bestKeywords = jsonObj.getJSONArray("BESTKEYWORD");
								bestKeywordArrayList = new ArrayList<>();
								for (int i = 0; i < bestKeywords.length(); i++) {
									// Each entry is cast to String; a non-string entry throws
									// ClassCastException, which is caught and logged.
									bestKeywordArrayList.add((String) bestKeywords.get(i));
								}
								bestKeywordListView.addItemDecoration(new BestKeywordDividerItemDecoration(getActivity()));
								bestKeywordListView.setLayoutManager(new LinearLayoutManager(getActivity()));
								bestKeywordListView.setItemAnimator(new DefaultItemAnimator());
								bestKeywordListView.setAdapter(new BestKeywordRecyclerViewAdapter(bestKeywordArrayList));
							}
						} catch (Exception e) {
							LogUtil.e(e);
						}
					}

					@Override
					public void onError(Throwable t) {
						if (BuildConfig.LOGING) {
							LogUtil.e(t.toString());
						}
					}

					@Override
					public void onComplete() {
					}
				}));
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Requests one program page for the keyword with the fixed type "Cast". Page 1 replaces the
	 * list and scrolls to the top; later pages are appended. Each item's favorite flag is set from
	 * the favorites DB before it is added.
	 */
	public void netResProgramList(String keyword, int page) {
		try {
			LogUtil.d(TAG + " netResProgramList()");
			this.keyword = keyword;
			if (AndroidUtil.getNetworkState(getActivity()) != NetworkInfo.State.UNKNOWN) {
				// The loading dialog is shown for every program page while the fragment is
				// visible, and onComplete or onError hides it.
				if (isShowPage) {
					LoadingDialog.show(getActivity(), true);
				}
				((MainActivity) getActivity()).getCompositeDisposable().add(RetrofitNetworkManager.getInstance(getString(R.string.api_app_base)).requestGetSearchProgramList(keyword, "Cast", String.valueOf(page)).subscribeWith(new ResourceSubscriber<ProgramObjects>() {
					@Override
					public void onNext(ProgramObjects obj) {
						LogUtil.d("obj = " + obj.toString());
						programObjects = obj;
						if (BuildConfig.LOGING) {
							LogUtil.d("programObjects = " + programObjects.toString());
						}
						int currentPageNum = 1;
						try {
							// The server's current page decides between replace and append: "0"
							// and unparsable values are treated as 1 and clear the list, and "3"
							// appends.
							currentPageNum = Integer.parseInt(programObjects.getCurrentPage());
							if (currentPageNum == 0) {
								currentPageNum = 1;
							}
						} catch (Exception e) {
							LogUtil.e(e);
						}
						if (currentPageNum == 1) {
							programRecyclerAdapter.getList().clear();
							recyclerViewProgram.getLayoutManager().scrollToPosition(0);
						}
						if (programObjects.getArrayList() != null && programObjects.getArrayList().size() > 0) {
							ArrayList<ProgramObject> dbList = null;
							try {
								// The favorites DB is read only with storage permission; without
								// it the list is empty, so every item is marked as not a favorite.
								if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
									dbList = AppFavoritesDB.getInstance(getActivity(), AppApplication.isScopedStorageMode(), false).sFavoritesProgramT();
								} else {
									dbList = new ArrayList<>();
								}
							} catch (Exception e) {
								if (BuildConfig.LOGING) {
									LogUtil.e(e);
								}
							}
							// Each item is first reset to false, then set true if any favorite has
							// the same program id, ignoring case; if the DB read threw, dbList is
							// null and all stay false.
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
						}
						// An empty or null total count is shown as "0".
						if (TextUtils.isEmpty(programObjects.getTotalCount())) {
							setProgramSearchCount("0");
						} else {
							setProgramSearchCount(String.valueOf(programObjects.getTotalCount()));
						}
						programRecyclerAdapter.notifyDataSetChanged();
						// Visibility depends on the whole accumulated list, not on this page, so
						// an empty later page keeps the rows on screen.
						if (programRecyclerAdapter.getList().size() > 0) {
							recyclerViewProgram.setVisibility(View.VISIBLE);
							textProgramNoData.setVisibility(View.GONE);
						} else {
							recyclerViewProgram.setVisibility(View.GONE);
							textProgramNoData.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onError(Throwable t) {
						if (BuildConfig.LOGING) {
							LogUtil.e(t.toString());
						}
						// Clearing the paging flag on error lets the next scroll retry the same
						// page.
						isListScrollReq = false;
						if (isShowPage) {
							LoadingDialog.hide();
						}
						Toast.makeText(getActivity(), getActivity().getString(R.string.network_error), Toast.LENGTH_LONG).show();
					}

					@Override
					public void onComplete() {
						isListScrollReq = false;
						if (isShowPage) {
							LoadingDialog.hide();
						}
					}
				}));
			} else {
				// Throwing here sends the no-network case into the catch block below, so it gets
				// the same error toast, paging reset and dialog cleanup as other failures.
				throw new NullPointerException();
			}
		} catch (Exception e) {
			LogUtil.e(e);
			isListScrollReq = false;
			Toast.makeText(getActivity(), getActivity().getString(R.string.network_error), Toast.LENGTH_LONG).show();
			LoadingDialog.allHide();
		}
	}

	/**
	 * Requests one cast page with the fixed type "detail", copies download flags from the download
	 * service, and replaces the list on page 1 or appends on later pages. It also attaches the
	 * recently played casts to the adapter.
	 */
	public void netResCastList(String keyword, int page) {
		try {
			this.keyword = keyword;
			LogUtil.d(TAG + " netResCastList()");
			if (AndroidUtil.getNetworkState(getActivity()) != NetworkInfo.State.UNKNOWN) {
				// The dialog is shown only for pages after the first, so an initial search relies
				// on the program request's dialog.
				if (page > 1) {
					if (isShowPage) {
						LoadingDialog.show(getActivity(), true);
					}
				}
				((MainActivity) getActivity()).getCompositeDisposable().add(RetrofitNetworkManager.getInstance(getString(R.string.api_app_base)).requestGetSearchCastList(keyword, "detail", String.valueOf(page)).subscribeWith(new ResourceSubscriber<CastObjects>() {
					@Override
					public void onNext(CastObjects obj) {
						LogUtil.d("obj = " + obj.toString());
						castObjects = obj;
						// DOWNLOAD STATE UPDATE
						ArrayList<CastObject> downloadCastListItems = null;
						// Download state comes from the download service only with storage
						// permission; for each result the first download entry with the same cast
						// id supplies both flags.
						if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
							downloadCastListItems = DownloadService.getAllDownloadCastArrayList(false);
						} else {
							downloadCastListItems = new ArrayList<>();
						}
						if (castObjects != null && castObjects.getArrayList() != null && castObjects.getArrayList().size() > 0) {
							for (CastObject item : castObjects.getArrayList()) {
								for (CastObject downItem : downloadCastListItems) {
									if (item.getCastId().equals(downItem.getCastId())) {
										item.setClickDownload(downItem.isClickDownload());
										item.setDownloaCompleted(downItem.isDownloaCompleted());
										break;
									}
								}
							}
						}

						int currentPageNum = 1;
						try {
							// Unlike the program handler, a reported page of 0 is not changed to
							// 1, so only "1" or an unparsable value clears the list before adding.
							currentPageNum = Integer.parseInt(castObjects.getCurrentPage());
						} catch (Exception e) {
							LogUtil.e(e);
						}
						if (currentPageNum == 1) {
							castListRecyclerAdapter.getList().clear();
							recyclerViewCast.getLayoutManager().scrollToPosition(0);
						}
						if (castObjects.getArrayList() != null) {
							castListRecyclerAdapter.getList().addAll(castObjects.getArrayList());
						}
						try {
							if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
								if (castListRecyclerAdapter != null) {
									// Recently played casts are read only with permission and
									// handed to the adapter only when there is at least one;
									// database errors of either kind are only logged.
									ArrayList<CastObject> lastCastArrayList = AppLastDB.getInstance(getActivity(), AppApplication.isScopedStorageMode()).sLastCastT();
									if (lastCastArrayList.size() > 0) {
										castListRecyclerAdapter.setLastCastList(lastCastArrayList);
									}
								}
							}
						} catch (SQLiteException s) {
							if (BuildConfig.LOGING) {
								LogUtil.e(s);
							}
						} catch (Exception e) {
							if (BuildConfig.LOGING) {
								LogUtil.e(e);
							}
						}
						castListRecyclerAdapter.notifyDataSetChanged();
						if (castListRecyclerAdapter.getList().size() == 0) {
							recyclerViewCast.setVisibility(View.GONE);
							textCastNoData.setVisibility(View.VISIBLE);
						} else {
							recyclerViewCast.setVisibility(View.VISIBLE);
							textCastNoData.setVisibility(View.GONE);
						}
						// Shows the total, or "0" when the server sends none.
						if (TextUtils.isEmpty(castObjects.getTotalCount())) {
							setCastSearchCount("0");
						} else {
							setCastSearchCount(castObjects.getTotalCount());
						}
					}

					@Override
					public void onError(Throwable t) {
						if (BuildConfig.LOGING) {
							LogUtil.e(t.toString());
						}
						if (isShowPage) {
							LoadingDialog.hide();
						}
						isListScrollReq = false;
						Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_LONG).show();
					}

					@Override
					public void onComplete() {
						isListScrollReq = false;
						if (isShowPage) {
							LoadingDialog.hide();
						}
					}
				}));
			} else {
				// With no network, page 1 fails silently here; only a next-page request shows the
				// "network unknown" toast.
				isListScrollReq = false;
				if (page > 1) {
					Toast.makeText(getActivity(), getActivity().getString(R.string.network_unknown), Toast.LENGTH_LONG).show();
				}
			}
		} catch (Exception e) {
			LogUtil.e(e);
			isListScrollReq = false;
			if (page > 1) {
				Toast.makeText(getActivity(), getActivity().getString(R.string.network_error), Toast.LENGTH_LONG).show();
				LoadingDialog.allHide();
			}
		}
	}

	/**
	 * Loads saved search words from the DB when storage permission is granted, else an empty list,
	 * and replaces the last-keyword adapter contents.
	 */
	public void updateLastSearchWord() {
		ArrayList dbSearchWordObject = null;
		try {
			if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				dbSearchWordObject = AppSearchWordDB.getInstance(getActivity(), AppApplication.isScopedStorageMode()).sSearchWordT();
			} else {
				dbSearchWordObject = new ArrayList<>();
			}
		} catch (Exception e) {
			if (BuildConfig.LOGING) {
				LogUtil.e(e);
			}
		}
		LogUtil.d("dbSearchWordObject = " + dbSearchWordObject.toString());
		lastKeywordRecyclerViewAdapter.setList(dbSearchWordObject);
	}

	/**
	 * Every shown cast with the event's id is updated: a cancel clears both the clicked and
	 * completed flags, and a start marks it clicked and leaves the completed flag alone. The
	 * adapter is told to redraw even when nothing matched.
	 */
	private void updateCastList(boolean isCancle, CastObject returnCastObject) {
		try {
			ArrayList<CastObject> castList = castListRecyclerAdapter.getList();
			if (castList.size() > 0) {
				for (CastObject castObject : castList) {
					if (castObject.getCastId().equals(returnCastObject.getCastId())) {
						if (isCancle) {
							castObject.setClickDownload(false);
							castObject.setDownloaCompleted(false);
						} else {
							// DOWNLOAD START
							castObject.setClickDownload(true);
						}
					}
				}
			}
			castListRecyclerAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * Shows the program tab label with the count in parentheses; a count of "12" ends the label
	 * with "(12)".
	 */
	public void setProgramSearchCount(String count) {
		programSearchCountTextView.setVisibility(View.VISIBLE);
		programSearchCountTextView.setText("방송별" + "(" + count + ")");
	}

	/**
	 * Same pattern as the program tab label, for the cast tab.
	 */
	public void setCastSearchCount(String count) {
		castSearchCountTextView.setVisibility(View.VISIBLE);
		castSearchCountTextView.setText("에피소드별" + "(" + count + ")");
	}

	/**
	 * Back goes from CAST to PROGRAM and from PROGRAM to BEST, which clears the box; on BEST it is
	 * passed to the host with argument 0.
	 */
	public void backKeyEvent() {
		switch (currentView) {
			case SEARCH_FRAGMENT_VIEW_CAST:
				setCurrentView(SEARCH_FRAGMENT_VIEW_PROGRAM);
				break;
			case SEARCH_FRAGMENT_VIEW_PROGRAM:
				setCurrentView(SEARCH_FRAGMENT_VIEW_BEST);
				break;
			case SEARCH_FRAGMENT_VIEW_BEST:
				((MainActivity) getActivity()).checkReflushCheck(0);
				break;
		}
	}

	/**
	 * Dispatches each click by view identity; exceptions are printed and the click is otherwise
	 * ignored.
	 */
	@Override
	public void onClick(View v) {
		try {
			if (v.equals(btnTop)) {
				switch (currentView) {
					case SEARCH_FRAGMENT_VIEW_PROGRAM:
						recyclerViewProgram.getLayoutManager().scrollToPosition(0);
						break;
					case SEARCH_FRAGMENT_VIEW_CAST:
						recyclerViewCast.getLayoutManager().scrollToPosition(0);
						break;
				}
			} else if (v.equals(searchImageButton)) {
				// The search button simulates Enter on the box, so it follows the same path as the
				// keyboard.
				onKey(keywordEditText, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
			} else if (v.equals(programSearchCountTextView)) {
				setCurrentView(SEARCH_FRAGMENT_VIEW_PROGRAM);
			} else if (v.equals(castSearchCountTextView)) {
				setCurrentView(SEARCH_FRAGMENT_VIEW_CAST);
			} else if (v.equals(autoKeywordCloseImageButton)) {
				initAutoKeywordLayout();
			} else if (v.equals(imgSearchKeywordDel)) {
				// Clearing the text fires the watcher, which hides the suggestions if the box has
				// focus.
				keywordEditText.setText("");
			} else if (v.equals(textRecommendWord)) {
				autoKeywordListView.setVisibility(View.VISIBLE);
				lastKeywordRecyclerview.setVisibility(View.GONE);
				textRecommendWord.setSelected(true);
				textLastWord.setSelected(false);
			} else if (v.equals(textLastWord)) {
				autoKeywordListView.setVisibility(View.GONE);
				lastKeywordRecyclerview.setVisibility(View.VISIBLE);
				textRecommendWord.setSelected(false);
				textLastWord.setSelected(true);
				// The saved words are reloaded from the DB each time this tab is picked, so they
				// include searches made since the last time.
				updateLastSearchWord();
			}
		} catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		LogUtil.d("View = " + v + ", keyCode = " + keyCode + ", event = " + event);
		if (v.equals(keywordEditText) && event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
			String keyword = keywordEditText.getText().toString().trim();
			// Focus is cleared before any setText below, so those changes do not start an
			// autocomplete request.
			keywordEditText.clearFocus();
			// The trimmed keyword needs at least two characters: "ab" searches, " a " trims to "a"
			// and is rejected with the two-character toast, and blank input gets the other toast.
			if (keyword.length() > 1) {
				initAutoKeywordLayout();
				try {
					if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
						// The keyword is saved only with storage permission; save failures are
						// logged and the search still runs.
						AppSearchWordDB.getInstance(getActivity(), AppApplication.isScopedStorageMode()).iSearchWordT(keyword);
					}
				} catch (Exception e) {
					if (BuildConfig.LOGING) {
						LogUtil.e(e);
					}
				}
				// A search from the cast tab also moves to the program tab.
				if (currentView != SEARCH_FRAGMENT_VIEW_PROGRAM){
					setCurrentView(SEARCH_FRAGMENT_VIEW_PROGRAM);
				}
				// Both lists are requested at once on page 1, and each request stores the keyword
				// for paging.
				netResProgramList(keyword, 1);
				netResCastList(keyword, 1);
				// Set false after the requests so a pending autocomplete response is dropped.
				isAutoWordActive = false;
				autoKeywordLayout.setVisibility(View.GONE);
				layoutBest.setVisibility(View.GONE);
			} else {
				if (keyword.length() == 1) {
					keywordEditText.setText("");
					Toast.makeText(getActivity(), "한 글자로는 검색이 불가합니다.\n두 글자 이상 입력해주세요.", Toast.LENGTH_SHORT).show();
				} else {
					keywordEditText.setText("");
					Toast.makeText(getActivity(), "검색어를 올바르게 입력하세요.", Toast.LENGTH_SHORT).show();
				}
			}
			return true;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		if (BuildConfig.LOGING) {
			LogUtil.d("onItemClick adapterView = " + adapterView + ", view = " + view + ", position = " + position + ", id = " + id);
		}
		if (adapterView.equals(autoKeywordListView)) {
			if (position >= autoKeywordArrayList.size()) {
				return;
			}
			autoKeywordLayout.setVisibility(View.GONE);
			layoutBest.setVisibility(View.GONE);
			keywordEditText.setText(autoKeywordArrayList.get(position));
			onKey(keywordEditText, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		}
	}

	@Override
	public boolean onTouch(View view, MotionEvent motionEvent) {
		switch (motionEvent.getAction()) {
			// *** 검색 클릭 시 ***
			case MotionEvent.ACTION_DOWN:
				keywordEditText.setText("");
				if (getActivity() != null) {
					((MainActivity) getActivity()).showHideViewPagerBanner(false, true);
				}
				keywordEditText.requestFocus();
				break;
			case MotionEvent.ACTION_UP:
				view.performClick();
				break;
		}
		return false;
	}
	/**
	 * Shared by both result lists: it loads the next page near the end and shows or hides the top
	 * button.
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
				if (recyclerView.equals(recyclerViewProgram)) {
					// Paging starts only after a response exists, since the current and total page
					// come from it.
					if (programObjects != null) {
						RecyclerViewPositionHelper helper = RecyclerViewPositionHelper.createHelper(recyclerView);
						int visibleItemCount = recyclerView.getChildCount();
						int totalItemCount = helper.getItemCount();
						int firstVisibleItemPosition = helper.findFirstVisibleItemPosition();
						// load the next page when the end of the list is reached
						if (firstVisibleItemPosition >= totalItemCount - visibleItemCount && totalItemCount != 0) {
							if (!isListScrollReq) {
								int currentPageNum = Integer.parseInt(programObjects.getCurrentPage());
								// Loads more only while the current page is below the total page;
								// page "2" of "2" stops, and unparsable page strings throw and are
								// logged.
								if (currentPageNum < Integer.parseInt(programObjects.getTotalPage())) {
									// Set before the request so more scroll callbacks during
									// loading do not repeat it, for either list.
									isListScrollReq = true;
									netResProgramList(keyword, (currentPageNum + 1));
								}
							}
						}
					}
					// Same index-3 threshold as setCurrentView, checked on every scroll.
					if(((LinearLayoutManager) recyclerViewProgram.getLayoutManager()).findFirstVisibleItemPosition() > 3) {
						btnTop.setVisibility(View.VISIBLE);
					} else {
						btnTop.setVisibility(View.GONE);
					}
				} else if (recyclerView.equals(recyclerViewCast)) {
					if (castObjects != null) {
						RecyclerViewPositionHelper helper = RecyclerViewPositionHelper.createHelper(recyclerView);
						int visibleItemCount = recyclerView.getChildCount();
						int totalItemCount = helper.getItemCount();
						int firstVisibleItemPosition = helper.findFirstVisibleItemPosition();
						// load the next page when the end of the list is reached
						if (firstVisibleItemPosition >= totalItemCount - visibleItemCount && totalItemCount != 0) {
							if (!isListScrollReq) {
								int currentPageNum = Integer.parseInt(castObjects.getCurrentPage());
								// Same page limit as the program list, using the cast response's
								// current and total page strings.
								if (currentPageNum < Integer.parseInt(castObjects.getTotalPage())) {
									isListScrollReq = true;
									netResCastList(keyword, (currentPageNum + 1));
								}
							}
						}
					}
					if(((LinearLayoutManager) recyclerViewCast.getLayoutManager()).findFirstVisibleItemPosition() > 3) {
						btnTop.setVisibility(View.VISIBLE);
					} else {
						btnTop.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				LogUtil.e(e);
			}

		}
	};
}
