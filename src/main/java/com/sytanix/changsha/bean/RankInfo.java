/*
 * A ranking row: group name and total credit, both as strings.
 */
package com.sytanix.changsha.bean;

public class RankInfo {
    private String GroupName, TotalCredit;

    public String getGroupName() { return GroupName; }
    public String getTotalCredit() { return TotalCredit; }
}
