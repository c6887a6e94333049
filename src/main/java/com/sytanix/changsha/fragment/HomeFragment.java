/*
 * Builds the home screen: a row of five shortcut buttons, a banner carousel, a grid of recommended
 * courses, and buttons for a credit dialog, learning history and messages. onCreateView inflates
 * once, and initViews binds the widgets and the shortcut and grid click handling.
 * onActivityCreated then attaches the remaining button and pull-to-refresh listeners, and each
 * onResume reloads banners and courses through two async POSTs. The course callback stores the
 * parsed list in courseInfoList, which the grid click handler indexes by position, and it is also
 * what stops the refresh spinner that initViews starts. Most actions that need a signed-in user
 * check User's login flag and otherwise open LoginActivity.
 */
package com.sytanix.changsha.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.hintview.ColorPointHintView;
import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.changsha.R;
import com.sytanix.changsha.activity.BookListActivity;
import com.sytanix.changsha.activity.CourseCenterActivity;
import com.sytanix.changsha.activity.InformationActivity;
import com.sytanix.changsha.activity.LoginActivity;
import com.sytanix.changsha.activity.MeActivity;
import com.sytanix.changsha.activity.MessageActivity;
import com.sytanix.changsha.activity.PlayH5Activity;
import com.sytanix.changsha.activity.PlayHistoryActivity;
import com.sytanix.changsha.activity.PlayVideoActivity_old;
import com.sytanix.changsha.adapter.HomeCourseAdapter;
import com.sytanix.changsha.adapter.HomeItemAdapter;
import com.sytanix.changsha.adapter.RollPagerAdapter;
import com.sytanix.changsha.bean.CourseInfo;
import com.sytanix.changsha.bean.HomeFlg;
import com.sytanix.changsha.bean.User;
import com.sytanix.changsha.bean.link;
import com.sytanix.changsha.utils.DialogShowUtils;
import com.sytanix.changsha.utils.DlgAnimatorUtil;
import com.sytanix.changsha.utils.LogUtils;
import com.sytanix.changsha.utils.ToastUtil;
import com.sytanix.changsha.widget.BadgeView_bcw;
import com.sytanix.changsha.widget.NoScrollGridView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends Fragment {

    private RecyclerView mRecyclerView;
    private RollPagerView mRollViewPager;
    List<Integer> lunboImage = new ArrayList<>();
    private View view;
    private ImageButton persionBtn;//个人中心按钮
    private ImageButton home_mail;//信箱按钮
    private SwipeRefreshLayout swipeRefreshlayout;
    private BadgeView_bcw home_badgeview;
    private ImageButton home_history;
    RollPagerAdapter rollPagerAdapter;
    HomeItemAdapter homeItemAdapter;//首页item适配器
    private HomeCourseAdapter homeCourseAdapter;
    NoScrollGridView courseGv;
    private static final int LOGIN_REDIRECT_INSIDE = 3000;
    private static final int LOGIN_REDIRECT_OUTSIDE = 3000;
    /**
     * Created lazily by loginInfoDialog and reused each time the profile button is pressed while
     * signed in.
     */
    AlertDialog showLoginInfoDlg;
    /**
     * Holds the latest non-null course list from getRecommand; grid clicks use their position as
     * an index into it, so it must match the data given to the grid adapter.
     */
    List<CourseInfo> courseInfoList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated only once, but initViews still runs on every call, rebinding
        // listeners and adding three more entries to lunboImage each time.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_home, container, false);
        }
        initViews();
        return view;
    }

    /**
     * Called from onResume, so each return to this screen refetches banners and courses.
     */
    public void loadDatas() {
        getRoll();
        getRecommand();

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached here because onActivityCreated runs after onCreateView, by which
        // time initViews has bound every button used below.
        initListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        loadDatas();
    }

    private void initListener() {
        //个人中心按钮
        persionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // A signed-in user gets the credit dialog in place; otherwise login is opened for
                // a result with NeedCallback set.
                if (User.getInstance().isLogin()) {
                    loginInfoDialog();
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("NeedCallback", true);
                    startActivityForResult(intent,
                            LOGIN_REDIRECT_OUTSIDE);
                }
            }
        });

        //学习记录按钮点击
        home_history.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (User.getInstance().isLogin()) {
                    Intent intent = new Intent(getActivity(), PlayHistoryActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("NeedCallback", true);
                    startActivityForResult(intent, LOGIN_REDIRECT_INSIDE);
                }

            }
        });

        //顶部消息按钮，信箱按钮
        home_mail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (User.getInstance().isLogin()) {
                    Intent intent1 = new Intent(getActivity(), MessageActivity.class);
                    startActivity(intent1);

                } else {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("NeedCallback", true);
                    startActivityForResult(intent, LOGIN_REDIRECT_INSIDE);
                }
            }
        });

        //下拉刷新
        swipeRefreshlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refetch starts 500 ms after the pull, and the spinner stays on until a
                // course-list callback turns it off; getRoll's callbacks never touch it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getRoll();
                        getRecommand();

                    }
                }, 500);
            }
        });
    }

    public void initViews() {
        swipeRefreshlayout = (SwipeRefreshLayout) view.findViewById(R.id.home_Swiperlt);
        swipeRefreshlayout.setColorSchemeColors(Color.RED);//下拉刷新进度条颜色
        // The spinner is switched on before the first load so progress shows at once; only the
        // course and unread-count callbacks switch it off.
        swipeRefreshlayout.setRefreshing(true);
        home_history = (ImageButton) view.findViewById(R.id.home_historyBtn);

        persionBtn = (ImageButton) view.findViewById(R.id.main_persionBtn);
        home_mail = (ImageButton) view.findViewById(R.id.home_mail);
        home_badgeview = (BadgeView_bcw) view.findViewById(R.id.home_badgeview);
        home_badgeview.setTextColor(Color.RED);
        //首页抬头按钮 布局
        mRecyclerView = (RecyclerView) view.findViewById(R.id.id_recyclerview_horizontal);
        // 水平展示
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // The grid has five columns to match the five shortcut entries, so they sit in a single
        // row.
        mRecyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        // The order of these entries matters: the click listener's switch keys on the index, from
        // 0 for course center to 4 for ebooks.
        List<HomeFlg> homeFlgs = new ArrayList<>();
        homeFlgs.add(new HomeFlg(R.mipmap.home_my_course, "课程中心"));
        homeFlgs.add(new HomeFlg(R.mipmap.home_information, "资讯中心"));
        homeFlgs.add(new HomeFlg(R.mipmap.home_me, "个人中心"));
        //当用户点击此按钮时候判断是否已登录。。
        //若登录：提示已登录
        //若未登录：跳转到登录页面
        homeFlgs.add(new HomeFlg(R.mipmap.home_classgarden, "注册登录"));
        homeFlgs.add(new HomeFlg(R.mipmap.home_ebook, "电子书"));

        homeItemAdapter = new HomeItemAdapter(getActivity(), homeFlgs);
        mRecyclerView.setAdapter(homeItemAdapter);

        courseGv = (NoScrollGridView) view.findViewById(R.id.courseGv);
        courseGv.setFocusable(false);
        mRollViewPager = (RollPagerView) view.findViewById(R.id.roll_view_pager);
        //设置切换动画时长
        mRollViewPager.setAnimationDurtion(500);

        lunboImage.add(R.mipmap.banner);
        lunboImage.add(R.mipmap.banner);
        lunboImage.add(R.mipmap.banner);

        mRollViewPager.setHintView(new ColorPointHintView(getActivity(), Color.RED, Color.WHITE));

        //点击条目，播放视频
        courseGv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                //判断是否登录，若登录，点击条目跳转播放视频界面
                //           若未登录，点击条目界面跳转登录界面
                if (User.getInstance().isLogin()) {
                    // The position is valid for courseInfoList because the grid adapter is fed
                    // that same list.
                    toplayVideo(courseInfoList.get(position));

                } else {
                    // Unlike the buttons, a course tap opens login through the activity with
                    // startActivity, so no result comes back to this fragment.
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    intent.putExtra("NeedCallback", true);
                    getActivity().startActivity(intent);
                }

            }
        });

        //抬头按钮点击事件
        homeItemAdapter.setHomeItemClickListener(new HomeItemAdapter.HomeItemClickListener() {
            @Override
            public void setHomeItemClick(int position) {

                // Positions 0 and 2 require a login, 1 and 4 open without one, and 3 is the login
                // entry itself.
                switch (position) {
                    case 0: {
                        if (User.getInstance().isLogin()) {
                            //跳转到课程中心
                            Intent intent_course = new Intent(getActivity(), CourseCenterActivity.class);

                            startActivity(intent_course);
                        } else {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            intent.putExtra("NeedCallback", true);
                            startActivityForResult(intent, LOGIN_REDIRECT_INSIDE);
                        }

                        break;
                    }

                    case 1: {
//                跳转到资讯中心

                        Intent intent_information = new Intent(getActivity(), InformationActivity.class);

                        startActivity(intent_information);
                        break;
                    }
                    case 2: {
                        if (User.getInstance().isLogin()) {
//                跳转到个人中心

                            Intent intent_me = new Intent(getActivity(), MeActivity.class);

                            startActivity(intent_me);
                        } else {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            intent.putExtra("NeedCallback", true);
                            startActivityForResult(intent, LOGIN_REDIRECT_INSIDE);
                        }
                        break;
                    }
                    case 3:
                        // Position 3 opens login without NeedCallback, and an already signed-in
                        // user only gets a toast.
                        if (!User.getInstance().isLogin()) {
                            Intent intent_class = new Intent(getActivity(), LoginActivity.class);
                            startActivity(intent_class);
                        } else {
                            ToastUtil.showToast("您已登录");
                        }

                        break;
                    case 4: {
//                跳转到电子书界面
                        Intent intent_book = new Intent(getActivity(), BookListActivity.class);
                        startActivity(intent_book);
                        break;
                    }
                    default:
                        break;
                }

            }
        });
    }

    /**
     * The first call creates the carousel adapter and attaches it; later calls push the new links
     * into the existing adapter instead of attaching a new one.
     */
    public void setRollPagerAdapter(List<link> linkList) {
        if (rollPagerAdapter == null) {
            rollPagerAdapter = new RollPagerAdapter(getActivity(), linkList);
            mRollViewPager.setAdapter(rollPagerAdapter);
        } else {
            rollPagerAdapter.changeRollAdapterData(linkList);
        }
    }

    /**
     * On the first call the adapter is built with the list and then receives the same list again
     * through changeDataAdapter; later calls only update the data.
     */
    public void setHomeCourseAdapter(List<CourseInfo> courseInfoList) {
        if (homeCourseAdapter == null) {
            homeCourseAdapter = new HomeCourseAdapter(getActivity(), courseInfoList);
            courseGv.setAdapter(homeCourseAdapter);
        }
        homeCourseAdapter.changeDataAdapter(courseInfoList);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                default:
                    break;
            }
        }
    }

    public void loginInfoDialog() {
        // Only the first call builds the dialog; later calls show the same instance and set its
        // content again.
        if (showLoginInfoDlg == null) {
            showLoginInfoDlg = new AlertDialog
                    .Builder(getActivity()).create();
        }

        // Not cancelable, so back presses and outside touches leave it open, and only the close
        // area below dismisses it.
        showLoginInfoDlg.setCancelable(false);
        showLoginInfoDlg.show();
        // The window is read after show(), and setContentView on it replaces the dialog's built-in
        // layout, so the lookups that follow search the custom layout.
        final Window window = showLoginInfoDlg.getWindow();
        DlgAnimatorUtil.showDialogAnimator(500, window.getDecorView());
        window.setContentView(R.layout.layout_login_dlg);
        RelativeLayout cancelDlgRat;
        cancelDlgRat = (RelativeLayout) window.findViewById(R.id.cancelDlgRat);
        TextView userNameTv = (TextView) window.findViewById(R.id.dlgUserNameTv);
        TextView userScoreTv = (TextView) window.findViewById(R.id.dlgUserScoreTv);
        userNameTv.setText(User.getInstance().getUserName());
        String credit, rank;
        // TextUtils.isEmpty treats null and "" alike, so a user with no data sees a credit of
        // "0.0" and a rank of "0" rather than blank or "null" text.
        if (!TextUtils.isEmpty(User.getInstance().getTotalCredit())) {
            credit = User.getInstance().getTotalCredit();
        } else {
            credit = "0.0";
        }
        if (!TextUtils.isEmpty(User.getInstance().getScoreRank())) {
            rank = User.getInstance().getScoreRank();

        } else {
            rank = "0";
        }
        userScoreTv.setText("已经获学分" + credit + "分,排名第" + rank + "名");
        LogUtils.e("userScoreTv", User.getInstance().getTotalCredit());
        cancelDlgRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closing hands the dialog to the animator helper with the same 500 ms duration
                // used when opening it.
                DlgAnimatorUtil.cancelDialogAnimator(500, window.getDecorView(), showLoginInfoDlg);

            }
        });

    }

    public void getRoll() {
        String url = "https://www.learning-portal.example/api/mobile/getlink?";
        Map<String, String> stringMap = new HashMap<>();
        // Page 1 with Rows 3 asks for the first three banner links.
        stringMap.put("Page", "1");
        stringMap.put("Rows", "3");

        Map<String, String> map = new HashMap<>();
        map.put("ASPXAUTH", User.getInstance().getSign() + "");

        OkHttpUtil.Builder().setCacheType(2).build(this)
                .doPostAsync(HttpInfo.Builder().setUrl(url).addHeads(map).addParams(stringMap).build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        LogUtils.e("getRoll", info.getRetDetail());
                        JSONObject jsonObject = new JSONObject(info.getRetDetail());
                        String type = jsonObject.optString("Type");
                        // Same convention as the course request: a Type of "401" in the body means
                        // the login has expired.
                        if ("401".equals(type)) {
                            DialogShowUtils.showLoginOutDialog(getActivity());
                        } else {
                            // Here Data is the array itself, whereas the course response nests its
                            // array under Data.List.
                            JSONArray jsonArray = jsonObject.getJSONArray("Data");
                            List<link> linkList = JsonUitl.stringToList(jsonArray.toString(), link.class);
                            // A null result from stringToList leaves the carousel showing its
                            // previous links.
                            if (linkList != null) {
                                setRollPagerAdapter(linkList);
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {

                        LogUtils.e("getRoll", info.getRetDetail());
                    }
                });
    }

    public void getRecommand() {

        String url = "https://www.learning-portal.example/api/mobile/GetCourseInfoList?";

        Map<String, String> stringMap = new HashMap<>();
        // Asks for the first page of 20 courses in channel -3, newest first by CreateDate, with
        // empty teacher and keyword filters.
        stringMap.put("ChannelId", "-3");
        stringMap.put("Page", "1");
        stringMap.put("Rows", "20");
        stringMap.put("Sort", "CreateDate");
        stringMap.put("Order", "desc");
        stringMap.put("TeacherName", "");
        stringMap.put("Keyword", "");

        Map<String, String> map = new HashMap<>();
        map.put("ASPXAUTH", User.getInstance().getSign() + "");

        OkHttpUtil.Builder().setCacheType(2).build(this)
                .doPostAsync(HttpInfo.Builder().setUrl(url).addHeads(map).addParams(stringMap).build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        // The spinner is stopped before the body is parsed, so a parse exception
                        // further down still leaves it off.
                        if (swipeRefreshlayout.isRefreshing()) {
                            swipeRefreshlayout.setRefreshing(false);
                        }
                        LogUtils.e("getRecommand", info.getRetDetail());
                        JSONObject jsonObject = new JSONObject(info.getRetDetail());
                        String type = jsonObject.optString("Type");
                        if ("401".equals(type)) {
                            DialogShowUtils.showLoginOutDialog(getActivity());
                        } else {
                            JSONArray jsonArray = jsonObject.getJSONObject("Data").getJSONArray("List");
                            List<CourseInfo> list = JsonUitl.stringToList(jsonArray.toString(), CourseInfo.class);
                            if (list != null) {
                                // The list is stored before the adapter is updated, so grid
                                // positions and courseInfoList stay in step.
                                courseInfoList = list;
                                setHomeCourseAdapter(courseInfoList);
                            }
                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        if (swipeRefreshlayout.isRefreshing()) {
                            swipeRefreshlayout.setRefreshing(false);
                        }
                        LogUtils.e("getRecommand", info.getRetDetail());
                        // On failure the raw retDetail text is shown to the user as a toast.
                        Toast.makeText(getActivity(), info.getRetDetail(), Toast.LENGTH_SHORT).show();
                    }
                });

    }

    private void GetMessageUnreadCount() {
        String url = "https://www.learning-portal.example/api/mobile/GetMessageUnreadCount?";
        Map<String, String> map = new HashMap<>();
        map.put("ASPXAUTH", User.getInstance().getSign() + "");
        // Sends only the auth header, with no parameters, and like getRecommand it clears the
        // refresh spinner on both outcomes.
        OkHttpUtil.Builder().setCacheType(2).build(this)
                .doPostAsync(HttpInfo.Builder().setUrl(url).addHeads(map).build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        if (swipeRefreshlayout.isRefreshing()) {
                            swipeRefreshlayout.setRefreshing(false);
                        }
                        LogUtils.e("GetMessageUnreadCount", info.getRetDetail());
                        JSONObject jsonObject = new JSONObject(info.getRetDetail());
                        jsonObject.optString("Type");
                        jsonObject.getJSONObject("Data").optString("UnreadCount");

                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        if (swipeRefreshlayout.isRefreshing()) {
                            swipeRefreshlayout.setRefreshing(false);
                        }
                        LogUtils.e("GetMessageUnreadCount", info.getRetDetail());
                    }
                });
    }

    private void toplayVideo(CourseInfo courseInfo) {
        String courseType = courseInfo.getCourseType();
        // The comparisons are case-sensitive. Mp4 and JYAicc both go to the video player with the
        // whole CourseInfo serialized, h5 goes to the web player, and any other type opens
        // nothing.
        if ("Mp4".equals(courseType) || "JYAicc".equals(courseType)) {
            Intent intent = new Intent(getActivity(), PlayVideoActivity_old.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("info", courseInfo);
            intent.putExtras(bundle);
            startActivity(intent);
        }
        if ("h5".equals(courseType)) {
            Intent intent = new Intent(getActivity(), PlayH5Activity.class);
            // Any URL containing "http" anywhere is used as is; otherwise it is treated as a path
            // on the site, so "/a/b.html" becomes the site origin followed by "/a/b.html".
            if (courseInfo.getOnlineUrl().contains("http")) {
                intent.putExtra("url", courseInfo.getOnlineUrl());
            } else {
                intent.putExtra("url", "https://www.learning-portal.example" + courseInfo.getOnlineUrl());
            }
            intent.putExtra("CourseId", courseInfo.getCourseId());
            startActivity(intent);
        }

    }
}
