/*
 * Checks that both fields are filled, then posts user name, password and the id from ImeiUtils to
 * the LOGIN URL. On a reply whose Type is 1, fields of Data are copied into the shared User and
 * saved, and the outcome goes back one of two ways: a caller that set the NeedCallback extra gets
 * RESULT_OK, otherwise a FromLoginEvent asking for the home tab is posted, which MainActivity
 * handles. Any other Type shows the server's Message and keeps the screen open.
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
import com.sytanix.changsha.event.FromLoginEvent;
import com.sytanix.changsha.utils.ImeiUtils;
import com.sytanix.changsha.utils.LogUtils;
import com.sytanix.changsha.utils.ToastUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends AppCompatActivity {

    private EditText userNameEt, passwordEt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        userNameEt = (EditText) findViewById(R.id.login_userName);
        passwordEt = (EditText) findViewById(R.id.login_password);
        findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the user name is trimmed; spaces in the password are kept.
                login(userNameEt.getText().toString().trim(), passwordEt.getText().toString());
            }
        });
    }

    private void login(String userName, String password) {
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)) {
            ToastUtil.showToast("用户名或密码不能为空");
            return;
        }
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("UserName", userName);
        paramsMap.put("Password", password);
        paramsMap.put("Mac", ImeiUtils.getImei());
        OkHttpUtil.getDefault(this).doPostAsync(HttpInfo.Builder().setUrl(UrlConfigs.LOGIN).addParams(paramsMap).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                String result = info.getRetDetail();
                LogUtils.e("login", result);
                JSONObject jsonObject = new JSONObject(result);
                // optString turns a numeric 1 into the text 1 as well, so both forms pass this
                // check.
                if (!"1".equals(jsonObject.optString("Type"))) {
                    ToastUtil.showToast(jsonObject.optString("Message"));
                    return;
                }
                JSONObject data = jsonObject.getJSONObject("Data");
                User user = User.getInstance();
                // optString yields empty strings for missing fields, so a Data without Sign still
                // stores an empty sign.
                user.setSign(data.optString("Sign"));
                user.setUserName(data.optString("UserName"));
                user.setTotalCredit(data.optString("TotalCredit"));
                user.setScoreRank(data.optString("ScoreRank"));
                user.setGroupName(data.optString("GroupName"));
                // User is filled before the result or event goes out, so code reacting to either
                // reads the new sign from User.getInstance().
                user.save();
                if (getIntent().getBooleanExtra("NeedCallback", false)) {
                    setResult(RESULT_OK);
                } else {
                    // The true flag is what makes MainActivity.onLoginEvent switch to tab 0.
                    EventBus.getDefault().post(new FromLoginEvent("login", true));
                }
                finish();
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                ToastUtil.showToast(info.getRetDetail());
            }
        });
    }
}
