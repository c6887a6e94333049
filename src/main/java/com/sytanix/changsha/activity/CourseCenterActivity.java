package com.sytanix.changsha.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.sytanix.changsha.R;

/** Hosts CourseFragment, the course centre. */
public class CourseCenterActivity extends FragmentActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_center);
    }
}
