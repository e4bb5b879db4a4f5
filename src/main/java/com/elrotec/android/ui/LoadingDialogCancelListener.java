package com.elrotec.android.ui;

/**
 * 로딩 다이얼로그 취소 리스너. A Context that implements it is told when the user cancels the
 * LoadingDialog shown on it.
 */
public interface LoadingDialogCancelListener {
    void onLoadingDialogCancel();
}
