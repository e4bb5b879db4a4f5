/*
 * Handles a tapped push message and then finishes itself. It first reports the push id to the
 * server through an asynchronous Retrofit call whose result is only logged. It then reads the link
 * as a store link, strips the prefix to get a package name, and starts that app if it is installed
 * and has a launch intent. Otherwise it opens the link in a browser, and if anything throws it
 * opens this app's own launcher screen.
 */
package com.peltatec.androidapp.fcm;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.peltatec.androidapp.R;
import com.peltatec.androidapp.network.RetrofitNetworkManager;
import com.elrotec.android.util.CommonUtil;
import com.elrotec.android.util.LogUtil;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GCMMsgActivity extends Activity {

	/**
	 * Keys for the string extras that the launching intent is expected to carry; only the push id
	 * and link drive behaviour here, while the others are just logged.
	 */
	public static final String EXTRA_PUSH_ID			= "pushId";
	public static final String EXTRA_MESSAGE			= "message";

	public static final String EXTRA_LINK_TYPE			= "linkType";
	public static final String EXTRA_LINK_URL			= "linkUrl";
	public static final String EXTRA_IMAGE_URL			= "imgUrl";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogUtil.dLine();

		try {
			Intent gcmIntent  = getIntent();

			String push_id = gcmIntent.getStringExtra(EXTRA_PUSH_ID);
			String message = gcmIntent.getStringExtra(EXTRA_MESSAGE);
			String linkType = gcmIntent.getStringExtra(EXTRA_LINK_TYPE);
			String linkUrl = gcmIntent.getStringExtra(EXTRA_LINK_URL);
			String imageUrl = gcmIntent.getStringExtra(EXTRA_IMAGE_URL);

			LogUtil.d("push_id = " + push_id);
			LogUtil.d("message = " + message);
			LogUtil.d("linkType = " + linkType);
			LogUtil.d("linkUrl = " + linkUrl);
			LogUtil.d("imageUrl = " + imageUrl);
			LogUtil.d("getPackageName() = " + getPackageName());

			LogUtil.d("GCM 접속시도 ");
			// GCM 접속
			RetrofitNetworkManager.getInstance(getString(R.string.api_app_base)).requestGetFcmConnect(push_id).enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					LogUtil.d("requestGetFcmConnect response.isSuccessful() = " + response.isSuccessful());
				}
				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {

				}
			});

			String packageName = linkUrl.replaceAll("market[:][/][/]details[?]id=","");
			LogUtil.d("packageName = " + packageName);
			PackageManager packageManager = getPackageManager();
			// This flag also lists packages that were uninstalled but kept their data, so such a
			// match can still reach the null launch-intent case below.
			List<PackageInfo> pakageinfo = packageManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
			for (PackageInfo pi : pakageinfo) {
				if (pi.packageName.equalsIgnoreCase(packageName)){
					// getLaunchIntentForPackage returns null for a package without a launcher
					// activity, and then the link is opened below.
					Intent i = packageManager.getLaunchIntentForPackage(packageName);
					if (i == null) {
						break;
					}
					// CLEAR_TOP with SINGLE_TOP reuses an existing instance of the target activity
					// instead of stacking a new one on top of it.
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(i);
					finish();
					// Returning here skips the browser fallback below.
					return;
				}
			}

			//설치된 앱에서 해당 패키지명을 찾지 못했으므로 전달된 Link 를 실행한다.
			CommonUtil.callBrowser(this, linkUrl);
			finish();

		} catch (Exception e) {
			// Fallback for any exception above, such as a missing link: launches this app's own
			// entry activity with the same flags.
			Intent LaunchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
			LaunchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(LaunchIntent);
			finish();
			LogUtil.e(e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
