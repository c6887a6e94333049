/*
 * Lists the user's courses 20 per page in a RecyclerView. It loads page 1 on resume or unhide, and
 * the next page when the user scrolls to the bottom after a full page. getMyCourse clears hasMore
 * before each request, so another bottom scroll can't start a second request until a reply sets
 * hasMore again. Page 1 goes to AddHeaderItem and later pages to AddFooterItem, and the footer
 * state is set with changeMoreStatus. A reply whose Type is "401" shows the sign-out dialog and
 * leaves hasMore false.
 */
package com.sytanix.changsha.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.changsha.R;
import com.sytanix.changsha.UrlConfigs;
import com.sytanix.changsha.adapter.CourseFragmentAdapter;
import com.sytanix.changsha.bean.CourseInfo;
import com.sytanix.changsha.bean.User;
import com.sytanix.changsha.present.CoursePresenter;
import com.sytanix.changsha.utils.DialogShowUtils;
import com.sytanix.changsha.utils.LogUtils;
import com.sytanix.changsha.utils.ToastUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 我的课程: the courses the user has studied, 20 a page; reloaded whenever the tab shows.
 */
public class MyCourseFragment extends Fragment {

    private CourseFragmentAdapter adapter;
    /**
     * Last page loaded successfully; the next scroll asks for currentPage + 1.
     */
    private int currentPage = 1;
    /**
     * True only while the last reply held a full page of 20; cleared at the start of every
     * request.
     */
    private boolean hasMore;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_my_course, container, false);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new CourseFragmentAdapter(getActivity());
        adapter.setCoursePresenter(new CoursePresenter(null, getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Loads more only when scrolling has stopped, the list can't scroll further down
                // (canScrollVertically(1) is false) and the last page was full.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && hasMore && !recyclerView.canScrollVertically(1)) {
                    // The footer status is set to 0 before the request; the reply sets 1 if more
                    // pages may follow, otherwise 2.
                    adapter.changeMoreStatus(0);
                    getMyCourse(currentPage + 1);
                }
            }
        });
        return recyclerView;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!isHidden()) {
            getMyCourse(1);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            getMyCourse(1);
        }
    }

    private void getMyCourse(final int page) {
        // Cleared first so the scroll listener can't ask for the same page twice while this
        // request is pending; after a 401 or a failure it stays false, so scrolling loads nothing
        // until page 1 is fetched again.
        hasMore = false;
        Map<String, String> headsMap = new HashMap<>();
        // The concatenation turns a null sign into the text "null" instead of failing.
        headsMap.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("Page", page + "");
        paramsMap.put("Rows", "20");
        OkHttpUtil.Builder().setCacheType(2).build(this).doPostAsync(HttpInfo.Builder().setUrl(UrlConfigs.GET_MY_COURSE).addHeads(headsMap).addParams(paramsMap).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                String result = info.getRetDetail();
                LogUtils.e("getMyCourse", result);
                JSONObject jsonObject = new JSONObject(result);
                if ("401".equals(jsonObject.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(getActivity());
                    return;
                }
                List<CourseInfo> list = JsonUitl.stringToList(jsonObject.getJSONObject("Data").getJSONArray("List").toString(), CourseInfo.class);
                // Resume and unhide always ask for page 1, which goes to AddHeaderItem; pages
                // reached by scrolling are appended with AddFooterItem.
                if (page == 1) {
                    adapter.AddHeaderItem(list);
                } else {
                    adapter.AddFooterItem(list);
                }
                currentPage = page;
                // A full page means more may follow. For example, 20 items set hasMore and status
                // 1, while 7 items end paging with status 2. A total that is an exact multiple of
                // 20 costs one more request, which comes back short.
                hasMore = list.size() == 20;
                adapter.changeMoreStatus(hasMore ? 1 : 2);
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                ToastUtil.showToast(info.getRetDetail());
            }
        });
    }
}
