/*
 * Builds the "me" page: it wires clicks on its rows to other screens, shows the user's name and
 * earned credits, and runs the logout flow. Each time the fragment resumes, initData asks
 * UserInfoPresenter for user data, but only when the User singleton is logged in and the network
 * status is above zero. The presenter reports back through responseUserInfo, which fills the name
 * and credit views. Logout goes through a confirmation dialog. Confirming cancels every pending
 * download in MyApplication.downloadInfoMap, sends the logout request, opens LoginActivity and
 * resets the User singleton.
 */
package com.sytanix.changsha.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jylib.HttpInfo;
import com.jylib.OkHttpUtil;
import com.jylib.util.JsonUitl;
import com.sytanix.changsha.ChnnelCallBack;
import com.sytanix.changsha.MainActivity;
import com.sytanix.changsha.MyApplication;
import com.sytanix.changsha.R;
import com.sytanix.changsha.activity.DownloadActivity;
import com.sytanix.changsha.activity.FeedbackActivity;
import com.sytanix.changsha.activity.LoginActivity;
import com.sytanix.changsha.activity.MyCreditsActivity;
import com.sytanix.changsha.activity.SetActivity;
import com.sytanix.changsha.bean.HttpResult;
import com.sytanix.changsha.bean.User;
import com.sytanix.changsha.bean.UserInfoBean;
import com.sytanix.changsha.present.UserInfoPresenter;
import com.sytanix.changsha.utils.ImeiUtils;
import com.sytanix.changsha.utils.LogUtils;
import com.sytanix.changsha.utils.NetworkStatus;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;

/**
 * 我的界面
 */

public class MeFragment extends Fragment implements View.OnClickListener, ChnnelCallBack.UserInfoInterface {

    Button outLoginBtn;
    LinearLayout setRat;
    /**
     * Created on the first logout prompt and reused after that; its content view and button
     * listeners are set again on every show.
     */
    AlertDialog showDlg;
    LinearLayout fg_mycredits , fg_mycourse , fg_feedbackLat , myExamLat;
    /**
     * Root view kept across onCreateView calls, so the layout is inflated only once for this
     * fragment instance.
     */
    private View view;
    private ImageView me_head;
    private LinearLayout me_download;
    private TextView fg_name, fg_requireCreditsTv, fg_getCreditsTv;
    private UserInfoPresenter userInfoPresenter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_me, container, false);
        }
        // Runs on every onCreateView, even when the view was reused, so the fields and click
        // listeners are looked up again each time.
        initViews();
        // Must exist before onResume calls initData. Passing this as the UserInfoInterface routes
        // the presenter's result to responseUserInfo.
        userInfoPresenter = new UserInfoPresenter(this , getActivity());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches on every resume, so the name and credits update after coming back from another
        // screen such as SetActivity or LoginActivity.
        initData();
    }

    public void initViews() {
        outLoginBtn = (Button) view.findViewById(R.id.outLoginBtn);
        setRat = (LinearLayout) view.findViewById(R.id.fg_set_rat);
        fg_mycredits = (LinearLayout) view.findViewById(R.id.fg_mycredits);
        fg_mycourse = (LinearLayout) view.findViewById(R.id.fg_mycourse);
        fg_feedbackLat = (LinearLayout) view.findViewById(R.id.fg_feedbackLat);
        myExamLat = (LinearLayout) view.findViewById(R.id.myExamLat);
        me_head = (ImageView) view.findViewById(R.id.me_head);
        me_download = (LinearLayout) view.findViewById(R.id.me_download);
        fg_name = (TextView) view.findViewById(R.id.fg_name);
        fg_requireCreditsTv = (TextView) view.findViewById(R.id.fg_requireCreditsTv);
        fg_getCreditsTv = (TextView) view.findViewById(R.id.fg_getCreditsTv);
        setRat.setOnClickListener(this);
        fg_mycredits.setOnClickListener(this);
        fg_mycourse.setOnClickListener(this);
        me_head.setOnClickListener(this);
        fg_feedbackLat.setOnClickListener(this);
        me_download.setOnClickListener(this);
        outLoginBtn.setOnClickListener(this);
        myExamLat.setOnClickListener(this);
    }

    private void initData() {
        LogUtils.e("initData", User.getInstance().isLogin()+"");
        // With no login or a status of zero or less, no request is sent and the views keep
        // whatever text they already had.
        if (User.getInstance().isLogin() && NetworkStatus.getNetWorkStatus(getActivity())>0){
            userInfoPresenter.GetUserInfo();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fg_mycredits://我的学分
                Intent intent1 = new Intent(getActivity(), MyCreditsActivity.class);
                getActivity().startActivity(intent1);
                break;
            case R.id.fg_mycourse://我的课程
                Intent intent2 = new Intent(getActivity(), MainActivity.class);
                // Starts MainActivity again with changeIndex set to 1 instead of switching pages
                // inside this fragment.
                intent2.putExtra("changeIndex", 1);
                getActivity().startActivity(intent2);
                break;
            case R.id.me_download://下载
                Intent intent = new Intent(getActivity(), DownloadActivity.class);
                getActivity().startActivity(intent);
                break;
            case R.id.myExamLat:
                ((MainActivity)getActivity()).toExamFragment(2);
                break;
            case R.id.fg_feedbackLat://意见反馈
                Intent intent3 = new Intent(getActivity(), FeedbackActivity.class);
                getActivity().startActivity(intent3);
                break;
            case R.id.fg_set_rat://设置
                Intent intent4 = new Intent(getActivity(), SetActivity.class);
                getActivity().startActivity(intent4);
                break;
            case R.id.outLoginBtn://退出登录
                showLoginOutDialog("提醒", "确定要退出登录吗?");
                break;
        }
    }

    public void showLoginOutDialog(String title, String msg) {
        if (showDlg == null) {
            showDlg = new AlertDialog.Builder(getActivity()).create();
        }

        // With cancelling off, back presses and outside touches do not close the dialog, so only
        // its two buttons dismiss it.
        showDlg.setCancelable(false);

        // show() runs before setContentView, so the custom dialog_exitapp layout replaces whatever
        // the dialog set up when it was shown. The buttons are then found inside that replaced
        // layout.
        showDlg.show();
        Window window = showDlg.getWindow();
        // 设置窗口里的布局
        window.setContentView(R.layout.dialog_exitapp);
        TextView dialog_content = (TextView) window
                .findViewById(R.id.dialog_content);
        dialog_content.setText(msg);
        Button btn_cancel = (Button) window.findViewById(R.id.btn_cancel);
        Button btn_confim = (Button) window.findViewById(R.id.btn_confim);

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDlg.dismiss();
            }
        });
        btn_confim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDlg.dismiss();
                // 取消所有下载任务
                Collection<Callback.Cancelable> cancelables = MyApplication.downloadInfoMap.values();
                // Null entries in the map are skipped; every non-null download handle is cancelled
                // before the session ends.
                for (Callback.Cancelable cancelable : cancelables) {
                    if (cancelable != null)
                        cancelable.cancel();
                }
                // The sign is read here, before reset() at the end of this handler, so the request
                // still carries the current session value.
                LoginOut(ImeiUtils.getImei(), User.getInstance().getSign());
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                // LoginActivity is told, through the NeedCallback extra set to false, that it was
                // opened by logout.
                intent.putExtra("NeedCallback", false);
                getActivity().startActivity(intent);

                User.getInstance().reset();


            }
        });
    }

    //退出登陆
    public void LoginOut(String imei, String sign) {
        String requestUrl = "https://www.study-portal.example/api/mobile/LoginOut?";
        //设置参数
        Map<String, String> paramsMap = new HashMap<>();
        // The device id from ImeiUtils goes in the Mac parameter, and the session sign goes in the
        // ASPXAUTH header.
        paramsMap.put("Mac", imei);
        //设置请求头
        Map<String, String> headsMap = new HashMap<>();
        headsMap.put("ASPXAUTH",sign);
        OkHttpUtil.getDefault(this).doAsync(HttpInfo.Builder().addHeads(headsMap).addParams(paramsMap).setUrl
                (requestUrl).setRequestType(1).build(),
                new com.jylib.callback.Callback() {
                    @Override
                    public void onFailure(HttpInfo info) throws IOException {
                        // Failure resets and saves the user just as success does, so the local
                        // logout does not depend on the server answering.
                        User.getInstance().reset();
                        User.getInstance().save();
                    }

                    @Override
                    public void onSuccess(HttpInfo info) throws IOException {
                        // The parsed result is only logged; success clears the stored user
                        // whatever the server returned.
                        HttpResult httpResult = JsonUitl.stringToObject
                                (info.getRetDetail(), HttpResult.class);
                        LogUtils.e("LoginOut", httpResult.toString());
                        User.getInstance().reset();
                        User.getInstance().save();
                    }
                });
    }

    @Override
    public void responseUserInfo(UserInfoBean userInfoBean) {
        // A null bean leaves the views unchanged.
        if (null != userInfoBean){
            fg_name.setText(userInfoBean.getUsername());
            // An empty or null credit string shows "0.0" instead of a blank value.
            if (! TextUtils.isEmpty(userInfoBean.getTotalCredit()))
                fg_getCreditsTv.setText("已获学分： "+userInfoBean.getTotalCredit());
            else
                fg_getCreditsTv.setText("已获学分： 0.0");
        }
    }
}
