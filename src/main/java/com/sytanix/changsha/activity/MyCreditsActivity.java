package com.sytanix.changsha.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.sytanix.changsha.R;
import com.sytanix.changsha.bean.User;

/**
 * 我的学分: the user's credit above the unit ranking (GroupRankFragment in the layout).
 */
public class MyCreditsActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_credits);
        ((TextView) findViewById(R.id.myCredits_tv)).setText("已获学分：" + User.getInstance().getTotalCredit());
    }
}
