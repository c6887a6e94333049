package com.igexin.sdk;

import android.content.Context;

/** Stand-in for the Getui push SDK's service manager: the context given to PushManager.initialize. */
public class GTServiceManager {
    public static Context context;
}
