/*
 * Stores a position, a data string and a status for each user, course and node in node_save,
 * stamping each write with the current time in Saved. The latest stamp decides which position
 * findPosition returns, and rows whose status is "offline" are what findOffline hands back.
 * Callers use isExite to choose between updateVedioProgress and insertVedioProgress, and
 * deleteofflineInfo removes a node's row.
 */
package com.sytanix.changsha.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


import java.util.ArrayList;
import java.util.List;

/** Node uploads saved while offline (Data is the SyncUserStudyData array), with the node position, per user. */
public class NodeSaveDao {
    private final SQLiteDatabase db = DBHelper.open("CREATE TABLE IF NOT EXISTS node_save (UserName TEXT, "
            + "CourseId TEXT, NodeId TEXT, Position INTEGER, Data TEXT, Status TEXT, Saved INTEGER)");

    /** Position of the node saved last, -1 when none. */
    public int findPosition(String courseId) {
        // Sorting by Saved descending puts the last write first; for example, nodes saved at times
        // 100 and 200 give the position stored at 200.
        Cursor c = db.rawQuery("SELECT Position FROM node_save WHERE UserName=? AND CourseId=? ORDER BY Saved DESC",
                new String[]{DBHelper.userName(), courseId});
        int position = c.moveToFirst() ? c.getInt(0) : -1;
        c.close();
        return position;
    }

    public boolean isExite(String courseId, String nodeId) {
        Cursor c = db.rawQuery("SELECT 1 FROM node_save WHERE UserName=? AND CourseId=? AND NodeId=?",
                new String[]{DBHelper.userName(), courseId, nodeId});
        // True when at least one row matches; the selected value itself is never read.
        boolean exists = c.moveToFirst();
        c.close();
        return exists;
    }

    public void updateVedioProgress(String courseId, String nodeId, int position, String data, String status) {
        // Touches only an existing row; when none matches nothing is written, so isExite is
        // checked first.
        db.update("node_save", values(position, data, status), "UserName=? AND CourseId=? AND NodeId=?",
                new String[]{DBHelper.userName(), courseId, nodeId});
    }

    public void insertVedioProgress(String userName, String courseId, String nodeId, int position, String data, String status) {
        ContentValues values = values(position, data, status);
        values.put("UserName", userName);
        values.put("CourseId", courseId);
        values.put("NodeId", nodeId);
        db.insert("node_save", null, values);
    }

    private static ContentValues values(int position, String data, String status) {
        ContentValues values = new ContentValues();
        values.put("Position", position);
        values.put("Data", data);
        values.put("Status", status);
        // Stamped on updates too, so an updated node becomes the latest one for findPosition.
        values.put("Saved", System.currentTimeMillis());
        return values;
    }

    public void deleteofflineInfo(String courseId, String nodeId) {
        db.delete("node_save", "UserName=? AND CourseId=? AND NodeId=?", new String[]{DBHelper.userName(), courseId, nodeId});
    }

    /** Rows {CourseId, NodeId, Data} not yet sent. */
    public List<String[]> findOffline() {
        List<String[]> rows = new ArrayList<>();
        // The status is compared with "offline" exactly; rows with any other status are left out.
        Cursor c = db.rawQuery("SELECT CourseId, NodeId, Data FROM node_save WHERE UserName=? AND Status=?",
                new String[]{DBHelper.userName(), "offline"});
        while (c.moveToNext()) {
            rows.add(new String[]{c.getString(0), c.getString(1), c.getString(2)});
        }
        c.close();
        return rows;
    }
}
