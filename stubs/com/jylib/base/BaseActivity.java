package com.jylib.base;

import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

/** Stand-in for the jylib base activity: a plain Activity with showToast. */
public class BaseActivity extends AppCompatActivity {
    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }
}
