/*
 * One node of a course: id, name, Mp4 value, time and status, with status the only field that can
 * change. NodeItemAdapter treats status "C" as completed.
 */
package com.sytanix.changsha.bean;

import java.io.Serializable;

public class NodeBean implements Serializable {
    private String NodeId, NodeName, Mp4, Time, Status;

    public String getNodeId() { return NodeId; }
    public String getNodeName() { return NodeName; }
    public String getMp4() { return Mp4; }
    public String getTime() { return Time; }
    public String getStatus() { return Status; }
    public void setStatus(String status) { Status = status; }

    @Override
    public String toString() {
        return "NodeBean{" + NodeId + ", " + NodeName + ", " + Time + ", " + Status + "}";
    }
}
