/*
 * Keeps one position for each user and course in nstdc_progress, with a TimeNode string and a
 * NetStatus flag. Reading returns -1 when no row exists. Both update forms change nothing in that
 * case, so a new course goes through addNstdcProgress. findOffline lists the rows flagged
 * "offline", and the single-argument updateProgress changes that flag without touching the
 * position.
 */
package com.sytanix.changsha.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


import java.util.ArrayList;
import java.util.List;

/** Mp4 course position (ms), the HHmmss sent, and whether it reached the server ("online"/"offline"), per user. */
public class NstdcProgressDao {
    private final SQLiteDatabase db = DBHelper.open("CREATE TABLE IF NOT EXISTS nstdc_progress "
            + "(UserName TEXT, CourseId TEXT, Progress INTEGER, TimeNode TEXT, NetStatus TEXT)");

    public int findProgress(String courseId) {
        Cursor c = db.rawQuery("SELECT Progress FROM nstdc_progress WHERE UserName=? AND CourseId=?",
                new String[]{DBHelper.userName(), courseId});
        // -1 means there is no row yet, which keeps it distinct from a real start position of 0.
        int progress = c.moveToFirst() ? c.getInt(0) : -1;
        c.close();
        return progress;
    }

    public void updateProgress(String courseId, int ms, String timeNode, String netStatus) {
        ContentValues values = new ContentValues();
        values.put("Progress", ms);
        values.put("TimeNode", timeNode);
        values.put("NetStatus", netStatus);
        db.update("nstdc_progress", values, "UserName=? AND CourseId=?", new String[]{DBHelper.userName(), courseId});
    }

    public void updateProgress(String courseId, String netStatus) {
        ContentValues values = new ContentValues();
        values.put("NetStatus", netStatus);
        db.update("nstdc_progress", values, "UserName=? AND CourseId=?", new String[]{DBHelper.userName(), courseId});
    }

    public void addNstdcProgress(String userName, String courseId, int ms, String timeNode, String netStatus) {
        ContentValues values = new ContentValues();
        values.put("UserName", userName);
        values.put("CourseId", courseId);
        values.put("Progress", ms);
        values.put("TimeNode", timeNode);
        values.put("NetStatus", netStatus);
        // Inserts unconditionally; a second call for the same course adds another row, and
        // findProgress reads whichever comes first.
        db.insert("nstdc_progress", null, values);
    }

    /** Rows {CourseId, TimeNode} not yet sent. */
    public List<String[]> findOffline() {
        List<String[]> rows = new ArrayList<>();
        // Rows written with any other NetStatus, such as "online", are skipped.
        Cursor c = db.rawQuery("SELECT CourseId, TimeNode FROM nstdc_progress WHERE UserName=? AND NetStatus=?",
                new String[]{DBHelper.userName(), "offline"});
        while (c.moveToNext()) {
            rows.add(new String[]{c.getString(0), c.getString(1)});
        }
        c.close();
        return rows;
    }
}
