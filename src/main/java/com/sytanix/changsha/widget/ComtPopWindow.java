/*
 * Pops up a focusable comment form with a star score and text, and posts it to ADD_DISCUSS for one
 * course. Blank text is rejected before any request. A reply with Type "1" closes the popup and
 * has the controller reload its comment list. "401" shows the sign-out dialog, and any other reply
 * or a failed request shows a failure toast. The raw reply of the latest attempt is kept in the
 * static result field.
 */
package com.sytanix.changsha.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.sytanix.changsha.R;
import com.sytanix.changsha.UrlConfigs;
import com.sytanix.changsha.bean.User;
import com.sytanix.changsha.present.PlayVideoCommentController;
import com.sytanix.changsha.utils.DialogShowUtils;
import com.sytanix.changsha.utils.LogUtils;
import com.sytanix.changsha.utils.ToastUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** The comment input: a score and a text, sent to AddDiscuss. */
public class ComtPopWindow extends PopupWindow {
    /**
     * Static, so it holds the latest reply across all popups rather than one per instance.
     */
    public static String result;

    public ComtPopWindow(final Context context, final String courseId, final PlayVideoCommentController controller) {
        // The final true makes the popup focusable so the text box can take input.
        super(LayoutInflater.from(context).inflate(R.layout.popup_comment, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        final RatingBar score = (RatingBar) getContentView().findViewById(R.id.comt_score);
        final EditText content = (EditText) getContentView().findViewById(R.id.comt_content);
        getContentView().findViewById(R.id.comt_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimmed, so text of only spaces counts as empty and shows the "please enter"
                // toast.
                String text = content.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    ToastUtil.showToast("请输入评论内容");
                    return;
                }
                Map<String, String> params = new HashMap<>();
                params.put("CourseId", courseId);
                params.put("Content", text);
                // The rating is cut to a whole number, so 3.5 stars sends "3".
                params.put("Score", "" + (int) score.getRating());
                Map<String, String> map = new HashMap<>();
                map.put("ASPXAUTH", "" + User.getInstance().getSign());
                OkHttpUtil.Builder().setCacheType(2).build(context).doPostAsync(HttpInfo.Builder()
                        .setUrl(UrlConfigs.ADD_DISCUSS).addHeads(map).addParams(params).build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, JSONException {
                        result = info.getRetDetail();
                        JSONObject jsonObject = new JSONObject(result);
                        String type = jsonObject.optString("Type");
                        if ("401".equals(type)) {
                            DialogShowUtils.showLoginOutDialog(context);
                        } else if ("1".equals(type)) {
                            ToastUtil.showToast("评论成功");
                            // The popup closes only on success; after a failure it stays open with
                            // the text kept for another try.
                            dismiss();
                            // Refreshes the list in the player's comment tab.
                            controller.loadComments();
                        } else {
                            ToastUtil.showToast("评论失败");
                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        result = info.getRetDetail();
                        ToastUtil.showToast("评论失败");
                        LogUtils.e("AddDiscuss", result);
                    }
                });
            }
        });
    }
}
