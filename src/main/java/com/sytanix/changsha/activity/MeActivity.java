/*
 * Shows nothing itself; openTab starts MainActivity with index 4 and finishes this activity inside
 * onCreate.
 */
package com.sytanix.changsha.activity;

import android.app.Activity;
import android.os.Bundle;

import com.sytanix.changsha.MainActivity;

/** Opens MainActivity at the 我的 tab. */
public class MeActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.openTab(this, 4);
    }
}
