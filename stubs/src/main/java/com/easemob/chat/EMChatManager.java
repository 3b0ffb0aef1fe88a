// Stand-in for the chat SDK, written for this project's tests and start.
package com.easemob.chat;

import com.easemob.EMCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class EMChatManager {
	private static final EMChatManager INSTANCE = new EMChatManager();

	private volatile boolean loggedIn = true;

	public static EMChatManager getInstance() {
		return INSTANCE;
	}

	/** Action of the broadcast sent for an incoming call (extras "from", "type" = "voice"/"video"). */
	public String getIncomingCallBroadcastAction() {
		return "com.easemob.chat.call.incoming";
	}

	/** Ends the chat session. */
	public void logout() {
		loggedIn = false;
	}

	/** Downloads remoteUrl to localUrl on a background thread, reporting to cb. */
	public void downloadFile(final String remoteUrl, final String localUrl,
			final Map<String, String> headers, final EMCallBack cb) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				download(remoteUrl, localUrl, headers, cb);
			}
		}).start();
	}

	private void download(String remoteUrl, String localUrl, Map<String, String> headers, EMCallBack cb) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(remoteUrl).openConnection();
			if (headers != null) {
				for (Map.Entry<String, String> h : headers.entrySet()) {
					conn.setRequestProperty(h.getKey(), h.getValue());
				}
			}
			int code = conn.getResponseCode();
			if (code >= 400) {
				cb.onError(code, "HTTP " + code);
				return;
			}
			File file = new File(localUrl);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			long length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buf = new byte[8192];
				long done = 0;
				int lastPercent = -1;
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
					done += n;
					if (length > 0) {
						int percent = (int) (done * 100 / length);
						if (percent != lastPercent) {
							lastPercent = percent;
							cb.onProgress(percent, null);
						}
					}
				}
			} finally {
				out.close();
				in.close();
			}
		} catch (IOException e) {
			cb.onError(-1, e.getMessage());
			return;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		cb.onSuccess();
	}
}
