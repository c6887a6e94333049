/*
 * Robolectric tests for the course centre, run against TestPortal with "sunqi" signed in before
 * each test. open builds CourseCenterActivity and waits for the first page of 21 adapter rows.
 * Tests then drive the course list and the sliding channel menu with clicks, private listeners
 * reached by reflection, and polling waits in place of fixed sleeps. Row counts are what the
 * adapter reports, footer rows included: after the last page, position 26 holds the "没有更多数据了"
 * footer.
 */
package com.sytanix.changsha;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.util.JsonUitl;
import com.sytanix.changsha.activity.CourseCenterActivity;
import com.sytanix.changsha.activity.PlayVideoActivity_old;
import com.sytanix.changsha.activity.SearchActivity;
import com.sytanix.changsha.bean.CourseChannelBean;
import com.sytanix.changsha.bean.User;
import com.sytanix.changsha.fragment.CourseFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CourseCenterTest {
    private ActivityController<CourseCenterActivity> ctl;
    private CourseCenterActivity act;
    private RecyclerView list;

    @Before
    public void setUp() {
        // The portal is started before the user is reset and signed in, so sign-in has a server to
        // talk to. reset clears the User singleton left over from earlier tests in the same JVM.
        TestPortal.start();
        User.getInstance().reset();
        TestPortal.signIn("sunqi");
    }

    private void open() {
        open(new Intent());
    }

    private void open(Intent intent) {
        // setup carries the activity through create, start and resume. The wait then needs both
        // the full first page in the adapter and at least one laid-out child, so rows can be read
        // at once.
        ctl = Robolectric.buildActivity(CourseCenterActivity.class, intent).setup();
        act = ctl.get();
        list = act.findViewById(R.id.courseFragment_rcyView);
        TestPortal.waitFor("page 1", () -> list.getAdapter().getItemCount() == 21 && list.getChildCount() > 0);
        // CourseFragment posts its first spinner on attach; under the test clock that can land after page 1.
        swipe().setRefreshing(false);
    }

    private SwipeRefreshLayout swipe() {
        return act.findViewById(R.id.courseFragment_fresh);
    }

    /**
     * Also waits for refreshing to stop, so a count that is reached mid-refresh is not taken as
     * the final result.
     */
    private void waitCount(int n) {
        TestPortal.waitFor(n + " rows", () -> list.getAdapter().getItemCount() == n
                && !swipe().isRefreshing());
    }

    /**
     * Calls the private mListener directly, the same callback a finished pull gesture would
     * invoke, without simulating touch.
     */
    private void pull(int id) {
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(act.findViewById(id), "mListener")).onRefresh();
    }

    /**
     * Scrolls to the last row, then feeds the listener kept in the private mScrollListener field a
     * 1-pixel downward move followed by the idle state, in that order, in place of a real gesture.
     */
    private void scrollToEnd() {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        TestPortal.waitFor("layout", () -> true);
        RecyclerView.OnScrollListener l = ReflectionHelpers.getField(list, "mScrollListener");
        l.onScrolled(list, 0, 1);
        l.onScrollStateChanged(list, RecyclerView.SCROLL_STATE_IDLE);
    }

    private RecyclerView menu() {
        return act.findViewById(R.id.course_leftrcyView);
    }

    private View menuRow(int p) {
        // Menu rows appear only after the menu lays out, so this waits until a holder exists for
        // that position.
        TestPortal.waitFor("menu row " + p, () -> menu().findViewHolderForAdapterPosition(p) != null);
        return menu().findViewHolderForAdapterPosition(p).itemView;
    }

    private void tap(int... rows) {
        for (int p : rows) {
            menuRow(p).performClick();
        }
    }

    /** Opens the menu and walks 党政理论 → its second child → the leaf 百年党史, waiting for each list. */
    private void toLeaf() {
        act.findViewById(R.id.courseFragment_mulu).performClick();
        tap(0);
        waitCount(15);
        tap(1);
        waitCount(9);
        tap(2);
        waitCount(5);
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private String title() {
        return text(list.getRootView(), R.id.coursefragment_title);
    }

    private boolean menuShowing() {
        return ((SlidingMenu) act.findViewById(R.id.course_slidingmenulayout)).isMenuShowing();
    }

    @Test
    public void homeShortcutOpensCourseCentreOnAllCourses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView shortcuts = main.findViewById(R.id.id_recyclerview_horizontal);
        TestPortal.waitFor("shortcuts", () -> shortcuts.findViewHolderForAdapterPosition(0) != null);
        shortcuts.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(CourseCenterActivity.class.getName(), next.getComponent().getClassName());
        open(next);
        assertEquals("课程中心", title());
        assertEquals("讲师：李红", text(list.getChildAt(0), R.id.course_item_teacher));
    }

    @Test
    public void scrollingToTheEndLoadsPage2ThenNoMore() {
        open();
        scrollToEnd();
        waitCount(27);
        scrollToEnd();
        TestPortal.waitFor("no more", () -> "数据已加载完毕".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("没有更多数据了", ((TextView) list.findViewHolderForAdapterPosition(26).itemView).getText().toString());
    }

    @Test
    public void aFailedLoadMoreAsksForTheSamePageAgain() {
        open();
        TestPortal.unreachable(() -> {
            scrollToEnd();
            TestPortal.waitFor("failure", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("网络连接失败"));
        });
        scrollToEnd();
        waitCount(27);
    }

    @Test
    public void pullToRefreshReplacesAppendedPage2WithPage1() {
        open();
        scrollToEnd();
        waitCount(27);
        pull(R.id.courseFragment_fresh);
        waitCount(21);
    }

    @Test
    public void menuShowsTopChannelsAndAParentOpensAndLoads() {
        open();
        act.findViewById(R.id.courseFragment_mulu).performClick();
        assertTrue(menuShowing());
        menuRow(1);
        assertEquals(2, menu().getAdapter().getItemCount());
        tap(0);
        assertEquals(4, menu().getAdapter().getItemCount());
        waitCount(15);
        assertEquals("党政理论", title());
        assertTrue(menuShowing());
    }

    @Test
    public void leafLoadsItsCoursesAndClosesTheMenu() {
        open();
        toLeaf();
        assertEquals("百年党史", title());
        assertFalse(menuShowing());
    }

    @Test
    public void pullingTheMenuReloadsChannels() {
        open();
        act.findViewById(R.id.courseFragment_mulu).performClick();
        tap(0);
        RecyclerView.Adapter before = menu().getAdapter();
        pull(R.id.course_leftSrlt);
        TestPortal.waitFor("new tree", () -> menu().getAdapter() != before && menu().getAdapter().getItemCount() == 2);
    }

    @Test
    public void channelWithoutCoursesShowsEmptyImage() {
        open();
        act.findViewById(R.id.courseFragment_mulu).performClick();
        tap(1);
        waitCount(13);
        tap(3);
        TestPortal.waitFor("empty", () -> act.findViewById(R.id.noDataIv).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, list.getVisibility());
    }

    @Test
    public void searchOpensCourseSearchAndBackFinishes() {
        open();
        act.findViewById(R.id.courseFragment_search).performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("CourseFragment", next.getStringExtra("SRARCH_TYPE"));
        act.findViewById(R.id.backRat).performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void returningFromACourseRefreshesItsProgress() throws Exception {
        open();
        list.scrollToPosition(19);
        TestPortal.waitFor("row 19", () -> list.findViewHolderForAdapterPosition(19) != null);
        list.findViewHolderForAdapterPosition(19).itemView.performClick();
        assertEquals(PlayVideoActivity_old.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        Map<String, String> head = new HashMap<>(), params = new HashMap<>();
        head.put("ASPXAUTH", User.getInstance().getSign());
        params.put("CourseId", "107");
        params.put("TimeNode", "000300");
        assertTrue(OkHttpUtil.getDefault(this).doSync(HttpInfo.Builder().setUrl(UrlConfigs.UploadTimeNode)
                .addHeads(head).addParams(params).setRequestType(1).build()).getRetDetail().contains("\"Type\":\"1\""));
        ctl.pause().resume();
        TestPortal.waitFor("30%", () -> "进度：30%".equals(text(list.findViewHolderForAdapterPosition(19).itemView, R.id.course_item_progress)));
    }

    @Test
    public void aCourseOpenedFromAnEarlierListPatchesNoRowOfTheNext() {
        open();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        ctl.pause().resume();
        toLeaf();
        List<String> rows = names();
        ctl.pause().resume();
        long end = System.currentTimeMillis() + 1000;
        // A real second passes so any late progress reply can arrive before the names are
        // compared.
        TestPortal.waitFor("a second", () -> System.currentTimeMillis() > end);
        assertEquals(rows, names());
    }

    private List<String> names() {
        TestPortal.waitFor("rows laid out", () -> list.findViewHolderForAdapterPosition(1) != null);
        List<String> names = new ArrayList<>();
        // Names of the first three rows serve as a snapshot of the list.
        for (int i = 0; i < 3; i++) {
            names.add(text(list.findViewHolderForAdapterPosition(i).itemView, R.id.course_item_name));
        }
        return names;
    }

    @Test
    public void treeKeepsThreeLevelsUnderTopChannels() {
        open();
        act.findViewById(R.id.courseFragment_mulu).performClick();
        menuRow(1);
        ((CourseFragment) act.getSupportFragmentManager().findFragmentById(R.id.course_center_fragment)).responseCourseChannelList(JsonUitl.stringToList("[{ChannelId:1,ParentId:0,ChannelName:A},"
                + "{ChannelId:2,ParentId:1,ChannelName:B},{ChannelId:3,ParentId:2,ChannelName:C},"
                + "{ChannelId:4,ParentId:3,ChannelName:D},{ChannelId:5,ParentId:9,ChannelName:E}]", CourseChannelBean.class));
        assertEquals(1, menu().getAdapter().getItemCount());
        tap(0, 1);
        assertEquals(3, menu().getAdapter().getItemCount());
        View leaf = menuRow(2);
        assertEquals("C", text(leaf, R.id.tree_name));
        assertEquals("", text(leaf, R.id.tree_arrow));
    }
}
