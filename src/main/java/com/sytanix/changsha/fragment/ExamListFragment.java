/*
 * Shows the exam list as one text row per exam and opens ExamContentActivity with the tapped
 * exam's id. getExamList fetches the list each time the fragment resumes while visible or is
 * unhidden. A reply whose Type is "401" brings up the sign-out dialog instead. examIds and the
 * adapter are cleared and refilled together in the same loop, so row i matches examIds index i,
 * which the click handler relies on.
 */
package com.sytanix.changsha.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.sytanix.changsha.R;
import com.sytanix.changsha.UrlConfigs;
import com.sytanix.changsha.bean.User;
import com.sytanix.changsha.utils.DialogShowUtils;
import com.sytanix.changsha.utils.LogUtils;
import com.sytanix.changsha.utils.ToastUtil;

import exam.ExamContentActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** 考试: the exams with the user's best score; reloaded whenever the tab shows. */
public class ExamListFragment extends Fragment {

    private ArrayAdapter<String> adapter;
    /**
     * Exam ids in row order; index i belongs to adapter row i.
     */
    private final List<String> examIds = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = (ListView) inflater.inflate(R.layout.fragment_exam_list, container, false);
        adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ExamContentActivity.class);
                // The row position indexes examIds directly because both lists are filled in the
                // same order.
                intent.putExtra("ExamId", examIds.get(position));
                startActivity(intent);
            }
        });
        return listView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the fetch while hidden; onHiddenChanged covers the moment the tab comes back into
        // view.
        if (!isHidden()) {
            getExamList();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            getExamList();
        }
    }

    private void getExamList() {
        Map<String, String> headsMap = new HashMap<>();
        // The concatenation turns a null sign into the text "null" instead of failing.
        headsMap.put("ASPXAUTH", "" + User.getInstance().getSign());
        OkHttpUtil.Builder().setCacheType(2).build(this).doPostAsync(HttpInfo.Builder().setUrl(UrlConfigs.GET_EXAM_LIST).addHeads(headsMap).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                LogUtils.e("getExamList", info.getRetDetail());
                JSONObject jsonObject = new JSONObject(info.getRetDetail());
                // A 401 returns here, leaving the previous rows in place.
                if ("401".equals(jsonObject.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(getActivity());
                    return;
                }
                JSONArray list = jsonObject.getJSONObject("Data").getJSONArray("List");
                // Clearing both lists before the loop keeps them the same length, and a reload
                // replaces the rows rather than appending to them.
                adapter.clear();
                examIds.clear();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject exam = list.getJSONObject(i);
                    String best = exam.optString("BestScore");
                    examIds.add(exam.optString("ExamId"));
                    // optString gives "" for a missing BestScore, which reads as not taken (未参加).
                    // For example, name "A" with "" gives "A  未参加", and with "90" gives "A  最高分:
                    // 90".
                    adapter.add(exam.optString("ExamName") + "  " + (best.isEmpty() ? "未参加" : "最高分: " + best));
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                ToastUtil.showToast(info.getRetDetail());
            }
        });
    }
}
