/*
 * Index 3 must stay in step with the order of MainActivity's fragments array; this activity
 * finishes inside onCreate.
 */
package com.sytanix.changsha.activity;

import android.app.Activity;
import android.os.Bundle;

import com.sytanix.changsha.MainActivity;

/** Opens MainActivity at the 通知 tab. */
public class MessageActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.openTab(this, 3);
    }
}
