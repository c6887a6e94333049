/*
 * A course channel with its id, its parent channel's id and its name, all read-only.
 */
package com.sytanix.changsha.bean;

public class CourseChannelBean {
    private int ChannelId, ParentId;
    private String ChannelName;

    public int getChannelId() { return ChannelId; }
    public int getParentId() { return ParentId; }
    public String getChannelName() { return ChannelName; }
}
