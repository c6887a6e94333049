/*
 * Robolectric tests for the main tab screen, sign-in and sign-out, night mode and push delivery,
 * all run against TestPortal, which is started before each test with the user reset. TABS gives
 * the fragment class expected at each tab index, and onTab checks that exactly that one fragment
 * is not hidden. Some buttons reach a tab through a second activity that finishes and starts
 * MainActivity again. deliver replays that hop and hands the final intent to the running
 * MainActivity through newIntent.
 */
package com.sytanix.changsha;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatDelegate;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.widget.RadioGroup;

import com.igexin.sdk.GTTransmitMessage;
import com.sytanix.changsha.activity.LoginActivity;
import com.sytanix.changsha.activity.SetActivity;
import com.sytanix.changsha.bean.User;
import com.sytanix.changsha.fragment.ExamListFragment;
import com.sytanix.changsha.fragment.HomeFragment;
import com.sytanix.changsha.fragment.MeFragment;
import com.sytanix.changsha.fragment.MyCourseFragment;
import com.sytanix.changsha.fragment.NoticeFragment;

import book.utils.SharedPreferencesUtil;
import gtpush.PushIntentService;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Indexed like the changeIndex extra and like the RadioGroup's children: clicking child i must
     * show TABS[i].
     */
    private static final Class<?>[] TABS = {HomeFragment.class, MyCourseFragment.class,
            ExamListFragment.class, NoticeFragment.class, MeFragment.class};

    @Before
    public void setUp() {
        TestPortal.start();
        User.getInstance().reset();
    }

    private static ActivityController<MainActivity> main(int tab) {
        // changeIndex picks the starting tab; setup leaves the activity resumed.
        return Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("changeIndex", tab)).setup();
    }

    private static boolean onTab(MainActivity m, int i) {
        List<Class<?>> shown = new ArrayList<>();
        for (Fragment f : m.getSupportFragmentManager().getFragments()) {
            // Any other fragment that is not hidden makes the list differ, so onTab is false when
            // two tabs show at once.
            if (!f.isHidden()) shown.add(f.getClass());
        }
        return shown.equals(Collections.singletonList(TABS[i]));
    }

    /** Runs the screen MainActivity just started (if another one) and hands its intent to MainActivity. */
    @SuppressWarnings("unchecked")
    private static void deliver(ActivityController<MainActivity> c, int tab) throws Exception {
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        Class<?> target = Class.forName(next.getComponent().getClassName());
        // A relay activity only has create run. It must be finishing already and must have started
        // the intent passed on next.
        if (target != MainActivity.class) {
            Activity via = Robolectric.buildActivity((Class<Activity>) target, next).create().get();
            assertTrue(via.isFinishing());
            next = shadowOf(via).getNextStartedActivity();
        }
        c.newIntent(next);
        assertTrue(onTab(c.get(), tab));
    }

    @Test
    public void launchesOnHomeAndEachTabOpens() {
        TestPortal.signIn("zhangsan");
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The app singleton must be the very Application object Robolectric created.
        assertSame(RuntimeEnvironment.getApplication(), MyApplication.getInstance());
        assertTrue(onTab(m, 0));
        RadioGroup tabs = (RadioGroup) m.findViewById(R.id.main_tabs);
        // Tabs are clicked from 4 down to 0, so each switch comes from a different tab than the
        // launch tab.
        for (int i = 4; i >= 0; i--) {
            tabs.getChildAt(i).performClick();
            assertTrue(onTab(m, i));
        }
        tabs.getChildAt(1).performClick();
        RecyclerView myCourses = (RecyclerView) m.findViewById(R.id.myCourse_rcyView);
        // Two courses plus a footer row give 3 items.
        TestPortal.waitFor("two courses and footer", () -> myCourses.getAdapter().getItemCount() == 3);
    }

    @Test
    public void meFragmentOpensMyCoursesAndMyExams() throws Exception {
        ActivityController<MainActivity> c = main(4);
        // myExamLat switches tab inside the activity with no new screen, while fg_mycourse goes
        // through a relay and so needs deliver.
        c.get().findViewById(R.id.myExamLat).performClick();
        assertTrue(onTab(c.get(), 2));
        c.get().findViewById(R.id.fg_mycourse).performClick();
        deliver(c, 1);
    }

    @Test
    public void homeButtonsLandOnTheirTabs() throws Exception {
        TestPortal.signIn("zhangsan");
        ActivityController<MainActivity> c = main(0);
        RecyclerView shortcuts = (RecyclerView) c.get().findViewById(R.id.id_recyclerview_horizontal);
        TestPortal.waitFor("shortcuts", () -> shortcuts.findViewHolderForAdapterPosition(2) != null);
        // Shortcut 2 leads to tab 4, the mail button to tab 3 and the history button to tab 1.
        shortcuts.findViewHolderForAdapterPosition(2).itemView.performClick();
        deliver(c, 4);
        c.get().findViewById(R.id.home_mail).performClick();
        deliver(c, 3);
        c.get().findViewById(R.id.home_historyBtn).performClick();
        deliver(c, 1);
    }

    @Test
    public void signInWithCallbackReturnsOk() {
        // With NeedCallback set, a successful login must end with RESULT_OK and leave the portal's
        // credit total on User.
        LoginActivity login = TestPortal.login(new Intent().putExtra("NeedCallback", true), "zhangsan", "123456");
        TestPortal.waitFor("finish", login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("2", User.getInstance().getTotalCredit());
    }

    @Test
    public void signingOutAndInAgainLandsOnHome() {
        TestPortal.signIn("zhangsan");
        MainActivity m = main(4).get();
        m.findViewById(R.id.outLoginBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confim).performClick();
        assertFalse(User.getInstance().isLogin());
        // The login screen is driven from the intent MainActivity started on sign-out. Afterwards
        // the same MainActivity must show tab 0.
        TestPortal.login(shadowOf(m).getNextStartedActivity(), "zhangsan", "123456");
        TestPortal.waitFor("home tab", () -> onTab(m, 0));
    }

    @Test
    public void signingOutWithoutThePortalForgetsTheStoredSign() {
        TestPortal.signIn("zhangsan");
        MainActivity m = main(4).get();
        // Even with no server reply, sign-out must remove the stored "Sign" preference.
        TestPortal.unreachable(() -> {
            m.findViewById(R.id.outLoginBtn).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.btn_confim).performClick();
            TestPortal.waitFor("stored sign dropped", () -> SharedPreferencesUtil.getInstance().getString("Sign", null) == null);
        });
    }

    @Test
    public void emptyFieldAndWrongPasswordAreRefused() {
        TestPortal.login(new Intent(), "zhangsan", "");
        // An empty field is refused locally, so the toast is there at once. The wrong password
        // needs a server round trip, hence the wait.
        assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());
        LoginActivity login = TestPortal.login(new Intent(), "zhangsan", "654321");
        TestPortal.waitFor("refusal", () -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.isFinishing());
        assertFalse(User.getInstance().isLogin());
    }

    @Test
    public void nightModeAndSignInOutlastARestart() throws Exception {
        TestPortal.signIn("zhangsan");
        Robolectric.buildActivity(SetActivity.class).setup().get().findViewById(R.id.set_night).performClick();
        // Resets the in-memory mode and clears the User singleton by reflection, so the next
        // onCreate must rebuild both from storage as after a restart.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        Field user = User.class.getDeclaredField("instance");
        user.setAccessible(true);
        user.set(null, null);
        ((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        assertEquals("zhangsan", User.getInstance().getUserName());
        assertTrue(User.getInstance().isLogin());
        // The default night mode is static, so it is set back to day for later tests.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
    }

    @Test
    public void nightSwitchReachesSetAndMainOnTheTabLeft() {
        ActivityController<MainActivity> c = main(0);
        ((RadioGroup) c.get().findViewById(R.id.main_tabs)).getChildAt(4).performClick();
        int day = background(c.get());
        // Two passes: the first click turns night on, the second turns it off. MainActivity is
        // stopped while SetActivity runs, so its restart must pick up the change.
        for (int mode : new int[]{Configuration.UI_MODE_NIGHT_YES, Configuration.UI_MODE_NIGHT_NO}) {
            c.get().findViewById(R.id.fg_set_rat).performClick();
            ActivityController<SetActivity> set = Robolectric.buildActivity(SetActivity.class,
                    shadowOf(c.get()).getNextStartedActivity());
            c.pause().stop();
            set.setup().get().findViewById(R.id.set_night).performClick();
            // Runs queued main-thread work so any resulting configuration change is applied before
            // the checks.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(mode, night(set.get()));
            // Only in day mode must the settings background equal the one captured before the
            // first switch.
            assertEquals(mode == Configuration.UI_MODE_NIGHT_NO, background(set.get()) == day);
            set.pause().stop().destroy();
            c.restart().resume();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(mode, night(c.get()));
            assertEquals(background(set.get()), background(c.get()));
            assertTrue(onTab(c.get(), 4));
        }
    }

    private static int background(Activity a) {
        TypedValue v = new TypedValue();
        // Resolves colorBackground through the activity's theme, so it reflects the theme after
        // any night switch; data holds the colour.
        a.getTheme().resolveAttribute(android.R.attr.colorBackground, v, true);
        return v.data;
    }

    private static int night(Activity a) {
        // Masks uiMode down to the night bits, giving UI_MODE_NIGHT_YES or UI_MODE_NIGHT_NO.
        return a.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
    }

    @Test
    public void pushHandsClientIdAndPayloadsToTheApp() {
        MainActivity m = main(0).get();
        // Clearing ClientId and running onCreate again makes the app register once more. Then a
        // payload is fed through the service and must show up in payloadData, followed by a
        // newline.
        MyApplication.ClientId = null;
        ((MyApplication) RuntimeEnvironment.getApplication()).onCreate();
        TestPortal.waitFor("client id", () -> MyApplication.ClientId != null);
        new PushIntentService().onReceiveMessageData(m, new GTTransmitMessage("新课程上线".getBytes()));
        TestPortal.waitFor("payload", () -> MyApplication.payloadData.toString().contains("新课程上线\n"));
    }

    @Test
    public void unauthorizedAnswerLeadsToLogin() {
        // With no sign-in, the My Course tab's request gets a 401. Confirming the dialog must
        // start LoginActivity with NeedCallback set.
        MainActivity m = main(1).get();
        TestPortal.waitFor("401 dialog", () -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_confim).performClick();
        Intent next = shadowOf(m).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("NeedCallback", false));
    }
}
