/*
 * Small file helpers shared through one instance: a URL's file extension, whether a path exists,
 * and how many files in a folder end with a given extension.
 */
package com.sytanix.changsha.utils;

import android.net.Uri;

import java.io.File;

public class Filehelper {
    private static final Filehelper instance = new Filehelper();

    public static Filehelper getInstance() {
        return instance;
    }

    public String getExtensionName(String url) {
        String path = Uri.parse(url).getPath();
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a folder, so nothing is returned. "/a.b/c" gives
        // "" while "/v/x.mp4" gives "mp4", and a query string is not part of getPath.
        return dot < 0 || dot < path.lastIndexOf('/') ? "" : path.substring(dot + 1);
    }

    public boolean fileIsExists(String path) {
        return new File(path).exists();
    }

    public int GetMp4Num(String dir, String ext) {
        File[] files = new File(dir).listFiles();
        int n = 0;
        // listFiles returns null when dir is not a folder or can't be read, and the count is then
        // 0.
        if (files != null) {
            for (File f : files) {
                if (f.isFile() && f.getName().endsWith("." + ext)) {
                    n++;
                }
            }
        }
        return n;
    }
}
