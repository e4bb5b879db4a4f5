/*
 * Sets up a WebView whose client shows the loading dialog when a page starts and hides it when the
 * page finishes, then loads the policy URL unless the device is offline. The isLoading flag pairs
 * each show with one hide across onPageStarted, onPageFinished and onDestroy. onDestroy also
 * destroys the WebView.
 */
package com.peltatec.androidapp.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.peltatec.androidapp.R;
import com.elrotec.android.ui.LoadingDialog;
import com.elrotec.android.util.AndroidUtil;
import com.elrotec.android.util.LogUtil;

/**
 * 개인정보처리방침 웹 화면. Shows the page at R.string.privacy_policy_url; links open inside the same
 * view, and back steps through them before closing the screen.
 */
public class PrivacyPolicyWebActivity extends Activity implements View.OnClickListener {

    public static final String TAG = "PrivacyPolicyWebActivity";

    private View btnBack;
    private WebView webView;

    /**
     * True between a page start and its end, so each shown loading dialog is hidden once.
     */
    private boolean isLoading = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy_web);

        btnBack = findViewById(R.id.btn_back);
        btnBack.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.webview);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtil.d("url = " + url);
                // A second onPageStarted before onPageFinished, as when a link is followed, does
                // not open a second dialog.
                if (!isLoading) {
                    isLoading = true;
                    LoadingDialog.show(PrivacyPolicyWebActivity.this, true);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                hideLoading();
            }
        });

        // Offline, no page is loaded and no dialog is shown; the screen stays open, empty, with
        // only the toast.
        if (AndroidUtil.getNetworkState(this) == NetworkInfo.State.UNKNOWN) {
            Toast.makeText(this, getString(R.string.network_unknown), Toast.LENGTH_LONG).show();
            return;
        }
        webView.loadUrl(getString(R.string.privacy_policy_url));
    }

    @Override
    protected void onDestroy() {
        // A page still loading when the screen closes may not reach onPageFinished, so its dialog
        // is hidden here.
        hideLoading();
        if (webView != null) {
            // Releases the WebView's resources; the view must not be used after this call.
            webView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.equals(btnBack)) { // 백버튼
            finish();
        }
    }

    private void hideLoading() {
        if (isLoading) {
            isLoading = false;
            LoadingDialog.hide();
        }
    }
}
