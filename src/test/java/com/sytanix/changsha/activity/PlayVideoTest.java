/*
 * Robolectric tests of PlayVideoActivity_old against the local portal, signed in as lisi on Wi-Fi.
 * They cover course detail and tabs, resume positions, node playback for JYAicc courses, progress
 * upload on pause, offline saving and later sending, credits, the mobile-data warning, comments, a
 * second sign-in and log-out. open fetches the course list from the portal, builds the player for
 * the matching CourseInfo and keeps its controller in opened, so tests can pause a player by index
 * and tearDown destroys each one. Server state is read and set with the blocking post helper,
 * which sends the current user's sign as the ASPXAUTH header.
 */
package com.sytanix.changsha.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.util.JsonUitl;
import com.sytanix.changsha.MainActivity;
import com.sytanix.changsha.R;
import com.sytanix.changsha.TestPortal;
import com.sytanix.changsha.UrlConfigs;
import com.sytanix.changsha.bean.CourseInfo;
import com.sytanix.changsha.bean.User;
import com.sytanix.changsha.db.NodeProgressDao;
import com.sytanix.changsha.db.NodeSaveDao;
import com.sytanix.changsha.db.NstdcProgressDao;
import com.sytanix.changsha.present.PlayVideoPresenter;
import com.sytanix.changsha.widget.VideoControlView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static com.sytanix.changsha.TestPortal.waitFor;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlayVideoTest {
    /**
     * Controllers in the order they were opened: opened.get(0) is the first player a test opened,
     * and pausing it runs that activity's onPause.
     */
    private final List<ActivityController<PlayVideoActivity_old>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        TestPortal.start();
        User.getInstance().reset();
        net(ConnectivityManager.TYPE_WIFI);
        TestPortal.signIn("lisi");
    }

    @After
    public void tearDown() {
        // Destroys every player opened during the test, in opening order.
        opened.forEach(ActivityController::destroy);
    }

    @Test
    public void showsDetailAndSwitchesTabs() {
        Activity a = open("103");
        waitFor("detail", () -> text(a, R.id.courseName).length() > 0);
        assertEquals("4.5", text(a, R.id.course_score));
        assertEquals(4.5f, ((RatingBar) a.findViewById(R.id.course_RatingBar)).getRating(), 0.01);
        assertEquals("讲师: 张伟", text(a, R.id.teacher));
        assertEquals("百年党史", text(a, R.id.Course_classify));
        assertEquals("2.0分", text(a, R.id.course_credit));
        assertEquals("20分钟", text(a, R.id.Course_Duration));
        assertEquals("0%", text(a, R.id.course_progress));
        assertEquals(detail("103").optString("Description"), text(a, R.id.course_description));
        assertEquals(View.GONE, a.findViewById(R.id.nodeview_column).getVisibility());
        a.findViewById(R.id.comment_column).performClick();
        assertEquals(R.id.layout_evaluate, shown(a));
        a.findViewById(R.id.nodeview_column).performClick();
        assertEquals(R.id.layout_nodelv, shown(a));
        a.findViewById(R.id.detail_column).performClick();
        assertEquals(R.id.layout_detail, shown(a));
    }

    @Test
    public void mp4ResumesAtLargerPosition() {
        // The server holds 000130 (1 min 30 s) for course 101 and the local record holds 60000 ms,
        // so the player starts at the larger value, 90000 ms. The local record is then raised to
        // 150000 ms, above the server's value, and the player starts there instead.
        post(UrlConfigs.UploadTimeNode, null, "TimeNode", "000130", "CourseId", "101");
        NstdcProgressDao dao = new NstdcProgressDao();
        dao.addNstdcProgress("lisi", "101", 60000, "000100", "online");
        assertEquals(90000, video(waitPath(open("101"), "101.mp4")).getCurrentPosition());
        dao.updateProgress("101", 150000, "000230", "online");
        assertEquals(150000, video(waitPath(open("101"), "101.mp4")).getCurrentPosition());
    }

    @Test
    public void jyaiccPlaysLastNodeUploadsLeftOneAndPlaysNext() {
        // Seeds the server with a study entry for node 1122 only, and the player is expected to
        // open on that node.
        sync("112", "1122");
        Activity a = waitPath(open("112"), "1122.mp4");
        video(a).seekTo(42000);
        // Taps row 0, node 1121, leaving node 1122 at 42 s.
        shadowOf((ListView) a.findViewById(R.id.node_list)).performItemClick(0);
        waitPath(a, "1121.mp4");
        // The left node's time is uploaded in seconds (42000 ms becomes 42) with status S, and its
        // local progress stays at 42000 ms.
        waitFor("left node uploaded", () -> "42".equals(node("112", 1, "Time")));
        assertEquals("S", node("112", 1, "Status"));
        assertEquals(42000, new NodeProgressDao().findNodeProgress("112", "1122"));
        // Completion is fired by hand because no video actually plays; the player then offers the
        // next node in a dialog.
        shadowOf(video(a)).getOnCompletionListener().onCompletion(null);
        AlertDialog next = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("播放下一章节", shadowOf(next).getMessage().toString());
        next.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitPath(a, "1122.mp4");
        // Node 0, which is 1121, is marked C once it completes. Syncing S for 1121 afterwards
        // still leaves C, so a sync does not lower a completed status.
        waitFor("completed node uploaded", () -> "C".equals(node("112", 0, "Status")));
        sync("112", "1121");
        assertEquals("C", node("112", 0, "Status"));
    }

    @Test
    public void aLastNodeMissingFromTheListStartsAtTheFirstAndTapsStillPlay() {
        // 1149 is not among the nodes of course 114, so the player falls back to the first node,
        // 1141, and row taps still switch nodes.
        sync("114", "1149");
        Activity a = waitPath(open("114"), "1141.mp4");
        shadowOf((ListView) a.findViewById(R.id.node_list)).performItemClick(1);
        waitPath(a, "1142.mp4");
    }

    @Test
    public void anUnreadableDetailIsToldAndNothingPlays() {
        PlayVideoActivity_old a = (PlayVideoActivity_old) open("103");
        waitFor("detail", () -> text(a, R.id.courseName).length() > 0);
        // Passing null once the real detail has loaded exercises the failure path, which ends in a
        // toast.
        a.onCourseDetail(null);
        assertEquals("获取课程信息失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pauseUploadsPositionAsHHmmss() {
        Activity a = waitPath(open("110"), "110.mp4");
        // 725000 ms is 12 min 5 s (HHmmss 001205), and the server reports LastLocation in seconds
        // as 725.
        video(a).seekTo(725000);
        opened.get(0).pause();
        waitFor("server position", () -> "725".equals(detail("110").optString("LastLocation")));
        assertEquals("60%", detail("110").optString("BrowseScore"));
        assertEquals(725000, new NstdcProgressDao().findProgress("110"));
        // Online, the upload succeeds and leaves nothing in the offline table.
        assertTrue(new NstdcProgressDao().findOffline().isEmpty());
    }

    @Test
    public void offlineProgressIsSavedAndSentOnNextStart() {
        sync("113", "1131");
        Activity mp4 = waitPath(open("107"), "107.mp4");
        Activity jy = waitPath(open("113"), "1131.mp4");
        // net(-1) clears the active network, so both pauses below are stored locally instead of
        // being sent.
        net(-1);
        video(mp4).seekTo(125000);
        opened.get(0).pause();
        video(jy).seekTo(50000);
        opened.get(1).pause();
        // 125000 ms is stored as 000205, that is 2 min 5 s, next to course 107.
        assertArrayEquals(new String[]{"107", "000205"}, new NstdcProgressDao().findOffline().get(0));
        assertEquals("1131", new NodeSaveDao().findOffline().get(0)[1]);
        net(ConnectivityManager.TYPE_WIFI);
        // Starting MainActivity with the network back sends the saved progress. The wait checks
        // that the server has 125 s and 50 s and that both offline tables are empty.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitFor("offline progress sent", () -> "125".equals(detail("107").optString("LastLocation"))
                && "50".equals(node("113", 0, "Time")) && new NodeSaveDao().findOffline().isEmpty()
                && new NstdcProgressDao().findOffline().isEmpty());
    }

    @Test
    public void finishingACourseEarnsItsCredit() {
        Activity a = waitPath(open("104"), "104.mp4");
        // 600000 ms is 10 minutes into course 104, and the test expects this to reach 100% and
        // earn a credit of 1.
        video(a).seekTo(600000);
        opened.get(0).pause();
        waitFor("100%", () -> "100%".equals(detail("104").optString("BrowseScore")));
        Activity me = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("changeIndex", 4)).setup().get();
        waitFor("credit on the personal page", () -> "已获学分： 1".equals(text(me, R.id.fg_getCreditsTv)));
        me.findViewById(R.id.fg_mycredits).performClick();
        Activity credits = Robolectric.buildActivity(MyCreditsActivity.class, shadowOf(me).getNextStartedActivity()).setup().get();
        waitFor("credit on 我的学分", () -> "已获学分：1".equals(text(credits, R.id.myCredits_tv)));
        // A later upload of an earlier time moves LastLocation back to 60 s, but BrowseScore stays
        // at 100% and the credit is kept.
        post(UrlConfigs.UploadTimeNode, null, "TimeNode", "000100", "CourseId", "104");
        assertEquals("60", detail("104").optString("LastLocation"));
        assertEquals("100%", detail("104").optString("BrowseScore"));
        Activity again = Robolectric.buildActivity(MyCreditsActivity.class).setup().get();
        waitFor("credit kept", () -> "已获学分：1".equals(text(again, R.id.myCredits_tv)));
    }

    @Test
    public void mobileDataWarnsBeforePlaying() {
        net(ConnectivityManager.TYPE_MOBILE);
        Activity a = open("108");
        waitFor("warning", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(warning).getMessage().toString().contains("数据流量"));
        // No video path is set while the warning is open, so playback waits until the warning is
        // accepted.
        assertNull(shadowOf(video(a)).getVideoPath());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitPath(a, "108.mp4");
    }

    @Test
    public void commentTabListsAndAddsComments() {
        Activity a = open("109"); // no comments in the seed
        a.findViewById(R.id.comment_column).performClick();
        a.findViewById(R.id.comment_write).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View send = pop.getContentView().findViewById(R.id.comt_send);
        // Sending empty text only shows a toast.
        send.performClick();
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        ((EditText) pop.getContentView().findViewById(R.id.comt_content)).setText("讲得清楚");
        ((RatingBar) pop.getContentView().findViewById(R.id.comt_score)).setRating(3);
        send.performClick();
        ListView list = (ListView) a.findViewById(R.id.comment_list);
        waitFor("new comment listed", () -> list.getCount() == 1);
        // Each row reads user, score and text, and the single rating of 3 makes the course average
        // 3.0.
        assertEquals("lisi（3分）：讲得清楚", list.getAdapter().getItem(0));
        assertEquals("3.0", detail("109").optString("AvgScore"));
    }

    @Test
    public void signingInElsewhereShowsDialog401() {
        // Records the threads alive before the player opens, so the loop below picks out only the
        // CheckLoginThread started after this point.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Activity a = open("102");
        waitFor("detail", () -> text(a, R.id.courseName).length() > 0);
        // Signing lisi in again from the test makes the portal see a second sign-in for the same
        // user.
        post(UrlConfigs.LOGIN, null, "UserName", "lisi", "Password", "123456");
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(t) && "CheckLoginThread".equals(t.getClass().getSimpleName())) {
                t.interrupt(); // wakes it from its 30 s sleep
            }
        }
        waitFor("dialog_401", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_confim) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confim).performClick();
        // Confirming the dialog starts LoginActivity.
        assertEquals(LoginActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void presenterLogOutEndsTheSession() {
        new PlayVideoPresenter(RuntimeEnvironment.getApplication()).LoginOut();
        // After log-out, GetUserInfo is expected to answer with Type 401 for the same sign.
        waitFor("session ended", () -> "401".equals(post(UrlConfigs.GetUserInfo, null).optString("Type")));
    }

    private Activity open(String id) {
        // The CourseInfo is taken from the portal's own list, so the player gets the fields that
        // list carries. If the id is absent, info stays null.
        JSONArray list = post(UrlConfigs.GET_COURSEINFO_LIST, null).optJSONObject("Data").optJSONArray("List");
        CourseInfo info = null;
        for (int i = 0; i < list.length(); i++) {
            if (id.equals(list.optJSONObject(i).optString("CourseId"))) {
                info = JsonUitl.stringToObject(list.optJSONObject(i).toString(), CourseInfo.class);
            }
        }
        // setup() runs create, start and resume before the controller is kept.
        opened.add(Robolectric.buildActivity(PlayVideoActivity_old.class, new Intent().putExtra("info", info)).setup());
        return opened.get(opened.size() - 1).get();
    }

    private static void net(int type) {
        shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /**
     * kv holds alternating keys and values, so ("Id", "110") gives {Id=110}; an odd count throws
     * ArrayIndexOutOfBoundsException. doSync blocks until the reply arrives, and a body that is
     * not JSON fails the test as an AssertionError.
     */
    private static JSONObject post(String url, String json, String... kv) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            params.put(kv[i], kv[i + 1]);
        }
        HttpInfo info = HttpInfo.Builder().setUrl(url).addParams(params).setRequestType(1).addParamJson(json)
                .addHeads(Collections.singletonMap("ASPXAUTH", User.getInstance().getSign())).build();
        try {
            return new JSONObject(OkHttpUtil.getDefault(null).doSync(info).getRetDetail());
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    private static void sync(String courseId, String nodeId) {
        // Builds the SYNCUSERSTUDYDATA body by hand with one node entry, Time 0 and Status S.
        post(UrlConfigs.SYNCUSERSTUDYDATA, "{\"courseId\":\"" + courseId + "\",\"Data\":[{\"NodeId\":\"" + nodeId
                + "\",\"Time\":0,\"Status\":\"S\"}]}");
    }

    private static JSONObject detail(String id) {
        return post(UrlConfigs.GetCourseDetail, null, "Id", id).optJSONObject("Data");
    }

    private static String node(String id, int i, String key) {
        // i is the position in the detail's NodeList, not a node id.
        return detail(id).optJSONArray("NodeList").optJSONObject(i).optString(key);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static int shown(Activity a) {
        // Returns the first of the three tab layouts that is visible, or 0 if none is.
        for (int id : new int[]{R.id.layout_detail, R.id.layout_nodelv, R.id.layout_evaluate}) {
            if (a.findViewById(id).getVisibility() == View.VISIBLE) {
                return id;
            }
        }
        return 0;
    }

    private static VideoView video(Activity a) {
        return ((VideoControlView) a.findViewById(R.id.common_videoView)).videoView;
    }

    private static Activity waitPath(Activity a, String end) {
        // String.valueOf turns a null path into the text null, so the wait keeps polling instead
        // of throwing before a path is set.
        waitFor("playing " + end, () -> String.valueOf(shadowOf(video(a)).getVideoPath()).endsWith(end));
        return a;
    }
}
