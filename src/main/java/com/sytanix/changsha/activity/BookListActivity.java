/*
 * Shows a three-column grid of books fetched from the book-list endpoint, and pull-to-refresh
 * requests the list again. onCreate builds the views, wires the listeners, fires the first request
 * and registers the activity in MyApplication.activityList; onDestroy removes it again. Each
 * response either shows the logged-out dialog when its Type is "401", or parses Data.List into
 * BookInfo objects for the adapter. Both success and failure then switch between the grid and a
 * no-data image.
 */
package com.sytanix.changsha.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.base.BaseActivity;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.changsha.MyApplication;
import com.sytanix.changsha.R;
import com.sytanix.changsha.UrlConfigs;
import com.sytanix.changsha.adapter.BookItemAdapter;
import com.sytanix.changsha.bean.BookInfo;
import com.sytanix.changsha.bean.User;
import com.sytanix.changsha.utils.DialogShowUtils;
import com.sytanix.changsha.utils.LogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BookListActivity extends BaseActivity {

    RelativeLayout searchBookRat;
    RelativeLayout backRat;
    RecyclerView bookRv;
    BookItemAdapter bookItemAdapter;
    SwipeRefreshLayout bookSrlt;

    private ImageView noDataIv;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_list);
        // Views must exist before listeners are attached to them, and the request is started last
        // so its callbacks find the adapter and the refresh layout ready.
        initViews();
        initListener();
        loadDatas();
        MyApplication.activityList.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyApplication.activityList.remove(this);
    }

    public void initViews() {
        noDataIv=(ImageView) findViewById(R.id.booklist_nodataiv);
        bookRv = (RecyclerView) findViewById(R.id.bookRv);
        searchBookRat = (RelativeLayout) findViewById(R.id.searchBookRat);
        backRat = (RelativeLayout) findViewById(R.id.bookBackRat);
        bookSrlt = (SwipeRefreshLayout) findViewById(R.id.bookSrlt);
        bookSrlt.setColorSchemeColors(Color.RED);
        bookRv.setLayoutManager(new GridLayoutManager(this,3));
        bookItemAdapter = new BookItemAdapter(this);
        bookRv.setAdapter(bookItemAdapter);
        // The spinner shows before the first request, and both callbacks clear it.
        bookSrlt.setRefreshing(true);
    }

    public void loadDatas() {
        getBookList();
    }

    /**
     * Chooses between the adapter's AddHeaderItem (page 1) and AddFooterItem paths in onSuccess.
     */
    int currentPage = 1;

    public void getBookList() {
        String url = UrlConfigs.GET_BOOK_LIST;
        Map<String, String> map = new HashMap<>();
        // The + "" turns a null sign into the text "null" instead of throwing.
        map.put("ASPXAUTH", User.getInstance().getSign() + "");
        Map<String, String> stringMap = new HashMap<>();
        // Sends an empty keyword, book type 1, 10 items per page and page "1"; the page value sent
        // does not follow currentPage.
        stringMap.put("Keyword", "");
        stringMap.put("bookTypeId", "1");
        stringMap.put("pageCount", "10");
        stringMap.put("page", "1");


        // The callbacks run once the asynchronous POST completes, delivering either the response
        // body or the failure detail.
        OkHttpUtil.Builder().setCacheType(2)
                .build(this)
                .doPostAsync(
                        HttpInfo.Builder()
                                .setUrl(url)
                                .addHeads(map)
                                .addParams(stringMap)
                                .build()
                        , new Callback() {
                            @Override
                            public void onSuccess(HttpInfo info) throws Exception {
                                // The spinner is stopped before parsing, so it ends even if the
                                // JSON below throws.
                                if (bookSrlt.isRefreshing()) {
                                    bookSrlt.setRefreshing(false);
                                }
                                String result = info.getRetDetail();
                                LogUtils.e("getBookList", result);
                                JSONObject jsonObject = new JSONObject(result);
                                // optString gives "" when Type is absent, so a response with no
                                // Type takes the normal parsing branch.
                                String type=jsonObject.optString("Type");
                                if ("401".equals(type)){
                                    DialogShowUtils.showLoginOutDialog(BookListActivity.this);

                                }else {
                                    // getJSONObject and getJSONArray throw JSONException when Data
                                    // or List is missing; onSuccess declares throws Exception, so
                                    // the error goes back to the HTTP library uncaught here.
                                    JSONArray jsonArray = jsonObject.getJSONObject("Data").getJSONArray("List");
                                    List<BookInfo> bookLists = JsonUitl.stringToList(jsonArray.toString(), BookInfo.class);

                                    if (currentPage == 1) {
                                        //如果是第一页
                                        bookSrlt.setRefreshing(false);
                                        bookItemAdapter.AddHeaderItem(bookLists);
                                    } else {
                                        //第一页以上
                                        bookItemAdapter.AddFooterItem(bookLists);
                                        // An empty later page marks the adapter status as 2 and
                                        // tells the user everything has loaded.
                                        if (bookLists.size() == 0) {
                                            bookItemAdapter.changeMoreStatus(2);
                                            showToast("数据已加载完毕");
                                        }
                                    }

                                    // Runs after either branch, so every successful non-401
                                    // response leaves the status at 2.
                                    bookItemAdapter.changeMoreStatus(2);
                                    // One is subtracted from the adapter count. An adapter
                                    // reporting 1 item passes 0 and shows the no-data image, while
                                    // 4 items pass 3 and keep the grid.
                                    setEmptyNoData(bookRv, noDataIv, bookItemAdapter.getItemCount() - 1);
                                }
                            }

                            @Override
                            public void onFailure(HttpInfo info) throws IOException {
                                if (bookSrlt.isRefreshing()) {
                                    bookSrlt.setRefreshing(false);
                                }
                                LogUtils.e("getBookList", info.getRetDetail());
                                showToast(info.getRetDetail());
                                // Uses the items already in the adapter, so a failed refresh keeps
                                // earlier books on screen.
                                setEmptyNoData(bookRv, noDataIv, bookItemAdapter.getItemCount() - 1);
                            }
                        });


    }


    public void initListener() {
        initPullRefresh();
        backRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        searchBookRat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(BookListActivity.this, SearchActivity.class);
                // The extra is stored under the key "SRARCH_TYPE", spelled exactly as written, and
                // the receiving activity has to read that same key.
                intent.putExtra("SRARCH_TYPE", "bookList");
                startActivity(intent);
            }
        });
    }

    /**
     * 下拉刷新触发加载
     */
    public void initPullRefresh() {
        bookSrlt.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Waits 500 ms on a Handler bound to the main thread, then runs the same request
                // as the first load.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        getBookList();
                    }
                }, 500);
            }
        });
    }

    //是否显示空页面
    public void setEmptyNoData(RecyclerView recyclerView,ImageView imageView,int count) {
        // Only an exact 0 hides the grid. Any other value, including -1 from an adapter with 0
        // items, keeps the grid visible.
        if (count == 0) {
            recyclerView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        }else{
            recyclerView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        }

    }
}
