/*
 * Only inflates activity_course_center; whatever it shows is declared in that layout, with no
 * state or logic here.
 */
package com.sytanix.changsha.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.sytanix.changsha.R;

/** Hosts CourseFragment, the course centre. */
public class CourseCenterActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_center);
    }
}
