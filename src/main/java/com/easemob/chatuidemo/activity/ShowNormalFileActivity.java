/*
 * Downloads the file attachment of the chat message body passed as "msgbody" from its remote URL
 * to its local path, and the progress bar follows the transfer. On success the file is opened with
 * FileUtils.openFile and the activity finishes. On error any partial file is deleted, a toast
 * shows the message, and the activity finishes.
 */
package com.easemob.chatuidemo.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.FileMessageBody;
import com.easemob.chatuidemo.R;
import com.easemob.util.FileUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 下载显示其它文件
 */
public class ShowNormalFileActivity extends BaseActivity1 {
	private ProgressBar progressBar;
	private File file;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_file);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		final FileMessageBody messageBody = (FileMessageBody)getIntent().getParcelableExtra("msgbody");
		file = new File(messageBody.getLocalUrl());
		Map<String, String> maps = new HashMap<String, String>();
		// The share-secret header is sent only when the body has a non-empty secret.
		if(!TextUtils.isEmpty(messageBody.getSecret())){
			maps.put("share-secret",messageBody.getSecret());
		}
		EMChatManager.getInstance().downloadFile(messageBody.getRemoteUrl(), messageBody.getLocalUrl(), maps, new EMCallBack() {

			@Override
			public void onSuccess() {
				// Each callback posts its work with runOnUiThread, so views and toasts are touched
				// on the UI thread.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						//显示下载的文件
						FileUtils.openFile(file, ShowNormalFileActivity.this);
						finish();
					}
				});
				
			}

			@Override
			public void onProgress(final int progress, String status) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						progressBar.setProgress(progress);
					}
				});
			}

			@Override
			public void onError(int error, final String msg) {
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						//下载失败
						if (file != null && file.exists() && file.isFile())
							file.delete();
						String st1 = getResources().getString(R.string.Failed_to_download_file);
						Toast.makeText(ShowNormalFileActivity.this, st1 + msg, Toast.LENGTH_SHORT).show();
						finish();
					}
				});
				
			}
			
		});
	}
	
	
}
