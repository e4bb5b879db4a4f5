/*
 * Sends fire-and-forget analytics pings to the app's API. Each static method gets a Retrofit
 * service from RetrofitNetworkManager using the api_app_base string resource, builds one request,
 * and enqueues it asynchronously. No state is kept between calls, and callers get no result back.
 * The callbacks only write whether the response succeeded to the debug log. Exceptions raised
 * while building or enqueueing a request are caught and logged, so they never reach the caller.
 */
package com.peltatec.androidapp.net.log;

import android.content.Context;

import com.peltatec.androidapp.R;
import com.peltatec.androidapp.activity.AppApplication;
import com.peltatec.androidapp.network.RetrofitNetworkManager;
import com.elrotec.android.util.LogUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NetClickLog {

	/**
	 * Posts a form map whose only entry is device_id, the advertising ID from
	 * AppApplication.getGoogleAID; the context is used only for that lookup, while the base URL
	 * comes from the application context.
	 */
	public static void netUVLog(final Context context){
		try{
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("device_id", AppApplication.getGoogleAID(context));
			
			// The base URL is resolved on every call, so each method here targets the same
			// api_app_base host.
			RetrofitNetworkManager.getInstance(AppApplication.getAppContext().getString(R.string.api_app_base))
					.requestPostUVLog(params)
					.enqueue(new Callback<ResponseBody>() {
						// Retrofit calls onResponse for any HTTP status, so isSuccessful is false
						// for codes such as 404 or 500 even though this callback runs.
						@Override
						public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
							LogUtil.d("netUVLog response.isSuccessful() = "+response.isSuccessful());
						}
						@Override
						public void onFailure(Call<ResponseBody> call, Throwable t) {

						}	
			});
		}catch(Throwable t){
			// Catches Throwable rather than Exception, so errors as well as exceptions from the ID
			// lookup or the request setup are logged here.
			LogUtil.e(t);
		}
	}
	
	/**
	 * Records a banner click; bn_id is passed unchanged to requestGetBannerClickLog.
	 */
	public static void netBannerClickLog(final String bn_id){
		try{
			RetrofitNetworkManager.getInstance(AppApplication.getAppContext().getString(R.string.api_app_base))
					.requestGetBannerClickLog(bn_id)
					.enqueue(new Callback<ResponseBody>() {
						@Override
						public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
							LogUtil.d("netBannerClickLog response.isSuccessful() = "+response.isSuccessful());
						}
						@Override
						public void onFailure(Call<ResponseBody> call, Throwable t) {

						}
					});
		}catch(Exception e){
			LogUtil.e(e.toString());
		}
	}
	
	
	/**
	 * Records a cast click; cast_id is passed unchanged to requestGetCastClickLog.
	 */
	public static void netCastClickLog(final String cast_id){
		try{
			RetrofitNetworkManager.getInstance(AppApplication.getAppContext().getString(R.string.api_app_base))
					.requestGetCastClickLog(cast_id)
					.enqueue(new Callback<ResponseBody>() {
						@Override
						public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
							LogUtil.d("netCastClickLog response.isSuccessful() = "+response.isSuccessful());
						}
						@Override
						public void onFailure(Call<ResponseBody> call, Throwable t) {

						}
					});
		}catch(Exception e){
			LogUtil.e(e.toString());
		}
	}
	
	/**
	 * Records a program click; pg_id is passed unchanged to requestGetProgramClickLog.
	 */
	public static void netProgramClickLog(final String pg_id){
		try{
			RetrofitNetworkManager.getInstance(AppApplication.getAppContext().getString(R.string.api_app_base))
					.requestGetProgramClickLog(pg_id)
					.enqueue(new Callback<ResponseBody>() {
						@Override
						public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
							LogUtil.d("netProgramClickLog response.isSuccessful() = "+response.isSuccessful());
						}
						@Override
						public void onFailure(Call<ResponseBody> call, Throwable t) {

						}
					});
		}catch(Exception e){
			LogUtil.e(e.toString());
		}
	}	
	
	/**
	 * Records a download click for a cast; the cast id goes to requestGetDownloadClickLog, not
	 * requestGetCastClickLog.
	 */
	public static void netCastDownloadClickLog(final String cast_id){
		try{
			RetrofitNetworkManager.getInstance(AppApplication.getAppContext().getString(R.string.api_app_base))
					.requestGetDownloadClickLog(cast_id)
					.enqueue(new Callback<ResponseBody>() {
						@Override
						public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
							LogUtil.d("netCastDownloadClickLog response.isSuccessful() = "+response.isSuccessful());
						}
						@Override
						public void onFailure(Call<ResponseBody> call, Throwable t) {

						}

					});
		}catch(Exception e){
			LogUtil.e(e.toString());
		}
	}
	
	/**
	 * Records a main-screen click; the request carries no id or parameters.
	 */
	public static void netMainClickLog(){
		try{
			RetrofitNetworkManager.getInstance(AppApplication.getAppContext().getString(R.string.api_app_base))
					.requestGetMainClickLog()
					.enqueue(new Callback<ResponseBody>() {
						@Override
						public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
							LogUtil.d("netMainClickLog response.isSuccessful() = "+response.isSuccessful());
						}
						@Override
						public void onFailure(Call<ResponseBody> call, Throwable t) {

						}

					});
		}catch(Exception e){
			LogUtil.e(e.toString());
		}
	}	
}
