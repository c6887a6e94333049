/*
 * Robolectric tests of the home, notice, ranking, personal, search, book, news and feedback
 * screens against the local portal, each starting signed out. Fragments are hosted in a bare
 * FragmentActivity by host, and navigation is checked through the intent each tap records, which
 * started reads back. Pull-to-refresh and end-of-list paging are triggered directly through
 * private listener fields taken by reflection, then the tests wait on the main looper for the
 * reload. Counts such as 20 courses, 11 books, and 21 then 26 notice rows are the sizes the tests
 * expect from the portal's data.
 */
package com.sytanix.changsha.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.sytanix.changsha.MainActivity;
import com.sytanix.changsha.R;
import com.sytanix.changsha.TestPortal;
import com.sytanix.changsha.activity.*;
import com.sytanix.changsha.bean.CourseInfo;
import com.sytanix.changsha.bean.User;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {

    @Before
    public void setUp() {
        TestPortal.start();
        User.getInstance().reset();
    }

    static FragmentActivity host(Fragment f) {
        FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow adds the fragment synchronously, so its view exists by the time host returns.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return a;
    }

    static <T extends Activity> T start(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /**
     * Pops the next recorded intent and asserts its target class; passing null asserts that
     * nothing was started. The popped intent is returned for extra checks.
     */
    static Intent started(Activity a, Class<?> c) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(c == null ? null : c.getName(), i == null ? null : i.getComponent().getClassName());
        return i;
    }

    /**
     * Turns the spinner on and calls the private listener directly, since no swipe gesture is
     * simulated. The reload counts as done once the screen turns the spinner off.
     */
    static void refresh(SwipeRefreshLayout s) throws Exception {
        s.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) field(SwipeRefreshLayout.class, "mListener", s)).onRefresh();
        TestPortal.waitFor("reload", () -> !s.isRefreshing());
    }

    static Object field(Class<?> c, String name, Object o) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    static int count(RecyclerView rv) {
        return rv.getAdapter().getItemCount();
    }

    /**
     * Binds a fresh holder of view type 0 at the last position, where the footer sits, and reads
     * its text; the cast in text requires the item view to be a TextView.
     */
    static String footer(RecyclerView rv) {
        RecyclerView.Adapter a = rv.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(rv, 0);
        a.bindViewHolder(h, count(rv) - 1);
        return text(h.itemView);
    }

    static void scrollToEnd(RecyclerView rv) throws Exception {
        rv.scrollToPosition(count(rv) - 1);
        // An always-true condition still idles the looper once for about 100 ms, which lets the
        // scroll lay out before the listener is fired.
        TestPortal.waitFor("layout", () -> true);
        ((RecyclerView.OnScrollListener) field(RecyclerView.class, "mScrollListener", rv))
                .onScrollStateChanged(rv, RecyclerView.SCROLL_STATE_IDLE);
    }

    static GridView courses(FragmentActivity a) {
        GridView gv = a.findViewById(R.id.courseGv);
        // Waits until the grid holds exactly 20 courses.
        TestPortal.waitFor("courses", () -> gv.getAdapter() != null && gv.getAdapter().getCount() == 20);
        return gv;
    }

    static CourseInfo course(GridView gv, int i) {
        return (CourseInfo) gv.getAdapter().getItem(i);
    }

    @Test
    public void homeShowsBannersAndNewestCoursesRefreshReloads() throws Exception {
        FragmentActivity a = host(new HomeFragment());
        GridView gv = courses(a);
        assertEquals("126", course(gv, 0).getCourseId());
        assertEquals("107", course(gv, 19).getCourseId());
        ArrayList<View> found = new ArrayList<>();
        a.findViewById(R.id.roll_view_pager).findViewsWithText(found, "春季学习活动", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, found.size());
        // assertNotSame after the refresh shows the adapter holds new objects, so the data was
        // fetched again rather than kept.
        Object first = course(gv, 0);
        refresh((SwipeRefreshLayout) a.findViewById(R.id.home_Swiperlt));
        assertNotSame(first, course(gv, 0));
    }

    @Test
    public void shortcutsAndTopButtonsGoWhereHomeSays() {
        FragmentActivity a = host(new HomeFragment());
        RecyclerView rv = a.findViewById(R.id.id_recyclerview_horizontal);
        TestPortal.waitFor("shortcuts", () -> rv.getChildCount() == 5);
        Class<?> login = LoginActivity.class;
        // Targets are listed for the five shortcut cells, then the history, mail and person
        // buttons. Signed out, six of the eight taps lead to LoginActivity.
        press(a, rv, login, InformationActivity.class, login, login, BookListActivity.class, login, login, login);
        TestPortal.signIn("zhangsan");
        // Signed in, the fourth shortcut and the person button start no activity, and the latest
        // toast is checked afterwards.
        press(a, rv, CourseCenterActivity.class, InformationActivity.class, MeActivity.class, null,
                BookListActivity.class, PlayHistoryActivity.class, MessageActivity.class, null);
        assertEquals("您已登录", ShadowToast.getTextOfLatestToast());
    }

    static void press(FragmentActivity a, RecyclerView rv, Class<?>... to) {
        int[] top = {R.id.home_historyBtn, R.id.home_mail, R.id.main_persionBtn};
        for (int i = 0; i < to.length; i++) {
            (i < 5 ? rv.getChildAt(i) : a.findViewById(top[i - 5])).performClick();
            started(a, to[i]);
        }
    }

    @Test
    public void personButtonShowsCreditAndRank() {
        TestPortal.signIn("zhangsan");
        host(new HomeFragment()).findViewById(R.id.main_persionBtn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        // The credit of 2 comes from zhangsan's portal data, and the rank is read back from the
        // User singleton.
        assertEquals("已经获学分2分,排名第" + User.getInstance().getScoreRank() + "名", text(d.findViewById(R.id.dlgUserScoreTv)));
    }

    @Test
    public void courseTapOpensPlayerOrWebPlayer() {
        TestPortal.signIn("zhangsan");
        FragmentActivity a = host(new HomeFragment());
        GridView gv = courses(a);
        // Position 0 is course 126, which opens the web player at /h5/126.html on the local
        // portal; positions 8 and 16 open the native player, whose course types are checked.
        gv.performItemClick(null, 0, 0);
        assertTrue(started(a, PlayH5Activity.class).getStringExtra("url").matches("http://127\\.0\\.0\\.1:\\d+/h5/126\\.html"));
        for (int i : new int[]{8, 16}) {
            gv.performItemClick(null, i, 0);
            assertEquals(i == 8 ? "JYAicc" : "Mp4", ((CourseInfo) started(a, PlayVideoActivity_old.class).getSerializableExtra("info")).getCourseType());
        }
    }

    @Test
    public void eBooksListRefreshSearchBack() throws Exception {
        BookListActivity a = start(BookListActivity.class, new Intent());
        RecyclerView rv = a.findViewById(R.id.bookRv);
        TestPortal.waitFor("books", () -> count(rv) == 11);
        refresh((SwipeRefreshLayout) a.findViewById(R.id.bookSrlt));
        assertEquals(11, count(rv));
        a.findViewById(R.id.searchBookRat).performClick();
        assertEquals("bookList", started(a, SearchActivity.class).getStringExtra("SRARCH_TYPE"));
        a.findViewById(R.id.bookBackRat).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void noticesPageToNoMoreWithFooterState() throws Exception {
        NoticeFragment n = new NoticeFragment();
        host(n);
        RecyclerView rv = n.getView().findViewById(R.id.message_RecyclerView);
        // Page 1 gives 21 rows. Scrolling to the end shows the loading footer and brings 26 rows,
        // and a second scroll finds no more, shown by a toast and the footer text.
        TestPortal.waitFor("page 1", () -> count(rv) == 21);
        scrollToEnd(rv);
        assertEquals("正在加载...", footer(rv));
        TestPortal.waitFor("page 2", () -> count(rv) == 26);
        scrollToEnd(rv);
        TestPortal.waitFor("the end", () -> "数据已加载完毕".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("没有更多数据了", footer(rv));
    }

    @Test
    public void rankingListsUnitsByCredit() {
        GroupRankFragment r = new GroupRankFragment();
        host(r);
        RecyclerView rv = r.getView().findViewById(R.id.rankRv);
        TestPortal.waitFor("units", () -> rv.getChildCount() == 2);
        // Each rank row is one TextView whose words split on whitespace: index 0 is the rank and
        // index 2 is the credit, which must not increase from row 1 to row 2.
        String[] one = text(rv.getChildAt(0)).split("\\s+"), two = text(rv.getChildAt(1)).split("\\s+");
        assertEquals("1", one[0]);
        assertEquals("2", two[0]);
        assertTrue(Double.parseDouble(one[2]) >= Double.parseDouble(two[2]));
    }

    @Test
    public void emptyPagesShowTheImage() {
        // With the portal unreachable, both pages load nothing and must show their empty images in
        // place of the list.
        TestPortal.unreachable(() -> {
            GroupRankFragment r = new GroupRankFragment();
            NoticeFragment n = new NoticeFragment();
            host(r);
            host(n);
            TestPortal.waitFor("empty images", () -> r.getView().findViewById(R.id.Rank_noDataIv).isShown()
                    && n.getView().findViewById(R.id.message_noDataIv).isShown());
            assertFalse(r.getView().findViewById(R.id.rankRv).isShown());
        });
    }

    static MainActivity me() {
        TestPortal.signIn("zhangsan");
        MainActivity a = start(MainActivity.class, new Intent().putExtra("changeIndex", 4));
        // Clears intents recorded during startup, so started() sees only those caused by taps.
        shadowOf(a).clearNextStartedActivities();
        return a;
    }

    @Test
    public void personalPageShowsNameCreditAndOpensEntries() {
        MainActivity a = me();
        TestPortal.waitFor("user info", () -> "zhangsan".equals(text(a.findViewById(R.id.fg_name))));
        assertEquals("已获学分： 2", text(a.findViewById(R.id.fg_getCreditsTv)));
        int[] ids = {R.id.fg_mycredits, R.id.fg_mycourse, R.id.me_download, R.id.fg_feedbackLat, R.id.fg_set_rat};
        Class<?>[] to = {MyCreditsActivity.class, MainActivity.class, DownloadActivity.class, FeedbackActivity.class, SetActivity.class};
        for (int i = 0; i < ids.length; i++) {
            a.findViewById(ids[i]).performClick();
            // Only the course entry, index 1, carries changeIndex 1 back into MainActivity; the
            // others carry none, which reads as the -1 default.
            assertEquals(i == 1 ? 1 : -1, started(a, to[i]).getIntExtra("changeIndex", -1));
        }
        // The exam entry starts no activity but checks the third tab of MainActivity.
        a.findViewById(R.id.myExamLat).performClick();
        RadioGroup tabs = a.findViewById(R.id.main_tabs);
        assertEquals(tabs.getChildAt(2).getId(), tabs.getCheckedRadioButtonId());
    }

    @Test
    public void signOutAsksFirst() {
        MainActivity a = me();
        a.findViewById(R.id.outLoginBtn).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals("确定要退出登录吗?", text(d.findViewById(R.id.dialog_content)));
        d.findViewById(R.id.btn_cancel).performClick();
        assertFalse(d.isShowing());
        assertTrue(User.getInstance().isLogin());
        a.findViewById(R.id.outLoginBtn).performClick();
        // The confirm is pressed on d, the dialog object from the first tap.
        d.findViewById(R.id.btn_confim).performClick();
        // The default of true in getBooleanExtra means a missing NeedCallback extra would fail as
        // well, so false must be set explicitly.
        assertFalse(started(a, LoginActivity.class).getBooleanExtra("NeedCallback", true));
        assertFalse(User.getInstance().isLogin());
    }

    static RecyclerView search(String type, String keyword) {
        SearchActivity s = start(SearchActivity.class, new Intent().putExtra("SRARCH_TYPE", type));
        ((EditText) s.findViewById(R.id.search_et)).setText(keyword);
        s.findViewById(R.id.search_btn).performClick();
        return s.findViewById(R.id.search_rv);
    }

    @Test
    public void searchNewsAndFeedback() {
        // A keyword of only a space shows a toast instead of searching.
        search("bookList", " ");
        assertEquals("请输入关键字", ShadowToast.getTextOfLatestToast());
        RecyclerView books = search("bookList", "党");
        TestPortal.waitFor("books", () -> count(books) == 5);
        RecyclerView rv = search("CourseFragment", "长征");
        TestPortal.waitFor("courses", () -> rv.getChildCount() == 2);
        rv.getChildAt(0).performClick();
        // The result row's context is the SearchActivity, so its recorded intent is the one read.
        assertTrue(started((Activity) rv.getContext(), PlayH5Activity.class).getStringExtra("url").endsWith("/h5/119.html"));
        InformationActivity n = start(InformationActivity.class, new Intent());
        // The news list is found as the first child of the content frame.
        ListView news = (ListView) ((ViewGroup) n.findViewById(android.R.id.content)).getChildAt(0);
        TestPortal.waitFor("news", () -> news.getCount() == 5);
        assertEquals("上半年学习排名揭晓", news.getItemAtPosition(0));
        TestPortal.signIn("zhangsan");
        FeedbackActivity f = start(FeedbackActivity.class, new Intent());
        f.findViewById(R.id.feedback_send).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) f.findViewById(R.id.feedback_et)).setText("希望增加课程");
        f.findViewById(R.id.feedback_send).performClick();
        // The screen finishes after a successful send, and the wait ends once isFinishing is true.
        TestPortal.waitFor("thanks", f::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }
}
