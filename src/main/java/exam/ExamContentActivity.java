/*
 * Runs one exam screen: onCreate reads the exam id from the intent and fetches its questions. One
 * inflated page per question, together with the question list, goes to ExaminationSubmitAdapter on
 * the ViewPager. Both server calls send the user's sign as an ASPXAUTH header, and a Type of 401
 * in either reply shows the logged-out dialog instead of going on. Submitting takes two steps:
 * SumbitExam asks for confirmation, and only its positive button calls updateUserExam. That call
 * sends questionInfos as a JSON array, then shows the score and closes the activity once the
 * result dialog goes away.
 */
package exam;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.callback.Callback;
import com.jylib.util.JsonUitl;
import com.sytanix.changsha.R;
import com.sytanix.changsha.UrlConfigs;
import com.sytanix.changsha.bean.SaveQuestionInfo;
import com.sytanix.changsha.bean.User;
import com.sytanix.changsha.utils.DialogShowUtils;
import com.sytanix.changsha.utils.LogUtils;
import com.sytanix.changsha.utils.ToastUtil;

import exam.bean.AnSwerInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/** One exam ("ExamId"): a page per question; 交卷 sends the saved answers and shows the score. */
public class ExamContentActivity extends AppCompatActivity {

    /**
     * Answers waiting to be submitted. The field is package-private, so other code in this package
     * can fill it. updateUserExam sends whatever it holds at that moment, and an empty list sends
     * "[]".
     */
    List<SaveQuestionInfo> questionInfos = new ArrayList<>();
    private ViewPager viewPager;
    private String examId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_content);
        viewPager = (ViewPager) findViewById(R.id.exam_viewpager);
        examId = getIntent().getStringExtra("ExamId");
        getExam();
    }

    private Map<String, String> heads() {
        Map<String, String> map = new HashMap<>();
        // Concatenating with "" turns a null sign into the text "null", so the header value is
        // never null.
        map.put("ASPXAUTH", User.getInstance().getSign() + "");
        return map;
    }

    private void getExam() {
        Map<String, String> params = new HashMap<>();
        params.put("ExamId", examId);
        OkHttpUtil.Builder().setCacheType(2).build(this).doPostAsync(HttpInfo.Builder().setUrl(UrlConfigs.GET_EXAM).addHeads(heads()).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                LogUtils.e("getExam", info.getRetDetail());
                JSONObject jsonObject = new JSONObject(info.getRetDetail());
                // optString gives "" when Type is absent, so a reply without it is treated as a
                // normal answer.
                if ("401".equals(jsonObject.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(ExamContentActivity.this);
                    return;
                }
                // getJSONObject and getJSONArray throw when Data or List is missing, and onSuccess
                // declares that, so no adapter is set in that case.
                List<AnSwerInfo> answers = JsonUitl.stringToList(jsonObject.getJSONObject("Data").getJSONArray("List").toString(), AnSwerInfo.class);
                List<View> views = new ArrayList<>();
                // Views and answers line up by index, one page per question; an empty list gives
                // an empty pager.
                for (int i = 0; i < answers.size(); i++) {
                    views.add(getLayoutInflater().inflate(R.layout.item_exam_question, null));
                }
                viewPager.setAdapter(new ExaminationSubmitAdapter(ExamContentActivity.this, views, answers));
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                ToastUtil.showToast(info.getRetDetail());
            }
        });
    }

    public void setCurrentView(int page) {
        viewPager.setCurrentItem(page);
    }

    public void SumbitExam(String title, String msg, int type) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateUserExam();
                    }
                }).show();
    }

    private void updateUserExam() {
        // Each saved answer becomes one object, e.g. question "7" answered "B" gives
        // [{"QuestionId":"7","Answer":"B"}]; key order inside an object may vary.
        JSONArray answers = new JSONArray();
        for (SaveQuestionInfo questionInfo : questionInfos) {
            Map<String, String> answer = new HashMap<>();
            answer.put("QuestionId", questionInfo.getQuestionId());
            answer.put("Answer", questionInfo.getAnswer());
            answers.put(new JSONObject(answer));
        }
        Map<String, String> params = new HashMap<>();
        params.put("ExamId", examId);
        // The array goes as one string form parameter next to ExamId, not as a JSON body.
        params.put("Answers", answers.toString());
        OkHttpUtil.Builder().setCacheType(2).build(this).doPostAsync(HttpInfo.Builder().setUrl(UrlConfigs.UPDATE_USER_EXAM).addHeads(heads()).addParams(params).build(), new Callback() {
            @Override
            public void onSuccess(HttpInfo info) throws Exception {
                LogUtils.e("updateUserExam", info.getRetDetail());
                JSONObject jsonObject = new JSONObject(info.getRetDetail());
                if ("401".equals(jsonObject.optString("Type"))) {
                    DialogShowUtils.showLoginOutDialog(ExamContentActivity.this);
                    return;
                }
                JSONObject data = jsonObject.getJSONObject("Data");
                // The message is built from the reply: Score 85 with Pass true reads "得分: 85 通过".
                // getInt and getBoolean throw if either key is missing.
                new AlertDialog.Builder(ExamContentActivity.this).setTitle("考试结果")
                        .setMessage("得分: " + data.getInt("Score") + (data.getBoolean("Pass") ? " 通过" : " 未通过"))
                        .setPositiveButton("确定", null)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // A dismiss listener fires however the dialog closes, by the
                                // button or by Back, so the activity finishes in both cases.
                                finish();
                            }
                        }).show();
            }

            @Override
            public void onFailure(HttpInfo info) throws IOException {
                ToastUtil.showToast(info.getRetDetail());
            }
        });
    }
}
