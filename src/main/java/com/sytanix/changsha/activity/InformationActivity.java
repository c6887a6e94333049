/*
 * Shows article titles in a ListView built in code, fetched once in onCreate from GET_ARTICLE_LIST
 * as page 1 with 20 rows and the user's sign as the ASPXAUTH header. Titles from Data.List are
 * appended to the adapter one by one. A 401 Type opens the logged-out dialog instead, and a
 * transport failure shows its detail in a toast.
 */
package com.sytanix.changsha.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.sytanix.changsha.UrlConfigs;
import com.sytanix.changsha.bean.User;
import com.sytanix.changsha.utils.DialogShowUtils;
import com.sytanix.changsha.utils.ToastUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** The news centre: article titles. */
public class InformationActivity extends AppCompatActivity {

    /**
     * Starts empty; only the request callback adds rows to it.
     */
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        setContentView(listView);
        getArticleList();
    }

    private void getArticleList() {
        Map<String, String> map = new HashMap<>();
        map.put("ASPXAUTH", User.getInstance().getSign() + "");
        Map<String, String> stringMap = new HashMap<>();
        stringMap.put("Page", "1");
        stringMap.put("Rows", "20");
        OkHttpUtil.Builder().setCacheType(2).build(this)
                .doPostAsync(HttpInfo.Builder().setUrl(UrlConfigs.GET_ARTICLE_LIST).addHeads(map).addParams(stringMap).build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        JSONObject jsonObject = new JSONObject(info.getRetDetail());
                        if ("401".equals(jsonObject.optString("Type"))) {
                            DialogShowUtils.showLoginOutDialog(InformationActivity.this);
                            return;
                        }
                        // getJSONObject and getJSONArray throw when Data or List is absent,
                        // whereas a missing Title below yields an empty string.
                        JSONArray jsonArray = jsonObject.getJSONObject("Data").getJSONArray("List");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            // Each add notifies the ListView by default, so titles appear as they
                            // are appended.
                            adapter.add(jsonArray.getJSONObject(i).optString("Title"));
                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        ToastUtil.showToast(info.getRetDetail());
                    }
                });
    }
}
