/*
 * Shows a short toast through the application context, so no activity is needed.
 */
package com.sytanix.changsha.utils;

import android.widget.Toast;

import com.sytanix.changsha.MyApplication;

public class ToastUtil {
    public static void showToast(String msg) {
        Toast.makeText(MyApplication.getContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
