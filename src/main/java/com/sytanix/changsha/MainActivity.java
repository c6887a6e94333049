package com.sytanix.changsha;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sytanix.changsha.db.NodeSaveDao;
import com.sytanix.changsha.db.NstdcProgressDao;
import com.sytanix.changsha.event.FromLoginEvent;
import com.sytanix.changsha.fragment.ExamListFragment;
import com.sytanix.changsha.fragment.HomeFragment;
import com.sytanix.changsha.fragment.MeFragment;
import com.sytanix.changsha.fragment.MyCourseFragment;
import com.sytanix.changsha.fragment.NoticeFragment;
import com.sytanix.changsha.present.PlayVideoPresenter;
import com.sytanix.changsha.utils.NetworkStatus;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The launcher: bottom tabs 首页, 我的课程, 考试, 通知, 我的. The int extra "changeIndex" picks the tab.
 */
public class MainActivity extends FragmentActivity {

    private final Fragment[] fragments = {new HomeFragment(), new MyCourseFragment(),
            new ExamListFragment(), new NoticeFragment(), new MeFragment()};
    private RadioGroup tabs;
    private int index;

    /** Opens MainActivity at the given tab and closes the caller. */
    public static void openTab(Activity from, int index) {
        Intent intent = new Intent(from, MainActivity.class);
        intent.putExtra("changeIndex", index);
        from.startActivity(intent);
        from.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null); // the tabs are rebuilt below, never restored
        setContentView(R.layout.activity_main);
        MyApplication.mainActivity = this;
        EventBus.getDefault().register(this);
        tabs = (RadioGroup) findViewById(R.id.main_tabs);
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showFragment(group.indexOfChild(group.findViewById(checkedId)));
            }
        });
        toExamFragment(getIntent().getIntExtra("changeIndex", 0));
        if (NetworkStatus.getNetWorkStatus(this) > 0) {
            uploadOfflineProgress();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        toExamFragment(intent.getIntExtra("changeIndex", index));
    }

    public void toExamFragment(int i) {
        ((RadioButton) tabs.getChildAt(i)).setChecked(true);
    }

    private void showFragment(int i) {
        index = i;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : fragments) {
            if (fragment.isAdded()) {
                transaction.hide(fragment);
            }
        }
        if (!fragments[i].isAdded()) {
            transaction.add(R.id.main_container, fragments[i]);
        }
        transaction.show(fragments[i]).commitNowAllowingStateLoss();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(FromLoginEvent event) {
        if (event.isShowHomeFragment()) {
            toExamFragment(0);
        }
    }

    private void uploadOfflineProgress() {
        NstdcProgressDao nstdcProgressDao = new NstdcProgressDao();
        NodeSaveDao nodeSaveDao = new NodeSaveDao();
        PlayVideoPresenter presenter = new PlayVideoPresenter(this, null, nstdcProgressDao, nodeSaveDao);
        for (String[] row : nstdcProgressDao.findOffline()) {
            presenter.UploadOfflineTimeNode(row[0], row[1]);
        }
        for (String[] row : nodeSaveDao.findOffline()) {
            presenter.postOfflineUserStudyData(row[0], row[1], row[2], nodeSaveDao);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
