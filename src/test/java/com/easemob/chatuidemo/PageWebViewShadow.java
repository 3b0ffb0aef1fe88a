package com.easemob.chatuidemo;

import android.webkit.WebView;

import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

/** A WebView as on a device: a javascript: call runs in the page, so getUrl() stays the page's address. */
@Implements(WebView.class)
public class PageWebViewShadow extends ShadowWebView {

	private String page;

	@Implementation
	@Override
	protected void loadUrl(String url, Map<String, String> headers) {
		super.loadUrl(url, headers);
		if (!url.startsWith("javascript:")) {
			page = url;
		}
	}

	@Implementation
	@Override
	protected String getUrl() {
		return page;
	}
}
