package com.sytanix.changsha.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.sytanix.changsha.MyApplication;
import com.sytanix.changsha.bean.User;

/**
 * The app's one SQLite database. Each DAO creates its own table on first use.
 */
public class DBHelper extends SQLiteOpenHelper {
    private static DBHelper helper;
    private static Context helperContext;

    private DBHelper(Context context) {
        super(context, "changsha.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The signed-in user's name, which keys every table's rows ("null" when signed out). */
    static String userName() {
        return "" + User.getInstance().getUserName();
    }

    public static synchronized SQLiteDatabase open(String createTable) {
        if (helper == null || helperContext != MyApplication.getContext()) {
            helperContext = MyApplication.getContext();
            helper = new DBHelper(helperContext);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL(createTable);
        return db;
    }
}
