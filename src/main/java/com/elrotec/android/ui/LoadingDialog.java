package com.elrotec.android.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.peltatec.androidapp.BuildConfig;
import com.peltatec.androidapp.R;
import com.elrotec.android.util.LogUtil;

/**
 * 로딩 다이얼로그.
 */
public class LoadingDialog {
	
	/**
	 * One dialog is shared by the whole app; null means no dialog exists, and show() then builds a
	 * new one.
	 */
	private static Dialog dialog;
	
	/**
	 * 리스너.
	 */
	private static LoadingDialogCancelListener cancelListener;
	
	
	
	
	/**
	 * 설정.
	 * @param listener 리스너.
	 */
	public static void setLoadingDialogCancelListener(LoadingDialogCancelListener listener) {
		cancelListener = listener;
	} 
	
	/**
	 * 다이얼로그 가져오기.
	 * @return 다이얼로그.
	 */
	public static Dialog getDialog() {
		return dialog;
	}
	
	/**
	 * 보이고 있는지 여부.
	 * @return 보이고 있는지 여부.
	 */
	public static boolean isShow() {
		boolean result = false;
		if (dialog == null) {
			result = false;
		} else {
			result = dialog.isShowing();
		}
		return result;
	}
	
	/**
	 * 다이얼로그가 보이는 중에 추가로 show가 호출된 횟수.
	 */
	private static int dialogShowCnt = 0;
	
	/**
	 * 로딩 다이얼로그 호출.
	 * @param context 컨텍스트.
	 * @param isCancel cancel 여부.
	 */
	public static void show(Context context, boolean isCancel) {
		try {
			// Only the first show() builds the dialog. Later calls while it is showing only raise
			// dialogShowCnt, and hide() dismisses only once the count is 0.
			if (dialog == null) {
				//dialog가 null이면 카운터를 0으로 하고 새로 만든다.
				dialogShowCnt = 0;
				if(BuildConfig.LOGING) LogUtil.d( "LoadingDialog show() dialogShowCnt = " + dialogShowCnt );
				dialog = new Dialog(context);
				// Window features must be requested before any content is added, so this has to
				// come before addContentView.
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); //타이틀바 안보이게 하기
				dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT)); //배경 투명하게 하기
				ImageView imgProgress_c = new ImageView(context);
				imgProgress_c.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)); 
				imgProgress_c.setImageResource(R.drawable.spinner_blue_48); 
				Animation imgAni_Progress_c = AnimationUtils.loadAnimation(context, R.anim.animation_lodingprogress);
				imgAni_Progress_c.setRepeatMode(Animation.RESTART);
				imgProgress_c.startAnimation(imgAni_Progress_c);
				dialog.addContentView(imgProgress_c, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				dialog.setCancelable(isCancel);
				dialog.show(); 
				// The context decides the listener on every new dialog: a listener context
				// replaces one set through setLoadingDialogCancelListener, and any other context
				// clears it.
				if (context instanceof LoadingDialogCancelListener) {
					cancelListener = (LoadingDialogCancelListener) context;
				} else {
					cancelListener = null;
				}
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					
					@Override
					public void onCancel(DialogInterface dialog) {
						LogUtil.d( "cancelListener = " + cancelListener );
						// The shared state is reset before the listener runs, so the listener sees
						// isShow() as false and can call show() to build a fresh dialog.
						allHide();
						if (cancelListener != null) {
							cancelListener.onLoadingDialogCancel();
						}
					}
				});
			} else {
				//dialog가 보이고 있으면 카운터를 하나 더한다.
				if (dialog.isShowing()) {
					dialogShowCnt ++;
				}
			}
		} catch (Exception e) {
			dialog = null;
			LogUtil.e( "------------------------------------------" );
			LogUtil.e( e );
			LogUtil.e( "------------------------------------------" );
		}
	}
	
	/**
	 * 로딩 다이얼로그 hide.
	 */
	public static void hide() {
		try {
			if (BuildConfig.LOGING) {
				LogUtil.d( "LoadingDialog hide() dialogShowCnt = " + dialogShowCnt );
			}
			if (dialog != null) {
				if (dialogShowCnt > 0) {
					dialogShowCnt --;
				} else {
					allHide();
				}
			}
		} catch (Exception e) {
			LogUtil.e( e );
		}
	}

	
	/**
	 * 로딩 다이얼로그 모두 없애기.
	 */
	public static void allHide()  {
		try {
			if(BuildConfig.LOGING) LogUtil.d( "LoadingDialog allHide dialogShowCnt = " + dialogShowCnt );
			if (dialog != null) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			LogUtil.e( e );
		} finally {
			// The reset happens even if dismiss() throws, so the next show() never reuses that
			// dialog.
			dialogShowCnt = 0;
			dialog = null;
		}
	}

	
}
