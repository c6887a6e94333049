/*
 * Holds the download root path, fixed when the class first loads.
 */
package com.sytanix.changsha;

import android.os.Environment;

public class AppConstants {
    public static String downrootPath = Environment.getExternalStorageDirectory().getPath() + "/changsha/download/";
}
