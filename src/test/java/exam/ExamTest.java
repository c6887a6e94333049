/*
 * Drives the exam screens under Robolectric after TestPortal.start and a sign-in as one user.
 * MainActivity opened with changeIndex 2 shows the exam list, and a row click yields the intent
 * that builds ExamContentActivity. The helpers reach each question page through the pager
 * adapter's viewItems to tap options and the previous and next buttons. The tests check option
 * highlighting, the toasts that refuse a move, the answers kept in questionInfos, and the dialogs
 * after submitting. Every step that waits on a portal reply goes through TestPortal.waitFor rather
 * than reading results at once.
 */
package exam;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sytanix.changsha.MainActivity;
import com.sytanix.changsha.R;
import com.sytanix.changsha.TestPortal;
import com.sytanix.changsha.bean.SaveQuestionInfo;
import com.sytanix.changsha.bean.User;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExamTest {
    /**
     * Ids of the A to D option rows that the tests tap; on the true/false page C and D are
     * expected to be GONE.
     */
    private static final int A = R.id.activity_prepare_test_layout_a, B = R.id.activity_prepare_test_layout_b,
            C = R.id.activity_prepare_test_layout_c, D = R.id.activity_prepare_test_layout_d;
    /**
     * Text views of the same options in A to D order; assertChosen pairs index i with
     * "ABCD".charAt(i) and checks the row through the text view's parent.
     */
    private static final int[] TEXTS = {R.id.vote_submit_select_text_a, R.id.vote_submit_select_text_b,
            R.id.vote_submit_select_text_c, R.id.vote_submit_select_text_d};

    @Before
    public void setUp() {
        TestPortal.start();
        // The User singleton is reset before signing in so that state from an earlier test is not
        // carried into this one.
        User.getInstance().reset();
        TestPortal.signIn("wangwu");
    }

    private static ActivityController<MainActivity> examTab() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent().putExtra("changeIndex", 2)).setup();
        // The list fills from a portal reply, so this waits until it holds both exams; the tests
        // then address rows 0 and 1.
        TestPortal.waitFor("exam list", () -> list(c.get()).getCount() == 2);
        return c;
    }

    private static ListView list(MainActivity m) {
        return (ListView) m.findViewById(R.id.exam_list);
    }

    private static ExamContentActivity open(Intent intent) {
        ExamContentActivity e = Robolectric.buildActivity(ExamContentActivity.class, intent).setup().get();
        // The adapter check comes first, so text() is never called before the pager has one; the
        // "1/" prefix of the counter shows that the first question page is built.
        TestPortal.waitFor("questions", () -> pager(e).getAdapter() != null
                && "1/".equals(text(e, 0, R.id.totalTv).substring(0, 2)));
        return e;
    }

    private static ExamContentActivity exam1() {
        return open(new Intent().putExtra("ExamId", "1"));
    }

    private static ViewPager pager(ExamContentActivity e) {
        return (ViewPager) e.findViewById(R.id.exam_viewpager);
    }

    private static View view(ExamContentActivity e, int page, int id) {
        // Views are read from the adapter's viewItems by page index, not from the pager's child
        // views.
        return ((ExaminationSubmitAdapter) pager(e).getAdapter()).viewItems.get(page).findViewById(id);
    }

    private static String text(ExamContentActivity e, int page, int id) {
        return ((TextView) view(e, page, id)).getText().toString();
    }

    private static void tap(ExamContentActivity e, int page, int... ids) {
        // Ids are clicked in the order given, so tap(e, 0, A, R.id.nextBtn) chooses A and then
        // asks for the next page.
        for (int id : ids) view(e, page, id).performClick();
    }

    /** The page shows exactly these letters as chosen. */
    private static void assertChosen(ExamContentActivity e, int page, String letters) {
        for (int i = 0; i < 4; i++) {
            // Example: for "BD", i = 1 and 3 must show red_shape_radius and #ec4747, while i = 0
            // and 2 must show edit_shape and #333333.
            boolean on = letters.indexOf("ABCD".charAt(i)) >= 0;
            View row = (View) view(e, page, TEXTS[i]).getParent();
            assertEquals(on ? R.drawable.red_shape_radius : R.drawable.edit_shape,
                    shadowOf(row.getBackground()).getCreatedFromResId());
            assertEquals(Color.parseColor(on ? "#ec4747" : "#333333"),
                    ((TextView) view(e, page, TEXTS[i])).getCurrentTextColor());
        }
    }

    private static void assertRefused(ExamContentActivity e, int page, int button, String toast) {
        tap(e, page, button);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertEquals(page, pager(e).getCurrentItem());
    }

    @Test
    public void examTabListsExamsAndATapOpensTheFirstQuestion() {
        MainActivity main = examTab().get();
        assertEquals("党史知识测试  未参加", list(main).getItemAtPosition(0));
        assertTrue(((String) list(main).getItemAtPosition(1)).startsWith("网络安全考试  "));
        shadowOf(list(main)).performItemClick(0);
        Intent next = shadowOf(main).getNextStartedActivity();
        // Row 0 must carry ExamId "1"; open builds the exam activity from this same intent.
        assertEquals("1", next.getStringExtra("ExamId"));
        ExamContentActivity e = open(next);
        assertEquals(0, pager(e).getCurrentItem());
        assertEquals("1/4", text(e, 0, R.id.totalTv));
        assertEquals("[单选题]   中国共产党成立于哪一年？", text(e, 0, R.id.activity_prepare_test_question));
        assertEquals("B.1921年", text(e, 0, TEXTS[1]));
    }

    @Test
    public void singleMultipleAndTrueFalsePagesSelectAsTapped() {
        ExamContentActivity e = exam1();
        // Page 0 acts as single choice: tapping A and then B leaves only B.
        tap(e, 0, A, B);
        assertChosen(e, 0, "B");
        tap(e, 0, R.id.nextBtn);
        // Page 1 toggles: A and D give AD, then tapping A removes it and B adds it, giving BD.
        tap(e, 1, A, D);
        assertChosen(e, 1, "AD");
        tap(e, 1, A, B);
        assertChosen(e, 1, "BD");
        tap(e, 1, R.id.nextBtn);
        assertEquals("[判断题]   遵义会议于1935年召开。", text(e, 2, R.id.activity_prepare_test_question));
        assertEquals(View.GONE, view(e, 2, C).getVisibility());
        assertEquals(View.GONE, view(e, 2, D).getVisibility());
        tap(e, 2, B, A);
        assertChosen(e, 2, "A");
    }

    @Test
    public void aChoiceIsNeededForwardAndMultipleChoiceNeedsOneBothWays() {
        ExamContentActivity e = exam1();
        // On page 0, previous is refused, and next is refused until an option is chosen.
        assertRefused(e, 0, R.id.previousBtn, "已经是第一页");
        assertRefused(e, 0, R.id.nextBtn, "请选择选项");
        tap(e, 0, A, R.id.nextBtn);
        // On the multiple-choice page even previous is refused until an option is chosen.
        assertRefused(e, 1, R.id.previousBtn, "请选择选项");
        assertRefused(e, 1, R.id.nextBtn, "请选择选项");
        tap(e, 1, C, R.id.nextBtn);
        assertEquals(2, pager(e).getCurrentItem());
        // Page 2 has no choice yet, but previous still moves back.
        tap(e, 2, R.id.previousBtn);
        assertEquals(1, pager(e).getCurrentItem());
        tap(e, 1, R.id.nextBtn);
        assertRefused(e, 2, R.id.nextBtn, "请选择选项");
    }

    @Test
    public void answersAreReplacedAndLettersJoinInTapOrder() {
        ExamContentActivity e = exam1();
        tap(e, 0, B, R.id.nextBtn);
        // Trace: D and A are chosen, and B is tapped on and then off, leaving "DA" when previous
        // is pressed.
        tap(e, 1, D, A, B, B, R.id.previousBtn);
        tap(e, 0, A, R.id.nextBtn);
        tap(e, 1, C, R.id.nextBtn);
        Map<String, String> saved = saved(e);
        // Two entries for two questions show that saving a question again replaces its entry
        // rather than adding one.
        assertEquals(2, e.questionInfos.size());
        assertEquals("A", saved.get("Q11"));
        // Letters join in tap order, not in A to D order: "DA" plus C gives "DAC", and A replaced
        // the earlier B.
        assertEquals("DAC", saved.get("Q12"));
    }

    @Test
    public void aRevisitedSingleOrTrueFalsePageKeepsItsAnswerWithoutANewTap() {
        ExamContentActivity e = exam1();
        tap(e, 0, B, R.id.nextBtn);
        tap(e, 1, C, R.id.nextBtn);
        tap(e, 2, A, R.id.previousBtn);
        tap(e, 1, R.id.previousBtn);
        // Moving forward again with no new taps must still be accepted on every page, and the
        // answers chosen earlier must be saved.
        tap(e, 0, R.id.nextBtn);
        tap(e, 1, R.id.nextBtn);
        tap(e, 2, R.id.nextBtn);
        assertEquals("B", saved(e).get("Q11"));
        assertEquals("A", saved(e).get("Q13"));
    }

    private static Map<String, String> saved(ExamContentActivity e) {
        Map<String, String> saved = new HashMap<>();
        // A later entry with the same question id would overwrite an earlier one here, which is
        // why a test also checks questionInfos.size().
        for (SaveQuestionInfo info : e.questionInfos) saved.put(info.getQuestionId(), info.getAnswer());
        return saved;
    }

    @Test
    public void lastPageSubmitsAndTheListShowsTheNewBest() {
        ActivityController<MainActivity> main = examTab();
        shadowOf(list(main.get())).performItemClick(1);
        ExamContentActivity e = open(shadowOf(main.get()).getNextStartedActivity());
        tap(e, 0, C, A, R.id.nextBtn);
        tap(e, 1, A, R.id.nextBtn);
        tap(e, 2, B);
        // On the last page, the next button carries the submit label and opens a confirmation
        // instead of moving on.
        assertEquals("交卷", text(e, 2, R.id.nextBtn));
        tap(e, 2, R.id.nextBtn);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否确认提交考试", shadowOf(ask).getMessage());
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The score dialog comes only after the portal answers, so this waits until the latest
        // dialog is no longer the confirmation.
        TestPortal.waitFor("score", () -> ShadowAlertDialog.getLatestAlertDialog() != ask);
        AlertDialog score = ShadowAlertDialog.getLatestAlertDialog();
        // Three pages mean three questions, and the portal's Math.round(100f * right / total)
        // gives 67 only for two right answers: round(66.67). The fail text means the exam's
        // PassScore is above 67.
        assertEquals("得分: 67 未通过", shadowOf(score).getMessage());
        score.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestPortal.waitFor("close", e::isFinishing);
        // Pausing and resuming MainActivity must bring a fresh list whose second row shows the new
        // best score.
        main.pause().resume();
        TestPortal.waitFor("new best", () -> "网络安全考试  最高分: 67".equals(list(main.get()).getItemAtPosition(1)));
    }
}
