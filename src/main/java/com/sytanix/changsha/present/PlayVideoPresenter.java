/*
 * Sends a learner's course, progress and session requests to the study portal's mobile API, and
 * keeps progress that could not be sent in two local stores for a later retry. Every request
 * carries the ASPXAUTH header taken from the User singleton's sign, and every JSON reply is
 * checked for a "Type" field, where "401" opens the logout dialog. Progress comes in two shapes.
 * MP4 playback sends a time-node string that is kept through the progress DAO, while per-node
 * playback sends a JSON array kept through the node DAO. Each shape is saved locally when the
 * device is offline or the request fails, and is resent later by its offline-upload method.
 * uploadTimeNode and postUserStudyData need the DAOs from the four-argument constructor, and
 * GetCourseDetail needs a callback.
 */
package com.sytanix.changsha.present;

import android.content.Context;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.changsha.ChnnelCallBack;
import com.sytanix.changsha.bean.CourseInfo;
import com.sytanix.changsha.bean.NodeBean;
import com.sytanix.changsha.bean.User;
import com.sytanix.changsha.db.NodeSaveDao;
import com.sytanix.changsha.db.NstdcProgressDao;
import com.sytanix.changsha.utils.DialogShowUtils;
import com.sytanix.changsha.utils.ImeiUtils;
import com.sytanix.changsha.utils.LogUtils;
import com.sytanix.changsha.utils.NetworkStatus;
import com.sytanix.changsha.utils.ToastUtil;
import com.sytanix.changsha.widget.ComtPopWindow;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayVideoPresenter {
    private NstdcProgressDao nstdcProgressDao;
    private NodeSaveDao nodeSaveDao;
    private Context mContext;
    private ChnnelCallBack.CourseDetailCallBack callBack;
    /**
     * Holds the node array serialized by the most recent postUserStudyData call; if building the
     * JSON fails, the field keeps the value from the previous call, or the empty string on the
     * first call.
     */
    String data="";
    /**
     * The only constructor that sets both DAOs, so it is the one needed before uploading or saving
     * live progress.
     */
    public PlayVideoPresenter(Context mContext, ChnnelCallBack.CourseDetailCallBack callBack,NstdcProgressDao nstdcProgressDao,NodeSaveDao nodeSaveDao) {
        this.callBack = callBack;
        this.mContext = mContext;
        this.nstdcProgressDao = nstdcProgressDao;
        this.nodeSaveDao = nodeSaveDao;
    }

    /**
     * Leaves the callback and both DAO fields null, so only CheckLoginStatus, LoginOut,
     * UploadOfflineTimeNode and postOfflineUserStudyData can run on an instance built this way.
     */
    public PlayVideoPresenter(Context context) {
        this.mContext = context;
    }



    public PlayVideoPresenter(Context context, ChnnelCallBack.CourseDetailCallBack callBack) {
        this.mContext = context;
        this.callBack = callBack;
    }

    /**
     * Fetches one course asynchronously and hands the parsed CourseInfo to
     * callBack.onCourseDetail; on a network failure the user only sees a toast and the callback is
     * never called.
     */
    public void GetCourseDetail(String courseId) {
        String url = "https://www.study-portal.example/api/mobile/GetCourseDetail?";
        Map<String, String> params = new HashMap<>();
        params.put("Id", courseId);
        Map<String, String> map = new HashMap<>();
        map.put("ASPXAUTH", "" + User.getInstance().getSign());
        OkHttpUtil.Builder()
                .setCacheSurvivalTime(10)
                .setCacheType(4)
                .build(this)
                .doAsync(HttpInfo.Builder().setUrl(url).addParams(params).addHeads(map)
                        .setRequestType(1).build(), new Callback() {
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        String result = info.getRetDetail();
                        ToastUtil.showToast("获取课程信息失败");
                        LogUtils.e("GetCourseDetail", result);
                    }

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException, JSONException {
                        String result = info.getRetDetail();
                        JSONObject jsonObject = new JSONObject(result);
                        String type = jsonObject.optString("Type");
                        // On a 401 reply the callback is skipped, so the caller receives no
                        // CourseInfo.
                        if ("401".equals(type)) {
                            DialogShowUtils.showLoginOutDialog(mContext);
                        } else {
                            // getJSONObject throws if "Data" is missing or is not an object; the
                            // exception leaves onSuccess before the callback runs.
                            JSONObject object = jsonObject.getJSONObject("Data");
                            CourseInfo courseInfo = JsonUitl.stringToObject(object.toString(), CourseInfo.class);
                            callBack.onCourseDetail(courseInfo);
                            LogUtils.e("GetCourseDetail", result);
                        }
                    }
                });
    }

    /*MP4上传学习进度*/
    public void uploadTimeNode(final String TimeNode, final String CourseId, final int ms ) {
        // The time node "000000" is skipped completely: nothing is sent and nothing is saved.
        // TimeNode must not be null, because equals is called on it.
        if (!TimeNode.equals("000000")) {
            String url = "https://www.study-portal.example/api/mobile/UploadTimeNode?";
            String netStatus ="";

            // Any status above zero counts as online and starts the request; otherwise only the
            // local save below runs.
            if (NetworkStatus.getNetWorkStatus(mContext) > 0) {//在线
                LogUtils.e("uploadTimeNode", TimeNode + "id==" + CourseId + "ms==" + ms);
                netStatus = "online";
                Map<String, String> params = new HashMap<>();
                params.put("TimeNode", TimeNode);
                params.put("CourseId", CourseId);
                Map<String, String> map = new HashMap<>();
                map.put("ASPXAUTH", "" + User.getInstance().getSign());
                OkHttpUtil.getDefault(this)
                        .doAsync(HttpInfo.Builder().setUrl(url).addParams(params).addHeads(map)
                                        .setRequestType(1).build(),
                                new Callback() {
                                    @Override
                                    public void onFailure(HttpInfo info) throws IOException {
                                        // Rewrites the same local row with status "offline",
                                        // replacing the "online" status recorded by the save that
                                        // follows the request, so that UploadOfflineTimeNode can
                                        // resend it.
                                        String result = info.getRetDetail();
                                        //离线保存
                                        saveMp4Progress(TimeNode, CourseId, ms, "offline");
                                        ToastUtil.showToast("进度提交失败,保存本地");

                                        LogUtils.e("uploadTimeNode", result);
                                    }

                                    @Override
                                    public void onSuccess(HttpInfo info) throws IOException, JSONException {
                                        String result = info.getRetDetail();

                                        JSONObject jsonObject = new JSONObject(result);
                                        String type=jsonObject.optString("Type");
                                        // Any Type other than "1", including "401", counts as a
                                        // failure, so the progress is also kept locally as
                                        // offline.
                                        if (!"1".equals(type)) {
                                            if ("401".equals(type)) {
                                                DialogShowUtils.showLoginOutDialog(mContext);
                                            }
                                            //离线保存
                                            saveMp4Progress(TimeNode, CourseId, ms, "offline");
                                            ToastUtil.showToast("进度提交失败");
                                        }
                                        LogUtils.e("uploadTimeNode", result);
                                    }
                                });
            } else {//离线
                netStatus = "offline";
            }
            // Runs in both branches right after the request is queued, so the local row always
            // holds the latest ms and time node, marked "online" or "offline".
            saveMp4Progress(TimeNode, CourseId, ms, netStatus);

        }
    }

    /**
     * Inserts or updates one row per CourseId: a findProgress result of -1 means no row exists
     * yet, and only a new row records the user name.
     */
    private void saveMp4Progress(String TimeNode, String CourseId, int ms, String netStatus) {
        int progress = nstdcProgressDao.findProgress(CourseId);
        if (progress != -1) {
            nstdcProgressDao.updateProgress(CourseId, ms, TimeNode, netStatus);
        } else {
            nstdcProgressDao.addNstdcProgress(User.getInstance().getUserName(), CourseId, ms, TimeNode, netStatus);
        }
    }

    /*MP4上传离线学习进度*/
    public void UploadOfflineTimeNode(final String CourseId, String TimeNode) {
        // Resends one time node saved by saveMp4Progress. The local row changes only when the
        // reply Type is "1"; a failure or any other Type leaves it as it was, so it can be sent
        // again.
        String url = "https://www.study-portal.example/api/mobile/UploadTimeNode?";
        Map<String, String> params = new HashMap<>();
        params.put("CourseId", CourseId);
        params.put("TimeNode", TimeNode);
        Map<String, String> map = new HashMap<>();
        map.put("ASPXAUTH", "" + User.getInstance().getSign());
        OkHttpUtil.getDefault(this)
                .doAsync(HttpInfo.Builder().setUrl(url).addParams(params).addHeads(map)
                                .setRequestType(1).build(),
                        new Callback() {
                            @Override
                            public void onFailure(HttpInfo info) throws IOException {
                                String result = info.getRetDetail();
                                LogUtils.e("UploadOfflineTimeNode", result);
                            }

                            @Override
                            public void onSuccess(HttpInfo info) throws IOException, JSONException {
                                String result = info.getRetDetail();
                                LogUtils.e("UploadOfflineTimeNode", result);
                                JSONObject jsonObject = new JSONObject(result);
                                String type = jsonObject.optString("Type");
                                if ("401".equals(type)) {
                                    DialogShowUtils.showLoginOutDialog(mContext);
                                } else {
                                    if ("1".equals(type)) {
                                        // The null check lets this method run on an instance built
                                        // with the context-only constructor, where the DAO was
                                        // never set.
                                        if (nstdcProgressDao != null) {
                                            nstdcProgressDao.updateProgress(CourseId, "onliine");
                                        }

                                    } else {
                                        ToastUtil.showToast("离线进度提交失败");
                                    }

                                }
                            }
                        });
    }


    /*JYAicc上传进度*/
    public void postUserStudyData(final String courseId, final NodeBean node, final int ms, final int nodePosition) {
        // Builds the body {"courseId": id, "Data": [{"NodeId", "Time", "Status"}]} for one node,
        // then sends it when online or saves the array locally when offline or when the request
        // fails.
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray;
        try {
            JSONObject jsonnode = new JSONObject();
            jsonnode.put("NodeId", node.getNodeId());
            // Integer division turns milliseconds into whole seconds and drops the remainder, for
            // example 90500 ms becomes 90.
            jsonnode.put("Time", ms / 1000);
            // A status of "C", compared without regard to case, is sent as given; every other
            // status, null included, is sent as "S".
            if ("C".equalsIgnoreCase(node.getStatus())) {
                jsonnode.put("Status", node.getStatus());
            } else {
                jsonnode.put("Status", "S");
            }
            jsonArray = new JSONArray();
            jsonArray.put(0, jsonnode);
            jsonObject.put("courseId", courseId);
            jsonObject.put("Data", jsonArray);
            LogUtils.e("date", jsonArray.toString());
            // Only the array is kept, not the whole object, which is why postOfflineUserStudyData
            // rebuilds the courseId wrapper around it.
            data = jsonArray.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Captured into a final local so the callback saves this call's array, even if a later
        // call replaces the shared field before the reply arrives.
        final String nodeData = data;

        if (NetworkStatus.getNetWorkStatus(mContext) > 0) {//在线
            LogUtils.e("postUserStudyData", data + "id==" + courseId + "nodePosition==" + nodePosition);
            String url = "https://www.study-portal.example/api/mobile/SyncUserStudyData?";
            Map<String, String> map = new HashMap<>();
            map.put("ASPXAUTH", "" + User.getInstance().getSign());

            OkHttpUtil.getDefault(this)
                    .doAsync(HttpInfo.Builder().setUrl(url).addParamJson(jsonObject.toString()).addHeads(map)
                                    .setRequestType(1).build(),
                            new Callback() {
                                // Only a network failure saves the node locally here; a reply with
                                // a Type other than "1" just shows a toast and stores nothing.
                                @Override
                                public void onFailure(HttpInfo info) throws IOException {
                                    //离线保存
                                    saveJYAiccProgress(courseId, node, nodePosition, nodeData);
                                    LogUtils.e("postUserStudyData", ComtPopWindow.result);

                                }

                                @Override
                                public void onSuccess(HttpInfo info) throws IOException, JSONException {
                                    String result = info.getRetDetail();
                                    JSONObject jsonObject = new JSONObject(result);
                                    String type = jsonObject.optString("Type");
                                    if ("401".equals(type)) {
                                        DialogShowUtils.showLoginOutDialog(mContext);
                                    } else {
                                        if (!"1".equals(type)) {
                                            ToastUtil.showToast("进度提交失败");
                                        }
                                        LogUtils.e("postUserStudyData", result);
                                    }

                                }
                            });

        } else {
            LogUtils.e("postUserStudyData", "离线保存");
            // Here data equals nodeData, since no callback sits between the build step and this
            // call.
            saveJYAiccProgress(courseId, node, nodePosition, data);
        }
    }

    /**
     * Inserts or updates one row per courseId and nodeId pair, always with status "offline",
     * storing the node position and the serialized array.
     */
    private void saveJYAiccProgress(String courseId, NodeBean node, int nodePosition, String data) {
        if (nodeSaveDao.isExite(courseId, node.getNodeId())) {
            nodeSaveDao.updateVedioProgress(courseId, node.getNodeId(), nodePosition, data, "offline");
        } else {
            nodeSaveDao.insertVedioProgress(User.getInstance().getUserName(), courseId, node.getNodeId(), nodePosition, data, "offline");
        }
    }

    /*JYAicc上传离线进度*/
    public void postOfflineUserStudyData(final String courseId, final String nodeId, String Data, final NodeSaveDao nodeSaveDao) {
        // Data must be the JSON array text saved by saveJYAiccProgress. If it cannot be parsed,
        // neither key is added and the body goes out as an empty object.
        String url = "https://www.study-portal.example/api/mobile/SyncUserStudyData?";
        JSONObject jsonObject = new JSONObject();
        JSONArray jsonArray;
        try {
            jsonArray = new JSONArray(Data);
            jsonObject.put("courseId", courseId);
            jsonObject.put("Data", jsonArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Map<String, String> map = new HashMap<>();
        map.put("ASPXAUTH", "" + User.getInstance().getSign());
        // The callback uses the nodeSaveDao parameter, which hides the field of the same name, so
        // this works on an instance with no DAO fields set.
        OkHttpUtil.getDefault(this)
                .doAsync(HttpInfo.Builder().setUrl(url).addParamJson(jsonObject.toString()).addHeads(map)
                                .setRequestType(1).build(),
                        new Callback() {
                            @Override
                            public void onFailure(HttpInfo info) throws IOException {
                                String result = info.getRetDetail();

                                LogUtils.e("postOfflineUserStudyData", result);
                            }

                            @Override
                            public void onSuccess(HttpInfo info) throws IOException, JSONException {
                                String result = info.getRetDetail();
                                JSONObject jsonObject = new JSONObject(result);
                                LogUtils.e("postOfflineUserStudyData", result);
                                String type = jsonObject.optString("Type");
                                if ("401".equals(type)) {
                                    DialogShowUtils.showLoginOutDialog(mContext);
                                } else {
                                    if ("1".equals(type)) {
                                        // The saved row is deleted only after a Type "1" reply; on
                                        // any other outcome it stays for the next retry.
                                        nodeSaveDao.deleteofflineInfo(courseId, nodeId);
                                    } else {
                                        ToastUtil.showToast("进度提交失败");
                                    }
                                }
                            }
                        });
    }

    /*查询账号在线情况*/
    public String CheckLoginStatus() {
        // Blocks the calling thread until the reply arrives. It returns "online" or "offline" from
        // Data.OnlineFlag, where a missing flag reads as false and so gives "offline". It returns
        // null on a 401 reply or when the reply is not JSON or has no "Data" object.
        String url = "https://www.study-portal.example/api/mobile/CheckLoginStatus?";
        Map<String, String> params = new HashMap<>();
        params.put("Mac", ImeiUtils.getImei());
        Map<String, String> map = new HashMap<>();
        map.put("ASPXAUTH", "" + User.getInstance().getSign());
        String result = null;
        HttpInfo info = OkHttpUtil.getDefault(this)
                .doSync(HttpInfo.Builder().setUrl(url).addParams(params).addHeads(map)
                        .setRequestType(1).build());
        String response = info.getRetDetail();
        try {
            JSONObject jsonObject = new JSONObject(response);
            String type = jsonObject.optString("Type");
            if ("401".equals(type)) {
                DialogShowUtils.showLoginOutDialog(mContext);
            } else {
                JSONObject object = jsonObject.getJSONObject("Data");
                boolean onlineFlag = object.optBoolean("OnlineFlag");
                if (onlineFlag) {
                    result = "online";
                } else {
                    result = "offline";
                }

                LogUtils.e("CheckLoginStatus", result);
            }
        } catch (JSONException e) {
            LogUtils.e("CheckLoginStatus", response);
        }
        return result;
    }
    /**
     * Asks the portal to end the session for this device's id without waiting for the result; both
     * outcomes are only logged, and no local state changes.
     */
    public  void LoginOut(){
        String url = "https://www.study-portal.example/api/mobile/LoginOut?";
        Map<String, String> params = new HashMap<>();
        params.put("Mac", ImeiUtils.getImei());
        Map<String, String> map = new HashMap<>();
        map.put("ASPXAUTH", "" + User.getInstance().getSign());
        OkHttpUtil.getDefault(this)
                .doAsync(HttpInfo.Builder().setUrl(url).addParams(params).addHeads(map)
                                .setRequestType(1).build(),
                        new Callback() {
                            @Override
                            public void onFailure(HttpInfo info) throws IOException {
                                String result = info.getRetDetail();

                                LogUtils.e("LoginOut", result);
                            }

                            @Override
                            public void onSuccess(HttpInfo info) throws IOException, JSONException {
                                String result = info.getRetDetail();
                                LogUtils.e("LoginOut", result);

                            }
                        });
    }

}
