/*
 * Stores one row per downloaded course in the down_course table, with the course and its file list
 * turned into JSON by Gson. Lookups filter by the signed-in name from DBHelper.userName, while
 * inserts take the user name from the caller, so rows written under another name are not found.
 * The table is created, if missing, when the DAO is built.
 */
package com.sytanix.changsha.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sytanix.changsha.bean.CourseInfo;
import com.sytanix.changsha.downmanager.DownFileInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's downloaded courses: the CourseInfo with its nodes and the list of its files, as JSON.
 */
public class DownCourseIndoDao {
    /**
     * Opening through DBHelper runs the CREATE TABLE IF NOT EXISTS, so the table exists before any
     * query.
     */
    private SQLiteDatabase db = DBHelper.open("CREATE TABLE IF NOT EXISTS down_course (userName TEXT, courseId TEXT, info TEXT, files TEXT)");
    private Gson gson = new Gson();

    public CourseInfo findCourseInfo(String courseId) {
        String info = find("info", courseId);
        return info == null ? null : gson.fromJson(info, CourseInfo.class);
    }

    public List<DownFileInfo> findCourseInfoList(String courseId) {
        String files = find("files", courseId);
        // The TypeToken keeps the element type, so Gson builds DownFileInfo objects rather than
        // generic maps.
        return files == null ? null : gson.<List<DownFileInfo>>fromJson(files, new TypeToken<List<DownFileInfo>>() {
        }.getType());
    }

    public void insertDownCoureseInfo(String userName, String courseId, CourseInfo info, ArrayList<DownFileInfo> files) {
        ContentValues values = new ContentValues();
        values.put("userName", userName);
        values.put("courseId", courseId);
        values.put("info", gson.toJson(info));
        values.put("files", gson.toJson(files));
        // Adds a new row on every call; if a course is inserted twice, find returns whichever
        // matching row the cursor yields first.
        db.insert("down_course", null, values);
    }

    public List<CourseInfo> findUserCourses() {
        List<CourseInfo> list = new ArrayList<>();
        // Newest rows come first, since a newly inserted row normally gets a larger rowid.
        Cursor cursor = db.rawQuery("SELECT info FROM down_course WHERE userName = ? ORDER BY rowid DESC", new String[]{DBHelper.userName()});
        while (cursor.moveToNext()) {
            list.add(gson.fromJson(cursor.getString(0), CourseInfo.class));
        }
        cursor.close();
        return list;
    }

    private String find(String column, String courseId) {
        Cursor cursor = db.rawQuery("SELECT " + column + " FROM down_course WHERE userName = ? AND courseId = ?", new String[]{DBHelper.userName(), courseId});
        // No matching row gives null, which the public finders pass on as null.
        String value = cursor.moveToFirst() ? cursor.getString(0) : null;
        cursor.close();
        return value;
    }
}
