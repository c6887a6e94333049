/*
 * Drives the player's comment tab: it fills a ListView with the first 20 comments on a course and
 * opens ComtPopWindow when the write button is tapped. The constructor wires the views and loads
 * comments at once. ComtPopWindow calls loadComments again after a comment is accepted, and each
 * load clears the list before refilling it.
 */
package com.sytanix.changsha.present;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.sytanix.changsha.R;
import com.sytanix.changsha.UrlConfigs;
import com.sytanix.changsha.bean.User;
import com.sytanix.changsha.utils.LogUtils;
import com.sytanix.changsha.widget.ComtPopWindow;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The player's comment tab: the course's comments, and "写评论" opening ComtPopWindow. */
public class PlayVideoCommentController {
    private final Activity activity;
    private final String courseId;
    /**
     * One text row per comment, rebuilt by every loadComments call.
     */
    private final ArrayAdapter<String> adapter;

    public PlayVideoCommentController(final Activity activity, final View evaluateRoot, final String courseId) {
        this.activity = activity;
        this.courseId = courseId;
        adapter = new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1);
        ((ListView) evaluateRoot.findViewById(R.id.comment_list)).setAdapter(adapter);
        evaluateRoot.findViewById(R.id.comment_write).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes this controller so the popup can refresh the list after posting.
                new ComtPopWindow(activity, courseId, PlayVideoCommentController.this)
                        .showAtLocation(evaluateRoot, Gravity.BOTTOM, 0, 0);
            }
        });
        loadComments();
    }

    public void loadComments() {
        Map<String, String> params = new HashMap<>();
        params.put("CourseId", courseId);
        // Only the first page of 20 is requested; older comments are not reached.
        params.put("Page", "1");
        params.put("Rows", "20");
        Map<String, String> map = new HashMap<>();
        map.put("ASPXAUTH", "" + User.getInstance().getSign());
        OkHttpUtil.Builder().setCacheType(2).build(activity).doPostAsync(HttpInfo.Builder()
                .setUrl(UrlConfigs.DISCUSS_LIST).addHeads(map).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws IOException, JSONException {
                // Reads Data.List directly without checking Type; getJSONObject throws if Data is
                // missing, and the rows then stay unchanged.
                JSONArray list = new JSONObject(info.getRetDetail()).getJSONObject("Data").getJSONArray("List");
                adapter.clear();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject comment = list.getJSONObject(i);
                    // Each row reads name（score分）：content; for example, user u1 with score 5 and
                    // text ok gives "u1（5分）：ok".
                    adapter.add(comment.optString("UserName") + "（" + comment.optString("Score") + "分）："
                            + comment.optString("Content"));
                }
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                LogUtils.e("DiscussList", info.getRetDetail());
            }
        });
    }
}
