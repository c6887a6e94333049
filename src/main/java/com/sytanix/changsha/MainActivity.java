/*
 * Hosts five tab fragments in one container and switches among them by hiding the others instead
 * of replacing them, so a fragment keeps its state once it is added. The checked radio button
 * drives the switch: toExamFragment checks a button, the group's listener turns that button into a
 * child index, and showFragment shows that fragment and records the index for saving. The starting
 * tab comes from saved state or the intent, later intents move the tab, and a login event returns
 * to the first tab. When NetworkStatus reports a value above zero at creation, stored offline
 * progress is uploaded.
 */
package com.sytanix.changsha;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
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
public class MainActivity extends AppCompatActivity {

    /**
     * Created once per activity instance; the array order must match the RadioButton order in
     * main_tabs, because a button's child index selects the fragment.
     */
    private final Fragment[] fragments = {new HomeFragment(), new MyCourseFragment(),
            new ExamListFragment(), new NoticeFragment(), new MeFragment()};
    private RadioGroup tabs;
    /**
     * Last shown tab; it is saved for recreation and is the fallback when a new intent carries no
     * tab.
     */
    private int index;
    /**
     * Night mode in effect when this instance was created, compared with the current default in
     * onRestart.
     */
    private int nightMode;

    /** Opens MainActivity at the given tab and closes the caller. */
    public static void openTab(Activity from, int index) {
        Intent intent = new Intent(from, MainActivity.class);
        intent.putExtra("changeIndex", index);
        from.startActivity(intent);
        from.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(null); // the tab fragments are rebuilt below, never restored
        setContentView(R.layout.activity_main);
        MyApplication.mainActivity = this;
        nightMode = AppCompatDelegate.getDefaultNightMode();
        // Registered here and unregistered in onDestroy, so onLoginEvent only reaches this
        // instance while it exists.
        EventBus.getDefault().register(this);
        tabs = (RadioGroup) findViewById(R.id.main_tabs);
        // The listener must be attached before the first tab is checked below, or that first check
        // would show no fragment.
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked id back to the button's position among the group's children,
                // e.g. the third button gives 2 and shows ExamListFragment.
                showFragment(group.indexOfChild(group.findViewById(checkedId)));
            }
        });
        // Saved state wins over the intent extra; with neither, tab 0 (HomeFragment) is shown.
        toExamFragment(savedInstanceState != null ? savedInstanceState.getInt("changeIndex")
                : getIntent().getIntExtra("changeIndex", 0));
        if (NetworkStatus.getNetWorkStatus(this) > 0) {
            uploadOfflineProgress();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent without the extra keeps the current tab.
        toExamFragment(intent.getIntExtra("changeIndex", index));
    }

    /**
     * Checking the button that is already checked fires no listener, so the fragment is not shown
     * again; an i outside 0 to 4 makes getChildAt return null and the cast call fails.
     */
    public void toExamFragment(int i) {
        ((RadioButton) tabs.getChildAt(i)).setChecked(true);
    }

    /**
     * Hides every added fragment, adds the chosen one on first use and then shows it;
     * commitNowAllowingStateLoss applies this at once and does not throw after state has been
     * saved.
     */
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

    @Override
    protected void onRestart() {
        super.onRestart();
        // 设置 may have switched night mode meanwhile; the shared configuration already says so,
        // so AppCompat would not rebuild this screen by itself.
        if (nightMode != AppCompatDelegate.getDefaultNightMode()) {
            recreate();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("changeIndex", index); // a recreate, e.g. for night mode, keeps the tab
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(FromLoginEvent event) {
        // Only events that ask for the home tab act; others are ignored.
        if (event.isShowHomeFragment()) {
            toExamFragment(0);
        }
    }

    /**
     * Builds a presenter with no view and sends each stored offline row through it: progress rows
     * supply two fields and node rows three, in the order the DAOs return them.
     */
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
        // Pairs with the register call in onCreate and runs before super.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
