/*
 * Wraps the xUtils HTTP client as a lazily created singleton that sends form-encoded POST
 * requests. post checks connectivity first, then either sends to the handler under the given base
 * URL or shows a toast; postToYibao posts to the fixed payment path without that check. Responses
 * arrive through the caller's RequestCallBack.
 */
package com.easemob.chatuidemo.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.apache.http.NameValuePair;

public class MyHttpUtils extends HttpUtils {

	/** 单例 **/
	private static MyHttpUtils myHttpUtils = null;
	/** 服务器地址 **/
	private static String WEBSERVICE_IP =  "http://192.168.1.65";

	/** 网络类型 **/
	public static final int NETTYPE_WIFI = 0x01;
	public static final int NETTYPE_CMWAP = 0x02;
	public static final int NETTYPE_CMNET = 0x03;

	/**
	 * 构造方法
	 */
	private MyHttpUtils() {

	}

	/** 获取单例HttpUtils **/
	public static MyHttpUtils getInstance() {
		// Locking on the class keeps two threads from each creating an instance.
		synchronized (MyHttpUtils.class) {
			if (myHttpUtils == null) {
				myHttpUtils = new MyHttpUtils();
			}
		}
		return myHttpUtils;
	}

	/** post请求 **/
	public void post(Context context, List<NameValuePair> params,
			RequestCallBack<Object> callBack,String url) {
		RequestParams requestParam = new RequestParams();
	requestParam.addBodyParameter(params); 
	
		if (isNetworkConnected(context)) {
			// The request goes to url plus "/Do.ashx", so url must be a base address without that
			// path.
			myHttpUtils.send(HttpRequest.HttpMethod.POST, url + "/Do.ashx",
					requestParam, callBack);
		} else {
			// When offline, nothing is sent and the callback is never invoked.
			Toast.makeText(context, "请先连接网络", Toast.LENGTH_SHORT).show();
		}

	}
	
	
	
	public boolean isNetworkConnected(Context context) {
		if (context != null) { 
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context 
					.getSystemService(Context.CONNECTIVITY_SERVICE); 
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo(); 
			// A null context or no active network both yield false.
			if (mNetworkInfo != null) { 
				return mNetworkInfo.isAvailable(); 	
		}
	}
		return false;
	}

	/**
	 * 付款走易宝
	 */
	public void postToYibao(Context context, List<NameValuePair> params,
			RequestCallBack<Object> callBack) {
		RequestParams requestParam = new RequestParams();
	requestParam.addBodyParameter(params);
	myHttpUtils.send(HttpRequest.HttpMethod.POST, WEBSERVICE_IP + "/PayWeb/ybPay/ybPay.ashx",
				requestParam, callBack);

	}
}
