/*
 * Carries one course's details as strings, together with its node list. Most fields have no setter
 * and get their values by reflection, as Gson does when DownCourseIndoDao reads stored JSON; only
 * the node list and extension name can be set in code. toString shows just the id, name, type and
 * browse score.
 */
package com.sytanix.changsha.bean;

import java.io.Serializable;
import java.util.List;

public class CourseInfo implements Serializable {
    private String CourseId, CourseName, CourseType, OnlineUrl, ChannelId, ChannelName, TeacherName, Credit, Duration,
            Description, CreateDate, BrowseScore, LastLocation, LastNodeId, AvgScore, ExtensionName;
    /**
     * NodeBean is Serializable too, which Java serialisation of a CourseInfo holding nodes
     * requires.
     */
    private List<NodeBean> NodeList;

    public String getCourseId() { return CourseId; }
    public String getCourseName() { return CourseName; }
    public String getCourseType() { return CourseType; }
    public String getOnlineUrl() { return OnlineUrl; }
    public String getChannelName() { return ChannelName; }
    public String getTeacherName() { return TeacherName; }
    public String getCredit() { return Credit; }
    public String getDuration() { return Duration; }
    public String getDescription() { return Description; }
    public String getBrowseScore() { return BrowseScore; }
    public String getLastLocation() { return LastLocation; }
    public String getLastNodeId() { return LastNodeId; }
    public String getAvgScore() { return AvgScore; }
    public List<NodeBean> getNodeList() { return NodeList; }
    public void setNodeList(List<NodeBean> nodeList) { NodeList = nodeList; }
    public void setExtensionName(String extensionName) { ExtensionName = extensionName; }

    @Override
    public String toString() {
        return "CourseInfo{" + CourseId + ", " + CourseName + ", " + CourseType + ", " + BrowseScore + "}";
    }
}
