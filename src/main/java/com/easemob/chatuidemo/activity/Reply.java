/*
 * Posts a comment on the thread whose id arrives in the "id" intent extra. Tapping the finish icon
 * disables it and calls publishComment, which sends authcode, content, thread id and a fixed
 * village id. publishCommentCallBack then re-enables the icon and either shows the server's error
 * or confirms success. The delete icon closes the screen without sending.
 */
package com.easemob.chatuidemo.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.easemob.chatuidemo.DemoApplication;
import com.easemob.chatuidemo.R;
import com.easemob.chatuidemo.utils.MyHttpUtils;
import com.easemob.chatuidemo.video.util.ToastUtil;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Reply extends BaseActivity1 implements View.OnClickListener {
    private ImageView delete;
    private ImageView finish;
    private EditText tv;
    private SharedPreferences sp;
    private String id;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_reply);
        // If the extra is absent this stays null and is still sent as thread_id.
        this.id = this.getIntent().getStringExtra("id");
        this.sp = this.getSharedPreferences("preferences", MODE_PRIVATE);
        this.delete = (ImageView) this.findViewById(R.id.iv_delete);
        this.finish = (ImageView) this.findViewById(R.id.iv_finish);
        this.tv = (EditText) this.findViewById(R.id.et_text);
        this.delete.setOnClickListener(this);
        this.finish.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_delete:
                this.finish();
                break;
            case R.id.iv_finish:
                // Disabling blocks repeat posts while the request is in flight; both callback
                // paths re-enable it.
                this.finish.setEnabled(false);
                this.publishComment();
                break;
            default:
        }

    }

    private RequestCallBack<Object> publishCommentCallBack = new RequestCallBack<Object>() {
        public void onSuccess(ResponseInfo<Object> responseInfo) {
            finish.setEnabled(true);
            // Resets the application's uid to "0" on every completed response, before the body is
            // parsed.
            DemoApplication.getInstance().setUid("0");
            String resultString = (String) responseInfo.result;

            try {
                JSONObject jsonObjResult = new JSONObject(resultString);
                // The error key is checked first, so a response carrying both keys only shows the
                // error.
                if (jsonObjResult.has("error")) {
                    JSONObject obj = jsonObjResult.getJSONObject("error");
                    ToastUtil.show(Reply.this, obj.getString("message"));
                } else if (jsonObjResult.has("success")) {
                    ToastUtil.show(Reply.this, "发表成功");
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }

        public void onFailure(HttpException error, String msg) {
            finish.setEnabled(true);
            // Shows the library's failure text; the typed comment stays in place for a retry.
            Toast.makeText(Reply.this, msg, Toast.LENGTH_SHORT).show();
        }
    };

    private void publishComment() {
        List<NameValuePair> nameValuePairs = new ArrayList<>();
        nameValuePairs.add(new BasicNameValuePair("authcode", this.sp.getString("authcode", "")));
        // The trimmed text is sent even when empty; this screen does not check it.
        nameValuePairs.add(new BasicNameValuePair("content", this.tv.getText().toString().trim()));
        nameValuePairs.add(new BasicNameValuePair("thread_id", this.id));
        nameValuePairs.add(new BasicNameValuePair("village_id", "1"));
        MyHttpUtils.getInstance().post(this, nameValuePairs, this.publishCommentCallBack, "http://api.community.example/Api/thread/publish_comment");
    }
}
