// Stand-in for xUtils 2's ResponseInfo (only the result the app reads), for this project's tests and start.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
