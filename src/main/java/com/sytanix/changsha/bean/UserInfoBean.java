/*
 * A user's name, credit, rank and group; only the name and credit have getters.
 */
package com.sytanix.changsha.bean;

public class UserInfoBean {
    private String UserName, TotalCredit, ScoreRank, GroupName;

    public String getUsername() { return UserName; }
    public String getTotalCredit() { return TotalCredit; }
}
