/*
 * Picks one of two modes from the "SRARCH_TYPE" extra once in onCreate: the value bookList
 * searches books through BookItemAdapter, and any other value, including a missing extra, searches
 * courses through CourseFragmentAdapter. A tap on the search button trims the keyword, refuses an
 * empty one, and posts it with the user's sign as the ASPXAUTH header to the mode's URL with that
 * mode's fixed first-page parameters. The rows of Data.List go to the active adapter and its
 * footer status is set to 2; a 401 Type opens the logged-out dialog instead.
 */
package com.sytanix.changsha.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.changsha.R;
import com.sytanix.changsha.UrlConfigs;
import com.sytanix.changsha.adapter.BookItemAdapter;
import com.sytanix.changsha.adapter.CourseFragmentAdapter;
import com.sytanix.changsha.bean.BookInfo;
import com.sytanix.changsha.bean.CourseInfo;
import com.sytanix.changsha.bean.User;
import com.sytanix.changsha.present.CoursePresenter;
import com.sytanix.changsha.utils.DialogShowUtils;
import com.sytanix.changsha.utils.ToastUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/** Keyword search: books for "SRARCH_TYPE" bookList, courses for CourseFragment. */
public class SearchActivity extends AppCompatActivity {

    private EditText keywordEt;
    /**
     * Fixed in onCreate; search and the callback both read it to pick URL, parameters and adapter,
     * and only the matching adapter field is ever non-null.
     */
    private boolean isBook;
    private BookItemAdapter bookItemAdapter;
    private CourseFragmentAdapter courseAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        keywordEt = (EditText) findViewById(R.id.search_et);
        RecyclerView searchRv = (RecyclerView) findViewById(R.id.search_rv);
        searchRv.setLayoutManager(new LinearLayoutManager(this));
        isBook = "bookList".equals(getIntent().getStringExtra("SRARCH_TYPE"));
        if (isBook) {
            bookItemAdapter = new BookItemAdapter(this);
            searchRv.setAdapter(bookItemAdapter);
        } else {
            courseAdapter = new CourseFragmentAdapter(this);
            // CourseFragmentAdapter's row click calls toplayVideo on this presenter, so it must be
            // set before any results arrive.
            courseAdapter.setCoursePresenter(new CoursePresenter(null, this));
            searchRv.setAdapter(courseAdapter);
        }
        findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search(keywordEt.getText().toString().trim());
            }
        });
    }

    private void search(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            ToastUtil.showToast("请输入关键字");
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("ASPXAUTH", User.getInstance().getSign() + "");
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("Keyword", keyword);
        String url;
        // The two URLs take differently spelled paging keys, page and pageCount for books and Page
        // and Rows for courses, so the blocks cannot be shared.
        if (isBook) {
            url = UrlConfigs.GET_BOOK_LIST;
            stringMap.put("bookTypeId", "1");
            stringMap.put("pageCount", "20");
            stringMap.put("page", "1");
        } else {
            url = UrlConfigs.GET_COURSEINFO_LIST;
            // Every course search sends ChannelId 0, newest first by CreateDate, and an empty
            // TeacherName.
            stringMap.put("ChannelId", "0");
            stringMap.put("Page", "1");
            stringMap.put("Rows", "20");
            stringMap.put("Sort", "CreateDate");
            stringMap.put("Order", "desc");
            stringMap.put("TeacherName", "");
        }
        // Each search builds a new client and request; with two quick taps, whichever reply
        // arrives last decides the rows shown.
        OkHttpUtil.Builder().setCacheType(2).build(this)
                .doPostAsync(HttpInfo.Builder().setUrl(url).addHeads(map).addParams(stringMap).build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        JSONObject jsonObject = new JSONObject(info.getRetDetail());
                        if ("401".equals(jsonObject.optString("Type"))) {
                            DialogShowUtils.showLoginOutDialog(SearchActivity.this);
                            return;
                        }
                        // The list is turned back into JSON text so JsonUitl can map it to the
                        // bean class of the active mode.
                        String list = jsonObject.getJSONObject("Data").getJSONArray("List").toString();
                        if (isBook) {
                            bookItemAdapter.AddHeaderItem(JsonUitl.stringToList(list, BookInfo.class));
                            bookItemAdapter.changeMoreStatus(2);
                        } else {
                            // AddHeaderItem clears the old rows and the remembered clicked id
                            // before adding, so each course search shows only its own results.
                            courseAdapter.AddHeaderItem(JsonUitl.stringToList(list, CourseInfo.class));
                            courseAdapter.changeMoreStatus(2);
                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        ToastUtil.showToast(info.getRetDetail());
                    }
                });
    }
}
