/*
 * Shows a paged course list for one channel, beside a sliding left menu that holds the channel
 * tree. onCreateView creates the presenter and wires the views and listeners. It then asks
 * CoursePresenter for the channel list and requests page 1 of channel "0" directly over HTTP.
 * Presenter results come back through responseCourseChannelList, which builds the tree, and
 * onCourseDetail, which redraws one row. Tree clicks arrive in onChannelClick, which switches
 * channel and reloads page 1. mCurrentChannelID and currentPage are shared by pull-to-refresh,
 * scroll load-more and getCourseList's callbacks: page 1 replaces the list and later pages append
 * to it.
 */
package com.sytanix.changsha.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.changsha.ChnnelCallBack;
import com.sytanix.changsha.R;
import com.sytanix.changsha.activity.CourseCenterActivity;
import com.sytanix.changsha.activity.SearchActivity;
import com.sytanix.changsha.adapter.CourseFragmentAdapter;
import com.sytanix.changsha.bean.CourseChannelBean;
import com.sytanix.changsha.bean.CourseInfo;
import com.sytanix.changsha.bean.User;
import com.sytanix.changsha.present.CoursePresenter;
import com.sytanix.changsha.treeview.MyNodeViewFactory;
import com.sytanix.changsha.treeview.TreeNode;
import com.sytanix.changsha.treeview.TreeView;
import com.sytanix.changsha.treeview.TreeViewAdapter;
import com.sytanix.changsha.utils.DialogShowUtils;
import com.sytanix.changsha.utils.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CourseFragment extends Fragment implements ChnnelCallBack.CourseCallBack, ChnnelCallBack.TreeViewCallBack {
    //标题
    private TextView coursefragment_title;
    private View view;
    public SetViewListener setViewListener;
    ImageView noDataIv;
    int frameLayoutHeight;
    CourseCenterActivity mainActivity;
    //返回按钮
    RelativeLayout backRat;

    public interface SetViewListener {
        public void setViewHeight(int frameLayoutHeight);
    }

    //侧边栏图标
    ImageView courseFragment_mulu;
    //搜索框图标
    ImageView courseFragment_search;
    //右侧课程列表的RecyclerView
    private RecyclerView course_recycleview;
    //侧拉栏内目录的RecyclerView
    RecyclerView menu_rcyView;
    //右侧课程列表的SwipeRefreshLayout刷新控件
    private SwipeRefreshLayout swipeRefreshlayout;
    //侧边栏的SwipeRefreshLayout刷新控件
    private SwipeRefreshLayout course_leftSrlt;
    //课程适配器
    private CourseFragmentAdapter mCourseFragmentAdapter;
    //侧边栏
    private SlidingMenu mCourseLeftMenu;
    //当前页码数
    private int currentPage = 1;
    //将要获取的课程所属的栏目id
    private String mCurrentChannelID = "0";
    //课程栏目集合
    private List<CourseChannelBean> mCourseChannelList;
    //课程Presenter
    private CoursePresenter mCoursepresent;


    /**
     * Scratch slots used by parseData while it builds the tree, one per depth; after a build each
     * holds the last node created at its level.
     */
    private TreeNode treeNode, treeNode1, treeNode2;

    /**
     * Rebuilt, together with treeView, on every parseData call, so a refreshed channel list
     * replaces the whole menu tree.
     */
    private TreeViewAdapter adapter;

    private TreeView treeView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated only once and returned again on later calls, but the setup steps
        // below run on every call, creating a new presenter and adapter and setting the listeners
        // again.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_course, null);
        }

        // The presenter must exist before initData hands it to the adapter and asks it for
        // channels; it is given this fragment so its results reach the callback methods below.
        mCoursepresent = new CoursePresenter(this, getActivity());
        //初始化view
        initView();
        // This must run before initListener, because initPullRefresh attaches a listener to
        // course_leftSrlt, which is only looked up here.
        initSlidingmeau();
        //初始化监听
        initListener();
        //初始化
        initData();

        return view;
    }


    /**
     * 初始化控件
     */
    private void initView() {
        //无数据时的提示图片
        noDataIv = (ImageView) view.findViewById(R.id.noDataIv);

        coursefragment_title = (TextView) view.findViewById(R.id.coursefragment_title);

        //返回键
        backRat = (RelativeLayout) view.findViewById(R.id.backRat);
        //目录按钮
        courseFragment_mulu = (ImageView) view.findViewById(R.id.courseFragment_mulu);
        //搜索按钮
        courseFragment_search = (ImageView) view.findViewById(R.id.courseFragment_search);
        //课程列表
        course_recycleview = (RecyclerView) view.findViewById(R.id.courseFragment_rcyView);
        //下拉刷新
        swipeRefreshlayout = (SwipeRefreshLayout) view.findViewById(R.id.courseFragment_fresh);
        swipeRefreshlayout.setColorSchemeColors(Color.RED);
        //添加动画
        course_recycleview.setItemAnimator(new DefaultItemAnimator());
        course_recycleview.setLayoutManager(new LinearLayoutManager(getActivity()));
        mCourseFragmentAdapter = new CourseFragmentAdapter(getActivity());
        // Starts the adapter's load-more status at 2, the same value getCourseList sets when a
        // page comes back empty.
        mCourseFragmentAdapter.changeMoreStatus(2);

        course_recycleview.setAdapter(mCourseFragmentAdapter);

        // The fragment must be hosted by CourseCenterActivity; any other host makes this cast
        // throw.
        mainActivity = (CourseCenterActivity) getActivity();

        // Posting defers the spinner until the view has been laid out; the first getCourseList
        // response or failure turns it off again.
        swipeRefreshlayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshlayout.setRefreshing(true);
            }
        });

        //点击返回事件
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes the whole hosting activity, not just this fragment.
                getActivity().finish();
            }
        });

    }

    /**
     * 初始化slidingmeau
     */
    private void initSlidingmeau() {
        mCourseLeftMenu = (SlidingMenu) view.findViewById(R.id.course_slidingmenulayout);
        mCourseLeftMenu.setMode(SlidingMenu.LEFT);
        // 设置阴影图片的宽度
        mCourseLeftMenu.setShadowWidthRes(R.dimen.shadow_width);
        // 设置阴影图片的Drawable
        mCourseLeftMenu.setShadowDrawable(R.drawable.shadow);
        // 设置侧边栏的布局
        mCourseLeftMenu.setMenu(R.layout.coursefragment_leftmenu);

        //初始化侧边栏控件
        menu_rcyView = (RecyclerView) view.findViewById(R.id.course_leftrcyView);
        // Both lookups go through view and rely on setMenu above having already placed the menu
        // layout inside it.
        course_leftSrlt = (SwipeRefreshLayout) view.findViewById(R.id.course_leftSrlt);
        course_leftSrlt.setColorSchemeColors(Color.RED);
    }


    /**
     * 下拉刷新
     */
    public void initPullRefresh() {
        //右侧课程列表刷新
        swipeRefreshlayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // After a half-second delay the page is reset to 1, so the response replaces the
                // list through AddHeaderItem instead of appending.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage = 1;
                        getCourseList(mCurrentChannelID, currentPage);
                    }
                }, 500);
            }
        });
        //侧边栏刷新
        course_leftSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            // The side spinner is turned off in responseCourseChannelList once the presenter
            // answers.
            @Override
            public void onRefresh() {
                //获取并解析侧边栏数据
                mCoursepresent.getCourseChannelList();
            }
        });
    }

    /**
     * 上拉加载更多
     */
    private void initLoadMoreListener() {
        // onScrolled records the last visible position, and onScrollStateChanged acts once
        // scrolling stops. For example, with 21 items and lastVisibleItem 20, 20 + 1 == 21
        // triggers a load of the next page.
        course_recycleview.setOnScrollListener(new RecyclerView.OnScrollListener() {
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE
                        && lastVisibleItem + 1 == mCourseFragmentAdapter.getItemCount()) {

                    // No load-more while a pull refresh is running, because that refresh has just
                    // reset currentPage to 1.
                    if (!swipeRefreshlayout.isRefreshing()) {
                        // Status 0 marks a load in progress; the response sets it to 1 or 2.
                        mCourseFragmentAdapter.changeMoreStatus(0);
                        // The page number advances before the request; a failed request
                        // steps it back.
                        currentPage += 1;
                        getCourseList(mCurrentChannelID, currentPage);
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // This cast works because initView installed a LinearLayoutManager on this
                // RecyclerView.
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });

    }

    /**
     * 页面离开时调用
     *
     * @param hidden
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Closing the open side menu on hide means the fragment is shown again with the list in
        // view.
        if (hidden) {
            if (mCourseLeftMenu.isMenuShowing()) {
                mCourseLeftMenu.toggle();//切换
            }
        } else {
            // Being shown through show/hide does not run the lifecycle onResume, so it is called
            // by hand to refetch the clicked course.
            onResume();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // When the adapter has recorded a clicked course, its detail is fetched again; the answer
        // arrives in onCourseDetail and updates only that row.
        if (!"".equals(mCourseFragmentAdapter.clickId)) {
            mCoursepresent.GetCourseDetail(mCourseFragmentAdapter.clickId);
        }

    }

    /**
     * 初始化监听
     */
    private void initListener() {
        //加载更多
        initLoadMoreListener();
        //下拉刷新
        initPullRefresh();
        //点击目录按钮图标
        courseFragment_mulu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mCourseLeftMenu.toggle();//切换
            }
        });

        //点击搜索按钮
        courseFragment_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                // The extra is read back by key, so the key must match the one SearchActivity
                // uses, spelled exactly as here.
                intent.putExtra("SRARCH_TYPE", "CourseFragment");
                startActivity(intent);
            }
        });
    }

    /**
     * 获取课程栏目并获取课程列表
     */
    private void initData() {
        mCourseFragmentAdapter.setCoursePresenter(mCoursepresent);
        //获取并解析栏目列表
        mCourseChannelList = new ArrayList<CourseChannelBean>();
        // The channel request and the page-1 course request start together and do not depend on
        // each other, so their answers may arrive in either order.
        mCoursepresent.getCourseChannelList();
        //获取当前栏目的课程列表
        getCourseList(mCurrentChannelID, currentPage);

    }


    @Override
    public void responseCourseChannelList(List<CourseChannelBean> mCourseChannelbean) {
        // The spinner is stopped before the null check, so even a null answer ends the side
        // refresh.
        if (course_leftSrlt.isRefreshing()) course_leftSrlt.setRefreshing(false);
        // A null list leaves the previously built tree on screen.
        if (mCourseChannelbean != null) {
            parseData(mCourseChannelbean);
        }
    }

    @Override
    public void responseCourseInfoList(List<CourseInfo> mCourseinfo) {
        // Only the size is logged; the visible list is filled by getCourseList's own callback, not
        // from here.
        if (mCourseinfo != null)
            LogUtils.e("responseCourseInfoList", mCourseinfo.size() + "");

    }


    @Override
    public void onCourseDetail(CourseInfo courseInfo) {
        if (courseInfo != null) {
            // Passing courseInfo as a payload lets the adapter rebind just that row, at the
            // position it recorded when the item was clicked.
            mCourseFragmentAdapter.notifyItemChanged(mCourseFragmentAdapter.clickposition, courseInfo);
            LogUtils.e("courseFragment", "notifyItemChanged" + mCourseFragmentAdapter.clickposition);
        }
    }

    /**
     * treeview点击回调
     *
     * @param node
     */
    @Override
    public void onChannelClick(TreeNode node) {
        // Any node click, at any depth, switches channel and reloads from page 1 with the title
        // set to the node's text. Only a leaf also closes the menu and shows the spinner; a node
        // with children leaves the menu open.
        if (node != null) {
            mCurrentChannelID = node.getChannelId() + "";
            LogUtils.e("onChannelClick", mCurrentChannelID);
            //设置page
            currentPage = 1;
            //调用接口获取目录下课程
            getCourseList(mCurrentChannelID, currentPage);
            //设置标题，无子栏目时收起侧边栏
            coursefragment_title.setText(node.getValue().toString());
            if (!node.hasChild()) {
                mCourseLeftMenu.toggle();
                swipeRefreshlayout.setRefreshing(true);
            }
        }
    }

    /**
     * 解析目录数据并显示
     */
    private void parseData(List<CourseChannelBean> courseChannelInfos) {
        //解析课程栏目
        TreeNode root = TreeNode.root();
        //添加栏目结构
        // This builds at most three levels. Only entries with parentId 0 become top nodes, and
        // each level scans the whole list for children, so order follows list order. Entries
        // deeper than level 2, or whose parent chain does not reach a parentId 0 entry, are left
        // out.
        for (int i = 0; i < courseChannelInfos.size(); i++) {
            CourseChannelBean channelInfo = courseChannelInfos.get(i);

            // For example, A(id 1, parent 0), B(id 2, parent 1), C(id 3, parent 2) and D(id 4,
            // parent 3) give A > B > C, and D is dropped.
            if (channelInfo.getParentId() == 0) {
                treeNode = new TreeNode(channelInfo.getChannelName());
                treeNode.setChannelId(channelInfo.getChannelId());
                treeNode.setLevel(0);
                for (int m = 0; m < courseChannelInfos.size(); m++) {
                    int channelId = channelInfo.getChannelId();
                    CourseChannelBean mchannelInfo = courseChannelInfos.get(m);

                    if (mchannelInfo.getParentId() == channelId) {
                        treeNode1 = new TreeNode(mchannelInfo.getChannelName());
                        treeNode1.setChannelId(mchannelInfo.getChannelId());
                        treeNode1.setLevel(1);
                        for (int j = 0; j < courseChannelInfos.size(); j++) {
                            int mchannelId = mchannelInfo.getChannelId();
                            CourseChannelBean mschannelInfo = courseChannelInfos.get(j);
                            if (mschannelInfo.getParentId() == mchannelId) {
                                treeNode2 = new TreeNode(mschannelInfo.getChannelName());
                                treeNode2.setLevel(2);
                                treeNode2.setChannelId(mschannelInfo.getChannelId());
                                treeNode1.addChild(treeNode2);
                            }
                        }

                        treeNode.addChild(treeNode1);
                    }
                }

                root.addChild(treeNode);
                // Logs each top-level channel name as it is added to the root.
                Log.e("root", treeNode.getValue().toString());
            }
        }

        // The same factory goes to both TreeView and the adapter, so both create node views the
        // same way.
        MyNodeViewFactory mNodeViewFactory = new MyNodeViewFactory();
        treeView = new TreeView(root, getActivity(), mNodeViewFactory);

        // With splitting off, a second finger cannot send a touch to another row while one row is
        // being touched.
        menu_rcyView.setMotionEventSplittingEnabled(false);
        menu_rcyView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // This fragment is passed as the TreeViewCallBack, which is how tree clicks reach
        // onChannelClick.
        adapter = new TreeViewAdapter(getActivity(), root, mNodeViewFactory, this);
        adapter.setTreeView(treeView);
        menu_rcyView.setAdapter(adapter);
    }


    /**
     * 获取栏目下的数据列表
     *
     * @param ChannelId
     * @param Page
     */
    public void getCourseList(String ChannelId, final int Page) {
        String mUrl = "https://www.course-portal.example/api/mobile/GetCourseInfoList?";
        Map<String, String> map = new HashMap<>();
        // String concatenation turns a null sign into the text "null" rather than leaving the
        // header out.
        map.put("ASPXAUTH", User.getInstance().getSign() + "");
        Map<String, String> params = new HashMap<>();
        params.put("ChannelId", ChannelId);
        params.put("Page", Page + "");
        // Pages hold 20 rows, newest first by CreateDate, with no keyword or teacher filter.
        params.put("Rows", "20");
        params.put("Sort", "CreateDate");
        params.put("Order", "desc");
        params.put("Keyword", "");
        params.put("TeacherName", "");
        OkHttpUtil
                .Builder()//获得建造者
                .setCacheType(2)
                .build(this)
                .doPostAsync(
                        HttpInfo.Builder()
                                .addHeads(map)
                                .setUrl(mUrl)
                                .addParams(params)
                                .build(), new Callback() {

                            @Override
                            public void onSuccess(HttpInfo info) throws IOException, Exception {
                                // The spinner is cleared before parsing, so it stops even if the
                                // body turns out not to be valid JSON.
                                if (swipeRefreshlayout.isRefreshing())
                                    swipeRefreshlayout.setRefreshing(false);
                                String result = info.getRetDetail();
                                LogUtils.e("getCourseList", result);
                                // A body that is not JSON makes this constructor throw, and the
                                // exception leaves onSuccess before the list is touched.
                                JSONObject jsonObject = new JSONObject(result);
                                String type = jsonObject.optString("Type");
                                // A Type of "401" shows the logout dialog and leaves the list and
                                // the empty-state view as they are.
                                if ("401".equals(type)) {
                                    DialogShowUtils.showLoginOutDialog(getActivity());
                                } else {
                                    // getJSONObject and getJSONArray throw if Data or List is
                                    // missing, so a reply without them ends onSuccess here.
                                    JSONObject newsjo = jsonObject.getJSONObject("Data");
                                    JSONArray newsJsonArr = newsjo.getJSONArray("List");
                                    List<CourseInfo> courseInfoList = JsonUitl.stringToList(newsJsonArr.toString(), CourseInfo.class);
                                    // The request's own page chooses between replacing and appending.
                                    if (Page == 1) {
                                        //设置是否刷新
                                        swipeRefreshlayout.setRefreshing(false);
                                        //添加第一页数据
                                        mCourseFragmentAdapter.AddHeaderItem(courseInfoList);

                                    } else {
                                        // Appends the later page below the rows already shown; an
                                        // empty page appends nothing and triggers the toast below.
                                        mCourseFragmentAdapter.AddFooterItem(courseInfoList);
                                        if (courseInfoList.size() == 0) {
                                            mCourseFragmentAdapter.changeMoreStatus(2);
                                            Toast.makeText(getActivity(), "数据已加载完毕", Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                    // This final status replaces the 0 set by the scroll listener.
                                    // For example, a page with 20 rows gives 1, and an empty later
                                    // page gives 2, the same value already set just above.
                                    mCourseFragmentAdapter.changeMoreStatus(courseInfoList.size() == 0 ? 2 : 1);
                                    // The empty image appears only when getItemCount() - 1 is 0;
                                    // for example, an adapter reporting 1 item gives 1 - 1 = 0, so
                                    // the list is hidden.
                                    setEmptyNoData(course_recycleview, noDataIv, mCourseFragmentAdapter.getItemCount() - 1);
                                }
                            }

                            @Override
                            public void onFailure(HttpInfo info) throws IOException {
                                //设置刷新控制
                                if (swipeRefreshlayout.isRefreshing())
                                    swipeRefreshlayout.setRefreshing(false);
                                swipeRefreshlayout.setRefreshing(false);
                                // A failed later page is asked for again on the next scroll.
                                if (Page > 1 && Page == currentPage) {
                                    currentPage -= 1;
                                }
                                // The toast shows the failure detail that HttpInfo carries.
                                Toast.makeText(getActivity(), info.getRetDetail(), Toast.LENGTH_SHORT).show();
                                setEmptyNoData(course_recycleview, noDataIv, mCourseFragmentAdapter.getItemCount() - 1);
                            }


                        }
                );
    }

    /**
     * 判断无数据时页面的显示
     *
     * @param recyclerView
     * @param noDataIv
     * @param Count
     */
    public void setEmptyNoData(RecyclerView recyclerView, ImageView noDataIv, int Count) {
        // The list and noDataIv are always toggled together, so exactly one of them is visible
        // after each call.
        if (Count==0) {
            recyclerView.setVisibility(View.GONE);
            noDataIv.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            noDataIv.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces any earlier listener; passing null clears the public field.
     */
    public void setViewHeightListener(SetViewListener setViewListener) {
        this.setViewListener = setViewListener;
    }
}
