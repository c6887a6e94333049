/*
 * Fetches the course channel list and a course's detail, and opens a course in the player that
 * matches its type. Both fetch methods send the user's sign in the ASPXAUTH header and pass parsed
 * results to the CourseCallBack given at construction. A reply whose Type is "401" shows the
 * sign-out dialog instead of calling it. toplayVideo uses no network: it picks
 * PlayVideoActivity_old for Mp4 and JYAicc courses and PlayH5Activity for h5, and starts nothing
 * for any other type.
 */
package com.sytanix.changsha.present;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.changsha.ChnnelCallBack;
import com.sytanix.changsha.UrlConfigs;
import com.sytanix.changsha.activity.PlayH5Activity;
import com.sytanix.changsha.activity.PlayVideoActivity_old;
import com.sytanix.changsha.bean.CourseChannelBean;
import com.sytanix.changsha.bean.CourseInfo;
import com.sytanix.changsha.bean.User;
import com.sytanix.changsha.utils.DialogShowUtils;
import com.sytanix.changsha.utils.LogUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/** Channel list, course detail and opening a course for the course lists. */
public class CoursePresenter {
    /**
     * The fetch methods call it without a null check, so it has to be non-null before either of
     * them is used.
     */
    private ChnnelCallBack.CourseCallBack callBack;
    /**
     * Used to show the sign-out dialog and to start the player activities.
     */
    private Context context;

    public CoursePresenter(ChnnelCallBack.CourseCallBack callBack, Context context) {
        this.callBack = callBack;
        this.context = context;
    }

    public void getCourseChannelList() {
        Map<String, String> map = new HashMap<>();
        map.put("ASPXAUTH", "" + User.getInstance().getSign());
        OkHttpUtil.Builder().setCacheType(2).build(this)
                .doPostAsync(HttpInfo.Builder().setUrl(UrlConfigs.GET_CHANNELINFO_LIST).addHeads(map).build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        String result = info.getRetDetail();
                        LogUtils.e("getCourseChannelList", result);
                        JSONObject jsonObject = new JSONObject(result);
                        if ("401".equals(jsonObject.optString("Type"))) {
                            DialogShowUtils.showLoginOutDialog(context);
                        } else {
                            // Data is read as an array of channels here, while GetCourseDetail
                            // reads it as a single object.
                            List<CourseChannelBean> list = JsonUitl.stringToList(jsonObject.getJSONArray("Data").toString(), CourseChannelBean.class);
                            callBack.responseCourseChannelList(list);
                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        LogUtils.e("getCourseChannelList", info.getRetDetail());
                        // On failure the callback still runs, with null in place of the list, so a
                        // receiver has to handle null.
                        callBack.responseCourseChannelList(null);
                    }
                });
    }

    public void GetCourseDetail(String id) {
        Map<String, String> map = new HashMap<>();
        map.put("ASPXAUTH", "" + User.getInstance().getSign());
        Map<String, String> params = new HashMap<>();
        params.put("Id", id);
        OkHttpUtil.Builder().setCacheType(2).build(this)
                .doPostAsync(HttpInfo.Builder().setUrl(UrlConfigs.GetCourseDetail).addHeads(map).addParams(params).build(), new Callback() {
                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, Exception {
                        String result = info.getRetDetail();
                        LogUtils.e("GetCourseDetail", result);
                        JSONObject jsonObject = new JSONObject(result);
                        if ("401".equals(jsonObject.optString("Type"))) {
                            DialogShowUtils.showLoginOutDialog(context);
                        } else {
                            // Data is parsed into one CourseInfo and handed to onCourseDetail.
                            callBack.onCourseDetail(JsonUitl.stringToObject(jsonObject.getJSONObject("Data").toString(), CourseInfo.class));
                        }
                    }

                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        // A failure only writes a log line; onCourseDetail is not called, so the
                        // receiver gets no signal.
                        LogUtils.e("GetCourseDetail", info.getRetDetail());
                    }
                });
    }

    public void toplayVideo(CourseInfo courseInfo) {
        String courseType = courseInfo.getCourseType();
        // Mp4 and JYAicc share one player, and the whole CourseInfo travels as a Serializable
        // extra named info.
        if ("Mp4".equals(courseType) || "JYAicc".equals(courseType)) {
            Intent intent = new Intent(context, PlayVideoActivity_old.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("info", courseInfo);
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
        // This is a separate if, but a course type can match only one of the two branches.
        if ("h5".equals(courseType)) {
            Intent intent = new Intent(context, PlayH5Activity.class);
            // A URL containing "http" anywhere, which also covers https, is used as is. Anything
            // else is treated as a path and prefixed with UrlConfigs.URLHEAD, so "/a.html" becomes
            // URLHEAD + "/a.html".
            if (courseInfo.getOnlineUrl().contains("http")) {
                intent.putExtra("url", courseInfo.getOnlineUrl());
            } else {
                intent.putExtra("url", UrlConfigs.URLHEAD + courseInfo.getOnlineUrl());
            }
            intent.putExtra("CourseId", courseInfo.getCourseId());
            context.startActivity(intent);
        }
    }
}
