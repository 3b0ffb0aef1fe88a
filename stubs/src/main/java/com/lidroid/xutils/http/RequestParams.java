// Stand-in for xUtils 2's RequestParams (form body parameters only), for this project's tests and start.
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class RequestParams {

	private final List<NameValuePair> bodyParams = new ArrayList<NameValuePair>();

	public RequestParams() {
	}

	/** Adds the pairs in order; a name may repeat (e.g. "username[]"). */
	public void addBodyParameter(List<NameValuePair> params) {
		if (params != null) {
			bodyParams.addAll(params);
		}
	}

	public List<NameValuePair> getBodyParams() {
		return bodyParams;
	}
}
