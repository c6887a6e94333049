/*
 * Keeps one process-wide session object whose five string fields are loaded from shared
 * preferences the first time getInstance runs. The setters and reset change only the in-memory
 * copy. save writes all five back, so changes are lost on restart unless save follows them. A
 * session counts as signed in when its sign value is non-empty.
 */
package com.sytanix.changsha.bean;

import book.utils.SharedPreferencesUtil;

/** The signed-in session, kept in the preferences. */
public class User {
    private static User instance;
    private String Sign, UserName, TotalCredit, ScoreRank, GroupName;

    public static synchronized User getInstance() {
        // Created lazily under the class lock, so concurrent first calls still build and load a
        // single instance.
        if (instance == null) {
            instance = new User();
            SharedPreferencesUtil p = SharedPreferencesUtil.getInstance();
            instance.Sign = p.getString("Sign", null);
            instance.UserName = p.getString("UserName", null);
            instance.TotalCredit = p.getString("TotalCredit", null);
            instance.ScoreRank = p.getString("ScoreRank", null);
            instance.GroupName = p.getString("GroupName", null);
        }
        return instance;
    }

    public boolean isLogin() {
        return Sign != null && !Sign.isEmpty();
    }

    public void reset() {
        // Clears memory only; calling save afterwards passes these nulls to the preferences.
        Sign = UserName = TotalCredit = ScoreRank = GroupName = null;
    }

    public void save() {
        SharedPreferencesUtil p = SharedPreferencesUtil.getInstance();
        p.putString("Sign", Sign);
        p.putString("UserName", UserName);
        p.putString("TotalCredit", TotalCredit);
        p.putString("ScoreRank", ScoreRank);
        p.putString("GroupName", GroupName);
    }

    public String getSign() { return Sign; }
    public void setSign(String sign) { Sign = sign; }
    public String getUserName() { return UserName; }
    public void setUserName(String userName) { UserName = userName; }
    public String getTotalCredit() { return TotalCredit; }
    public void setTotalCredit(String totalCredit) { TotalCredit = totalCredit; }
    public String getScoreRank() { return ScoreRank; }
    public void setScoreRank(String scoreRank) { ScoreRank = scoreRank; }
    public String getGroupName() { return GroupName; }
    public void setGroupName(String groupName) { GroupName = groupName; }
}
