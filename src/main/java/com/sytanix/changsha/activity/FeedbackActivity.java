/*
 * Sends the trimmed text from the feedback box to the AddMessage URL, with the user's sign as an
 * ASPXAUTH header and the text as the Content parameter. Empty input is stopped locally with a
 * toast and no request. A reply whose Type is 401 opens the logged-out dialog; any other reply
 * thanks the user and closes the screen, and a transport failure shows the failure detail.
 */
package com.sytanix.changsha.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.sytanix.changsha.R;
import com.sytanix.changsha.UrlConfigs;
import com.sytanix.changsha.bean.User;
import com.sytanix.changsha.utils.DialogShowUtils;
import com.sytanix.changsha.utils.ToastUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** Feedback: a text box sent with AddMessage. */
public class FeedbackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        final EditText contentEt = (EditText) findViewById(R.id.feedback_et);
        findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = contentEt.getText().toString().trim();
                if (TextUtils.isEmpty(content)) {
                    ToastUtil.showToast("请输入反馈内容");
                } else {
                    AddMessage(content);
                }
            }
        });
    }

    private void AddMessage(String content) {
        Map<String, String> map = new HashMap<>();
        // Concatenating with an empty string turns a null sign into the text null rather than
        // throwing.
        map.put("ASPXAUTH", User.getInstance().getSign() + "");
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("Content", content);
        // A new client bound to this activity is built for each send, with cache type 2.
        OkHttpUtil.Builder().setCacheType(2).build(this)
                .doPostAsync(HttpInfo.Builder().setUrl(UrlConfigs.AddMessage).addHeads(map).addParams(stringMap).build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        // Only Type 401 is treated specially; a body that is not JSON makes the
                        // JSONObject constructor throw inside onSuccess.
                        if ("401".equals(new JSONObject(info.getRetDetail()).optString("Type"))) {
                            DialogShowUtils.showLoginOutDialog(FeedbackActivity.this);
                        } else {
                            ToastUtil.showToast("感谢您的反馈");
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        ToastUtil.showToast(info.getRetDetail());
                    }
                });
    }
}
