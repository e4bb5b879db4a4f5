/*
 * Loads and shows the notice list. onCreate wires the views, then netReqNoticeList checks the
 * network, shows a loading dialog and subscribes to the notice request. The subscription is kept
 * in compositeDisposable so onDestroy can cancel it. The isLoading flag is shared by the success,
 * error, exception and destroy paths, so the loading dialog is hidden at most once per request. A
 * null or empty result shows textNoticeNone instead of a list.
 */
package com.peltatec.androidapp.activity;

import android.app.Activity;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.peltatec.androidapp.BuildConfig;
import com.peltatec.androidapp.R;
import com.peltatec.androidapp.adapter.NoticeListAdapter;
import com.peltatec.androidapp.network.RetrofitNetworkManager;
import com.peltatec.androidapp.object.NoticeObject;
import com.peltatec.androidapp.object.NoticeObjectNet;
import com.elrotec.android.ui.LoadingDialog;
import com.elrotec.android.util.AndroidUtil;
import com.elrotec.android.util.LogUtil;

import java.util.ArrayList;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.subscribers.ResourceSubscriber;

/**
 * 공지사항 목록. The notices are fetched on every start of the screen; tapping a row opens or
 * closes its text (NoticeListAdapter).
 */
public class NoticeActivity extends Activity implements View.OnClickListener {

    public static final String TAG = "NoticeActivity";

    /**
     * Holds the request subscription so that closing the screen can cancel it before it calls back
     * into views that are gone.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    private View btnBack;
    private ListView listNotice;
    private TextView textNoticeNone;

    /**
     * True while the request runs, so a screen closed before the answer also closes the loading
     * dialog.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);

        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);
        listNotice = (ListView) findViewById(R.id.list_notice);
        textNoticeNone = (TextView) findViewById(R.id.text_notice_none);

        netReqNoticeList();
    }

    @Override
    protected void onDestroy() {
        // Disposed first; a cancelled request no longer ends in onError or onComplete, so the
        // dialog is hidden here instead.
        compositeDisposable.dispose();
        if (isLoading) {
            isLoading = false;
            LoadingDialog.hide();
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.equals(btnBack)) { // 백버튼
            finish();
        }
    }

    /**
     * 공지사항 목록 요청. Offline, only a toast is shown and no request is made.
     */
    private void netReqNoticeList() {
        try {
            // UNKNOWN is what getNetworkState returns when no network is connected, so it serves
            // as the offline test.
            if (AndroidUtil.getNetworkState(this) == NetworkInfo.State.UNKNOWN) {
                Toast.makeText(this, getString(R.string.network_unknown), Toast.LENGTH_LONG).show();
                return;
            }
            // Set before the dialog is shown, so every path that hides it knows there is one to
            // hide.
            isLoading = true;
            LoadingDialog.show(this, true);
            // subscribeWith returns the subscriber itself, and a ResourceSubscriber is a
            // Disposable, so it can go straight into the composite.
            compositeDisposable.add(RetrofitNetworkManager.getInstance(getString(R.string.api_app_base)).requestGetNoticeList()
                    .subscribeWith(new ResourceSubscriber<NoticeObjectNet>() {
                        @Override
                        public void onNext(NoticeObjectNet obj) {
                            LogUtil.d("obj = " + obj);
                            ArrayList<NoticeObject> list = obj.getNoticeList();
                            // A null list and an empty list are treated alike: both show
                            // textNoticeNone and leave the ListView without an adapter.
                            if (list != null && list.size() > 0) {
                                textNoticeNone.setVisibility(View.GONE);
                                // Each response gets a new adapter, so earlier rows are replaced,
                                // not merged.
                                listNotice.setAdapter(new NoticeListAdapter(NoticeActivity.this, list));
                            } else {
                                textNoticeNone.setVisibility(View.VISIBLE);
                            }
                        }

                        @Override
                        public void onError(Throwable t) {
                            // Logged only in logging builds, because LogUtil.e writes regardless
                            // of LOGING.
                            if (BuildConfig.LOGING) LogUtil.e(t.toString());
                            // onError ends the stream without onComplete, so the dialog must be
                            // hidden here as well.
                            hideLoading();
                            Toast.makeText(NoticeActivity.this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
                        }

                        @Override
                        public void onComplete() {
                            hideLoading();
                        }
                    }));
        } catch (Exception e) {
            LogUtil.e(e);
            // Clearing the flag keeps a later onDestroy from hiding the dialog a second time.
            isLoading = false;
            LoadingDialog.allHide();
            Toast.makeText(this, getString(R.string.network_error), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Called from onError and onComplete; the flag makes a second call do nothing, so hide runs
     * once per show.
     */
    private void hideLoading() {
        if (isLoading) {
            isLoading = false;
            LoadingDialog.hide();
        }
    }
}
