/*
 * Describes one download and holds its state and percent progress, which DownManager and its
 * callbacks update. The key joins the course name and the download name. The save path puts the
 * file in the course's folder under AppConstants.downrootPath, using the URL's extension.
 */
package com.sytanix.changsha.downmanager;

import com.sytanix.changsha.AppConstants;
import com.sytanix.changsha.bean.NodeBean;
import com.sytanix.changsha.utils.Filehelper;

/**
 * One file to download: a course's single video (downName = course name) or one node (downName = node id).
 */
public class DownFileInfo {
    private String courseName;
    private String downName;
    private String url;
    // 1 downloading, 2 waiting or paused, 4 finished
    private int state;
    private int progress;

    public DownFileInfo(String courseName, NodeBean node, String url) {
        this.courseName = courseName;
        this.downName = node == null ? courseName : node.getNodeId();
        this.url = url;
    }

    public String getKey() {
        // Plain concatenation, for example course "Math" with node "12" gives "Math12"; this key
        // indexes both MyApplication.downMap and downloadInfoMap.
        return courseName + downName;
    }

    public String getPath() {
        return AppConstants.downrootPath + courseName + "/" + downName + "." + Filehelper.getInstance().getExtensionName(url);
    }

    public String getUrl() {
        return url;
    }

    public String getCourseName() {
        return courseName;
    }

    public String getDownName() {
        return downName;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }
}
