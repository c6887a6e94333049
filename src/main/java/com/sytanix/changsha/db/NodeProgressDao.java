/*
 * Keeps a playback position in milliseconds for each user, course and node in the node_progress
 * table. findNodeProgress returns -1 when no row exists, and updateNodeProgress then changes
 * nothing, so a caller checks for -1 and calls addNodeProgress for a new node.
 */
package com.sytanix.changsha.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


/** Position (ms) reached in each node of a JYAicc course, per user. */
public class NodeProgressDao {
    private final SQLiteDatabase db = DBHelper.open("CREATE TABLE IF NOT EXISTS node_progress "
            + "(UserName TEXT, CourseId TEXT, NodeId TEXT, Progress INTEGER)");

    public int findNodeProgress(String courseId, String nodeId) {
        Cursor c = db.rawQuery("SELECT Progress FROM node_progress WHERE UserName=? AND CourseId=? AND NodeId=?",
                new String[]{DBHelper.userName(), courseId, nodeId});
        int progress = c.moveToFirst() ? c.getInt(0) : -1;
        c.close();
        return progress;
    }

    public void updateNodeProgress(String courseId, String nodeId, int ms) {
        ContentValues values = new ContentValues();
        values.put("Progress", ms);
        db.update("node_progress", values, "UserName=? AND CourseId=? AND NodeId=?",
                new String[]{DBHelper.userName(), courseId, nodeId});
    }

    /**
     * Always inserts a new row, so it belongs only where findNodeProgress gave -1.
     */
    public void addNodeProgress(String userName, String courseId, String nodeId, int ms) {
        ContentValues values = new ContentValues();
        values.put("UserName", userName);
        values.put("CourseId", courseId);
        values.put("NodeId", nodeId);
        values.put("Progress", ms);
        db.insert("node_progress", null, values);
    }
}
