/*
 * Robolectric tests of course downloads started from the player screen against the local portal.
 * Each test signs in as zhaoliu on Wi-Fi, opens PlayVideoActivity_old for a course id, taps its
 * download button, and checks the button label, the MyApplication.downMap entries and the files
 * under AppConstants.downrootPath. The app and the tests share the static download maps and
 * folder, so clear cancels running tasks before emptying them and runs both before and after every
 * test. open sets the down and name fields that file, state and finished depend on, so it must be
 * called first.
 */
package com.sytanix.changsha.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sytanix.changsha.AppConstants;
import com.sytanix.changsha.MainActivity;
import com.sytanix.changsha.MyApplication;
import com.sytanix.changsha.R;
import com.sytanix.changsha.TestPortal;
import com.sytanix.changsha.bean.CourseInfo;
import com.sytanix.changsha.bean.User;
import com.sytanix.changsha.downmanager.DownFileInfo;
import com.sytanix.changsha.widget.DownloadProgressButton;
import com.sytanix.changsha.widget.VideoControlView;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;
import org.xutils.common.Callback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
    /**
     * Download button and course title of the player opened most recently; each call to open
     * replaces both.
     */
    private DownloadProgressButton down;
    private String name;

    @Before
    public void setUp() {
        TestPortal.start();
        User.getInstance().reset();
        // Wi-Fi is set before sign-in; the offline test drops it later with network(false).
        network(true);
        // Also called here so leftovers from an aborted earlier run cannot leak into this test.
        clear();
        TestPortal.signIn("zhaoliu");
    }

    @After
    public void clear() {
        // Tasks are cancelled before the maps are cleared, so none of them keeps writing into the
        // folder deleted below.
        for (Callback.Cancelable task : MyApplication.downloadInfoMap.values()) task.cancel();
        MyApplication.downloadInfoMap.clear();
        MyApplication.downMap.clear();
        delete(new File(AppConstants.downrootPath));
    }

    /**
     * Deletes children first because File.delete fails on a non-empty folder; listFiles returns
     * null for a plain file or a missing path, which ends the recursion.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }

    private static void network(boolean wifi) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how these tests model being offline.
        shadowOf(cm).setActiveNetworkInfo(wifi ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    private void open(String id) {
        // Only CourseId is set, and the player fetches the rest of the detail, which is why the
        // title is awaited below.
        CourseInfo info = new Gson().fromJson("{\"CourseId\":\"" + id + "\"}", CourseInfo.class);
        Activity a = Robolectric.buildActivity(PlayVideoActivity_old.class, new Intent().putExtra("info", info)).setup().get();
        down = a.findViewById(R.id.course_down);
        TextView title = a.findViewById(R.id.courseName);
        TestPortal.waitFor("course " + id, () -> title.length() > 0);
        name = title.getText().toString();
    }

    private File file(String downName) {
        // The course title is the folder and the download name is the file; for an mp4 course the
        // download name is the title itself, so title T gives downrootPath + T/T.mp4.
        return new File(AppConstants.downrootPath + name + "/" + downName + ".mp4");
    }

    private DownFileInfo state(String downName) {
        // downMap is keyed by the course title followed by the download name, for example the
        // title plus 1181 for a node of course 118.
        return MyApplication.downMap.get(name + downName);
    }

    private void finished(String downName) {
        // Waits for state 4, then requires the file under its final name rather than the .tmp one.
        TestPortal.waitFor(downName, () -> state(downName).getState() == 4);
        assertTrue(file(downName).exists());
    }

    // Starts 102 (4 MB) and returns once part of it lies in the temp file.
    private File partial() throws InterruptedException {
        open("102");
        down.performClick();
        // Partial data is written to the final path with .tmp appended.
        File tmp = new File(file(name) + ".tmp");
        // Polls in 1 ms steps for at most about ten seconds, without idling the looper, until the
        // first bytes appear.
        for (int i = 0; i < 10000 && tmp.length() == 0; i++) Thread.sleep(1);
        return tmp;
    }

    @Test
    public void mp4DownloadLiesWhereThePlayerLooks() {
        open("109");
        assertEquals("点击下载", down.getText().toString());
        down.performClick();
        finished(name);
        assertEquals(100, state(name).getProgress());
        open("109");
        assertEquals("下载完成", down.getText().toString());
    }

    @Test
    public void jyaiccDownloadsEveryNodeAndTheButtonSumsThem() {
        open("118");
        down.performClick();
        for (String node : new String[]{"1181", "1182", "1183"}) finished(node);
        open("118");
        assertEquals("下载完成", down.getText().toString());
        state("1183").setState(2);
        state("1183").setProgress(40);
        open("118");
        assertEquals("继续", down.getText().toString());
        assertEquals(80f, (float) ReflectionHelpers.getField(down, "progress"), 0);
        // Once one node's entry is removed, the button goes back to the not-started label, so a
        // course whose nodes are only partly known counts as not downloaded.
        MyApplication.downMap.remove(name + "1183");
        open("118");
        assertEquals("点击下载", down.getText().toString());
    }

    @Test
    public void tapPausesAndTheNextResumesFromThePartialFile() throws Exception {
        File tmp = partial();
        down.performClick();
        assertEquals("继续", down.getText().toString());
        long[] len = {-1};
        // Each check stores the current length and compares it with the previous one, so the wait
        // ends once two checks about 100 ms apart see the same size.
        TestPortal.waitFor("stopped", () -> len[0] == (len[0] = tmp.length()));
        // More than 1 KB has arrived but less than the full 4,000,000 bytes, so the download
        // really stopped partway, in state 2.
        assertTrue(len[0] > 1024 && len[0] < 4000000 && state(name).getState() == 2);
        int progress = state(name).getProgress();
        open("102");
        assertEquals("继续", down.getText().toString());
        assertEquals((float) progress, (float) ReflectionHelpers.getField(down, "progress"), 0);
        ListView rows = Robolectric.buildActivity(DownloadActivity.class).setup().get().findViewById(R.id.download_list);
        // The downloads list shows the same percentage as the button.
        assertEquals(name + "  已暂停 " + progress + "%", rows.getAdapter().getItem(0));
        // Overwrites the first two bytes of the partial file with -1. The finished file still
        // starts with them, which shows the resume appended to the .tmp instead of restarting; the
        // third byte is checked against the server's data.
        try (RandomAccessFile raf = new RandomAccessFile(tmp, "rw")) {
            raf.write(new byte[]{-1, -1});
        }
        down.performClick();
        finished(name);
        byte[] bytes = Files.readAllBytes(file(name).toPath());
        assertEquals(4000000, bytes.length);
        assertTrue(bytes[0] == -1 && bytes[1] == -1 && bytes[2] == 2);
    }

    @Test
    public void signOutCancelsRunningDownloads() throws Exception {
        // changeIndex 4 opens MainActivity on the page that holds the sign-out button.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("changeIndex", 4)).setup().get();
        main.findViewById(R.id.outLoginBtn).performClick();
        // Captured before partial() opens the player, so the tap below still reaches the sign-out
        // dialog.
        View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.btn_confim);
        partial();
        confirm.performClick();
        // Signing out leaves the entry in state 2 with no finished file.
        TestPortal.waitFor("cancelled", () -> state(name).getState() == 2);
        assertFalse(file(name).exists());
    }

    @Test
    public void offlineTheDownloadsScreenPlaysTheLocalFile() {
        open("110");
        down.performClick();
        finished(name);
        // From here on the device is offline, so the downloads screen and the player must work
        // from the local file alone.
        network(false);
        DownloadActivity screen = Robolectric.buildActivity(DownloadActivity.class).setup().get();
        ListView rows = screen.findViewById(R.id.download_list);
        assertEquals(name + "  下载完成", rows.getAdapter().getItem(0));
        // Tapping row 0 only records an intent; the player is then built from that intent by hand.
        rows.performItemClick(null, 0, 0);
        Activity player = Robolectric.buildActivity(PlayVideoActivity_old.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        VideoControlView video = player.findViewById(R.id.common_videoView);
        assertEquals(file(name).getPath(), shadowOf(video.videoView).getVideoPath());
    }
}
