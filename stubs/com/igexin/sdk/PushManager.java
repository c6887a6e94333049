package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Stand-in for the Getui push SDK, with no push server: initialize starts the user service; once an intent
 * service is registered too, it gets a generated client id on the main thread.
 */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private final String clientId = UUID.randomUUID().toString().replace("-", "");
    private Context context;
    private Class<?> intentService;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> userServiceClass) {
        GTServiceManager.context = context;
        context.startService(new Intent(context, userServiceClass));
        this.context = context;
        deliver();
    }

    public void registerPushIntentService(Context context, Class<?> intentServiceClass) {
        intentService = intentServiceClass;
        deliver();
    }

    private void deliver() {
        if (context == null || intentService == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    ((GTIntentService) intentService.newInstance()).onReceiveClientId(context, clientId);
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        });
    }
}
