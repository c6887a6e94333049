/*
 * Fetches the signed-in user's profile from the study portal and passes it to the
 * UserInfoInterface callback. The request is posted asynchronously with the ASPXAUTH header taken
 * from the User singleton's sign. A successful reply has its "Data" object parsed into a
 * UserInfoBean. A "401" Type opens the logout dialog instead, and the callback is then not called.
 */
package com.sytanix.changsha.present;

import android.content.Context;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.changsha.ChnnelCallBack;
import com.sytanix.changsha.bean.User;
import com.sytanix.changsha.bean.UserInfoBean;
import com.sytanix.changsha.utils.DialogShowUtils;
import com.sytanix.changsha.utils.LogUtils;
import com.sytanix.changsha.utils.ToastUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserInfoPresenter {
   private ChnnelCallBack.UserInfoInterface callBack;
   private Context context;
    public UserInfoPresenter(ChnnelCallBack.UserInfoInterface callBack, Context context) {
        this.callBack = callBack;
        this.context = context;
    }
    public  void GetUserInfo(){
        String  url= "https://www.study-portal.example/api/mobile/GetUserInfo?";
        Map<String,String> map = new HashMap<>();
        map.put("ASPXAUTH",""+User.getInstance().getSign());
       OkHttpUtil.Builder().setCacheType(2).build(this)
                .doPostAsync(HttpInfo.Builder().setUrl(url).addHeads(map).build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        final String result = info.getRetDetail();
                        LogUtils.e("GetUserInfo",result);
                        JSONObject jsonObject = new JSONObject(result);
                        String type=jsonObject.optString("Type");
                        if ("401".equals(type)){
                            DialogShowUtils.showLoginOutDialog(context);
                        }else {
                            // A missing or non-object "Data" throws out of onSuccess, so the
                            // callback is not reached.
                            JSONObject object = jsonObject.getJSONObject("Data");
                            LogUtils.e("xxxxxxxxxxxxxxxxxxxxxxxxxxx",object.toString());
                            UserInfoBean userInfoBean = JsonUitl.stringToObject(object.toString(), UserInfoBean.class);
                            callBack.responseUserInfo(userInfoBean);
                        }
                    }
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                            // The toast shows the library's raw failure detail, not a fixed
                            // message.
                            ToastUtil.showToast(info.getRetDetail());
                            // Null is the only failure signal, so every responseUserInfo
                            // implementation has to handle a null bean.
                            callBack.responseUserInfo(null);
                            LogUtils.e("GetUserInfo",info.toString());
                    }
                });
    }
}
