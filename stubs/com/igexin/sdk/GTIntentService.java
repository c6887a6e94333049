package com.igexin.sdk;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

/** Stand-in for the Getui push SDK's intent service; PushManager calls its receivers directly. */
public abstract class GTIntentService extends IntentService {
    public GTIntentService() {
        super("GTIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    }

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);
}
