package com.sytanix.changsha.utils;

import java.util.UUID;

import book.utils.SharedPreferencesUtil;

/** A stable id of this device, made once and kept in the preferences. */
public class ImeiUtils {
    public static String getImei() {
        SharedPreferencesUtil p = SharedPreferencesUtil.getInstance();
        String id = p.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            p.putString("deviceId", id);
        }
        return id;
    }
}
