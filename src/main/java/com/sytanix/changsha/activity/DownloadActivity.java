/*
 * Lists the user's stored courses, each with a status text merged from its files: entries live in
 * MyApplication.downMap give state and progress, and other files are judged only by whether they
 * exist on disk. The course list and adapter are rebuilt in every onResume, so coming back from
 * the player or a download shows fresh states. The click handler reads the same courses field, so
 * row positions always match the list last shown.
 */
package com.sytanix.changsha.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.sytanix.changsha.MyApplication;
import com.sytanix.changsha.R;
import com.sytanix.changsha.bean.CourseInfo;
import com.sytanix.changsha.db.DownCourseIndoDao;
import com.sytanix.changsha.downmanager.DownFileInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The user's downloaded courses with their state; a row plays the course from the phone.
 */
public class DownloadActivity extends AppCompatActivity {
    private ListView listView;
    private DownCourseIndoDao downCourseIndoDao;
    private List<CourseInfo> courses;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_download);
        downCourseIndoDao = new DownCourseIndoDao();
        listView = (ListView) findViewById(R.id.download_list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Playback starts at node index 0 of the chosen course.
                CourseInfo info = courses.get(position);
                Intent intent = new Intent(DownloadActivity.this, PlayVideoActivity_old.class);
                intent.putExtra("info", info);
                intent.putExtra("CourseId", info.getCourseId());
                intent.putExtra("NODEPOSITION", 0);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-read on every resume; the click handler depends on this field matching the adapter
        // rows.
        courses = downCourseIndoDao.findUserCourses();
        List<String> rows = new ArrayList<>();
        for (CourseInfo info : courses) {
            rows.add(info.getCourseName() + "  " + status(downCourseIndoDao.findCourseInfoList(info.getCourseId())));
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    }

    // Files this run has not touched count as finished when they lie on the phone, else as paused.
    private String status(List<DownFileInfo> files) {
        boolean running = false;
        boolean finished = true;
        int progress = 0;
        for (DownFileInfo stored : files) {
            DownFileInfo file = MyApplication.downMap.get(stored.getKey());
            // States are compared as numbers: 1 counts as running and 4 as finished; a file this
            // run does not track gets 4 if it is on disk and 2 if not.
            int state = file != null ? file.getState() : new File(stored.getPath()).exists() ? 4 : 2;
            running |= state == 1;
            finished &= state == 4;
            // Example: three files at 100, 50 and 0 sum to 150, and 150 / 3 gives 50, shown as 已暂停
            // 50% when none is running.
            progress += file != null ? file.getProgress() : state == 4 ? 100 : 0;
        }
        if (finished) {
            return "下载完成";
        }
        // Integer division truncates; an empty file list leaves finished true and returns 下载完成
        // before any division by zero.
        return (running ? "下载中 " : "已暂停 ") + progress / files.size() + "%";
    }
}
