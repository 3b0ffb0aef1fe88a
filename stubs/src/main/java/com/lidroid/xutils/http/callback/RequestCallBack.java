// Stand-in for xUtils 2's RequestCallBack (the two callbacks the app implements), for this project's tests and start.
package com.lidroid.xutils.http.callback;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;

public abstract class RequestCallBack<T> {

	/** Called on the main thread with the response body as a String. */
	public abstract void onSuccess(ResponseInfo<T> responseInfo);

	/** Called on the main thread when the request failed (I/O error or HTTP status >= 400). */
	public abstract void onFailure(HttpException error, String msg);
}
