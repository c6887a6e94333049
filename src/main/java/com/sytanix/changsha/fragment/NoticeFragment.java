/*
 * Shows a paged list of notices in a RecyclerView with pull-to-refresh and load-more. Every load
 * goes through GetMessageCenter, which posts keyword, page and row count (20) and then updates the
 * adapter from the Data.List array in the response. Pull-to-refresh sets currentPage back to 1.
 * Scrolling to the last row while no refresh is running moves to the next page. currentPage is
 * shared state: the scroll listener increments it, a failed later page decrements it, and each
 * request captures the page number it asked for. After every response, setEmptyNoData swaps
 * between the list and the no-data image.
 */
package com.sytanix.changsha.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.changsha.R;
import com.sytanix.changsha.adapter.MessageAdapter;
import com.sytanix.changsha.bean.MessageContentBean;
import com.sytanix.changsha.bean.User;
import com.sytanix.changsha.utils.DialogShowUtils;
import com.sytanix.changsha.utils.LogUtils;
import com.sytanix.changsha.utils.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通知公告
 */
public class NoticeFragment extends Fragment{

    View view;
    RelativeLayout backRat;
    RecyclerView recyclerView;
    private TextView title;
    private ListView listView;
    private MessageAdapter messageAdapter;
    private ImageView noDataIv;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Page number of the most recent request; it starts at 1 and only grows through load-more.
     */
    private int currentPage =1;
    /**
     * The list handed to MessageAdapter when it is built.
     */
    List<MessageContentBean> messageContentBean = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is reused, but initView and initData still run on every onCreateView.
        // Each run builds a new adapter, attaches the listeners again and starts a fresh first
        // load.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_notice, container, false);
        }
        initView();
        initData();
        return view;
    }

    private void initView(){
        noDataIv = (ImageView) view.findViewById(R.id.message_noDataIv);
        recyclerView = (RecyclerView) view.findViewById(R.id.message_RecyclerView);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.message_swipeRefreshLayout);
        //设置刷新时动画的颜色
        swipeRefreshLayout.setColorSchemeColors(android.graphics.Color.RED);
        // The spinner is on from the start, and while it spins the scroll listener will not start
        // a load-more. The first page's response or failure turns it off.
        swipeRefreshLayout.setRefreshing(true);
        messageAdapter = new MessageAdapter(getActivity(),messageContentBean);
        mLinearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(mLinearLayoutManager);
        recyclerView.setAdapter(messageAdapter);
        // 2: 无更多数据
        messageAdapter.changeMoreStatus(2);
        title = (TextView) view.findViewById(R.id.titie);
        title.setText("通知公告");
        backRat = (RelativeLayout) view.findViewById(R.id.icon_back);
        backRat.setVisibility(View.GONE);

    }

    public void initPullRefresh(){
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh waits 500 ms and then reloads page 1. Resetting currentPage also
                // makes later load-more requests count up from 1 again.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        currentPage =1;
                        GetMessageCenter("" , currentPage , "20");
                    }
                },500);

            }
        });
    }

    private void initData(){
        initPullRefresh();
        initLoadMoreListener();
        loadDatas();
    }

    private void initLoadMoreListener(){
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            // Updated in onScrolled and read when scrolling stops, so it holds the last row
            // position seen during the scroll.
            int lastVisibleItem;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Example: 20 notices plus the load-more row give 21 items. If the last visible
                // position is 20, then 20 + 1 == 21 and page 2 is requested.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && lastVisibleItem + 1 == messageAdapter.getItemCount()) {
                    //+1是因为上拉过程中最后一项显示了loadMore,成为走到头的标识
                    if (!swipeRefreshLayout.isRefreshing()) {
                        // 0: 正在加载更多
                        messageAdapter.changeMoreStatus(0);
                        // The field is incremented before the request, so the callback sees the
                        // new page through its captured currentPage parameter.
                        currentPage +=1;
                        GetMessageCenter("" , currentPage , "20");
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = ((LinearLayoutManager) recyclerView.getLayoutManager());
                lastVisibleItem = layoutManager.findLastVisibleItemPosition();
            }
        });
    }

    public void loadDatas() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The first load waits 500 ms and uses whatever currentPage holds, which is 1 for
                // a new fragment.
                GetMessageCenter("" , currentPage , "20");

            }
        }, 500);

    }

    private void GetMessageCenter(String Keyword, int currentPage, String Rows) {
        String requestUrl = "https://www.study-portal.example/api/mobile/GetMessageCenter?";
        //设置请求头
        Map<String, String> headsMap = new HashMap<>();
        // Concatenating with "" turns a null sign into the text "null" rather than passing null
        // into the header map.
        headsMap.put("ASPXAUTH",""+ User.getInstance().getSign());
        //设置参数
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("Keyword", Keyword);
        paramsMap.put("Page", currentPage + "");
        paramsMap.put("Rows", Rows);
        OkHttpUtil.Builder().setCacheType(2).build(this).doPostAsync(HttpInfo.Builder().setUrl(requestUrl).addHeads(headsMap).addParams(paramsMap).build(), new Callback() {

            @Override
            public void onSuccess(HttpInfo info) throws IOException, Exception {
                // Inside this callback, currentPage is the method parameter (the page this request
                // asked for), not the field.
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                String result = info.getRetDetail();
                LogUtils.e("GetMessageCenter",result);
                JSONObject jsonObject = new JSONObject(result) ;
                String type = jsonObject.optString("Type");
                // A Type of "401" shows the shared logout dialog and skips all list handling, so
                // the adapter is not touched.
                if ("401".equals(type)){
                    DialogShowUtils.showLoginOutDialog(getActivity());
                }else {
                    // getJSONObject and getJSONArray throw JSONException when Data or List is
                    // missing, which leaves onSuccess before the adapter or the empty view
                    // changes.
                    JSONArray jsonArray = jsonObject.getJSONObject("Data").getJSONArray("List") ;
                    List<MessageContentBean> list = JsonUitl.stringToList(jsonArray.toString() , MessageContentBean.class);
                    // Page 1 results go to AddHeaderItem, whether they came from the first load or
                    // a refresh. Later pages are appended through AddFooterItem.
                    if (currentPage==1) {
                        swipeRefreshLayout.setRefreshing(false);
                        messageAdapter.AddHeaderItem(list);
                    } else {
                        messageAdapter.AddFooterItem(list);
                        if (list.size() == 0){
                            messageAdapter.changeMoreStatus(2);
                            ToastUtil.showToast("数据已加载完毕");
                        }
                    }
                    // For a later page this repeats the status set just above. For page 1 it is
                    // the only place the status is set: 2 when the list is empty, otherwise 1.
                    messageAdapter.changeMoreStatus(list.size() == 0 ? 2 : 1);
                    // One is subtracted so the trailing load-more row is not counted. An adapter
                    // count of 1 therefore shows the no-data image.
                    setEmptyNoData(recyclerView , noDataIv , messageAdapter.getItemCount()-1);
                }

            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                if (swipeRefreshLayout.isRefreshing()) {
                    swipeRefreshLayout.setRefreshing(false);
                }
                // A failed later page is asked for again on the next scroll.
                if (currentPage > 1 && currentPage == NoticeFragment.this.currentPage) {
                    NoticeFragment.this.currentPage -= 1;
                }
                ToastUtil.showToast(info.getRetDetail());
                setEmptyNoData(recyclerView , noDataIv , messageAdapter.getItemCount()-1);
            }


        });
    }

    /**
     * 判断数据 设置页面显示与否
     */
    public void setEmptyNoData(RecyclerView recyclerView , ImageView imageView , int count) {
        // Only a count of exactly zero hides the list; any other value, including a negative one,
        // shows it.
        if (count == 0){
            recyclerView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }else {
            recyclerView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        }
    }
}
