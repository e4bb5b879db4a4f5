/*
 * Shows the paged reply list for the program of the hosting CastActivity. Page 0 loads when the
 * view is created, and the next page loads as the user scrolls near the bottom. netReqList(String)
 * changes the sort order and reloads from page 0. netReqList(int) posts the program id, page,
 * stored member index and sort to the server and parses the JSON reply into ReplyObjects.
 * replyObjects holds the paging state, isListScrollReq blocks more next-page requests until a
 * response ends, and the reply total goes back to the activity through setReplyCount.
 */
package com.peltatec.androidapp.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.peltatec.androidapp.BuildConfig;
import com.peltatec.androidapp.R;
import com.peltatec.androidapp.activity.CastActivity;
import com.peltatec.androidapp.adapter.Listener.RecyclerViewPositionHelper;
import com.peltatec.androidapp.adapter.recyclerview.ReplyListRecyclerViewAdapter;
import com.peltatec.androidapp.network.RetrofitNetworkManager;
import com.peltatec.androidapp.object.ReplyObject;
import com.peltatec.androidapp.object.ReplyObjects;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.elrotec.android.ui.LoadingDialog;
import com.elrotec.android.util.AndroidUtil;
import com.elrotec.android.util.LogUtil;

import io.reactivex.subscribers.ResourceSubscriber;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ReplyFragment  extends Fragment implements View.OnClickListener {
    public static final String TAG = ReplyFragment.class.getSimpleName();

    /**
     * Name of the SharedPreferences file from which netReqList reads the member index, under the
     * PREFERENCE_NAME_MEMBER_IDX key.
     */
    public static final String PREFERENCE_NAME_REPLY = "PREFERENCE_NAME_REPLY";
    public static final String PREFERENCE_NAME_MEMBER_IDX = "PREFERENCE_NAME_MEMBER_IDX";
    public static final String PREFERENCE_NAME_NICK_NAME= "PREFERENCE_NAME_NICK_NAME";

    private int mPosition;
    private RecyclerView recyclerView;
    private ReplyListRecyclerViewAdapter adapter;

    public static final String ORDER_BY_ASC = "asc";
    public static final String ORDER_BY_DESC = "desc";

    private ReplyObjects replyObjects;
    private ImageView btnTop;
    /**
     * Sort order sent as reply_sort; it starts empty, and an empty value is sent as an empty
     * string.
     */
    private String ordering = "";   // asc, desc

    /**
     * Set when a next-page request starts and cleared on complete, on error, when there is no
     * network and on an exception, so a burst of scroll events does not send the same page request
     * twice.
     */
    private boolean isListScrollReq;

    private String memberIdx;
    private String nickName;

    /**
     * Host activity, set in onAttach and again in onCreate; when the host is not a CastActivity it
     * is null, and netReqList then returns without a request.
     */
    private CastActivity activity;

    public static ReplyFragment newInstance(int position) {
        ReplyFragment fragment = new ReplyFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    public ReplyFragment() {}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.activity = context instanceof CastActivity ? (CastActivity) context : null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The retained instance keeps replyObjects and ordering across activity recreation.
        setRetainInstance(true);
        mPosition = getArguments() != null ? getArguments().getInt("position") : 0;
        if(getActivity() instanceof CastActivity)
            this.activity = (CastActivity) getActivity();
    }

    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reply, container, false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        recyclerView.addOnScrollListener(recyclerOnScrollListener);
        // The adapter gets the current ordering here; netReqList(String) later updates it through
        // setOrdering.
        adapter = new ReplyListRecyclerViewAdapter(getActivity(), new ArrayList<ReplyObject>(), ordering);
        final LinearLayoutManager llm = new LinearLayoutManager(activity);

        recyclerView.setLayoutManager(llm);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        btnTop = (ImageView) view.findViewById(R.id.btn_top);
        btnTop.setOnClickListener(this);

        // Each view creation reloads page 0, which replaces the stored result and the list.
        netReqList(0);

        return view;

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (getActivity() != null) {
            ((CastActivity) getActivity()).setReplyFragment(this);
        }
    }

    /**
     * Asks for the next page when the first visible position reaches the last screenful, that is
     * pastVisibleItems >= totalItemCount - visibleItemCount. With 40 items and 8 child views, a
     * first visible position of 32 triggers it. Nothing happens until a first page has arrived.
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
                if(replyObjects != null) {
                    RecyclerViewPositionHelper helper = RecyclerViewPositionHelper.createHelper(recyclerView);
                    int visibleItemCount = recyclerView.getChildCount();
                    int totalItemCount = helper.getItemCount();
                    int pastVisibleItems = helper.findFirstVisibleItemPosition();

                    if (pastVisibleItems >= totalItemCount-visibleItemCount) {
                        if(totalItemCount != 0 && !isListScrollReq) {
                                LogUtil.d("castObjects.getCurrentPage() = " + replyObjects.getCurrentPage() + ", castObjects.getTotalCount() = " + replyObjects.getTotalCount());

                            // The page numbers arrive as strings and are parsed here. At current
                            // page 2 of 5, page 3 is requested; at 5 of 5 nothing is requested.
                            int curPage = Integer.parseInt(replyObjects.getCurrentPage());
                            int totalPage = Integer.parseInt(replyObjects.getTotalPage());
                                if (curPage < totalPage) {
                                    LogUtil.d("Loading next items");
                                isListScrollReq = true;
                                    netReqList(curPage + 1);
                                }
                        }
                    }

                    // The top button appears once the first visible item is past index 3.
                    if( pastVisibleItems > 3)
                        btnTop.setVisibility(View.VISIBLE);
                    else
                        btnTop.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    };

    /**
     * Stores the new sort for later page requests, gives it to the adapter and reloads from page
     * 0, which replaces the list.
     */
    public void netReqList(String ordering) {
        this.ordering = ordering;
        adapter.setOrdering(ordering);
        netReqList(0);
    }

    /**
     * Loads one reply page. The response callbacks keep replyObjects, the adapter and the
     * activity's reply count in step, and the subscription is added to CastActivity's composite
     * disposable.
     */
    public void netReqList(int page) {
        try {
            if(AndroidUtil.getNetworkState(activity) != NetworkInfo.State.UNKNOWN) {
                // A host CastActivity with a program id is required; without one the method
                // returns before the loading dialog is shown.
                if(activity == null || activity.getProgramObject() == null || TextUtils.isEmpty(activity.getProgramObject().getProgramId())) return;

                LoadingDialog.show(activity, true);

                // memberIdx
                SharedPreferences pf = activity.getSharedPreferences(PREFERENCE_NAME_REPLY, Activity.MODE_PRIVATE);
                // The member index is an empty string if none was ever stored.
                String memIdx = pf.getString(PREFERENCE_NAME_MEMBER_IDX, "");
                LogUtil.d("memIdx = "+memIdx);

                Map<String, Object> params = new HashMap<>();
                params.put("p_idx", activity.getProgramObject().getProgramId());
                params.put("page", page);
                params.put("member_idx", memIdx);
                params.put("reply_sort", !TextUtils.isEmpty(ordering) ? ordering : ""); // asc(오름차순), desc(내림차순)
                LogUtil.d("params = "+params.toString());

                ((CastActivity)getActivity()).getCompositeDisposable()
                        .add(RetrofitNetworkManager.getInstance(getString(R.string.api_app_base)).requestPostCommentList(params)
                        .subscribeWith(new ResourceSubscriber<JsonObject>() {
                            @Override
                            public void onNext(JsonObject obj) {
                                LogUtil.d("obj = "+obj.toString());
                                try {
                                    JSONObject jsonObject = new JSONObject(obj.toString());

                                    ReplyObjects tmpReplyObjects = new Gson().fromJson(jsonObject.toString(), ReplyObjects.class);
                                    LogUtil.d("tmpReplyObjects = "+tmpReplyObjects);

                                    // Pages 0 and 1 replace the stored result and the adapter
                                    // list. Later pages append to the adapter's list, which is
                                    // the stored result's list too.
                                    if(Integer.parseInt(tmpReplyObjects.getCurrentPage()) < 2) {
                                        if(replyObjects != null)
                                            replyObjects = null;
                                        replyObjects = tmpReplyObjects;
                                        adapter.setList(replyObjects.getArrayList());
                                    }
                                    // 스크롤 하단시 호출
                                    else {
                                        replyObjects.setCurrentPage(tmpReplyObjects.getCurrentPage());
                                        adapter.addList(tmpReplyObjects.getArrayList());
                                    }

                                    // The total count comes from the stored result: an empty value
                                    // counts as 0, and a non-numeric one throws, which the catch
                                    // below logs. The adapter is notified only when the count is
                                    // positive, and the activity always receives the count as a
                                    // string.
                                    int replyCount = TextUtils.isEmpty(replyObjects.getTotalCount()) ? 0 : Integer.valueOf(replyObjects.getTotalCount());
                                    if(replyCount > 0)
                                        adapter.notifyDataSetChanged();

                                    activity.setReplyCount(""+replyCount);

                                } catch (Exception e) {
                                    LogUtil.e(e);
                                }
                            }

                            @Override
                            public void onError(Throwable t) {
                                if (BuildConfig.LOGING)
                                 LogUtil.e(t.toString());

                                // Clearing the guard lets a later scroll try the page again after
                                // an error.
                                isListScrollReq = false;

                                LoadingDialog.hide();
                                Toast.makeText(activity, R.string.network_error, Toast.LENGTH_LONG).show();
                            }

                            @Override
                            public void onComplete() {
                                isListScrollReq = false;
                                LoadingDialog.hide();
                            }
                        })
                    );

            } else {
                isListScrollReq = false;
                Toast.makeText(activity, activity.getString(R.string.network_unknown), Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            // A failure while building the request clears the guard, hides every loading dialog
            // and shows a network error.
            LogUtil.e(e);
            isListScrollReq = false;
            LoadingDialog.allHide();
            Toast.makeText(activity, activity.getString(R.string.network_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Forwarded to the adapter once the view exists; before onCreateView the adapter is null and
     * the call has no effect.
     */
    public void setWriteNickName(ReplyObject replyObject) {
        if(adapter != null)
            adapter.setWriteNickName(replyObject);
    }

    /**
     * Only the top button has a click action: it scrolls the list back to position 0.
     */
    @Override
    public void onClick(View v) {
        LogUtil.d("v = "+v);
        if(v.equals(btnTop))
            recyclerView.getLayoutManager().scrollToPosition(0);
    }

}
