/*
 * Shows the stored "isNight" flag on a switch and, on each toggle, saves it, sets the process-wide
 * default night mode and has this activity's delegate apply it at once. MainActivity notices the
 * changed default in its onRestart and recreates itself.
 */
package com.sytanix.changsha.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDelegate;
import android.widget.CompoundButton;
import android.widget.Switch;

import book.utils.SharedPreferencesUtil;

import com.sytanix.changsha.R;

/**
 * 设置: the night-mode switch, kept as "isNight".
 */
public class SetActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);
        Switch nightSwitch = (Switch) findViewById(R.id.set_night);
        // Set before the listener is attached, so showing the stored value neither writes it back
        // nor switches the mode.
        nightSwitch.setChecked(SharedPreferencesUtil.getInstance().getBoolean("isNight", false));
        nightSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPreferencesUtil.getInstance().putBoolean("isNight", isChecked);
                AppCompatDelegate.setDefaultNightMode(isChecked
                        ? AppCompatDelegate.MODE_NIGHT_YES : AppCompatDelegate.MODE_NIGHT_NO);
                getDelegate().applyDayNight();
            }
        });
    }
}
