/*
 * Shows a ranked list fetched from the server, or a placeholder image when there are no rows.
 * onCreateView inflates the layout once and keeps it in a field, then initViews binds the list,
 * its adapter and the column headers. After that, onActivityCreated calls loadDatas, which posts
 * the rank request. The async callback either shows the logged-out dialog or hands the parsed rows
 * to the adapter. Both success and failure end by switching visibility on the adapter's item
 * count, so the views must be bound before the request is sent.
 */
package com.sytanix.changsha.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.changsha.R;
import com.sytanix.changsha.adapter.RankItemAdapter;
import com.sytanix.changsha.bean.RankInfo;
import com.sytanix.changsha.bean.User;
import com.sytanix.changsha.utils.DialogShowUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GroupRankFragment extends Fragment {

    private View view;
    RecyclerView rankRv;
    RankItemAdapter rankItemAdapter;
    private ImageView noDataIv;
    private TextView tv_stu;
    private TextView tv_score;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Because the inflated view is reused, a repeated onCreateView binds the same widgets
        // again, but initViews still builds a fresh adapter, so rows loaded earlier are not
        // carried over.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_rank, container, false);
        }
        initViews();
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadDatas();
    }

    public void initViews() {
        noDataIv = (ImageView) view.findViewById(R.id.Rank_noDataIv);
        rankRv = (RecyclerView) view.findViewById(R.id.rankRv);
        rankRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        rankItemAdapter = new RankItemAdapter(getActivity());
        rankRv.setAdapter(rankItemAdapter);
        tv_stu = (TextView) view.findViewById(R.id.tv_stu);
        tv_score = (TextView) view.findViewById(R.id.tv_score);
        // The two column headers are set in code, replacing whatever text the shared rank layout
        // holds.
        tv_stu.setText("单位");
        tv_score.setText("学分");
    }

    public void loadDatas() {
        getRankList();
    }

    public void getRankList() {
        String url = "https://www.learning-portal.example/api/mobile/GetRankInfoList?";
        Map<String, String> map = new HashMap<>();
        // The auth header carries the user's sign; concatenating with "" turns a null sign into
        // the text "null" instead of throwing.
        map.put("ASPXAUTH", User.getInstance().getSign() + "");

        Map<String, String> stringMap = new HashMap<>();
        // RankType is sent as 3 and TotalCount asks for 20 entries, both as strings.
        stringMap.put("RankType", 3 + "");
        stringMap.put("TotalCount", 20 + "");
        OkHttpUtil.Builder().setCacheType(2).build(this)
                .doPostAsync(HttpInfo.Builder().setUrl(url).addHeads(map).addParams(stringMap).build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws Exception {
                        String result = info.getRetDetail();
                        JSONObject jsonObject = new JSONObject(result);
                        Log.e("getRankList", info.getRetDetail());
                        String type = jsonObject.optString("Type");
                        // An expired login is reported in the body's Type field as "401", not by
                        // the HTTP status, and in that case the list is left as it was.
                        if ("401".equals(type)) {
                            DialogShowUtils.showLoginOutDialog(getActivity());
                        } else {
                            // getJSONObject and getJSONArray throw if Data or List is missing, and
                            // the exception leaves onSuccess, which declares throws Exception.
                            JSONArray jsonArray = jsonObject.getJSONObject("Data").getJSONArray("List");
                            List<RankInfo> rankInfos = JsonUitl.stringToList(jsonArray.toString(), RankInfo.class);
                            Log.e("getRankList", rankInfos.size() + "===");
                            rankItemAdapter.AddHeaderItem(rankInfos);
                            // The count is read from the adapter after it has received the new
                            // rows, so the check reflects what is now on screen.
                            setEmptyNoData(rankRv, noDataIv, rankItemAdapter.getItemCount());
                        }

                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        Log.e("getRankList", info.getRetDetail());
                        // On failure the visibility still follows what the adapter already holds,
                        // so a first failed load with an empty adapter shows the placeholder.
                        setEmptyNoData(rankRv, noDataIv, rankItemAdapter.getItemCount());
                    }
                });
    }

    /**
     * A count of 0 hides the list and shows the image; any other count does the opposite, so 20
     * rows means the list is visible.
     */
    public void setEmptyNoData(RecyclerView recyclerView, ImageView imageView, int count) {
        if (count == 0) {
            recyclerView.setVisibility(View.GONE);
            imageView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.GONE);
        }
    }
}
