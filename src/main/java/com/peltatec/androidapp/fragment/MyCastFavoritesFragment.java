/*
 * Shows the user's subscribed programs as a list that is read from the local favorites database,
 * refreshed from the server, sorted and handed to a RecyclerView adapter. Each resume calls
 * setFavoritesListNetwork. On its first successful pass it sends all stored program ids to the
 * server, writes the returned name, thumbnail, icon and update date back into the database, and
 * then calls setFavoritesList to sort and display. Later passes skip the network and read the
 * database only. Two order labels choose sorting by update date or by subscription date, and a
 * delete mode lets the user check items, confirm, notify the server, remove the checked rows in an
 * AsyncTask and reload, while Otto bus events registered for the fragment's lifetime can switch
 * the view to its empty-list message.
 */
package com.peltatec.androidapp.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.free.cast.listen.one.object.ProgramObject;
import com.peltatec.androidapp.BuildConfig;
import com.peltatec.androidapp.R;
import com.peltatec.androidapp.activity.AppApplication;
import com.peltatec.androidapp.activity.MainActivity;
import com.peltatec.androidapp.adapter.recyclerview.FavoritesProgramRecyclerViewAdapter;
import com.peltatec.androidapp.db.AppFavoritesDB;
import com.peltatec.androidapp.network.RetrofitNetworkManager;
import com.peltatec.androidapp.otto.BusEvents;
import com.peltatec.androidapp.otto.BusProvider;
import com.google.gson.JsonObject;
import com.elrotec.android.ui.LoadingDialog;
import com.elrotec.android.util.AndroidUtil;
import com.elrotec.android.util.CommonUtil;
import com.elrotec.android.util.LogUtil;
import com.squareup.otto.Subscribe;

import io.reactivex.subscribers.ResourceSubscriber;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 구독목록 페이지 Fragment
 */
public class MyCastFavoritesFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    /**
     * Used as a prefix in debug log lines.
     */
    public static final String TAG = "MyCastFavoritesFragment";
    /**
     * Page position read from the "position" argument in onCreate, or 0 when no arguments bundle
     * is set.
     */
    private int mPosition;

    private RecyclerView recyclerviewFavorites;
    /**
     * Owns the displayed list; this fragment edits getList() directly (clear, addAll, remove,
     * delete flags) and then calls notifyDataSetChanged itself.
     */
    private FavoritesProgramRecyclerViewAdapter favoritesProgramRecyclerAdapter;
    private LinearLayout layoutOrder;
    /**
     * Exactly one of the two order labels is selected at a time; setFavoritesList sorts by update
     * date when this one is selected and by subscription date otherwise.
     */
    private TextView textUpdateOrder;
    private TextView textFavoritesDateOrder;
    /**
     * Visible only in delete mode; onClick tests its visibility to decide whether the delete
     * button enters delete mode or confirms deletion.
     */
    private CheckBox checkboxAllDelete;
    private TextView textDelete;
    private TextView textDeleteLine;
    private TextView textDeleteCancle;

    private RelativeLayout listTopLayout;
    private TextView noneListTextView;
    private ImageButton btnTop;
    /**
     * Becomes true when a network refresh completes and false when the database has no favorites;
     * while true, setFavoritesListNetwork reads the database only and sends no request.
     */
    private boolean isUpdateFavoritesDate = false;
    /**
     * Comes from the "isShowPage" argument and decides whether loading shows and hides the loading
     * dialog.
     */
    private boolean isShowPage = false;

    public MyCastFavoritesFragment() {
    }

    /**
     * Stores position and isShowPage in the arguments bundle under the keys onCreate reads back,
     * so the values survive re-creation of the fragment.
     */
    public static MyCastFavoritesFragment newInstance(int position, boolean isShowPage) {
        MyCastFavoritesFragment f = new MyCastFavoritesFragment();
        Bundle b = new Bundle();
        b.putInt("position", position);
        b.putBoolean("isShowPage", isShowPage);

        f.setArguments(b);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 넘겨 받은 값으로 position 초기화.
        mPosition = (getArguments() != null) ? getArguments().getInt("position") : 0;
        isShowPage = getArguments().getBoolean("isShowPage");

        BusProvider.getInstance().register(this); // 이벤트 버스등록
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_mycast_favorites, container, false);

        // Any exception while binding views is only logged, and only when LOGING is set; the root
        // view is still returned.
        try {
            listTopLayout = rootView.findViewById(R.id.mycast_favorites_list_top_layout);
            noneListTextView = rootView.findViewById(R.id.mycast_none_list_textview);
            noneListTextView.setText("구독목록이 없습니다.");

            layoutOrder = rootView.findViewById(R.id.layout_order);

            textUpdateOrder = rootView.findViewById(R.id.text_update_order);
            textUpdateOrder.setOnClickListener(this);
            // Initial state selects the subscription-date order, so the first load sorts by
            // subscription date.
            textUpdateOrder.setSelected(false);

            textFavoritesDateOrder = rootView.findViewById(R.id.text_favoritesdate_order);
            textFavoritesDateOrder.setOnClickListener(this);
            textFavoritesDateOrder.setSelected(true);

            checkboxAllDelete = rootView.findViewById(R.id.checkbox_all_delete);
            // The fragment itself handles this box: checking it marks every item for deletion and
            // unchecking it clears every mark.
            checkboxAllDelete.setOnCheckedChangeListener(this);

            textDelete = rootView.findViewById(R.id.text_delete);
            textDelete.setOnClickListener(this);

            textDeleteLine = rootView.findViewById(R.id.text_delete_line);

            textDeleteCancle = rootView.findViewById(R.id.text_delete_cancle);
            textDeleteCancle.setOnClickListener(this);

            recyclerviewFavorites = rootView.findViewById(R.id.recyclerview_favorites);
            // Starts with an empty list; setFavoritesList fills it after each load.
            favoritesProgramRecyclerAdapter = new FavoritesProgramRecyclerViewAdapter(new ArrayList<ProgramObject>());
            recyclerviewFavorites.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerviewFavorites.setItemAnimator(new DefaultItemAnimator());
            recyclerviewFavorites.setAdapter(favoritesProgramRecyclerAdapter);
            // The listener shows or hides btnTop depending on the first visible position.
            recyclerviewFavorites.addOnScrollListener(recyclerOnScrollListener);

            // 상단으로 이동 버튼
            btnTop = rootView.findViewById(R.id.btn_top);
            btnTop.setOnClickListener(this);
        } catch (Exception e) {
            if (BuildConfig.LOGING) {
                LogUtil.e(e);
            }
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        BusProvider.getInstance().unregister(this); // 이벤트 버스해제

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();

        try {
            // Every resume, including the calls onClick makes after switching order, reloads with
            // isListTop true, so the top bar is shown and delete mode is left.
            setFavoritesListNetwork(true);
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    public void onClick(View v) {
        try {
            // Each order label click flips both labels, so exactly one stays selected, and then
            // reloads through onResume; clicking the label that is already selected switches to
            // the other order.
            if (v.equals(textUpdateOrder)) {
                if (textUpdateOrder.isSelected()) {
                    textUpdateOrder.setSelected(false);
                    textFavoritesDateOrder.setSelected(true);
                } else {
                    textUpdateOrder.setSelected(true);
                    textFavoritesDateOrder.setSelected(false);
                }

                onResume();
            } else if (v.equals(textFavoritesDateOrder)) {
                if (textFavoritesDateOrder.isSelected()) {
                    textUpdateOrder.setSelected(true);
                    textFavoritesDateOrder.setSelected(false);
                } else {
                    textUpdateOrder.setSelected(false);
                    textFavoritesDateOrder.setSelected(true);
                }

                onResume();
            } else if (v.equals(btnTop)) {
                recyclerviewFavorites.getLayoutManager().scrollToPosition(0);
            } else if(v.equals(textDelete)) {
                // The delete button has two roles: outside delete mode (check-all box hidden) it
                // enters delete mode, and inside delete mode it asks for confirmation before
                // deleting the checked items.
                if(checkboxAllDelete.getVisibility() == View.GONE) {
                    // 삭제모드 보여주기.
                    updateUIDeleteMode(true);

                    favoritesProgramRecyclerAdapter.notifyDataSetChanged();
                } else {
                    // 삭제모드
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_MinWidth);
                    builder.setMessage("선택한 구독목록을 삭제하시겠습니까?");
                    builder.setPositiveButton("예", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteFavoritesList();
                        }
                    });
                    builder.setNegativeButton("아니오", null);
                    builder.show();
                }
            } else if(v.equals(textDeleteCancle)) {
                // Cancelling clears every item's delete flag before leaving delete mode, so the
                // next delete mode starts with nothing checked.
                for(int i = 0; i < favoritesProgramRecyclerAdapter.getList().size(); i++) {
                    favoritesProgramRecyclerAdapter.getList().get(i).setDeleteCheck(false);
                }
                updateUIDeleteMode(false);
                favoritesProgramRecyclerAdapter.notifyDataSetChanged();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // This also runs when code calls setChecked with a changed state, as
        // updateUIDeleteMode(false) and onPostExecute do, so unchecking there clears every item's
        // delete flag as well.
        if(isChecked) {
            // 모두선택
            for(int i = 0; i < favoritesProgramRecyclerAdapter.getList().size(); i++) {
                favoritesProgramRecyclerAdapter.getList().get(i).setDeleteCheck(true);
            }
        } else {
            // 모두해제
            for(int i = 0; i < favoritesProgramRecyclerAdapter.getList().size(); i++) {
                favoritesProgramRecyclerAdapter.getList().get(i).setDeleteCheck(false);
            }
        }

        favoritesProgramRecyclerAdapter.notifyDataSetChanged();
    }

    /**
     * When isListTop is true, the top bar and delete mode are reset before loading. When the
     * network state is UNKNOWN nothing is loaded and the list keeps its contents. Otherwise the
     * stored favorites are sent as one comma-joined id string; on completion the updated objects
     * are displayed, while an error only hides the dialog and leaves the list unchanged.
     */
    public void setFavoritesListNetwork(final boolean isListTop) {
        // 목록 상단 영역을 보여주고 삭제모드를 해제한다.
        if(isListTop) {
            noneListTextView.setVisibility(View.GONE);
            listTopLayout.setVisibility(View.VISIBLE);
            updateUIDeleteMode(false);
        }

        // After one completed refresh, reload from the database only; this flag is cleared only
        // when the database turns out to be empty.
        if(isUpdateFavoritesDate) {
            setFavoritesList(null);
            return;
        }

        LogUtil.d(TAG + " setFavoritesListNetwork()");

        // 네트워크 가능 한지 체크한다.
        NetworkInfo.State state = AndroidUtil.getNetworkState(getActivity());
        if(state != NetworkInfo.State.UNKNOWN) {
            try {
                // 디비에서 조회를 한다.
                AppFavoritesDB db = AppFavoritesDB.getInstance(getActivity(), AppApplication.isScopedStorageMode(), false); // DB생성 및 업데이트 한다.
                // Read before the request so that onNext updates the same objects that onComplete
                // passes to setFavoritesList.
                final ArrayList<ProgramObject> arrayList = db.sFavoritesProgramT();

                if(arrayList.size() > 0) {
                    // 값이 있으면 업데이트 처리.
                    if (isShowPage) {
                        LoadingDialog.show(getActivity(), true);
                    }

                    // Joins the ids with commas and no trailing comma: ids 12, 34 and 56 give
                    // "12,34,56".
                    final StringBuilder sb = new StringBuilder();
                    for(int i = 0; i < arrayList.size(); i++) {
                        sb.append(arrayList.get(i).getProgramId());

                        if (i < arrayList.size() - 1) {
                            sb.append(",");
                        }
                    }

                    // This map only feeds the debug log; the request takes the joined string
                    // directly.
                    Map<String, String> params = new HashMap<>();
                    params.put("p_idx", sb.toString());
                    // The statement after this log needs the host to be MainActivity, because the
                    // subscription is added to its CompositeDisposable. A failed cast lands in the
                    // outer catch, which logs and hides all loading dialogs.
                    if(BuildConfig.LOGING) LogUtil.d("params.toString() = " + params.toString());
                    ((MainActivity) getActivity()).getCompositeDisposable().add(RetrofitNetworkManager.getInstance(getString(R.string.api_app_base))
                            .requestPostFavoritesRecent(sb.toString())
                            .subscribeWith(new ResourceSubscriber<JsonObject>() {
                                @Override
                                public void onNext(JsonObject jsonObject) {
                                    LogUtil.d("json = " + jsonObject.toString());

                                    try {
                                        // Expects a FAVORITES array in which each element holds
                                        // one key, a program id, that maps to that program's data
                                        // object.
                                        JSONArray jsonArray = new JSONObject(jsonObject.toString()).getJSONArray("FAVORITES");

                                        if (jsonArray == null) {
                                            throw new NullPointerException("즐겨찾기 업데이트 오브젝트 Null");
                                        }

                                        Map<String, JSONObject> map = new HashMap<>();
                                        for (int i = 0; i < jsonArray.length(); i++) {
                                            JSONObject obj = (JSONObject) jsonArray.get(i);
                                            // Only the first key of each element is used, trimmed
                                            // so it matches the stored program id; a later element
                                            // with the same key replaces the earlier one in the
                                            // map.
                                            String key = obj.keys().next().toString().trim();
                                            LogUtil.d("obj.key = " + key + ", value = " + obj.getJSONObject(key));
                                            map.put(key, obj.getJSONObject(key));
                                        }

                                        // 프로그램 오브젝트 업데이트
                                        for (int i = 0; i < arrayList.size(); i++) {
                                            ProgramObject p = arrayList.get(i);
                                            // Programs the server did not return get onAirTime "N"
                                            // and keep their stored fields.
                                            JSONObject jsonAirObj = map.get(p.getProgramId());

                                            if (jsonAirObj != null) {
                                                LogUtil.d("pName = " + p.getProgramName() + ", jsonObject = " + jsonAirObj.toString());
                                                p.setProgramUpdateDate(jsonAirObj.getString("airdate")); // 다시보기 업데이트 날짜
                                                p.setNewIcon(jsonAirObj.getString("icon")); // 다시보기 icon
                                                p.setProgramName(jsonAirObj.getString("p_name")); // 다시보기 프로그램 이름
                                                p.setProgramThumb(jsonAirObj.getString("p_thumbnail")); // 다시보기 썸네일
                                            } else {
                                                p.setOnAirTime("N");
                                            }

                                            // 즐겨찾기 업데이트 한다.
                                            AppFavoritesDB db = AppFavoritesDB.getInstance(getActivity(), AppApplication.isScopedStorageMode(), false); // DB생성 및 업데이트 한다.
                                            // Each program, whether updated or not, is written
                                            // back with mode "I", and the favorites count check
                                            // runs once per program.
                                            db.iFavoritesProgramT("I", p);

                                            // 즐겨찾기 개수 체크.
                                            CommonUtil.maxFavoritesProgramTCheck(getActivity());
                                        }
                                    } catch (Exception e) {
                                        LogUtil.e(e);
                                    }
                                }

                                @Override
                                public void onError(Throwable t) {
                                    // The flag stays false and setFavoritesList is not called, so
                                    // the next load tries the network again.
                                    if(BuildConfig.LOGING) LogUtil.e(t.toString());

                                    if (isShowPage) {
                                        LoadingDialog.hide();
                                    }
                                }

                                @Override
                                public void onComplete() {
                                    if (isShowPage) {
                                        LoadingDialog.hide();
                                    }

                                    // Set before displaying, so any later reload skips the server.
                                    isUpdateFavoritesDate = true;
                                    setFavoritesList(arrayList);
                                }
                            }));
                } else {
                    // With an empty database there is nothing to refresh, so the flag is cleared
                    // and the empty-list state is shown.
                    isUpdateFavoritesDate = false;
                    setFavoritesList(null);
                }
            } catch(SQLiteException e) {
                if (BuildConfig.LOGING) {
                    LogUtil.e(e);
                }
            } catch (Exception e) {
                if (BuildConfig.LOGING) {
                    LogUtil.e(e);
                }

                // SQLite failures are only logged; other failures, such as a failed cast of the
                // host activity, also hide every loading dialog shown so far.
                LoadingDialog.allHide();
            }
        }
    }

    /**
     * Displays the given list, or the database contents when it is null; a database failure falls
     * back to an empty list, which shows the no-list message. The list is sorted ascending by the
     * selected key with a Collator and then reversed, so the greatest string comes first.
     */
    private void setFavoritesList(ArrayList<ProgramObject> arrayList) {
        if(BuildConfig.LOGING) LogUtil.d("즐겨찾기 목록 갱신 시작.");
        if(isShowPage) {
            LoadingDialog.show(getActivity(), true);
        }

        if(arrayList == null) {
            try {
                // 디비에서 조회를 한다.
                AppFavoritesDB db = AppFavoritesDB.getInstance(getActivity(), AppApplication.isScopedStorageMode(), false); // DB생성 및 업데이트 한다.
                arrayList = db.sFavoritesProgramT();
            } catch(SQLiteException e) {
                if (BuildConfig.LOGING) {
                    LogUtil.e(e);
                }
            } catch (Exception e) {
                if (BuildConfig.LOGING) {
                    LogUtil.e(e);
                }
            }
        }

        if (arrayList == null) {
            arrayList = new ArrayList<>();
        }

        if (BuildConfig.LOGING) LogUtil.d("arrayList = " + arrayList.toString());

        // The adapter list is cleared in place and refilled, and one notifyDataSetChanged below
        // covers both steps.
        favoritesProgramRecyclerAdapter.getList().clear();

        if (arrayList.size() > 0) {
            if(textUpdateOrder.isSelected()) {
                LogUtil.d("정순정렬");
                // Example: update values "0101" and "1231" sort to that order, and the reverse
                // puts "1231" first; the comparison is textual through the Collator, not numeric.
                Collections.sort(arrayList, updateComparator);
                LogUtil.d("역순정렬");
                Collections.reverse(arrayList);
            } else {
                LogUtil.d("정순정렬");
                Collections.sort(arrayList, favoritesDateComparator);
                LogUtil.d("역순정렬");
                Collections.reverse(arrayList);
            }

            favoritesProgramRecyclerAdapter.getList().addAll(arrayList);

            noneListTextView.setVisibility(View.GONE);
            listTopLayout.setVisibility(View.VISIBLE);
        } else {
            noneListTextView.setVisibility(View.VISIBLE);
            listTopLayout.setVisibility(View.GONE);
            // Leaving delete mode here keeps the empty list from showing delete controls.
            updateUIDeleteMode(false);
        }

        favoritesProgramRecyclerAdapter.notifyDataSetChanged();

        LogUtil.d("즐겨찾기 목록 갱신 끝.");

        if(isShowPage) {
            LoadingDialog.hide();
        }
    }

    /**
     * Otto delivers this while the fragment is registered, from onCreate to onDestroy. It hides
     * the top bar and shows the no-list message without touching the adapter.
     */
    @Subscribe
    public void visibleNoneListTextViewBusEvent(BusEvents.VisibleNoneListTextViewBusEvent e) {
        listTopLayout.setVisibility(View.GONE);
        noneListTextView.setVisibility(View.VISIBLE);
    }

    // 구독목록 삭제 기능 UI.
    private void updateUIDeleteMode(boolean isDelete) {
        // Entering delete mode hides the order labels and shows the check-all box, the cancel
        // button and the divider. Leaving restores them and unchecks the box, which through
        // onCheckedChanged clears every item's delete flag if the box was checked. The adapter's
        // own delete mode is switched to match.
        if(isDelete) {
            layoutOrder.setVisibility(View.GONE);
            checkboxAllDelete.setVisibility(View.VISIBLE);
            textDelete.setBackgroundColor(Color.TRANSPARENT);
            textDeleteCancle.setVisibility(View.VISIBLE);
            textDeleteLine.setVisibility(View.VISIBLE);
            favoritesProgramRecyclerAdapter.setDeleteMode(true);
        } else {
            layoutOrder.setVisibility(View.VISIBLE);
            checkboxAllDelete.setVisibility(View.GONE);
            checkboxAllDelete.setChecked(false);
            textDelete.setBackgroundResource(R.drawable.border_my_cast_delete_layout_background);
            textDeleteCancle.setVisibility(View.GONE);
            textDeleteLine.setVisibility(View.GONE);
            favoritesProgramRecyclerAdapter.setDeleteMode(false);
        }
    }

    /**
     * pids is the comma-joined id string built by deleteFavoritesList. The request is enqueued
     * asynchronously: any HTTP response, successful or not, starts the local deletion task, while
     * a transport failure only hides the dialog and leaves the items checked in the list.
     */
    private void netReqEpisodeDel(String pids) {
        try {
            LogUtil.d(TAG + " netReqEpisodeDel()");

            // 네트워크 가능 한지 체크한다.
            NetworkInfo.State state = AndroidUtil.getNetworkState(getActivity());
            if (state != NetworkInfo.State.UNKNOWN) {
                LoadingDialog.show(getActivity(), true);

                RetrofitNetworkManager.getInstance(getString(R.string.api_app_base))
                        .requestGetEpisodeMultiDel(pids, AppApplication.getGoogleAID(getActivity()))
                        .enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                LogUtil.d("netReqEpisodeDel response.isSuccessful() = " + response.isSuccessful());

                                try {
                                    MyCastDeleteAsyncTask myCastDeleteAsyncTask = new MyCastDeleteAsyncTask();
                                    // The task runs on the thread pool executor; the finally block
                                    // hides this dialog right away, and the task shows its own in
                                    // onPreExecute.
                                    myCastDeleteAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                } catch (Exception e) {
                                    LogUtil.e(e);
                                } finally {
                                    LoadingDialog.hide();
                                }
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                LoadingDialog.hide();
                            }
                        });
            } else {
                // When the network state is UNKNOWN, no request is sent and only an error toast is
                // shown.
                Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            LogUtil.e(e);
            LoadingDialog.allHide();

            Toast.makeText(getActivity(), getString(R.string.network_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Example: with the first visible item at position 4 the top button shows, and at 3 or less it
     * hides. onScrollStateChanged only calls super.
     */
    RecyclerView.OnScrollListener recyclerOnScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            try {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                // 첫 번째로 보이는 위치가 3을 넘으면 위로가기 버튼 나타나게 한다.
                if (linearLayoutManager.findFirstVisibleItemPosition() > 3) {
                    btnTop.setVisibility(View.VISIBLE);
                } else {
                    btnTop.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    };

    /**
     * Removes the checked favorites: database rows in the background, then adapter items on the
     * main thread, then a reload. The String parameters are not read.
     */
    public class MyCastDeleteAsyncTask extends AsyncTask<String, Integer, Boolean> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            LoadingDialog.show(getActivity(), true);
        }

        @Override
        protected Boolean doInBackground(String... strings) {
            // Only the DB rows are deleted here. The list items are removed on the main thread in
            // onPostExecute.
            for(int i = favoritesProgramRecyclerAdapter.getItemCount() - 1; i >= 0; i--) {
                if(favoritesProgramRecyclerAdapter.getList().get(i).isDeleteCheck()) {
                    // 체크된 항목을 디비에서 삭제처리 한다.
                    try {
                        AppFavoritesDB db = AppFavoritesDB.getInstance(getActivity(), AppApplication.isScopedStorageMode(), false); // DB생성 및 업데이트 한다.
                        // "D" removes this program's stored row. A DB failure is only logged, and
                        // the item is still removed from the list afterwards.
                        db.iFavoritesProgramT("D", favoritesProgramRecyclerAdapter.getList().get(i)); // 데이터를 삭제한다.
                    } catch (SQLiteException e) {
                        if (BuildConfig.LOGING) {
                            LogUtil.e(e);
                        }
                    } catch (Exception e) {
                        if (BuildConfig.LOGING) {
                            LogUtil.e(e);
                        }
                    }
                }
            }

            return true;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {

        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            super.onPostExecute(aBoolean);

            // Removes from the end so a removal does not shift indices not yet visited: with items
            // 1 and 3 of five checked, index 3 goes first and then index 1.
            for(int i = favoritesProgramRecyclerAdapter.getItemCount() - 1; i >= 0; i--) {
                if(favoritesProgramRecyclerAdapter.getList().get(i).isDeleteCheck()) {
                    favoritesProgramRecyclerAdapter.getList().remove(i);
                }
            }
            favoritesProgramRecyclerAdapter.notifyDataSetChanged();

            // Reloads without resetting the top bar; once the refresh flag is set this reads the
            // database only, so the deleted rows drop out. Unchecking the check-all box afterwards
            // clears any remaining delete flags through onCheckedChanged if the box was checked.
            setFavoritesListNetwork(false);
            checkboxAllDelete.setChecked(false);

            LoadingDialog.hide();
        }
    }

    // 선택된 구독목록 삭제
    private void deleteFavoritesList() {
        // Collects checked ids from last to first, each followed by a comma, and then drops the
        // final comma: ids 10 and 20 at indices 0 and 1 give "20,10," and then "20,10". With
        // nothing checked, a prompt asks the user to select items and no request is made.
        String pids = "";
        for (int i = favoritesProgramRecyclerAdapter.getItemCount() - 1; i >= 0; i--) {
            if (favoritesProgramRecyclerAdapter.getList().get(i).isDeleteCheck()) {
                pids += favoritesProgramRecyclerAdapter.getList().get(i).getProgramId() + ",";
            }
        }

        if(!TextUtils.isEmpty(pids)) {
            pids = pids.substring(0, pids.length() - 1);
            LogUtil.d("pids = " + pids);

            netReqEpisodeDel(pids);
        } else {
            // 선택 안내 팝업 오픈.
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_MinWidth);
            builder.setMessage("삭제할 목록을 선택해 주세요.");
            builder.setPositiveButton("확인", null);
            builder.show();
        }
    }

    /**
     * Compares update-date strings with a default-locale Collator created once for the class;
     * setFavoritesList reverses the ascending result.
     */
    private static final Comparator<ProgramObject> updateComparator = new Comparator<ProgramObject>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(ProgramObject programObjectOne, ProgramObject programObjectTwo) {
            return collator.compare(programObjectOne.getProgramUpdateDate(), programObjectTwo.getProgramUpdateDate());
        }
    };

    /**
     * Before comparing, a null subscription date on either object is replaced by a fixed string
     * and written back into that object, so sorting changes the objects it compares and later
     * reads see the replacement.
     */
    private static final Comparator<ProgramObject> favoritesDateComparator = new Comparator<ProgramObject>() {
        private final Collator collator = Collator.getInstance();

        @Override
        public int compare(ProgramObject programObjectOne, ProgramObject programObjectTwo) {
            if(programObjectOne.getFavoritesDate() == null) {
                programObjectOne.setFavoritesDate("20140721000000");
            }

            if(programObjectTwo.getFavoritesDate() == null) {
                programObjectTwo.setFavoritesDate("20140721000000");
            }

            return collator.compare(programObjectOne.getFavoritesDate(), programObjectTwo.getFavoritesDate());
        }
    };

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void runLayoutAnimation(final RecyclerView recyclerView) {
        recyclerView.setDrawingCacheEnabled(false);
        recyclerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        recyclerView.layout(0, 0, recyclerView.getMeasuredWidth(), recyclerView.getMeasuredHeight());

        recyclerView.buildDrawingCache();

        Bitmap bitmap = Bitmap.createBitmap(recyclerView.getDrawingCache());

        // 배경 이미지 설정.
        recyclerView.setBackground(new BitmapDrawable(getResources(), bitmap));
        recyclerView.setDrawingCacheEnabled(false);

        final LayoutAnimationController controller =
                AnimationUtils.loadLayoutAnimation(recyclerView.getContext(), R.anim.layout_animation_slide_right);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Only shows the no-list message; the top bar and the adapter list are left unchanged.
     */
    public void onClearProgramList() {
        noneListTextView.setVisibility(View.VISIBLE);
    }
}
