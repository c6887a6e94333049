/*
 * Sets up the process at start: crash reporting, xUtils, shared preferences, night mode and the
 * push SDK, in that order. It also holds process-wide static state: the list of open activities,
 * the download maps, accumulated push text and the push client id. Push messages reach the app
 * through the static sendMessage, which passes them to a PushHandler created in onCreate. onCreate
 * must therefore have run before sendMessage, getContext or any preference read is used.
 */
package com.sytanix.changsha;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatDelegate;

import book.utils.AppUtils;
import book.utils.SharedPreferencesUtil;

import com.sytanix.changsha.bean.FilterEntity;
import com.sytanix.changsha.downmanager.DownFileInfo;
import com.sytanix.changsha.utils.LogUtils;
import com.igexin.sdk.PushManager;
import com.tencent.bugly.crashreport.CrashReport;

import gtpush.PushIntentService;
import gtpush.PushService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.common.Callback;
import org.xutils.x;

public class MyApplication extends Application {
    public static String ClientId;
    private Class userPushService = PushService.class;

    private static final String APATCH_PATH = "/Dennis.apatch";
    private static MyApplication myApplication = null;
    public static MainActivity mainActivity;

    private static Context context;
    /**
     * Static, so this download state lives for the whole process, not for one activity.
     */
    public static HashMap<String,DownFileInfo> downMap=new HashMap<String, DownFileInfo>();
    public static HashMap<String,Callback.Cancelable> downloadInfoMap = new HashMap<>();
    /**
     * Activities add themselves in onCreate and remove themselves in onDestroy, as
     * BookListActivity does, so removeAllActivity can reach every open one.
     */
    public static List<Activity> activityList = new ArrayList<>();
    private FilterEntity examSelectFilterEntity;
    private FilterEntity pxSelectFilterEntity;

    /**
     * Gathers push payloads, one per line, and only while mainActivity is set.
     */
    public static StringBuilder payloadData= new StringBuilder();

    public FilterEntity getExamSelectFilterEntity() {
        return examSelectFilterEntity;
    }

    public void setExamSelectFilterEntity(FilterEntity examSelectFilterEntity) {
        this.examSelectFilterEntity = examSelectFilterEntity;
    }

    public FilterEntity getPxSelectFilterEntity() {
        return pxSelectFilterEntity;
    }

    public void setPxSelectFilterEntity(FilterEntity pxSelectFilterEntity) {
        this.pxSelectFilterEntity = pxSelectFilterEntity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first so getInstance hands back this running instance rather than building a new
        // one.
        myApplication = this;
      CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false); // debugMode ( true 可以看到crash reporter工作时的一些log信息)

        x.Ext.init(this);

        context=getApplicationContext();
        // Must come before initNightMode, which reads the night flag through
        // SharedPreferencesUtil.getInstance().
        initPrefs();
        initNightMode();
        AppUtils.init(this);
        // The handler is static and is only created when none exists yet.
        if (handler==null){
            handler=new PushHandler();
        }
        PushManager.getInstance().initialize(this, userPushService);
        PushManager.getInstance().registerPushIntentService(this, PushIntentService.class);
    }

    public static Context getContext() {
        return context;
    }

    protected void initPrefs() {
        // The preference file is named after the package plus "_preference" and is opened in
        // multi-process mode.
        SharedPreferencesUtil.init(getApplicationContext(),
                getPackageName() + "_preference", Context.MODE_MULTI_PROCESS);
    }

    private static  PushHandler handler;
    /**
     * Throws NullPointerException if called before onCreate has created the handler.
     */
    static public void sendMessage(Message msg) {
        handler.sendMessage(msg);
    }
    /**
     * Built with no Looper argument, so it binds to the thread that constructs it; onCreate runs
     * on the main thread, so handleMessage runs there too.
     */
    static public class PushHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // A payload with what 0 is dropped when no MainActivity is registered; a
                    // non-String obj fails the cast with ClassCastException.
                    if (MyApplication.mainActivity!=null) {
                        payloadData.append((String) msg.obj);
                        payloadData.append("\n");
                    }
                    break;
                case 1:
                    ClientId = (String) msg.obj;
                    LogUtils.e("ClientId",ClientId);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * init night mode
     */
    protected void initNightMode() {

        // A missing key defaults to false, which selects day mode.
        boolean isNight=SharedPreferencesUtil.getInstance().getBoolean("isNight",false);
        if (isNight){
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        }else {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        }
    }

    /**
     * If onCreate has not run yet, this builds a bare instance that has none of onCreate's setup.
     */
    public static synchronized MyApplication getInstance() {
        if (myApplication == null) {
            myApplication = new MyApplication();
        }
        return myApplication;
    }


    /**
     * Finishes each non-null activity but leaves the list itself unchanged; entries go away as
     * each activity's onDestroy removes itself.
     */
    public void removeAllActivity() {
        for (Activity activity : activityList) {
            if (activity != null) {
                activity.finish();
            }
        }
    }
    public Map<Integer,String> selectGroupMap = new HashMap<>();
}
