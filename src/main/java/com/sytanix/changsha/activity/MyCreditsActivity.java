/*
 * Asks UserInfoPresenter for the user's info as soon as the screen is created, passing itself as
 * the UserInfoInterface that receives the reply. responseUserInfo then writes the total credit
 * into myCredits_tv; a null bean leaves that text as the layout defines it.
 */
package com.sytanix.changsha.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.sytanix.changsha.ChnnelCallBack;
import com.sytanix.changsha.R;
import com.sytanix.changsha.bean.UserInfoBean;
import com.sytanix.changsha.present.UserInfoPresenter;

/**
 * 我的学分: the user's credit, as the portal gives it now, above the unit ranking (GroupRankFragment in
 * the layout).
 */
public class MyCreditsActivity extends AppCompatActivity implements ChnnelCallBack.UserInfoInterface {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_credits);
        new UserInfoPresenter(this, this).GetUserInfo();
    }

    @Override
    public void responseUserInfo(UserInfoBean userInfoBean) {
        if (userInfoBean != null) {
            ((TextView) findViewById(R.id.myCredits_tv)).setText("已获学分：" + userInfoBean.getTotalCredit());
        }
    }
}
