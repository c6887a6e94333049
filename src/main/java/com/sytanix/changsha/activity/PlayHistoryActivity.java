/*
 * Has no layout; index 1 is passed through openTab, which finishes this activity before it is ever
 * shown.
 */
package com.sytanix.changsha.activity;

import android.app.Activity;
import android.os.Bundle;

import com.sytanix.changsha.MainActivity;

/** Opens MainActivity at the 我的课程 tab. */
public class PlayHistoryActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.openTab(this, 1);
    }
}
