/*
 * Shows a list of recently viewed casts loaded from AppLastDB and lets the user pick and delete
 * entries. onResume calls setLastList, which reloads the list and copies each cast's download
 * state from DownloadService's list; Otto bus events then update download percentages while the
 * fragment is registered between onCreate and onDestroy. Tapping the delete label first switches
 * the screen into delete mode and then, on a second tap, confirms and runs MyCastDeleteAsyncTask.
 * That task deletes in the background, trims the adapter's list on the UI thread and reloads. The
 * select-all checkbox's visibility doubles as the flag for whether delete mode is on.
 */
package com.peltatec.androidapp.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteException;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.free.cast.listen.one.object.CastObject;
import com.peltatec.androidapp.BuildConfig;
import com.peltatec.androidapp.R;
import com.peltatec.androidapp.activity.AppApplication;
import com.peltatec.androidapp.adapter.Listener.RecyclerViewPositionHelper;
import com.peltatec.androidapp.adapter.recyclerview.LastCastListRecyclerViewAdapter;
import com.peltatec.androidapp.db.AppLastDB;
import com.peltatec.androidapp.otto.BusEvents;
import com.peltatec.androidapp.otto.BusProvider;
import com.peltatec.androidapp.service.DownloadService;
import com.elrotec.android.ui.LoadingDialog;
import com.elrotec.android.util.LogUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * Serves as the click listener for the delete, cancel and scroll-to-top views and as the change
 * listener for the select-all checkbox.
 */
public class MyCastLastFragment extends Fragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    public static final String TAG = "MyCastLastFragment";

    private int mPosition;
    private RelativeLayout topLayout;
    private ImageButton btnTop;
    /**
     * Read from the arguments; when true, setLastList wraps each reload in the loading dialog.
     */
    private boolean isShowPage = false;
    /**
     * Set while a reload has started and cleared 200 ms later, so setLastList calls in that window
     * return at once.
     */
    private boolean isActionList = false;

    private RecyclerView recyclerviewLast;
    private LastCastListRecyclerViewAdapter lastCastListRecyclerAdapter;

    /**
     * Shows the scroll-to-top button only once the list has scrolled past its first few rows.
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
                RecyclerViewPositionHelper helper = RecyclerViewPositionHelper.createHelper(recyclerView);
                int first = helper.findFirstVisibleItemPosition();
                // With first at 4 or more, for example the fifth row at the top, the button
                // appears; at position 3 or less it is hidden.
                if (first > 3) {
                     btnTop.setVisibility(View.VISIBLE);
                } else {
                    btnTop.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                // Errors here, such as btnTop not yet bound, are only logged, and only when
                // BuildConfig.LOGING is set.
                if (BuildConfig.LOGING) LogUtil.e(e);
            }
        }
    };

    /**
     * Shown instead of the list and its top bar when the database returns no casts.
     */
    private TextView noneTextView;


    // 삭제 관련 컨트롤
    private CheckBox checkboxAllDelete;
    /**
     * Doubles as the button that enters delete mode and, once in it, the button that confirms
     * deletion.
     */
    private TextView textDelete;
    private TextView textDeleteLine;
    private TextView textDeleteCancle;


    /**
     * @param position Position to attach to the page.
     * @param isShowPage Whether to show the loading dialog while the list is refreshed.
     * @return A new instance of fragment MyCastLastFragment.
     */

    public static MyCastLastFragment newInstance(int position, boolean isShowPage) {
        // Puts the values in the arguments Bundle so the framework can restore them if it
        // recreates the fragment; onCreate reads them back.
        MyCastLastFragment fragment = new MyCastLastFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putBoolean("isShowPage", isShowPage);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPosition = getArguments() != null ? getArguments().getInt("position") : 0;
        isShowPage = getArguments().getBoolean("isShowPage");


        // Registration must stay paired with the unregister in onDestroy, or bus events keep
        // reaching a destroyed fragment.
        BusProvider.getInstance().register(this);
    }


    @SuppressLint("NewApi")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_mycast_last, container, false);

        try {
            /*컨트롤 초기화*/
            topLayout = (RelativeLayout)rootView.findViewById(R.id.mycast_view_top_layout);

            recyclerviewLast = (RecyclerView) rootView.findViewById(R.id.recyclerview_last);
            // Starts with an empty list; setLastList later fills the list that getList() returns.
            lastCastListRecyclerAdapter = new LastCastListRecyclerViewAdapter(new ArrayList<>());
            recyclerviewLast.setLayoutManager(new LinearLayoutManager(getActivity()));
            recyclerviewLast.setItemAnimator(new DefaultItemAnimator());
            recyclerviewLast.setAdapter(lastCastListRecyclerAdapter);
            recyclerviewLast.addOnScrollListener(recyclerOnScrollListener);


            noneTextView = (TextView) rootView.findViewById(R.id.mycast_none_list_textview);
            // Placeholder message for an empty list, made visible by setLastList when nothing is
            // stored.
            noneTextView.setText("최근 본 캐스트가 없습니다.");

            checkboxAllDelete = (CheckBox)rootView.findViewById(R.id.checkbox_all_delete);
            checkboxAllDelete.setOnCheckedChangeListener(this);

            textDelete = (TextView)rootView.findViewById(R.id.text_delete);
            textDelete.setOnClickListener(this);

            textDeleteLine = (TextView)rootView.findViewById(R.id.text_delete_line);

            textDeleteCancle = (TextView)rootView.findViewById(R.id.text_delete_cancle);
            textDeleteCancle.setOnClickListener(this);

            btnTop = (ImageButton) rootView.findViewById(R.id.btn_top);
            btnTop.setOnClickListener(this);




        } catch (Exception e) {
            // If any lookup fails, the view is still returned, but later handlers that use the
            // unbound fields will throw and only log.
            if (BuildConfig.LOGING) LogUtil.e(e);
        }
        return rootView;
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

            // Every resume reloads the list and leaves delete mode, so checks made before pausing
            // are dropped.
            setLastList(true);

        } catch (Exception e) {

            if (BuildConfig.LOGING) LogUtil.e(e);
        }
    }


    @Override
    public void onClick(View view) {

        try {

            if (view.equals(textDelete)) {

                // A hidden select-all checkbox means delete mode is off, so this tap only enters
                // it; a second tap opens the confirmation.
                if(checkboxAllDelete.getVisibility() == View.GONE){
                    updateUIDeleteMode(true);
                    lastCastListRecyclerAdapter.notifyDataSetChanged();
                }else{
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_MinWidth);

                    builder.setMessage("선택한 캐스트를 삭제하시겠습니까?");
                    builder.setPositiveButton("예",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {

                                    // Runs on the thread pool, passing the select-all state as the
                                    // task's only parameter to choose its deletion branch.
                                    new MyCastDeleteAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, checkboxAllDelete.isChecked());
                                }
                            });
                    builder.setNegativeButton("아니오",
                            null);
                    builder.show();
                }

            } else if (view.equals(textDeleteCancle)) {

                // Clears every row's check before leaving delete mode, so no stale selection
                // carries into the next round.
                for(CastObject cast : lastCastListRecyclerAdapter.getList()){
                    cast.setDeleteCheck(false);
                }
                updateUIDeleteMode(false);
                lastCastListRecyclerAdapter.notifyDataSetChanged();

            } else if (view.equals(btnTop)) {

                recyclerviewLast.getLayoutManager().scrollToPosition(0);

            }

        } catch (Exception e) {

            if (BuildConfig.LOGING) LogUtil.e(e);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {

        // Applies the checkbox state to every row. updateUIDeleteMode(false) also lands here when
        // it unchecks a checked box, clearing all rows.
        if(isChecked){
            for(CastObject cast : lastCastListRecyclerAdapter.getList()){
                cast.setDeleteCheck(true);
            }
        }else{
            for(CastObject cast : lastCastListRecyclerAdapter.getList()){
                cast.setDeleteCheck(false);
            }
        }

        lastCastListRecyclerAdapter.notifyDataSetChanged();
    }


    /**
     * Rebuilds the adapter's list from the database and the download state; isDeleteReset chooses
     * whether delete mode is left as well.
     */
    public void setLastList(boolean isDeleteReset) {

        if (isActionList) return;
        isActionList = true;

        // 200 밀리세컨 후에 목록 갱신을 다시 허용한다.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                isActionList = false;
            }
        }, 200);

        if (BuildConfig.LOGING) LogUtil.d("최근본 캐스트 목록 뷰 갱신 시작");

        if (isShowPage)
            LoadingDialog.show(getActivity(), true);


        noneTextView.setVisibility(View.GONE);
        topLayout.setVisibility(View.VISIBLE);

        if(isDeleteReset)
            updateUIDeleteMode(false);

        // Clears first so a reload never keeps rows from the previous load; the same list object
        // is then refilled below.
        lastCastListRecyclerAdapter.getList().clear();

        ArrayList<CastObject> listLastCast = lastCastListRecyclerAdapter.getList();

        try {

            ArrayList<CastObject> lastList = AppLastDB.getInstance(getActivity(), AppApplication.isScopedStorageMode()).sTop100LastCastT();

            if (lastList.size() > 0)
            {
                if (BuildConfig.LOGING) LogUtil.d("최근 본 캐스트 목록에 다운로드 버턴의 활성 / 비활성 처리를 해야함.");

                // 최근 본 캐스트를 다운로드 목록과 비교한다.
                for (CastObject cast : lastList)
                {
                    // Resets per-row flags before merging, so a cast absent from the download list
                    // shows no download state.
                    cast.setDeleteCheck(false);
                    cast.setClickDownload(false);
                    cast.setDownloaCompleted(false);

                    // Looks up the download list again for each cast and copies the flags from the
                    // first entry with the same cast id. For example, recent casts A and B with B
                    // completed in downloads leave A unflagged and B marked completed.
                    if(DownloadService.getAllDownloadCastArrayList(false).size() > 0)
                    {
                        for (CastObject downloadCast : DownloadService.getAllDownloadCastArrayList(false))
                        {
                            if(cast.getCastId().equals(downloadCast.getCastId()))
                            {
                                cast.setClickDownload(downloadCast.isClickDownload());
                                cast.setDownloaCompleted(downloadCast.isDownloaCompleted());
                                break;
                            }
                        }
                    }

                    listLastCast.add(cast);


                }

                // Posting defers the refresh to the RecyclerView's message queue, after the
                // current layout pass.
                recyclerviewLast.post(new Runnable() {
                    @Override
                    public void run() {
                        lastCastListRecyclerAdapter.notifyDataSetChanged();
                    }
                });

            }
            else
            {
                // The list was cleared above, so an empty database result always hides the top
                // bar, shows the placeholder and leaves delete mode.
                if (listLastCast.size() < 1)
                {
                    topLayout.setVisibility(View.GONE);
                    noneTextView.setVisibility(View.VISIBLE);
                    updateUIDeleteMode(false);
                    lastCastListRecyclerAdapter.notifyDataSetChanged();
                }
            }

            if (BuildConfig.LOGING) LogUtil.d("최근본 캐스트 목록 뷰 갱신 끝");
        } catch (SQLiteException e) {

            if (BuildConfig.LOGING) LogUtil.e(e);

        } catch (Exception e) {

            if (BuildConfig.LOGING) LogUtil.e(e);

        } finally {

            // Hides the dialog in finally so a database error cannot leave it on screen.
            if (isShowPage)
                LoadingDialog.hide();
        }

    }


    // 다운로드 카운터 받아서 처리하는 부분
    @Subscribe
    public void refreshCastListBusEvent(BusEvents.RefreshCastListBusEvent event) {

        try {

            boolean isCancle = event.getRetunValue().isCancle();

            CastObject castObject = event.getRetunValue().getCastObject();

            ArrayList<CastObject> listCast = lastCastListRecyclerAdapter.getList();

            // Only matching rows take the event's percentage; every other row is set to 0. For
            // example, an event for cast B at 40 leaves B at 40 and A and C at 0, so one row shows
            // progress at a time.
            if (listCast.size() > 0) {

                for (CastObject cast : listCast) {
                    if (cast.getCastId().equals(castObject.getCastId())) {

                        // A cancel also clears the click and completed flags, returning the row to
                        // its not-downloaded state.
                        if (isCancle) {
                            cast.setDownloaCompleted(false);
                            cast.setClickDownload(false);
                            cast.setDownloadPercent(0);
                        } else {
                            cast.setDownloadPercent(castObject.getDownloadPercent());
                            if (BuildConfig.LOGING) {
                                LogUtil.d("다운카운터 캐스트상세 l = " + cast.toString());
                            }
                        }
                    } else {
                        cast.setDownloadPercent(0);
                    }
                }
            }
            lastCastListRecyclerAdapter.notifyDataSetChanged();
            recyclerviewLast.postInvalidate();
        } catch (Exception e) {
            if (BuildConfig.LOGING)
                LogUtil.e(e);
        }

    }


    /**
     * Switches the header and adapter between normal and delete mode; leaving it also unchecks the
     * select-all box.
     */
    private void updateUIDeleteMode(boolean isDeleteMode){

        if(isDeleteMode){

            checkboxAllDelete.setVisibility(View.VISIBLE);
            textDelete.setBackgroundColor(Color.TRANSPARENT);
            textDeleteCancle.setVisibility(View.VISIBLE);
            textDeleteLine.setVisibility(View.VISIBLE);
            lastCastListRecyclerAdapter.setDeleteMode(true);
        }else{

            checkboxAllDelete.setVisibility(View.GONE);
            checkboxAllDelete.setChecked(false);
            textDelete.setBackgroundResource(R.drawable.border_my_cast_delete_layout_background);
            textDeleteCancle.setVisibility(View.GONE);
            textDeleteLine.setVisibility(View.GONE);
            lastCastListRecyclerAdapter.setDeleteMode(false);
        }
    }


    /**
     * Loads the slide-right layout animation, refreshes the adapter, then schedules the animation
     * so it plays on the next layout.
     */
    private void runLayoutAnimation(final RecyclerView recyclerView){

        final Context context = recyclerView.getContext();


        final LayoutAnimationController controller =   AnimationUtils.loadLayoutAnimation(context, R.anim.layout_animation_slide_right);

        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();

    }

    /**
     * Deletes the checked casts off the UI thread, then trims and reloads the list on completion.
     */
    public class MyCastDeleteAsyncTask extends AsyncTask<Boolean, Integer, Boolean> {

        private ArrayList<CastObject> castList;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Copies the adapter's list on the UI thread so the background loop removes rows from
            // its own list, not from the one the adapter shows.
            castList = new ArrayList<>(lastCastListRecyclerAdapter.getList());
            LoadingDialog.show(getActivity(),true);
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {

            boolean retVal = true;

            boolean bAllDelectCheck= false;
            boolean bDelectCheck= false;

            if(params.length > 0) {
                bAllDelectCheck = params[0];
            }

            // When the select-all box is checked, the ids handed to dAllLastCastT are those of
            // rows left unchecked, while checked rows are only dropped from the in-memory list.
            if(bAllDelectCheck) {

                final ArrayList<String> lstCastIdList = new ArrayList<String>();

                // Iterates from the end so remove(i) does not shift indices that have not yet been
                // visited.
                for( int i=castList.size()-1; i >= 0; i--)
                {
                    if(!castList.get(i).isDeleteCheck())
                    {
                        lstCastIdList.add(castList.get(i).getCastId());
                    }
                    else
                    {
                        castList.remove(i);
                    }

                }

                try {
                    AppLastDB.getInstance(getActivity(), AppApplication.isScopedStorageMode()).dAllLastCastT(lstCastIdList);
                } catch (SQLiteException e) {
                    retVal = false;
                    if (BuildConfig.LOGING) LogUtil.e(e);
                } catch (Exception e) {
                    retVal = false;
                    if (BuildConfig.LOGING) LogUtil.e(e);
                }
            }
            else {

                // Deletes each checked cast with its own iLastCastT("D", ...) call; a failure is
                // logged and the row is still dropped from the copy.
                for( int i=castList.size()-1; i >= 0; i--)
                {
                    if(castList.get(i).isDeleteCheck())
                    {
                        try {
                            AppLastDB.getInstance(getActivity(), AppApplication.isScopedStorageMode()).iLastCastT("D", castList.get(i));
                            bDelectCheck = true;
                        } catch (SQLiteException e) {
                            if (BuildConfig.LOGING) LogUtil.e(e);
                        } catch (Exception e) {
                            if (BuildConfig.LOGING) LogUtil.e(e);
                        }

                        castList.remove(i);
                    }

                }

                // True only if at least one delete call succeeded. With nothing checked it stays
                // false, and onPostExecute then asks the user to select items.
                retVal = bDelectCheck;
            }

            return retVal;
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {

        }

        @Override
        protected void onPostExecute(Boolean done) {
            super.onPostExecute(done);
            LoadingDialog.hide();

            // Removes checked rows from the adapter's own list on the UI thread, since the
            // background task changed only its copy.
            ArrayList<CastObject> adapterList = lastCastListRecyclerAdapter.getList();
            for (int i = adapterList.size() - 1; i >= 0; i--) {
                if (adapterList.get(i).isDeleteCheck()) adapterList.remove(i);
            }
            lastCastListRecyclerAdapter.notifyDataSetChanged();

            if(done)
            {
                // Reloads with delete mode kept on, but does nothing if another reload began
                // within the last 200 ms.
                setLastList(false);
                checkboxAllDelete.setChecked(false);
            }
            else
            {
                // Shown both when nothing was checked and when every delete call failed, since
                // both return false.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.Theme_AppCompat_Light_Dialog_MinWidth);

                builder.setMessage( "삭제할 목록을 선택해 주세요." );
                builder.setPositiveButton("확인", null);
                builder.show();
            }

        }

    }
}
