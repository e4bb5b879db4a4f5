/*
 * Checks whether a remote URL answers as present by sending a HEAD request on a new background
 * thread. The listener gets a boolean and the raw status code. getInstance lazily creates one
 * shared instance holding the first listener it is given. setNetworkExistFileListener replaces
 * that listener, and the callback runs on the worker thread.
 */
package com.peltatec.androidapp.network;

import com.elrotec.android.util.LogUtil;

import java.net.HttpURLConnection;
import java.net.URL;

public class NetworkExistFile {
	
	private static NetworkExistFile netExistFile = null;
	private Thread networkThread;
	private NetworkExistListener netListener = null; 
	
	public static interface NetworkExistListener {
		public void onIsExistFile(boolean networkResult, int respstatus);
	}
	public NetworkExistFile(  NetworkExistListener listener){
		netListener = listener;
		
	}
	public void setNetworkExistFileListener( NetworkExistListener listener){
		netListener = listener;
	}
	
	public static NetworkExistFile getInstance( NetworkExistListener listener){
		if(netExistFile == null){
			netExistFile = new NetworkExistFile( listener);
		}
		return netExistFile;
	}
	public void startExistFile(final String url){
		networkThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					LogUtil.d("startExistFile url = "+url);
					boolean isExist=false;
					int status=0;

					// 307 등의 처리를 위해서
					HttpURLConnection.setFollowRedirects( false );
					
					// The static setFollowRedirects call above changes the default for every later
					// HttpURLConnection in the process. The instance flag in getHttpURLConnection
					// also stops redirects, so 3xx codes reach the check below.
					HttpURLConnection httpConnection = getHttpURLConnection(url);
					status = httpConnection.getResponseCode();
					LogUtil.d("존재여부 status = "+status);

					// The file counts as present for 200, or for 300–307 apart from 304 and 306.
					// For example, 302 gives true, 304 gives false and 404 gives false.
					if(status == HttpURLConnection.HTTP_OK || ( status >= HttpURLConnection.HTTP_MULT_CHOICE && status <= 307 && status != 306 && status != HttpURLConnection.HTTP_NOT_MODIFIED)){
						// 경우에 따라 307 로 응답이 와야 정상이나 200 응답이 와도 그대로 존재하는 파일임
						LogUtil.d("존재여부 있음");
						isExist = true;
					}else{
						LogUtil.d("존재하지 않음");
						isExist = false;
					}
					if(netListener != null)
						netListener.onIsExistFile(isExist, status);
				} catch (Exception e) {
					// Any failure is reported as (false, 404), including a timeout or a null
					// connection that throws on getResponseCode.
					if(netListener != null)
						netListener.onIsExistFile(false, HttpURLConnection.HTTP_NOT_FOUND);
					LogUtil.e(e);
				}
			}
		});
		networkThread.start();
	}
	
	/**
	 * Configures a HEAD request with redirects off and 30-second connect and read timeouts. If the
	 * URL is malformed or opening fails, it logs the error and returns null or the partly
	 * configured connection.
	 */
	private HttpURLConnection getHttpURLConnection(String url) {
		URL httpUrl = null;
		HttpURLConnection httpConnection = null;
		try {
			httpUrl = new URL(url);
			// https connections use the platform's default certificate and hostname verification
			httpConnection = (HttpURLConnection) httpUrl.openConnection();
			
			httpConnection.setInstanceFollowRedirects(false);
			httpConnection.setRequestMethod("HEAD");
			// 오래걸리면 끊는다.
			httpConnection.setConnectTimeout(30000);
			httpConnection.setReadTimeout(30000);
			
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return httpConnection;
	}
}
